/*
 * Builds the views of a full-screen banner: a logo row, a WebView sized to a scaled 300 by 250
 * box, and styled buttons. Subclasses supply getRatio, buildView and buildAltView, and put the
 * pieces together with addLogo, addBanner or addAltBanner, and addActionButton. computeSize uses
 * getRatio, so the two must agree on orientation. The margin is held in a static field shared by
 * every instance, and the ButtonStyle helper is shared by every button one instance creates. The
 * button drawables and padding come from ButtonStyle and the texts from LocalizedText.
 */
package jp.valmedex.banner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.nio.charset.Charset;

import jp.a.a.web.Base64;
import jp.a.a.web.AdUtil;

abstract class BaseBannerLayout {

	/**
	 * Colour of the shadow that styleButton draws behind the button text.
	 */
	private static final int shadowColor = Color.rgb(18, 123, 0);
	/**
	 * One ButtonStyle per layout instance; it supplies the normal and pressed drawables for every
	 * button this instance creates.
	 */
	private final ButtonStyle helper = new ButtonStyle();
	private final String tag = BaseBannerLayout.class.getSimpleName();
	/**
	 * Static, so the first computed margin is reused by every instance and every Context; 0 means
	 * not yet computed.
	 */
	private static int cachedMargin = 0;

	/**
	 * Sets 22 sp text with a 5-radius shadow and no offset, so the glow falls evenly on all sides
	 * of the text.
	 */
	protected static void styleButton(Button button) {
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
		button.setShadowLayer((float) 5.0, (float) 0.0, (float) 0.0,
				shadowColor);
	}

	/**
	 * Returns the value AdUtil.dpToPx gives for 5 and caches it on the first call. Later calls
	 * ignore ctx. If the result is 0, the cache never fills and the value is computed again on
	 * each call.
	 */
	protected static int getMargin(Context ctx) {
		if (cachedMargin != 0) {
			return cachedMargin;
		}

		int lMargin = AdUtil.dpToPx(ctx, 5);

		cachedMargin = lMargin;

		return lMargin;
	}

	/**
	 * The column starts dark grey and wraps its content; callers add children top to bottom in the
	 * order they call the add methods.
	 */
	protected static LinearLayout createLayout(Context ctx) {
		LinearLayout layout = new LinearLayout(ctx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.setBackgroundColor(Color.DKGRAY);

		return layout;
	}

	/**
	 * Returns the fraction of the screen height the banner may use; computeSize multiplies
	 * heightPixels by it.
	 */
	protected abstract float getRatio(Context ctx);

	// Scales a 300x250 banner to fit the screen in the current orientation
	protected final Rect computeSize(Context ctx, int width, int height) {

		Rect rect;
		int orientation = ctx.getResources().getConfiguration().orientation;
		// In portrait the width limits first: the scale makes the box 90% of the screen width. For
		// example, 1080 px wide gives 1080 * 0.9 / 300 = 3.24.
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			float mFontScale = ctx.getResources().getDisplayMetrics().widthPixels * 0.9F / 300;
			float availableHeight = ctx.getResources().getDisplayMetrics().heightPixels * getRatio(ctx);
			// The scale is lowered when 250 * scale would exceed the allowed height. With a 1920
			// px height and a ratio of 0.6, 1152 is more than 810, so 3.24 stays and the rect is
			// 972 by 810.
			if (availableHeight < mFontScale * 250) {
				mFontScale = availableHeight / 250;
			}

			rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = (int) (300 * mFontScale);
			rect.bottom = (int) (250 * mFontScale);

			return rect;
		} else {
			// In landscape the height limits first. With 1080 px and a ratio of 0.65, the scale is
			// 702 / 250 = 2.808. The width check only lowers it when 300 * scale exceeds 90% of
			// the width, here 842.4 against 1728, so the rect is 842 by 702.
			float mMinFontScale = ctx.getResources().getDisplayMetrics().heightPixels * getRatio(ctx) / 250;

			float availableWidth = ctx.getResources().getDisplayMetrics().widthPixels * 0.9F;

			if (availableWidth < 300 * mMinFontScale) {
				mMinFontScale = availableWidth / 300;
			}

			// Only right and bottom are used afterwards, as the pixel width and height of the
			// WebView.
			rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = (int) (300 * mMinFontScale);
			rect.bottom = (int) (250 * mMinFontScale);

			return rect;
		}

	}

	abstract View buildView(Context ctx, String url, boolean showBg, String text);

	/**
	 * Text size for the quit and cancel buttons: 18 in landscape, 16 otherwise.
	 */
	private static float getTextSize(Context context) {
		return (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
				.getConfiguration().orientation) ? 18F : 16F;
	}

	/**
	 * The button gets the pressed drawable as its background only when showBg is true; otherwise
	 * it keeps the platform default background.
	 */
	protected final Button createQuitButton(Context context, boolean showBg) {
		Button button = new Button(context);
		button.setId(2);

		button.setText(LocalizedText.getText(TextKey.QuitButton));
		button.setTextSize(getTextSize(context));


		ButtonStyle.applyPadding(context, button);

		if (showBg) {
			// View.setBackground exists only from API 16, so older devices use the older
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16)
			{
				button.setBackgroundDrawable(helper
					.createPressedDrawable(context));
			}
			else 
			{
				button.setBackground(helper
					.createPressedDrawable(context));
			}
		}

		return button;
	}

	/**
	 * Unlike the quit and cancel buttons, this one always gets a background, from the overridable
	 * createBackground, plus white text.
	 */
	protected final Button createButton(Context context, boolean showBg,
			String text) {
		final Button button = new Button(context);
		button.setId(1);
		button.setTextColor(Color.WHITE);
		if (Build.VERSION.SDK_INT < 16)
		{
			button.setBackgroundDrawable(createBackground(context));
		}
		else 
		{
			button.setBackground(createBackground(context));
		}
		ButtonStyle.applyPadding(context, button);
		button.setText(text);
		button.setTextSize(16F);

		return button;
	}

	protected final ButtonStyle getHelper() {
		return helper;
	}

	/**
	 * Shows url as an image inside a WebView of size rect.right by rect.bottom, because
	 * createWebView is called with a null iframe location.
	 */
	protected final void addBanner(FrameLayout container, Context ctx,
			String url, Rect rect) {
		FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(rect.right,
				rect.bottom);

		// The FrameLayout params passed to addView replace the LinearLayout params that
		// createWebView set.
		View banner = createWebView(ctx, url, null, rect);
		container.addView(banner, wlp);
	}

	BaseBannerLayout() {
		Charset.forName("UTF-8");
	}

	/**
	 * Exactly one of url and iframeLocation is expected to be non-empty. An empty url loads
	 * iframeLocation as a page; otherwise url is wrapped as an image in generated HTML. When both
	 * are non-empty, nothing is loaded.
	 */
	private View createWebView(Context ctx, String url, String iframeLocation,
			Rect rect) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				rect.right, rect.bottom);
		WebView view = new WebView(ctx);
		view.setId(5);
		// Stops any load and clears the cache and history first, so each new WebView starts
		// without content left from earlier loads.
		view.stopLoading();
		view.clearCache(true);
		view.clearHistory();
		view.setVerticalScrollbarOverlay(true);
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollbarOverlay(true);
		view.setHorizontalScrollBarEnabled(false);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.getSettings().setJavaScriptEnabled(true);

		view.setLayoutParams(lp);

		if (null == url || url.equals("")) {
			AdUtil.debug(tag, "iframelocation : " + iframeLocation);
			view.loadUrl(iframeLocation);
		} else if (iframeLocation == null || iframeLocation.equals("")) {

			StringBuilder buf = new StringBuilder();

			buf.append("<html>");
			buf.append("<body style=\"padding:0;margin:0\">");

			// The url is HTML-encoded so that quotes or angle brackets in it cannot end the src
			// attribute; a width of 100% stretches the image across the WebView.
			buf.append("<img width=\"100%\" src=\"").append(TextUtils.htmlEncode(url))
					.append("\"></body></html>");

			// The base URL points at a file of that name in the app's private files directory, so
			// a relative src resolves against that directory.
			view.loadDataWithBaseURL(
					"file://" + ctx.getFileStreamPath(url).toString(),
					buf.toString(), "text/html", "utf-8", null);
		}
		return view;
	}

	protected final void addLogo(LinearLayout container, Context ctx) {
		// Height of the logo row in banner units: 15 in portrait, 8 in landscape, multiplied by
		// the same width scale computeSize uses in portrait.
		int topRatio;
		if (Configuration.ORIENTATION_PORTRAIT == ctx.getResources()
				.getConfiguration().orientation) {
			topRatio = 15;
		} else {
			topRatio = 8;
		}

		LinearLayout wrapper = new LinearLayout(ctx);
		wrapper.setOrientation(LinearLayout.HORIZONTAL);
		// For example, a 1080 px width gives a scale of 3.24, so the portrait row is (int)(15 *
		// 3.24) = 48 px high.
		float mFontScale = ctx.getResources().getDisplayMetrics().widthPixels * 0.9F / 300;
		LinearLayout.LayoutParams lp;

		LinearLayout leftHalf = new LinearLayout(ctx);
		// An empty spacer with weight 2 next to the logo's weight 1, both with width 0, so the
		// logo gets the right third of the row.
		leftHalf.setLayoutParams(new LinearLayout.LayoutParams(0,
				(int) (topRatio * mFontScale), 2f));

		ImageView logoImage = new ImageView(ctx);
		logoImage.setId(8);
		logoImage.setClickable(true);
		logoImage.setAdjustViewBounds(true);

		// Base64-encoded PNG logo
		 String logoImageString = "iVBORw0KGgoAAAANSUhEUgAAARgAAAAoCAYAAAAlg+WVAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDoyNEIyMTQwNTlBNDlFMjExOEJGOUVDQkMwQjkzNUE4NyIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDo3NTA5RkQyMzQ5OUExMUUyQTg2NUVDMTUxMDExMDFDNCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDo3NTA5RkQyMjQ5OUExMUUyQTg2NUVDMTUxMDExMDFDNCIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjI1QjIxNDA1OUE0OUUyMTE4QkY5RUNCQzBCOTM1QTg3IiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjI0QjIxNDA1OUE0OUUyMTE4QkY5RUNCQzBCOTM1QTg3Ii8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+S9+8+QAADaFJREFUeNrsXQ2QlVUZ/hYQkEC4/iBCOrYaGFMmXUyi1KS7aCBCPxczR2fSuORM8VPSXQ11QspdI7M0YjejaZhMdksKBdRdxZnMcOTqgBMqtSsJimjtsvxG/GzP232/4ezhnPP9nXt3wfPMvPPd+33n7zv3nOd73/e837kVnZ2dnoODg0Mp0Mt1gYODgyMYBweH4w59XBf0bFRUVMTOe8HS1yfgcDfkEshhyFrIvNduGvVK3DKdSe0Qafy6AXNiEgzI5Woc/qTQUvdBxoNkNjiCcXAmkkNc/ETz+w6A3OO6x8GZSA5BWsoHcegL2QKN5IhwfhgO5xuyfkpR1kk4nAvpQFnvut51cBrM+5dYroS8jo9bIS2Q7fg+Q0iyB3LEUMRuoazekDvx8d+QzZAd+P485OOupx0Sm/gxbOoaSF743go5z2KbKnnS+DgV0l7ifkhB2spcZ7gfSPLBYOJfhsMzkN6K5LdA+1jC6cj/co2m2EVIN4/T3YfDXEWaXZAxSNcqnow6XuT2Iz9pSh+I2R0dKC+xEwhtOMXSw3U32nM4YVsGUzdpLh9B+btsjSXURfUMjpjtMNqwO0TZ1jSYrIIQ0hbnVKv0vRwTvb0b6oyLBRpy+f810kj48zcgmxRpiJzuYnIZisMsTVk0CastDexekNmQv+HrAe7fOHIYZbwGWQy5MGIbLoKshNBk6UjQBlE6UN6MGP0xBfI0ZC++7gwofzdkFeTyBP0/EfIsPv4nxj3u6ixiB6QJsjBK30clmDQTioycUwbLBtOPewbkLPoAzWM7DmMhNAEegvwC8mVIFa7t4/QfM5AVwZaZRFrv/ZDRhqd1KIUIMoo0NcjLGOj3QXqHmGAjcXgOMgUy0OJvQZrYwoiTfT4OKyEUQjAgRBZq7yTIszHJbCIOT0CIoPomuFd6GGUg34NsQLkrIEODMkV18opEUs0Dx9dqqnv4k/9EwQ426VQ4JJp6IJL9TC4PadIHOXPfsaC9DDJoSUnQi007Os4JSDs7gVkWhG0R+oLike5OUNfPUcZamCz/iJDn9oSkrsM0ekChPZeiPdttEYxoHjUyo2V4wNO1ejf/Sw4ii0Waa78TtJNAUMAdzKQXvGIgnq4uGxpXPwVJ+ip7lCcoaSKyv28WBnkdBvmrhryflOc6m4rbEt4bTawHI6RXmZwUj0Sm40HpPGkbF0E+Ipwj/9WtbP6GhfzbUp83eV19jibQA+I0yBg2m0XQb1Hn6X19kQgmJzw5C+wr8UnGi0AwGS5LNLeaWepDakE5ri8ttYmkVuHHiQNqW57rSEvtrJXS5gVtzgt4YqwXyqP7nRmxXfezmTBD4Vv5Zkyf2mrIR4Vz5Li8AwT0mIV+PE1xbjwIIdZvBDK5HodlQh9X8D0sMGQ7Xfr+AOqfXc6nAtpNCwdXS6eXoh03G/LQvT3OJpKPr5A/C/kOhKizPw79pdNzkXdJjPb34X7+KZviPsifdDGOL+oyhpWmzqPI8blUZ1dUGvJT2oZOM9ogaemcXMb6zmDkItyXL3L+NkP566V7rZSuZzV1yOkyQe3SAZrHGMitkNvolQBIbDUYeftApkLmQ2ZBKg0DLapMkzvPwmRdJRW5PCD9Fin9HK/MQJ03K8bR+SHyXabINyVknUMUeT+b8D7IWX5QKvPH2vEbcpDIEyMlXKsTztcYymhQTNI8S4NEMjqCEetqYSLI8IRuiEB2QQTTJtRRo2ij335d2+o0deQN+SMRTHehhxDMg1KRTx0HBNMktaEQMh+twG2T8i7rLoLhch+Rylyn+/3Dmkiy70U0Y5oF529WY2dmpDKqFWZGJZsZ2ZDtGCu1o5FtyzSbSukEplJKY76kuY4Uf84JZmGjoh/aDU7y0P4qXk4m29sfHLQiQrEsb5diMqC+UVzfJ9hmX0OmGerbY2myVcSNZ2Gz4RKFLyQKKspMLvT7TZBON4ZqaEXFEdbQvi2cnopzJ+Pa/m56zpA5fq3w/UMmT3xY/4tIKJ6GcCo1BJGVJlatIk0rT+iwpJBRnKvyikFyVWF/QA2aNb6RgtT2jJSnIBBUTkFOvunRHrZ9bK6QI5AC4y5modWTl3FtZAnI5QoqG/J1JpjxXnHlg6J7B1uq5oqYE3UEOxXHSpeaIhb1GfYplAtfVMy1KOOzUeF4ndSNiqz8YBuchGCyXtfYl8aADsgGkIHpyd2uIR9V3gZ2mNYITmNbqA/5Y2cM+XIB2kvYJX16aXGY4jw9FX9mmVxoPPwKcrLiMsXMzLdUVROr/VsiCK2ObVM4t2nJ9g8xJvx7EesX5RXIAtamwuA66ftL0D5aIrSXVvq2Gh7a5YasyfbTJQzD4hmJABo0JoV44ylpAlVKWoAJpuvVkpaUlojF1wySriSZ2tCquW+fOPLcxkruu2aNFhcWVxmuVdFLijBdDloaOCNN6i7wedakkoKIbISFcmhfm2kxTYUhLHFBq25/gTwZoHUNx+FS6fTOiL4QIrL3IGcL52j1ZiDufY/XgxFEMLKqn9KYJiqTqjZmm4Ke7NOZVDKCyO3NsplU6IY+rfe6BiD6PqqUYEq1eg42cHZCkigHvqTw+UxQ+GSigqKAadn7keOZYOKqYTLBtApaTEbhx5F9FWE0DNEf4msyvqmU4kleFbP9JgdxOkDT8bWYlNAPmZi2N4HCvHWBTM0WtRcCvU39hkGLWWOpHnrTmxyzhxTX6H72KsYpmYRnKLQQWt0bjSf5fyO2gd4B6ojZfnqf6VHIUyHSfrWE8zd7vBNMTpoY0wNMqSbBJBKJpCAQTC6AYHSk5psdadZy6hWEQ21s0/hHohJkY4g+KWg0MHFFKS/cU7sXPdqZHLq0anKmdJ7C/L9lczDQnjIwuSjwa5XCD0PmyEJLVVWBEJ6JmglEcg4O93pdVzAomnSaxnTXgcjhWrThUCknF7d3XAmrmExvY+M+OsrMG31tEIzs3wh68jZLmkpWIJJmYZJledLVKsyxvIFgiDDqhIlaUEzwSo2vJCr8umYqyCUXok9qhXQ56XzUSd+KSX8h+z4uZ3X7z16JlqlR5loK4vN0y9RfsxKbszZOJkykNzmSl17CvEC4NDEiwTxXanIxPCx9v83uiGXRSs0XvK4voPZj7XZZmQkmpdAGtSyrkzop8CxMUFVeyiMG5LVIwTlyEJsuctbTlNEm5M9ze8Uy8gkC7VRtlCOIGyJEPscN/utxKm8PCbRbLBX5RED6bgm0U4yZQpi3vw3lDYC8IZX5mCF9qQLtaqQyN0UNtEt58VY9mhVl+Hmne0eD1HxtI68wL6oFTUWGWEZKkV/ULGoT9OFMbkOlpo6CF/wOkcr3Ys25y1rG57ziC3C0jLkWGkZnzLJoHEz2ikvRpG6vkjea6mE4Vfre41ZSMLnOU/gTFyfZoAp596HcX+LjD4TTV9J7TrjWVqb7ItP5Bum0dgP5XgY/QyrA16BzvoqrQHmv68uIY5lAmr1jo4Fr+Xq9QR0rsM1drfDjtAp+oukJVT5qQxUfC1L5M71jo4h1feFFMDHDkgFtcUntegnyI8gPIU9Tf+D8KTHKo5UYCqz7o1cMqKPYms30jlOJB2ncvGQaye/itEQspn83mEdkkq2wUK783tVJbDqpoNo2dVCCvqe9aR6GDJcuPa4lRfc3FCWD+IZ17G1FFVtmfsfTb9ewDJrHjREJZp2n367hGvmN6hjjRXT++/g1T5QDIcsgs2IoawQUaCcT6Tj00wuGiUHbIYwWTr0J+a5X3DYiCd5CvX/X1LmRNUIfq5F2siWCLrB/zMeTKPsqTVr5B3uRNaCwjmFaDqc34mnLC3Kuyyt5b0E+DNnvCKa8TrD13lGnc3Vck01BMK9KDk75KTkEpLA3JLnQBNhoSLISZU1NSDDnesWl71IhcOKizab9iZNiEeqfp9Cy5P1pbkS6ZZYIhuq7V/rdR6D8dxVpNzMBlAKkIU1Bvat148L9bYk95PhpXeDP4ntHNjfiOtNwrQ/7J/YygZApcj1rKAfZlFoh/MVJ0JaHw5I2FoOPHKy0cvLpEvT5Or6/IPy2hARDy/pydLP8nhDF6Ky0WOdyiWD68Nh7WJGWzt1VgvumMXYTkYspkfvbEntIs91d43VdLre9lahJ46Bw8reZXM5iLYqcgvTiIu1j+3syV3DN3wuWTAeT03GDpTbfYLEswj8hZCrSdo07Q5AcLWHfE3CvcfFXxTn5nwCW24xVoeV679ggP10/kI/OZjAemZUP0BDjfjXCaTD24Mfm+FHABdZcmi3XQ/9hpPvbkjuhnfiTaInkd/BBIerf94r/Uf0OyIYGyxzNJKmxNCFoaXUMa1IUxxHHyUs6+L+YqDbRNgYR23A72kD3Su8FDbf0W9CexY8qzv+Gx8Ekbu/cEow38kUtZfOHNJo1mvsm7ek63PsdXjHo7/QY/d7Bfb+RyS18vzsfTM+G6r+p6Y/XvOJqj79dA9netMVlPV8fyINCp6FuRdpzOC0RFe0UT4F1g4Sn8i2q/69248XBEcwJTjAC0Zj+Ota0CdNOpE9JZYX661g3XhwcwbxPCMYEEAYtn+r2fF0DEom1YZEbLw5R4Jy8Jy7I7lf5KWjjpttc9zg4gnGIDWgoFF1J0cjPe8XVE3L20Ut241S+FQcHZyI5ODg4DcbBwcHBEYyDg0NJ8T8BBgBN6EG23w86IQAAAABJRU5ErkJggg==";

	        // The embedded PNG is decoded each time a logo is added; BitmapFactory returns null
	        // when the bytes do not decode, which leaves the ImageView empty.
	        byte[] decoded = Base64.decode( logoImageString, 0 );
	        
	        Bitmap bitmap = BitmapFactory.decodeByteArray( decoded, 0, decoded.length );

		logoImage.setImageBitmap(bitmap);
		logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		lp = new LinearLayout.LayoutParams(0, (int) (topRatio * mFontScale),
				1f);
		int margin = getMargin(ctx);
		// There is no bottom margin, so the banner frame added next sits directly under the logo.
		lp.setMargins(margin, margin, margin, 0);
		logoImage.setLayoutParams(lp);

		wrapper.addView(leftHalf);
		wrapper.addView(logoImage);

		container.addView(wrapper);
	}

	/**
	 * The button text is actionUrl. The button spans the container width with the cached margin on
	 * all four sides.
	 */
	protected void addActionButton(LinearLayout container, Context ctx,
			boolean showAlt, String actionUrl) {
		Button button = createButton(ctx, true, actionUrl);

		styleButton(button);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = getMargin(ctx);
		lp.setMargins(margin, margin, margin, margin);

		container.addView(button, lp);
	}

	/**
	 * Subclasses can override this to change the background of the button built by createButton.
	 */
	protected Drawable createBackground(Context ctx) {
		return helper.createNormalDrawable(ctx);
	}

	abstract View buildAltView(Context ctx, String url, boolean showBg,
			String actionUrl);

	/**
	 * Same as createQuitButton except for its id and text.
	 */
	protected final Button createCancelButton(Context context, boolean showBg) {
		Button button = new Button(context);
		button.setId(3);

		button.setText(LocalizedText.getText(TextKey.CancelButton));
		button.setTextSize(getTextSize(context));

		ButtonStyle.applyPadding(context, button);

		if (showBg) {
			if (Build.VERSION.SDK_INT < 16)
			{
				button.setBackgroundDrawable(helper
					.createPressedDrawable(context));
			}
			else 
			{
				button.setBackground(helper
					.createPressedDrawable(context));
			}
		}

		return button;
	}

	/**
	 * Loads url as a page in the WebView, because createWebView is called with a null url and url
	 * passed as the iframe location.
	 */
	protected final void addAltBanner(FrameLayout parent, Context ctx,
			String url, Rect rect) {
		FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(rect.right,
				rect.bottom);

		View banner = createWebView(ctx, null, url, rect);
		parent.addView(banner, wlp);
	}
}
