/*
 * Listens for sensor orientation events and compares the configuration's orientation with the last
 * one seen. On a change, when a uid cookie exists and an ad dialog is showing, it rebuilds that
 * dialog for the new layout and requests another ad. It writes AdManager's orientation, dialog and
 * isAdShowing fields directly.
 */
package jp.ad.overlay;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

final class OrientationWatcher extends OrientationEventListener
{
	private AdManager  owner;
	private Context context;


	OrientationWatcher(AdManager o, Context context,int rate ,Context con){

		// The listener registers with sensor delay 0 on the first context. The second context
		// supplies the configuration read on each event.
		super(context, 0);
		owner  = o;
		this.context = con;
	}


	@Override
	public final void onOrientationChanged(int orientation) {
		// 1 is Configuration.ORIENTATION_PORTRAIT, and every other value counts as landscape.
		if (1 == context.getResources().getConfiguration().orientation) {
			owner.orientation = Orientation.Portrait;
		}else{

			owner.orientation = Orientation.Landscape;
		}
		if (owner.orientation != owner.lastOrientation && CookieHelper.hasUidCookie()) {


			Log.d(owner.tag,"cOrientation : " + owner.orientation + " elastorientation : " + owner.lastOrientation);
			if(owner.isAdShowing)
			{
				Log.d(owner.tag,"isShowAD TRUE");
				if(owner.dialog != null){

					Log.d(owner.tag,"mDialog showed");

					owner.dialog.releaseWebView();
					owner.dialog.dismiss();
					owner.isAdShowing = false;
					owner.dialog = null;
					// Rebuilding reads the cached JSON again through buildDialog, with the
					// activity saved by the last show.
					owner.dialog =  owner.buildDialog(owner.activity);
					if(owner.dialog != null ){
						owner.dialog.show();
						owner.isAdShowing = true;
					}
					owner.loader.loadAd();

				}
			}
		}

		// Updated on every event, so a rotation skipped while the uid cookie is missing is not
		// replayed later.
		owner.lastOrientation = owner.orientation;




	}


}
