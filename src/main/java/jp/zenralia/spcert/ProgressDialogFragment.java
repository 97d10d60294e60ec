/*
 * Supplies the spinner shown while license pages load; SpcertWebViewClient adds it under TAG and
 * later finds it by that tag to dismiss it.
 */
package jp.zenralia.spcert;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.zenralia.ringtap.R;

public final class ProgressDialogFragment extends DialogFragment {
	// ' ==================================================
	// ' 変数
	public static String TAG = "ProgressDialogFragment";

	// ' ==================================================
	// ' イベント
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progress = new ProgressDialog(getActivity());
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getActivity().getString(R.string.sp_license_progress));
		// The user cannot dismiss it; only the client's dismissProgress closes it.
		progress.setCancelable(false);
		return progress;
	}

}
