/*
 * Relays a dialog cancel, which Android raises for the back key or cancel(), to callback.onCancel
 * and then broadcasts backKeyNotification locally. With no callback set, nothing is sent.
 */
package jp.valmedex.banner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class CancelListener implements DialogInterface.OnCancelListener {

    private AdDialog dialog;
    private Context context;

    CancelListener(AdDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.dialog.callback != null) {
            this.dialog.callback.onCancel();
            {
                Intent intent = new Intent();
                intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
                intent.putExtra("jp.beyond.MESSAGE_EXTRA", this.dialog.backKeyNotification);
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            }
        }
    }
}
