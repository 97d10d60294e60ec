/*
 * Shows a full-width dialog with no title, built from the layout in layoutId, and fills its title
 * and message views from the title and message fields. Callers set these fields before showing the
 * dialog. If the layout has ok and cancel views, they get OkClickListener and CancelClickListener.
 * Both listeners dismiss the dialog, but only the OK one calls okListener.
 */
package jp.zenralia.ringtap_base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.zenralia.ringtap.R;

public final class ConfirmDialogFragment extends DialogFragment {
	int layoutId;
	String message;
	View.OnClickListener okListener;
	String title;

	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window
				.getAttributes();
        // This runs after the dialog's window exists, so its width can be widened to the full
        // screen width in pixels.
        params.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
	}

	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// FEATURE_NO_TITLE must be requested before the dialog gets content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain title and message TextViews, while the ok and cancel views are
		// optional.
		View dialog = inflater.inflate(layoutId, null, false);
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		View okView = dialog.findViewById(R.id.ok);
		if (okView != null)
			okView.setOnClickListener(new OkClickListener(this));
		View cancelView = dialog.findViewById(R.id.cancel);
		if (cancelView != null) {
			cancelView
					.setOnClickListener(new CancelClickListener(this));
		}
		return dialog;
	}
}
