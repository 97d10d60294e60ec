/*
 * Holds an index that stays -1 until a subclass sets it.
 */
package jp.zenralia.ringtap_base;

public class IndexHolder {
	protected int index = -1;

	final int getIndex() { return index; }
}
