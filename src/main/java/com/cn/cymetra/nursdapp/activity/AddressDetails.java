/*
 * Shows one address received from AddressActivity under AddressActivity.SER_KEY: the name, a
 * masked phone number and the address. initView throws when the extra is missing, before any
 * layout is set. initData fills the views, so it needs initView to have run first. The update
 * button passes the same entry to AddressEdit under this class's own SER_KEY and closes this
 * screen.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Address;
import com.cn.cymetra.nursdapp.utils.UIUtils;

public class AddressDetails extends BaseActivity implements View.OnClickListener{

	private TextView tv_consignee;
	private TextView tv_phone;
	private TextView tv_address;
	private LinearLayout im_back;
	private TextView tv_tip;
	private ImageView im_tip;
	
	private Button btn_update;
	private Address.DataEntity.Data data;
	public static final String SER_KEY="com.cn.cymetra.baen.data.ser";
	@Override
	public void initView() {
		data=(Address.DataEntity.Data) getIntent().getSerializableExtra(AddressActivity.SER_KEY);
		if(data==null){
			throw new RuntimeException("没有对应的地址详情");
		}
		setContentView(R.layout.address_details);
		im_back=(LinearLayout)findViewById(R.id.im_back);
		tv_tip=(TextView) findViewById(R.id.tv_tip);
		im_tip=(ImageView) findViewById(R.id.im_tip);
		tv_consignee= (TextView) findViewById(R.id.tv_consignee);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_address=(TextView) findViewById(R.id.tv_address);
		btn_update=(Button) findViewById(R.id.btn_update);
		
		im_back.setOnClickListener(this);
		tv_tip.setOnClickListener(this);
		btn_update.setOnClickListener(this);
	}

	@Override
	public void initData() {
		tv_consignee.setText(data.getName());
		String phone = data.getTel();
		// Drops the last two characters and appends "**", so "12345678" becomes "123456**". A
		// number shorter than two characters throws StringIndexOutOfBoundsException.
		phone=phone.substring(0,phone.length()-2);
		phone+="**";
		tv_phone.setText(phone);
		tv_address.setText(data.getAddr());
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_update:
			Intent intent=new Intent(UIUtils.getContext(),AddressEdit.class);
			Bundle value=new Bundle();
			value.putSerializable(SER_KEY, data);
			intent.putExtras(value);
			startActivity(intent);
			// Finishing here means that pressing back in AddressEdit skips this screen.
			finish();
			break;
		default:
			break;
		}
	}
}
