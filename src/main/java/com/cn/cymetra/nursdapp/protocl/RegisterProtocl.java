/*
 * Registers a user by POSTing the phone number and password from a RegisterBean as form fields,
 * then posts the parsed reply to a Handler under SUCCESS. Call setRegisterBean before loadFromNet,
 * because its getters are read when the request is built. The single JSON object in the reply is
 * wrapped in a one-element list to fit the List<Register> result type.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.Register;
import com.cn.cymetra.nursdapp.bean.RegisterBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class RegisterProtocl extends BaseProtocol<List<Register>> {
	public static final int SUCCESS = 100;
	private RegisterBean registerBean;

	public RegisterBean getRegisterBean() {
		return registerBean;
	}

	public void setRegisterBean(RegisterBean registerBean) {
		this.registerBean = registerBean;
	}

	@Override
	public void loadFromNet(final Handler handler) {
		HttpUtils http = new HttpUtils(5000);
		RequestParams params = new RequestParams();
		// The phone number is sent as the username field.
		params.addBodyParameter("username", registerBean.getPhone());
		params.addBodyParameter("userpass", registerBean.getPasswd());
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10" + getKey(), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						System.out.println(error);
						// Failure posts SUCCESS with a null obj, while a success always carries a
						// list, so a null obj marks the failed case.
						handler.sendEmptyMessage(SUCCESS);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						resultJson = result.result;
						List<Register> registerBeans = parseFromJson(resultJson, handler);
						Message message = Message.obtain();
						message.what = SUCCESS;
						message.obj = registerBeans;
						handler.sendMessage(message);
					}

				});
	}

	@Override
	public List<Register> parseFromJson(String resultJson, Handler handler) {
		List<Register> registerBeans = new ArrayList<Register>();
		Gson gson = new Gson();
		registerBeans.add(gson.fromJson(resultJson, Register.class));
		return registerBeans;
	}

	@Override
	protected String getKey() {
		return "/wit120/index.php/App/User/reg.html";
	}

	@Override
	protected String getName() {
		return null;
	}

}
