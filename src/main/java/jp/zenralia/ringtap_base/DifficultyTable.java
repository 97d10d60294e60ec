/*
 * Turns a level number into random spawn parameters and holds fixed judgement windows. Each table
 * row is a {base, spread} pair. randomInRange returns base when spread is 1 or less, and otherwise
 * returns base plus a uniform value from 0 to spread-1. Every lookup clamps the level to the
 * table's last row, so any level past the end reuses that row, and a negative level throws
 * ArrayIndexOutOfBoundsException. RingGame uses the results as the wave gap, the rings per wave,
 * the offset step between rings and the ring stay time.
 */
package jp.zenralia.ringtap_base;

import java.util.Random;

final class DifficultyTable {

	/**
	 * Read by randomRadius, whose result RingGame adds to the current tick to schedule the next
	 * wave. The table has 34 rows, so level 0 gives 120..219 ticks and level 33 and above give
	 * 15..34.
	 */
	private static int[][] radiusTable = new int[][]{
			{120, 100},
			{110, 100},
			{100, 100},
			{90, 100},
			{80, 100},
			{80, 90},
			{80, 80},
			{80, 70},
			{70, 70},
			{70, 60},
			{70, 50},
			{60, 50},
			{60, 40},
			{60, 30},
			{50, 30},
			{50, 20},
			{45, 20},
			{42, 20},
			{40, 20},
			{38, 20},
			{36, 20},
			{34, 20},
			{32, 20},
			{30, 20},
			{28, 20},
			{26, 20},
			{24, 20},
			{22, 20},
			{20, 20},
			{19, 20},
			{18, 20},
			{17, 20},
			{16, 20},
			{15, 20},
	};

	/**
	 * Rings per wave: levels 0 to 4 give 1..3 rings, and level 5 and above give 2..3.
	 */
	private static int[][] countTable = new int[][] {
			{1, 3},// 0
			{1, 3},
			{1, 3},
			{1, 3},
			{1, 3},
			{2, 2},// 5
	};

	/**
	 * Offset step between the rings of one wave. Rows 0 to 4 have spread 0 and so give a fixed 20,
	 * while level 31 and above give 5..9.
	 */
	private static int[][] speedTable = new int[32][];
	static {
		speedTable[0] = new int[]{20, 0};
		speedTable[1] = new int[]{20, 0};
		speedTable[2] = new int[]{20, 0};
		speedTable[3] = new int[]{20, 0};
		speedTable[4] = new int[]{20, 0};
		speedTable[5] = new int[]{15, 5};
		speedTable[6] = new int[]{15, 5};
		speedTable[7] = new int[]{15, 5};
		speedTable[8] = new int[]{13, 5};
		speedTable[9] = new int[]{13, 5};
		speedTable[10] = new int[]{12, 5};
		speedTable[11] = new int[]{12, 5};
		speedTable[12] = new int[]{12, 5};
		speedTable[13] = new int[]{11, 5};
		speedTable[14] = new int[]{11, 5};
		speedTable[15] = new int[]{11, 5};
		speedTable[16] = new int[]{10, 5};
		speedTable[17] = new int[]{10, 5};
		speedTable[18] = new int[]{10, 5};
		speedTable[19] = new int[]{9, 5};
		speedTable[20] = new int[]{9, 5};
		speedTable[21] = new int[]{9, 5};
		speedTable[22] = new int[]{8, 5};
		speedTable[23] = new int[]{8, 5};
		speedTable[24] = new int[]{8, 5};
		speedTable[25] = new int[]{7, 5};
		speedTable[26] = new int[]{7, 5};
		speedTable[27] = new int[]{7, 5};
		speedTable[28] = new int[]{6, 5};
		speedTable[29] = new int[]{6, 5};
		speedTable[30] = new int[]{6, 5};
		speedTable[31] = new int[]{5, 5};
	};

	/**
	 * Stay time passed to each new Ring. Level 9 gives 90..109, and level 45 and above give a
	 * fixed 20 because that row's spread is 0.
	 */
	private static int[][] intervalTable = new int[46][];
	static {
		intervalTable[0] = new int[]{150, 0};
		intervalTable[1] = new int[]{140, 0};
		intervalTable[2] = new int[]{130, 0};
		intervalTable[3] = new int[]{120, 0};
		intervalTable[4] = new int[]{120, 0};
		intervalTable[5] = new int[]{110, 0};
		intervalTable[6] = new int[]{110, 0};
		intervalTable[7] = new int[]{100, 0};
		intervalTable[8] = new int[]{100, 0};
		intervalTable[9] = new int[]{90, 20};
		intervalTable[10] = new int[]{90, 20};
		intervalTable[11] = new int[]{80, 40};
		intervalTable[12] = new int[]{80, 40};
		intervalTable[13] = new int[]{70, 60};
		intervalTable[14] = new int[]{70, 60};
		intervalTable[15] = new int[]{60, 60};
		intervalTable[16] = new int[]{60, 60};
		intervalTable[17] = new int[]{50, 60};
		intervalTable[18] = new int[]{50, 60};
		intervalTable[19] = new int[]{50, 50};
		intervalTable[20] = new int[]{50, 50};
		intervalTable[21] = new int[]{40, 50};
		intervalTable[22] = new int[]{40, 50};
		intervalTable[23] = new int[]{40, 50};
		intervalTable[24] = new int[]{40, 40};
		intervalTable[25] = new int[]{40, 40};
		intervalTable[26] = new int[]{40, 40};
		intervalTable[27] = new int[]{30, 40};
		intervalTable[28] = new int[]{30, 40};
		intervalTable[29] = new int[]{30, 40};
		intervalTable[30] = new int[]{30, 30};
		intervalTable[31] = new int[]{30, 30};
		intervalTable[32] = new int[]{30, 30};
		intervalTable[33] = new int[]{30, 20};
		intervalTable[34] = new int[]{30, 20};
		intervalTable[35] = new int[]{30, 20};
		intervalTable[36] = new int[]{20, 20};
		intervalTable[37] = new int[]{20, 20};
		intervalTable[38] = new int[]{20, 20};
		intervalTable[39] = new int[]{20, 10};
		intervalTable[40] = new int[]{20, 10};
		intervalTable[41] = new int[]{20, 10};
		intervalTable[42] = new int[]{20, 5};
		intervalTable[43] = new int[]{20, 5};
		intervalTable[44] = new int[]{20, 5};
		intervalTable[45] = new int[]{20, 0};
	};

	/**
	 * Number of waves to play before the next level, read through getWaveSize. There are 19
	 * entries, so level 18 and above need 100 waves.
	 */
	private static int[] waveTable = new int[] {
			2, 2, 2, 3, 3, 4, 4, 5, 5, 6, 8, 10, 15, 20, 30, 40, 60, 80, 100,
	};

	static int getWaveSize(int level) {
		return waveTable[Math.min(level, waveTable.length - 1)];
	}

	static int randomRadius(Random random, int level) {
		return randomInRange(random
			, radiusTable[Math.min(level, radiusTable.length - 1)]);
	}

	static int randomCount(Random random, int level) {
		return randomInRange(random
			, countTable[Math.min(level, countTable.length - 1)]);
	}

	static int randomSpeed(Random random, int level) {
		return randomInRange(random
			, speedTable[Math.min(level, speedTable.length - 1)]);
	}

	static int randomInterval(Random random, int level) {
		return randomInRange(random
			, intervalTable[Math.min(level, intervalTable.length - 1)]);
	}

	// params[1] が 1 以下なら params[0] の固定値、それ以外は params[0] に 0〜params[1]-1 の乱数を足す
	private static int randomInRange(Random random, int[] params) {
		// The spread test also keeps nextInt from receiving a bound of 0 or less, which would
		// throw IllegalArgumentException.
		return params[1] <= 1 ? params[0]
			: params[0] + random.nextInt(params[1]);
	}



	/**
	 * The three windows nest around 400: best is 397 to 403 (±3), good is 390 to 410 (±10) and
	 * poor is 382 to 418 (±18).
	 */
	static int getBestStart() {
		return 397;
	}

	static int getBestEnd() {
		return 403;
	}

	static int getGoodStart() {
		return 390;
	}

	static int getGoodEnd() {
		return 410;
	}

	static int getPoorStart() {
		return 382;
	}

	static int getPoorEnd() {
		return 418;
	}
}
