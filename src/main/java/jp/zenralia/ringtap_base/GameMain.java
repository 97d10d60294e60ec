/*
 * Serves as the title screen, wiring the play, site, sound and share buttons; it closes itself
 * during creation when isSpcertEnabled holds but checkLicense fails. When ads are allowed, it
 * shows a pickup banner, falling back to a bundled image and link if the loader returns nothing.
 * onClick turns each button into an Intent and starts it, ignoring any failure. The sound button
 * has no branch here, so it gets only what super.onClick does.
 */
package jp.zenralia.ringtap_base;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.zenralia.ad.PickupBanner;
import jp.zenralia.ad.PickupBannerLoader;
import jp.zenralia.ringtap.R;
import jp.zenralia.spcert.LicenseChecker;

public class GameMain extends SettingsActivity {

	private String bannerLink;
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		Intent intent = null;
		
		int id = view.getId();
		
		if (id == R.id.button_play) {
			intent = new Intent(this, ModeSelectActivity.class);
		} else if (id == R.id.button_site) {
			// versionName stays empty if the package lookup fails, so the site URL then ends with
			// "&v=".
			String versionName = "";
			try {
				PackageInfo pkgInfo = getPackageManager()
						.getPackageInfo(getPackageName(), 0);
				versionName = pkgInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("GameMain", "Package name not found", e);
			}
			Uri uri = Uri.parse(getString(R.string.open_site_base_url)
					+ getPackageName()
					+ "&v=" + versionName);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		} else if (id == R.id.ad_banner) {
			// bannerLink is set only in onCreate's banner branch, and the ad_banner click listener
			// is attached only in that same branch, once a bitmap exists.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLink));
		} else if (id == R.id.button_share) {
			String text = getString(R.string.app_name) + "\n";
			text += Uri.parse(getString(R.string.market_base_url)
					+ getPackageName()) + "\n";
			text += getString(R.string.share_app_msg);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, text);
			intent = Intent.createChooser(i, getString(R.string.share_app));
		}
		
		if (intent != null) {
			// Exceptions from startActivity, such as ActivityNotFoundException when no app handles
			// the Intent, are swallowed so a tap cannot crash this screen.
			try {
				startActivity(intent);
			} catch (Exception e) {}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.main);

		((Button)findViewById(R.id.button_play)).setOnClickListener(this);
		((Button)findViewById(R.id.button_site)).setOnClickListener(this);
		((Button)findViewById(R.id.button_sound)).setOnClickListener(this);
		((Button)findViewById(R.id.button_share)).setOnClickListener(this);
		
		// finish() does not return early, so the rest of onCreate still runs on this path.
		if (LicenseChecker.isSpcertEnabled(this)
				&& !LicenseChecker.checkLicense(this, 1)) {
			finish();
		}
		
		GameProgress.preloadSounds();

		GameProgress app = Application.getMainManager();
		if (!LicenseChecker.isSpcertEnabled(this) && !app.isAdRemoved()) {
			final Resources res = getResources();
			// pickup_ver is passed to the loader; a null result selects the bundled default image
			// and link instead.
			PickupBanner banner = PickupBannerLoader
					.load(getApplicationContext(),
							res.getInteger(R.integer.pickup_ver));
			Bitmap bmp = null;

			if (banner != null) {
				bmp = banner.image;
				bannerLink = banner.url;
			} else {
				bmp = BitmapFactory.decodeResource(res, R.drawable.pr_banner_default);
				bannerLink = res.getString(R.string.pr_banner_default);
			}
			

			// If decoding the default image also gives null, no image view is added and the banner
			// area gets no click listener.
			if (bmp != null) {
				ImageView banImageView = new ImageView(this);
				banImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				banImageView.setAdjustViewBounds(true);
				banImageView.setImageBitmap(bmp);
				
				ViewGroup adBanner = (ViewGroup)findViewById(R.id.ad_banner);
				adBanner.setOnClickListener(this);
				adBanner.addView(banImageView,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
