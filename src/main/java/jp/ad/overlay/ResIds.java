package jp.ad.overlay;

/**
 * 広告に付与するResource Idが含まれるクラス
 * 
 */
public final class ResIds {

	// ===========================================================
	// Constants
	// ===========================================================

	/**
	 * アドオーバーレイに使用するリソースID
	 */
	public static int layoutId = 2131492969;

}
