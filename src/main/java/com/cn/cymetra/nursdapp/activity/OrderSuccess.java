/*
 * Confirmation screen that OrderDetails opens after a receipt update succeeds. Its one registered
 * button returns to the order list.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cn.cymetra.nursdapp.R;

/*
 * 下单成功
 */
public class OrderSuccess extends BaseActivity implements View.OnClickListener {
	private LinearLayout im_back;
	private Button bt_return_order; // 返回订单
	private Activity ctx;
	@Override
	public void initView() {
		setContentView(R.layout.order_success);// 设置主页面布局
		ctx = this;
		im_back = (LinearLayout) findViewById(R.id.im_back);
		bt_return_order = (Button) findViewById(R.id.bt_return_order);
		bt_return_order.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	/**
	 * The view id is not checked, since bt_return_order is the only view wired to this listener.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ctx, OrderManageActivity.class);
		startActivity(intent);
		finish();
	}
}
