package jp.zenralia.spcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import jp.zenralia.ringtap_base.GameMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The certified edition's licence check, against the licence-server stand-in (which refuses). */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
  private android.app.Application app;
  private Bundle meta;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // The live metadata bundle of the installed package, so keys put here are what the code under
    // test reads at run time.
    meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData;
    // Cleared because checkLicenseBranches leaves an expiry here and a later test would inherit
    // it.
    LicenseChecker.validUntil = null;
    // Reset because building a checker from an intent with spcertHost "sp2" rewrites both base
    // URLs to that host.
    SpcertWebView.baseUrl = "http://sp.license-service.example/";
    SpcertWebView.secureBaseUrl = "https://p1.license-service.example/virtual/sp/";
    // Idempotent: start returns at once while a server is already running.
    StandInServer.start();
  }

  @After
  public void tearDown() {
    StandInServer.stop();
  }

  private Intent licenceRequestFrom(GameMain menu) {
    // Request code 1 matches the code the tests pass to checkLicense and the one the menu uses.
    ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
    assertEquals(1, request.requestCode);
    assertEquals(LicenseChecker.class.getName(), request.intent.getComponent().getClassName());
    return request.intent;
  }

  /** What the licence server answers for url: the page it sends the browser on to, or null. */
  private static String redirectOf(String url) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    // Without this the connection would follow the 302 itself and the Location of the refusal
    // would never be seen.
    c.setInstanceFollowRedirects(false);
    try {
      // Any 3xx status, 300 to 399, counts as a redirect; the refusal page answers 200, so it
      // gives null.
      return c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
    } finally {
      c.disconnect();
    }
  }

  private static WebView webView(LicenseChecker checker) {
    // The WebView is the first child of the activity's content frame.
    return (WebView) ((android.view.ViewGroup) checker.findViewById(android.R.id.content))
        .getChildAt(0);
  }

  private LicenseChecker checker() {
    meta.putBoolean("enableSpcert", true);
    return Robolectric.buildActivity(LicenseChecker.class,
        new Intent(app, LicenseChecker.class).putExtra("packageName", "p")).setup().get();
  }

  private static boolean progressShowing(LicenseChecker checker) {
    // Runs pending main-looper work, such as a queued fragment transaction, before the fragment is
    // looked up.
    shadowOf(Looper.getMainLooper()).idle();
    ProgressDialogFragment f = (ProgressDialogFragment) checker.getSupportFragmentManager()
        .findFragmentByTag(ProgressDialogFragment.TAG);
    // False both when no progress fragment was ever added and when its dialog has been dismissed.
    return f != null && ((ProgressDialog) f.getDialog()).isShowing();
  }

  @Test
  public void certifiedMenuAsksTheServerWhichRefusesAndBackLeaves() throws Exception {
    meta.putBoolean("enableSpcert", true);
    GameMain menu = Robolectric.buildActivity(GameMain.class).setup().get();
    // With the check on, the menu starts the licence request at setup instead of finishing.
    assertFalse(menu.isFinishing());
    Intent request = licenceRequestFrom(menu);
    assertEquals("jp.zenralia.ringtap", request.getStringExtra("packageName"));
    assertEquals("1.0", request.getStringExtra("version"));
    String unn = request.getStringExtra("UniNumber");
    // The device number is exactly eight digits and goes into the cer.php query as unn.
    assertTrue(unn.matches("\\d{8}"));

    LicenseChecker checker = Robolectric.buildActivity(LicenseChecker.class, request).setup().get();
    WebView view = webView(checker);
    String cer = shadowOf(view).getLastLoadedUrl();
    assertEquals("http://sp.license-service.example/m/cer.php?id=jp.zenralia.ringtap&v=1.0&unn=" + unn, cer);
    assertTrue(SpcertWebView.authenticating);

    // The web view reports its pages as the server's answer comes in.
    SpcertWebViewClient client = (SpcertWebViewClient) shadowOf(view).getWebViewClient();
    client.onPageStarted(view, cer, null);
    assertTrue(progressShowing(checker));
    String next = redirectOf(cer);
    assertEquals(SpcertWebView.ngUrl(), next);
    client.shouldOverrideUrlLoading(view, next);
    client.onPageFinished(view, cer);
    // Still authenticating: the first page finished after a redirect is the one being left, not
    // the answer.
    assertTrue(SpcertWebView.authenticating);
    client.onPageStarted(view, next, null);
    assertNull(redirectOf(next));
    client.onPageFinished(view, next);
    assertFalse(SpcertWebView.authenticating);
    assertFalse(progressShowing(checker));
    assertNull(LicenseChecker.validUntil);

    // Even with history to go back to, back on the refusal page closes the checker rather than
    // going back.
    shadowOf(view).setCanGoBack(true);
    checker.onBackPressed();
    assertTrue(checker.isFinishing());
    assertTrue(LicenseChecker.isUnlicensed(app));
  }

  @Test
  public void loadErrorShowsTheErrorDialogWhoseQuitCloses() {
    LicenseChecker checker = checker();
    SpcertWebViewClient client = new SpcertWebViewClient(checker);
    // -2 is WebViewClient.ERROR_HOST_LOOKUP.
    client.onReceivedError(new WebView(checker), -2, "host lookup", SpcertWebView.baseUrl);
    AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertTrue(alert.isShowing());
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The click's dismissal and finish are posted, so the looper has to run before finishing is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(checker.isFinishing());
  }

  @Test
  public void checkLicenseBranches() {
    // Built without setup, so GameMain starts no request of its own and only checkLicense's
    // intents appear.
    GameMain plain = Robolectric.buildActivity(GameMain.class).get();
    // Ordinary edition: let through, nothing asked.
    assertTrue(LicenseChecker.checkLicense(plain, 1));
    assertNull(shadowOf(plain).getNextStartedActivity());
    assertFalse(LicenseChecker.isUnlicensed(app));

    meta.putBoolean("enableSpcert", true);
    meta.putString("spcertHost", "sp2");
    meta.putString("spcertUser", "u");
    meta.putString("spcertPass", "pw");
    // An expiry one minute in the past: the licence counts as lapsed, and checkLicense drops it
    // and asks again.
    LicenseChecker.validUntil = Calendar.getInstance();
    LicenseChecker.validUntil.add(Calendar.MINUTE, -1);
    assertTrue(LicenseChecker.isUnlicensed(app));
    // checkLicense returns true here too; it only shows the caller may go on while the request
    // runs.
    assertTrue(LicenseChecker.checkLicense(plain, 1));
    assertNull(LicenseChecker.validUntil);
    Intent first = shadowOf(plain).getNextStartedActivityForResult().intent;
    assertEquals("sp2", first.getStringExtra("spcertHost"));
    assertEquals("u", first.getStringExtra("spcertUser"));
    assertEquals("pw", first.getStringExtra("spcertPass"));
    assertTrue(LicenseChecker.checkLicense(plain, 1));
    Intent second = shadowOf(plain).getNextStartedActivityForResult().intent;
    // Two requests carry the same device number, so it is kept rather than drawn per call.
    assertEquals(first.getStringExtra("UniNumber"), second.getStringExtra("UniNumber"));
    assertTrue(LicenseChecker.isUnlicensed(app));

    LicenseChecker checker = Robolectric.buildActivity(LicenseChecker.class, first).setup().get();
    // The spcertHost extra selects the host for both URLs: it replaces the subdomain of the plain
    // one and the last path segment of the secure one.
    assertEquals("http://sp2.license-service.example/", SpcertWebView.baseUrl);
    assertEquals("https://p1.license-service.example/virtual/sp2/", SpcertWebView.secureBaseUrl);
    assertNotNull(checker);
  }

  @Test
  public void pageFinishedOnRefusalForeignPageAndAfterRedirect() {
    LicenseChecker checker = checker();
    WebView view = webView(checker);
    SpcertWebViewClient client = new SpcertWebViewClient(checker);
    // After a redirect, the first page that finishes leaves the progress up; the next one ends it.
    client.onPageStarted(view, SpcertWebView.baseUrl + "m/cer.php", null);
    assertTrue(progressShowing(checker));
    // Marks that a redirect is under way, which holds the progress dialog over the next page
    // finish.
    client.shouldOverrideUrlLoading(view, SpcertWebView.ngUrl());
    client.onPageFinished(view, SpcertWebView.ngUrl());
    assertFalse(SpcertWebView.authenticating);
    assertTrue(progressShowing(checker));
    client.onPageFinished(view, SpcertWebView.ngUrl());
    assertFalse(progressShowing(checker));
    assertFalse(checker.isFinishing());

    // A foreign page ends the progress but not the authentication.
    LicenseChecker other = checker();
    SpcertWebViewClient otherClient = new SpcertWebViewClient(other);
    // Set by hand because the first half of this test left it false.
    SpcertWebView.authenticating = true;
    otherClient.onPageStarted(view, "http://shop.example/", null);
    assertTrue(progressShowing(other));
    otherClient.onPageFinished(view, "http://shop.example/");
    assertTrue(SpcertWebView.authenticating);
    assertFalse(progressShowing(other));
  }

  @Test
  public void backGoesBackInThePageHistoryExceptOnTheRefusalPage() {
    LicenseChecker checker = checker();
    WebView view = webView(checker);
    shadowOf(view).setCanGoBack(true);
    view.loadUrl(SpcertWebView.baseUrl + "m/help.php");
    checker.onBackPressed();
    // On a page other than the refusal page, back with history calls goBack once and keeps the
    // checker open.
    assertEquals(1, shadowOf(view).getGoBackInvocations());
    assertFalse(checker.isFinishing());
  }
}
