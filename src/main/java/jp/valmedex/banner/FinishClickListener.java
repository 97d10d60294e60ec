/*
 * Handles the finish button: broadcasts finishNotification and willDismissNotification, dismisses,
 * broadcasts didDismissNotification, and only then passes the button to callback.onButtonClick.
 * Unlike DismissClickListener, the broadcasts go out even with no callback, and no
 * cancelNotification is sent.
 */
package jp.valmedex.banner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    private AdDialog dialog;
    private Context context;

    FinishClickListener(AdDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View button) {
        {
            Intent intent = new Intent();
            intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
            intent.putExtra("jp.beyond.MESSAGE_EXTRA", this.dialog.finishNotification);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
        {
            Intent intent = new Intent();
            intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
            intent.putExtra("jp.beyond.MESSAGE_EXTRA", this.dialog.willDismissNotification);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
        // Dismissed before onButtonClick, so the callback runs with the dialog already closed.
        this.dialog.dismiss();
        {
            Intent intent = new Intent();
            intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
            intent.putExtra("jp.beyond.MESSAGE_EXTRA", this.dialog.didDismissNotification);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
        if (this.dialog.callback != null) {
            this.dialog.callback.onButtonClick(button);
        }
    }
}
