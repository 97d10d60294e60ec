/*
 * Handles the cancel button: calls GameProgress.playSe(2), then dismisses the fragment without
 * running its okListener.
 */
package jp.zenralia.ringtap_base;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private ConfirmDialogFragment fragment;
	CancelClickListener(ConfirmDialogFragment fragment) {
		this.fragment = fragment;
	}
	public final void onClick(View v) {
		GameProgress.playSe(2);
		fragment.dismiss();
	}
}
