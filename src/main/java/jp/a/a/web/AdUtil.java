package jp.a.a.web;

import android.content.Context;
import android.util.Log;

/**
 * Helper of the ad code: log lines, dp to pixels, and the show count kept per sid.
 */
public final class AdUtil {

	private static final String PREFS = "jp.ad.overlay.show_count";

	private AdUtil() {
	}

	/** Debug log line. */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** Info log line. */
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** Warning log line. */
	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	/** Turns dp into pixels by the display density. */
	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The show count stored for sid, 0 when none. */
	public static int getShowCount(Context context, String sid) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(sid, 0);
	}

	/** Stores the show count for sid. */
	public static void putShowCount(Context context, String sid, int count) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(sid, count).commit();
	}
}
