package com.cn.cymetra.nursdapp.application;

import android.app.Application;
import android.os.Handler;

/**
 * The app's Application: keeps itself and a handler of the main thread for UIUtils.
 */
public class BaseApplication extends Application {

	private static BaseApplication application;
	private static Handler mainHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		mainHandler = new Handler();
	}

	public static BaseApplication getApplication() {
		return application;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}
}
