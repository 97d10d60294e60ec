/*
 * Tests play through GameActivity and directly on RingGame and Ring. start launches a game in the
 * given mode at stage 0 and polls until engine status 3, the running state that back presses
 * change to 4. setUp stops StandInServer so game over leads straight to the score screen. tearDown
 * resets the game held by Application's main manager, which is shared from one test to the next.
 * The activity tests drive GameView at 480 by 800 with Support's touch and surface helpers.
 * readyEngine builds an engine with no activity and a Random seeded with 7, so the judgement, miss
 * and wave tests can be repeated.
 */
package jp.zenralia.ringtap_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import java.util.Random;
import java.util.Vector;

import jp.zenralia.ringtap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Play (GameActivity, GameView, RingGame, Ring) and pausing or leaving a game. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
  private android.app.Application app;
  /**
   * Kept so a test can destroy one game before starting another.
   */
  private ActivityController<GameActivity> controller;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    Support.decodableSounds(app);
    // No ad server: no interstitial comes between game over and the score screen.
    StandInServer.stop();
  }

  @After
  public void tearDown() {
    // The main manager outlives each test, so its game is reset here.
    Application.getMainManager().getGame().reset();
  }

  private GameActivity start(int mode) throws Exception {
    controller = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)
        .putExtra("Game Mode", mode).putExtra("Stage Index", 0)).setup();
    final GameActivity game = controller.get();
    // The test waits for status 3, because touches and pauses are checked only from the running
    // state.
    Support.waitFor("play", 5000, () -> game.engine.getStatus() == 3);
    return game;
  }

  @Test
  public void tapInTheBestWindowScoresAndTheGameEndsAtTimeZero() throws Exception {
    Application.getMainManager().getScores().addScore(0, 0, 1234);
    GameActivity game = start(0);
    final RingGame engine = game.engine;
    GameView view = game.findViewById(R.id.game);
    // 480 x 800: the 400-unit field is scaled by 1.2 and starts 160 px down.
    Support.showSurface(view, 480, 800);
    // A touch where no ring is: nothing happens (and the touch path is loaded before it counts).
    Support.touch(view, 1, 1);
    // Rings appear only once the first wave has spawned.
    Support.waitFor("the first wave", 5000, () -> engine.getRingCount() > 0);
    final Ring ring = engine.getRing(0);
    // For a ring of duration 100, progress 400 is the best window and 392 is only good, so 397 or
    // more lands in the best window.
    Support.waitFor("the best window", 10000, () -> ring.getProgress() >= 397);
    // Maps field units to screen pixels: x times 1.2, and y times 1.2 plus 160. A ring at (200,
    // 200) is touched at (240, 400).
    Support.touch(view, ring.getX() * 1.2f, ring.getY() * 1.2f + 160);
    Support.waitFor("the judgement", 2000, () -> ring.getState() != 0);
    // State 2 is the best judgement: it scores 20 and leaves 270 time.
    assertEquals(2, ring.getState());
    assertEquals(20, engine.getScore());
    assertEquals(270, engine.getTimeLeft());
    assertTrue(engine.getEffectCount() > 0);
    Support.TextCanvas hud = new Support.TextCanvas();
    view.draw(hud);
    // The HUD draws both the stored high score 1234 and the current score 20.
    assertTrue(hud.texts.contains("1234"));
    assertTrue(hud.texts.contains("20"));

    // Rings left alone are misses that cost time, until none is left.
    Support.waitFor("game over", 90000, () -> engine.getStatus() == 6);
    // The game over telop is drawn from step 24 on.
    Support.waitFor("the telop", 5000, () -> engine.getStep() >= 24);
    // The play count is 1 both in memory and in a freshly loaded GameProgress, so it has been
    // saved. The new score 20 sits at index 1, below 1234.
    assertEquals(1, Application.getMainManager().getPlayCount());
    assertEquals(1, new GameProgress(app).getPlayCount());
    assertEquals(20, new ScoreStore(app).getScore(0, 0, 1));
    Support.TextCanvas telop = new Support.TextCanvas();
    view.draw(telop);
    assertTrue(telop.texts.contains(app.getString(R.string.telop_game_over)));
    // After game over, a tap on the field starts ScoreActivity and finishes the game activity.
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ScoreActivity.class.getName(),
        shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    assertTrue(game.isFinishing());
  }

  @Test
  public void theTitleNamesTheModeBeingPlayed() throws Exception {
    TextView title = start(1).findViewById(R.id.title);
    // Mode 1 is titled with mode_spike and mode 0 with mode_normal. The first game is destroyed
    // before the second starts.
    assertEquals(app.getString(R.string.mode_spike), title.getText().toString());
    controller.destroy();
    title = start(0).findViewById(R.id.title);
    assertEquals(app.getString(R.string.mode_normal), title.getText().toString());
  }

  private static View dialogView(GameActivity game) {
    // Idles first so pending fragment transactions commit. The result is null when no fragment is
    // tagged dialog.
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog =
        (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("dialog");
    return dialog == null ? null : dialog.getDialog().getWindow().getDecorView();
  }

  @Test
  public void backPausesAndAsksCancelKeepsPausedTapResumesOkEnds() throws Exception {
    GameActivity game = start(0);
    // Back pauses the game (status 4) and opens the confirm dialog. Cancel closes it but the game
    // stays paused, and only a tap on the field resumes it (status 3).
    game.onBackPressed();
    assertEquals(4, game.engine.getStatus());
    View dialog = dialogView(game);
    assertEquals(app.getString(R.string.text_backpressed_title),
        ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    assertEquals(app.getString(R.string.text_backpressed_msg),
        ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    dialog.findViewById(R.id.cancel).performClick();
    assertNull(dialogView(game));
    assertEquals(4, game.engine.getStatus());

    game.findViewById(R.id.game).performClick();
    assertEquals(3, game.engine.getStatus());

    // The on-screen back button pauses the game as well. OK then stops the engine and finishes the
    // activity.
    game.findViewById(R.id.button_back).performClick();
    assertEquals(4, game.engine.getStatus());
    dialogView(game).findViewById(R.id.ok).performClick();
    assertFalse(game.engine.isActive());
    assertTrue(game.isFinishing());
  }

  @Test
  public void leavingPausesAndSavesAndRotationKeepsTheGame() throws Exception {
    GameActivity game = start(0);
    RingGame engine = game.engine;
    // Pausing the activity pauses the engine and saves Score.dat and the PlayCount preference.
    controller.pause();
    assertEquals(4, engine.getStatus());
    assertTrue(app.getFileStreamPath("Score.dat").exists());
    assertTrue(app.getSharedPreferences("Userdat", 0).contains("PlayCount"));

    View oldView = game.findViewById(R.id.game);
    Configuration landscape = new Configuration(game.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // The configuration change builds a new GameView but keeps the same engine. The engine's
    // listeners swap the old view for the new one and stay at three entries, the activity among
    // them.
    controller.configurationChange(landscape);
    GameView newView = game.findViewById(R.id.game);
    assertNotSame(oldView, newView);
    assertSame(engine, game.engine);
    assertSame(engine, Support.field(newView, GameView.class, "engine"));
    Vector<?> listeners = Support.field(engine, GameLoop.class, "listeners");
    assertEquals(3, listeners.size());
    assertTrue(listeners.contains(newView));
    assertTrue(listeners.contains(game));
    assertFalse(listeners.contains(oldView));
    assertEquals(4, engine.getStatus());
  }

  @Test
  public void theFieldWaitsOutTheRestOfEachFrame() throws Exception {
    GameView view = start(0).findViewById(R.id.game);
    long begin = System.nanoTime();
    // pauseFor(50) blocks for at least 40 ms, which allows 10 ms of timer slack.
    view.pauseFor(50);
    assertTrue(System.nanoTime() - begin >= 40_000_000L);
  }

  private RingGame readyEngine(int mode) throws Exception {
    RingGame engine = new RingGame(app, Application.getMainManager());
    // The mode is set by reflection, and random is swapped for a Random seeded with 7, so the
    // waves repeat from run to run.
    Support.setField(engine, RingGame.class, "mode", mode);
    engine.isAllowed(0);
    Support.setField(engine, RingGame.class, "random", new Random(7));
    return engine;
  }

  @Test
  public void judgeWindowsScoreTimeAndCombo() throws Exception {
    RingGame engine = readyEngine(0);
    // duration 100: elapsed 100 is progress 400 (best), 98 is 392 (good), 96 is 384 (poor).
    assertEquals(2, new Ring(engine, (byte) 0, 200, 200, 100, 0, 100).judge());
    assertEquals(270, engine.getTimeLeft());
    assertEquals(20, engine.getScore());
    // A second best hit in a row scores 40 (20 to 60), and a good hit then adds 50 (to 110) and
    // raises time from 270 to 300.
    assertEquals(2, new Ring(engine, (byte) 0, 200, 200, 100, 0, 100).judge());
    assertEquals(60, engine.getScore());
    assertEquals(3, new Ring(engine, (byte) 0, 200, 200, 100, 0, 98).judge());
    assertEquals(300, engine.getTimeLeft());
    assertEquals(110, engine.getScore());
    // A poor hit (state 4) leaves time at 300, and a miss (state 5) cuts it to 250.
    assertEquals(4, new Ring(engine, (byte) 0, 200, 200, 100, 0, 96).judge());
    assertEquals(300, engine.getTimeLeft());
    assertEquals(5, new Ring(engine, (byte) 0, 200, 200, 100, 0, 90).judge());
    assertEquals(250, engine.getTimeLeft());
    // Combo gone: a best hit scores 20 again. A spike ring is always a miss.
    assertEquals(2, new Ring(engine, (byte) 0, 200, 200, 100, 0, 100).judge());
    // The score goes from 110 to 130 through the best hit's 20, so the poor hit and the miss
    // before it added nothing.
    assertEquals(130, engine.getScore());
    assertEquals(5, new Ring(engine, (byte) 1, 200, 200, 100, 0, 100).judge());
    assertEquals(220, engine.getTimeLeft());
    // The main manager's score table for mode 0, stage 0 already holds 130 at index 0.
    assertEquals(130, Application.getMainManager().getScores().getScore(0, 0, 0));
  }

  @Test
  public void ringLeftAloneIsMissedAtProgress440() throws Exception {
    RingGame engine = readyEngine(0);
    Ring ring = new Ring(engine, (byte) 0, 200, 200, 100, 0, 0);
    // The hit radius is 83 units from the ring's centre; 84 is outside it.
    assertTrue(ring.isHit(200 + 83, 200));
    assertFalse(ring.isHit(200 + 84, 200));
    // Progress grows by 4 per update at duration 100. After 109 updates (436) the ring is still
    // pending, and the 110th update, reaching 440, turns it into a miss (state 1) and leaves 200
    // time.
    for (int i = 0; i < 109; i++) {
      ring.update();
    }
    assertEquals(0, ring.getState());
    ring.update();
    assertEquals(1, ring.getState());
    assertEquals(200, engine.getTimeLeft());
  }

  /**
   * Pins timeLeft to 500 before every tick so the game cannot end. It records whether any spike
   * ring (type 1) appeared and returns the private level field.
   */
  private static int wavesUntil(RingGame engine, int ticks, boolean[] spikeSeen) throws Exception {
    for (int t = 0; t < ticks; t++) {
      Support.setField(engine, RingGame.class, "timeLeft", 500);
      engine.onTick();
      for (int i = 0; i < engine.getRingCount(); i++) {
        spikeSeen[0] |= engine.getRing(i).getType() == 1;
      }
    }
    return Support.field(engine, RingGame.class, "level");
  }

  @Test
  public void levelsRiseWithWavesAndSpikeModeMixesInSpikes() throws Exception {
    boolean[] spike = new boolean[1];
    RingGame normal = readyEngine(0);
    // For 49 ticks no ring spawns and the level stays 0. The 50th tick brings the first wave.
    assertEquals(0, wavesUntil(normal, 49, spike));
    assertEquals(0, normal.getRingCount());
    normal.onTick();
    assertTrue(normal.getRingCount() > 0);
    // Over 3000 ticks the level reaches at least 5. Normal mode never spawns a spike, while spike
    // mode does.
    assertTrue(wavesUntil(normal, 3000, spike) >= 5);
    assertFalse(spike[0]);
    assertTrue(wavesUntil(readyEngine(1), 3000, spike) >= 5);
    assertTrue(spike[0]);
  }
}
