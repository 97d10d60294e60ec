/*
 * Checks the score table, its file formats, the unlock flags and the player's progress against
 * Robolectric's app storage. Most tests use a new ScoreStore directly, but some drive the shared
 * RingGame engine from Application.getMainManager and then read the shared table and flags it
 * writes to. The unlocked helper reads the private flags byte array and treats bit 0 of a byte as
 * that key's unlocked bit.
 */
package jp.zenralia.ringtap_base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Score tables, unlock flags, the player's progress and the map data. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
  private android.app.Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  /**
   * Reads the ten slots of a mode's table, passing 0 as the middle argument; empty slots read as
   * 0.
   */
  private static int[] top(ScoreStore store, int mode) {
    int[] top = new int[10];
    for (int i = 0; i < 10; i++) {
      top[i] = store.getScore(mode, 0, i);
    }
    return top;
  }

  @Test
  public void topTenKeepsHighestFirstTiesBelowAndOneSlotPerRun() throws Exception {
    ScoreStore store = new ScoreStore(app);
    // addScore returns the slot the score took: 500 into an empty table is 0, then 300 goes to 1,
    // an equal 300 to 2 below the first, and 700 to the top.
    assertEquals(0, store.addScore(0, 0, 500));
    assertEquals(1, store.addScore(0, 0, 300));
    assertEquals(2, store.addScore(0, 0, 300));
    assertEquals(0, store.addScore(0, 0, 700));
    for (int s = 10; s <= 80; s += 10) {
      store.addScore(0, 0, s);
    }
    assertArrayEquals(new int[] {700, 500, 300, 300, 80, 70, 60, 50, 40, 30}, top(store, 0));
    // A score equal to the tenth, 30, does not get in and returns -1, since ties go below.
    assertEquals(-1, store.addScore(0, 0, 30));
    // Removing slot 1 drops 500, shifts the rest up and leaves a 0 at the end.
    store.removeScore(0, 0, 1);
    assertArrayEquals(new int[] {700, 300, 300, 80, 70, 60, 50, 40, 30, 0}, top(store, 0));
    // Mode 1 is a separate table and is still empty.
    assertEquals(0, store.getScore(1, 0, 0));

    // A run keeps one slot while its score rises.
    RingGame engine = Application.getMainManager().getGame();
    // After isAllowed(0), two hits raise the run's score to 60, and the shared table holds one
    // entry for it rather than one per hit.
    engine.isAllowed(0);
    engine.registerHit((byte) 0, 200, 200);
    engine.registerHit((byte) 0, 200, 200);
    assertArrayEquals(new int[] {60, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        top(Application.getMainManager().getScores(), 0));
  }

  private static boolean unlocked(ScoreStore store, int key) throws Exception {
    byte[] flags = Support.field(store, ScoreStore.class, "flags");
    return (flags[key] & 1) != 0;
  }

  @Test
  public void scoreFileIsWrittenAndReadInFormat2AndReadInFormat1() throws Exception {
    // save and a new store must round-trip the scores of both modes and unlock flag 3.
    ScoreStore store = new ScoreStore(app);
    store.addScore(0, 0, 1200);
    store.addScore(1, 0, 42);
    store.unlock(3);
    store.save();
    ScoreStore again = new ScoreStore(app);
    assertEquals(1200, again.getScore(0, 0, 0));
    assertEquals(42, again.getScore(1, 0, 0));
    assertTrue(unlocked(again, 3));

    // Overwrites Score.dat with a file written by hand that starts with byte 1, which a new store
    // must still load.
    try (FileOutputStream out = app.openFileOutput("Score.dat", 0)) {
      out.write(1);
      out.write(new byte[] {(byte) 0x82, 0x2C, 0x05});
      out.write(new byte[8]);
      byte[] flags = new byte[12];
      flags[11] = 3;
      out.write(flags);
      out.write(0);
    }
    ScoreStore old = new ScoreStore(app);
    // Those bytes must load as the scores 300 and 5 in mode 0, and flag byte 11, set to 3, marks
    // key 11 unlocked.
    assertArrayEquals(new int[] {300, 5, 0, 0, 0, 0, 0, 0, 0, 0}, top(old, 0));
    assertTrue(unlocked(old, 11));

    // A file with more types and rows than this table keeps what fits and skips the rest.
    try (java.io.DataOutputStream out = new java.io.DataOutputStream(app.openFileOutput("Score.dat", 0))) {
      // Each of three types gets 100 plus its index and then 7; the store keeps 100 for mode 0 and
      // 101 for mode 1, and the 7 shows up in neither top row.
      out.write(new byte[] {2, 3});
      for (int type = 0; type < 3; type++) {
        out.write(new byte[] {2, 1});
        out.writeInt(100 + type);
        out.write(1);
        out.writeInt(7);
      }
      out.write(new byte[12]);
      out.write(0);
    }
    ScoreStore larger = new ScoreStore(app);
    assertArrayEquals(new int[] {100, 0, 0, 0, 0, 0, 0, 0, 0, 0}, top(larger, 0));
    assertEquals(101, larger.getScore(1, 0, 0));
  }

  @Test
  public void flagsUnlockAt3000NormalPointsAndAt500Plays() throws Exception {
    RingGame engine = Application.getMainManager().getGame();
    ScoreStore scores = Application.getMainManager().getScores();
    // Forces the engine into mode 1 by reflection; reaching 3000 points there must leave flag 3
    // clear.
    Support.setField(engine, RingGame.class, "mode", 1);
    engine.isAllowed(0);
    while (engine.getScore() < 3000) {
      engine.registerHit((byte) 0, 200, 200);
    }
    assertTrue(!unlocked(scores, 3));
    Support.setField(engine, RingGame.class, "mode", 0);
    engine.isAllowed(0);
    // Back in mode 0 the flag stays clear while the score is under 3000; the loop stops at 2900 or
    // more and the next hit is expected to pass 3000 and set it.
    while (engine.getScore() < 2900) {
      engine.registerHit((byte) 0, 200, 200);
      assertTrue(engine.getScore() >= 3000 || !unlocked(scores, 3));
    }
    engine.registerHit((byte) 0, 200, 200);
    assertTrue(unlocked(scores, 3));

    // Seeding PlayCount at 498 means the first increment reaches 499 and leaves flag 11 clear, and
    // the second reaches 500 and sets it.
    app.getSharedPreferences("Userdat", 0).edit().putInt("PlayCount", 498).commit();
    GameProgress progress = new GameProgress(app);
    progress.incrementPlayCount();
    assertTrue(!unlocked(progress.getScores(), 11));
    progress.incrementPlayCount();
    assertTrue(unlocked(progress.getScores(), 11));
    // The count is saved, so a new GameProgress reads 500.
    assertEquals(500, new GameProgress(app).getPlayCount());
  }

  @Test
  public void progressPrefsAreReadBackByANewGameProgress() {
    // The shared progress is expected to start each test with no plays.
    GameProgress progress = Application.getMainManager();
    assertEquals(0, progress.getPlayCount());
    progress.incrementPlayCount();
    // AdRemove is written straight into the Userdat prefs, and a new GameProgress reads it along
    // with the incremented count.
    app.getSharedPreferences("Userdat", 0).edit().putBoolean("AdRemove", true).commit();
    GameProgress again = new GameProgress(app);
    assertEquals(1, again.getPlayCount());
    assertTrue(again.isAdRemoved());
  }

  @Test
  public void mapDataIsWrittenWhenMissingAndReadAsVarint() throws Exception {
    // Application.onCreate found no mapdata.dat and wrote the stage count, 0.
    byte[] written = new byte[2];
    // The read returns 1, so the file holds a single byte, checked below to be 0.
    try (FileInputStream in = app.openFileInput("mapdata.dat")) {
      assertEquals(1, in.read(written));
    }
    assertEquals(0, written[0]);
    try (FileOutputStream out = app.openFileOutput("mapdata.dat", 0)) {
      out.write(new byte[] {(byte) 0x82, 0x2C});
    }
    GameProgress progress = new GameProgress(app);
    // After the file is rewritten with two bytes, loadMapData must read them as a stage count of
    // 300.
    progress.loadMapData();
    assertEquals(300, progress.getStageCount());
  }
}
