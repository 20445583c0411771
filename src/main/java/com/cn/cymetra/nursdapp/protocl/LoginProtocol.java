/*
 * Handles two user calls, chosen by the type field. A login POSTs the username and password as
 * form fields and parses the JSON reply into a Login. A phone validation GETs a different base
 * path and returns the raw text. Call setType with LOGIN or VERIFY_UID before loadFromNet; any
 * other value, including the default 0, sends nothing. getKey switches on the same field, so the
 * path always matches the branch taken.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.Login;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class LoginProtocol extends BaseProtocol<Login> {
	private String username;
	private String passwd;
	private String phone;
	/**
	 * Posted by the login branch for both results: on failure obj is null, and on success it holds
	 * the Gson-parsed Login.
	 */
	public static final int SUCCESS = 100;
	public static final int LOGIN = 1001;
	private int type;
	public static final int VERIFY_UID = 10000;
	public static final int VERIFY_SUCCESS = 10001;

	@Override
	public void loadFromNet(final Handler handler) {
		HttpUtils http = new HttpUtils(5000);

		if (type == LOGIN) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("username", username);
			params.addBodyParameter("userpass", passwd);
			// The credentials travel in the request body, so the LOGIN key is a bare path with no
			// query string.
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10" + getKey(), params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(error);
							System.out.println(msg);
							System.out.println("http://203.0.113.10" + getKey());
							handler.sendEmptyMessage(SUCCESS);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							resultJson = result.result;
							Login loginBeans = parseFromJson(resultJson,
									handler);
							Message message = Message.obtain();
							message.obj = loginBeans;
							message.what = SUCCESS;
							handler.sendMessage(message);
						}

					});

		}
		if (type == VERIFY_UID) {
			// This branch uses the hs-interface prefix rather than the root used by login, and the
			// phone number goes into the query as it is.
			http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/hs-interface" + getKey(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String arg1) {
							System.out.println(error);
							// A failure posts VERIFY_SUCCESS with a null obj, the same code a
							// successful reply uses with the body String.
							handler.sendEmptyMessage(VERIFY_SUCCESS);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							resultJson = result.result;
							Message msg = Message.obtain();
							msg.what = VERIFY_SUCCESS;
							msg.obj = resultJson;
							handler.sendMessage(msg);

						}
					});
		}
	}

	@Override
	public Login parseFromJson(String resultJson, Handler handler) {
		Gson gson = new Gson();
		return gson.fromJson(resultJson, Login.class);
	}

	@Override
	protected String getKey() {
		String key = "";
		switch (type) {
		case LOGIN:
			key = "/wit120/index.php/App/User/login.html";
			break;
		case VERIFY_UID:
			key = "/User/User/validateUser.html?phone=" + phone;
			break;
		default:
			break;
		}
		return key;
	}

	@Override
	protected String getName() {
		return null;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setType(int type) {
		this.type = type;
	}

}
