/*
 * Drives the Play Games screen and the score screen under Robolectric and checks what reaches
 * Games.Leaderboards.best, a map from leaderboard id string to submitted score. setUp seeds the
 * shared score table and empties that map, so each test starts from the same best values of 800
 * for mode 0 and 300 for mode 1. signIn opens GoogleGSActivity, checks it is signed out, clicks
 * sign-in and checks the signed-in state; the other tests build on it.
 */
package jp.zenralia.ringtap_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.gms.games.Games;

import jp.zenralia.ringtap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The Play Games screen and score submission, through the games-client stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
  private android.app.Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Registers media info for the raw sounds so MediaPlayer can prepare them when the screens
    // play sound.
    Support.decodableSounds(app);
    // best is static and outlives each test, so it is emptied before tests that expect it empty or
    // holding only these values.
    Games.Leaderboards.best.clear();
    ScoreStore scores = Application.getMainManager().getScores();
    // Mode 0 gets 500 and 800, so its best is 800; mode 1 gets only 300.
    scores.addScore(0, 0, 500);
    scores.addScore(0, 0, 800);
    scores.addScore(1, 0, 300);
  }

  /**
   * Signed in means sign-in hidden, sign-out shown and the leaderboards button enabled; signed out
   * is the exact reverse.
   */
  private static void assertSignedIn(GoogleGSActivity screen, boolean in) {
    assertEquals(in ? View.GONE : View.VISIBLE, screen.findViewById(R.id.signin).getVisibility());
    assertEquals(in ? View.VISIBLE : View.GONE, screen.findViewById(R.id.signout).getVisibility());
    assertEquals(in, screen.findViewById(R.id.leaderboards).isEnabled());
  }

  private GoogleGSActivity signIn() {
    GoogleGSActivity screen = Robolectric.buildActivity(GoogleGSActivity.class).setup().get();
    assertSignedIn(screen, false);
    screen.findViewById(R.id.signin).performClick();
    assertSignedIn(screen, true);
    return screen;
  }

  @Test
  public void signInSubmitsBestScoresToLeaderboardsAndSignOut() {
    GoogleGSActivity screen = signIn();
    screen.findViewById(R.id.leaderboards).performClick();
    // Only the highest score per mode is expected on each board: 800 out of 500 and 800 for
    // normal, and 300 for spike.
    assertEquals(Long.valueOf(800), Games.Leaderboards.best.get(app.getString(R.string.leaderboard_normal)));
    assertEquals(Long.valueOf(300), Games.Leaderboards.best.get(app.getString(R.string.leaderboard_spike)));
    // The same click also starts the leaderboard UI for a result, with request code 5001 and the
    // SHOW_LEADERBOARDS action.
    ShadowActivity.IntentForResult board = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(5001, board.requestCode);
    assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", board.intent.getAction());

    screen.findViewById(R.id.signout).performClick();
    assertSignedIn(screen, false);
    // Back on screen after sign-out: the client tells it it is signed out.
    GoogleGSActivity again = Robolectric.buildActivity(GoogleGSActivity.class).setup().get();
    // A fresh screen built after sign-out must still show the signed-out state.
    assertSignedIn(again, false);
  }

  @Test
  public void scoreScreenSubmitsWhileSignedInAndHoldsNoClientSignedOut() throws Exception {
    ScoreActivity signedOut = Robolectric.buildActivity(ScoreActivity.class).setup().get();
    // Signed out, the score screen holds no games client and submits nothing, so best stays empty.
    assertNull(Support.field(signedOut, ScoreActivity.class, "gamesClient"));
    assertTrue(Games.Leaderboards.best.isEmpty());

    signIn();
    ScoreActivity signedIn = Robolectric.buildActivity(ScoreActivity.class).setup().get();
    // After sign-in, just opening the score screen submits, so the normal board already holds 800.
    assertNotNull(Support.field(signedIn, ScoreActivity.class, "gamesClient"));
    assertEquals(Long.valueOf(800), Games.Leaderboards.best.get(app.getString(R.string.leaderboard_normal)));
  }

  @Test
  public void certifiedEditionWithoutLicenceSubmitsNothing() {
    signIn();
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putBoolean("enableSpcert", true);
    // With enableSpcert set in the app's metadata after sign-in, submitScores is expected to send
    // nothing to any board.
    Application.getMainManager().submitScores();
    assertTrue(Games.Leaderboards.best.isEmpty());
    // The local table is left as it was: the best mode 0 score is still nonzero.
    assertFalse(Application.getMainManager().getScores().getScore(0, 0, 0) == 0);
  }
}
