/*
 * Reads a stored banner from shared preferences and the app's files directory, returning it only
 * when both the link and the image are present; the class is also a dialog whose click handler
 * closes it.
 */
package jp.zenralia.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import jp.zenralia.ringtap.R;

/**
 * ピックアップバナーローダー
 */
public final class PickupBannerLoader extends Dialog implements View.OnClickListener {
	/**
	 * Last index passed to load; any value below 2 selects the plain preferences name.
	 */
	private static int adIndex = 1;

	/**
	 * Returns null if the URL key is missing, the file key is missing, or the file fails to
	 * decode; index 3 reads preferences "AdData3", while 0 or 1 read "AdData".
	 */
	public static PickupBanner load(Context context, int index) {
			adIndex = index;
			final SharedPreferences prefs = context.getSharedPreferences(
				(2 <= adIndex) ? "AdData" + adIndex : "AdData"
			, 0);

			final String url = prefs.getString("AdUrl", null);
			Bitmap bmp = null;
			final String imgFile = prefs.getString("AdFile", null);
			if(null != imgFile){
				bmp = BitmapFactory.decodeFile(context.getFilesDir().getPath() + "/" + imgFile);
			}

			PickupBanner banner = null;
			if(null != url && null != bmp){
				banner = new PickupBanner();
				banner.url = url;
				banner.image = bmp;
			}
			return banner;
	}

	@Override
	public final void onClick(View view) {
		if(findViewById(R.id.imageAd) == view){
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(null));
			getContext().startActivity(intent);
		}
		// Any click closes the dialog, whether or not it was on the banner image.
		cancel();
	}

	protected PickupBannerLoader() {
		super(null);
	}
}
