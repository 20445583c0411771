package com.cn.cymetra.nursdapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

/**
 * Base of the app's screens: onCreate runs initView (which sets the layout) and then initData.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected LinearLayout im_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public abstract void initView();

	public abstract void initData();
}
