/*
 * Shows one order passed in the intent and lets the user pay for it or confirm its receipt.
 * initView reads the order and binds the views. initData relies on both, so it must run after
 * initView: it fills the text, reveals the action panel for the order's status code and fetches
 * the product image on a background thread. Pay and receipt each send an order-state update
 * through OrderProtocol with the shared handler. The handler reads the reply's code and the shared
 * flag field to choose between opening OrderSuccess and showing the payment dialog.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Order;
import com.cn.cymetra.nursdapp.protocl.OrderProtocol;
import com.cn.cymetra.nursdapp.utils.FileUtils;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描    述：订单详情
 */
public class OrderDetails extends BaseActivity implements View.OnClickListener {

	private LinearLayout ly_cance;
	private LinearLayout ly_pay;
	private LinearLayout ly_receipt;
	private LinearLayout ly_no_receipt;// 待收货
	private LinearLayout ly_finish;
	private LinearLayout im_back;
	private ImageView im_order_photo;
	private TextView tv_order_num;
	private TextView tv_order_time;
	private TextView tv_username;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_logistics;
	private TextView tv_name;
	private TextView tv_content;
	private TextView tv_price;
	private TextView tv_num;
	private TextView tv_freight;
	private TextView tv_actual;
	private Button bt_receipt;
	private Button bt_pay;
	private Dialog dialog2;
	private Activity ctx;
	/**
	 * Order read from the intent under OrderManageActivity.SER_KEY. It must be present, because
	 * initData dereferences it on its first line.
	 */
	private Order.DataEntity.Data mOrderData;

	@Override
	public void initView() {
		setContentView(R.layout.order_details);// 设置主页面布局
		ctx = this;
		mOrderData = (Order.DataEntity.Data) getIntent().getSerializableExtra(
				OrderManageActivity.SER_KEY);
		im_back = (LinearLayout) findViewById(R.id.im_back);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_logistics = (TextView) findViewById(R.id.tv_logistics);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		tv_actual = (TextView) findViewById(R.id.tv_actual);
		im_order_photo = (ImageView) findViewById(R.id.im_order_photo);

		ly_pay = (LinearLayout) findViewById(R.id.ly_pay);
		ly_receipt = (LinearLayout) findViewById(R.id.ly_receipt);
		ly_no_receipt = (LinearLayout) findViewById(R.id.ly_no_receipt);
		ly_cance = (LinearLayout) findViewById(R.id.ly_cance);
		ly_finish = (LinearLayout) findViewById(R.id.ly_finish);

		bt_receipt = (Button) findViewById(R.id.bt_receipt);
		bt_pay = (Button) findViewById(R.id.bt_pay);

		im_back.setOnClickListener(this);
		bt_receipt.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
	}

	@Override
	public void initData() {
		tv_order_time.setText("下单时间：" + UIUtils.setDataTime(mOrderData.getCreate_time()));
		tv_order_num.setText("订单号：" + mOrderData.getOrderid());
		tv_username.setText("收货人：" + mOrderData.getReceive());
		tv_phone.setText("手机号：" + mOrderData.getTel());
		tv_address.setText("收货地址：" + mOrderData.getAddr());
		tv_name.setText(mOrderData.getProduct());
		tv_num.setText(mOrderData.getNum() + "盒");
		// Freight is fixed at zero, so the item price and the amount actually paid both show
		// getCount.
		tv_freight.setText("¥0");
		tv_price.setText("¥" + mOrderData.getCount());
		tv_actual.setText("¥" + mOrderData.getCount());
		// A non-numeric status throws here. A value outside 0..4 reveals no panel, so every panel
		// keeps its layout visibility. Example: status "3" shows only ly_receipt, the panel
		// holding bt_receipt.
		int state = Integer.parseInt(mOrderData.getStatus());
		if (state == 0) {
			ly_cance.setVisibility(View.VISIBLE); // 已取消
		}
		if (state == 1) {
			ly_pay.setVisibility(View.VISIBLE); // 待付款
		}
		if (state == 2) {
			ly_no_receipt.setVisibility(View.VISIBLE);// 待收货
		}
		if (state == 3) {
			ly_receipt.setVisibility(View.VISIBLE);// 待签收
		}
		if (state == 4) {
			ly_finish.setVisibility(View.VISIBLE); // 已完成
		}
		// The download runs off the main thread. The bitmap is handed to the handler as message
		// 120, so the ImageView is set on the thread the handler was created on.
		new Thread() {
			public void run() {
				Bitmap bitmap = FileUtils.getHttpBitmap(mOrderData
						.getPlogo());
				Message msg = Message.obtain();
				msg.obj = bitmap;
				msg.what = 120;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.bt_pay:
			pay();
			// The success dialog opens when the UPDATE_SUCCESS reply reports code 10000. Because flag is
			// still 0 here, that reply never opens OrderSuccess.
			break;
		case R.id.bt_receipt:
			// The flag is set before the request so the later reply can be told apart from a
			// payment reply.
			flag = 100;
			receipt();
			break;
		}
	}

	/**
	 * Message codes: UPDATE_SUCCESS carries the order update reply as a string, and 120 carries the product
	 * bitmap.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OrderProtocol.UPDATE_SUCCESS: // 更新订单结果
				String result = (String) msg.obj;
				if (result != null) {
					// 通过返回值可以判断是否保存成功
					int code = 0; // 是否成功
					try {
						JSONObject jsonObject = new JSONObject(result);
						// If the reply is not valid JSON or lacks "code", code stays 0 and neither
						// branch below runs.
						code = jsonObject.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (code == 10000 && flag == 100) {
						Intent intent = new Intent(ctx, OrderSuccess.class);
						startActivity(intent);
						finish();
					} else if (code == 10000) {
						showPayDioLoag();
					}
				}
				break;
			case 120: // 商品图片
				Bitmap bitmap = (Bitmap) msg.obj;
				im_order_photo.setImageBitmap(bitmap);
				break;
			}
		}
	};
	/**
	 * 0 until receipt is pressed, then 100. It is never reset afterwards.
	 */
	private int flag = 0;

	/**
	 * Pay and receipt send the same request type UPDATE_ORDER. The new state matches the panel codes in
	 * initData: 2 means awaiting receipt, and 4 means finished.
	 */
	private void pay() { // 确认付款
		OrderProtocol orderProtocol = new OrderProtocol();
		// Payment moves the order to no_deliver; receipt moves it to finish.
		orderProtocol.setState(OrderProtocol.no_deliver);
		orderProtocol.setType(OrderProtocol.UPDATE_ORDER);
		orderProtocol.setOrderId(mOrderData.getId());
		// The reply is handled by the handler's UPDATE_SUCCESS case.
		orderProtocol.load(0, handler);
	}

	private void receipt() { // 确认签收
		OrderProtocol orderProtocol = new OrderProtocol();
		orderProtocol.setState(OrderProtocol.finish);
		orderProtocol.setType(OrderProtocol.UPDATE_ORDER);
		orderProtocol.setOrderId(mOrderData.getId());
		orderProtocol.load(0, handler);
	}

	private void showPayDioLoag() {
		// A touch outside cannot close this dialog. The close area and the confirm button both do
		// the same thing: dismiss, open the order list and finish.
		dialog2 = new Dialog(ctx, R.style.CustomDialog);
		dialog2.setCanceledOnTouchOutside(false);
		// Window features must be requested before content is set, otherwise Android throws. This
		// call therefore stays ahead of setContentView.
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.pay_success_popup);
		LinearLayout ly = (LinearLayout) dialog2.findViewById(R.id.im_close);
		ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
				Intent intent = new Intent(ctx, OrderManageActivity.class);
				startActivity(intent);
				finish();
			}
		});
		Button btn_affirm = (Button) dialog2
				.findViewById(R.id.btn_pay_affirm);
		btn_affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
				Intent intent = new Intent(ctx, OrderManageActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog2.show();
	}
}
