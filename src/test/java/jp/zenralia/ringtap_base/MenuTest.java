/*
 * Drives the title menu, the sound dialog, mode select and the per-mode ranking screen under
 * Robolectric, checking each through the intents its activity starts, the views it shows and the
 * preferences it writes. clickAndGetStarted is the common step: click a view, run the main looper
 * so posted work happens, then read the next intent the activity started. Banner tests seed the
 * AdData preferences and the files dir before building the menu, because the banner is checked
 * right after setup. The sound test collects every MediaPlayer Robolectric creates and picks out
 * the one playing the knot track.
 */
package jp.zenralia.ringtap_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.zenralia.ringtap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Title menu, sound settings, mode select and the mode screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
  private android.app.Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Without registered media info, Robolectric's MediaPlayer cannot prepare the raw sounds the
    // menus play.
    Support.decodableSounds(app);
  }

  private static Intent clickAndGetStarted(Activity activity, int id) {
    activity.findViewById(id).performClick();
    // Idling runs any work the click posted to the main looper, so an intent started that way has
    // been started before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(activity).getNextStartedActivity();
  }

  /**
   * Share buttons wrap an ACTION_SEND intent in a chooser; this checks both actions and returns
   * the text being shared.
   */
  private static String chooserText(Intent chooser) {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    return send.getStringExtra(Intent.EXTRA_TEXT);
  }

  @Test
  public void titleMenuButtonsOpenModeSelectSiteAndShare() {
    GameMain menu = Robolectric.buildActivity(GameMain.class).setup().get();
    assertEquals(ModeSelectActivity.class.getName(),
        clickAndGetStarted(menu, R.id.button_play).getComponent().getClassName());

    Intent site = clickAndGetStarted(menu, R.id.button_site);
    assertEquals(Intent.ACTION_VIEW, site.getAction());
    // The site URL is the base string followed by the package id and the version, here
    // jp.zenralia.ringtap and 1.0.
    assertEquals(app.getString(R.string.open_site_base_url) + "jp.zenralia.ringtap&v=1.0",
        site.getData().toString());

    String text = chooserText(clickAndGetStarted(menu, R.id.button_share));
    assertTrue(text.contains(app.getString(R.string.app_name)));
    // The share text must carry the market link to this package as well as the app name and the
    // share message.
    assertTrue(text.contains("market://details?id=jp.zenralia.ringtap"));
    assertTrue(text.contains(app.getString(R.string.share_app_msg)));
  }

  /**
   * The banner container must hold exactly one ImageView; its bitmap is returned so a test can see
   * where it was decoded from.
   */
  private static Bitmap bannerImage(GameMain menu) {
    ViewGroup banner = menu.findViewById(R.id.ad_banner);
    assertEquals(1, banner.getChildCount());
    return ((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap();
  }

  @Test
  public void pickupBannerShowsSavedBannerAndOpensItsLink() throws Exception {
    Bitmap saved = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
    // Saves a 320 by 50 PNG in the app's files dir under the name the AdFile preference will point
    // to.
    try (FileOutputStream out = app.openFileOutput("pickup.png", 0)) {
      saved.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The preferences are committed before GameMain is built, since the banner is checked straight
    // after setup.
    app.getSharedPreferences("AdData", 0).edit().putString("AdUrl", "http://shop.example/pick")
        .putString("AdFile", "pickup.png").commit();
    GameMain menu = Robolectric.buildActivity(GameMain.class).setup().get();
    // Robolectric records the path a bitmap was decoded from, which must be the saved file in the
    // files dir.
    assertEquals(app.getFilesDir().getPath() + "/pickup.png",
        shadowOf(bannerImage(menu)).getCreatedFromPath());
    Intent open = clickAndGetStarted(menu, R.id.ad_banner);
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals("http://shop.example/pick", open.getData().toString());
  }

  @Test
  public void pickupBannerFallsBackToBundledImage() {
    GameMain menu = Robolectric.buildActivity(GameMain.class).setup().get();
    // With no AdData set, the banner is decoded from the bundled drawable and its link is the
    // default URL string.
    assertEquals(R.drawable.pr_banner_default, shadowOf(bannerImage(menu)).getCreatedFromResId());
    assertEquals(app.getString(R.string.pr_banner_default),
        clickAndGetStarted(menu, R.id.ad_banner).getData().toString());
  }

  /**
   * Clicks the sound button, runs the looper, finds the dialog fragment under the tag dialog and
   * returns the dialog's root view; a missing fragment fails the test.
   */
  private static View soundDialogView(FragmentActivity activity) {
    activity.findViewById(R.id.button_sound).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog =
        (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    assertNotNull(dialog);
    return dialog.getDialog().getWindow().getDecorView();
  }

  @Test
  public void soundSettingsApplyPersistAndRestartTheTrack() {
    final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    // Every MediaPlayer created from here on is collected, so the background track can be found by
    // its source resource.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    GameMain menu = Robolectric.buildActivity(GameMain.class).setup().get();
    SoundManager sm = Application.getSoundManager();
    // Starts the intro music; the loop keeps the last player whose source is R.raw.knot.
    Application.getMainManager().playIntroMusic(0, true);
    MediaPlayer bgm = null;
    for (MediaPlayer p : players) {
      if (shadowOf(p).getSourceResId() == R.raw.knot) {
        bgm = p;
      }
    }
    // If no player used the knot track, bgm stays null and this line throws.
    assertTrue(bgm.isPlaying());

    View view = soundDialogView(menu);
    CheckBox music = view.findViewById(R.id.check_music);
    assertTrue(music.isChecked());
    assertTrue(((CheckBox) view.findViewById(R.id.check_se)).isChecked());
    music.setChecked(false);
    // OK applies the checkboxes: music off stops the track at once, while sound effects stay on.
    view.findViewById(R.id.ok).performClick();
    assertFalse(sm.isMusicEnabled());
    assertTrue(sm.isSeEnabled());
    assertFalse(bgm.isPlaying());
    // The choice is saved under Option BGM in the Pref preferences, and a new SoundManager reads
    // it back as off.
    assertFalse(app.getSharedPreferences("Pref", 0).getBoolean("Option BGM", true));
    assertFalse(new SoundManager(app).isMusicEnabled());

    // Reopening shows the saved state; turning music back on makes the same player play again, not
    // a new one.
    view = soundDialogView(menu);
    assertFalse(((CheckBox) view.findViewById(R.id.check_music)).isChecked());
    ((CheckBox) view.findViewById(R.id.check_music)).setChecked(true);
    ((CheckBox) view.findViewById(R.id.check_se)).setChecked(false);
    view.findViewById(R.id.ok).performClick();
    assertTrue(sm.isMusicEnabled());
    assertTrue(bgm.isPlaying());
    // Sound effects off is saved too, as a fresh SoundManager reads it.
    assertFalse(new SoundManager(app).isSeEnabled());
  }

  @Test
  public void soundSettingsPersistWherePrefsForOtherAppsAreRefused() throws Exception {
    // A new process on Android 7 or later, with a target of 24 or more, refuses world-readable
    // prefs when it first opens them.
    app.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
    // Clearing the static prefs cache in ContextImpl makes the next prefs lookup open the file
    // afresh, as a new process would.
    org.robolectric.util.ReflectionHelpers.setStaticField(
        Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
    SoundManager sm = new SoundManager(app);
    // Under those rules the setting must still be saved and read back by a second SoundManager.
    sm.setSeEnabled(false);
    assertFalse(new SoundManager(app).isSeEnabled());
  }

  @Test
  public void modeSelectOpensBothModesAndPlayGames() {
    ModeSelectActivity modes = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
    // Each mode button starts PlayGameActivity with the Game Mode extra, 0 for normal and 1 for
    // spike; the default of -1 would show the extra was missing.
    Intent normal = clickAndGetStarted(modes, R.id.mode_normal);
    assertEquals(PlayGameActivity.class.getName(), normal.getComponent().getClassName());
    assertEquals(0, normal.getIntExtra("Game Mode", -1));
    assertEquals(1, clickAndGetStarted(modes, R.id.mode_spike).getIntExtra("Game Mode", -1));
    assertEquals(GoogleGSActivity.class.getName(),
        clickAndGetStarted(modes, R.id.button_google).getComponent().getClassName());
    // Back finishes the mode select screen itself.
    modes.findViewById(R.id.button_back).performClick();
    assertTrue(modes.isFinishing());
  }

  @Test
  public void playGamesButtonIsGoneWhenGamesAreDisabled() {
    // The disableGoogleGames metadata flag is set before the activity is built, as the button's
    // visibility is checked right after setup.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putBoolean("disableGoogleGames", true);
    ModeSelectActivity modes = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
    assertEquals(View.GONE, modes.findViewById(R.id.button_google).getVisibility());
  }

  @Test
  public void modeScreenShowsRankingStartsGameAndRedrawsOnReturn() {
    ScoreStore scores = Application.getMainManager().getScores();
    // Six mode 1 scores; the ranking shows five, so 50 drops off.
    for (int s : new int[] {700, 100, 900, 300, 500, 50}) {
      scores.addScore(1, 0, s);
    }
    // A mode 0 score that must not appear in the mode 1 ranking, even though it is the highest of
    // all.
    scores.addScore(0, 0, 9999);
    PlayGameActivity screen = Robolectric.buildActivity(PlayGameActivity.class,
        new Intent(app, PlayGameActivity.class).putExtra("Game Mode", 1)).setup().get();
    assertEquals(app.getString(R.string.mode_spike),
        ((TextView) screen.findViewById(R.id.title)).getText().toString());

    RankingView ranking = screen.findViewById(R.id.ranking);
    Support.TextCanvas canvas = new Support.TextCanvas();
    ranking.draw(canvas);
    assertEquals(app.getString(R.string.ranking_name), canvas.texts.get(0));
    List<String> numbers = new ArrayList<String>();
    // After the heading, texts come in pairs of rank label and score, so joining each pair gives
    // strings such as 1. and 900 making 1.900.
    for (int i = 1; i < canvas.texts.size(); i += 2) {
      numbers.add(canvas.texts.get(i) + canvas.texts.get(i + 1));
    }
    // Highest first: 900, 700, 500, 300, 100, with 50 left out as sixth.
    assertEquals(List.of("1.900", "2.700", "3.500", "4.300", "5.100"), numbers);

    screen.findViewById(R.id.button_start).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    org.robolectric.shadows.ShadowActivity.IntentForResult start =
        shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(GameActivity.class.getName(), start.intent.getComponent().getClassName());
    // The game starts for a result with request code 1, carrying the chosen mode 1 and stage index
    // 0.
    assertEquals(1, start.requestCode);
    assertEquals(1, start.intent.getIntExtra("Game Mode", -1));
    assertEquals(0, start.intent.getIntExtra("Stage Index", -1));

    // The invalidation flag is cleared first so the next check sees only a redraw caused by the
    // result.
    shadowOf(ranking).clearWasInvalidated();
    shadowOf(screen).receiveResult(start.intent, Activity.RESULT_OK, null);
    // Coming back from the game with RESULT_OK must redraw the ranking so new scores show.
    assertTrue(shadowOf(ranking).wasInvalidated());
  }
}
