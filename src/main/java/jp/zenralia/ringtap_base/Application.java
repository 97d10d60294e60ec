package jp.zenralia.ringtap_base;

import android.content.Context;

public class Application extends android.support.multidex.MultiDexApplication {
	private static GameProgress mainManager = null;
	private static SoundManager dataStore = null;

	/**
	 * Both getters return null before onCreate runs and after onTerminate.
	 */
	static GameProgress getMainManager() {
		return mainManager;
	}

	static SoundManager getDataStore() {
		return dataStore;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run here, before onCreate, so classes in secondary dex files can load.
		android.support.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		dataStore = new SoundManager(this);
		
		mainManager = new GameProgress(this);
		mainManager.loadMapData();
	}
	
	@Override
	public void onTerminate() {
		mainManager = null;
		if (dataStore != null) {
			dataStore.release();
			dataStore = null;
		}
		super.onTerminate();
	}
}
