/*
 * Keeps the player's progress (credit, play count, first-play and ad-removal flags) in the
 * "Userdat" preferences. The constructor reads these values and saveProgress writes all of them
 * back. Static helpers play sounds and music through the application-wide SoundManager by position
 * in soundIds, so every index passed to them must lie inside that array. The class also owns the
 * game and the score store, creates the GameHelper on first request, and sends two stored scores
 * to leaderboards.
 */
package jp.zenralia.ringtap_base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import jp.zenralia.ringtap.R;
import jp.zenralia.spcert.LicenseChecker;

final class GameProgress extends MapLoader {
	//rawリソース ID。配列の添字が playSe / playMusic の index になる。
	//index 2 以降は preloadSounds で SoundPool にロードされる。
	private static final int[] soundIds = new int[] {
		R.raw.knot,				//0 BGM
		R.raw.gameover_s,		//1
		R.raw.button70,			//2 ボタンSE

		R.raw.snare04,			//3 判定SE ここから
		R.raw.snare03,			//4
		R.raw.snare02,			//5
		R.raw.wood_block01,		//6 ミス
	};
	
	private RingGame game;
	private ScoreStore scores;

	private GameHelper gamesClient;
	private int credit = 0;
	private boolean firstPlay;
	private int playCount = 0;
	private boolean adRemoved = false;
	
	//---------------------------------------------------------------------------
	GameProgress(Context context) {
		super(context);
		game = new RingGame(context, this);
		scores = new ScoreStore(context);
		context.getResources();
		// When a key is absent, credit and plays default to zero, first play to true, and the
		// ad-removal flag to false.
		SharedPreferences prefs = appContext.getSharedPreferences("Userdat", Context.MODE_PRIVATE);

		credit = prefs.getInt("Credit", 0);

		playCount = prefs.getInt("PlayCount", 0);
		firstPlay = prefs.getBoolean("FirstPlay", true);
		adRemoved = prefs.getBoolean("AdRemove", false);
	}
	
	//*************************************************
	//SE 再生
	public static void playSe(int index) {
		// The raw ID taken from soundIds goes to SoundManager.playSe. SoundManager plays it
		// through SoundPool if preloadSounds has loaded it, and otherwise through MediaPlayer.
		Application.getSoundManager().playSe(soundIds[index], 0.4f);
	}
	
	//BGM 再生
	public static void playMusic(int index, boolean restart, float vol) {
		Application.getSoundManager().playBgm(soundIds[index], restart, vol);
	}

	//SE をまとめて SoundPool にロードする
	static void preloadSounds() {
		SoundManager sm = Application.getSoundManager();
		// Indices 0 and 1 are not loaded here, so playing them always goes through MediaPlayer.
		for (int i = 2; i < soundIds.length; i++) {
			sm.loadSound(soundIds[i]);
		}
	}

	public static void pauseMusic() {
		Application.getSoundManager().pauseBgm();
	}

	public static void resumeMusic() {
		Application.getSoundManager().resumeBgm();
	}

	//BGM 停止
	public static void releaseSounds() {
	    SoundManager sm = Application.getSoundManager();
	    // Only pauses and rewinds the current track; cached players and the SoundPool stay
	    // allocated until SoundManager.release.
	    sm.stopBgm();
	}

	//*************************************************

	//---------------------------------------------------------------------------
	final GameHelper getGamesClient(Activity activity) {
		// The helper is built on the first call and reused afterwards, so later activity arguments
		// are ignored. submitScores does nothing until this has run.
		if (gamesClient == null) {
			gamesClient = new GameHelper(activity, 1);
		}
		return gamesClient;
	}
	//---------------------------------------------------------------------------
	public final ScoreStore getScores() { return scores; }
	//---------------------------------------------------------------------------
	public final void playIntroMusic(int index, boolean restart) {
		// Both parameters are ignored. This always plays track 0 from the start at volume 0.3,
		// with true passed on as the restart flag.
		playMusic(0, true, 0.3f);
	}
	//---------------------------------------------------------------------------
	public final RingGame getGame() { return game; }
	//---------------------------------------------------------------------------
	final int getPlayCount() { return playCount; }
	
	final void incrementPlayCount() {
		++playCount;
		// The count is saved before the unlock check. Every play from the 500th onward calls
		// unlock(11) again.
		saveProgress();
		
		if (playCount >= 500) {
			scores.unlock(11);
		}
	}
	//---------------------------------------------------------------------------
	final boolean isAdRemoved() { return adRemoved; }
	//---------------------------------------------------------------------------

	final void saveProgress() {
		SharedPreferences prefs = appContext.getSharedPreferences("Userdat", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("Credit", credit);

		editor.putInt("PlayCount", playCount);
		editor.putBoolean("FirstPlay", firstPlay);
		editor.putBoolean("AdRemove", adRemoved);
		editor.commit();
	}
	//---------------------------------------------------------------------------

	final void submitScores() {
		// Submission is skipped for unlicensed installs and whenever no signed-in GameHelper
		// exists.
		if (LicenseChecker.isUnlicensed(this.appContext)) {
			return;
		}

		if (gamesClient == null
		|| !gamesClient.isSignedIn())
		{
			return;
		}

		final int[] LEADERBOARD_IDS = {
			R.string.leaderboard_normal,
			R.string.leaderboard_spike,
		};

		final Context appContext = this.appContext;

		for (int i = 0; i < LEADERBOARD_IDS.length; ++i) {
			final int id = LEADERBOARD_IDS[i];
			// Leaderboard i receives scores.getScore(i, 0, 0), so the order of LEADERBOARD_IDS
			// must match the score store's first index: 0 for normal, 1 for spike.
			int score = scores.getScore(i, 0, 0);

            Games.Leaderboards.submitScore(gamesClient.getApiClient(), appContext.getString(id), score);
		}
	}
}
