/*
 * Drives the interstitial and banner ads the way GameActivity uses them, with StandInServer
 * serving ads, images and beacons. setUp registers a local broadcast receiver that records every
 * message the ad code sends, in order, so tests can assert notification sequences and error codes.
 * startGame keeps each controller so that tearDown can destroy all games before the server stops.
 * waitForAd reads AdManager's private loader and polls until the ad reaches a Temp type; shownAd
 * then reads the temp data file, and tapAction plays a user's tap on the action button for either
 * ad type.
 */
package jp.zenralia.ringtap_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.a.a.web.ImageCache;
import jp.ad.overlay.AdLoader;
import jp.ad.overlay.AdManager;
import jp.ad.overlay.AdContentType;
import jp.ad.overlay.OrientationMode;
import jp.valmedex.banner.AdDialog;
import jp.zenralia.ringtap.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The interstitial ad and the banner ad, as GameActivity drives them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  private android.app.Application app;
  private String sid;
  /**
   * Filled in broadcast order. Tests check either the whole list or its last entry.
   */
  private final List<String> messages = new ArrayList<String>();
  /**
   * Every activity a test starts goes here, so tearDown can destroy them even when the test fails
   * partway.
   */
  private final List<ActivityController<GameActivity>> games =
      new ArrayList<ActivityController<GameActivity>>();

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // The sid names the stored files, as in the data and image keys built from it below.
    sid = app.getString(R.string.bead_sid);
    Support.decodableSounds(app);
    StandInServer.start();
    // Registered on the application's LocalBroadcastManager, under the action the ad code uses for
    // its messages.
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        messages.add(intent.getStringExtra("jp.beyond.MESSAGE_EXTRA"));
      }
    }, new IntentFilter("jp.beyond.MESSAGE_RECEIVED_ACTION"));
  }

  @After
  public void tearDown() {
    for (ActivityController<GameActivity> game : games) {
      game.destroy();
    }
    StandInServer.stop();
  }

  private GameActivity startGame() {
    ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
        new Intent(app, GameActivity.class).putExtra("Game Mode", 0).putExtra("Stage Index", 0));
    games.add(controller);
    return controller.setup().get();
  }

  private static AdLoader waitForAd(AdManager ads) throws Exception {
    final AdLoader loader = Support.field(ads, AdManager.class, "loader");
    // The loader reports ImageTemp or HtmlTemp only after the saved files have been copied to
    // their temp files, so the temp data can be read once this returns.
    Support.waitFor("an ad", 10000, () -> loader.getAdType() == AdContentType.ImageTemp
        || loader.getAdType() == AdContentType.HtmlTemp);
    return loader;
  }

  private JSONObject shownAd() throws Exception {
    // The _TEMP copy of the ad data, which holds the ad the dialog shows.
    return new JSONObject(ImageCache.read(app, "__bead_opt_data__" + sid + "_TEMP"));
  }

  /** The action button, as a user taps it: an image ad opens its href; an HTML ad its page's link. */
  private void tapAction(GameActivity game, AdDialog dialog, JSONObject ad) throws Exception {
    // For an image ad the expected link is its href. For an HTML ad it is replaced by the first
    // link in the loaded page.
    String link = ad.getString("href");
    // The dialog's views are looked up by fixed ids: 1 is the action button, 3 closes the dialog,
    // 5 is the web view and 8 is the logo.
    Button action = dialog.findViewById(1);
    if (ad.getString("type").equals("html")) {
      WebView page = dialog.findViewById(5);
      // An HTML ad loads its iframeLocation into the web view.
      assertEquals(ad.getString("iframeLocation"), shadowOf(page).getLastLoadedUrl());
      action.performClick();
      // A tap before the page has finished loading evaluates no script, so the callback is still
      // null.
      assertEquals(null, shadowOf(page).getLastEvaluatedJavascriptCallback());
      // The web view reports that the page has loaded; only then does the button read its link.
      shadowOf(page).getWebViewClient().onPageFinished(page, ad.getString("iframeLocation"));
      action.performClick();
      // The web engine runs the script on the page: the href of its first link, as JSON.
      try (InputStream in = new URL(ad.getString("iframeLocation")).openStream()) {
        // Finds the first <a href="..."> in the page and captures its target.
        Matcher a = Pattern.compile("<a href=\"([^\"]*)\"")
            .matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        assertTrue(a.find());
        link = a.group(1);
      }
      // Passes the link quoted as a JSON string, the form the script's result takes in
      // evaluateJavascript callbacks.
      shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + link + "\"");
    } else {
      action.performClick();
    }
    // Runs the work posted to the main thread, which both starts the view intent and sends the
    // broadcast checked below.
    shadowOf(Looper.getMainLooper()).idle();
    Intent open = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals(link, open.getDataString());
    assertEquals("BeadDownloadButtonClickedNotification", messages.get(messages.size() - 1));
  }

  @Test
  public void interstitialLoadsShowsBeaconsAndLoadsTheNextAd() throws Exception {
    GameActivity game = startGame();
    // The private interstitialAd field is read by reflection.
    AdManager ads = Support.field(game, GameActivity.class, "interstitialAd");
    AdLoader loader = waitForAd(ads);
    JSONObject first = shownAd();
    // The temp copy equals the saved data it was copied from.
    assertEquals(first.toString(), new JSONObject(ImageCache.read(app, "__bead_opt_data__" + sid))
        .toString());
    boolean image = first.getString("type").equals("img");
    assertEquals(image ? AdContentType.ImageTemp : AdContentType.HtmlTemp, loader.getAdType());
    if (image) {
      // For an image ad, the temp image file exists and is not empty.
      assertTrue(app.getFileStreamPath("__bead_opt_image__" + sid + "_TEMP").length() > 0);
    }
    assertTrue(CookieManager.getInstance().getCookie(".tracker-net.example")
        .contains("uid=null"));

    // After a game over, GameActivity shows the ad one time in three.
    Method shouldShowAd = GameActivity.class.getDeclaredMethod("shouldShowAd");
    shouldShowAd.setAccessible(true);
    boolean shown = false;
    // shouldShowAd is random, so it is called up to 200 times until it answers true. At one in
    // three, all 200 failing has a chance of (2/3)^200, about 6e-36.
    for (int i = 0; i < 200 && !shown; i++) {
      shown = (Boolean) shouldShowAd.invoke(game);
    }
    assertTrue(shown);
    shadowOf(Looper.getMainLooper()).idle();
    // The dialog that the successful call put up.
    AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // So far exactly the two show notifications have been sent, in this order.
    assertEquals(List.of("BeadWillShowNotification", "BeadDidShowNotification"), messages);
    assertNotNull((WebView) dialog.findViewById(5));
    assertNotNull(dialog.findViewById(3));
    assertEquals("Check!", ((Button) dialog.findViewById(1)).getText().toString());
    Bitmap logo = ((BitmapDrawable) ((ImageView) dialog.findViewById(8)).getDrawable()).getBitmap();
    // The logo is drawn at 280 by 40 pixels.
    assertEquals(280, logo.getWidth());
    assertEquals(40, logo.getHeight());
    final String impid = first.getString("impid");
    // The server has to receive the beacon for this ad's impid.
    Support.waitFor("the beacon", 10000, () -> StandInServer.beacons.contains(impid));

    tapAction(game, dialog, first);
    // The view with id 3 closes the dialog, and both dismiss notifications follow.
    dialog.findViewById(3).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertTrue(messages.containsAll(List.of("BeadWillDismissNotification",
        "BeadDidDismissNotification")));

    // The next ad, of the other type, leaves out the image ad already shown.
    Support.waitFor("the next ad", 10000, () -> !shownAd().getString("impid").equals(impid)
        && (loader.getAdType() == AdContentType.ImageTemp || loader.getAdType() == AdContentType.HtmlTemp));
    JSONObject second = shownAd();
    // The second ad differs from the first in both type and aid.
    assertFalse(second.getString("type").equals(first.getString("type")));
    assertTrue(second.getInt("aid") != first.getInt("aid"));
    // The loaded ad can also be shown by calling show directly, without shouldShowAd.
    assertTrue(ads.show(game));
    AdDialog next = (AdDialog) ShadowDialog.getLatestDialog();
    tapAction(game, next, second);
    // The back key also dismisses the dialog, and it sends its own notification last.
    next.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(next.isShowing());
    assertEquals("BeadBackKeyClickedNotification", messages.get(messages.size() - 1));

    // With the ad gone, the game goes on to the score screen.
    game.onWindowFocusChanged(true);
    assertEquals(ScoreActivity.class.getName(),
        shadowOf(game).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Cuts the last message at " Description"; for example "BeadDidFailed Code : 5 Description ..."
   * gives "BeadDidFailed Code : 5".
   */
  private String lastCode() {
    String last = messages.get(messages.size() - 1);
    return last.substring(0, last.indexOf(" Description"));
  }

  @Test
  public void showErrorsAreBroadcastWithTheirCodes() throws Exception {
    GameActivity game = startGame();
    AdManager ads = Support.field(game, GameActivity.class, "interstitialAd");
    waitForAd(ads);
    // A second show while the first dialog is still up fails with code 5, and any show after
    // destroy fails with code 4.
    assertTrue(ads.show(game));
    assertFalse(ads.show(game));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("BeadDidFailed Code : 5", lastCode());
    ads.destroy();
    assertFalse(ads.show(game));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("BeadDidFailed Code : 4", lastCode());

    // With the ad server down, the load fails with the loader's code and nothing is shown.
    StandInServer.stop();
    // A new manager with interval 1 starts loading while the server is down.
    AdManager down = AdManager.create(sid, 1, OrientationMode.Auto);
    down.init(game);
    final AdLoader loader = Support.field(down, AdManager.class, "loader");
    // Polls the loader's private errorCode until it is 7, the code a refused connection gives.
    Support.waitFor("the failure", 10000,
        () -> Support.field(loader, AdLoader.class, "errorCode").equals(7));
    // The latest dialog's decor view is captured here. If it is the same object afterwards, the
    // failed show opened no dialog.
    View shownBefore = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertFalse(down.show(game));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("BeadDidFailed Code : 7", lastCode());
    assertEquals(shownBefore, ShadowDialog.getLatestDialog().getWindow().getDecorView());
    down.destroy();
  }

  /**
   * The banner is the first child of the ad container, or null when the container is empty.
   */
  private AdView banner(GameActivity game) {
    LinearLayout ad = game.findViewById(R.id.ad);
    return ad.getChildCount() == 0 ? null : (AdView) ad.getChildAt(0);
  }

  @Test
  public void bannerFromTheThirdPlayUnlessAdsAreRemovedOrCertified() throws Exception {
    // Banners are checked with the ad server stopped.
    StandInServer.stop();
    GameProgress progress = Application.getMainManager();
    // After two plays a new game shows no banner; after the third it does.
    progress.incrementPlayCount();
    progress.incrementPlayCount();
    assertEquals(null, banner(startGame()));
    progress.incrementPlayCount();
    AdView adView = banner(startGame());
    // The banner fills the width, sizes its own height, and uses the unit id from resources.
    assertTrue(adView.getAdSize().isFullWidth() && adView.getAdSize().isAutoHeight());
    assertEquals(app.getString(R.string.admob_publisher), adView.getAdUnitId());

    // With adRemoved set, a game has neither a banner nor an interstitial. The flag is cleared
    // again so that the next case checks only the meta-data flag.
    Support.setField(progress, GameProgress.class, "adRemoved", true);
    GameActivity removed = startGame();
    assertEquals(null, banner(removed));
    assertEquals(null, Support.field(removed, GameActivity.class, "interstitialAd"));
    Support.setField(progress, GameProgress.class, "adRemoved", false);

    // Setting enableSpcert in the package's meta-data also leaves out both ads.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putBoolean("enableSpcert", true);
    GameActivity certified = startGame();
    assertEquals(null, banner(certified));
    assertEquals(null, Support.field(certified, GameActivity.class, "interstitialAd"));
  }
}
