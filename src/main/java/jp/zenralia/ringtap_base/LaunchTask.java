/*
 * Runs on the splash owner's handler to open the main game activity, and always finishes the
 * splash activity afterwards.
 */
package jp.zenralia.ringtap_base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import jp.zenralia.ringtap.R;

final class LaunchTask implements Runnable {
	private SplashView splash;
	
	LaunchTask(SplashView view) {
		splash = view;
	}
	
	//-------------------------------------------------------------------------
	@Override
	public final void run() {
		Context context = splash.owner.view.getContext();
		Activity activity = (Activity) context;
		Intent intent = new Intent(context, GameMain.class);
		
		try {
			// The game starts only while the owner reports running. A launch failure shows a toast
			// instead of stopping the finish below.
			if (splash.owner.running) {
				splash.owner.startActivity(intent);
			}
		} catch (Exception ex) {
			Toast.makeText(context, R.string.opening_failure,
				Toast.LENGTH_LONG).show();
		}
		activity.finish();
	}
}
