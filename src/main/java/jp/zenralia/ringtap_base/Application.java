/*
 * Holds the process-wide SoundManager and GameProgress, which the static getters hand to other
 * classes. onCreate creates the sound manager first, then the progress object, then loads map
 * data. onTerminate releases them. Both getters return null before onCreate has run.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;

public class Application extends android.support.multidex.MultiDexApplication {
	private static GameProgress mainManager = null;
	private static SoundManager soundManager = null;

	static GameProgress getMainManager() {
		return mainManager;
	}

	static SoundManager getSoundManager() {
		return soundManager;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		android.support.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		soundManager = new SoundManager(this);
		
		mainManager = new GameProgress(this);
		mainManager.loadMapData();
	}
	
	@Override
	public void onTerminate() {
		mainManager = null;
		if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}
		super.onTerminate();
	}
}
