/*
 * Posted after the page asks to close its window: clears the shared authenticating flag and
 * finishes the activity that hosts the web view.
 */
package jp.zenralia.spcert;

import android.app.Activity;

final class CloseWindowTask implements Runnable {
	private SpcertChromeClient chromeClient;

	CloseWindowTask(SpcertChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public void run() {
		SpcertWebView.authenticating = false;
		Activity activity = (Activity)chromeClient.webView.getContext();
		activity.finish();
	}
}
