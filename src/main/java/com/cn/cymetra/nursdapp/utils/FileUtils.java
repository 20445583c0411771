/*
 * Static helpers for images and streams: fetching a bitmap over HTTP, reading a stream fully into
 * UTF-8 text, and decoding a drawable resource at reduced resolution.
 */
package com.cn.cymetra.nursdapp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/**
	 * Downloads an image; null when it cannot be loaded.
	 */
	public static Bitmap getHttpBitmap(String url) {
		try {
			// Blocking network I/O; on the Android main thread it throws, so callers run it on a
			// worker thread.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, so null also covers a reply
			// that is not an image.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	public static String convertStream2Str(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies in 1 KB chunks until read reports -1 at end of stream.
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		return baos.toString("UTF-8");
	}

	/**
	 * Decodes a drawable resource sampled down to about the requested size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first, bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// Doubles while both halved sides still meet the request. A 2000x1500 image for 400x300
		// goes 1 → 2 → 4 (500x375); 8 would give 250 wide, so 4 is used.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
