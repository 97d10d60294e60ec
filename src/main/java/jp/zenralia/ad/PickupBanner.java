/*
 * Holds one pickup banner: the decoded image and the link it opens.
 */
package jp.zenralia.ad;

import android.graphics.Bitmap;

/**
 * ピックアップバナー用グラフィックオブジェクト
 */
public final class PickupBanner {
	// ' ==================================================
	// ' 変数
	public Bitmap image;
	public String url;
}
