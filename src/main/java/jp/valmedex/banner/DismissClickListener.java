/*
 * Closes the dialog from the dismiss button and brackets the dismiss with willDismissNotification
 * and didDismissNotification broadcasts. When a callback is set it then calls onFinish and
 * broadcasts cancelNotification, so receivers get will, did, cancel in that order.
 */
package jp.valmedex.banner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private AdDialog dialog;
    private Context context;

    DismissClickListener(AdDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        {
            Intent intent = new Intent();
            intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
            intent.putExtra("jp.beyond.MESSAGE_EXTRA", this.dialog.willDismissNotification);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
        // LocalBroadcastManager delivers on the main thread after this handler returns, so
        // receivers see the notifications in send order but only after the dialog is already gone.
        this.dialog.dismiss();
        {
            Intent intent = new Intent();
            intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
            intent.putExtra("jp.beyond.MESSAGE_EXTRA", this.dialog.didDismissNotification);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
        if (this.dialog.callback != null) {
            this.dialog.callback.onFinish();
            {
                Intent intent = new Intent();
                intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
                intent.putExtra("jp.beyond.MESSAGE_EXTRA", this.dialog.cancelNotification);
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            }
        }
    }
}
