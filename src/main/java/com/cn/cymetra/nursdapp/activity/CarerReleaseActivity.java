/*
 * Lets the user publish a carer booking and sends it to the server. On start it asks CarerProtocl
 * for the service categories and prefills the phone and contact name from SharedPreferences. The
 * type spinner stays disabled until a non-empty category list arrives. Picking a spinner item
 * copies that category's id into the shared order object mData. The release button validates the
 * form, copies it into mData and sends an ADD_FAST request. The handler receives both server
 * replies, and a reply code of 10000 opens a dialog whose close control ends the activity.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.CareOrder;
import com.cn.cymetra.nursdapp.bean.Category;
import com.cn.cymetra.nursdapp.protocl.CarerProtocl;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 陪护服务预约发布页面
 * 
 */
public class CarerReleaseActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message id for rebuilding the spinner adapter; it is handled in the same switch as the
	 * CarerProtocl result codes.
	 */
	private final int UPDATE = 100;

	// 发布按钮
	@ViewInject(R.id.bt_release)
	private Button bt_release;
	// 发布陪护返回按钮
	@ViewInject(R.id.im_back)
	private LinearLayout im_back;

	/**
	 * Replaced on every updateSp call; it reads mCategory directly instead of holding its own copy
	 * of the list.
	 */
	private MyAdapter adapter;

	// 下单内容
	private CareOrder.Data mData;
	// 本地保存的用户信息
	private SharedPreferences sp;
	// 关系人
	@ViewInject(R.id.ed_rel_name)
	private EditText ed_rel_name;
	// 服务天数
	@ViewInject(R.id.ed_num_day)
	private EditText ed_num_day;
	// 陪护薪资
	@ViewInject(R.id.ed_money)
	private EditText ed_money;
	// 陪护地址
	@ViewInject(R.id.ed_address)
	private EditText ed_address;
	// 服务备注
	@ViewInject(R.id.ed_remark)
	private EditText ed_remark;
	// 联系电话
	@ViewInject(R.id.ed_phone)
	private EditText ed_phone;
	// 服务类型
	@ViewInject(R.id.sp_type)
	private Spinner sp_type;

	/**
	 * Kept so the anonymous close listener in showDiolg can finish this activity.
	 */
	private Activity ctx;

	// 服务类别
	private Category mCategory;

	@Override
	public void initView() {
		setContentView(R.layout.chaperone_release);
		// 读取SharedPreferences信息
		sp = getSharedPreferences(MyConstants.SP_NAME, MODE_PRIVATE);
		ctx = this;
		// One order object per screen: the spinner listener sets its type, getDatas fills the
		// rest, and addOrder sends it.
		mData = new CareOrder.Data();
		ViewUtils.inject(this);
		// Stays disabled until the category reply brings a non-empty list, so no type can be
		// picked before one exists.
		sp_type.setEnabled(false);
		setCategory();
		bt_release.setOnClickListener(this);
		im_back.setOnClickListener(this);
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// 选择服务类型的监听
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection callbacks can arrive before the category reply, hence the null check;
				// position indexes the same list MyAdapter shows, so the chosen row and the stored
				// id match.
				if (mCategory != null) {
					mData.setType(mCategory.getData().get(position).getId());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * 获取陪护服务类型
	 */
	private void setCategory() {
		// 获取网络服务
		CarerProtocl carerProtocl = new CarerProtocl();
		// The result is expected back on handler as Category_success.
		carerProtocl.setType(CarerProtocl.Category);
		carerProtocl.load(0, handler);
	}

	@Override
	public void initData() {
		// An empty default leaves the field blank when nothing was stored; sp must already be set,
		// so this depends on initView having run first.
		String phone = sp.getString(MyConstants.KEY_USER_PHONE, "");
		String name = sp.getString(MyConstants.KEY_USER_NAME, "");
		ed_phone.setText(phone);
		ed_rel_name.setText(name);
	}

	/**
	 * 发送消息到主线程更新UI
	 */
	private void getType() {
		handler.sendEmptyMessage(UPDATE);
	}

	/**
	 * 主线程更新Adapter
	 */
	private void updateSp() {
		// getCount dereferences mCategory, so this may only run once mCategory is non-null.
		adapter = new MyAdapter();
		sp_type.setAdapter(adapter);
	}

	/**
	 * Built without an explicit Looper, so it handles messages on the thread that created the
	 * activity; all spinner and dialog updates happen here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新陪护服务
			case UPDATE:
				updateSp();
				break;
			// 更新陪护服务类型
			case CarerProtocl.Category_success:
				mCategory = (Category) msg.obj;
				if (mCategory != null) {
					// An empty list still installs an adapter, now with zero rows, but keeps the
					// spinner disabled, so mData's type is never set.
					if (mCategory.getData().size() == 0) {
						sp_type.setEnabled(false);
						updateSp();
					} else {
						sp_type.setEnabled(true);
						updateSp();
					}
				} else {
					System.out.println("dgdg");
					// With no category data the old adapter stays and the spinner remains
					// disabled.
					sp_type.setEnabled(false);
				}
				break;
			// 陪护服务发布确认
			case CarerProtocl.ADD_FAST_SUCCESS:
				String result = (String) msg.obj;
				if (result != null) {
					System.out.println(result);
					// Defaults to 0, so a parse error or a missing "code" key (getInt throws)
					// leaves it at 0 and no dialog appears; any code other than 10000 likewise
					// shows nothing.
					int code = 0;
					try {
						JSONObject jsonObject = new JSONObject(result);
						code = jsonObject.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (code == 10000) {
						showDiolg();
					}
					
				} else {
					// A null reply is reported as a network failure.
					UIUtils.showToastSafe("网络连接异常！");
				}
				break;

			default:
				break;
			}
		}

	};
	private Dialog stateDiolg;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.bt_release:
			getDatas();
			break;
		default:
			break;
		}

	}

	/**
	 * 获取用户输入的下单内容
	 */
	private void getDatas() {
		// 获取关系人姓名
		String rel_name = ed_rel_name.getText().toString();
		// 获取服务天数
		String num_day = ed_num_day.getText().toString();
		// 获取服务薪资
		String money = ed_money.getText().toString();
		// 获取服务地址
		String address = ed_address.getText().toString();
		// 获取客户备注信息
		String remark = ed_remark.getText().toString();
		// 获取用户UID
		String uid = sp.getString(MyConstants.KEY_VERIFY_UID, "");
		// 获取联系电话
		String phone = ed_phone.getText().toString();

		// Remark and uid are not validated; uid falls back to an empty string when none is stored.
		boolean bool = vrifyData(rel_name, num_day, money, address, phone);
		if (bool) {
			mData.setName(rel_name);
			mData.setUid(uid);
			mData.setPhone(phone);
			mData.setAddr(address);
			mData.setPrice(money);
			// The number of days is stored through setTime.
			mData.setTime(num_day);
			mData.setRemark(remark);
			addOrder();
		}

	}

	/**
	 * 添加服务预约
	 */
	private void addOrder() {
		// 获取网络服务
		CarerProtocl carerProtocl = new CarerProtocl();
		carerProtocl.setData(mData);
		carerProtocl.setType(CarerProtocl.ADD_FAST);
		carerProtocl.load(0, handler);
	}

	/**
	 * 校验发布数据，防空
	 */
	private boolean vrifyData(String rel_name, String num_day, String money,
			String address, String phone) {
		// String.matches needs the whole input to match, so it must be exactly 11 digits with one
		// of the listed prefixes. Example: "13812345678" passes as 13 plus nine digits.
		// "14612345678" fails because 14 must be followed by 5 or 7, and a leading +86 or any
		// space also fails.
		String regex = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[01256789]\\d{8}|17[0678]\\d{8}";
		// 校验关系人是否为空
		if (TextUtils.isEmpty(rel_name)) {
			// Checks run in order and stop at the first failure, so only one toast is shown per
			// tap.
			UIUtils.showToastSafe("姓名不能为空！");
			return false;
		}
		// 校验电话是否为空
		if (TextUtils.isEmpty(phone)) {
			UIUtils.showToastSafe("手机号不能为空！");
			return false;
		}

		// 校验电话格式是否正确
		if (!phone.matches(regex)) {
			UIUtils.showToastSafe("手机号格式不正确！");
			return false;
		}
		// 雇佣天数是否为空
		if (TextUtils.isEmpty(num_day)) {
			UIUtils.showToastSafe("雇佣的天数不能为空！");
			return false;
		}

		// 雇佣薪资是否为空
		if (TextUtils.isEmpty(money)) {
			UIUtils.showToastSafe("薪资不能为空！");
			return false;
		}

		// 服务地址是否为空
		if (TextUtils.isEmpty(address)) {
			UIUtils.showToastSafe("地址不能为空！");
			return false;
		}

		return true;
	}

	/**
	 * 下单成功提示弹出框
	 */
	public void showDiolg() {
		// A new dialog is built on each successful reply.
		stateDiolg = new Dialog(this, R.style.CustomDialog);
		// Touching outside does not dismiss it; only the close control does, and that also
		// finishes the activity.
		stateDiolg.setCanceledOnTouchOutside(false);
		stateDiolg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		stateDiolg.setContentView(R.layout.chaperone_order_state_popup);
		LinearLayout ly = (LinearLayout) stateDiolg
				.findViewById(R.id.im_xdclose);
		ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stateDiolg.dismiss();
				ctx.finish();
			}
		});
		stateDiolg.show();
	}

	/**
	 * 陪护服务发布类型adapter
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCategory.getData().size();
		}

		@Override
		public Object getItem(int position) {
			// Nothing is returned here; the selection listener maps the position straight into
			// mCategory instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			TextView view = (TextView) View.inflate(UIUtils.getContext(),
					R.layout.arraylist_item2, null);
			view.setText(mCategory.getData().get(position).getName());
			return view;
		}

	}

}
