/*
 * GameLoop calls attach on every addListener, and onStateChanged when notifying.
 */
package jp.zenralia.ringtap_base;

interface GameLoopListener {
	public void attach(GameLoop owner);
	public void onStateChanged(int secondary);
}
