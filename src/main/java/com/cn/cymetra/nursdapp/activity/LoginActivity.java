/*
 * Logs the user in by phone and password. onClick checks that neither field is empty and then
 * starts a LoginProtocol request, whose result comes back through handler. On the success code the
 * user's data is saved to the shared preferences and MainActivity replaces this screen. The fields
 * phone and userpassword keep the values that were sent, so saveUser can store the phone after the
 * reply arrives.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.MainActivity;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Login;
import com.cn.cymetra.nursdapp.protocl.LoginProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText ed_username, ed_userpassword;
	private Button bt_loging, bt_forget;
	private TextView tv_regist;
	private String phone, userpassword;
	private SharedPreferences sp;

	/**
	 * 100: 登录结果，obj 为 Login（失败为 null）
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoginProtocol.SUCCESS:
				Login login = (Login) msg.obj;
				// A null Login means the request failed, so only a network toast is shown.
				if (login == null) {
					UIUtils.showToastSafe("网络连接异常！");
				} else if ("10000".equals(login.getCode())) {
					saveUser(login);
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing keeps Back from returning to the login form after success.
					finish();
				} else if (!TextUtils.isEmpty(login.getMsg())) {
					UIUtils.showToastSafe(login.getMsg());
				} else {
					UIUtils.showToastSafe("手机号或密码错误！");
				}
				break;
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.loging_activity);
		sp = getSharedPreferences(MyConstants.SP_NAME, MODE_PRIVATE);
		ed_username = (EditText) findViewById(R.id.ed_username);
		ed_userpassword = (EditText) findViewById(R.id.ed_userpassword);
		bt_loging = (Button) findViewById(R.id.bt_loging);
		bt_forget = (Button) findViewById(R.id.bt_forget);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
	}

	@Override
	public void initData() {
		bt_loging.setOnClickListener(this);
		bt_forget.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_loging:
			phone = ed_username.getText().toString();
			userpassword = ed_userpassword.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				UIUtils.showToastSafe("手机号不能为空！");
			} else if (TextUtils.isEmpty(userpassword)) {
				UIUtils.showToastSafe("密码不能为空！");
			} else {
				LoginProtocol loginProtocol = new LoginProtocol();
				loginProtocol.setType(LoginProtocol.LOGIN);
				loginProtocol.setUsername(phone);
				loginProtocol.setPasswd(userpassword);
				// The result is read in handler under LoginProtocol.SUCCESS.
				loginProtocol.load(0, handler);
			}
			break;
		case R.id.tv_regist:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_forget:
			intent = new Intent(this, ForgetActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 保存用户id、手机号、登录日期和个人资料（pname 1 姓名，2 年龄，3 性别，4 地址）
	 */
	private void saveUser(Login login) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(MyConstants.KEY_USER_ID, login.getData().getId());
		editor.putString(MyConstants.KEY_USER_PHONE, phone);
		// The date is stored as yyyyMMdd text: eight digits with no separators.
		editor.putString(MyConstants.KEY_LONGING_TIME,
				new SimpleDateFormat("yyyyMMdd").format(new Date()));
		for (Login.DataEntity.PropertyEntity property : login.getData().getProperty()) {
			// pname is parsed as an integer, so non-numeric text throws NumberFormatException;
			// numbers other than 1 to 4 are skipped.
			switch (Integer.parseInt(property.getPname())) {
			case 1:
				editor.putString(MyConstants.KEY_USER_NAME, property.getContent());
				break;
			case 2:
				editor.putString(MyConstants.KEY_USER_AGE, property.getContent());
				break;
			case 3:
				editor.putString(MyConstants.KEY_USER_SEX, property.getContent());
				break;
			case 4:
				editor.putString(MyConstants.KEY_USER_ADDRESS, property.getContent());
				break;
			}
		}
		// commit writes all keys at once and synchronously, so the values are stored before the
		// next screen is started.
		editor.commit();
	}
}
