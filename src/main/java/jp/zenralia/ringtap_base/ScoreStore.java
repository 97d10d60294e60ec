/*
 * Keeps top-10 score tables for each mode and level row, plus 12 flag bytes and a dirty marker, in
 * the private file Score.dat. The constructor builds zeroed tables and then loads the file. save
 * writes format 2: a version byte, byte-sized lengths at each nesting level, big-endian ints, the
 * flags and the marker. Each table stays in descending order, because addScore shifts lower
 * entries down and removeScore closes the gap.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScoreStore {

	private Context context;
	private boolean dirty;
	private int[][][] scores;
	private byte[] flags;

	ScoreStore(Context context) {
		dirty = false;
		this.context = context.getApplicationContext();
		scores = new int[2][][];
		for(int i = 0; i < scores.length; i++) {
			scores[i] = new int[RingGame.levelCount(i)][10];
			for(int k = 0; k < scores[i].length; k++) {
				for(int j = 0; j < scores[i][k].length; j++) {
					scores[i][k][j] = 0;
				}
			}
		}
		flags = new byte[12];
		load();
	}

	private void load() {
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(context.openFileInput("Score.dat"));
			// A missing file, or any version other than 1 or 2, leaves the tables and flags
			// zeroed; an IOException partway through keeps what was read so far.
			int version = stream.read();
			if (version == 2) {
				int len = stream.read();
				for(int i = 0; i < len; i++) {
					int len2 = stream.read();
					for(int j = 0; j < len2; j++) {
						int len3 = stream.read();
						for(int k = 0; k < len3; k++) {
							int a = stream.readInt();
							// Values outside the current table shape are still read so the stream
							// stays aligned, but they are dropped.
							if (i < scores.length && j < scores[i].length
								&& k < scores[i][j].length) {
								scores[i][j][k] = a;
							}
						}
					}
				}

				stream.read(flags);
				dirty = stream.read() > 0;
				return;
			}

			if (version == 1) {
				// Format 1 holds variable-length values for mode 0 only.
				for(int i = 0; i < 1; i++) {
					for(int j = 0; j < scores[0].length; j++) {
						for(int k = 0; k < scores[0][j].length; k++) {
							int a = (int)VarLongReader.readVarLong(stream);
							scores[i][j][k] = a;
						}
					}
				}
				stream.read(flags);
				dirty = stream.read() > 0;
			}
		} catch (IOException e) {
			// 無視
		} finally {
			if (stream != null) {
				try { stream.close(); } catch (IOException e) { }
			}
		}
	}

	final int getScore(int gameType, int level, int rank) {
		return scores[gameType][0][rank];
	}

	final void save() {
		DataOutputStream stream = null;
		try {
			stream = new DataOutputStream(context.openFileOutput("Score.dat", Context.MODE_PRIVATE));
			stream.write(2);
			stream.write(scores.length);
			for(int i = 0; i < scores.length; i++) {
				stream.write(scores[i].length);
				for(int j = 0; j < scores[i].length; j++) {
					stream.write(scores[i][j].length);
					for(int k = 0; k < scores[i][j].length; k++) {
						stream.writeInt(scores[i][j][k]);
					}
				}
			}
			stream.write(flags);
			stream.write(dirty ? 1 : 0);
		} catch (IOException e) {
			// 無視
		} finally {
			if (stream != null) {
				try { stream.close(); } catch (IOException e) { }
			}
		}
	}

	final void unlock(int key) {
		// Sets bits 0x1 and 0x2 only on the first call for a key.
		if ((flags[key] & 0x1) == 0) {
			flags[key] |= 0x1 | 0x2;
			dirty = true;
		}
	}

	final int addScore(int gameType, int level, int score) {
		int rank = -1;
		// Takes the first slot holding a strictly lower score, so ties rank below: in [500, 300,
		// 300, 0, ...] a new 300 lands at rank 3. Returns -1 when no slot is lower.
		for(int i = 0; i < scores[gameType][0].length; i++) {
			if (score > scores[gameType][0][i]) {
				rank = i;
				break;
			}
		}
		if (rank>=0) {
			// ランクインした
			for(int i = scores[gameType][0].length - 2; i >= rank; i--) {
				scores[gameType][0][i + 1] = scores[gameType][0][i];
			}
			scores[gameType][0][rank] = score;
		}
		return rank;
	}

	final void removeScore(int gameType, int level, int rank) {
		// Out-of-range ranks are ignored. Otherwise later entries move up one place and the last
		// slot becomes 0.
		if (rank < 0 || rank >= scores[gameType][0].length) return;
		int[] numbers = new int[scores[gameType][0].length];
		int index = 0;
		for(int i = 0; i < numbers.length; i++) {
			if (i != rank) {
				numbers[index++] = scores[gameType][0][i];
			}
		}
		for(int i = 0; i < numbers.length; i++) {
			scores[gameType][0][i] = numbers[i];
		}
	}
}
