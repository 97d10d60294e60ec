/*
 * Shows an untitled ad dialog whose content is built from a JSON ad description. showContent picks
 * a layout by ad type, builds an image or web view from the JSON type field, then attaches this
 * package's listener classes to views it finds by numeric id. Those listeners read the fields here
 * directly, so callback, context, webView, pageLoaded, tag and the notification names are state
 * shared across the package.
 */
package jp.valmedex.banner;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import jp.ad.overlay.AdType;
import jp.ad.overlay.AdContentType;
import jp.a.a.web.ImageCache;

import org.json.JSONException;
import org.json.JSONObject;
import jp.a.a.web.AdUtil;

public class AdDialog extends Dialog {
	/**
	 * May be null; listeners such as CancelListener then skip both the callback and the broadcast
	 * tied to it.
	 */
	AdDialogCallback callback = null;
	/**
	 * Each name is sent as the MESSAGE_EXTRA value of a local broadcast by one or more listeners,
	 * so changing one changes what receivers get for that event.
	 */
	String willDismissNotification = "BeadWillDismissNotification";
	String didDismissNotification = "BeadDidDismissNotification";
	String backKeyNotification = "BeadBackKeyClickedNotification";
	String cancelNotification = "BeadCancelButtonClickedNotification";
	String finishNotification = "BeadFinishButtonClickedNotification";
	String downloadNotification = "BeadDownloadButtonClickedNotification";

    /**
     * web view
     */
    protected WebView webView = null;

    /**
     * web content load completion flag
     */
    boolean pageLoaded = false;

    /**
     * Used to build every view in showContent; the context argument of showContent only reaches
     * the dismiss, finish and cancel listeners.
     */
    Context context = null;

    final String tag = AdDialog.class.getSimpleName();

	public AdDialog(Context context, AdDialogCallback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
        // Has to run before any setContentView, which Android enforces, so it sits in the
        // constructor ahead of showContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

    public final void releaseWebView() {
		 if (this.webView != null) {
			 this.webView.stopLoading();
			 this.webView.clearHistory();
		 	this.webView.clearCache(true);
		 	// Detaching before destroy keeps the destroyed WebView out of the layout, and nulling
		 	// the field makes a second call do nothing.
		 	ViewGroup vg = (ViewGroup) this.webView.getParent();
		 	if (vg != null) {
		 			vg.removeView(this.webView);
		 	}
		 	this.webView.destroy();
		 	this.webView = null;
		 }
    }

    public final void showContent(final Context context, String adLocation, JSONObject json, AdType bannerType, AdContentType contentType) {
    	// Without JSON only an Exit ad goes on, and it gets a TextLayout with the quit question.
    	if (json == null && bannerType != AdType.Exit) {
    		return;
    	}
        try {
        	boolean isApp = (json != null && "APP".equals(json.getString("action_type")));
        	String buttonText = LocalizedText.getText(isApp ? TextKey.ClickAppButton : TextKey.ClickWebButton);

        	BaseBannerLayout layout;
        	// With JSON, Exit gives ImageLayout, Optional gives DefaultBannerLayout and anything
        	// else TextLayout; without JSON it is always TextLayout.
        	if (json != null && bannerType == AdType.Exit) {
        		layout = new ImageLayout();
        	}
        	else if (json != null && bannerType == AdType.Optional) {
        		layout = new DefaultBannerLayout();
        	}
        	else {
        		layout = new TextLayout();
        	}

            // set flag
            this.pageLoaded = false;
            if (json != null && json.getString("type").equals("img")) {
                String href = json.getString("href");
                // For example adLocation top with ImageTemp gives the fixed prefix followed by
                // top_TEMP.
                String interactionId = "__bead_opt_image__" + adLocation;
                if (contentType == AdContentType.ImageTemp) {
                	interactionId += "_TEMP";
                }
                ImageCache.prepare(this.context, interactionId);
                View contentView = layout.buildView(this.context, interactionId, isApp, buttonText);
                this.setContentView(contentView);
                // The cast means the view with id 5 must be a WebView or ClassCastException is
                // thrown; a missing view just leaves null.
                this.webView = (WebView) this.findViewById(5);
                Button downloadButton = (Button) this.findViewById(1);
                if (downloadButton != null) {
                    downloadButton.setOnClickListener(new ImageClickListener(this, href));
                }
                this.pageLoaded = true;
            } else if (json != null && json.getString("type").equals("html")) {
                String iframeLocation = json.getString("iframeLocation");
                View contentView = layout.buildAltView(this.context, iframeLocation, isApp, buttonText);
                this.setContentView(contentView);
                this.webView = (WebView) this.findViewById(5);
                if (this.webView == null) {
                    AdUtil.debug(tag, "WebView = null");
                } else {
                    this.webView.setWebChromeClient(new AlertChromeClient(this));
                    this.webView.setWebViewClient(new PageLoadClient(this));
                    Button downloadButton = (Button) this.findViewById(1);
                    if (downloadButton == null) {
                        AdUtil.debug(tag, "button = null");
                    } else {
                        downloadButton.setOnClickListener(new DownloadClickListener(this));
                    }
                }
            } else {
                View contentView = layout.buildView(this.context, null, isApp, buttonText);
                this.setContentView(contentView);
            }

            if (this.webView != null) {
            	this.webView.setOnTouchListener(new WebTouchListener(this));
            }

            Button dismissButton = (Button) this.findViewById(3);
            if (dismissButton != null) {
            	dismissButton.setOnClickListener(new DismissClickListener(this, context));
            }

            Button finishButton = (Button) this.findViewById(2);
            if (finishButton != null) {
            	finishButton.setOnClickListener(new FinishClickListener(this, context));
            }
            this.setOnCancelListener(new CancelListener(this, context));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
