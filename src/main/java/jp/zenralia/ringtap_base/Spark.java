package jp.zenralia.ringtap_base;

/**
 * Particle whose position, angle and speed are fixed at construction. Only age changes.
 */
public final class Spark {
	private byte type;
	private int x;
	private int y;
	private float angle;
	private float speed;
	private int age;
	
	//-------------------------------------------------------------------------
	Spark(RingGame game, byte type, int x, int y, float angle, float speed) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.speed = speed;
	}
	//---------------------------------------------------------------------------
	final byte getType() { return type; }
	//---------------------------------------------------------------------------
	final int getX() { return x; }  
	//---------------------------------------------------------------------------
	final int getY() { return y; }
	//---------------------------------------------------------------------------
	final float getAngle() { return angle; }
	//---------------------------------------------------------------------------    
	final float getSpeed() { return speed; }
	//---------------------------------------------------------------------------    
	final int getAge() { return age; }
	//---------------------------------------------------------------------------
	final boolean isComplete() { return age >= 36; }
	//---------------------------------------------------------------------------
	final boolean advance() {
		// Always returns true. After 36 calls isComplete() reports done, so callers must check it
		// to drop the spark.
		++age;
		return true;
	}
	//---------------------------------------------------------------------------
}
