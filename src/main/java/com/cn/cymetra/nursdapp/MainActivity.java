/*
 * Main tabbed screen. initView reads an Advice extra into the static mdata and finds the radio
 * group. initData then checks rb_advice, which runs onCheckedChanged and loads the advice tab.
 * Each tab replaces layout_content with a new fragment under its own tag, and the get…Fragment
 * methods look fragments up by those tags. A second back press within two seconds ends the
 * process.
 */
package com.cn.cymetra.nursdapp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.cymetra.nursdapp.bean.Advice;
import com.cn.cymetra.nursdapp.bean.Drug;
import com.cn.cymetra.nursdapp.bean.Order;
import com.cn.cymetra.nursdapp.fragment.AdviceFragment;
import com.cn.cymetra.nursdapp.fragment.ChaperoneFragment;
import com.cn.cymetra.nursdapp.fragment.GuideFragment;
import com.cn.cymetra.nursdapp.fragment.PharmFagment;
import com.cn.cymetra.nursdapp.fragment.RecordFragment;

public class MainActivity extends DetailActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TextView tv_title;
	private RadioGroup main_radio;
	private RadioButton rb_advice;
	private Fragment fromFragment;
	private FragmentTransaction fragmentTransaction;
	private Fragment fragment;
	/**
	 * The public static fields are shared with other classes and stay set after this activity is
	 * gone.
	 */
	public static Advice mdata;
	public static boolean isEmpty;
	public static Drug.DataEntity.Data drugData;
	public String orderId;
	public static Order.DataEntity.Data orderDatas;

	private LinearLayout ll;

	@Override
	public void initView() {
		mdata=(Advice) getIntent().getSerializableExtra("com.cn.cymetra.login.baen.ser");
		main_radio = (RadioGroup) findViewById(R.id.rg_function);
		tv_title = (TextView) findViewById(R.id.tv_title);

	}

	@Override
	public void initData() {

		main_radio.setOnCheckedChangeListener(this);
		// The listener is registered before check, so check calls onCheckedChanged and replaces
		// the base class's "Advice" fragment with one tagged "Advive".
		main_radio.check(R.id.rb_advice);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every case creates a new fragment, so a tab's state is not kept when the user switches
		// away and back.
		switch (checkedId) {
		case R.id.rb_advice:
			tv_title.setText("医嘱");
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (fromFragment != null) {
				fromFragment = null;
				fragment = new AdviceFragment();
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fromFragment = fragment;
				fragmentTransaction.replace(R.id.layout_content, fromFragment,
						"Advive");
			} else {
				fragment = new AdviceFragment();
				fromFragment = fragment;
				fragmentTransaction.replace(R.id.layout_content, fragment,
						"Advive");
			}
			fragmentTransaction.commit();
			break;
		case R.id.rb_pharm:
			tv_title.setText("远程药房");
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// drugData is cleared before PharmFagment is created, so the new fragment does not see
			// a drug from an earlier intent.
			drugData=null;
			fromFragment = null;
			fragment = new PharmFagment();
			fromFragment = fragment;
			fragmentTransaction.replace(R.id.layout_content,
					fromFragment, "Pharm");
			fragmentTransaction.commit();
			break;

		case R.id.rb_record:
			tv_title.setText("健康档案");
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fromFragment = null;
			fragment = new RecordFragment();
			fromFragment = fragment;
			fragmentTransaction.replace(R.id.layout_content,
					fromFragment, "Record");
			fragmentTransaction.commit();
			break;
		case R.id.rb_chaperonage:
			tv_title.setText("陪护");
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fromFragment = null;
			fragment = new ChaperoneFragment();
			fromFragment = fragment;
			fragmentTransaction.replace(R.id.layout_content,
					fromFragment, "Chaperone");
			fragmentTransaction.commit();
			break;
		case R.id.rb_guide:
			tv_title.setText("康复指导");
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fromFragment = null;
			fragment = new GuideFragment();
			fromFragment = fragment;
			fragmentTransaction.replace(R.id.layout_content,
					fromFragment, "Guide");
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Finds only fragments added by onCheckedChanged under "Advive", and returns null while
	 * another tab is shown.
	 */
	public AdviceFragment getAdviceFragment() {
		return (AdviceFragment) getSupportFragmentManager().findFragmentByTag(
				"Advive");
	}
	
	public PharmFagment getPharmFagment() {
		return (PharmFagment) getSupportFragmentManager().findFragmentByTag(
				"Pharm");
	}
	
	public RecordFragment getRecordFragment() {
		return (RecordFragment) getSupportFragmentManager().findFragmentByTag(
				"Record");
	}
	
	public ChaperoneFragment getChaperoneFragment() {
		return (ChaperoneFragment) getSupportFragmentManager().findFragmentByTag(
				"Chaperone");
	}
	
	public GuideFragment getGuideFragment() {
		return (GuideFragment) getSupportFragmentManager().findFragmentByTag(
				"Guide");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart reads the drug extra from whatever getIntent returns at that moment, which
		// onNewIntent keeps current.
		drugData =  (Drug.DataEntity.Data) getIntent().getSerializableExtra("com.cn.cymetra.drug.ser");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the intent that first started the
		// activity.
		setIntent(intent);
	}

	/**
	 * Time of the last back press, in milliseconds. Because it starts at 0, the first press always
	 * shows the toast.
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// For example, a press at t=10000 shows the toast and stores 10000. A press at 11500
			// gives 1500, which is not over 2000, so the process exits. A press at 12500 instead
			// gives 2500 and shows the toast again.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序~~~~", Toast.LENGTH_SHORT)
						.show();
				firstTime = secondTime;// 更新firstTime
				return true;
			} else {

				System.exit(0);// 否则退出程序
			}
			break;
		}
		// Keys other than back are passed to the default handling.
		return super.onKeyUp(keyCode, event);
	}


	public LinearLayout getLl() {
		return ll;
	}

	public void setLl(LinearLayout ll) {
		this.ll = ll;
	}	
}
