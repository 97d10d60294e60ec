/*
 * Queued touch event: a type code plus the ring it targets.
 */
package jp.zenralia.ringtap_base;

final class GameAction {

	final static int ACTION_HIT = 3;
	final static int ACTION_RESTART = 2;

	int type;
	Ring ring;
	int ringIndex;

	GameAction(RingGame game) {
	}
}
