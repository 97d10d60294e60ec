package jp.zenralia.ringtap_base;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private ConfirmDialogFragment fragment;
	CancelClickListener(ConfirmDialogFragment paramConfirmDialogFragment) {
		fragment = paramConfirmDialogFragment;
	}
	/**
	 * Cancel only plays the sound and dismisses, with no callback to the caller.
	 */
	public final void onClick(View paramView) {
		Application.getMainManager();
		GameProgress.playSe(2);
		ConfirmDialogFragment localConfirmDialogFragment = fragment;
		fragment.dismiss();
	}
}
