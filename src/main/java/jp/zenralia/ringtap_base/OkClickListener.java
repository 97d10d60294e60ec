/*
 * On OK, calls GameProgress.playSe(2) and passes the dialog's ok view to the fragment's okListener
 * when one is set. It then dismisses the dialog either way.
 */
package jp.zenralia.ringtap_base;

import android.app.Dialog;
import android.view.View;

import jp.zenralia.ringtap.R;

final class OkClickListener implements View.OnClickListener {
	private ConfirmDialogFragment fragment;

	OkClickListener(ConfirmDialogFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View v) {
		GameProgress.playSe(2);
		if (fragment.okListener != null) {
			Dialog dialog = fragment.getDialog();
			fragment.okListener.onClick(dialog.findViewById(R.id.ok));
		}
		fragment.dismiss();
	}
}
