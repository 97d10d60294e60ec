/*
 * Covers the three ways out of the splash activity: running to its end into the title menu, being
 * closed by Back, and being left through the lifecycle. Each test waits on the public loopThread
 * and then idles the main looper, so any start the thread posted has run before the started
 * intents are checked.
 */
package jp.zenralia.ringtap_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void splashOpensTitleMenuAndCloses() throws Exception {
    Opening opening = Robolectric.buildActivity(Opening.class).setup().get();
    // The thread gets up to ten seconds to finish before the started intent is read.
    opening.loopThread.join(10000);
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(opening).getNextStartedActivity();
    assertEquals(GameMain.class.getName(), next.getComponent().getClassName());
    assertTrue(opening.isFinishing());
  }

  @Test
  public void backDuringTheSplashClosesItWithoutTheMenu() throws Exception {
    Opening opening = Robolectric.buildActivity(Opening.class).setup().get();
    opening.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // Key down alone does not close the splash; key up does.
    assertFalse(opening.isFinishing());
    opening.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(opening.isFinishing());
    // Even after the thread has ended and the looper has run, no title menu may have been started.
    opening.loopThread.join(10000);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(opening).getNextStartedActivity());
  }

  @Test
  public void leavingTheSplashOpensNoMenu() throws Exception {
    ActivityController<Opening> controller = Robolectric.buildActivity(Opening.class).setup();
    Opening opening = controller.get();
    // A real one-second wait means the splash thread is running when the activity is torn down.
    Thread.sleep(1000);
    // Leaving interrupts the splash thread and waits for it.
    controller.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(opening).getNextStartedActivity());
  }
}
