/*
 * Shows one care order passed in through the Intent and lets the user rate it. initView reads the
 * CareOrder.Data extra, binds the views with ViewUtils.inject and wires the buttons. initData
 * writes the order fields into text views, maps the numeric type to a service label and shows the
 * panel that matches the numeric status. Pressing bt_ok reads the rating, and a non-zero rating is
 * sent with the comment text through OrderProtocol. When the reply is non-empty, the handler swaps
 * the finished panel for the evaluated one.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.CareOrder;
import com.cn.cymetra.nursdapp.fragment.CareOrderFragment;
import com.cn.cymetra.nursdapp.protocl.OrderProtocol;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/***************************************************************
 * 看护订单详情
 ***************************************************************/
public class CareOrderDetails extends BaseActivity implements View.OnClickListener {
	private Activity ctx;
	private CareOrder.Data mData;
	/**
	 * Last rating read from ratingBar; it is cut to an int when sent, so 3.5 becomes 3.
	 */
	private float eavl;
	@ViewInject(R.id.im_back)
	private LinearLayout im_back;
	@ViewInject(R.id.im_order_photo)
	private ImageView im_order_photo;
	@ViewInject(R.id.tv_desc)
	private TextView tv_desc;
	@ViewInject(R.id.tv_order_time)
	private TextView tv_order_time;
	@ViewInject(R.id.tv_order_num)
	private TextView tv_order_num;
	@ViewInject(R.id.tv_username)
	private TextView tv_username;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;

	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.rd_content)
	private EditText rd_content;

	@ViewInject(R.id.ly_cance)
	private LinearLayout ly_cance;
	@ViewInject(R.id.ly_pay)
	private LinearLayout ly_pay;
	@ViewInject(R.id.ly_no_receipt)
	private LinearLayout ly_no_receipt;
	@ViewInject(R.id.ly_receipt)
	private LinearLayout ly_receipt;
	@ViewInject(R.id.ly_finish)
	private LinearLayout ly_finish;
	@ViewInject(R.id.ly_evaluate)
	private LinearLayout ly_evaluate;

	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	@ViewInject(R.id.bt_ok)
	private Button bt_ok;

	// 评价成功
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OrderProtocol.eavl_success:
				String json = (String) msg.obj;
				if (!TextUtils.isEmpty(json)) {// 更新成功
					ly_evaluate.setVisibility(View.VISIBLE);
					ly_finish.setVisibility(View.GONE);
				} else {
					UIUtils.showToastSafe("网络连接异常！");
				}
				break;
			}
		}
	};

	@ViewInject(R.id.tv_freight)
	private TextView tv_freight;
	@ViewInject(R.id.tv_actual)
	private TextView tv_actual;
	@ViewInject(R.id.tv_logistics)
	private TextView tv_logistics;
	@ViewInject(R.id.bt_receipt)
	private Button bt_receipt;

	@Override
	public void initView() {
		setContentView(R.layout.order_care_details);

		mData = (CareOrder.Data) getIntent()
				.getSerializableExtra(CareOrderFragment.SER_KEY);
		// finish() does not end this method, so the rest of initView still runs after a null
		// extra.
		if (mData == null) {
			UIUtils.showToastSafe("数据加载失败！");
			finish();
		}
		ViewUtils.inject(this);

		// The listener body is empty; getDatas reads the rating straight from the bar instead.
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					// 返回滑动星级0-5
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
					}
				});
		im_back.setOnClickListener(this);
		bt_receipt.setOnClickListener(this); // 确定收货
		bt_ok.setOnClickListener(this); // 评价、完成订单

	}

	@Override
	public void initData() {
		tv_order_time.setText("下单时间：" + UIUtils.setDataTime(mData.getCreate_time()));
		tv_order_num.setText("订单号：" + mData.getOrderid());
		tv_username.setText("客户姓名：" + mData.getName());
		tv_phone.setText("手机号码：" + mData.getPhone());
		tv_address.setText("服务地址：" + mData.getAddr());

		// Integer.parseInt throws NumberFormatException on a non-numeric type; values outside 1 to
		// 8 leave tv_type with its layout text.
		int type = Integer.parseInt(mData.getType());
		if (type == 1) {
			tv_type.setText("小时工");
		}
		if (type == 2) {
			tv_type.setText("保姆");
		}
		if (type == 3) {
			tv_type.setText("月嫂");
		}
		if (type == 4) {
			tv_type.setText("长期钟点工");
		}
		if (type == 5) {
			tv_type.setText("住家保姆");
		}
		if (type == 6) {
			tv_type.setText("看护老人");
		}
		if (type == 7) {
			tv_type.setText("早出晚归");
		}
		if (type == 8) {
			tv_type.setText("疾病护理");
		}
		
		tv_name.setText(mData.getStaff_name());
		tv_time.setText(mData.getTime() + "天");
		tv_price.setText("¥" + mData.getPrice());
		// Each status from 0 to 5 shows exactly one panel and any other value shows none; panels
		// are only ever made visible here, so their starting visibility comes from the layout.
		int state = Integer.parseInt(mData.getStatus());
		if (state == 0) {
			ly_cance.setVisibility(View.VISIBLE);
		}
		if (state == 1) {
			ly_pay.setVisibility(View.VISIBLE);
		}
		if (state == 2) {
			ly_no_receipt.setVisibility(View.VISIBLE);
		}
		if (state == 3) {
			ly_receipt.setVisibility(View.VISIBLE);
		}
		if (state == 4) {
			ly_finish.setVisibility(View.VISIBLE);
		}
		if (state == 5) {
			ly_evaluate.setVisibility(View.VISIBLE);
		}
		tv_desc.setText("备注：" + mData.getRemark());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.bt_ok:
			getDatas();
			break;
		}
	}

	// 评分与评价
	private void getDatas() {
		eavl = ratingBar.getRating();
		// An untouched bar reads 0 stars, so it is rejected with a toast instead of being sent.
		if (eavl != 0) {
			updateDatas();
		} else {
			UIUtils.showToastSafe("请打分！");
		}
	}

	private void updateDatas() {
		OrderProtocol protocl = new OrderProtocol();
		// The request uses the order's id, not the orderid shown on screen.
		protocl.oid = mData.getId();
		System.out.println(eavl + "+++++eavl");
		// The cast drops the fraction, so a rating of 4.5 is sent as 4.
		protocl.eav = (int) eavl;
		protocl.content = rd_content.getText().toString();
		protocl.setType(OrderProtocol.eavl);
		// The reply comes back to handler as eavl_success.
		protocl.load(0, handler); // 提交评价

	}

}
