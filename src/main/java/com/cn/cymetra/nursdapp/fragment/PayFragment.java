/*
 * Shows the order held in MainActivity and submits payment for it. onCreateView reads the shared
 * order and order id from MainActivity and fills the text views. Tapping pay disables the button
 * and opens a confirm dialog. Confirming calls updateDatas, which sends an order update through
 * OrderProtocol with this fragment's handler. The handler reads the JSON reply and either opens
 * the success dialog or re-enables pay. The back button returns the host's PharmFagment to drug
 * selection.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.MainActivity;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Order;
import com.cn.cymetra.nursdapp.protocl.OrderProtocol;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends Fragment implements OnClickListener {
	private Button bt_break;
	private Button bt_pay;
	private TextView tv_drug_name;
	private TextView tv_drug_price;
	private TextView tv_num;
	private TextView tv_total_prices;
	private TextView tv_address;
	private FragmentTransaction transaction;
	private Fragment fragment;
	private Fragment fragment1;
	private Dialog dialog1;
	private Dialog dialog2;
	private Order.DataEntity.Data orderData;
	private String oder_id;
	/**
	 * Receives the payment reply from OrderProtocol.load. A no-argument Handler binds to the
	 * looper of the thread that builds the fragment, so the UI updates here run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OrderProtocol.UPDATE_SUCCESS:
				// A null obj means the request gave no reply body and is treated as a failed
				// payment.
				String str = (String) msg.obj;
				if (str == null) {
					UIUtils.showToastSafe("支付失败！");
					bt_pay.setEnabled(true);
				} else {
					try {
						// Example: a reply of {"code":"10000"} parses to 10000 and opens the
						// success dialog; {"code":"20001"} shows the failure toast.
						JSONObject obj = new JSONObject(str);
						String val = obj.getString("code");
						// Only code 10000 opens the success dialog. Any other code, or a missing
						// or non-numeric one, shows the failure toast and lets the user pay again.
						if (Integer.parseInt(val) == 10000) {
							showPayDioLoag();
						} else {
							UIUtils.showToastSafe("支付失败！");
							bt_pay.setEnabled(true);
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
						UIUtils.showToastSafe("支付失败！");
						bt_pay.setEnabled(true);
					} catch (JSONException e) {
						e.printStackTrace();
						UIUtils.showToastSafe("支付失败！");
						bt_pay.setEnabled(true);
					}
				}
				break;

			default:
				break;
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(UIUtils.getContext(), R.layout.pharm_pay, null);
		// The order is read from a static field on MainActivity and the id from the host instance.
		// The cast requires the host to be MainActivity.
		orderData = MainActivity.orderDatas;
		oder_id = ((MainActivity) getActivity()).orderId;
		bt_break = (Button) view.findViewById(R.id.bt_break);
		bt_pay = (Button) view.findViewById(R.id.bt_pay);
		tv_drug_name = (TextView) view.findViewById(R.id.tv_drug_name);
		tv_drug_price = (TextView) view.findViewById(R.id.tv_drug_price);
		tv_num = (TextView) view.findViewById(R.id.tv_num);
		tv_total_prices = (TextView) view.findViewById(R.id.tv_total_prices);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		// Must run after the views are found. It needs orderData to be non-null, because each
		// setText line calls a getter on it.
		inintData();
		transaction = getFragmentManager().beginTransaction();
		bt_break.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
		fragment = new DrugSelectFragment();
		fragment1 = new PayFragment();
		return view;
	}

	private void inintData() {
		tv_drug_name.setText(orderData.getProduct());
		tv_drug_price.setText(orderData.getPrice());
		tv_num.setText(orderData.getNum());
		tv_total_prices.setText(orderData.getCount());
		// Joins address, receiver and phone into one line; only the label separates them.
		tv_address.setText(orderData.getAddr()+orderData.getReceive()+"收  手机号："+orderData.getTel());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pay:
			// Disabled on the first tap so repeated taps cannot open several confirm dialogs.
			// Closing the dialog or a failed payment enables it again.
			bt_pay.setEnabled(false);
			showAffirmDioloag();
			break;
		case R.id.bt_break:
			// Clears the shared drug choice in MainActivity. replaceDrug then swaps the container
			// to a new DrugSelectFragment, which discards this page.
			MainActivity.drugData = null;
			PharmFagment pharmFagment = ((MainActivity) getActivity()).getPharmFagment();
			pharmFagment.replaceDrug();
			break;

		default:
			break;
		}

	}

	private void showAffirmDioloag() {
		dialog1 = new Dialog(getActivity(), R.style.CustomDialog);
		dialog1.setCanceledOnTouchOutside(false);// 点击其他地方不会消失
		// requestWindowFeature has to come before setContentView, or Android throws.
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog1.setContentView(R.layout.pay_affirm_popup);
		TextView tv_num = (TextView) dialog1.findViewById(R.id.tv_num);
		// The confirm dialog shows the order total, which is the same value as tv_total_prices.
		tv_num.setText(orderData.getCount());
		LinearLayout ly = (LinearLayout) dialog1.findViewById(R.id.im_close);
		ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.cancel();
			}
		});
		// Closing the dialog, by its close area or the back key, lets the user pay again.
		dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				bt_pay.setEnabled(true);
			}
		});

		Button btn_affirm = (Button) dialog1.findViewById(R.id.btn_affirm);
		btn_affirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss, unlike cancel, does not fire the cancel listener, so pay stays disabled
				// while the request is in flight. Only a failed reply enables it again.
				dialog1.dismiss();
				updateDatas();

			}
		});
		dialog1.show();
	}

	/**
	 * Both buttons only dismiss this dialog. bt_pay is left disabled after a success, so this view
	 * cannot submit the same order twice.
	 */
	private void showPayDioLoag() {
		// The reply can come after the user has left this fragment; then there is no screen for it.
		if (getActivity() == null)
			return;
		dialog2 = new Dialog(getActivity(), R.style.CustomDialog);
		dialog2.setCanceledOnTouchOutside(false);// 点击其他地方不会消失
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog2.setContentView(R.layout.pay_success_popup);
		LinearLayout ly = (LinearLayout) dialog2.findViewById(R.id.im_close);
		ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		Button btn_affirm = (Button) dialog2.findViewById(R.id.btn_pay_affirm);
		btn_affirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}

	/**
	 * 网络请求
	 */
	private void updateDatas() {
		OrderProtocol orderProtocol = new OrderProtocol();
		// State no_deliver and type UPDATE_ORDER make this request a payment update. The handler
		// only reacts to what UPDATE_SUCCESS.
		orderProtocol.setState(OrderProtocol.no_deliver);
		orderProtocol.setType(OrderProtocol.UPDATE_ORDER);
		orderProtocol.setOrderId(oder_id);
		// The reply arrives through handler, which only acts on UPDATE_SUCCESS.
		orderProtocol.load(0, handler);
	}
}
