/*
 * Shows the user's profile, read from the app's private SharedPreferences, and sends taps to other
 * screens. initView inflates the layout, decodes a reduced background image, finds the views and
 * registers this activity as the click listener for each tappable view; initData then fills the
 * text fields from stored values. initData reads sp and the views that initView sets, so it must
 * run after initView. Edits are made in UserDataUpdate, which writes the same preference keys this
 * screen reads.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import java.io.IOException;
import java.io.InputStream;

public class UserDataActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_update;
	private TextView tv_userName;
	private TextView tv_name;
	private ImageView im_user_photo;
	private TextView tv_sex;
	private TextView tv_age;
	private TextView tv_address;
	private SharedPreferences sp;
	private LinearLayout ly_approve;
	private Activity ctx;
	private LinearLayout im_back;
	private LinearLayout ly_money;
	private LinearLayout ly_address;
	private LinearLayout ly_apply;
	private LinearLayout ly_relevance;
	public static final int UPDATE=120;
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		};
	};


	public void initView() {
		setContentView(R.layout.person_data);	
		sp = getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		ctx=this;
		ImageView rl_userdata_bg = (ImageView) findViewById(R.id.rl_userdata_bg);
		InputStream is = this.getResources().openRawResource(R.drawable.userdata_bg);
		// An inSampleSize above 1 makes the decoder subsample, so the bitmap is a fraction of the
		// source's width and height, which keeps memory low for a background picture.
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=false;
		options.inSampleSize=10;
		Bitmap  btp =BitmapFactory.decodeStream(is, null, options);
		// A failed close is only logged; the bitmap already decoded is still shown.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rl_userdata_bg.setImageBitmap(btp);
		btn_update = (Button) findViewById(R.id.btn_update);
		ly_address = (LinearLayout) findViewById(R.id.ly_address);
		im_back = (LinearLayout) findViewById(R.id.im_back);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_name = (TextView) findViewById(R.id.tv_name);
		im_user_photo = (ImageView) findViewById(R.id.im_user_photo);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ly_approve = (LinearLayout) findViewById(R.id.ly_approve);
		ly_money = (LinearLayout) findViewById(R.id.ly_money);
		ly_apply = (LinearLayout) findViewById(R.id.ly_apply);
		ly_relevance = (LinearLayout) findViewById(R.id.ly_relevance);
		// Every listed view shares onClick, which tells them apart by id.
		btn_update.setOnClickListener(this);
		ly_address.setOnClickListener(this);
		im_back.setOnClickListener(this);
		ly_approve.setOnClickListener(this);
		ly_money.setOnClickListener(this);
		ly_apply.setOnClickListener(this);
		ly_relevance.setOnClickListener(this);
	}
	
	public void initData() {
		// Missing values fall back: name to 未知, sex to code 3, and age and address to empty text.
		String username = sp.getString(MyConstants.KEY_USER_NAME, "未知");
		String sex = sp.getString(MyConstants.KEY_USER_SEX, "3");
		String age = sp.getString(MyConstants.KEY_USER_AGE, "");
		String address = sp.getString(MyConstants.KEY_USER_ADDRESS, "");
		// Sex is stored as a number string: 3 shows 保密, 1 shows 女 and 2 shows 男, any other number
		// shows as its digits, and text that is not a number makes parseInt throw
		// NumberFormatException.
		if (Integer.parseInt(sex)==3) {
			sex="保密";
		}else if (Integer.parseInt(sex)==1) {
			sex="女";
		}else if (Integer.parseInt(sex)==2) {
			sex="男";
		}
		tv_userName.setText(username);
		tv_name.setText(username);
		tv_sex.setText(sex);
		tv_age.setText(age);
		tv_address.setText(address);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.im_back:
			finish();
		break;
		// This screen closes after opening the editor, because the editor starts a new copy of
		// this screen when it closes.
		case R.id.btn_update:
			Intent intent=new Intent(UIUtils.getContext(), UserDataUpdate.class);
			startActivity(intent);
			finish();
			break;
		// The remaining rows open their screens on top of this one without finishing it, so going
		// back returns here.
		case R.id.ly_address:
			Intent intent1=new Intent(UIUtils.getContext(), AddressActivity.class);
			startActivity(intent1);
			break;	
		case R.id.ly_approve:
			Intent intent2=new Intent(UIUtils.getContext(), DataApprove.class);
			startActivity(intent2);
			break;	
		case R.id.ly_apply:
			Intent intent3=new Intent(UIUtils.getContext(), ApplySet.class);
			startActivity(intent3);
			break;	
		case R.id.ly_relevance:
			Intent intent4=new Intent(UIUtils.getContext(), PatientList.class);
			startActivity(intent4);
			break;	
		case R.id.ly_money:
			// This row only shows a toast and opens nothing.
			UIUtils.showToastSafe("此功能尚未开发尽请期待！");
			break;	
		default:
			break;
		}
	}
		
}
