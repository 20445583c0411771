/*
 * Links a patient to the stored user by phone number. Submit sends a RELEVANCE request carrying
 * both values through RelevanceProtocol. The handler closes the screen when the reply's code is
 * 10000 and shows a toast when the reply is empty. Any other reply leaves the form open with no
 * message.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.protocl.RelevanceProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描    述：关联患者
 */
public class PatientRelevance extends BaseActivity implements View.OnClickListener {
	private LinearLayout im_back;
	private EditText et_phone;
	private Button bt_submit; // 提交
	private SharedPreferences sp;

	/**
	 * Handles only the RELEVANCESUCCESS reply to the link request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RelevanceProtocol.RELEVANCESUCCESS: // 关联结果
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					String code;
					try {
						JSONObject jsonObject = new JSONObject(result);
						code = jsonObject.getString("code");
						// Other codes leave the form open without feedback. Malformed JSON or a
						// non-numeric code is only logged.
						if (Integer.parseInt(code) == 10000) {
							finish();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					UIUtils.showToastSafe("网络连接异常，请重新加载！");
				}
				break;
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.patient_relevance);// 设置主页面布局
		sp = getSharedPreferences(MyConstants.SP_NAME, 0);
		im_back = (LinearLayout) findViewById(R.id.im_back);
		et_phone = (EditText) findViewById(R.id.et_phone);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		im_back.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
	}

	/**
	 * Nothing is loaded up front; the screen waits for input.
	 */
	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.bt_submit: // 提交
			getData();
			break;
		}
	}

	private void getData() {
		// The text is taken as typed, without trimming.
		String phone = et_phone.getText().toString();
		String uid = sp.getString(MyConstants.KEY_USER_ID, "");
		// An empty phone sends nothing and shows nothing. Only emptiness is checked, not the
		// number's format.
		if(!TextUtils.isEmpty(phone)){
			RelevanceProtocol protocol = new RelevanceProtocol();
			protocol.setUid(uid);
			protocol.setTel(phone);
			// The RELEVANCE request carries the stored user id and the entered phone number.
			protocol.setType(RelevanceProtocol.RELEVANCE);
			protocol.load(0, handler);
		}
	}
}
