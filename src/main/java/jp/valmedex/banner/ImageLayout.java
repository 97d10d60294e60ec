/*
 * Lays out the Exit ad as a vertical stack: logo, a banner area sized by computeSize(context, 300,
 * 250), a full-width confirm button with the app or web text, and a row with quit and cancel
 * buttons. buildView fills the banner area with addBanner for image ads and buildAltView with
 * addAltBanner for HTML ads; the rest of the stack is identical in both. Button heights and the
 * ratio follow the screen orientation, read again on each call.
 */
package jp.valmedex.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import jp.a.a.web.AdUtil;

public class ImageLayout extends BaseBannerLayout {

    @SuppressWarnings("unused")
    final String tag = ImageLayout.class.getSimpleName();

    private Button createConfirmButton(Context context, boolean isApp, String content) {
        Button button = super.createButton(context, true, content);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getButtonHeight(context));

        button.setTextSize(16f);

        // Equal margins on all sides with MATCH_PARENT width leave the button one margin in from
        // each edge of the stack.
        int m = getMargin(context);
        params.setMargins(m, m, m, m);

        button.setLayoutParams(params);
        return button;
    }

    /**
     * Builds the quit and cancel row. Quit has no right margin, so the gap between the buttons is
     * one margin m, matching the outer edges.
     */
    private LinearLayout createButtonRow(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        int m = getMargin(context);
        // The row's top margin is the small value t, so the gap between the confirm button and the
        // row is m + t, since LinearLayout margins add rather than overlap.
        int t = AdUtil.dpToPx(context, 2);

        Button quitButton = this.createQuitButton(context, true);
        quitButton.setTextColor(Color.BLACK);
        quitButton.setTextSize(16f);

        // The same MATCH_PARENT width and weight 1 on both buttons make them share the row
        // equally.
        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getButtonHeight(context), 1.0f);
        params.setMargins(m, t, 0, m);

        layout.addView(quitButton, params);

        Button cancelButton = this.createCancelButton(context, true);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setTextSize(16f);

        LayoutParams lp_cancel = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getButtonHeight(context), 1.0f);
        lp_cancel.setMargins(m, t, m, m);

        layout.addView(cancelButton, lp_cancel);

        return layout;
    }

    /**
     * Landscape uses AdUtil.dpToPx(context, 30) and portrait AdUtil.dpToPx(context, 45). This
     * applies to the confirm, quit and cancel buttons alike.
     */
    private static int getButtonHeight(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return (Configuration.ORIENTATION_LANDSCAPE == orientation)
            ? AdUtil.dpToPx(context, 30) : AdUtil.dpToPx(context, 45);
    }

    @Override
    protected final float getRatio(Context context) {
        // TextLayout returns 0 for the same hook.
        return (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
                .getConfiguration().orientation) ? 0.55f
            : 0.6f;
    }

    @Override
    final View buildView(Context context, String location,
            boolean isApp, String buttonText) {
        LinearLayout layout = createLayout(context);

        // Both builders request 300 by 250, so image and HTML ads get the same banner area.
        Rect rect = computeSize(context, 300, 250);

        FrameLayout bls_image = new FrameLayout(context);

        addLogo(layout, context);
        // addLogo receives the outer stack while addBanner receives the frame, which then enters
        // the stack with side margins m.
        addBanner(bls_image, context, location, rect);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int m = this.getMargin(context);
        params.setMargins(m, 0, m, 0);

        // Children stack in the order added, so the frame, confirm button and button row follow
        // whatever addLogo placed.
        layout.addView(bls_image, params);
        layout.addView(createConfirmButton(context, isApp, buttonText));

        layout.addView(createButtonRow(context));

        layout.setBackgroundColor(Color.BLACK);
        return layout;
    }

    @Override
    protected final Drawable createBackground(Context context) {
        return getHelper().createNormalDrawable(context);
    }

    /**
     * Mirrors buildView step for step; only addAltBanner replaces addBanner, receiving the
     * iframeLocation value that AdDialog passes as location.
     */
    @Override
    final View buildAltView(Context context, String location,
            boolean isApp, String buttonText) {
        LinearLayout layout = createLayout(context);

        Rect rect = computeSize(context, 300, 250);

        FrameLayout bannerLayout = new FrameLayout(context);

        // Logo
        addLogo(layout, context);

        // Web Root
        addAltBanner(bannerLayout, context, location, rect);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int m = this.getMargin(context);
        params.setMargins(m, 0, m, 0);

        layout.addView(bannerLayout, params);
        layout.addView(createConfirmButton(context, isApp, buttonText));

        layout.addView(createButtonRow(context));
        layout.setBackgroundColor(Color.BLACK);

        return layout;
    }
}
