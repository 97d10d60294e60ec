/*
 * Settings screen whose clicks and back presses first call GameProgress.playSe(2). The sound
 * button opens a SoundSettingsDialog tagged "dialog", the back button finishes the activity, and
 * the volume keys control the music stream.
 */
package jp.zenralia.ringtap_base;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import jp.zenralia.ringtap.R;

public class SettingsActivity extends FragmentActivity implements
		View.OnClickListener {

	@Override
	public void onBackPressed() {
		GameProgress.playSe(2);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		GameProgress.playSe(2);
		// Any other id only triggers playSe(2).
		switch (v.getId()) {
		case R.id.button_sound:
			new SoundSettingsDialog().show(getSupportFragmentManager(),
					"dialog");
			break;
		case R.id.button_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
