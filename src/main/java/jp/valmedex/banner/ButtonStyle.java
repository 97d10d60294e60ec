/*
 * Builds gradient button backgrounds: each of the two drawable factories pairs a fill-color array
 * with an edge-color array and returns a StateListDrawable that swaps between two rounded
 * PaintDrawables on the pressed state. PressedShaderFactory and NormalShaderFactory turn the
 * arrays into vertical gradients sized at draw time, and since their gradients have four stops,
 * each array must hold exactly four colors or LinearGradient rejects it. applyPadding is
 * independent and sets padding by screen orientation.
 */
package jp.valmedex.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.widget.Button;
import jp.a.a.web.AdUtil;

class ButtonStyle {

    final String tag = ButtonStyle.class.getSimpleName();

    private static final int buttonHighlightFillColor = Color.rgb(0xCC, 0xD1,
            0xD4);
    private static final int buttonLowFillColor = Color.rgb(0x77, 0x81, 0x85);
    private static final int buttonHighlightEdgeColor = Color.rgb(0x6E, 0x73,
            0x76);
    private static final int buttonLowEdgeColor = Color.rgb(0xEE, 0xF1, 0xF4);

    private static final int greenButtonHiglightFillColor = Color.rgb(0xBC,
            0xC1, 0xC4);
    private static final int greenButtonLowFillColor = Color.rgb(0xBE, 0xC3,
            0xC6);

    private static final int greenButtonHighlightEdgeColor = Color.rgb(0x1F,
            0xDA, 0x15);
    private static final int greenButtonLowEdgeColor = Color.rgb(0x15, 0x92,
            0x00);
    private static final int greenButtonHighlightTextColor = Color.rgb(0x0A,
            0x07, 0x3D);
    private static final int greenButtonLowTextColor = Color.rgb(0x4B, 0xFA,
            0x22);
    private static final int greenButtonHighlightTextDropShadowColor = Color
            .rgb(0x16, 0x99, 0x00);
    private static final int greenButtonLowTextDropShadowColor = Color.rgb(
            0x15, 0x92, 0x00);

    /**
     * Four packed ARGB ints per array, one per gradient stop in the shader factories.
     */
    private static final int[] normalFillColors = new int[] { -863985309,
        -869839334, -870761972, -867991537 };

    private static final int[] normalEdgeColors = new int[] { -5716844,
        -12286163, -13338344, -9976553 };

    private static final int[] pressedFillColors = new int[] { -862344785,
        -866493606, -868599238, -863993728 };

    private static final int[] pressedEdgeColors = new int[] { -3552825,
        -7237229, -8685186, -3487031 };

    private static final GradientDrawable.Orientation gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;

    /**
     * The fillColors gradient is shown while pressed and the edgeColors gradient otherwise. Both
     * share the corner radius taken from AdUtil.dpToPx(context, 5).
     */
    private StateListDrawable buildStateDrawable(Context context, int[] fillColors, int[] edgeColors) {
        StateListDrawable drawable = new StateListDrawable();
        // The same radius on both drawables keeps the button outline unchanged between pressed and
        // normal.
        int round = AdUtil.dpToPx(context, 5);
        // The factory receives this instance but keeps only the colors.
        ShapeDrawable.ShaderFactory fillColorFactory = new PressedShaderFactory(this, fillColors);
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        paintDrawable.setCornerRadius(round);
        paintDrawable.setShaderFactory(fillColorFactory);
        ShapeDrawable.ShaderFactory edgeColorFactory = new NormalShaderFactory(this, edgeColors);
        PaintDrawable paintDrawable2 = new PaintDrawable();
        paintDrawable2.setShape(new RectShape());
        paintDrawable2.setCornerRadius(round);
        paintDrawable2.setShaderFactory(edgeColorFactory);
        drawable.addState(new int[] { android.R.attr.state_pressed }, paintDrawable);
        // A negated attribute id matches when the state is absent, so every state set falls into
        // one of the two entries; StateListDrawable takes the first match, checked in the order
        // added.
        drawable.addState(new int[] { -android.R.attr.state_pressed }, paintDrawable2);
        return drawable;
    }

    /**
     * In landscape all padding is cleared. Otherwise only top and bottom get
     * AdUtil.dpToPx(context, 12), and left and right stay 0.
     */
    public static void applyPadding(Context context, Button button) {
        if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
            button.setPadding(0, 0, 0, 0);
        } else {
            button.setPadding(0, AdUtil.dpToPx(context, 12), 0, AdUtil.dpToPx(context, 12));
        }
    }

    /**
     * The result still switches on press: pressedFillColors while pressed, pressedEdgeColors
     * otherwise.
     */
    public final Drawable createPressedDrawable(Context context) {
        return buildStateDrawable(context, pressedFillColors, pressedEdgeColors);
    }

    /**
     * Same pattern with normalFillColors while pressed and normalEdgeColors otherwise.
     */
    public final Drawable createNormalDrawable(Context context) {
        return buildStateDrawable(context, normalFillColors, normalEdgeColors);
    }
}
