/*
 * Reacts to a page closing its window by stopping the load and posting CloseWindowTask, so the
 * activity finishes after this callback returns.
 */
package jp.zenralia.spcert;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SpcertChromeClient extends WebChromeClient {
	SpcertWebView webView;

	SpcertChromeClient(SpcertWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onCloseWindow(WebView view) {
		webView.stopLoading();
		Handler handler = new Handler();
		handler.post(new CloseWindowTask(this));
	}
}
