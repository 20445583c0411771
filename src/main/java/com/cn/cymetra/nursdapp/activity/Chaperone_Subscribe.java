/*
 * Shows one carer's profile, passed in as a serialized extra, and lets the user book that carer.
 * initView reads the extra and binds the views. It then asks CarerProtocl for the carer's
 * categories, and the reply comes back through handler to fill the type spinner. initData fills in
 * the labels, pre-fills phone and name from SharedPreferences, and starts a background photo
 * download. The confirm button validates the form, fills the shared mData order, and sends it
 * through CarerProtocl; the JSON code in the reply decides between a success dialog and an error
 * toast.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.CareOrder;
import com.cn.cymetra.nursdapp.bean.Chaperone;
import com.cn.cymetra.nursdapp.bean.Profession;
import com.cn.cymetra.nursdapp.bean.StaffCategory;
import com.cn.cymetra.nursdapp.protocl.CarerProtocl;
import com.cn.cymetra.nursdapp.utils.FileUtils;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class Chaperone_Subscribe extends BaseActivity implements
		OnClickListener {
	@ViewInject(R.id.im_chaper_photo)
	private ImageView im_chaper_photo;
	/**
	 * Message code posted by the download thread in setImage once the head bitmap is ready.
	 */
	private final int ImSet = 1;
	private Bitmap headBitmap;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;
	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.ed_rel_name)
	private EditText ed_rel_name;
	@ViewInject(R.id.ed_num_day)
	private EditText ed_num_day;
	@ViewInject(R.id.ed_money)
	private EditText ed_money;
	@ViewInject(R.id.ed_address)
	private EditText ed_address;
	@ViewInject(R.id.ed_remark)
	private EditText ed_remark;
	@ViewInject(R.id.bt_confirm)
	private Button bt_confirm;

	@ViewInject(R.id.ed_phone)
	private EditText ed_phone;
	@ViewInject(R.id.sp_type)
	private Spinner sp_type;
	/**
	 * Order built up across the screen: the spinner listener writes its type, and getDatas writes
	 * every other field just before addOrder sends it.
	 */
	private CareOrder.Data mData;

	private Chaperone.Data data;
	@ViewInject(R.id.im_back)
	private LinearLayout im_back;
	private Dialog stateDiolg;
	private Activity ctx;
	private Profession profession;
	/**
	 * Message code that rebuilds the spinner adapter; getType sends it.
	 */
	private final int UPDATE = 100;
	private SharedPreferences sp;
	private StaffCategory mCategory;
	private CategoryAdapter adapter;

	@Override
	public void initView() {
		setContentView(R.layout.chaperone_appointment);
		sp = getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		ctx = this;
		mData = new CareOrder.Data();
		data = (Chaperone.Data) getIntent().getSerializableExtra(
				ChaperoneDetails.SER_KEY);
		// Without the carer record nothing can be shown or booked, so the screen closes at once;
		// initData repeats the null check for this case.
		if (data == null) {
			UIUtils.showToastSafe("加载失败！");
			finish();
			return;
		}
		ViewUtils.inject(this);
		// Stays disabled until a non-empty category list arrives in the craft_success branch of
		// handler.
		sp_type.setEnabled(false);
		im_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inintCateorg();
		bt_confirm.setOnClickListener(this);
		// 选择护理类型
		try {
			sp_type.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (mCategory != null) {
						// position indexes the same list that CategoryAdapter shows, so the chosen
						// row's id becomes the order type; if no row is ever selected, this screen
						// never sets the type.
						mData.setType(mCategory.getData().get(position).getId());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化护工级别
	private void inintCateorg() {
		// Asks for the categories of this carer's id; the reply reaches handler as craft_success
		// with a StaffCategory in msg.obj.
		CarerProtocl car = new CarerProtocl();
		car.setType(CarerProtocl.craft);
		car.setSid(data.getId());
		car.load(0, handler);
	}

	@Override
	public void initData() {
		if (data == null) {
			return;
		}
		setImage();
		tv_name.setText("姓名：" + data.getName());
		// Sex "1" shows male; any other value, null included, shows female.
		tv_gender.setText("性别：" + ("1".equals(data.getSex()) ? "男" : "女"));
		tv_age.setText("年龄：" + data.getAge());
		tv_content.setText("详情介绍：" + data.getDesc());
		// Each field falls back to an empty string when nothing is stored.
		String phone = sp.getString(MyConstants.KEY_USER_PHONE, "");
		String name = sp.getString(MyConstants.KEY_USER_NAME, "");
		ed_phone.setText(phone);
		ed_rel_name.setText(name);

	}

	// 更新护理类型
	private void getType() {
		handler.sendEmptyMessage(UPDATE);
	}

	private void updateSp() {
		adapter = new CategoryAdapter();
		sp_type.setAdapter(adapter);
	}

	/**
	 * Built on the thread that creates the activity, so every branch can touch views; the download
	 * thread and the CarerProtocl replies both report through it.
	 */
	private Handler handler = new Handler() {// 专职接收 处理信息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ImSet:
				im_chaper_photo.setImageBitmap(headBitmap);
				break;
			case UPDATE:
				updateSp();
				break;
			case CarerProtocl.craft_success:
				mCategory = (StaffCategory) msg.obj;
				if (mCategory != null) {
					// An empty list still installs an adapter with no rows but keeps the spinner
					// disabled; a null result leaves any existing adapter in place.
					if (mCategory.getData().size() == 0) {
						sp_type.setEnabled(false);
						updateSp();
					} else {
						sp_type.setEnabled(true);
						updateSp();
					}
				} else {
					sp_type.setEnabled(false);
				}
				break;
			case CarerProtocl.ADD_SUCCESS:
				String result = (String) msg.obj;
				if (result != null) {
					System.out.println(result);
					int code = 0;
					try {
						// A non-JSON body or a missing code leaves code at 0, which falls to the
						// failure toast; only exactly 10000 opens the success dialog.
						code = new JSONObject(result).getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (code == 10000) {
						showDiolg();
					} else {
						UIUtils.showToastSafe("预约失败！");
					}
				} else {
					UIUtils.showToastSafe("网络连接异常！");
				}
				break;
			default:
				break;
			}
		}
	};

	private void setImage() {
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread; the bitmap reaches the ImageView only through the ImSet
				// message, and a failed download leaves the view unchanged.
				headBitmap = FileUtils.getHttpBitmap(data.getHead_url());
				if (headBitmap != null) {
					headBitmap = UIUtils.comp(headBitmap);
					handler.sendEmptyMessage(ImSet);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.bt_confirm:
			getDatas();
			break;
		}
	}

	private void getDatas() {
		String rel_name = ed_rel_name.getText().toString();
		String num_day = ed_num_day.getText().toString();
		String money = ed_money.getText().toString();
		String address = ed_address.getText().toString();
		String remark = ed_remark.getText().toString();
		String phone = ed_phone.getText().toString();
		// When no uid is stored, an empty string is sent as is.
		String uid = sp.getString(MyConstants.KEY_VERIFY_UID, "");
		boolean bool = vrifyData(rel_name, num_day, money, address, phone);
		if (bool) {
			mData.setName(rel_name);
			mData.setUid(uid);
			mData.setPhone(phone);
			mData.setAddr(address);
			mData.setPrice(money);
			mData.setTime(num_day);
			mData.setRemark(remark);
			// cid and sid come from the carer record; the type was already set by the spinner
			// listener.
			mData.setCid(data.getCid());
			mData.setSid(data.getId());
			// mData is reused, so a second tap resends the same object with its fields
			// overwritten.
			addOrder();
		}

	}

	private void addOrder() {
		CarerProtocl car = new CarerProtocl();
		car.setData(mData);
		car.setType(CarerProtocl.ADD);
		car.load(0, handler);
	}

	private boolean vrifyData(String rel_name, String num_day, String money,
			String address, String phone) {
		// matches() requires the whole string to fit, so only 11-digit numbers with these prefixes
		// pass: 13912345678 (13 plus 9 digits) and 14512345678 (145 plus 8) pass, but 14612345678
		// fails because the digit after 14 must be 5 or 7.
		String telRegex = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[01256789]\\d{8}|17[0678]\\d{8}";

		// Checks run in this order and only the first failing field gets a toast; remark is
		// optional, and days and money are checked only for being non-empty.
		if (TextUtils.isEmpty(rel_name)) {
			UIUtils.showToastSafe("姓名不能为空！");
		} else if (TextUtils.isEmpty(phone)) {
			UIUtils.showToastSafe("手机号不能为空！");
		} else if (!phone.matches(telRegex)) {
			UIUtils.showToastSafe("手机号格式不正确！");
		} else if (TextUtils.isEmpty(num_day)) {
			UIUtils.showToastSafe("雇佣的天数不能为空！");
		} else if (TextUtils.isEmpty(money)) {
			UIUtils.showToastSafe("薪资不能为空！");
		} else if (TextUtils.isEmpty(address)) {
			UIUtils.showToastSafe("地址不能为空！");
		} else {
			return true;
		}
		return false;
	}

	public void showDiolg() {
		stateDiolg = new Dialog(this, R.style.CustomDialog);
		// Outside taps cannot close the dialog; its close button dismisses it and also finishes
		// the activity, so a successful booking always leaves this screen.
		stateDiolg.setCanceledOnTouchOutside(false);
		stateDiolg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		stateDiolg.setContentView(R.layout.chaperone_order_state_popup);
		LinearLayout ly = (LinearLayout) stateDiolg
				.findViewById(R.id.im_xdclose);

		ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stateDiolg.dismiss();
				ctx.finish();
			}
		});
		stateDiolg.show();
	}

	/**
	 * Reads mCategory directly, so it is installed only from the craft_success branch after the
	 * null check, or through UPDATE.
	 */
	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCategory.getData().size();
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
			// Inflates a new row for every position without reusing convertView; each row shows
			// one category name.
			TextView view = (TextView) View.inflate(UIUtils.getContext(),
					R.layout.arraylist_item2, null);
			view.setText(mCategory.getData().get(position).getName());
			return view;
		}

	}
}
