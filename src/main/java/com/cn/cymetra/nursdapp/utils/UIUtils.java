package com.cn.cymetra.nursdapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Toast;

import com.cn.cymetra.nursdapp.application.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UIUtils {

	private static ExecutorService threadpool;

	public static Context getContext() {
		return BaseApplication.getApplication();
	}

	/**
	 * Shows a short toast; may be called from any thread.
	 */
	public static void showToastSafe(final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		} else {
			BaseApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static synchronized ExecutorService getThreadpool() {
		if (threadpool == null) {
			threadpool = Executors.newCachedThreadPool();
		}
		return threadpool;
	}

	/**
	 * Scales a bitmap wider than 480 px down to that width.
	 */
	public static Bitmap comp(Bitmap image) {
		int width = image.getWidth();
		if (width <= 480) {
			return image;
		}
		return Bitmap.createScaledBitmap(image, 480, image.getHeight() * 480 / width, true);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" to its date "yyyy-MM-dd"; other text is returned as it is.
	 */
	public static String setDataTime(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
