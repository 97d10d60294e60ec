/*
 * Reads the href of the first anchor in the loaded ad page when the download button is pressed.
 * Below KitKat it runs a script that alerts the link, which AlertChromeClient catches; from KitKat
 * on it uses evaluateJavascript and hands the value to JsValueCallback. Both paths end in
 * callback.onLinkSelected.
 */
package jp.valmedex.banner;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import jp.a.a.web.AdUtil;

final class DownloadClickListener implements View.OnClickListener {

    final AdDialog dialog;

    DownloadClickListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @TargetApi(19)
    @Override
    public final void onClick(View view) {
        // Until PageLoadClient sets pageLoaded, a click only logs.
        if (!this.dialog.pageLoaded) {
            AdUtil.debug(this.dialog.tag, "Download Click webviewNotLoaded");
        }
        else {
            // With no callback no script runs, since both result paths report to it.
            if (this.dialog.callback != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    this.dialog.webView.loadUrl("javascript:function getLink() {\n" +
                    "var url = document.getElementsByTagName(\"a\")" +
                    "[0].getAttribute(\"href\");" +
                    "\nalert(url);" +
                    "\n}" +
                    "\njavascript:getLink();");
                }
                else {
                        this.dialog.webView.evaluateJavascript("javascript:function getLink() {\n" +
                                "var url = document.getElementsByTagName(\"a\")" +
                                "[0].getAttribute(\"href\");" +
                                "\nreturn url;" +
                                "\n}javascript:getLink();", new JsValueCallback(this));
                }
            }
        }
    }
}
