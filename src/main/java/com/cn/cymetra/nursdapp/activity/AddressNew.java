/*
 * Collects a new address from three fields and sends it to the server, closing the screen when the
 * server returns a success code. Both buttons go through getAddressData, which validates the
 * fields and stores a fresh Data object in the data field. The button then sets that object's use
 * flag and calls addAddressData, which hands the object and the reply handler to AddressProtocol.
 * initView must run before any click, because it binds the views and reads the user id from shared
 * preferences.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Address;
import com.cn.cymetra.nursdapp.protocl.AddressProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for adding an address. Each valid save builds a new Data object and posts it with protocol
 * type ADD.
 */
public class AddressNew extends BaseActivity implements View.OnClickListener{
	private EditText ed_consignee;//收货人
	private EditText ed_phone;//手机号
	private EditText ed_address;//地址
	private Button btn_save;//保存并使用
	private Button btn_default;//设置默认
	private String uid;
	private LinearLayout im_back;
	private TextView tv_tip;
	private ImageView im_tip;
	/**
	 * Static handle to the current screen; the handler finishes it through this handle on success.
	 */
	private static Activity ctx;
	/**
	 * Set only by a successful getAddressData call and null until then.
	 */
	private Address.DataEntity.Data data;
	private SharedPreferences sp;
	@Override
	public void initView() {
		setContentView(R.layout.address_new);
		ctx=this;
		sp = getSharedPreferences(
				MyConstants.SP_NAME, MODE_PRIVATE);
		// When no user id is stored, "" is sent as the uid.
		uid = sp.getString(MyConstants.KEY_USER_ID, "");
		im_back = (LinearLayout) findViewById(R.id.im_back);
		
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		im_tip = (ImageView)findViewById(R.id.im_tip);
		ed_consignee = (EditText) findViewById(R.id.ed_consignee);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_address = (EditText) findViewById(R.id.ed_address);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_default = (Button) findViewById(R.id.btn_default);
		im_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);;
		//设置默认
		btn_default.setOnClickListener(this);; 
	}

	/**
	 * Nothing is preloaded; the form starts empty.
	 */
	@Override
	public void initData() {
		
	}
	/**
	 * Receives AddressProtocol replies; only ADDSUCCESS is acted on.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String code;
			switch (msg.what) {
			case AddressProtocol.ADDSUCCESS:// 添加地址
				try {
					String json = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(json);
					code = jsonObject.getString("code");
					// Code 10000 closes the screen and another numeric code shows a toast; a
					// non-numeric code or malformed JSON is only printed.
					if(Integer.parseInt(code)==10000){
						ctx.finish();
					}else{
						UIUtils.showToastSafe("抱歉，删除失败！");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * 获取界面地址数据
	 * @return
	 */
	private Address.DataEntity.Data getAddressData(){
		Address.DataEntity.Data data = null;
		String address = ed_address.getText().toString();
		String consignee  = ed_consignee.getText().toString();
		String phone = ed_phone.getText().toString();
		// When validation fails, vrifyData has already shown a toast, this.data keeps its previous
		// value, and null is returned.
		if(vrifyData(address, consignee, phone)){
		// Each valid save creates its own instance, so a second save sends a new object rather
		// than the one sent before.
		this.data = new Address.DataEntity.Data();
		this.data.setAddr(address);
		this.data.setName(consignee);
		this.data.setTel(phone);
		this.data.setUid(uid);
		data = this.data;
		}
		return data;
	}
	/**
	 * 验证输入的地址数据
	 * @return
	 */
	private boolean vrifyData(String address, String consignee, String phone){
		boolean flag = false;
		// Same pattern as the edit screen: every match is 11 digits. For example, 17012345678
		// passes but 17112345678 fails, because 17 must be followed by 0, 6, 7 or 8.
		String regex = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[01256789]\\d{8}|17[0678]\\d{8}";
		if(TextUtils.isEmpty(consignee)){
			UIUtils.showToastSafe("收货人不能为空！");
		}else if(TextUtils.isEmpty(phone)){
			UIUtils.showToastSafe("手机号不能为空！");
		}else if(!phone.matches(regex)){
			UIUtils.showToastSafe("手机号格式不正确！");
		}else if(TextUtils.isEmpty(address)){
			UIUtils.showToastSafe("地址不能为空！");
		}else {
			flag = true;
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_save:
			// The local serves only the null check; addAddressData reads the field that
			// getAddressData filled.
			Address.DataEntity.Data data = getAddressData();
			if(data!=null){
				this.data.setUse("0");
				addAddressData();
			}
			
			break;
		case R.id.btn_default:
		data = getAddressData();
		if(data!=null){
			this.data.setUse("1");
			addAddressData();
			// This toast appears as soon as the request is sent, before any reply arrives.
			UIUtils.showToastSafe("设为默认");
		}
		break;
			
		}
	}
	/**
	 * 新增地址设置
	 */
	private void addAddressData(){
		AddressProtocol protocol = new AddressProtocol();
		protocol.setAddress(data);
		protocol.setType(AddressProtocol.ADD);
		// The reply reaches handler as ADDSUCCESS, and the screen stays open until then.
		protocol.load(0, handler);
	}
}
