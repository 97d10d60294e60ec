/*
 * Records one judgement effect shown at a hit. The constructor stores fixed values and ignores the
 * game argument, and advance and isComplete count the effect's lifetime.
 */
package jp.zenralia.ringtap_base;

/**
 * A judgement shown where a ring was hit. Its type, score, combo and position are fixed at
 * construction. Only age changes.
 */
public final class Spark {
	/**
	 * Judgement grade exactly as the caller passed it.
	 */
	private byte type;
	private int score;
	private int combo;
	private float x;
	private float y;
	/**
	 * Starts at 0 and changes only through advance.
	 */
	private int age;
	
	//-------------------------------------------------------------------------
	Spark(RingGame game, byte type, int score, int combo, float x, float y) {
		this.type = type;
		this.score = score;
		this.combo = combo;
		this.x = x;
		this.y = y;
	}
	//---------------------------------------------------------------------------
	final byte getType() { return type; }
	//---------------------------------------------------------------------------
	final int getScore() { return score; }  
	//---------------------------------------------------------------------------
	final int getCombo() { return combo; }
	//---------------------------------------------------------------------------
	final float getX() { return x; }
	//---------------------------------------------------------------------------    
	final float getY() { return y; }
	//---------------------------------------------------------------------------    
	final int getAge() { return age; }
	//---------------------------------------------------------------------------
	final boolean isComplete() { return age >= 36; }
	//---------------------------------------------------------------------------
	final boolean advance() {
		// Each call adds one, so isComplete turns true on the 36th call; age keeps rising after
		// that.
		++age;
		// Returns true whatever the age.
		return true;
	}
	//---------------------------------------------------------------------------
}
