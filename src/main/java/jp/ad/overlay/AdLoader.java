/*
 * Fetches and checks ad JSON over HTTP, and builds the request URL from the zone sid, orientation
 * and show count. loadAd starts an AdLoadTask only when the shared status holder's tryWait allows
 * it, joining the remembered ad ids into the request. errorCode keeps the last failure reason, and
 * AdManager reads it to choose an error message. AdLoadTask and BeaconPostTask get this loader as
 * their owner. cleanup ends the status and deletes the cached data and image files stored under
 * sid-based keys.
 */
package jp.ad.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import jp.a.a.web.CookieSyncer;
import jp.a.a.web.HttpLoader;

public class  AdLoader{


	/**
	 * Static, so the flag is shared by every loader instance, and setRequesting overwrites it for
	 * all of them.
	 */
	static boolean firstSetup  = true;

	static void setRequesting(boolean requesting) {
		firstSetup = requesting;
	}


	private AdLoadTask requestTask;

	/** 表示した回数*/
	int showCount = 0;
	/** AD ID リスト*/
	List<Integer> adIdList  = new ArrayList<>();

	private OrientationMode adOrientation = OrientationMode.Auto;

	Context context = null;

	String sid = "";

	/**
	 * One HttpLoader serves both JSON fetches and bitmap downloads, and its getStatus supplies
	 * errorCode after a failed call.
	 */
	HttpLoader cache = new HttpLoader();


	final String tag = AdLoader.class.getSimpleName();

	/** 広告　J SON　DATA*/
	AdInfo adData = null;

	/**
	 * 広告DATAのステータスを保持する
	 */
	protected final AdStatusHolder status = new AdStatusHolder(this, (byte) 0);

	/**
	 * 0 means no recorded failure. requestAdData and loadBitmap overwrite it, and AdManager.show
	 * collapses any nonzero value to 1 before the next load.
	 */
	int errorCode = 0;

	AdContentType adType = AdContentType.None;


	/**
	 * AdLoader constructor
	 */
	public AdLoader(Context context, String sid ,OrientationMode orientation){

		this.context = context;
		this.sid  = sid;
		this.adOrientation = orientation;
	}


	/**
	 * Returns null on failure and then copies the HTTP status into errorCode. A success leaves
	 * errorCode unchanged.
	 */
	Bitmap loadBitmap(String url) {
		Bitmap bitmap = cache.downloadBitmap(url);
		if (bitmap == null) {
			errorCode = cache.getStatus();
		}
		return bitmap;
	}


	/**
	 * Returns the checked JSON text or null. An empty response stores the HTTP status as
	 * errorCode, and a literal "{}" is fetched again as plain text. Parsed data needs a non-empty
	 * type and impid and a nonzero aid. "img" also needs href, src and an action type; "html"
	 * needs an action type and an iframe location. For example, "img" with an empty src sets
	 * errorCode 14 and returns null. An unknown type with valid common fields falls to default and
	 * returns null without changing errorCode.
	 */
	String requestAdData(Context context, String url) {

		adData = null;
		String readJSON = "";
		boolean error =false;

		// Swaps the calling thread's StrictMode policy for permitAll so network access on it is
		// allowed. The policy stays in effect for that thread after the method returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

		try {

			readJSON = cache.fetch(context, url, new CookieSyncer());

			Log.d(tag, "Response responseString: " + readJSON);

			if(readJSON != null && !readJSON.equals(""))
			{


			if("{}".equals(readJSON))
			{
				errorCode = cache.getStatus();
				readJSON = cache.fetchText(url);
				Log.d(tag, "Response readJSON: " + readJSON);
			}
			Log.d(tag, "Response JSON: " + readJSON);

			adData = AdInfoParser.parse(readJSON);

			if (adData == null) {
				errorCode = 9;

			}
			else{

				// type stays empty whenever a common field check fails, so the switch falls to
				// default and the result is nulled.
				String type = "";
				if(adData.getType() != null && !(adData.getType()).equals("")){
					if(!(adData.getImpid() != null && !(adData.getImpid()).equals("")))
					{
						errorCode = 10;
					}
					else if(adData.getAid() == 0)
					{
						errorCode = 10;
					}
					else{type = adData.getType();}
				}
				else{
					errorCode = 10;
				}

				switch (type) {
				case "img":
					if (!(adData.getHref() != null && !(adData.getHref()).equals(""))) {
						errorCode = 12;
					} else if (!(adData.getSrc() != null && !(adData.getSrc()).equals(""))) {
						errorCode = 14;
					} else if (adData.getActionType() == null) {
						errorCode = 10;
					} else {
						error = true;
					}
					break;
				case "html":
					if (adData.getActionType() == null) {
						errorCode = 10;
					} else if (!(adData.getIframeLocation() != null && !(adData
					.getIframeLocation().equals("")))) {
						errorCode = 11;
					} else {
						error = true;
					}
					break;

				default:
					break;
					}
				}
				// error is true only when every check for "img" or "html" passed.
				if (!error) {
					readJSON = null;
				}
			}
			else
			{
				errorCode = cache.getStatus();
				readJSON = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception thrown by the fetch, the parse or the checks ends here with errorCode
			// 7.
			errorCode = 7;
		}

		return readJSON;


	}


	/**
	 * Copies in 10000-byte chunks until read returns -1. Neither stream is closed here.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[10000];
		while (true) {
			int read = in.read(buffer);
			if (read == -1) {
				return;
			}
			out.write(buffer, 0, read);
		}
	}


	/**
	 * Keeps each id at most once, in insertion order. loadAd later joins the list with "|".
	 */
	void addAdId(int adId) {
		if (!adIdList.contains(adId)) {
			adIdList.add(Integer.valueOf(adId));
		}
	}


	/**
	 * ファイルを "_TEMP" 付きの名前でアプリのファイル領域へ複製します。
	 */
	void copyTempFile(Context context, File file, String name) {
		File filesDir = context.getFilesDir();
		File tempFile = new File(filesDir, name + "_TEMP");
		try (InputStream in = new BufferedInputStream(new FileInputStream(file));
				OutputStream out = new FileOutputStream(tempFile)) {
			copyStream(in, out);
			out.flush();
		} catch (IOException e) {
			// An existing temp file is overwritten, and a failure is only logged, so callers get
			// no signal.
			Log.e(tag, "copyTempFile : Failed to copy asset file: " + name, e);
		}
	}


	void countShow() {
		showCount++;
		Log.d(tag, "adShow Count = " + showCount);
	}


	/**
	 * 画面の向きを取得
	 * @param activity アクティビティ
	 * @return 画面の向き
	 */
	public final String getOrientationName(Context activity)
	{
		// Auto is resolved from the context's current configuration. Anything that is not
		// landscape maps to "portrait".
		OrientationMode orientation = adOrientation;
		if (OrientationMode.Auto == orientation) {
			// 自動判定
			if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
				orientation = OrientationMode.Landscape;
			} else {
				orientation = OrientationMode.Portrait;
			}
		}
		if (OrientationMode.Landscape == orientation) {
			return "landscape";
		} else {
			return "portrait";
		}
	}


	/**
	 * リクエストURLを構築
	 * @param sid ZONEのSID
	 * @param orientarion 画面の向き
	 * @param showCount 表示回数
	 * @return リクエストURL
	 */
	public final String buildRequestUrl(String sid, String orientarion, int showCount, String baner)
	{
		// Stays empty when sid is null or empty. Otherwise sid "abc", orientation "portrait",
		// count 2 and an empty baner give the query
		// sid=abc&version=2.7&orientation=portrait&app=1&count=2&mimp=1.
		String requestUrl = "";

		if(sid == null || "".equals(sid)){
			Log.e(tag ,"SID= NULL");
		}
		else{
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("https");
			builder.authority("d.service.example");
			builder.path("/ad/json/");
			builder.appendQueryParameter("sid", sid);
			builder.appendQueryParameter("version", "2.7");
			if (orientarion != null && !"".equals(orientarion)) {
				builder.appendQueryParameter("orientation", orientarion);
			}
			builder.appendQueryParameter("app", Integer.toString(1));
			builder.appendQueryParameter("count", Integer.toString(showCount));
			if(!"".equals(baner)){
				builder.appendQueryParameter("aid", baner);
			}

			builder.appendQueryParameter("mimp", "1");
			requestUrl = builder.build().toString();
		}

		return requestUrl;
	}








	protected final int getErrorCode(){
		return errorCode;
	}

	protected final void setErrorCode(int error  ){
		errorCode =  error;
	}

	public final void requestAd(String impid)
	{
		new BeaconPostTask(this, (byte) 0).execute(impid);
	}



	public final void setAdType(AdContentType adType)
	{
		this.adType = adType;
	}

	public final AdContentType getAdType()
	{
		return adType;
	}



	/**
	 * 広告情報を読み込みします。
	 */
	public final void loadAd()
	{
		// Starts a request only when status.tryWait() returns true and a context exists. For ids
		// 1, 5 and 9 the task receives "1|5|9". If the executor rejects the task, the status
		// becomes Failed.
		if (status.tryWait()) {

			if(context != null){

			try {

				String s = "";
				StringBuilder result = new StringBuilder();
				boolean isFirst = true;

				for (Integer adIdValue : adIdList) {
					if (!isFirst) {
						result.append("|");
					}

					result.append(adIdValue);

					isFirst = false;
				}

				s = result.toString();

				Log.d(tag ,"adIdList : " +  s);

				requestTask = new AdLoadTask(this , s);
				requestTask.execute();

			} catch (RejectedExecutionException e) {
				Log.i(tag, "request failed");
				status.setState(AdStatus.Failed);
			}
			}
		}
	}








	/**
	 * Both file keys embed the sid, so separate zones keep separate caches. cleanup deletes each
	 * key and its _TEMP copy.
	 */
	public final String getOptDataKey() {
		return "__bead_opt_data__"+sid;
	}


	protected final String getOptImageKey() {
		return "__bead_opt_image__"+sid;
	}



	/**
	 * 広告データを破棄します
	 */
	protected final void cleanup() {
		// With adType reset to None, buildDialog takes its error branch until the type is set
		// again.
		status.setState(AdStatus.Ended);
		adType = AdContentType.None;
		if (context != null) {
			context.deleteFile(getOptDataKey());
			context.deleteFile(getOptDataKey() + "_TEMP");
			context.deleteFile(getOptImageKey());
			context.deleteFile(getOptImageKey() + "_TEMP");
		}

	}



}
