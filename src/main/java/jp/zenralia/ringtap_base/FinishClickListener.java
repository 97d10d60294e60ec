/*
 * On click, calls reset() on the activity's engine, then finishes the activity.
 */
package jp.zenralia.ringtap_base;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

	private GameActivity activity;

	FinishClickListener(GameActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.engine.reset();
		activity.finish();
	}
}
