/*
 * Coordinates an overlay ad for one zone sid. init creates the AdLoader, installs an orientation
 * watcher and the user agent once, and starts the first load. show counts calls through AdUtil
 * under the sid, and once the count reaches showInterval it builds and shows an AdDialog, then
 * triggers the next load. Dialog content comes from JSON cached under the loader's data key,
 * either the main copy or the _TEMP copy depending on the loader's content type. Errors go out as
 * local broadcasts on one action with a text extra. destroy tears down the loader, dialog and
 * listener and marks the manager ended.
 */
package jp.ad.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import jp.a.a.web.HttpLoader;
import jp.a.a.web.ImageCache;
import jp.valmedex.banner.AdDialog;
import jp.a.a.web.AdUtil;

public final class AdManager extends Application{

	/** 前回の画面の向き　*/
	Orientation lastOrientation = Orientation.Portrait;
	/** 画面の向き　*/
	Orientation orientation = Orientation.Portrait;

	public Activity activity = null;
	/**
	 * Shared with AdDialogCallback and OrientationWatcher, which clear it when they dismiss the
	 * dialog. show reports error 5 while it is true.
	 */
	boolean isAdShowing = false;

	final String tag = AdManager.class.getSimpleName();

	AdDialog dialog = null;

	/** ダイアログ広告の種類　*/
	private AdType adType = AdType.Optional;

	/** 広告のSID*/
	private String sid = "";

	private OrientationMode orientationMode = OrientationMode.Auto;

	private boolean isInitialized = false;

	AdLoader loader = null;

	private boolean isEnded = false;

	private int showCount = 0;
	/**
	 * The number of counted show calls needed before a dialog appears. show raises values at or
	 * below 0 to 1.
	 */
	private int showInterval = 1;

	View.OnClickListener onClickListener = null;


	private Context context = null;

	private Timer timer = null;

	private String willShowAction = "BeadWillShowNotification";
	private String didShowAction = "BeadDidShowNotification";

	private OrientationEventListener orientationListener = null;


	private AdManager(String sid, AdType adType) {
		super();

		this.adType = adType;
		this.sid = sid;

	}


	/**
	 * An Exit manager builds a dialog even without data, while an Optional one gets null. After a
	 * dialog is built from data, the persisted count resets to 0. For example, with showInterval 3
	 * the next two show calls display nothing and the third shows again. For a known content type,
	 * the cached impid is then sent as a beacon if the network is up.
	 */
	private AdDialog createAdDialog(Activity activity, JSONObject adData, AdContentType adType){

		AdDialog dialog = null;
		AdType adtype = this.adType;

		switch(adtype)
		{
		case Exit:

			if(adData != null){
				dialog = new AdDialog(activity, createCallback(activity));
				dialog.showContent(activity, sid, adData, adtype, adType);
			}
			else{

				dialog = new AdDialog(activity, createCallback(activity));
				// Only the no-data Exit dialog gets the window animation from ResIds.layoutId.
				dialog.getWindow().getAttributes().windowAnimations = ResIds.layoutId;
				dialog.showContent(activity,sid, adData, adtype, adType);
			}
			break;
		case Optional:

			if(adData != null)
			{
				dialog = new AdDialog(activity, createCallback(activity));
				dialog.showContent(activity,sid, adData, adtype, adType);
			}
		}
		if(adData != null && dialog == null){

			showError(15);
		}
		else if(adData != null){

			showCount = 0;
			AdUtil.putShowCount(activity.getApplicationContext(), sid, showCount );
			if(adType!= AdContentType.None){
				String dataStr = "";
				String impid = "";


				// Image and Html read the main data file. Every other type reaches the _TEMP copy,
				// matching buildDialog's choice of file.
				if(adType == AdContentType.Image || adType == AdContentType.Html )
				{

					dataStr = ImageCache.read(activity, loader.getOptDataKey());
				}else{

					dataStr = ImageCache.read(activity, loader.getOptDataKey() + "_TEMP");
					Log.d(tag ,"Use TEMP files for post (in sendPOST)" );
				}
				Log.d(tag ,"TEMP_DATA : " + dataStr );

				if(dataStr == null)
				{
					Log.d(tag ,"TEMP DATA DOES NOT EXIST" );
				}
				else{

					JSONObject json_temp = null;
					try {
						json_temp = new JSONObject(dataStr);
						impid = json_temp.getString("impid");
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed cached JSON skips the beacon but still returns the built
						// dialog.
						return dialog;
					}
					if(isNetworkConnected(activity))
					{
						loader.requestAd(impid);
					}
				}
			}
		}
		return dialog;
	}

	/**
	 * AdManagerのインスタンスを構築<br>
	 * @param sid 広告のSID
	 */

	public static  AdManager create(String sid, int showInterval, OrientationMode orientation)
	{
		// Every manager made here is Optional, so show needs a network connection on each attempt.
		AdManager manager = new AdManager(sid, AdType.Optional);
		manager.showInterval = showInterval;
		manager.orientationMode = orientation;
		return manager;
	}

	/**
	 * Show Bead Exit Advertisement Error
	 * エラーメッセージをブロードキャストする
	 * @param errorCode エラーコード
	 */
	private void showError(int errorCode){


		// Each code maps to a fixed message. Codes without a branch, such as 9, 15 and 17 used in
		// this class, get the broken-data message.
		if(errorCode == 4)
		{
			broadcastError(context, errorCode, "Sorry. It is Requesting Bead Advertising. Please wait several seconds.");

		}
		else if(errorCode == 1)
		{

			broadcastError(context, errorCode, "Sorry. It is Requesting Bead Advertising. Please wait several seconds.");

		}
		else if(errorCode == 4)
		{

			broadcastError(context, errorCode, "You still called \"endAd()\"; You don't call endAd() before you call \"showXXXAd()\" & \"requestAd()\" & \"showAd()\"");

		}

		else if(errorCode == 3)
		{

			broadcastError(context, errorCode, "This zone does not initialized . Please check you call \"createAdTypeInstance(Your Sid)\" & \"requestAd(this) \"");

		}

		else if(errorCode == 5)
		{

			broadcastError(context, errorCode, "This device still show Bead Advertisement Dialog.");

		}
		else if(errorCode == 2){

			broadcastError(context, errorCode, "This zone does not set Sid. Please set your sid in your app");

		}

		else if(errorCode == 6){

			broadcastError(context, errorCode, "This device cannot connect to Internet. Please be enable to connect Internet");

		}


		else{


			broadcastError(context, errorCode, "Sorry. Bead Advertisement Data is broken.");

		}
	}

	private void broadcastError(Context context, int code, String description){

		// The code and the description travel as one string in a single extra, on the same action
		// and extra names that broadcastMessage uses.
		String errorMessage = "BeadDidFailed Code : " + code + " Description : " + description;
		Log.d(tag ,"Broadcasting message  sendMessage: " +  errorMessage);
		Intent intent = new Intent();
		// Add extras to the bundle
		intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
		intent.putExtra("jp.beyond.MESSAGE_EXTRA", errorMessage);
		// Send the broadcast
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}


	private void broadcastMessage(Context context, String message){

		Log.d(tag ,"Broadcasting message  sendMessage: " +  message);
		Intent intent = new Intent();
		// Add extras to the bundle
		intent.setAction("jp.beyond.MESSAGE_RECEIVED_ACTION");
		intent.putExtra("jp.beyond.MESSAGE_EXTRA", message);
		// Send the broadcast
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}


	/**
	 * True if any Wi-Fi or mobile network reports both connected and available. Other network
	 * types are not checked.
	 */
	static private boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = manager.getAllNetworkInfo();
		boolean isWifi = false;
		boolean isConn = false;
		if(infos != null) {
			for(NetworkInfo info:infos) {
				if(info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected() && info.isAvailable()) {
					isWifi = true;
				}
				if(info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected() && info.isAvailable()) {
					isConn = true;
				}
			}
		}
		if(false == (isWifi || isConn)) {
			return false;
		}
		return true;
	}

	/**
	 * Chooses the cached JSON by the loader's content type, and an unknown type first reports the
	 * loader's errorCode. Missing data or JSON that fails to parse (error 9) both pass null on to
	 * createAdDialog, which builds a dialog only for Exit managers.
	 */
	final AdDialog buildDialog(Activity activity) {
		AdDialog dialog = null;
		String dataStr = null;
		JSONObject json = null;
		AdContentType adType = loader.getAdType();
		if(adType == AdContentType.Image || adType == AdContentType.Html)
		{

			dataStr = ImageCache.read(activity, loader.getOptDataKey());
			Log.i(tag, "show adData Requested");

		}
		else if(adType == AdContentType.ImageTemp || adType == AdContentType.HtmlTemp)
		{

			dataStr = ImageCache.read(activity, loader.getOptDataKey() + "_TEMP");
			Log.i(tag, "show adData Temp" );
		}
		else{

			showError(loader.getErrorCode());
		}

		if(dataStr == null)
		{
			dialog = createAdDialog(activity,  null, adType);

		}
		else{

			try {
				json = new JSONObject(dataStr);
			} catch (JSONException e1) {
				showError(9);
			}
			dialog = createAdDialog(activity,  json, adType);

		}




		return dialog;
	}

	private jp.valmedex.banner.AdDialogCallback createCallback(Activity activity) {

		return new AdDialogCallback(this, activity);
	}


	/**
	 * 広告のオブジェクトを破棄します。
	 */

	public final void destroy() {

		if (loader != null)
		{
			loader.cleanup();
		}

		if(dialog != null)
		{

			dialog.releaseWebView();
			dialog.dismiss();
			dialog = null;

		}

		if(orientationListener != null)
		{
			orientationListener.disable();
			orientationListener = null;
		}
		// With the flag cleared, the next init installs a new orientation watcher and repeats the
		// user-agent and cookie setup.
		isInitialized = false;


		loader = null;
		CookieHelper.init();
		Log.i(tag, "AD Method Delete");




		Log.i(tag ,"end");

		// While ended, show returns false with error 4 until init clears the flag.
		isEnded = true;
	}

	/**
	 * 広告の初期化を実行
	 * @param activity アクティビティ
	 */

	public final void init(Activity activity) {

		isEnded = false;
		context = activity;
		if(Build.VERSION.SDK_INT < 14)
		{

			Log.e(tag, "Bead SDK doesn't allow your android sdk version.");

		}
		else if( sid == null || "".equals(sid))
		{
			Log.e(tag ,"SID = NULL");

		}
		else if(sid != null && !"".equals(sid))
		{
			loader = new AdLoader(activity, sid, orientationMode);

			// On a repeat init only the loader is replaced. The listener, user agent and cookie
			// setup from the first init are kept.
			if(isInitialized){

				Log.d(tag, "First Setting Done");
			}
			else{

				OrientationEventListener listener = new OrientationWatcher(this, activity, 0, activity);
			    listener.enable();
			    orientationListener = listener;

				// A throwaway WebView is created only to read the default user agent string and is
				// destroyed at once. HttpLoader then receives that string through setUserAgent.
				WebView webView = new WebView(context);
				String userAgent = webView.getSettings().getUserAgentString();
				webView.stopLoading(); // Stop all operations in webview asap
				ViewGroup vg = (ViewGroup) webView.getParent(); // Get parent group
				webView.clearHistory(); // Clear all histories
				webView.clearCache(true); // Clear all cache
				if (vg != null) // For safety check
					vg.removeView(webView);// Remove webview from its parent.
				webView.destroy(); // Destroy the webview.
				HttpLoader.setUserAgent(userAgent);
				CookieHelper.start(activity);
				isInitialized = true;
			}
			loader.loadAd();
		}

	}

	@Override
	public final void onCreate() {
		super.onCreate();
	}

	/**
	 * 広告を表示します
	 * @param activity アクティビティ
	 * @return 広告を表示したかを示す
	 */

	public final boolean show(Activity activity)
	{
		boolean shown = false;

		// Checks run in order: ended (4), missing sid (2), no loader (3), already showing (5).
		// Only the last case still reaches the error collapse and reload below.
		if(isEnded)
		{
			showError(4);
			return false;
		}
		if(sid == null || sid.equals("")){
			showError(2);
		}else{

		if(loader == null)
		{
			Log.e(tag, "Your APP is not Connecting BEAD SDK");

			showError(3);

		}

		else
		{
			if(! isAdShowing)
			{

				switch(adType)
				{

				case Exit:


					this.activity = activity;

					// Unlike the Optional path, this path needs no network connection to count and
					// show.
					showCount = AdUtil.getShowCount(activity.getApplicationContext(),sid );
					showCount ++;
					AdUtil.putShowCount(activity.getApplicationContext(), sid, showCount );


					if(showInterval <= 0){

						showInterval = 1;
					}
					if(showCount >= showInterval)
					{
						dialog = buildDialog(activity);

						if(dialog != null )
						{
							// Only this path checks dialog.isShowing before showing and
							// broadcasting.
							if(!dialog.isShowing()){

								broadcastMessage(activity, willShowAction);
								dialog.show();
								broadcastMessage(activity, didShowAction);

								isAdShowing = true;

								shown = true;
							}

						}

					}
					break;

				case Optional:


					this.activity = activity;

					if(isNetworkConnected(activity))
					{
						showCount = AdUtil.getShowCount(activity.getApplicationContext(), sid );
						showCount ++;
						AdUtil.putShowCount(activity.getApplicationContext(), sid, showCount );

						if(showInterval <= 0){

							showInterval = 1;
						}

						if(showCount >= showInterval)
						{

							dialog = buildDialog(activity);

							if(dialog != null ){

								broadcastMessage(activity, willShowAction);
								dialog.show();
								broadcastMessage(activity, didShowAction);

								isAdShowing = true;
								shown = true;

							}

						}

					}
					break;
				default:
					showError(17);
				}
			}else{
				showError(5);
			}

			// A nonzero failure code becomes 1, so a later buildDialog that reaches its error
			// branch reports the request-pending message unless the new load records another code.
			if(loader.getErrorCode() != 0){
				loader.setErrorCode(1);
			}

			// Every show that reaches a loader starts another load attempt, whether or not a
			// dialog appeared.
			loader.loadAd();
		}
		}

		return shown;
	}


}
