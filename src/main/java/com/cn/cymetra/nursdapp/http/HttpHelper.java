/*
 * Eagerly builds one private HttpHelper, an HttpUtils subclass, and hands it out from
 * getHttpHelper, which first calls ThreadManager.getSinglePool.
 */
package com.cn.cymetra.nursdapp.http;

import com.cn.cymetra.nursdapp.manager.ThreadManager;
import com.lidroid.xutils.HttpUtils;

public class HttpHelper extends HttpUtils {

	private static HttpHelper http = new HttpHelper();

	private HttpHelper() {
	}

	public static HttpHelper getHttpHelper() {
		ThreadManager.getSinglePool();
		return http;
	}

}
