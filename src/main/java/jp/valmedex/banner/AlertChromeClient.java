/*
 * Handles JavaScript alert calls from the ad web view, which DownloadClickListener uses below
 * KitKat to hand the first link's href back to Java. Messages starting with javascript: are not
 * forwarded; others go to the callback as the selected link and a download notification is
 * broadcast.
 */
package jp.valmedex.banner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AlertChromeClient extends WebChromeClient {

    private AdDialog dialog;

	AlertChromeClient(AdDialog dialog) {
	    this.dialog = dialog;
	}

	@SuppressLint("NewApi")
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		boolean r = true;
		try {
		    if (message.startsWith("javascript:")) {
		        r = false;
		    }
		    else {
		        // From KitKat on the link arrives through JsValueCallback instead, so alerts are
		        // not forwarded there.
		        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && dialog.callback != null) {
		            dialog.callback.onLinkSelected(message);
		            {
		                Intent intent = new Intent();
		                intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
		                intent.putExtra("jp.beyond.MESSAGE_EXTRA", dialog.downloadNotification);
		                LocalBroadcastManager.getInstance(dialog.context).sendBroadcast(intent);
		            }
		        }
		    }
		}
		finally {
		    // In finally so the page's alert call is answered even if the callback throws.
		    result.confirm();
		}
		return r;
	}
}
