/*
 * Fetches a page of news items in one of three categories and posts the Gson-parsed News to a
 * Handler under the inherited DATA code. type defaults to 1, and page must be set first, because
 * getKey reads both at send time. A type outside 1 to 3 leaves the key empty, so the request goes
 * to the bare host.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.News;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NewsProtocol extends BaseProtocol<News> {
	private News newsList = new News();
	private int type = 1;
	private String page;

	@Override
	public News parseFromJson(String resultJson, Handler handler) {
		Gson gson = new Gson();
		News news = gson.fromJson(resultJson, News.class);
		return news;
	}
	public void setPage(String page) {
		this.page = page;
	}

	@Override
	protected String getKey() {
		String key = "";
		switch (type) {
		// The three cases differ only in the type parameter; type 2 with page "3" gives
		// ".../newsList.html?type=2&currentPage=3".
		case 1:
			key = "/wit120/index.php/App/News/newsList.html?type=1&currentPage="
					+ page;
			break;

		case 2:
			key = "/wit120/index.php/App/News/newsList.html?type=2&currentPage="
					+ page;
			break;

		case 3:
			key = "/wit120/index.php/App/News/newsList.html?type=3&currentPage="
					+ page;
			break;

		default:
			break;
		}

		return key;
	}
	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected String getName() {
		return "guid";
	}

	@Override
	public void loadFromNet(final Handler handler) {
		HttpUtils http = new HttpUtils(5000);
		// Limits reuse of a cached GET reply to 1 ms, so each page request effectively reaches the
		// server.
		http.configCurrentHttpCacheExpiry(1);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10" + getKey(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						System.out.println(error);
						// On failure DATA is sent without an obj, so the receiver finds null where
						// a News is expected.
						handler.sendEmptyMessage(DATA);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						resultJson = result.result;
						Message message = Message.obtain();
						message.what = DATA;
						News news = parseFromJson(resultJson, handler);
						message.obj = news;
						handler.sendMessage(message);

					}
				});
	}

}
