/*
 * Lets the user order a drug. It shows the drug held by MainActivity, works out a total from the
 * quantity typed, and offers a dialog list of delivery addresses loaded over the network. The
 * address load and the order submit both report back to one Handler, which either fills the
 * dialog's list or hands the new order to MainActivity. Submitting runs getDatas, verifyData,
 * saveDatas and putService in that order. saveDatas reads the address at pitchPosition, so the
 * address list must have loaded first.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.MainActivity;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.AddressActivity;
import com.cn.cymetra.nursdapp.activity.SearchActivity;
import com.cn.cymetra.nursdapp.bean.Address;
import com.cn.cymetra.nursdapp.bean.Drug;
import com.cn.cymetra.nursdapp.bean.Order;
import com.cn.cymetra.nursdapp.protocl.AddressProtocol;
import com.cn.cymetra.nursdapp.protocl.OrderProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugSelectFragment extends Fragment implements View.OnClickListener {

	private Button bt_submit;
	private Button bt_select_address;
	private LinearLayout bt_add_address;
	private FragmentTransaction transaction;
	private Fragment fragment1;
	private Fragment fragment;
	private View popView;
	private PopupWindow popupWindow;
	private EditText ed_drug_num;
	private Drug.DataEntity.Data drugData;
	private String drug_num;
	private String drug_name;
	private String pid;
	private String addressText;
	private TextView ed_name;
	private TextView tv_total_price;
	private String total_price;
	private Order.DataEntity.Data orderData;
	private TextView tv_address;
	private PharmFagment pharmFagment;
	private ListView lv;
	/**
	 * Copied once from MainActivity.isEmpty when the view is created; it decides whether the
	 * select-address button or the add-address control shows.
	 */
	private boolean isFalg;
	private Address.DataEntity.Data addressData;
	private Address address;
	private ListView lv_address;
	private Myadapter adapter;
	private SharedPreferences sp;
	/**
	 * Index into the loaded address list of the chosen address. Row taps and getView (for any row
	 * flagged as in use) set it; the confirm button and saveDatas read it.
	 */
	private int pitchPosition;
	/**
	 * Drug taken from MainActivity in onResume. Its price feeds the total, and its id, price and
	 * name go into the order.
	 */
	private Drug.DataEntity.Data mDrugData;
	private TextView tv_pice;
	private TextView tv_num;
	private String id;
	private Dialog dialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(UIUtils.getContext(),
				R.layout.pharm_select_drug, null);
		sp = UIUtils.getContext().getSharedPreferences(
				MyConstants.SP_NAME, Context.MODE_PRIVATE);
		isFalg = ((MainActivity) getActivity()).isEmpty;
		bt_submit = (Button) view.findViewById(R.id.bt_submit);
		bt_select_address = (Button) view.findViewById(R.id.bt_select_address);
		bt_add_address = (LinearLayout) view.findViewById(R.id.bt_add_address);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		ed_name = (TextView) view.findViewById(R.id.ed_name);
		ed_drug_num = (EditText) view.findViewById(R.id.ed_drug_num);
		tv_total_price = (TextView) view.findViewById(R.id.ed_total_price);
		tv_pice = (TextView) view.findViewById(R.id.tv_pice);
		tv_num = (TextView) view.findViewById(R.id.tv_num);
		// Must run before inintData, because the load's reply sets an adapter on lv_address, which
		// exists only once this dialog is built.
		showAddress();
		if (isFalg) {
			bt_select_address.setVisibility(View.VISIBLE);
			bt_add_address.setVisibility(View.GONE);
		} else {
			bt_select_address.setVisibility(View.GONE);
			bt_add_address.setVisibility(View.VISIBLE);
		}
		ed_name.setOnClickListener(this);
		ed_drug_num.setOnClickListener(this);
		bt_add_address.setOnClickListener(this);
		bt_select_address.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		transaction = getFragmentManager().beginTransaction();
		pharmFagment = new PharmFagment();
		inintData();
		ed_drug_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String num = ed_drug_num.getText().toString();
				String drugName = ed_name.getText().toString();
				// An empty drug name means no drug has been shown yet, so a toast asks for one
				// instead of working out a total.
				if (TextUtils.isEmpty(drugName)) {
					UIUtils.showToastSafe("请先选择药品");
				} else {

					try {
						// The total is quantity times unit price; for example, 3 and 2.5 give 7.5.
						// Empty or non-numeric text throws NumberFormatException, which is caught,
						// so the previous total stays shown.
						float quantity = Float.parseFloat(num);
						float price = Float.parseFloat(mDrugData.getPrice());
						tv_total_price.setText(quantity * price + "");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

			}

		});

		return view;
	}

	/**
	 * Loads the user's address list; the result comes back to handler as AddressProtocol.DATA. If no
	 * user ID is stored, an empty one is sent.
	 */
	private void inintData() {
		AddressProtocol addressProtocol = new AddressProtocol();
		addressProtocol.setType(AddressProtocol.SHOW);
		String usrID = sp.getString(
				MyConstants.KEY_USER_ID, "");
		addressProtocol.setUid(usrID);
		addressProtocol.load(0, handler);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:// 提交订单

			// Reads the form into fields and checks them; the order is built and sent only if all
			// checks pass. saveDatas relies on the fields that getDatas fills.
			getDatas();
			boolean isRight = verifyData();
			if (isRight) {
				saveDatas();
				putService();
			}

			break;
		case R.id.ed_name:// 选择药品
			Intent intent1 = new Intent(UIUtils.getContext(),
					SearchActivity.class);
			startActivity(intent1);
			break;
		case R.id.bt_select_address:// 选择地址
			// The dialog was built in showAddress; its list fills once the address load answers.
			dialog.show();
			break;
		case R.id.bt_add_address:// 添加地址
			Intent intent = new Intent(UIUtils.getContext(),
					AddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void putService() {
		OrderProtocol orderProtocol = new OrderProtocol();
		orderProtocol.setData(orderData);
		// The handler's ADD_SUCCESS case expects a JSON string whose "data" field becomes the order id.
		orderProtocol.setType(OrderProtocol.ADD_ORDER);
		orderProtocol.load(0, handler);
	}

	private void saveDatas() {
		// A new order is built on each submit. It is kept in orderData so the handler can pass it
		// to MainActivity when the server replies.
		orderData = new Order.DataEntity.Data();
		addressData = address.getData().getData()
				.get(pitchPosition);
		orderData.setNum(drug_num);
		int num = Integer.parseInt(drug_num);
		orderData.setPid(mDrugData.getId());
		orderData.setOrderid(getOrderid());// 系统生成的订单号
		// The count is the total currently shown, so it reflects the last quantity for which a
		// total was worked out.
		orderData.setCount(tv_total_price.getText().toString());
		orderData.setReceive(addressData.getName());
		orderData.setTel(addressData.getTel());
		orderData.setAddr(addressData.getAddr());
		orderData.setPrice(mDrugData.getPrice());
		orderData.setProduct(mDrugData.getName());
		orderData.setSource("1");
		orderData.setStatus("1");
		// The stored user id, or an empty string if none is saved.
		pid = sp.getString(MyConstants.KEY_USER_ID, "");// 点单人id
		orderData.setUid(pid);
	}

	private void getDatas() {
		drug_name = ed_name.getText().toString();
		drug_num = ed_drug_num.getText().toString();
		total_price = tv_total_price.getText().toString();
		addressText = tv_address.getText().toString();
	}

	/**
	 * Builds the order number from the current local time as 14 digits, from year down to seconds,
	 * so two orders within the same second get the same number.
	 */
	private String getOrderid() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String str = sdf.format(date);
		return str;
	}

	/**
	 * Checks drug name, quantity and address text in that order, and toasts only the first empty
	 * one. In this code the address text is set only by the dialog's confirm button.
	 */
	private boolean verifyData() {
		boolean falg = true;
		if (TextUtils.isEmpty(drug_name)) {
			UIUtils.showToastSafe("请输入药品名称");
			falg = false;
		} else if (TextUtils.isEmpty(drug_num)) {
			UIUtils.showToastSafe("请输入药品数量");
			falg = false;
		} else if (TextUtils.isEmpty(addressText)) {
			UIUtils.showToastSafe("收货地址不能为空！");
			falg = false;
		}
		return falg;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment. inintData and putService both pass it to their protocols' load
	 * calls.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case AddressProtocol.DATA:
				// A null object means the load failed. Otherwise a new adapter is set so the
				// dialog list shows the freshly loaded addresses.
				address = (Address) msg.obj;
				if (address != null) {
					adapter = new Myadapter();
					lv_address.setAdapter(adapter);
				} else {
					UIUtils.showToastSafe("网络加载异常！");
				}
				break;
			case OrderProtocol.ADD_SUCCESS:
				String result = (String) msg.obj;
				if (result == null) {
					UIUtils.showToastSafe("订单提交失败！");
					break;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					 // A reply without the order id places no order, and the form stays.
					 id = jsonObject.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToastSafe("订单提交失败！");
					break;
				}
				// The fragment may be detached by the time the reply arrives. If it is attached,
				// the order and its id are stored on MainActivity before the pharmacy fragment is
				// told to replace its page with payment.
				if (getActivity() != null) {
					MainActivity.orderDatas = orderData;
					((MainActivity) getActivity()).orderId=id;
					PharmFagment fragment = ((MainActivity) getActivity())
							.getPharmFagment();
					fragment.replacePay();
				} else {
					UIUtils.showToastSafe("数据异常！");
				}
				break;
			default:
				break;
			}
		};
	};

	private void showAddress() {
		dialog = new Dialog(getActivity(), R.style.CustomDialog);
		// The dialog closes only through the close area or the confirm button, not by touches
		// outside it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.address_select_popup);
		lv_address = (ListView) dialog.findViewById(R.id.lv_address);
		Button btn_affirm = (Button) dialog.findViewById(R.id.btn_affirm);
		LinearLayout im_close = (LinearLayout) dialog
				.findViewById(R.id.im_close);
		im_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		btn_affirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no address loaded there is nothing to confirm.
				if (address == null || pitchPosition >= address.getData().getData().size()) {
					dialog.dismiss();
					return;
				}
				// Once confirmed, the chosen address replaces both address controls. The text is
				// the address, then the name followed by 收, then the phone after 电话.
				tv_address.setVisibility(View.VISIBLE);
				bt_select_address.setVisibility(View.GONE);
				bt_add_address.setVisibility(View.GONE);
				tv_address.setText(address.getData().getData()
						.get(pitchPosition).getAddr() + address.getData().getData()
						.get(pitchPosition).getName() + "收" +"  电话"+address.getData().getData()
						.get(pitchPosition).getTel());
				dialog.dismiss();
			}
		});
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the tapped row gets use 1 and every other row gets 0; for example, tapping
				// row 2 of three gives 0, 0, 1. The list is then redrawn so the highlight moves.
				pitchPosition = position;
				for (int i = 0; i < address.getData().getData().size(); i++) {
					if (i == position) {
						address.getData().getData().get(i).setUse("1");
					} else {
						address.getData().getData().get(i).setUse("0");
					}
				}
				adapter.notifyDataSetChanged();

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up the drug MainActivity holds each time the fragment resumes, so a selection made
		// while away shows on return, with the total worked out again for the quantity entered.
		mDrugData = ((MainActivity) getActivity()).drugData;
		if (mDrugData != null) {
			ed_name.setText(mDrugData.getName());
			tv_pice.setText(mDrugData.getPrice());
			tv_num.setText(mDrugData.getParam());
			ed_drug_num.setText(ed_drug_num.getText().toString());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// adapter exists only after a successful address load. The first start therefore relies on
		// the load in onCreateView, while later starts, such as on returning from AddressActivity,
		// reload the list.
		if (adapter != null) {
			inintData();
		}
	}

	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until the address load answers with data.
			return address == null ? 0 : address.getData().getData().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			View view = View.inflate(UIUtils.getContext(),
					R.layout.address_select_item, null);
			if (convertView == null) {
				vh = new ViewHolder();
				vh.tv_address = (TextView) view.findViewById(R.id.tv_address);
				vh.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
				vh.ly_select = (LinearLayout) view.findViewById(R.id.ly_select);
				vh.im_isok = (ImageView) view.findViewById(R.id.im_isok);
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}
			List<Address.DataEntity.Data> data = address.getData()
					.getData();
			// The use flag must parse as an integer. A row flagged 1 also sets pitchPosition, so
			// an address the server already marks as in use counts as chosen once its row is
			// drawn.
			if (Integer.parseInt(data.get(position).getUse()) == 1) {
				pitchPosition = position;
				vh.ly_select.setBackgroundResource(R.drawable.green_ed);
				vh.im_isok.setBackgroundResource(R.drawable.select_ok);
			} else {
				vh.ly_select.setBackgroundResource(R.drawable.gray_ed);
				vh.im_isok.setBackgroundResource(R.drawable.select_no);
			}
			vh.tv_address.setText(data.get(position).getAddr() + data.get(position).getName() + "收");
			vh.tv_phone.setText(data.get(position).getTel());
			return view;
		}

	}

	/**
	 * Row child views, kept in the row's tag so a recycled row skips the lookups.
	 */
	private class ViewHolder {
		public LinearLayout ly_select;
		public ImageView im_isok;
		public TextView tv_phone;
		public TextView tv_address;
	}

}
