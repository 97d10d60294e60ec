/*
 * Draws attention to the download button whenever a touch on the ad web view ends, by rocking it
 * between -2 and 2 degrees around its bottom center. Returning true for every event consumes all
 * touches, so the WebView's own touch handling never runs.
 */
package jp.valmedex.banner;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

final class WebTouchListener implements View.OnTouchListener {

    private AdDialog dialog;

    WebTouchListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
    	if (event.getAction() == MotionEvent.ACTION_UP){
    		// shake the download button
    		Button downloadButton = (Button) this.dialog.findViewById(1);
    		if (downloadButton != null) {
    			// Pivot is half the width and the full height. Each pass takes 10 ms, and a repeat
    			// count of 15 in REVERSE mode plays 16 passes, about 160 ms in all.
    			final RotateAnimation animation = new RotateAnimation(-2, 2, downloadButton.getWidth() / 2, downloadButton.getHeight());
                animation.setDuration(10);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(15);
                downloadButton.startAnimation(animation);
    		}
    	}
    	return true;
    }
}
