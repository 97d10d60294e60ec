/*
 * Gesture listener whose fling handler falls back to the default behavior; the constructor ignores
 * its view argument.
 */
package jp.zenralia.ringtap_base;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
	FlingListener(GameView view) {}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		return super.onFling(e1, e2, vx, vy);
	}
}
