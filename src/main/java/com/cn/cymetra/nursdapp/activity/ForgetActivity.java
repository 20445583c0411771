/*
 * Resets a forgotten password in two stages: SMS verification of the phone number, then a server
 * update of the password. The verify button asks SMSSDK to send a code to the phone under country
 * code "86". The submit button copies the fields, checks them, and submits the entered code.
 * SMSSDK results arrive in the registered EventHandler; successes are sent to handler, which calls
 * updatePwd after a correct code. The server's reply comes back to the same handler; on success it
 * clears stored preferences and opens PwdSuccess. onDestroy unregisters the SMS callbacks.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.protocl.FrogetProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ForgetActivity
 * @Description: 忘记密码界面
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";
	private LinearLayout im_back;
	private Activity ctx;
	private boolean ready;
	private EditText ed_phone, ed_verify, ed_userpassword,
			ed_userpassword_two;

	private Button bt_verify, bt_loging;
	private String phone, verify, userpassword, userpassword_two;
	/**
	 * verifyDatas rejects input when flag is 1. Nothing in this class assigns it, so it keeps its
	 * default of 0.
	 */
	private int flag;
	private SharedPreferences sp;

	@Override
	public void initView() {
		setContentView(R.layout.forget_pwd);
		ctx = this;
		im_back = (LinearLayout) findViewById(R.id.im_back);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		bt_verify = (Button) findViewById(R.id.bt_verify);
		ed_verify = (EditText) findViewById(R.id.ed_verify);
		ed_userpassword = (EditText) findViewById(R.id.ed_userpassword);
		ed_userpassword_two = (EditText) findViewById(R.id.ed_userpassword_two);
		bt_loging = (Button) findViewById(R.id.bt_loging);
		initSDK();
	}

	@Override
	public void initData() {
		im_back.setOnClickListener(this);
		bt_loging.setOnClickListener(this);
		bt_verify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;

		case R.id.bt_verify:
			postRequest();
			break;
		case R.id.bt_loging:
			getDatas();
			if (verifyDatas()) {
				// The outcome is not known here. It arrives later through the EventHandler
				// registered in initSDK.
				SMSSDK.submitVerificationCode("86", phone, verify);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 方法名 ：updatePwd
	 * 范形参 void
	 * 功能描述：修改密码
	 * 返回 void
	 * 说明
	 */
	private void updatePwd() {
		FrogetProtocol frogetProtocol = new FrogetProtocol();
		frogetProtocol.setPhone(phone);
		frogetProtocol.setPasswd(userpassword);
		frogetProtocol.load(0, handler);
	}

	/**
	 * Copies the field text into the member strings. This must run before verifyDatas, which reads
	 * them, and updatePwd later sends phone and userpassword.
	 */
	private void getDatas() {
		phone = ed_phone.getText().toString();
		verify = ed_verify.getText().toString();
		userpassword = ed_userpassword.getText().toString();
		userpassword_two = ed_userpassword_two.getText().toString();
	}

	/**
	 * 方法名 ：verifyDatas
	 * 范形参 void
	 * 功能描述：验证值
	 * 返回 boolean
	 * 说明
	 */
	private boolean verifyDatas() {
		// Checks run in this order: phone, code, password, then match. The first failure shows a
		// toast and returns false. For example, "abc" and "abd" as the two passwords gives the
		// mismatch toast and false.
		boolean tem = false;
		if (TextUtils.isEmpty(phone)) {
			UIUtils.showToastSafe("手机号不能为空！");
			return tem;
		}
		if (TextUtils.isEmpty(verify)) {
			UIUtils.showToastSafe("验证码不能为空！");
			return tem;
		} else {
			if (TextUtils.isEmpty(userpassword)) {
				UIUtils.showToastSafe("密码不能为空！");
				return tem;
			}
			if (!userpassword.equals(userpassword_two)) {
				UIUtils.showToastSafe("两次输入的不一样！");
				return tem;
			}
			if (flag == 1) {
				return tem;
			}
		}
		tem = true;
		return tem;
	}

	private void postRequest() {

		// Only an empty number is rejected. A non-empty number is sent to SMSSDK without any
		// format check.
		if (!TextUtils.isEmpty(ed_phone.getText().toString())) {
			SMSSDK.getVerificationCode("86", ed_phone.getText().toString());
			ed_phone.getText().toString();
		} else {
			UIUtils.showToastSafe("电话不能为空");
		}
	}

	/**
	 * 方法名 ：initSDK
	 * 范形参 void
	 * 功能描述：初始化验证码
	 * 返回 void
	 * 说明
	 */
	private void initSDK() {
		// 初始化SDK
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// Failures show a toast at once and print the Throwable passed in data. Successes are
		// packed into a message so the branch on the event type runs on handler's thread.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				/* 回调失败 */
				if (result != SMSSDK.RESULT_COMPLETE) {
					((Throwable) data).printStackTrace();
					UIUtils.showToastSafe("手机号或验证码不正确！");
				} else {
					// In this message, what is 0, arg1 carries the SMS event and arg2 carries the
					// result code.
					handler.obtainMessage(0, event, result, data).sendToTarget();
				}
			}
		};
		SMSSDK.registerEventHandler(eh); // 注册短信回调
	}

	/**
	 * 短信回调
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				/* 回调完成 */
				if (result == SMSSDK.RESULT_COMPLETE) {
					/* 操作成功 */
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						UIUtils.showToastSafe("验证码正确");
						updatePwd();
					}
					/* 条件对应 */
					else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						UIUtils.showToastSafe("验证码已经发送");

					}
				} else {
					/* 回调失败 */
					((Throwable) data).printStackTrace();
					UIUtils.showToastSafe("手机号码或验证码错误");
				}
				break;

			case FrogetProtocol.UPDATE_PWD:
				String result1 = (String) msg.obj;
				// A null response is treated as a network failure. A non-null response is parsed
				// as JSON, and a parse error counts as a failed update.
				if (result1 != null) {
					try {
						JSONObject obj = new JSONObject(result1);
						int code = obj.getInt("code");
						// Code 10000 means success. All preferences under MyConstants.SP_NAME are
						// cleared before PwdSuccess opens and this screen closes.
						if (code == 10000) {
							/* 修改成功，清除本地数据 */
							sp = getSharedPreferences(MyConstants.SP_NAME,
									MODE_PRIVATE);
							sp.edit().clear().commit();
							Intent intent=new Intent(ctx,PwdSuccess.class);
							startActivity(intent);
							finish();
						} else {
							UIUtils.showToastSafe("修改失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						UIUtils.showToastSafe("修改失败！");
					}
				} else {
					UIUtils.showToastSafe("网络连接异常！");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes the SMS callbacks before teardown, so none can reach this activity's handler
		// after it is destroyed.
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}
}
