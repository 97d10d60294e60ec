/*
 * Works out the stage count. It reads MapResourceID from the manifest meta-data. With a nonzero
 * ID, the count is the third varint of that raw resource. Otherwise one varint is read from the
 * private file mapdata.dat, and if that file can't be opened, the current count is written there
 * in the varint format that VarLongReader reads.
 */
package jp.zenralia.ringtap_base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MapLoader {
	// リソースID
	private int mapResId;
	// 合計ステージ数
	private int stageCount;

	Context appContext;

	MapLoader(Context context) {
		appContext = context.getApplicationContext();
	}

	// -------------------------------------------------------------------------
	public final void loadMapData() {
		Bundle metaData;
		String packageName = appContext.getApplicationInfo().packageName;
		
		try {
			PackageManager pm = appContext.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			metaData = ai.metaData;

			if (metaData != null) {
				// リソースIDを取得
				mapResId = metaData.getInt("MapResourceID");

				// アプリIDを取得
				int appId = metaData.getInt("AppId");

				// マップのステージ数を取得
				int maxStage = metaData.getInt("MaxStage");

				// タイトルID
				int topId = metaData.getInt("TopID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (mapResId == 0) {
			try {
				InputStream in = appContext.openFileInput("mapdata.dat");

				if (in != null) {
					try {
						// At end of file readVarLong returns -1, and that value becomes the stage
						// count.
						int oldCount = (int) VarLongReader.readVarLong(in);
						stageCount = oldCount;
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				// 読み込めなければ現在のステージ数を書き出す
				try {
					Context context = appContext;
					OutputStream out = context.openFileOutput("mapdata.dat", Context.MODE_PRIVATE);
					long maxValue;

					long relevantNumber = maxValue = stageCount;

					// Counts the 7-bit groups needed, with at least one byte even for 0; for
					// example, 300 needs 2.
					int byteRequired = 0;
					do {
						relevantNumber = relevantNumber >> 7;
						++byteRequired;
					} while (relevantNumber > 0);

					// 7ビットずつ、最後以外のバイトは最上位ビットを立てて書く
					byte[] buf = new byte[byteRequired];
					for (int i = buf.length-1; i >= 0; --i) {
						// The buffer is filled from the end with the low 7 bits plus 128, and then
						// the last byte loses its top bit so that only it ends the number. For 300
						// this gives 0x82 followed by 0x2C.
						buf[i] = (byte) (128 + maxValue % 128);
						maxValue = maxValue >> 7;
					}
					buf[buf.length-1] -= 128;

					out.write(buf);
					int count = buf.length;
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			InputStream is = null;
			try {
				if (mapResId != 0) {
					Resources r = appContext.getResources();
					is = r.openRawResource(mapResId);
				} else {
					is = new BufferedInputStream(appContext.openFileInput("map.dat"));
				}

				if (is != null) {
					// The first two varints are skipped, the third is the stage count, and the
					// last two are read and discarded.
					VarLongReader.readVarLong(is);
					VarLongReader.readVarLong(is);
					long s = VarLongReader.readVarLong(is); // ステージ数
					stageCount = (int) s;

					VarLongReader.readVarLong(is);
					VarLongReader.readVarLong(is);

					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// -------------------------------------------------------------------------
	final int getStageCount() {
		return stageCount;
	}
	// -------------------------------------------------------------------------
}
