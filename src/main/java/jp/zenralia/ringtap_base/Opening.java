/*
 * Title-less splash activity whose content is a SplashView built with this activity. Every key
 * down and up event is consumed here and never reaches default handling. Only releasing Back
 * clears running and finishes the activity. On destroy it interrupts loopThread, waits for it, and
 * then recycles the view's logo in a finally block.
 */
package jp.zenralia.ringtap_base;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

public class Opening extends Activity {
  int statusBarHeight, stage;
  boolean running = true;
  SplashView view;
  Thread loopThread;
  Handler handler = new Handler();

  public boolean dispatchKeyEvent(KeyEvent event) {
    int action = event.getAction();
    boolean result;
    switch(action) {
    default:
      result = super.dispatchKeyEvent(event);
      break;
    case KeyEvent.ACTION_DOWN:
    case KeyEvent.ACTION_UP:
      result = true;
      switch(event.getKeyCode()) {
      default:
        break;
      case KeyEvent.KEYCODE_BACK:
        // Acting only on ACTION_UP means a single press finishes once, and the matching down event
        // is still swallowed.
        if (action == KeyEvent.ACTION_UP) {
          running = false;
          finish();
        }
        break;
      }
      break;
    }
    return result;
  }

  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    view = new SplashView(this, this);
    setContentView(view);
  }

  protected void onPause() {
    super.onPause();
  }

  protected void onDestroy() {
    try {
      loopThread.interrupt();
      // join makes destroy wait for the thread to end, so the logo is recycled only after it has
      // stopped.
      loopThread.join();
    } catch (InterruptedException e) {
    } finally {
      view.logo.recycle();
    }
    super.onDestroy();
  }
}
