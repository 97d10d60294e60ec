/*
 * Closes the progress dialog and finishes the license activity when the approval page lacks an
 * id_user cookie.
 */
package jp.zenralia.spcert;

import android.app.Activity;

final class ValidationFailureTask implements Runnable {
	private SpcertWebViewClient client;
	private final Activity activity;

	ValidationFailureTask(SpcertWebViewClient client, Activity activity) {
		this.client = client;
		this.activity = activity;
	}

	@Override
	public void run() {
		client.dismissProgress();
		activity.finish();
	}
}
