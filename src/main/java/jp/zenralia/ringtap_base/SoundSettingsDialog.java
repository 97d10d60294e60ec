/*
 * Dialog fragment for the music and sound-effect switches. onCreateView inflates the sound layout,
 * sets both check boxes from the SoundManager, and hands the OK button to SoundSettingsOkListener.
 * onCreateDialog removes the title bar, and onActivityCreated, which runs once the dialog exists,
 * widens it.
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
import android.widget.Button;
import android.widget.CheckBox;

import jp.zenralia.ringtap.R;

public final class SoundSettingsDialog extends DialogFragment {
	//---------------------------------------------------------------------------  
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Window window = getDialog().getWindow();

		//ダイアログの幅を設定
		WindowManager.LayoutParams params = window.getAttributes();
		// Sets the width to 80% of the screen; a 1080-pixel display gives an 864-pixel dialog.
		params.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.8);
		window.setAttributes(params);
	}

	//---------------------------------------------------------------------------
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title feature has to be requested before the dialog's content is set, which is why
		// it is done here.
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		//タイトルバーを非表示にする
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	//---------------------------------------------------------------------------
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters from the layout file are not
		// applied.
		View view = inflater.inflate(R.layout.sound, null, false);

		SoundManager sm = Application.getSoundManager();

		CheckBox option;
        option = (CheckBox) view.findViewById(R.id.check_music);
        option.setChecked(sm.isMusicEnabled());
        
        option = (CheckBox) view.findViewById(R.id.check_se);
        option.setChecked(sm.isSeEnabled());
        
        Button okb = (Button) view.findViewById(R.id.ok);
        okb.setOnClickListener(new SoundSettingsOkListener(this));

		return view;
	}

	//---------------------------------------------------------------------------
}
