package jp.valmedex.banner;

import android.support.a.a.g;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Marks the dialog's page as loaded so DownloadClickListener will run its script. This fires for
 * every finished page.
 */
final class PageLoadClient extends WebViewClient {

    private AdDialog dialog;

	PageLoadClient(AdDialog dialog) {
	    this.dialog = dialog;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		g.a(dialog.tag, "onPageFinished : " + url);
        dialog.pageLoaded = true;
	}
}
