/*
 * Shows the real name stored in shared preferences in an editable field, with a back button that
 * closes the screen.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.utils.MyConstants;

/**
 * 资料审核
 */
public class DataApprove extends BaseActivity implements OnClickListener {

	private LinearLayout im_back;
	private SharedPreferences sp;
	private EditText tv_name;

	@Override
	public void initView() {
		setContentView(R.layout.data_approve);

		sp = getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		tv_name = (EditText) this.findViewById(R.id.tv_name);
		im_back = (LinearLayout) this.findViewById(R.id.im_back);
		im_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// 显示真实姓名
		String name = sp.getString(MyConstants.KEY_USER_NAME, "未知");
		// When no name is stored, the field shows the default 未知 instead of staying empty.
		tv_name.setText(name);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;

		default:
			break;
		}
	}

}
