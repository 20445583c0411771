/*
 * Registers a new account in two steps. bt_verify asks SMSSDK to text a code to the typed phone.
 * bt_submit reads all fields, checks them in verifyDatas and submits the code to SMSSDK. When the
 * code is accepted, the SDK's event handler posts message 0 and handler calls register, which
 * sends phone and password with RegisterProtocl. Its reply, also delivered to handler, opens a
 * success or failure dialog. phone and userpassword stay set from the submit until register uses
 * them.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Register;
import com.cn.cymetra.nursdapp.bean.RegisterBean;
import com.cn.cymetra.nursdapp.protocl.RegisterProtocl;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import java.util.List;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";
	private EditText ed_phone, ed_verfy_num, ed_userpassword, ed_again_pwd;
	private Button bt_verify, bt_submit;
	private CheckBox btn_agree;
	private TextView tv_agreement;
	private String phone, verify, userpassword, again_pwd;
	/**
	 * Holds the last dialog built by createDialog; the click listeners dismiss whichever dialog
	 * this points to at that time.
	 */
	private Dialog dialog;

	/**
	 * 0: 验证码正确，去注册；100: 注册结果，obj 为只含一个 Register 的列表（失败为 null）
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 comes from the SMSSDK callback, and handling it here runs register on
				// the main thread.
				register();
				break;
			case RegisterProtocl.SUCCESS:
				List<Register> registers = (List<Register>) msg.obj;
				if (registers == null) {
					UIUtils.showToastSafe("网络连接异常！");
				} else if ("10000".equals(registers.get(0).getCode())) {
					showSuccessDialog();
				} else {
					showFailureDialog(registers.get(0).getMsg());
				}
				break;
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.register_activity);
		im_back = (LinearLayout) findViewById(R.id.im_back);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_verfy_num = (EditText) findViewById(R.id.ed_verfy_num);
		bt_verify = (Button) findViewById(R.id.bt_verify);
		ed_userpassword = (EditText) findViewById(R.id.ed_userpassword);
		ed_again_pwd = (EditText) findViewById(R.id.ed_again_pwd);
		btn_agree = (CheckBox) findViewById(R.id.btn_agree);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		initSDK();
	}

	@Override
	public void initData() {
		im_back.setOnClickListener(this);
		bt_verify.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.bt_verify:
			if (!TextUtils.isEmpty(ed_phone.getText().toString())) {
				// The code request only checks that the phone is not empty; the phone is read
				// again at submit.
				SMSSDK.getVerificationCode("86", ed_phone.getText().toString());
			} else {
				UIUtils.showToastSafe("电话不能为空");
			}
			break;
		case R.id.tv_agreement:
			showStatementDialog();
			break;
		case R.id.bt_submit:
			getDatas();
			if (verifyDatas()) {
				// The result comes back through the EventHandler set in initSDK, not from this
				// call.
				SMSSDK.submitVerificationCode("86", phone, verify);
			}
			break;
		}
	}

	/**
	 * Must run before verifyDatas, which checks these fields rather than the views.
	 */
	private void getDatas() {
		phone = ed_phone.getText().toString();
		verify = ed_verfy_num.getText().toString();
		userpassword = ed_userpassword.getText().toString();
		again_pwd = ed_again_pwd.getText().toString();
	}

	/**
	 * Checks in order and stops at the first problem with a single toast. For example, a filled
	 * phone and code with password abc and repeat abd fails at the match check.
	 */
	private boolean verifyDatas() {
		if (TextUtils.isEmpty(phone)) {
			UIUtils.showToastSafe("手机号不能为空！");
			return false;
		}
		if (TextUtils.isEmpty(verify)) {
			UIUtils.showToastSafe("验证码不能为空！");
			return false;
		}
		if (TextUtils.isEmpty(userpassword)) {
			UIUtils.showToastSafe("密码不能为空！");
			return false;
		}
		if (!userpassword.equals(again_pwd)) {
			UIUtils.showToastSafe("两次输入的不一样！");
			return false;
		}
		if (!btn_agree.isChecked()) {
			UIUtils.showToastSafe("请先同意用户注册声明！");
			return false;
		}
		return true;
	}

	private void register() {
		RegisterBean registerBean = new RegisterBean();
		registerBean.setPhone(phone);
		registerBean.setPasswd(userpassword);
		RegisterProtocl registerProtocl = new RegisterProtocl();
		registerProtocl.setRegisterBean(registerBean);
		// The reply arrives in handler under RegisterProtocl.SUCCESS.
		registerProtocl.load(0, handler);
	}

	/**
	 * 初始化验证码
	 */
	private void initSDK() {
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				/* 回调失败 */
				if (result != SMSSDK.RESULT_COMPLETE) {
					((Throwable) data).printStackTrace();
					// Any failed SMS event, whether requesting or submitting a code, shows this
					// same toast.
					UIUtils.showToastSafe("手机号或验证码不正确！");
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					handler.sendEmptyMessage(0);
				}
			}
		};
		SMSSDK.registerEventHandler(eh); // 注册短信回调
	}

	/**
	 * Each call replaces dialog with a new one that has no title and ignores taps outside it.
	 */
	private Dialog createDialog(int layout) {
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return dialog;
	}

	private void showStatementDialog() {
		createDialog(R.layout.register_statement);
		Button btn_agreement = (Button) dialog.findViewById(R.id.btn_agreement);
		btn_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agreeing in the dialog ticks the checkbox that verifyDatas requires.
				btn_agree.setChecked(true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 注册成功，按钮去登录
	 */
	private void showSuccessDialog() {
		createDialog(R.layout.register_success);
		Button bt_return_loging = (Button) dialog.findViewById(R.id.bt_return_loging);
		bt_return_loging.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 注册失败（如手机号已注册），按钮回到注册页重新填写
	 */
	private void showFailureDialog(String reason) {
		createDialog(R.layout.register_failure);
		// An empty reason keeps the tip text from the layout.
		if (!TextUtils.isEmpty(reason)) {
			((TextView) dialog.findViewById(R.id.tv_tip)).setText(reason);
		}
		Button bt_return_register = (Button) dialog.findViewById(R.id.bt_return_register);
		bt_return_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Removes the SMS callbacks so they do not reach this activity after it is destroyed.
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}
}
