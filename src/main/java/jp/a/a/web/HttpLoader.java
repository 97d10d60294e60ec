/*
 * Fetches text and bitmaps over HTTP and reads the WebView cookies for a fixed host into a map.
 * fetch checks the URL and the network, lets an optional HttpClientCallback add cookies, and sends
 * one GET with the shared user agent and long timeouts. On HTTP 200 it joins the body's lines,
 * saves the cookies back and returns the text. On failure it returns null and records a numeric
 * code that getStatus reads. fetchText is a simpler static variant that returns an empty string on
 * failure, and downloadBitmap also records a code when it fails.
 */
package jp.a.a.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP通信クライアント 対応HTTPメソッド：GET
 */

public class HttpLoader {

	private final static String logTag = "Bead_" + HttpLoader.class.getSimpleName();
	/**
	 * Shared by every instance and sent only when non-null.
	 */
	private static String userAgent = null;
	/**
	 * Last result code from fetch or downloadBitmap: 6 no network, 7 empty URL or request failure,
	 * 8 non-200 response, 13 bitmap download failed, 14 empty image URL; a successful call leaves
	 * it unchanged.
	 */
	private int status;
	
	/**
	 * Returns the expiry value as a long, or 0 when it is absent, empty or not numeric; the
	 * finally block removes a non-empty entry even after a parse error, so the map must be
	 * mutable.
	 */
	public static long parseExpiry(final Map<String, String> c) {
		String exstr = c.get("expiry");
		long ex = 0;
		if (exstr != null && !"".equals(exstr)) {
			try {
				ex = Long.parseLong(exstr);
			} catch (final NumberFormatException nfe) {
				AdUtil.warn(logTag, "parse error");
			} finally {
				c.remove("expiry");
			}
		}
		return ex;
	}
	
	@SuppressLint("UseSparseArrays")
	public static Map<String, String> getCookies() {
		String cookies = null;
		try {
			cookies = CookieManager.getInstance().getCookie(".cookiehost.example");
		} catch (Exception ex) {
			AdUtil.warn(logTag, "cookie error");
		}
		Map<String, String> map = null;
		if (cookies != null) {
			// Each part is trimmed and split at its first '=', so "a=b=c" maps a to "b=c"; parts
			// without '=' are dropped, and a repeated name keeps its last value.
			String[] splat = cookies.split("[;,]");
			map = new HashMap<String, String>();
			for (String ss : splat) {
				String[] sp = ss.trim().split("=", 2);
				if (sp.length >= 2) {
					map.put(sp[0], sp[1]);
				}
			}
		}
		return map;
	}

	public static void setUserAgent(final String userAgent) {
		HttpLoader.userAgent = userAgent;
	}

	/**
	 * ネットワークに接続されているかを確認します。</br>
	 * <p>
	 * WifiかMobileになっている場合はtrueを返します。
	 * 
	 * @param context
	 *            アプリ上のContext
	 * @return 1つでも接続されていればtrueを返します。
	 */
	@SuppressWarnings("deprecation")
	private static boolean isNetworkAvailable(final Context context) {
		boolean wf = false, mb = false;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A Wi-Fi or mobile network counts only when it is both connected and available; other
		// types are ignored.
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) {
			for (NetworkInfo ni : info) {
				// wifi
				if (ni.getType() == ConnectivityManager.TYPE_WIFI && ni.isConnected() &&
						ni.isAvailable()) {
					wf = true;
				}
				// mobileデータ
				if (ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.isConnected() &&
						ni.isAvailable()) {
					mb = true;
				}
			}
		}
		if (mb || wf)
			return true;
		return false;
	}

	/**
	 * Returns the body of a 200 response with its line breaks removed, since readLine strips them;
	 * any other status or an IO error gives an empty string, not null.
	 */
	public static String fetchText(final String url) {
		StringBuilder sb = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		// リクエストメッセージの取得
		HttpGet method = new HttpGet(url);
		try {
			// リクエストの実行、レスポンス取得
			HttpResponse response = httpClient.execute(method);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// httpStream
				InputStream is = response.getEntity().getContent();

				// Streamの読み込み
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(is));

				String inputStr;

				while ((inputStr = streamReader.readLine()) != null)
					sb.append(inputStr);
			} else {
				AdUtil.info(logTag, "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client and shuts its connections down here, whatever the
			// outcome.
			httpClient.getConnectionManager().shutdown();
		}

		return sb.toString();
	}

	/**
	 * テキスト情報をGETメソッドで送信します。
	 * 
	 * @param context
	 * 
	 * @param url
	 *            アクセスするURL
	 * @return 成功した場合は受信したStringデータ,<br>
	 *         失敗した場合はnull
	 */
	@SuppressWarnings("deprecation")
	public final String fetch(final Context context, final String url, final HttpClientCallback cb) {
		int retry = 0;
		// retry counts attempts and is passed to the retry policy on failure.
		RetryPolicy retryPolicy = new RetryPolicy(this);
		StringBuilder builder = new StringBuilder();
		// urlがnull,空文字の場合
		if (url == null || "".equals(url)) {
			this.status = 7;
			return null;
		}

		// ネットワークに接続されているかを確認
		boolean isNetwork = isNetworkAvailable(context);
		if (!isNetwork) {
			this.status = 6;
			return null;
		}

		HttpClient httpClient = new DefaultHttpClient();

		// リクエストメッセージの取得
		HttpGet httpget = new HttpGet(url);
		// Cookies must be added before execute to go out with the request; CookieSyncer casts the
		// client to AbstractHttpClient.
		if (cb != null) {
			cb.applyCookies(httpClient);
		}

		// UserAgent
		if (userAgent != null) {
			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
			AdUtil.debug(logTag, "[request] ua:" + userAgent);
		}

		// タイムアウト設定
		HttpParams params = httpget.getParams();
		// Both limits are 100000 ms, so up to 100 seconds to connect and again while waiting for
		// data.
		HttpConnectionParams.setConnectionTimeout(params, 100000);
		HttpConnectionParams.setSoTimeout(params, 100000);

		// The loop runs at most once: success clears requestFlag, and every failure returns.
		boolean requestFlag = true;
		while (requestFlag) {
			retry++;
			try {

				// リクエストの実行、レスポンス取得
				HttpResponse response = httpClient.execute(httpget);
				int httpStatus = response.getStatusLine().getStatusCode();
				AdUtil.debug(logTag, "[request] Status Code :" + httpStatus);

				if (httpStatus == HttpURLConnection.HTTP_OK) {
					// httpStream
					InputStream is = response.getEntity().getContent();

					// Streamの読み込み
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is));

					String inputStr;
					while ((inputStr = streamReader.readLine()) != null)
						builder.append(inputStr);
				} else {
					// Cookies are not saved for a non-200 response.
					this.status = 8;
					return null;
				}
				// Cookies are saved only after the whole body has been read.
				if (cb != null) {
					cb.saveCookies((DefaultHttpClient) httpClient);
				}
				requestFlag = false;

			} catch (Throwable e) {
				// the retry check result is not used; any failure ends the request
				retryPolicy.shouldRetry(retry);
				// Catching Throwable means errors from reading the body, casting the client or
				// saving cookies also end here with code 7, and any text already read is
				// discarded.
				this.status = 7;
				return null;
			} finally {
				// Releases the connection on every path, the response having been read or not.
				httpClient.getConnectionManager().shutdown();
			}
		}

		// Logs the full body at debug level before returning it.
		AdUtil.debug(logTag, "[response]getContent:" + builder.toString());

		return builder.toString();
	}

	public final void setStatus(final int status) {
		this.status = status;
	}

	public final int getStatus() {
		return this.status;
	}

	/**
	 * 指定した画像ファイルをダウンロードしてBitmapを返します。
	 * 
	 * @param src
	 * @return Bitmap 画像のbitmapデータ
	 */
	public final Bitmap downloadBitmap(final String src) {
		// Returns null when src is null or empty (status 14) or on an IO failure (13); if
		// decodeStream yields null, the size log throws NullPointerException, which also gives
		// status 13.
		Bitmap bmp = null;

		if (src != null && !"".equals(src)) {
			// 通信クラスの宣言
			HttpURLConnection connection = null;
			InputStream input;
			try {
				// 引数にあるurlよりHTTPコネッション取得
				URL imageurl = new URL(src);
				connection = (HttpURLConnection) imageurl.openConnection();
				// InputStreamの設定
				connection.setDoInput(true);
				AdUtil.debug(logTag, "[requestImage] CONNECTION setDoInput");
				// 接続
				connection.connect();
				AdUtil.debug(logTag, "[requestImage] CONNECTION connect");
				// InputStreamの作成
				input = connection.getInputStream();

				// 画像の取得作業
				Bitmap tBmp = BitmapFactory.decodeStream(input);
				bmp = tBmp;

				AdUtil.warn(logTag, "[requestImage] Width=" + tBmp.getWidth() + " Height=" + tBmp.getHeight());

				input.close();
				AdUtil.debug(logTag, "[requestImage] close");
			} catch (IOException ex) {
				this.status = 13;
				return null;
			} 
			catch (NullPointerException ex) {
				this.status = 13;
				return null;
			}
			finally {
				// Runs on every path, including the early returns from the catch blocks.
				if (connection != null)
					connection.disconnect();
			}
		} else {
			this.status = 14;
		}
		return bmp;
	}
}
