/*
 * Lets the user edit name, sex, age and address, prefilled from SharedPreferences, and sends the
 * edits to the server through UserDataProtocol. On save, getUserData copies the fields into member
 * strings and builds a property list, then saveData passes that list and the stored user id to the
 * protocol, whose reply comes back as a message to handler. On a reply code of 10000 the handler
 * stores the edited values and finishes the activity; onPause then starts a new UserDataActivity
 * that rereads them.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Login;
import com.cn.cymetra.nursdapp.protocl.UserDataProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataUpdate extends BaseActivity implements View.OnClickListener{

	private LinearLayout im_back;
	private Button btn_save;
	private EditText ed_name;
	private EditText ed_sex;
	private EditText ed_age;
	private EditText ed_address;
	private String name;
	private String sex;
	private String age;
	private String address;
	private String uid;
	private List<Login.DataEntity.PropertyEntity> user;
	private SharedPreferences sp;
	private Activity ctx;
	/**
	 * Created with the activity on the main thread, so messages are handled on that thread, where
	 * it may write preferences and finish the activity.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only this what value is handled, and msg.obj is a JSON string, or null when the request failed.
			case UserDataProtocol.DATA:
				String result = (String) msg.obj;
				if (result == null) {
					UIUtils.showToastSafe("网络连接异常！");
					break;
				}
				try {
					JSONObject ob=new JSONObject(result);
					String code = ob.getString("code");
					// Only code 10000 saves and closes; any other code leaves the screen open with
					// no message, and a missing or non-numeric code is caught and logged. The
					// values written are the members set by getUserData, with sex already turned
					// into its code.
					if (Integer.parseInt(code)==10000) {
						sp.edit().putString(MyConstants.KEY_USER_NAME, name).commit();;
						sp.edit().putString(MyConstants.KEY_USER_SEX, sex).commit();;
						sp.edit().putString(MyConstants.KEY_USER_AGE, age).commit();;
						sp.edit().putString(MyConstants.KEY_USER_ADDRESS, address).commit();;
						// Finishing here makes onPause open the profile screen, which then shows
						// the new values.
						ctx.finish();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			
		};
	};

	public void initView() {
		setContentView(R.layout.person_data_upadte);
		ctx=this;
		sp = getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		im_back = (LinearLayout) findViewById(R.id.im_back);
		btn_save = (Button) findViewById(R.id.btn_save);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_sex = (EditText) findViewById(R.id.ed_sex);
		ed_age = (EditText) findViewById(R.id.ed_age);
		ed_address = (EditText) findViewById(R.id.ed_address);
		im_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}
	
	public void initData() {
		// These locals hide the same-named fields, which stay unset until getUserData runs on
		// save.
		String name = sp.getString(MyConstants.KEY_USER_NAME, "未知");
		String sex = sp.getString(MyConstants.KEY_USER_SEX, "3");
		String age = sp.getString(MyConstants.KEY_USER_AGE, "");
		String address = sp.getString(MyConstants.KEY_USER_ADDRESS, "");
		if (Integer.parseInt(sex)==1) {
			 sex="女";
		}else if (Integer.parseInt(sex)==2) {
			 sex="男";
		}else if (Integer.parseInt(sex)==3) {
			 sex="保密";
		}

		ed_name.setText(name);
		ed_sex.setText(sex);
		ed_age.setText(age);
		ed_address.setText(address);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
			case R.id.btn_save:
				// getUserData must run first, because saveData sends the list and uid that it
				// sets.
				getUserData();
				saveData();
				break;
		default:
			break;
		}
		
	}

	private void saveData() {
		UserDataProtocol userDataProtocol=new UserDataProtocol();
		userDataProtocol.setData(user);
		userDataProtocol.setUid(uid);
		userDataProtocol.load(0, handler);
	}

	private void getUserData() {
		name = ed_name.getText().toString();
		sex = ed_sex.getText().toString();
		age = ed_age.getText().toString();
		address = ed_address.getText().toString();
		// Uses an empty id when none is stored.
		uid = sp.getString(MyConstants.KEY_USER_ID, "");
		// 女 becomes 1 and 保密 3. Any other text, including empty, becomes 2.
		if ("女".equals(sex)) {
			sex = "1";
		}else if ("保密".equals(sex)) {
			sex = "3";
		}else{
			sex = "2";
		}
		// A new list is built on each save, with pname 1 to 4 tagging name, age, sex code and
		// address in that order; for example 女 is sent as content 1 under pname 3.
		user = new ArrayList<Login.DataEntity.PropertyEntity>();
		Login.DataEntity.PropertyEntity propert = new Login.DataEntity.PropertyEntity();
		propert.setPname("1");
		propert.setContent(name);
		user.add(propert);
		Login.DataEntity.PropertyEntity propert1 = new Login.DataEntity.PropertyEntity();
		propert1.setPname("2");
		propert1.setContent(age);
		user.add(propert1);
		Login.DataEntity.PropertyEntity propert2 = new Login.DataEntity.PropertyEntity();
		propert2.setPname("3");
		propert2.setContent(sex);
		user.add(propert2);
		Login.DataEntity.PropertyEntity propert3 = new Login.DataEntity.PropertyEntity();
		propert3.setPname("4");
		propert3.setContent(address);
		user.add(propert3);
	}
	
	/**
	 * Runs on every pause; when the editor is closing it starts the profile screen again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			startActivity(new Intent(ctx, UserDataActivity.class));
		}
	}
	
}
