/*
 * Plays the app's music and sound effects from one instance. Music uses MediaPlayer objects cached
 * by raw resource ID, and effects use a three-stream SoundPool once they are loaded.
 * currentMusicIndex tracks the current track, with 0 meaning none, and stop, pause, resume and the
 * music toggle all act on it. Both on/off switches are read from the "Pref" preferences at
 * construction and written back whenever they change.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//BGM は MediaPlayer、ロード済みの SE は SoundPool で再生する。
public final class SoundManager {
	//rawリソースID → SoundPool のサウンドID
	private Map soundIds = new HashMap();		
	
	//rawリソースID → MediaPlayer
	private Map mediaPlayers = new HashMap();	
	
	private SoundPool soundPool;
	
	private Context context;

	private int currentMusicIndex;
	private boolean musicOn = true;
	private boolean seOn = true;
	
	SoundManager(Context context) {
		this.context = context.getApplicationContext();
		musicOn = this.context.getSharedPreferences("Pref", Context.MODE_PRIVATE).getBoolean("Option BGM", true);
		seOn = this.context.getSharedPreferences("Pref", Context.MODE_PRIVATE).getBoolean("Option SE", true);
		// Allows up to three simultaneous effects on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	}

	//---------------------------------------------------------------------------
	private void playMusicNow(int index, boolean restart, float vol) {
		MediaPlayer mp = preparePlayer(index, restart, vol);
		if (mp != null) {
			mp.start();
		}
	}
	//---------------------------------------------------------------------------
	//MediaPlayer を用意して先頭に戻し、依頼された音量にセットする。
	private MediaPlayer preparePlayer(int index, boolean restart, float vol) {
		// Reuses a cached player as it is. Otherwise it creates one, caches it, and sets looping
		// to the restart flag, so a cached player keeps its first looping setting.
		// MediaPlayer.create returns null when the resource can't be opened, and null is then
		// returned.
		MediaPlayer mp = (MediaPlayer) mediaPlayers.get(index);
		if (mp == null) {
			mp = (MediaPlayer) mediaPlayers.get(index);
			if (mp != null) {
				if (mp.isLooping() != restart) {
					mp.setLooping(restart);
				}
			} else {
				mp = MediaPlayer.create(context, index);
				if (mp != null) {
					mediaPlayers.put(index, mp);
					mp.setLooping(restart);
				}
			}
			if (mp == null) {
				return null;
			}
		}

		// Every call rewinds to position 0, so playback always starts from the beginning.
		if (mp.isPlaying()) {
			mp.pause();
		}
		mp.seekTo(0);
		mp.setVolume(vol, vol);
		return mp;
	}
	//---------------------------------------------------------------------------
	//SoundPool にロードしてサウンドIDを返す。ロード済みならそのIDを返す。
	final Integer loadSound(int index) {
		Integer id = (Integer) soundIds.get(index);
		if (id == null) {
			// SoundPool loads asynchronously: the ID is stored at once, but a play made right away
			// may be silent.
			id = new Integer(soundPool.load(context, index, 1));
			soundIds.put(index, id);
		}
		return id;
	}
	//---------------------------------------------------------------------------
	final void playSe(int index, float pan) {
		if (!seOn) {
			return;
		}

		//ロード済みの SE は SoundPool で再生
		if (soundIds.get(index) != null) {
			Integer id = (Integer) soundIds.get(index);
			if (id == null) {
				id = loadSound(index);
			}

			//左右の音量
			float panL = 0.4f;
			float panR = 0.4f;
			soundPool.play(id, panL, panR, 0, 0, 1.0f);
		} else {
			//未ロードなら MediaPlayer で再生
			playMusicNow(index, false, 0.4f);
		}
	}
	//---------------------------------------------------------------------------
	final void playBgm(int index, boolean restart, float vol) {
		// Stopping first rewinds the previous track. With music off, the player is still prepared
		// and recorded as current, so switching music on later starts it.
		stopBgm();
		if (musicOn) {
			playMusicNow(index, restart, vol);
		} else {
			preparePlayer(index, restart, vol);
		}
		currentMusicIndex = index;
	}
	//---------------------------------------------------------------------------
	final void setMusicEnabled(boolean enabled) {
		if (musicOn == enabled) {
			return;
		}

		// currentMusicIndex is kept even though stopBgm clears it, so the same track can restart
		// when music is switched back on.
		if (musicOn) {
			//再開用に曲のインデックスを覚えておく
			int lastMusicIndex = currentMusicIndex;

			//BGM停止
			stopBgm();

			currentMusicIndex = lastMusicIndex;

			musicOn = false;
		} else {
			//ＯＦＦからＯＮへ
			musicOn = true;

			// Index 0 means no track. The replay reuses the cached player's looping flag and plays
			// at volume 0.4, not at the volume first requested.
			if (currentMusicIndex > 0) {
				MediaPlayer mp = (MediaPlayer) mediaPlayers.get(currentMusicIndex);
				boolean restart = mp.isLooping();
				playBgm(currentMusicIndex, restart, 0.4f);
			}
		}
		
		boolean appState = musicOn;

		SharedPreferences prefs = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("Option BGM", appState);
		editor.commit();
	}
	//---------------------------------------------------------------------------
	final boolean isMusicEnabled() {
		return musicOn;
	}
	//---------------------------------------------------------------------------
	final void setSeEnabled(boolean enabled) {
		if (seOn == enabled) {
			return;
		}

		if (seOn) {
			//ＯＮからＯＦＦへ
			seOn = false;
		} else {
			//ＯＦＦからＯＮへ
			seOn = true;
		}
		
		boolean appState = seOn;

		SharedPreferences prefs = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("Option SE", appState);
		editor.commit();
	}
	//---------------------------------------------------------------------------
	final boolean isSeEnabled() {
		return seOn;
	}
	//---------------------------------------------------------------------------
	final void stopBgm() {
		// Pausing and rewinding, instead of stopping, keeps the cached player startable.
		if (currentMusicIndex > 0) {
			MediaPlayer mp = (MediaPlayer) mediaPlayers.get(currentMusicIndex);
			if (mp != null && mp.isPlaying()) {
				mp.pause();
				mp.seekTo(0);
			}
			currentMusicIndex = 0;
		}
	}
	//---------------------------------------------------------------------------
	final void pauseBgm() {
		// Keeps the position and currentMusicIndex, so resumeBgm continues where playback stopped.
		if (currentMusicIndex > 0) {
			MediaPlayer mp = (MediaPlayer) mediaPlayers.get(currentMusicIndex);
			if (mp != null && mp.isPlaying()) {
				mp.pause();
			}
		}
	}
	//---------------------------------------------------------------------------
	final void resumeBgm() {
		if (musicOn) {
			if (currentMusicIndex > 0) {
				MediaPlayer mp = (MediaPlayer) mediaPlayers.get(currentMusicIndex);
				if (mp != null && !mp.isPlaying()) {
					//一時停止中なら再開
					mp.start();
				}
			}
		}
	}
	//---------------------------------------------------------------------------
	final void release() {
		//MediaPlayer の解放
		Iterator iterator = mediaPlayers.keySet().iterator();
		// Stops and releases each cached player, clears the cache and the current index, then
		// unloads each effect before releasing the pool.
		while (iterator.hasNext()) {
			Integer key = (Integer) iterator.next();
			MediaPlayer mp = (MediaPlayer) mediaPlayers.get(key.intValue());
			mp.stop();
			mp.release();
		}
		mediaPlayers.clear();

		currentMusicIndex = 0;

		//SoundPool の解放
		iterator = soundIds.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = (Integer) iterator.next();
			Integer id = (Integer) soundIds.get(key.intValue());
			soundPool.unload(id.intValue());
		}
		soundPool.release();

		System.gc();
	}
	//---------------------------------------------------------------------------
}
