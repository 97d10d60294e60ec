/*
 * Runs the ring-tapping game on top of GameLoop. A touch goes through spawnRing, which looks up
 * the ring under the point and queues a hit action. Once per tick, onTick takes one queued action,
 * updates and sorts rings and effects, spawns a wave when tick reaches nextWave, and moves to the
 * next level after enough waves. registerHit turns a hit type into time, score and combo changes,
 * and keeps this run's single entry in the high-score table current. The game ends when timeLeft
 * reaches 0.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;

import java.util.Random;
import java.util.Vector;

final class RingGame extends GameLoop {

	/**
	 * elapsedTime adds up the wall-clock milliseconds between ticks, and lastTime is the timestamp
	 * each measurement starts from.
	 */
	private long elapsedTime, lastTime;
	private int tick;
	private Random random;

	/**
	 * nextWave is the tick of the next spawn and waveInterval the tick at which the following gap
	 * is chosen. alternate flips between 0 and 1 on every wave and is handed to each Ring.
	 */
	private int nextWave, waveInterval, alternate;

	private int mode;
	private int level;
	private int spawnCountdown;
	/**
	 * Reset to 0 by setStatus. onEnter blocks while it is 0, and onExit raises it to 24 and then
	 * blocks while it stays 24.
	 */
	private int step;

	/**
	 * lastRank is this run's slot in the high-score table, or -1 if it has none, so each scoring
	 * hit can remove the old entry before adding the new one.
	 */
	private int score, bestScore, lastRank;
	private int timeLeft;
	/**
	 * comboCount counts consecutive type 0 and type 1 hits, and comboScore sums their points as a
	 * bonus for later hits.
	 */
	private int comboCount, comboScore;

	/**
	 * A FIFO filled by spawnRing; onTick drains one entry per tick.
	 */
	private Vector pendingActions = new Vector();

	private Vector rings;
	private Vector effects;

	RingGame(Context context, GameProgress model) {
		super(context, model);
		lastRank = -1;
		rings = new Vector();
		effects = new Vector();
		long t = System.currentTimeMillis();
	}

	// 次のレベルへ進み、次にレベルが上がるまでのウェーブ数を決める
	private int nextLevel() {
		level++;
		spawnCountdown = DifficultyTable.getWaveSize(level);
		return level;
	}

	private void resetGame() {
		level = 0;
		score = 0;

		// bestScore starts from rank 0 of this mode's table.
		bestScore = getModel().getScores().getScore(mode, 0, 0);
		lastRank = -1;

		// タイマーリセット
		elapsedTime = 0;
		tick = 0;

		random = new Random();

		rings.removeAllElements();
		effects.removeAllElements();

		spawnCountdown = DifficultyTable.getWaveSize(0);
		// The first wave spawns at tick 50, and the gap to the next wave is chosen on that same
		// tick.
		nextWave = 50;
		waveInterval = 50;
		// Starts at half the 500 cap that registerHit enforces.
		timeLeft = 250;

		comboCount = 0;
		comboScore = 0;

		spawnCountdown = DifficultyTable.getWaveSize(0);
	}

	// モードごとのレベル数
	static final int levelCount(int mode) {
		// The only branch is default, so every mode has one level row; ScoreStore sizes its tables
		// from this.
		switch(mode) {
		default:
			return 1;
		}
	}

	final Ring spawnRing(int x, int y, int key) {
		Ring found = null;
		found = findRing(x, y);
		// When nothing is under the point, it returns null and queues nothing.
		if (found == null) return found;
		if (found != null) {
			GameAction a = new GameAction(this);
			a.type = GameAction.ACTION_HIT;
			a.ring = found;
			a.ringIndex = -1;
			pendingActions.addElement(a);
			wake();
		}
		return found;
	}

	/**
	 * Types 0 and 1 extend the combo and add 20 or 10, type 2 breaks the combo, and type 3 breaks
	 * it and subtracts 50; any other type returns with no effect.
	 */
	final void registerHit(byte type, float x, float y) {
		int points = 0;
		switch(type) {
		case 0:
			comboCount++;
			points = 20;
			break;
		case 1:
			comboCount++;
			points = 10;
			break;
		case 2:
			comboCount = 0;
			comboScore = 0;
			break;
		case 3:
			comboCount = 0;
			comboScore = 0;
			points = -50;
			break;
		default:
			return;
		}
		// Clamped to 0..500: for example, 495 + 20 gives 500, and 30 - 50 gives 0.
		timeLeft = Math.max(0, Math.min(500, timeLeft + points));
		notifyListeners(2);
		int gained = 0;
		if (points > 0) {
			// スコア加算
			gained = points + (comboCount > 1 ? comboScore : 0);
			score = Math.max(score + gained, 0);
			bestScore = Math.max(bestScore, score);

			notifyListeners(2);

			ScoreStore scores = getModel().getScores();
			// The previous entry is removed first so the run holds one slot; removeScore ignores
			// -1.
			scores.removeScore(mode, 0, lastRank);
			lastRank = scores.addScore(mode, 0, score);

			switch(mode) {
			case 0:
				if (score >= 3000) scores.unlock(3);
				break;
			default:
				break;
			}

			comboScore += points;
		}
		// A Spark is added for every handled type, with gained 0 when no points were scored.
		Spark effect = new Spark(this, type, gained, comboCount, x, y);
		effects.addElement(effect);
	}

	final boolean startGame(boolean continueGame, int mode, int level) {
		GameProgress model = getModel();
		ScoreStore scores = model.getScores();

		int index = 0;
		if (continueGame) {
			// コンティニュー
			index = -1;
		} else {
			this.mode = mode;
			this.level = level;
		}

		return super.begin(index);
	}

	@Override
	final boolean begin(int index) {
		return super.begin(index);
	}

	final int getMode() {
		return mode;
	}

	final int getScore() {
		return score;
	}

	final int getBestScore() {
		return bestScore;
	}

	final int getLastRank() {
		return lastRank;
	}

	final int getTimeLeft() {
		return timeLeft;
	}

	@Override
	final void pause() {
		// Saves progress and scores only while status is 3. It then counts the time since the last
		// tick, and resume restarts lastTime when status is 4.
		boolean saved = getStatus() == 3;
		if (saved) {
			GameProgress model = getModel();
			model.saveProgress();
			model.getScores();
			model.getScores().save();
		}
		super.pause();
		if (saved) {
			addElapsed(System.currentTimeMillis() - lastTime);
		}
	}

	@Override
	final void resume() {
		if (getStatus() == 4) {
			lastTime = System.currentTimeMillis();
		}
		super.resume();
	}

	private void addElapsed(long t) {
		elapsedTime += t;
	}

	@Override
	final void setStatus(int status) {
		step = 0;
		super.setStatus(status);
	}

	final int getStep() {
		return step;
	}

	// 開演前処理
	@Override
	protected final boolean isReady() {
		if (super.isReady()) {
			GameProgress model = getModel();

			model.playIntroMusic(0, true);

			// 開演・・・
			pendingActions.removeAllElements();
			// Actions queued before the start are discarded here so that they do not fire on the
			// first tick.
			notifyListeners(0);

			try {
				pauseFor(500);
			} catch (Exception e) {
				// 無視
			}

			return true;
		}
		return false;
	}

	@Override
	final int getInterval() {
		return 30;
	}

	// 次のフェーズ
	@Override
	protected final boolean moveToNext() {
		return false;
	}

	@Override
	protected final boolean runStep() throws InterruptedException {
		boolean result;
		// Status 9 moves to the next level and switches to status 3 without running the base step.
		if (getStatus() == 9) {
			nextLevel();
			setStatus(3);
			result = true;
		} else {
			result = super.runStep();
		}
		return result;
	}

	@Override
	protected final void runPlayLoop() throws InterruptedException {
		// Starts the first tick's elapsed measurement at loop start.
		lastTime = System.currentTimeMillis();
		super.runPlayLoop();
	}

	@Override
	protected final void onEnter() {
		// 準備完了を待機
		while(step == 0 && !isStopped()) {
			waitBriefly(200);
		}
	}

	@Override
	protected final void onTick() {
		// メインループ
		tick++;

		addElapsed(System.currentTimeMillis() - lastTime);


		// registerHit never lets timeLeft go below 0, so this branch runs once the time is used
		// up.
		if (timeLeft <= 0) {
			// ゲーム終了
			GameProgress model = getModel();
			model.saveProgress();
			model.getScores();
			model.getScores().save();
			// ゲームオーバーフェーズ
			setStatus(6);
			model.incrementPlayCount();
		} else {
			GameAction a = (pendingActions.size() == 0) ? null
				: (GameAction)pendingActions.elementAt(0);
			if (a != null) {
				pendingActions.removeElementAt(0);

				switch(a.type) {
				case GameAction.ACTION_HIT:
					Ring ring = a.ring;
					int keyIndex = a.ringIndex;
					// notifyListeners(3) is sent only when judge returns 2.
					if (ring != null && ring.judge() == 2) {
						notifyListeners(3);
					}
					break;
				case GameAction.ACTION_RESTART:
					// 再開
					resetGame();
					break;
				}
				a = null;
			}

			// The update runs before spawning so that the overlap check sees only live rings.
			sortRings();
			updateEffects();
	
			if (tick == nextWave) {
				// 他のリングと重ならない位置を探す
				int x = 0;
				int y = 0;
				find:
				for(int retry = 0; retry < 15; retry++) {
					x = random.nextInt(232) + 84;
					y = random.nextInt(232) + 84;
					int minDistance = retry < 5 ? 72 * 2 + 24: 72 + 12;
					int size = rings.size();
					for(int i = 0; i < size; i++) {
						Ring ring = (Ring)rings.elementAt(i);
						int dx = x - ring.getX();
						int dy = y - ring.getY();
						// Comparing squared distances avoids a square root.
						if (dx * dx + dy * dy < minDistance * minDistance) {
							continue find;
						}
					}
					break;
				}
	
				// 数、移動スピード、ウェイトを決定
				int ringCount = DifficultyTable.randomCount(random, level);
				int speed = DifficultyTable.randomSpeed(random, level);
				int stayTime = DifficultyTable.randomInterval(random, level);
	
				if (mode == 1) {
					// 存在する中に、レアが混じるか？
					int rareIndex = -1;
					// There is a 50% chance that one ring of the wave, at a random index, is type
					// 1.
					if (random.nextBoolean()) {
						// レア混じる
						rareIndex = random.nextInt(ringCount);
					}
	
					int offset = 0;
					for(int i = 0; i < ringCount; i++) {
						// このリングはレアか？
						int type = rareIndex == i ? 1 : 0;
	
						Ring ring = new Ring(this
							, (byte) type
							, x
							, y
							, stayTime
							, alternate
							, offset);
						rings.addElement(ring);
						// Each ring starts further back, e.g. 3 rings with speed 20 get offsets 0,
						// -20 and -40.
						offset -= speed;
					}
				} else {
					int offset = 0;
					for(int i = 0; i < ringCount; i++) {
						Ring ring = new Ring(this
							, (byte) 0
							, x
							, y
							, stayTime
							, alternate
							, offset);
						rings.addElement(ring);
						offset -= speed;
					}
				}
			}
	
			if (tick >= waveInterval) {
				// Example: at tick 50 on level 0, the gap is 120..219, so the next wave comes at
				// tick 170..269. With waveTable giving 2, the level rises after the second gap is
				// chosen.
				waveInterval = nextWave = tick + DifficultyTable.randomRadius(random, level);
				alternate = alternate != 0 ? 0 : 1;
	
				if (--spawnCountdown <= 0) {
					nextLevel();
				}
			}
	
	
			lastTime = System.currentTimeMillis();
		}
	}

	@Override
	protected final void onExit() {
		GameProgress.releaseSounds();

		try {
			pauseFor(1000);
		} catch (Exception e) {
			// 無視
		}

		try {
			// Counts step up to 24 with a notification every 30 ms. An interruption jumps straight
			// to 24 so the wait below still runs.
			while(step < 24) {
				step++;
				notifyListeners(1);
				pauseFor(30);
			}
		} catch (Exception e) {
			// ステップ終了
			step = 24;
		}

		GameProgress.playMusic(1, false, 1.0F);

		while(step == 24 && !isStopped()) {
			waitBriefly(200);
		}
	}

	final int getRingCount() {
		return rings.size();
	}

	final Ring getRing(int index) {
		return (Ring)rings.elementAt(index);
	}

	final int getEffectCount() {
		return effects.size();
	}

	final Spark getEffect(int index) {
		return (Spark)effects.elementAt(index);
	}

	// リングを更新し、進行度の大きい順に並べる
	private synchronized void sortRings() {
		int remaining = rings.size() - 1;
		// Goes backwards so removals do not shift indices that are still to be visited.
		for(int i = remaining; i >= 0; i--) {
			Ring ring = (Ring)rings.elementAt(i);
			ring.update();
			if (ring.getState() == 1) {
				rings.removeElementAt(i);
			}
		}
		Vector vec = new Vector();
		remaining = rings.size();
		// Insertion sort by getProgress, highest first. A ring goes in front only on strictly
		// greater progress, so ties keep their list order; vec holds exactly i rings when ring i
		// is placed.
		for(int i = 0; i < remaining; i++) {
			Ring ring = (Ring)rings.elementAt(i);
			for(int j = 0; j < i; j++) {
				Ring ring2 = (Ring)vec.elementAt(j);
				if (ring.getProgress() > ring2.getProgress()) {
					vec.insertElementAt(ring, j);
					ring = null;
					break;
				}
			}
			if (ring != null) {
				vec.addElement(ring);
			}
		}
		rings.removeAllElements();
		rings = vec;
	}

	// エフェクトを更新する
	private synchronized void updateEffects() {
		int maxIndex = effects.size() - 1;
		for(int i = maxIndex; i >= 0; i--) {
			Spark effect = (Spark)effects.elementAt(i);
			effect.advance();
			if (effect.isComplete()) {
				effects.removeElementAt(i);
			}
		}
	}

	// タッチされた箇所にリングがあるかどうか
	private synchronized Ring findRing(int x, int y) {
		Ring ring = null;
		int maxIndex = rings.size();
		// Returns the first hit in list order, which after sortRings is the ring with the most
		// progress.
		for(int i = 0; i < maxIndex; i++) {
			ring = (Ring)rings.elementAt(i);
			if (ring.isHit(x, y)) {
				return ring;
			}
		}
		return null;
	}

	@Override
	public final boolean isAllowed(int index) {
		this.index = index;
		// A negative index checks the save file, while any other index resets the game; every call
		// returns true.
		if (index < 0) {
			checkSaveFile();
		} else {
			resetGame();
		}
		return true;
	}

	@Override
	final int nextIndex(int index) {
		return -1;
	}
}
