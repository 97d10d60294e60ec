/*
 * Checks the rules behind the interstitial ad under Robolectric, against a local JDK HttpServer on
 * a free port. Each test puts response bodies under paths in bodies, and the handler registered in
 * setUp serves them, so AdLoader and HttpLoader calls see 200 with that body or 404. The tests
 * cover AdInfoParser's field handling, the error code requestAdData sets for each bad field, the
 * request URL, which AdStatusHolder states tryWait turns into Waiting, HttpLoader's status codes
 * and cookie parsing, AdManager's show interval and the impression beacon. Tests that need canned
 * ads or images start StandInServer and stop it in a finally block, so the server is not left
 * running for the next test.
 */
package jp.ad.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.a.a.web.HttpLoader;
import jp.zenralia.ringtap_base.Support;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** The rules the interstitial ad rests on: parsing, request checks, states and HTTP status codes. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
  /**
   * Fields a valid image ad needs. Several cases drop or break one of them with replace, so that
   * body differs from a passing one in a single field.
   */
  private static final String IMG = "\"type\":\"img\",\"aid\":3,\"impid\":\"i3\",\"action_type\":\"WEB\"";
  private Context app;
  private HttpServer server;
  /**
   * Read by the server handler on the server's own threads. Tests fill it before they make the
   * request, and JUnit gives each test a fresh instance, so bodies never carry over between tests.
   */
  private final Map<String, String> bodies = new HashMap<String, String>();

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Answers each path with the body that the test gives it, or 404.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String body = bodies.get(ex.getRequestURI().getPath());
      // A 404 still gets a one-byte body. With this server a length of 0 would mean a chunked
      // reply rather than an empty one.
      byte[] bytes = body == null ? new byte[] {'-'} : body.getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @Test
  public void parserReadsGoodFieldsDefaultsMissingOnesAndRejectsMistypedOnes() {
    AdInfo ad = AdInfoParser.parse("{\"href\":\"h\",\"src\":\"s\",\"aid\":7,\"impid\":\"i\","
        + "\"action_type\":\"APP\",\"type\":\"html\",\"iframeLocation\":\"f\"}");
    assertEquals("h", ad.getHref());
    assertEquals("s", ad.getSrc());
    assertEquals(7, ad.getAid());
    assertEquals("i", ad.getImpid());
    assertEquals("APP", ad.getActionType());
    assertEquals("html", ad.getType());
    assertEquals("f", ad.getIframeLocation());
    // Fields that are absent fall back to defaults: 0 for aid and null for strings.
    AdInfo bare = AdInfoParser.parse("{\"type\":\"img\"}");
    assertEquals(0, bare.getAid());
    assertNull(bare.getHref());
    // A field of the wrong type rejects the whole ad with null instead of defaulting it. Input
    // that is not JSON, or is empty, is rejected the same way.
    assertNull(AdInfoParser.parse("{\"aid\":\"x\"}"));
    assertNull(AdInfoParser.parse("not json"));
    assertNull(AdInfoParser.parse(""));
  }

  /**
   * Serves json at /ad, runs one request and returns the loader's error code. The assertion ties
   * the two results together: code 0 exactly when a string comes back, and a non-zero code exactly
   * when null does.
   */
  private int errorFor(String json) {
    bodies.put("/ad", json);
    AdLoader loader = new AdLoader(app, "s1", OrientationMode.Auto);
    String result = loader.requestAdData(app, url("/ad"));
    assertEquals(loader.getErrorCode() == 0, result != null);
    return loader.getErrorCode();
  }

  @Test
  public void requestAdDataChecksEachFieldWithItsErrorCode() {
    assertEquals(0, errorFor("{" + IMG + ",\"href\":\"h\",\"src\":\"s\"}"));
    assertEquals(0, errorFor("{\"type\":\"html\",\"aid\":4,\"impid\":\"i4\",\"action_type\":\"WEB\","
        + "\"iframeLocation\":\"f\"}"));
    // An array instead of an object gives 9.
    assertEquals(9, errorFor("[1]"));
    // Code 10 covers the fields every ad shares: a missing type, a missing impid, aid 0 or a
    // missing action_type.
    assertEquals(10, errorFor("{\"aid\":3,\"impid\":\"i3\"}"));
    assertEquals(10, errorFor("{\"type\":\"img\",\"aid\":3,\"href\":\"h\",\"src\":\"s\"}"));
    assertEquals(10, errorFor("{" + IMG.replace("\"aid\":3", "\"aid\":0") + ",\"href\":\"h\",\"src\":\"s\"}"));
    assertEquals(10, errorFor("{" + IMG.replace(",\"action_type\":\"WEB\"", "") + ",\"href\":\"h\",\"src\":\"s\"}"));
    // An HTML ad without iframeLocation gives 11, an image ad without href 12, and one without src
    // 14.
    assertEquals(11, errorFor("{\"type\":\"html\",\"aid\":4,\"impid\":\"i4\",\"action_type\":\"WEB\"}"));
    assertEquals(12, errorFor("{" + IMG + ",\"src\":\"s\"}"));
    assertEquals(14, errorFor("{" + IMG + ",\"href\":\"h\"}"));

    AdLoader loader = new AdLoader(app, "s1", OrientationMode.Auto);
    // The same loader first reports 8 for a 404 on the data and then 13 for a 404 on an image, so
    // getErrorCode holds only the latest failure.
    assertNull(loader.requestAdData(app, url("/missing")));
    assertEquals(8, loader.getErrorCode());
    assertNull(loader.loadBitmap(url("/missing.png")));
    assertEquals(13, loader.getErrorCode());
  }

  @Test
  public void requestUrlCarriesSidOrientationCountAndShownAds() {
    // Landscape mode names itself landscape, while Auto comes out as portrait under this test
    // configuration.
    AdLoader loader = new AdLoader(app, "s1", OrientationMode.Landscape);
    assertEquals("landscape", loader.getOrientationName(app));
    // The shown-ads list "1|3" is sent as aid with | percent-encoded as %7C. An empty list leaves
    // out the aid parameter altogether, and count is passed through as given.
    assertEquals("https://d.service.example/ad/json/?sid=s1&version=2.7&orientation=landscape&app=1"
        + "&count=3&aid=1%7C3&mimp=1", loader.buildRequestUrl("s1", "landscape", 3, "1|3"));
    assertEquals("https://d.service.example/ad/json/?sid=s1&version=2.7&orientation=portrait&app=1"
        + "&count=0&mimp=1", loader.buildRequestUrl("s1",
        new AdLoader(app, "s1", OrientationMode.Auto).getOrientationName(app), 0, ""));
    // An empty sid yields an empty string instead of a URL.
    assertEquals("", loader.buildRequestUrl("", "portrait", 0, ""));
  }

  @Test
  public void tryWaitLeavesOnlySettledStatesForWaiting() {
    // Walks every AdStatus value. Only Initialize, Received, Failed and Cancelling make tryWait
    // return true and switch to Waiting; every other state stays as it was.
    AdStatusHolder holder = new AdStatusHolder(null, (byte) 0);
    for (AdStatus state : AdStatus.values()) {
      holder.setState(state);
      boolean settled = state == AdStatus.Initialize || state == AdStatus.Received
          || state == AdStatus.Failed || state == AdStatus.Cancelling;
      assertEquals(state.name(), settled, holder.tryWait());
      assertEquals(settled ? AdStatus.Waiting : state, holder.getState());
    }
  }

  @Test
  public void httpLoaderStatusCodesAndCookieExpiry() throws Exception {
    bodies.put("/ok", "line1\nline2");
    HttpLoader http = new HttpLoader();
    // fetch joins the body's lines without their line breaks.
    assertEquals("line1line2", http.fetch(app, url("/ok"), null));
    // An empty URL and a refused connection both give 7; nothing listens on port 1. A 404 gives 8.
    assertNull(http.fetch(app, "", null));
    assertEquals(7, http.getStatus());
    assertNull(http.fetch(app, url("/missing"), null));
    assertEquals(8, http.getStatus());
    assertNull(http.fetch(app, "http://127.0.0.1:1/", null));
    assertEquals(7, http.getStatus());
    // downloadBitmap uses its own codes: 14 for an empty URL and 13 for a 404.
    assertNull(http.downloadBitmap(""));
    assertEquals(14, http.getStatus());
    assertNull(http.downloadBitmap(url("/missing.png")));
    assertEquals(13, http.getStatus());
    StandInServer.start();
    try {
      // An image served by StandInServer decodes into a live bitmap 300 pixels wide.
      android.graphics.Bitmap picture = http.downloadBitmap("http://d.service.example/img/1.png");
      assertFalse(picture.isRecycled());
      assertEquals(300, picture.getWidth());
    } finally {
      StandInServer.stop();
    }
    // Marks both Wi-Fi and mobile as disconnected in the shadow ConnectivityManager. fetch then
    // fails with 6 even though /ok would still answer.
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
      shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
          NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
    }
    assertNull(http.fetch(app, url("/ok"), null));
    assertEquals(6, http.getStatus());

    Map<String, String> cookies = new HashMap<String, String>();
    cookies.put("expiry", "1700000000000");
    cookies.put("uid", "u");
    // parseExpiry returns expiry as a long and removes it from the map. A non-numeric value also
    // gives 0 and is removed, a missing one gives 0, and the other cookies stay.
    assertEquals(1700000000000L, HttpLoader.parseExpiry(cookies));
    assertFalse(cookies.containsKey("expiry"));
    cookies.put("expiry", "soon");
    assertEquals(0, HttpLoader.parseExpiry(cookies));
    assertFalse(cookies.containsKey("expiry"));
    assertEquals(0, HttpLoader.parseExpiry(cookies));
    assertTrue(cookies.containsKey("uid"));
    // A value may hold '=' itself, as padded Base64 does.
    android.webkit.CookieManager.getInstance().setCookie(".cookiehost.example", "data=YWI=");
    assertEquals("YWI=", HttpLoader.getCookies().get("data"));
  }

  @Test
  public void anIntervalOfTwoShowsEverySecondAd() throws Exception {
    StandInServer.start();
    try {
      android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
      // With an interval of 2, the first show after an ad is received returns false and leads to a
      // new load. The second show, once that ad is Received, returns true.
      final AdManager ads = AdManager.create("s1", 2, OrientationMode.Auto);
      ads.init(activity);
      Support.waitFor("an ad", 10000, () -> ads.loader.status.getState() == AdStatus.Received);
      assertFalse(ads.show(activity));
      Support.waitFor("the ad again", 10000, () -> ads.loader.status.getState() == AdStatus.Received);
      assertTrue(ads.show(activity));
      ads.destroy();
    } finally {
      StandInServer.stop();
    }
  }

  @Test
  public void beaconTakesAnEmptyAnswer() throws Exception {
    // The beacon host answers 204, no content, on this machine's port 80.
    HttpServer beacon = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    // Query strings of the beacon requests, in the order they arrive.
    final List<String> impids = new ArrayList<String>();
    beacon.createContext("/imp/beacon.gif", ex -> {
      impids.add(ex.getRequestURI().getQuery());
      // Length -1 sends 204 with no body at all, so the task has to accept an empty answer.
      ex.sendResponseHeaders(204, -1);
      ex.close();
    });
    beacon.start();
    try {
      // get waits at most 10 seconds for the task and its result is null. The beacon server then
      // holds exactly one request, with the query impid=i9.
      assertNull(new BeaconPostTask(new AdLoader(app, "s1", OrientationMode.Auto), (byte) 0)
          .execute("i9").get(10, java.util.concurrent.TimeUnit.SECONDS));
      assertEquals(List.of("impid=i9"), impids);
    } finally {
      beacon.stop(0);
    }
  }
}
