/*
 * Shows a single content field and, on submit, a success dialog whose confirm button closes the
 * screen. Submit sends message 3 to the handler, which builds the dialog on the main thread. Views
 * are bound by ViewUtils.inject after the layout is set.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.cymetra.nursdapp.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/***************************************************************
 * 申请看护界面
 ***************************************************************/
public class ApplySet extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.im_back)
	private LinearLayout im_back;
	private Dialog successDialog;// 申请成功dialog
	@ViewInject(R.id.et_content)
	private EditText et_content;

	/**
	 * Reacts only to what 3, the message bt_submit sends.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				showSuccessDiolag();
				break;
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.apply_set);
		ViewUtils.inject(this);
		bt_submit.setOnClickListener(this);
		im_back.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	private void showSuccessDiolag() {
		// Built fresh on each call, so the field holds only the newest dialog.
		successDialog = new Dialog(ApplySet.this, R.style.CustomDialog);
		successDialog.setCanceledOnTouchOutside(false);
		// Must come before setContentView on a Dialog, or the call fails at runtime.
		successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		successDialog.setContentView(R.layout.apply_set_success_popup);
		ImageView im_close = (ImageView) successDialog
				.findViewById(R.id.im_close);
		Button btn_failure_affirm = (Button) successDialog
				.findViewById(R.id.btn_failure_affirm);
		im_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				successDialog.dismiss();
			}
		});
		btn_failure_affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				successDialog.dismiss();
				// Confirm dismisses the dialog and also finishes the screen, while the close icon
				// only dismisses.
				finish();
			}
		});

		successDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.im_back:
			finish();
			break;
		case R.id.bt_submit:
			handler.sendEmptyMessage(3);
			break;
		}
	}
}
