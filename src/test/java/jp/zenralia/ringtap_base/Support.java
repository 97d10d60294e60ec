package jp.zenralia.ringtap_base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.zenralia.ringtap.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Shared by the tests and the start. */
public final class Support {
  private Support() {
  }

  /** Gives Robolectric's MediaPlayer the media info of the raw sounds, as a device's decoder would. */
  public static void decodableSounds(Context context) {
    for (int id : new int[] {R.raw.knot, R.raw.gameover_s, R.raw.button70, R.raw.snare04,
        R.raw.snare03, R.raw.snare02, R.raw.wood_block01}) {
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
          new ShadowMediaPlayer.MediaInfo(100, 0));
    }
  }

  /** Waits in real time, running the main looper, until the condition holds. */
  public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(1);
    }
  }

  /** Tells the view's surface callbacks that its surface exists at w by h, as the window would. */
  public static void showSurface(android.view.SurfaceView view, int w, int h) {
    org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
        shadowOf(view).getFakeSurfaceHolder();
    for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
      callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, w, h);
    }
  }

  public static void touch(android.view.View view, float x, float y) {
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
        android.view.MotionEvent.ACTION_DOWN, x, y, 0));
  }

  @SuppressWarnings("unchecked")
  public static <T> T field(Object owner, Class<?> type, String name) throws Exception {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(owner);
  }

  public static void setField(Object owner, Class<?> type, String name, Object value) throws Exception {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    f.set(owner, value);
  }

  /** A canvas that keeps each text drawn on it with the colour it was drawn in. */
  static final class TextCanvas extends Canvas {
    final List<String> texts = new ArrayList<String>();
    final List<Integer> colors = new ArrayList<Integer>();

    TextCanvas() {
      super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
      texts.add(text);
      colors.add(paint.getColor());
    }

    int colorOf(String text) {
      return colors.get(texts.indexOf(text));
    }
  }
}
