/*
 * Runs one game screen on the RingGame shared through GameProgress. The activity registers itself
 * and both game views as engine listeners, then routes taps and the back key by the engine's
 * status. Status 3 or 4 leads to an exit-confirmation dialog. Status 6 with step at least 24 may
 * show an interstitial before moving on to ScoreActivity. On a configuration change the layout is
 * rebuilt by calling releaseViews and then initViews, so listener registration and the banner are
 * undone before they are redone.
 */
package jp.zenralia.ringtap_base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

import jp.ad.overlay.AdManager;
import jp.ad.overlay.OrientationMode;
import jp.zenralia.ringtap.R;
import jp.zenralia.spcert.LicenseChecker;

public class GameActivity extends FragmentActivity implements View.OnClickListener, GameLoopListener {
	RingGame engine;
	private GameView gameView;
	private GameInfoView gameInfoView;
	
	private AdView adView;
	private AdManager interstitialAd = null;
	private boolean adPending = false;

	public GameActivity() {
		new Handler();
	}

	/**
	 * Must run after setContentView and after engine is assigned, because it finds views in the
	 * current layout, registers listeners on engine and reads its mode for the title.
	 */
	private void initViews() {
		GameProgress app = Application.getMainManager();
		gameView = (GameView)findViewById(R.id.game);
		gameView.setOnClickListener(this);
		gameInfoView = (GameInfoView)findViewById(R.id.game_info);
		
		engine.addListener(gameView);
		engine.addListener(gameInfoView);
		engine.addListener(this);

		((Button)findViewById(R.id.button_sound)).setOnClickListener(this);
		((Button)findViewById(R.id.button_back)).setOnClickListener(this);

		initTitle();

		
		// The banner appears only from the third play onward, when getPlayCount() is 3 or more,
		// and only while neither isSpcertEnabled nor isAdRemoved holds.
		if (!LicenseChecker.isSpcertEnabled(this) && !app.isAdRemoved()
				&& app.getPlayCount() >= 3) {
			adView = new AdView(this);
			AdRequest req = new AdRequest.Builder().build();
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getString(R.string.admob_publisher));
			((LinearLayout)findViewById(R.id.ad)).addView(adView);
			adView.loadAd(req);
		}
		
		// The interstitial outlives a rotation, which calls initViews again.
		if (!LicenseChecker.isSpcertEnabled(this) && !app.isAdRemoved() && interstitialAd == null) {
			interstitialAd = AdManager.create(getString(R.string.bead_sid),
					1, OrientationMode.Auto);
			interstitialAd.init(this);
		}
	}
	
	private void initTitle() {
		final TextView title = (TextView)findViewById(R.id.title);
		int titleStrId = R.string.mode_normal;
		// The value from engine.getMode() only picks the title text: 1 shows the spike mode
		// name, anything else the normal one.
		switch (engine.getMode()) {
		case 1:
			titleStrId = R.string.mode_spike;
			break;
		default:
			titleStrId = R.string.mode_normal;
			break;
		}
		title.setText(titleStrId);
	}

	private void releaseViews() {
		engine.removeListener(gameView);
		engine.removeListener(gameInfoView);
		engine.removeListener(this);
		gameView = null;
		gameInfoView = null;
		if (adView != null) {
			((LinearLayout)findViewById(R.id.ad)).removeView(adView);
			adView.destroy();
			adView = null;
		}
	}

	/**
	 * Acts only when status is 6 and step has reached 24. If shouldShowAd returns true, the score
	 * screen is reached later through onWindowFocusChanged instead of here.
	 */
	private void maybeShowAd() {
		if (engine.getStatus() == 6) {
			if (engine.getStep() < 24) {
				// ゲームオーバーのテロップを表示しきっていない時に
				// クリックしても何もしない
			} else {
				if (!shouldShowAd()) {
					// 広告を表示しない時はそのままスコア画面へ進む
					goToScore();
				}
			}
		}
	}
	
	private boolean shouldShowAd() {
		if (LicenseChecker.isSpcertEnabled(this)
				|| Application.getMainManager().isAdRemoved()) {
			return false;
		}
		if (interstitialAd == null) {
			return false;
		}
		if (adPending) {
			// Already showed ad.
			return true;
		}

		// nextInt(3) yields 0, 1 or 2, so about one finished game in three tries to show the
		// interstitial.
		int randomMax = 3;
		Random rand = new Random();
		boolean hasAd = (rand.nextInt(randomMax) == 0);
		if (hasAd) {
			try {
				// adPending becomes true only when show reports success. A thrown error or a false
				// return leaves it false, so hasAd turns false and the caller goes straight to the
				// score screen.
				adPending = false;
				if (interstitialAd.show(this)) {
					adPending = true;
				}
			} catch (Throwable e) {
			}
			hasAd = adPending;
		}

		return hasAd;
	}
	
	/**
	 * Resets the shared engine, then opens ScoreActivity and finishes this activity so that Back
	 * from the score screen does not return here.
	 */
	private void goToScore() {
		engine.reset();
		Intent intent = new Intent(GameActivity.this, ScoreActivity.class);

		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		GameProgress manager = Application.getMainManager();
		// The click sound plays on every back press, whatever the status.
		manager.playSe(2);
		int status = engine.getStatus();
		if (status == 3
				|| status == 4) {
			// ゲーム中に戻るボタンを押した場合
			showExitDialog();
		} else if (status == 6) {
			maybeShowAd();
		} else {
			// Any status other than 3, 4 or 6 resets the engine and leaves through the default
			// back behaviour.
			engine.reset();
			super.onBackPressed();
		}
	}
	
	/**
	 * The engine is paused before the dialog appears, and FinishClickListener, built with this
	 * activity, is the OK action.
	 */
	private void showExitDialog() {
		// ダイアログを表示する
		engine.pause();
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		dialog.title = getString(R.string.text_backpressed_title);
		dialog.message = getString(R.string.text_backpressed_msg);
		dialog.layoutId = R.layout.dialog_okcancel;
		dialog.okListener = new FinishClickListener(this);
		dialog.show(getSupportFragmentManager(), "dialog");
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Taps on the game view make no sound except once the game-over telop is fully in place
		// (status 6, step 24 or more), when such a tap advances the screen.
		if (id != R.id.game || 
				engine.getStatus() == 6
				&& engine.getStep() >= 24) {
			// ゲーム終了時以外のクリック音を出す
			GameProgress manager = Application.getMainManager();
			manager.playSe(2);
		}
		if (id == R.id.game) {
			// A tap on the game view resumes from status 4; any other status goes to maybeShowAd,
			// which ignores the tap unless the game is over.
			if (engine.getStatus() == 4) {
				engine.resume();
			} else {
				maybeShowAd();
			}
		} else if (id == R.id.button_sound) {
			engine.pause();
			SoundSettingsDialog dialog = new SoundSettingsDialog();
			dialog.show(getSupportFragmentManager(), "dialog");
		} else if (id == R.id.button_back) {
			showExitDialog();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity handles this change itself instead of being recreated. It pauses first,
		// then drops listeners and the banner before inflating the layout again and rewiring
		// everything.
		engine.pause();
		releaseViews();
		setContentView(R.layout.game);
		initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		getSystemService(Context.KEYGUARD_SERVICE);

		setContentView(R.layout.game);
		
		// The engine is shared through GameProgress, so it can still be active when this activity
		// is created again. In that case the running game is resumed rather than restarted.
		engine = Application.getMainManager().getGame();
		
		initViews();

		if (engine.isActive()) {
			engine.resume();
		} else {
			int mode = 0;
			int level = 0;
			int stageIndex = -1;
			boolean forceNew = false;
			// After a restore, where onSaveInstanceState stored PlayGame, the intent extras are
			// ignored, and mode 0, level 0 and forceNew false are used.
			if (savedInstanceState != null
					&& savedInstanceState.getBoolean("PlayGame")) {
				// 復元時は既定のモード・レベルで新規ゲームを始める
			} else {
				Intent intent = getIntent();
				mode = intent.getIntExtra("Game Mode", 0);
				level = intent.getIntExtra("Game Level", 0);
				stageIndex = intent.getIntExtra("Stage Index", -1);
				// Example: a Stage Index of 2 gives forceNew true, so startGame gets false as its
				// first argument. A missing extra gives -1, so forceNew is false and startGame
				// gets true.
				forceNew = (stageIndex >= 0);
			}
			// A false return from startGame closes the activity at once.
			if (!engine.startGame(!forceNew, mode, level)) {
				finish();
			}
			initTitle();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The interstitial is kept across rotations and is destroyed only here.
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
		super.onDestroy();
		engine.reset();
		releaseViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		engine.pause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (engine.getStatus() == 3) {
			engine.pause();
			engine.notifyListeners(0);
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		outBundle.putBoolean("PlayGame", true);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// When focus returns while adPending is set, an interstitial was shown. The flag is
		// cleared first so that a later focus change does not open the score screen a second time.
		if (hasFocus && interstitialAd != null && adPending) {
			adPending = false;
			goToScore();
		}
	}

	@Override
	public final void onStateChanged(int secondary) {
	}

	@Override
	public final void attach(GameLoop owner) {
	}
}
