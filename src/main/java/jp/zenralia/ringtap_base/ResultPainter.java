/*
 * Draws result text, rings, spike stars and targets on a Canvas using one shared Paint. The
 * constructor loads every color, size and string, plus the background drawable, from resources
 * once. Each draw method then sets the paint style, color, alpha and stroke width it needs,
 * because earlier calls leave those changed. drawResult shows a result word fading out over ages 0
 * to 36. For a positive score, it also shows a score, and possibly a combo count, that rise and
 * fade in.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import jp.zenralia.ringtap.R;

final class ResultPainter {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int[] ringColors = new int[2];
	private int[] targetColors = new int[3];
	private int[] bestColors = new int[2];
	private int[] goodColors = new int[2];
	private int[] poorColors = new int[2];
	private int[] missColors = new int[2];
	private int[] comboColors = new int[2];
	private int[] scoreColors = new int[2];
	private int spikeColor;
	Drawable background;
	private int disabledAlpha;
	private float textSize;
	private float strokeWidth;
	private String bestText;
	private String goodText;
	private String poorText;
	private String missText;
	private String comboText;

	ResultPainter(Context context) {
		paint.setStyle(Paint.Style.STROKE);
		Resources resource = context.getResources();
		ringColors[0] = resource.getColor(R.color.ring);
		ringColors[1] = resource.getColor(R.color.ring2);
		resource.getColor(R.color.landolt);
		spikeColor = resource.getColor(R.color.spike);
		targetColors[0] = resource.getColor(R.color.target);
		targetColors[1] = resource.getColor(R.color.target2);
		targetColors[2] = resource.getColor(R.color.target_on);
		bestColors[0] = resource.getColor(R.color.result_best);
		bestColors[1] = resource.getColor(R.color.result_best_edge);
		goodColors[0] = resource.getColor(R.color.result_good);
		goodColors[1] = resource.getColor(R.color.result_good_edge);
		poorColors[0] = resource.getColor(R.color.result_poor);
		poorColors[1] = resource.getColor(R.color.result_poor_edge);
		missColors[0] = resource.getColor(R.color.result_miss);
		missColors[1] = resource.getColor(R.color.result_miss_edge);
		comboColors[0] = resource.getColor(R.color.result_combo);
		comboColors[1] = resource.getColor(R.color.result_combo_edge);
		scoreColors[0] = resource.getColor(R.color.result_score);
		scoreColors[1] = resource.getColor(R.color.result_score_edge);	
		this.disabledAlpha = resource.getInteger(R.integer.alpha_disable);
		background = resource.getDrawable(R.drawable.warp);
		// The background keeps the alpha_app alpha set here at construction.
		background.setAlpha(resource.getInteger(R.integer.alpha_app));
		textSize = resource.getDimension(R.dimen.result_text_size);
		strokeWidth = resource.getDimension(R.dimen.result_text_stroke);
		bestText = resource.getString(R.string.result_best);
		goodText = resource.getString(R.string.result_good);
		poorText = resource.getString(R.string.result_poor);
		missText = resource.getString(R.string.result_miss);
		comboText = resource.getString(R.string.result_combo);
		
	}

    /**
     * Draws the text twice at the same spot. The first pass fills and strokes it in edgeColor,
     * spreading past the glyphs by half the stroke width, and the second fills it in color on top,
     * leaving an outline. Alpha is set after each setColor because setColor replaces the alpha.
     * The paint is left in FILL style.
     */
    private static void drawOutlinedText(Canvas canvas, String text, float x, float y, Paint paint, int color, int edgeColor, int alpha)
    {
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setColor(edgeColor);
      paint.setAlpha(alpha);
      canvas.drawText(text, x, y, paint);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(color);
      paint.setAlpha(alpha);
      canvas.drawText(text, x, y, paint);
    }

	final void drawResult(Canvas canvas, float x, float y, byte result,
			int score, int combo, int age) {
		int alpha, color, color2;
		// Set here because drawRing, drawSpike and drawTarget change the stroke width.
		paint.setStrokeWidth(strokeWidth);
		String line;
		// Only results 0 to 3 are drawn; any other value returns before anything is painted.
		switch (result) {
		default:
			return;
		case 0:
			line = bestText;
			color = bestColors[0];
			color2 = bestColors[1];
			break;
		case 1:
			line = goodText;
			color = goodColors[0];
			color2 = goodColors[1];
			break;
		case 2:
			line = poorText;
			color = poorColors[0];
			color2 = poorColors[1];
			break;
		case 3:
			line = missText;
			color = missColors[0];
			color2 = missColors[1];
			break;
		}
		paint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float textWidth = paint.measureText(line);
		// Fades out with age: age 0 gives 255, 18 gives 127 and 36 gives 0.
		alpha = 255 * (36 - age) / 36;
		// Centers the text on x. On y, it shifts the baseline by half of top plus bottom, so with
		// top -30 and bottom 8 the baseline lands 11 below y.
		drawOutlinedText(
				canvas,
				line,
				(x - textWidth / 2.0f),
				(y - (fontMetrics.top + fontMetrics.bottom) / 2.0f),
				paint, color, color2,
				alpha);

		if (score > 0){
			float scoreSize = textSize * 2 / 3 ; 
			paint.setTextSize(scoreSize);
			fontMetrics = paint.getFontMetrics();
			line = Integer.toString(score);
			textWidth = paint.measureText(line);
			// The score rises by up to two text sizes over 36 ages; with textSize 48, age 18 lifts
			// it by 48.
			float spd = 2.0f * textSize * age / 36.0f;
			y = y - (fontMetrics.top + fontMetrics.bottom) / 2.0f - spd;
			alpha = 255;
			// Unlike the result word, the score fades in over the first 18 ages, so age 9 gives
			// 127.
			if (age < 18) {
				alpha = 255 * age / 18;
			}
			drawOutlinedText( 
					canvas, line, (x - textWidth / 2.0f),
					y, 	paint, scoreColors[0], scoreColors[1], alpha);
			// The combo line appears only with a positive score, at half the text size and one
			// score size above the score.
			if (combo > 1){
				paint.setTextSize(textSize / 2);
				fontMetrics = paint.getFontMetrics();
				// comboText is a format string that takes the combo count.
				line = String.format(comboText, combo);
				textWidth = paint.measureText(line);
				drawOutlinedText(canvas, line, x - textWidth / 2, y - scoreSize, paint, comboColors[0], comboColors[1], alpha);
			}
		}
	}

	/**
	 * radius is the outer radius. The stroke is centered on the path, so radius 50 with width
	 * 10 draws at 45 and covers 40 to 50.
	 */
	final void drawRing(Canvas canvas, float x,
			float y, float radius, float width,
			int colorIndex, int alpha, boolean enabled) {
		paint.setStyle(Paint.Style.STROKE);
		// ringColors has two entries, so colorIndex must be 0 or 1. Alpha goes after setColor,
		// which would otherwise replace it.
		paint.setColor(ringColors[colorIndex]);
		paint.setAlpha(alpha);
		paint.setStrokeWidth(width);
		float strokeRadius = radius - width / 2.0F;
		canvas.drawCircle(x, y, strokeRadius, paint);
	}

	/**
	 * 18 points at 20° steps alternate between 3/4 of the radius on even j and the full radius on
	 * odd j, giving 9 spikes. Point 0 lies straight below the center, and centerX is the
	 * horizontal center.
	 */
	final void drawSpike(Canvas canvas, float centerX,
			float centerY, float radius, float width,
			int alpha, boolean enabled) {
		int spikeNum = 18;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(spikeColor);
		paint.setAlpha(alpha);
		paint.setStrokeWidth(width);
		float outerLength, innerLength;
		// Insetting by half the width keeps the stroke within radius: radius 40 with width 8 puts
		// the tips at 36 and the inner points at 27.
		outerLength = radius - width / 2.0F;
		innerLength = 3.0F * outerLength / 4.0F;

		Path path = new Path();
		for (int j = 0; j < spikeNum; j++) {
			double deg = 360.0F * j / spikeNum * Math.PI / 180.0D;
			// Odd j gets the outer length, so the tips sit at 20°, 60°, 100° and so on.
			float length = j % 2 > 0 ? outerLength : innerLength;
			float pointX = (float) (length * Math.sin(deg)) + centerX;
			float pointY = (float) (Math.cos(deg) * length) + centerY;
			if (j == 0) {
				path.moveTo(pointX, pointY);
			} else {
				path.lineTo(pointX, pointY);
			}
		}
		// Joins the last point, at 340°, back to point 0.
		path.close();
		canvas.drawPath(path, paint);
	}

	final void drawTarget(Canvas canvas, float x,
			float y, float radius, float width,
			int colorIndex, boolean last, boolean enabled) {
		paint.setStyle(Paint.Style.STROKE);
		// last always takes the final target color. Otherwise colorIndex indexes 0 to 2. Alpha is
		// lowered only when disabled, and otherwise comes from the color.
		int color = last ? targetColors[(-1 + targetColors.length)]
				: targetColors[colorIndex];
		paint.setColor(color);
		if (!enabled)
			paint.setAlpha(disabledAlpha);
		paint.setStrokeWidth(width);
		// Uses the same inset as drawRing, so the stroke's outer edge stays on radius.
		float strokeRadius = radius - width / 2.0F;
		canvas.drawCircle(x, y, strokeRadius, paint);
	}
}
