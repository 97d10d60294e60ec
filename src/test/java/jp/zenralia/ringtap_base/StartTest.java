package jp.zenralia.ringtap_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void splashOpensTitleMenuAndCloses() throws Exception {
    Opening opening = Robolectric.buildActivity(Opening.class).setup().get();
    opening.loopThread.join(10000);
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(opening).getNextStartedActivity();
    assertEquals(GameMain.class.getName(), next.getComponent().getClassName());
    assertTrue(opening.isFinishing());
  }
}
