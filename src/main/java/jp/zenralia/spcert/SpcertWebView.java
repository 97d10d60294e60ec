/*
 * Web view that runs the license check: its constructor reads the host and credentials from the
 * starting intent into static fields, wires the page and chrome clients, and loads the check page.
 * The static URLs and credentials are shared with SpcertWebViewClient and LicenseChecker.
 */
package jp.zenralia.spcert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

public final class SpcertWebView extends WebView {
	private SpcertWebViewClient client;
	private CookieManager cookieManager = CookieManager.getInstance();

	static String baseUrl = "http://sp.license-service.example/";
	static String userId;
	static String password;
	static String secureBaseUrl = "https://p1.license-service.example/virtual/sp/";

	/**
	 * True from the first load until a rejection page, a window close or the error quit; while
	 * true, each page start shows the progress dialog.
	 */
	public static boolean authenticating = false;

	public SpcertWebView(Context context) {
		super(context);

		Intent intent = ((Activity)context).getIntent();
		final String spcertHost = intent.getStringExtra("spcertHost");
		if (spcertHost != null && spcertHost.length() > 0) {
			baseUrl = "http://" + spcertHost + ".license-service.example/";
			secureBaseUrl = "https://p1.license-service.example/virtual/" + spcertHost + "/";
		}
		userId = intent.getStringExtra("spcertUser");
		password = intent.getStringExtra("spcertPass");

		client = new SpcertWebViewClient(context);
		setWebViewClient(client);
		setWebChromeClient(new SpcertChromeClient(this));

		final String ua = getSettings().getUserAgentString() + "/nobioauth";	// 生体認証の機能をカットする
		getSettings().setUserAgentString(ua);
		getSettings().setJavaScriptEnabled(true);
		cookieManager.removeSessionCookie();
		clearCache(true);
		addJavascriptInterface(this, "android");

		final String url = baseUrl + "m/cer.php?id=" + intent.getStringExtra("packageName")
				+ "&v=" + intent.getStringExtra("version") + "&unn=" + intent.getStringExtra("UniNumber");
		// Set before loading so the first onPageStarted shows the progress dialog.
		authenticating = true;
		loadUrl(url);
		requestFocus();
	}

	public static String ngUrl() {
		return baseUrl + "m/cer_ng.php";
	}
}
