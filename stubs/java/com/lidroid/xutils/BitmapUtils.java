// Stand-in for xUtils 2 BitmapUtils, written from the app's callers.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The app only makes one and sets its bitmap config; its pictures are shown through Glide.
 */
public class BitmapUtils {

	public BitmapUtils(Context context, String diskCachePath) {
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
	}
}
