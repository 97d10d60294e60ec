/*
 * Draws a horizontal time gauge for the RingGame given to attach, at an 83 ms frame interval. The
 * full gauge image is drawn, covered by the mask colour, then drawn again clipped to the fraction
 * getTimeLeft()/500 of the width, so the unmasked part shows the time remaining.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import jp.zenralia.ringtap.R;

public class GameInfoView extends RenderView implements GameLoopListener {
	private int gaugeMaskColor;
	private Drawable gaugeDrawable;
	private RingGame engine;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GameInfoView(Context context) {
		super(context);
		loadResources(context);
	}
	public GameInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadResources(context);
	}
	public GameInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadResources(context);
	}

	private void loadResources(Context context) {
		Resources res = context.getResources();
		res.getDimension(R.dimen.line_width);
		res.getDimensionPixelSize(R.dimen.life_gauge_height);

		gaugeMaskColor = res.getColor(R.color.life_gauge_mask);
		gaugeDrawable = res.getDrawable(R.drawable.life_gauge);
	}
	
	@Override
	final long frameInterval() {
		return 83L;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();

		int w = getWidth();
		int h = getHeight();

		Rect rc = new Rect(0, 0, w, h);
		gaugeDrawable.setBounds(rc);
		gaugeDrawable.draw(canvas);
		paint.setColor(gaugeMaskColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rc, paint);
		Rect rc2 = new Rect(rc);
		// Integer math: with width 300 and getTimeLeft() of 250, right = 0 + 300*250/500 = 150,
		// which uncovers half the gauge. engine must be set by attach before the first draw.
		rc2.right = rc2.left + rc2.width() * engine.getTimeLeft()
				/ 500;
		canvas.clipRect(rc2);
		gaugeDrawable.draw(canvas);
		canvas.restore();
	}
	@Override
	public final void onStateChanged(int secondary) {
	}
	@Override
	public final void attach(GameLoop owner) {
		engine = (RingGame) owner;
	}
}
