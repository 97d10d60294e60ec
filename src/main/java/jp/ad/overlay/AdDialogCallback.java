/*
 * Receives the banner dialog's events and routes them back to the owning AdManager. Closing,
 * cancelling or clicking the button tears down the showing dialog and clears isAdShowing. Choosing
 * a link opens the URL in a browser. Every path except the button click then asks the loader for
 * the next ad. It reads and writes the manager's package fields directly, so loader and dialog
 * must already have been set by init and show.
 */
package jp.ad.overlay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class AdDialogCallback implements jp.valmedex.banner.AdDialogCallback {

	private AdManager owner;
	private Activity activity;


	AdDialogCallback(AdManager o , Activity appactivity) {
		owner = o;
		activity = appactivity;
	}

	/**
	 * 広告を閉じる
	 */

	@Override
	public final void onFinish() {
		// Teardown runs only while an ad is marked showing. The WebView is released before
		// dismiss, and the field is nulled so the next show builds a fresh dialog.
		if ((owner.dialog != null) && owner.isAdShowing) {

			owner.dialog.releaseWebView();
			owner.dialog.dismiss();

			owner.dialog = null;
		}
		if(owner.loader != null){

			owner.loader.loadAd();
		}

		owner.isAdShowing = false;

	}


	@Override
	public final void onButtonClick(View v)
	{
        if ((owner.dialog != null) && owner.isAdShowing) {

            owner.dialog.releaseWebView();
            owner.dialog.dismiss();
            owner.dialog = null;
        }
		// Without a listener the button finishes the host activity. Unlike the other callbacks, no
		// reload is requested here.
		if (owner.onClickListener != null) {
			owner.onClickListener.onClick(v);
		} else {
			activity.finish();
		}
		owner.isAdShowing = false;
	}



	/**
	 * 広告のリンクを開く
	 */
	@Override
	public final void onLinkSelected(String url) {
		try {
			Log.d(owner.tag ,"OPEN URL : " + url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);

            activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A URL with no matching app is only logged, and the reload below still runs.
			Log.i(owner.tag, "error url");
		}
		if(owner.loader != null){

			owner.loader.loadAd();
		}
	}

	/**
	 * 広告がキャンセルされた
	 */

	@Override
	public final void onCancel() {
		if ((owner.dialog != null) && owner.isAdShowing) {

			owner.dialog.releaseWebView();
			owner.dialog.dismiss();
			owner.dialog = null;
		}
        if(owner.loader != null){

            owner.loader.loadAd();
        }

        owner.isAdShowing = false;
}
}
