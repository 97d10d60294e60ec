/*
 * Copies cookies between the WebView cookie store and an Apache HttpClient for one fixed host.
 * Before a request, the stored cookies become client cookies that share one domain, the root path
 * and an optional expiry. After a successful response, the client's cookies are written back to
 * the WebView store and persisted. The expiry travels as an extra "expiry" entry in epoch
 * milliseconds, which parseExpiry reads back and removes from the map.
 */
package jp.a.a.web;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieSyncer implements HttpClientCallback {

	private final String tag = CookieSyncer.class.getSimpleName();

	@Override
	@SuppressWarnings("deprecation")
	public final void applyCookies(final HttpClient client) {
		Map<String, String> cookies = HttpLoader.getCookies();
		if (cookies != null) {
			Log.d(tag, "Cookiestring: " + cookies.toString());
			// Removes a non-empty expiry entry from the map, so the loop below doesn't turn it
			// into a cookie; 0 means it was absent or not numeric.
			long ex = HttpLoader.parseExpiry(cookies);
			Date xd = null;
			if (ex > 0) {
				xd = new Date(ex);
			}
			for (Map.Entry<String, String> c : cookies.entrySet()) {
				BasicClientCookie cookie = new BasicClientCookie(c.getKey(), c.getValue());
				cookie.setDomain(".cookiehost.example");
				cookie.setPath("/");
				// Only a positive expiry is set; otherwise the cookie keeps no expiry date.
				if (xd != null)
					cookie.setExpiryDate(xd);
				((AbstractHttpClient) client).getCookieStore().addCookie(cookie);

			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void saveCookies(final DefaultHttpClient client) {
		CookieStore cookieStore = client.getCookieStore();
		if (cookieStore != null) {
			List<Cookie> cookies = cookieStore.getCookies();
			for (Cookie c : cookies) {
				try {
					String setCookieStr = c.getName() + "=" + c.getValue();
					CookieManager cmanager = CookieManager.getInstance();
					cmanager.setCookie(".cookiehost.example", setCookieStr);
					if (c.getExpiryDate() != null) {
						// Stored as its own cookie named expiry, holding the millisecond time, so
						// getCookies and parseExpiry can read it back on the next request.
						String expiry = "expiry=" + c.getExpiryDate().getTime();
						cmanager.setCookie(".cookiehost.example", expiry);
					}
					// Persisting runs once for each cookie, inside the loop.
					if (android.os.Build.VERSION.SDK_INT < 21) {
						// Below API 21 - synchronize
						CookieSyncManager.getInstance().sync();
					} else {
						// API 21 and higher - flush()
						cmanager.flush();
					}
				} catch (Exception ex) {
					// A failure on one cookie is logged, and the loop goes on to the next one.
					Log.i(tag, "cookie error");
				}
			}
		}
	}
}
