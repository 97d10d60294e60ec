/*
 * Marks the dialog's page as loaded when the WebView reports onPageFinished, which is what lets
 * DownloadClickListener run its script.
 */
package jp.valmedex.banner;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import jp.a.a.web.AdUtil;

final class PageLoadClient extends WebViewClient {

    private AdDialog dialog;

	PageLoadClient(AdDialog dialog) {
	    this.dialog = dialog;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		AdUtil.debug(dialog.tag, "onPageFinished : " + url);
        dialog.pageLoaded = true;
	}
}
