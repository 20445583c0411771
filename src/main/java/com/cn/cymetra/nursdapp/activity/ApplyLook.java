/*
 * Shows a form with a phone field and a content field, and shows a success dialog on submit.
 * Submitting sends message 3 to the handler, which builds the dialog on the main thread. Views are
 * bound by xUtils ViewUtils.inject, which must run after setContentView so the annotated fields
 * are filled.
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
public class ApplyLook extends BaseActivity implements View.OnClickListener{
	private Dialog successDialog;//申请成功dialog
	private Dialog failureDialog;//申请失败dialog
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.im_back)
	private LinearLayout im_back;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	/**
	 * Acts only on what 3, the message bt_submit sends.
	 */
	private Handler handler = new Handler(){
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
		setContentView(R.layout.family_query);
		// Fills the @ViewInject fields from the layout just set; calling it before setContentView
		// would leave them null.
		ViewUtils.inject(this);
		bt_submit.setOnClickListener(this);
		im_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.im_back:
			finish();
			break;
		case R.id.bt_submit:
			// Goes through the handler instead of calling showSuccessDiolag directly, so the
			// dialog is built on a later pass of the main looper.
			handler.sendEmptyMessage(3);
			break;
		}
	}
	private void showSuccessDiolag(){
		// A new dialog is built on each submit and replaces the field, so repeated submits create
		// separate dialogs.
		successDialog = new Dialog(ApplyLook.this, R.style.CustomDialog);
		// Taps outside do not close the dialog; the close icon dismisses it, and the confirm
		// button also finishes the screen.
		successDialog.setCanceledOnTouchOutside(false);
		// A Dialog must get requestWindowFeature before setContentView, or the call fails at
		// runtime.
		successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		successDialog.setContentView(R.layout.apply_success_popup);
		ImageView im_close = (ImageView)successDialog.findViewById(R.id.im_close);
		Button btn_failure_affirm = (Button)successDialog.findViewById(R.id.btn_failure_affirm);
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
				finish();
			}
		});

		successDialog.show();
	}
	/**
	 * Same build steps as the success dialog, but both of its controls only dismiss it and leave
	 * the screen open.
	 */
	private void showFailureDiolag(){
		failureDialog = new Dialog(ApplyLook.this, R.style.CustomDialog);
		failureDialog.setCanceledOnTouchOutside(false);
		failureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		failureDialog.setContentView(R.layout.apply_failure_popup);
		ImageView im_close = (ImageView)failureDialog.findViewById(R.id.im_close);
		Button btn_failure_affirm = (Button)failureDialog.findViewById(R.id.btn_failure_affirm);
		im_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failureDialog.dismiss();
			}
		});
		btn_failure_affirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failureDialog.dismiss();
			}
		});

		failureDialog.show();
	}

}
