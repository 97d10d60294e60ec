/*
 * Sends the href taken from the image ad JSON to callback.onLinkSelected when the image ad's
 * button is pressed, then broadcasts downloadNotification through the dialog's stored context.
 * With no callback set, the click does nothing.
 */
package jp.valmedex.banner;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

final class ImageClickListener implements View.OnClickListener {

    private AdDialog dialog;
    private String url;

    ImageClickListener(AdDialog dialog, String url) {
        this.dialog = dialog;
        // Fixed at construction from the JSON href, so a later ad needs a new listener.
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.callback != null) {
            this.dialog.callback.onLinkSelected(this.url);
            {
                Intent intent = new Intent();
                intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
                intent.putExtra("jp.beyond.MESSAGE_EXTRA", this.dialog.downloadNotification);
                LocalBroadcastManager.getInstance(this.dialog.context).sendBroadcast(intent);
            }
        }
    }
}
