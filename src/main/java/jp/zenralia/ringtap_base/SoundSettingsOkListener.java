/*
 * Handles the sound dialog's OK button: plays the button sound, applies both check boxes to the
 * SoundManager, and dismisses the dialog.
 */
package jp.zenralia.ringtap_base;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import jp.zenralia.ringtap.R;

final class SoundSettingsOkListener implements View.OnClickListener {
	private SoundSettingsDialog dialog;
	
	SoundSettingsOkListener(SoundSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		GameProgress.playSe(2);

		SoundManager sm = Application.getSoundManager();
		Dialog d = dialog.getDialog();
		CheckBox option;
        option = (CheckBox) d.findViewById(R.id.check_music);
        // Music is applied before effects, and each setter saves its preference only when its
        // value changes.
        sm.setMusicEnabled(option.isChecked());

        option = (CheckBox) d.findViewById(R.id.check_se);
        sm.setSeEnabled(option.isChecked());
        
        dialog.dismiss();
	}
}
