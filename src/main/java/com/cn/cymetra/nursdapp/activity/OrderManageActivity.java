/*
 * Hosts three order lists (drug, care and group-buy) in the container R.id.fl and switches between
 * them with a RadioGroup. The list starts on drug orders. Each switch sets the title and commits a
 * transaction that puts a new fragment in place of the current one, so no fragment state survives
 * a tab change. SER_KEY is the intent key that OrderDetails reads its order from.
 */
package com.cn.cymetra.nursdapp.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.fragment.CareOrderFragment;
import com.cn.cymetra.nursdapp.fragment.DrugOrderFragment;
import com.cn.cymetra.nursdapp.fragment.GrouponFragment;

/*
 * 描    述：订单展示页面
 */
public class OrderManageActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup rg_extend_function;
	private LinearLayout im_back;
	// 默认加载一个
	private Fragment fragment; // 默认的Fragment
	/**
	 * After any tab change this always refers to the fragment most recently put in the container.
	 */
	private Fragment fromFragment; // 上次添加的Fragment
	private FragmentTransaction fragmentTransaction; // 加载fragment事物
	private TextView tv_title;
	private FragmentTransaction transaction;
	public static final String SER_KEY = "com.cn.cymetra.order.ser";

	@Override
	public void initView() {
		setContentView(R.layout.order_manage);// 设置主页面布局
		im_back = (LinearLayout) findViewById(R.id.im_back);
		im_back.setOnClickListener(this);
		rg_extend_function = (RadioGroup) findViewById(R.id.rg_extend_function);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void initData() {
		transaction = getSupportFragmentManager().beginTransaction();
		fragment = new DrugOrderFragment();
		fromFragment = fragment;
		// The listener is attached before check, so check reaches onCheckedChanged when it changes
		// the selection.
		rg_extend_function.setOnCheckedChangeListener(this);
		rg_extend_function.check(R.id.rb_hot);

		tv_title.setText("药品订单");
		transaction.add(R.id.fl, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_hot:
			tv_title.setText("药品订单");
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			// Both branches end the same way. A new DrugOrderFragment replaces whatever is in
			// R.id.fl under the tag "DrugOrder".
			if (fromFragment == null) {
				fragment = new DrugOrderFragment();
				fromFragment = fragment;

				// replace removes every fragment currently in the container before adding the new
				// one.
				fragmentTransaction.replace(R.id.fl, fragment, "DrugOrder");
				fragmentTransaction.commit();
			} else {
				// 当前被激活的fragment状态清空
				fromFragment = null;
				fragment = new DrugOrderFragment();
				// 创建一个新的激活状态
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				fromFragment = fragment;
				fragmentTransaction.replace(R.id.fl, fromFragment, "DrugOrder");
				fragmentTransaction.commit();
			}
			break;
		case R.id.rb_knowledge:
			tv_title.setText("护工订单");
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			// The care and group-buy tabs skip the null check and always build a fresh fragment.
			fromFragment = null;
			fragment = new CareOrderFragment();
			fromFragment = fragment;
			fragmentTransaction.replace(R.id.fl, fromFragment, "CareOrder");
			fragmentTransaction.commit();
			break;
		case R.id.rb_favorable:
			tv_title.setText("团购订单");
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fromFragment = null;
			fragment = new GrouponFragment();
			fromFragment = fragment;
			fragmentTransaction.replace(R.id.fl, fromFragment, "Groupon");
			fragmentTransaction.commit();
			break;
		}
	}
}
