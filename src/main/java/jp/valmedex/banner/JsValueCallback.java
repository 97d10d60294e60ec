/*
 * Receives the value returned by the script that DownloadClickListener runs through
 * evaluateJavascript. The result arrives JSON-encoded, so a string comes back wrapped in double
 * quotes, which are stripped before the link goes to callback.onLinkSelected and
 * downloadNotification is broadcast.
 */
package jp.valmedex.banner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.ValueCallback;
import jp.a.a.web.AdUtil;

final class JsValueCallback implements ValueCallback {

    private DownloadClickListener owner;

    JsValueCallback(DownloadClickListener owner) {
        this.owner = owner;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onReceiveValue(Object result) {
        String url = (String) result;
        AdUtil.debug(owner.dialog.tag, "return url:" + url);
        // For example "abc" with its quotes becomes abc.
        String ur = url.replaceAll("\"", "");
        // Values starting with javascript: are dropped, as in AlertChromeClient.
        if (!ur.startsWith("javascript:")) {
            owner.dialog.callback.onLinkSelected(ur);
            {
                Intent intent = new Intent();
                intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
                intent.putExtra("jp.beyond.MESSAGE_EXTRA", owner.dialog.downloadNotification);
                LocalBroadcastManager.getInstance(owner.dialog.context).sendBroadcast(intent);
            }
        }
    }
}
