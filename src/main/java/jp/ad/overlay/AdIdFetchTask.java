/*
 * Fetches the advertising ID off the main thread and hands it to CookieHelper.setUidCookie, which
 * stores it as the uid cookie. doInBackground runs fetchAdId on a worker thread, and onPostExecute
 * then receives its result on the main thread. The ID is null when ad tracking is limited or when
 * any of the listed errors is caught, and the cookie call is still made in that case, with null.
 */
package jp.ad.overlay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * 広告IDの取得
 * 
 */
final class AdIdFetchTask extends AsyncTask<Void, Void, String> {

    // ===========================================================
    // Fields
    // ===========================================================
    private Context context;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * コンストラクタ
     * 
     * @param context
     */
    AdIdFetchTask(Context context) {
        super();
        // The context is used twice: for the Play services lookup on the worker thread and for the
        // cookie write in onPostExecute.
        this.context = context;
    }

    // ===========================================================
    // Implementation Methods
    // ===========================================================

    /**
     * 広告IDの取得
     * 
     * @return
     */
    private String fetchAdId() {
        String adId = null;
        Log.i("Bead-Cookie", "Getting ADID...");
        try {

            // getAdvertisingIdInfo blocks while it queries Play services, which is why it is only
            // reached from doInBackground.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            // limitがかかっている場合 null で返却
            if (adInfo.isLimitAdTrackingEnabled()) {
                Log.d(CookieHelper.TAG, "GooglePlayServices isLimitAdTrackingEnabled()");
                adId = null;
            } else {
                adId = adInfo.getId();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        // Stays null on every caught failure, so the caller cannot tell a failure apart from
        // limited tracking.
        return adId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchAdId();
    }

    @Override
    protected void onPostExecute(String result) {
        String adId = result;

        if (adId != null) {
            Log.d(CookieHelper.TAG, "ADID: " + adId);
            // 取得されたadIdを使ってCookieを設定する
            CookieHelper.setUidCookie(context, adId);
        } else {
            Log.d(CookieHelper.TAG, "ADID: cannot gain");
            // Null is passed on as is; setUidCookie builds its cookie by string concatenation,
            // which turns it into the text uid=null.
            CookieHelper.setUidCookie(context, null);
        }
    }

}
