/*
 * Sends a phone number and a new password to a password-reset endpoint and forwards the raw
 * response text to a Handler. Set phone and passwd before loadFromNet, because getKey builds the
 * query from them at send time. loadFromNet passes the reply on as a String without parsing it, so
 * parseFromJson plays no part in that path.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FrogetProtocol extends BaseProtocol<String>{
	private String phone;
	private String passwd;
	/**
	 * Posted on success with the response String in obj, and on failure with obj left null, so the
	 * receiver tells the two apart by obj.
	 */
	public static final int UPDATE_PWD = 10000;
	@Override
	public void loadFromNet(final Handler handler) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(5000);
		System.out.println();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10"+getKey(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						System.out.println(error);
						handler.sendEmptyMessage(UPDATE_PWD);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						resultJson = result.result;
						Message msg = Message.obtain();
						msg.what = UPDATE_PWD;
						msg.obj = resultJson;
						handler.sendMessage(msg);
					}
				});

	}

	@Override
	public String parseFromJson(String resultJson, Handler handler) {
		
		return null;
	}

	@Override
	protected String getKey() {
		// Both values are percent-encoded, so a password containing "&" or "=" cannot split into
		// extra query parameters.
		String key = "/wit120/index.php/App/User/rePass.html?username="
				+ Uri.encode(phone) + "&userpass=" + Uri.encode(passwd);
		return key;
	}

	@Override
	protected String getName() {
		return null;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

}
