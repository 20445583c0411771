/*
 * Shows a health record in three tabs, "医嘱", "费用" and "检测", each backed by a fragment in a
 * FragmentTabHost. initView reads relation_id, hid, inid and the start and end times from the
 * intent. It also shows name, age and gender from shared preferences and prepares the tab host.
 * initData then adds one tab per entry, and the intent values are exposed through public getters.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.fragment.HealthAdviseFragment;
import com.cn.cymetra.nursdapp.fragment.HealthCheckFragment;
import com.cn.cymetra.nursdapp.fragment.HealthCostFragment;
import com.cn.cymetra.nursdapp.utils.MyConstants;

/**
 * @描述 健康记录的Activity
 */
public class HealthRecordActivity extends BaseActivity {

	private FragmentTabHost myTabHost;
	/**
	 * tabName and myFragment are paired by index, and initData loops over indices 0 to 2, so both
	 * arrays must have three entries in the same order.
	 */
	private String[] tabName = { "医嘱", "费用", "检测" };
	private Class[] myFragment = { HealthAdviseFragment.class,
			HealthCostFragment.class, HealthCheckFragment.class };
	private FragmentManager fm;
	private LinearLayout.LayoutParams params;
	private FrameLayout content;
	private LayoutInflater mInflater;
	private LinearLayout im_back;
	private TextView tv_name;
	private TextView tv_age;
	private ImageView im_gender;

	@Override
	public void initView() {
		setContentView(R.layout.health_record_layout);
		sp = getSharedPreferences(MyConstants.SP_NAME, MODE_PRIVATE);
		//获取用户中心界面传递过来的数据
		Intent i=getIntent();
		relation_id=i.getStringExtra("relation_id");
		hid=i.getStringExtra("hid");
		inid=i.getStringExtra("inid");
		//获取开始时间和结束时间
		start=i.getStringExtra("startTime");
		end=i.getStringExtra("endTime");
		//获取内容的FrameLayout
		content = (FrameLayout) findViewById(R.id.realtabcontent);
		im_back = (LinearLayout) findViewById(R.id.im_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		im_gender = (ImageView) findViewById(R.id.im_gender);
		mInflater = LayoutInflater.from(this);

		myTabHost = (FragmentTabHost) findViewById(R.id.tabhost);

		// setup must come before the addTab calls in initData. Fragment content is placed in the
		// realtabcontent frame.
		myTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		myTabHost.setAlwaysDrawnWithCacheEnabled(true);
		//设置动态的布局参数
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		//设置姓名
		String name = sp.getString(MyConstants.KEY_USER_NAME, "未知");
		String age = sp.getString(MyConstants.KEY_USER_AGE, "保密");
		tv_name.setText(name);
		// A missing age falls back to "保密", so the label reads "保密岁".
		tv_age.setText(age + "岁");
		String sex=sp.getString(MyConstants.KEY_USER_SEX, "3");
		// Gender values "3" (the default) and "2" show the man icon, and "1" shows the woman icon.
		// Any other number leaves the image unchanged, and a non-numeric value makes parseInt
		// throw.
		if(Integer.parseInt(sex)==3){
			im_gender.setImageDrawable(getResources().getDrawable(R.drawable.man));
		}else if(Integer.parseInt(sex)==1){
			
			im_gender.setImageDrawable(getResources().getDrawable(R.drawable.woman));
		}else if(Integer.parseInt(sex)==2){
			im_gender.setImageDrawable(getResources().getDrawable(R.drawable.man));
		}
		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void initData() {
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec tabs = myTabHost.newTabSpec(tabName[i]).setIndicator(
					getView(i));
			// 在自己的的创建的TabHost中加载fragment
			myTabHost.addTab(tabs, myFragment[i], null);
			/** 把精致化的背景加到android的TabHost里面 */
			myTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.tabhost_background);

		}

	}

	/**
	 * 第一个界面的tab上面的内容视图
	 * 
	 * @param i
	 * @return
	 */
	public View getView(int i) {
		// 获取 文字和图片的资源视图
		View v = mInflater.inflate(R.layout.tabhost_three, null);
		// 如果是第二个 加入线
		if (i == 1) {

			// Only the middle tab (i == 1) shows its left and right divider views, which separates
			// it from both neighbours.
			View v1 = v.findViewById(R.id.left_view);
			// 右边
			View v2 = v.findViewById(R.id.right_view);
			// 将其设置为可见
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);

		}

		// 获取资源中的文字视图 赋值

		TextView name = (TextView) v.findViewById(R.id.tab_name);

		name.setText(tabName[i]);// 设置文字

		v.setLayoutParams(params);

		return v;
	}

	/**
	 * These are set from intent extras in initView and are null when an extra is missing.
	 */
	private String hid;
	private String inid;
	private SharedPreferences sp;
	private String start;
	private String end;
	private String relation_id;


	/**
	 * 方法名 ：getHid
	 * 范形参 void
	 * 功能描述：返回医院ID
	 * 返回 String
	 * 说明
	 */
	public String getHid() {
		return hid;
	}
	/**
	 * 方法名 ：getContent
	 * 范形参 void
	 * 功能描述：返回FrameLayout
	 * 返回 FrameLayout
	 * 说明
	 */
	public FrameLayout getContent() {
		// Returns the realtabcontent frame that holds the current tab's fragment.
		return content;
	}
	/**
	 * 方法名 ：getInid
	 * 范形参 void
	 * 功能描述：返回患者Id
	 * 返回 String
	 * 说明
	 */
	public String getInid() {
		return inid;
	}
	/**
	 * 方法名 ：getStart
	 * 范形参 void
	 * 功能描述：返回开始时间
	 * 返回 String
	 * 说明
	 */
	public String getStart() {
		return start;
	}
	/**
	 * 方法名 ：getEnd
	 * 范形参 void
	 * 功能描述返回结束时间
	 * 返回 String
	 * 说明
	 */
	public String getEnd() {
		return end;
	}
	/**
	 * 方法名 ：getRelation_id
	 * 范形参 void
	 * 功能描述：返回关系Id
	 * 返回 String
	 * 说明
	 */
	public String getRelation_id() {
		return relation_id;
	}
}
