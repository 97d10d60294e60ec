/*
 * Arranges the banner pieces from the base class into one vertical screen: logo row, banner frame
 * with a square close button overlaid at its top-right, then the action button. buildView shows
 * the url as an image, and buildAltView loads it as a page. Both give the banner 60% of the screen
 * height in portrait and 65% in landscape. The action button differs by orientation: a styled,
 * wrap-height button in portrait, and a plain one of fixed height in landscape.
 */
package jp.valmedex.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import jp.a.a.web.AdUtil;

public class DefaultBannerLayout extends BaseBannerLayout {

	public DefaultBannerLayout() {
		DefaultBannerLayout.class.getSimpleName();
	}

	/**
	 * The side of the square close button is an eighth of the banner width, with at least 40 px.
	 * For example, 972 / 8 = 121, while a 300 px banner gives 37, which is raised to 40.
	 */
	private void addCloseButton(FrameLayout parent, Context ctx, int bWidth) {

        Button closeButton = new CloseButton(ctx);

        closeButton.setId(3);

        int width = bWidth / 8;

        if (width < 40) {
            width = 40;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.width = width;
        lp.height = width;
        // With no vertical gravity the button sits at the top of the frame. It is added after the
        // banner, so it is drawn above the WebView.
        lp.gravity = Gravity.RIGHT;
        parent.addView(closeButton, lp);
	}

	@Override
	protected final float getRatio(Context ctx) {
		// Gives computeSize the share of the screen height the banner may take in each
		// orientation.
		return (Configuration.ORIENTATION_LANDSCAPE == ctx.getResources().getConfiguration().orientation) ? 0.65f : 0.6f;
	}

	@Override
	final View buildView(Context ctx, String url, boolean showBg, String actionUrl) {
		LinearLayout container = createLayout(ctx);
		// Computed before any view is built, so the close button's size follows the same banner
		// width.
		Rect bound = computeSize(ctx, 300, 250);
		addLogo(container, ctx);

		FrameLayout content = new FrameLayout(ctx);

		addBanner(content, ctx, url, bound);
		addCloseButton(content, ctx, bound.right);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = getMargin(ctx);
		lp.setMargins(margin, 0, margin, 0);

		container.addView(content, lp);

		// Replaces the dark grey background set by createLayout.
		container.setBackgroundColor(Color.BLACK);
		// Added last, so the action button appears below the banner frame.
		addActionButton(container, ctx, showBg, actionUrl);

		return container;
	}

	@Override
	protected final void addActionButton(LinearLayout container, Context ctx,
			boolean showAlt, String actionUrl) {
		Button button = createButton(ctx, true, actionUrl);

		// Only portrait gets the larger 22 sp shadowed text. Landscape keeps 16 sp and a fixed
		// height of AdUtil.dpToPx(ctx, 30), which saves vertical space.
		if (Configuration.ORIENTATION_PORTRAIT == ctx.getResources()
				.getConfiguration().orientation) {
			styleButton(button);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Configuration.ORIENTATION_LANDSCAPE == ctx.getResources()
						.getConfiguration().orientation ? AdUtil.dpToPx(ctx, 30)
						: LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = getMargin(ctx);
		lp.setMargins(margin, margin, margin, margin);

		container.addView(button, lp);
	}
	
	@Override
	final View buildAltView(Context ctx, String url, boolean showBg, String actionUrl) {
		LinearLayout container = createLayout(ctx);
		Rect bound = computeSize(ctx, 300, 250);

		FrameLayout content = new FrameLayout(ctx);

		
		addLogo(container, ctx);
		
		// Unlike buildView, the url is loaded as a page rather than shown as an image; the rest of
		// the layout is the same.
		addAltBanner(content, ctx, url, bound);
		addCloseButton(content, ctx, bound.right);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = getMargin(ctx);
		lp.setMargins(margin, 0, margin, 0);

		container.addView(content, lp);
		
		container.setBackgroundColor(Color.BLACK);
		addActionButton(container, ctx, showBg, actionUrl);

		return container;
	}

}
