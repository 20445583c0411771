/*
 * Fetches the banner list from BASE_URL with one GET, parses it into an Advice through Gson and
 * posts it to the handler under what 0. A failure posts what 0 with no obj. The class also offers
 * a stream-to-text helper and opens the private HTTP preferences when constructed.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.application.BaseApplication;
import com.cn.cymetra.nursdapp.bean.Advice;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AdviceProtocol extends BaseProtocol<Advice> {

	private Message message;
	/**
	 * Read in field initializers, so the application object must exist before this protocol is
	 * created.
	 */
	BaseApplication application = BaseApplication.getApplication();
	private SharedPreferences sp = application.getSharedPreferences("HTTP",
			Context.MODE_PRIVATE);

	@Override
	protected String getKey() {
		return "/wit120/index.php/App/System/bannerList.html";
	}

	@Override
	protected String getName() {
		return "advice";
	}

	@Override
	public void loadFromNet(final Handler handler) {
		
		HttpUtils http = new HttpUtils(5000);
		// The callback is raw, so the result is cast to String before parsing.
		http.send(HttpRequest.HttpMethod.GET, ServiceUrl.BASE_URL+getKey(),
				new RequestCallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error);
						System.out.println(msg);
						handler.sendEmptyMessage(0);

					}

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						resultJson = (String) responseInfo.result;
						Advice advice = parseFromJson(resultJson, handler);

						message = Message.obtain();
						message.what = 0;
						message.obj = advice;
						handler.sendMessage(message);
					}

				});
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 and decodes with the platform
	 * default charset. It leaves the stream open and returns null on an IOException.
	 */
	public static String getTextFromStream(InputStream is) {
		byte[] b = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while ((len = is.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			return new String(bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Advice parseFromJson(String json, Handler handler) {
		Gson gson = new Gson();
		return gson.fromJson(json, Advice.class);
	}
}
