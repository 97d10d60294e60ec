/*
 * Draws a close button by hand: black background, a white outline inset by a stroke width derived
 * from the view width, a red fill inside it that takes the highlight color while pressed, and a
 * white X. Stroke and icon sizes come from getWidth alone, and the X uses that size on both axes.
 */
package jp.valmedex.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Button;

class CloseButton extends Button {

    final String tag = CloseButton.class.getSimpleName();

    private static final int highlightColor = Color.argb(255, 200, 0, 0);

    public CloseButton(Context context) {
        super(context);
    }

    /**
     * Width 100 gives 5, which is odd, so 6; width 120 gives 6 and stays. An even value lets
     * onDraw halve it exactly.
     */
    private int computeStrokeWidth() {
        // 5% of the width, rounded up to an even number
        int pix = (int) (getWidth() * 0.05f);
        if ((pix & 1) != 0) {
            pix = (pix + 1);
        }
        return pix;
    }

    private int computeIconSize() {
        // Width minus two strokes; width 100 with stroke 6 gives 88.
        return getWidth() - (computeStrokeWidth() << 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        int p = computeStrokeWidth();

        // A stroke is centered on the rect edge, so with p = 6 the white outline spans 3 to 9 from
        // each side.
        Rect rc = new Rect(p, p, this.getWidth() - p, this.getHeight() - p);

        Paint paint_rect = new Paint();
        paint_rect.setColor(Color.WHITE);
        paint_rect.setStyle(Paint.Style.STROKE);
        paint_rect.setStrokeWidth(this.computeStrokeWidth());
        canvas.drawRect(rc, paint_rect);

        // With a 100 by 100 view, x2 = 12 and o = 3, so rc2 runs from 9 to 91 and starts exactly
        // at the outline's inner edge.
        int x2 = this.computeStrokeWidth() << 1;
        int o = this.computeStrokeWidth() / 2;

        Rect rc2 = new Rect();
        rc2.left = x2 - o;
        rc2.top = x2 - o;
        rc2.right = this.getWidth() - x2 + o;
        rc2.bottom = this.getHeight() - x2 + o;

        Paint paint_background = new Paint();
        paint_background.setColor(this.isPressed() ? highlightColor
                : Color.RED);
        paint_background.setStyle(Paint.Style.FILL);
        paint_background.setStrokeWidth(1);
        canvas.drawRect(rc2, paint_background);

        int iconSize = computeIconSize();
        float margin = iconSize * 0.225f;

        // Halves use integer division; with iconSize 88 the margin is 19.8, so x0 = 50 - 44 + 19.8
        // = 25.8 and x1 = 74.2, and the line width is (int)11.0 = 11.
        float x0 = this.getWidth() / 2 - iconSize / 2 + margin;
        float y0 = this.getHeight() / 2 - iconSize / 2 + margin;

        float x1 = this.getWidth() / 2 + iconSize / 2 - margin;
        float y1 = this.getHeight() / 2 + iconSize / 2 - margin;
        // graphic
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((int) (this.computeIconSize() * 0.125f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        canvas.drawLine(x0, y0, x1, y1, paint);
        canvas.drawLine(x0, y1, x1, y0, paint);
    }
}
