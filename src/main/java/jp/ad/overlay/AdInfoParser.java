/*
 * Turns one JSON ad response into an AdInfo, copying only the keys present in the object, so
 * absent keys leave their field at null or 0. Null or empty input and any JSONException, including
 * a present key whose value cannot be read as the requested type, produce null.
 */
package jp.ad.overlay;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告情報パーサー
 * 
 */
final class AdInfoParser {

	// ===========================================================
	// Fields
	// ===========================================================
	private static final String TAG = AdInfoParser.class.getSimpleName();

	// ===========================================================
	// Constructors
	// ===========================================================

	private AdInfoParser(){}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * 広告情報の解析を行う。
	 * 
	 * @param source , 解析する広告情報を表した JSON文字列。
	 * @return AdInfo の解析結果
	 */
	public static AdInfo parse(String source) {
		AdInfo ad = null;
		// Null and empty input both skip parsing, log, and return null.
		if(source != null && !"".equals(source)){
			try {
				JSONObject json = new JSONObject(source);
				ad = new AdInfo();

				if(json.has("href")){
					ad.setHref(json.getString("href"));
				}
				if(json.has("src")){
					ad.setSrc(json.getString("src"));
				}
				if(json.has("aid")){
					// getInt also coerces a numeric string, so "42" becomes 42; a non-numeric
					// value throws, and the whole parse then returns null.
					ad.setAid(json.getInt("aid"));
				}
				if(json.has("action_type")){
					ad.setActionType(json.getString("action_type"));
				}
				if(json.has("impid")){
					ad.setImpid(json.getString("impid"));
				}
				if(json.has("type")){
					ad.setType(json.getString("type"));
				}
				if(json.has("iframeLocation")){
					ad.setIframeLocation(json.getString("iframeLocation"));
				}

                ad.setReserved1("");
                ad.setReserved2("0");
                ad.setReserved3("6");
                ad.setReserved4("1");
                ad.setReserved5("");
			} catch (JSONException e) {
				Log.e(TAG, "Parser Error :" + e.toString());
				// The partly filled AdInfo is discarded, so a caller gets either a fully parsed
				// object or null.
				ad = null;
			}
		}else{
			Log.e(TAG, "Souce is null");
		}
		return ad;
	}

}
