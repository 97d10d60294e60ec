/*
 * Plays a short run into a table already holding 500 and 100, then checks the score screen's
 * animation, its drawn text, sharing and closing. The run's 60 ranks third, so that rank must be
 * drawn in the rank colour while the other ranks keep the plain text colour.
 */
package jp.zenralia.ringtap_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;

import jp.zenralia.ringtap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The score screen. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
  @Test
  public void scoreAndTopFiveSlideInWithThisRunsRankTapSkipsShareAndClose() throws Exception {
    android.app.Application app = RuntimeEnvironment.getApplication();
    Support.decodableSounds(app);
    ScoreStore scores = Application.getMainManager().getScores();
    scores.addScore(0, 0, 500);
    scores.addScore(0, 0, 100);
    RingGame engine = Application.getMainManager().getGame();
    engine.isAllowed(0);
    engine.registerHit((byte) 0, 200, 200);
    engine.registerHit((byte) 0, 200, 200);
    // getLastRank is zero-based here: 2 means third, after 500 and 100.
    assertEquals(2, engine.getLastRank());

    ScoreActivity screen = Robolectric.buildActivity(ScoreActivity.class).setup().get();
    ScoreView view = screen.findViewById(R.id.score);
    // The fake surface is reported at 480 by 800 before drawThread is read, which must then be
    // non-null.
    Support.showSurface(view, 480, 800);
    Thread animation = Support.field(view, ScoreView.class, "drawThread");
    assertNotNull(animation);
    // A tap is sent, the animation thread gets up to two seconds to end, and phase must then read
    // 8.
    Support.touch(view, 10, 10);
    animation.join(2000);
    assertEquals(8, (int) Support.field(view, ScoreView.class, "phase"));

    Support.TextCanvas canvas = new Support.TextCanvas();
    view.draw(canvas);
    // Ranks with no score draw as 0, and the run's 60 sits at rank 3.
    assertEquals(List.of("SCORE", "60", "RANKING", "1.", "500", "2.", "100", "3.", "60", "4.", "0",
        "5.", "0"), canvas.texts);
    assertEquals(app.getResources().getColor(R.color.score_rank_text), canvas.colorOf("3."));
    assertEquals(app.getResources().getColor(R.color.text), canvas.colorOf("2."));

    screen.findViewById(R.id.button_share).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent chooser = shadowOf(screen).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The shared text must include the score as SCORE 60.
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("SCORE 60"));

    // With the animation done, a click on the view finishes the screen.
    view.performClick();
    assertTrue(screen.isFinishing());
  }
}
