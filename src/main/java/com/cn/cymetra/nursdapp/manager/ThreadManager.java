package com.cn.cymetra.nursdapp.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pools of the app.
 */
public class ThreadManager {

	private static ExecutorService singlePool;

	// One worker thread, tasks run in order
	public static synchronized ExecutorService getSinglePool() {
		if (singlePool == null) {
			singlePool = Executors.newSingleThreadExecutor();
		}
		return singlePool;
	}
}
