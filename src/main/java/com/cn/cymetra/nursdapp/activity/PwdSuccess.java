/*
 * Shows the password-recovered screen. Its single button opens the login screen and finishes this
 * one, so Back does not return to it.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.cn.cymetra.nursdapp.R;

/**
 * 找回密码成功界面
 */
public class PwdSuccess extends BaseActivity implements View.OnClickListener {

	private Button bt_return_loging;

	@Override
	public void initView() {
		setContentView(R.layout.pwd_find_success);
		bt_return_loging = (Button) findViewById(R.id.bt_return_loging);
		bt_return_loging.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_return_loging:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Removing this screen from the back stack leaves login on top.
			finish();
			break;
		}
	}
}
