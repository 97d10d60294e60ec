/*
 * Decides whether the app may run, using a cached approval that lasts one day and, when manifest
 * metadata enables the check, launching itself as an activity that hosts the license web view. The
 * static helpers read boolean flags from the application's manifest metadata. The expiry lives in
 * validUntil: ValidationSuccessTask sets it after an approval page, and checkLicense clears it
 * once it has passed. The activity itself builds the web view, routes the back key and destroys
 * the view with the activity.
 */
package jp.zenralia.spcert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.webkit.CookieSyncManager;

import java.util.Calendar;
import java.util.Random;

public class LicenseChecker extends FragmentActivity {
	// ' ==================================================
	// ' 変数
	private SpcertWebView webView;

	/**
	 * Expiry of the last approval, shared across the process; null means none is cached.
	 */
	static Calendar validUntil;

	public static boolean isSpcertEnabled(Context context){
		return metaDataFlag(context, "enableSpcert");
	}

	public static boolean isGoogleGamesDisabled(Context context){
		return metaDataFlag(context, "disableGoogleGames");
	}

	// 認証版で有効期限内の認証結果がキャッシュされていなければ true
	public static boolean isUnlicensed(Context context){
		return isSpcertEnabled(context)
				&& (validUntil == null || !validUntil.after(Calendar.getInstance()));
	}

	/**
	 * Returns false when context is null, metadata is absent, or the lookup throws.
	 */
	private static boolean metaDataFlag(Context context, String name){
		boolean ret = false;
		if (context != null) {
			final String packageName = context.getApplicationInfo().packageName;
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				Bundle data = appInfo.metaData;
				if (data != null) {
					ret = data.getBoolean(name, false);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns true while the cache is valid, when the check is not enabled, or after starting the
	 * check activity; only an exception during setup returns false. The real outcome arrives later
	 * as the activity result.
	 */
	public static boolean checkLicense(Context context, int reqid) {
		// キャッシュが有効な場合
		if(null != validUntil){
			final Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis());
			if(validUntil.after(now)){
				return true;
			}else{
				// キャッシュは無効なので破棄
				validUntil = null;
			}
		}

		final String packageName = context.getApplicationInfo().packageName;

		try {
			final PackageManager packManager = context.getPackageManager();
			final ApplicationInfo appInfo = packManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			final Bundle data = appInfo.metaData;
			if (data != null && data.getBoolean("enableSpcert", false)) {
				final Intent intent = new Intent(context, LicenseChecker.class);

				intent.putExtra("packageName", packageName);
				final PackageInfo packInfo = packManager.getPackageInfo(context.getPackageName(), 0);
				intent.putExtra("version", packInfo.versionName);

				final SharedPreferences pref = context.getSharedPreferences("spcert_pref", MODE_PRIVATE);
				// A per-install number kept across runs, with -1 meaning none saved yet;
				// nextInt(99999999) gives 0 to 99999998, and the format pads it to eight digits,
				// so 42 is sent as "00000042".
				int unn = pref.getInt("UniNumber", -1);
				if (unn < 0) {
					final Random random = new Random(System.currentTimeMillis());
					unn = random.nextInt(99999999);
					final SharedPreferences.Editor editor = pref.edit();
					editor.putInt("UniNumber", unn);
					editor.commit();
				}
				intent.putExtra("UniNumber", String.format("%08d", unn));

				// Optional host, user and password values are forwarded only when present, for
				// SpcertWebView to read from the intent.
				final String spcertHost = data.getString("spcertHost");
				if (spcertHost != null) {
					intent.putExtra("spcertHost", spcertHost);
				}
				final String spcertUser = data.getString("spcertUser");
				if (spcertUser != null) {
					intent.putExtra("spcertUser", spcertUser);
				}
				final String spcertPass = data.getString("spcertPass");
				if (spcertPass != null) {
					intent.putExtra("spcertPass", spcertPass);
				}

				((Activity)context).startActivityForResult(intent, 1);
				return true;
			}
		}
		catch (Exception e) {
			return false;
		}
		// 認証が無効なアプリは常に許可
		return true;
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			final String url = webView.getUrl();
			final String ngUrl = SpcertWebView.ngUrl();
			// Stays within the web view's history except on two fixed external https hosts or the
			// rejection page, where the default back action runs and closes the activity.
			if (!url.startsWith("https://i.mydocomo.com/")
					&& !url.startsWith("https://cfg.smt.docomo.ne.jp")
					&& !url.equals(ngUrl)) {
				webView.goBack();
			}
			else {
				super.onBackPressed();
			}
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CookieSyncManager.createInstance(this);

		webView = new SpcertWebView(this);
		setContentView(webView);
	}

	@Override
	public void onDestroy() {
		// Releases the web view before the activity goes away.
		webView.destroy();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
