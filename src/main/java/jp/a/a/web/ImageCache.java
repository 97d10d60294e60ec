package jp.a.a.web;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps ad data and ad images as files in the app's files dir, one file per key.
 */
public final class ImageCache {

	private static final String logTag = "Bead_" + ImageCache.class.getSimpleName();

	private ImageCache() {
	}

	/**
	 * Stores the ad data in the app file key.
	 */
	public static void save(final Context context, final String data, final String key) {
		try {
			OutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			AdUtil.warn(logTag, "save error: " + key);
		}
	}

	/**
	 * Returns what save stored in the app file key, or null when there is none.
	 */
	public static String read(final Context context, final String key) {
		try {
			InputStream in = context.openFileInput(key);
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Downloads the image at url into the app file key.
	 */
	public static void saveImage(final Context context, final String url, final String key) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			byte[] image;
			try {
				image = readAll(in);
			} finally {
				in.close();
			}
			OutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE);
			try {
				out.write(image);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			AdUtil.warn(logTag, "saveImage error: " + url);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Lets the dialog's web view read the stored image of key from its file URL.
	 */
	public static void prepare(final Context context, final String key) {
		File file = context.getFileStreamPath(key);
		if (file.exists()) {
			file.setReadable(true, false);
		} else {
			AdUtil.warn(logTag, "no image: " + key);
		}
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}
}
