/*
 * Models one ring marker. It ages by one on each update, is drawn growing outward from (200, 100),
 * and can be judged by a tap. state 0 means waiting, states 2 to 5 are judgement animations
 * lasting 14 updates, and state 1 means gone. Leaving state 0 for one of 2 to 5 reports a hit to
 * RingGame. judge grades the timing against the DifficultyTable windows and plays the matching
 * sound.
 */
package jp.zenralia.ringtap_base;

//リング(輪っか型のマーカーを指す。以降の解説では基本的にコレ指すのに「輪」と表現)
final class Ring {
	private RingGame game;
	private byte type;					//種別
	private int x;
	private int y;
	private int duration;
	private int lane;
	private int elapsed;				//updateメソッドを呼ぶたびに1ずつ増加
	private int state;					//0:判定前 2～5:判定後 1:消滅
	private int stateTimer;
	
	//-------------------------------------------------------------------------
	Ring(RingGame game, byte type, int x, int y, int duration, int lane, int elapsed) {
		this.game = game;
		this.type = type;
		this.x = x;
		this.y = y;
		this.duration = duration;
		this.lane = lane;
		this.elapsed = elapsed;
	}

	//---------------------------------------------------------------------------
	//経過時間から遠近法風にスケールを計算してる。
	private float scaleFor(float size) {
		// At elapsed == duration, ratio is 0.9, so the result is size * 9 * 0.11111114, which is
		// about size. At half the duration it is about 0.09 of size.
		float ratio = 0.9f * elapsed / duration;
		return size * ratio / (1.0f - ratio) * 0.11111114f;
	}

	//---------------------------------------------------------------------------
	private void changeState(int event) {
		if (state == event) {
			return;
		}

		// Only a move out of state 0 reports a hit, mapping states 2 to 5 to grades 0 to 3. Later
		// moves, such as the fade to 1, report nothing.
		if (state == 0) {
			float x = this.x;
			float y = this.y;
			
			switch (event) {
			case 2:
				game.registerHit((byte) 0, x, y);
				break;
			case 3:
				game.registerHit((byte) 1, x, y);
				break;
			case 4:
				game.registerHit((byte) 2, x, y);
				break;
			case 5:
				game.registerHit((byte) 3, x, y);
				break;
			}
		}
		state = event;
		stateTimer = 0;
	}
	//---------------------------------------------------------------------------
	final byte getType() {
		return type;
	}
	//---------------------------------------------------------------------------
	final boolean isHit(int x, int y) {
		if (state != 0) {
			return false;
		}

		int dx = Math.abs(x - this.x);
		int dy = Math.abs(y - this.y);
		int size = 84;
		// Tests a circle of radius 84 around the logical (x, y), not the drawn position. A ring
		// that has already been judged never counts as hit.
		return (dx*dx + dy*dy) < (size * size);
	}
	//---------------------------------------------------------------------------
	final int getState() {
		return state;
	}
	//---------------------------------------------------------------------------
	final int getX() {
		return x;
	}
	//---------------------------------------------------------------------------
	final int getY() {
		return y;
	}
	//---------------------------------------------------------------------------
	final int getLane() {
		return lane;
	}
	//---------------------------------------------------------------------------
	//(200, 100) を中心にして遠近法風に変換した描画座標
	final float getDrawX() {
		return 200 + scaleFor(x - 200);
	}
	//---------------------------------------------------------------------------
	final float getDrawY() {
		return 100 + scaleFor(y - 100);
	}
	//---------------------------------------------------------------------------
	final float getDrawSize() {
		if (!isActive()) {
			return 0;
		} else if (state == 0 || state == 5) {
			return scaleFor(84);
		} else {
			//判定後は輪っかが広がる
			return scaleFor(stateTimer * 80 / 14 + 84);
		}
	}
	//---------------------------------------------------------------------------
	final float getDrawWidth() {
		if (!isActive()) {
			return 0;
		} else {
			//輪っか太さ：判定後のアニメ中は徐々に細くなる。
			final int size = type == 1 ? 18 : 28;
			// Type 1 uses 18 and other types 28. States 0 and 5 keep the full width, and the other
			// states reach 0 at stateTimer 14.
			return (state == 0 || state == 5) ? scaleFor(size) : scaleFor(size * (14 - stateTimer) / 14);
		}
	}
	//---------------------------------------------------------------------------
	final int getAlpha() {
		if (!isActive()) {
			return 0;
		} else {
			//判定前は不透明、判定後はフェードアウト
			return (state == 0) ? 255 : (14 - stateTimer) * 255 / 14;
		}
	}
	//---------------------------------------------------------------------------
	final int getProgress() {
		// Measured in 400ths of duration: 400 at elapsed == duration, and 440 at 1.1 times
		// duration.
		return 400 * elapsed / duration;
	}
	//---------------------------------------------------------------------------
	final boolean isActive() {
		//消滅済みと、スタート前(elapsed が負)の駒は除く。
		return (state != 1) && (elapsed >= 0);
	}
	//---------------------------------------------------------------------------
	final int judge() {
		// A ring that is not type 0, or a tap outside every window, stays at 5 and plays sound 6.
		int state = 5;

		int se = 6; //miss
		if (type == 0) {
			int ratio = getProgress();
			// Windows are tested in the order best, good, poor, each as [start, end), so when
			// windows overlap the better grade wins.
			if (ratio>=DifficultyTable.getBestStart() && ratio<DifficultyTable.getBestEnd()) {
				state = 2;
				se = 3;
			} else if (ratio>=DifficultyTable.getGoodStart() && ratio<DifficultyTable.getGoodEnd()) {
				state = 3;
				se = 4;
			} else if (ratio>=DifficultyTable.getPoorStart() && ratio<DifficultyTable.getPoorEnd()) {
				state = 4;
				se = 5;
			}
		}
		changeState(state);

		GameProgress.playSe(se); //判定SE
		return state;
	}
	//---------------------------------------------------------------------------
	final boolean update() {
		if (state != 1) {
			// States 2 to 4 freeze elapsed, so the ring stays where it was hit, while state 5
			// keeps moving. After 14 updates the ring goes to state 1.
			if (state >= 2) {
				++stateTimer;
				if (state == 5) {
					++elapsed;
				}
				if (stateTimer >= 14) {
					changeState(1);
				}
			} else {
				++elapsed;
				if (type == 1) {
					//ドラッグの時は最後まで表示しないとダメ
					if (elapsed >= duration) {
						changeState(1);
					}
				} else {
					boolean missed = false;
					if (elapsed > duration) {
						int ratio = getProgress();
						// An untapped ring misses once progress reaches 440; with duration 100
						// that happens at elapsed 110.
						missed = (ratio >= 440);
					}

					if (missed) {
						//見逃しはミス扱いにして消す
						changeState(5);
						changeState(1);
					}
				}
			}
			// Returns true while the ring is live and false once it is in state 1.
			return true;
		} else {
			return false;
		}
	}
	//---------------------------------------------------------------------------
}
