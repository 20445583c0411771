/*
 * Confirms one related person as the current patient. The person arrives as a serialized
 * Relevance.DataEntity under PatientList.SER_KEY and its name is shown. The confirm button sends
 * an update request with the saved user id and that person's fid. The screen closes when the reply
 * comes back, whether it failed or not.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Relevance;
import com.cn.cymetra.nursdapp.protocl.RelevanceProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

/*
 * 描    述：设置当前就诊人
 */
public class PatientSet extends BaseActivity implements View.OnClickListener {
	private TextView tv_name;
	private Button bt_confirm;
	private SharedPreferences sp;
	private Relevance.DataEntity mData;

	/**
	 * 3001 的回复内容不读，回到列表由列表重新加载
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RelevanceProtocol.UPDATESUCCESS:
				// A null reply only adds a toast; finish runs either way.
				if (msg.obj == null) {
					UIUtils.showToastSafe("网络连接异常，请重新加载！");
				}
				finish();
				break;
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.set_default);
		// Mode 0 equals MODE_PRIVATE, so this opens the same file LoginActivity writes.
		sp = getSharedPreferences(MyConstants.SP_NAME, 0);
		mData = (Relevance.DataEntity) getIntent().getSerializableExtra(PatientList.SER_KEY);
		im_back = (LinearLayout) findViewById(R.id.im_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		im_back.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	public void initData() {
		tv_name.setText(mData.getFname());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.bt_confirm:
			RelevanceProtocol protocol = new RelevanceProtocol();
			// This is an empty string if no user id was saved at login.
			protocol.setUid(sp.getString(MyConstants.KEY_USER_ID, ""));
			protocol.setFid(mData.getFid());
			protocol.setType(RelevanceProtocol.UPDATE);
			protocol.load(0, handler);
			break;
		}
	}
}
