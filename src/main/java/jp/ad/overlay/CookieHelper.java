package jp.ad.overlay;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

final class CookieHelper {

    // ===========================================================
    // Static Fields
    // ===========================================================

    /**
     * Log tag
     */
    static final String TAG = CookieHelper.class.getSimpleName();

    // ===========================================================
    // Constructors
    // ===========================================================

    private CookieHelper() {}

    // ===========================================================
    // Methods
    // ===========================================================

    public static void init() {
    }

    /**
     * This method fetches the advertising ID in order to set a Cookie.
     *
     * @param context
     */
    public static void start(Context context) {
        // The ID is fetched off the main thread. The cookie is written in onPostExecute whether or
        // not an ID was obtained.
        new AdIdFetchTask(context).execute();
    }

    /**
     * Stores the given advertising ID as the uid cookie.
     *
     * @param context
     * @param adId advertising ID, may be null
     */
    static void setUidCookie(Context context, String adId) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // String concatenation turns a null adId into the text "uid=null".
            String cookie = "uid=" + adId;
            // CookieSyncManager must be created before getInstance, or getInstance throws
            // IllegalStateException.
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().startSync();

            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(".tracker-net.example", cookie);

            // Before API 21 CookieSyncManager persists cookies. From API 21 CookieManager.flush
            // does.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }

        } catch (Exception e) {
            // Any failure is logged and swallowed, and no cookie is guaranteed to be set.
            Log.e(TAG, "setCookie error");
            e.printStackTrace();
        }
    }

    /**
     * Returns whether Cookie contains uid information.
     *
     * @return Boolean : true uid Cookie ，false otherwise
     */
    public static Boolean hasUidCookie() {

        if (!CookieManager.getInstance().hasCookies()) {
            return false;
        }

        String cookies = CookieManager.getInstance().getCookie(".tracker-net.example");

        // This is a substring test, so a cookie such as "xuid=1" also counts.
        if (cookies != null && cookies.contains("uid=")) {
            return true;
        }

        return false;

    }

}
