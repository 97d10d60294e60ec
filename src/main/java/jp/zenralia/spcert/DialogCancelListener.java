/*
 * Handles the quit button of the load-error dialog by clearing the authenticating flag and
 * finishing the activity held as the client's context.
 */
package jp.zenralia.spcert;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	private SpcertWebViewClient client;

	DialogCancelListener(SpcertWebViewClient client) {
		this.client = client;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		SpcertWebView.authenticating = false;
		((Activity)client.context).finish();
	}
}
