/*
 * Edits an address passed in through the Intent and posts the changes to the server. initView
 * reads that address and the stored user id before building the form. initData copies the
 * address's name, phone and address into the fields, so it needs a non-null extra. Both buttons
 * take the same path: getAddressData validates the fields and writes them back into the same Data
 * object, the button sets its use flag, and update sends the object through AddressProtocol, with
 * the handler receiving the reply.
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
 * 地址编辑
 * 
 */
public class AddressEdit extends BaseActivity implements View.OnClickListener{
	private EditText ed_consignee;//收货人
	private EditText ed_phone;//手机号
	private EditText ed_address;//地址
	private Button btn_save;//保存并使用
	private Button btn_default;//设置默认
	/**
	 * The address being edited; getAddressData changes this same instance in place rather than
	 * building a new one.
	 */
	private Address.DataEntity.Data data ;
	private SharedPreferences sp;
	private String uid;
	private String pid;
	/**
	 * Static reference to the current screen, set in initView and used by update to finish it.
	 */
	private static Activity ctx;
	private LinearLayout im_back;
	private TextView tv_tip;
	private ImageView im_tip;
	@Override
	public void initView() {
		 // Serializable extra stored under AddressDetails.SER_KEY; it is null when the extra is
		 // absent, and only the debug print below checks for that.
		 data= (Address.DataEntity.Data) getIntent().getSerializableExtra(
				AddressDetails.SER_KEY);
		 if(data!=null){
			 System.out.println("data+++"+data.getAddr());
		 }
		 sp = getSharedPreferences(
					MyConstants.SP_NAME, MODE_PRIVATE);
			// The stored user id is kept in pid and later written into the address as its uid; an
			// empty string is used when none is stored.
			pid = sp.getString(MyConstants.KEY_USER_ID, "");
		setContentView(R.layout.address_edit);
		ctx=this;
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

	@Override
	public void initData() {
		// Fills the form from the incoming address so the user starts from the existing values.
		ed_consignee.setText(data.getName());
		ed_phone.setText(data.getTel());
		ed_address.setText(data.getAddr());
		
	}
	/**
	 * Receives reply messages passed to AddressProtocol.load; only UPDATESUCCESS is handled, and
	 * any other what value is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String code;
			switch (msg.what) {
			case AddressProtocol.UPDATESUCCESS:// 编辑地址
				try {
					String json = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(json);
					code = jsonObject.getString("code");
					// A code of 10000 closes the screen and any other numeric code shows a toast;
					// a non-numeric code or malformed JSON is only logged.
					if(Integer.parseInt(code)==10000){
						finish();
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
		// Returns null when validation fails, so callers treat null as do not send; on success it
		// returns the field this.data after updating it in place.
		Address.DataEntity.Data data = null;
		String consignee  = ed_consignee.getText().toString();
		String phone = ed_phone.getText().toString();
		String address = ed_address.getText().toString();
		if(vrifyData(address, consignee, phone)){
		
			this.data.setName(consignee);
			this.data.setTel(phone);
			this.data.setAddr(address);
			this.data.setUid(pid);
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
		// Each alternative fixes the leading digits and the count of the remaining digits, so
		// every match is 11 digits. String.matches needs the whole input to match, so 13812345678
		// passes, while the 10-digit 1381234567 or a number with a +86 prefix fails.
		String regex = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[01256789]\\d{8}|17[0678]\\d{8}";
		// Checks run in order and only the first failing one shows its toast; with both the name
		// and the phone empty, only the name message appears.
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
			// getAddressData already writes the fields into this.data, so this local is used only
			// for the null check.
			Address.DataEntity.Data data = getAddressData();
			if(data!=null){
				// The save button sets the use flag to 0 and the default button sets it to 1, each
				// after the fields are written and before update sends the object.
				this.data.setUse("0");
				update();
			}
			
			break;
		case R.id.btn_default:
		// Reuses the local declared in the btn_save case, since all cases of one switch share a
		// scope.
		data = getAddressData();
		if(data!=null){
			this.data.setUse("1");
			update();
		}
		break;
			
		}
	}
	/**
	 * 更新地址
	 */
	private void update(){
		AddressProtocol protocol = new AddressProtocol();
		// Sends the shared data object as a whole, including the use flag set by onClick.
		protocol.setAddress(data);
		System.out.println(data.getUse()+"data.getUse()");
		// UPDATE is the request this screen sends. Its reply reaches handler as UPDATESUCCESS.
		protocol.setType(AddressProtocol.UPDATE);
		protocol.load(0, handler);
		// The screen is finished right after the request is queued, without waiting for the
		// handler's reply.
		ctx.finish();
	}
}
