/*
 * Shows the first-run guide. Its one button writes false under the first-run key in the shared
 * preferences file, opens the login screen and finishes this one.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.utils.MyConstants;

/**
 * 第一次运行的引导界面
 */
public class GuideLogoAvtivity extends BaseActivity implements View.OnClickListener {

	private Button btn_go;
	private SharedPreferences sp;

	@Override
	public void initView() {
		setContentView(R.layout.guide_logo_activity);
		sp = getSharedPreferences(MyConstants.SP_NAME, MODE_PRIVATE);
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go:
			// 引导只显示一次
			sp.edit().putBoolean(MyConstants.KEY_isFirstRunning, false).commit();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Finishing removes the guide from the back stack, so Back from login does not return
			// to it.
			finish();
			break;
		}
	}
}
