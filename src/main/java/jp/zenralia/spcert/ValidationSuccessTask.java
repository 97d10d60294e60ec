/*
 * Runs after an approval page: blanks the view, closes the progress dialog, caches approval for
 * one day, and returns the id_user value as the activity result code to the caller of
 * checkLicense.
 */
package jp.zenralia.spcert;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.Calendar;

final class ValidationSuccessTask implements Runnable {
	private SpcertWebViewClient client;
	private final WebView webView;
	private final Activity activity;
	private final int resultCode;

	ValidationSuccessTask(SpcertWebViewClient client, WebView webView, Activity activity, int resultCode) {
		this.client = client;
		this.webView = webView;
		this.activity = activity;
		this.resultCode = resultCode;
	}

	@Override
	public void run() {
		webView.loadData("", "text/plain", "utf8");
		client.dismissProgress();

		// 認証結果の有効期限をキャッシュ
		LicenseChecker.validUntil = Calendar.getInstance();
		LicenseChecker.validUntil.setTimeInMillis(System.currentTimeMillis());
		// Expiry is one calendar day from now, so noon today gives noon tomorrow.
		LicenseChecker.validUntil.add(Calendar.DATE, 1);	// 24時間

		Intent intent = new Intent();
		activity.setResult(resultCode, intent);
		activity.finish();
	}
}
