/*
 * Builds the advice home screen, which has a rolling image banner loaded from the network and a
 * five-cell shortcut grid that opens other activities. onCreateView wires the grid adapter and a
 * RollViewPager placed in the banner container, then initData asks AdviceProtocol to load with
 * this fragment's handler. A message with what 0 carries an Advice or null back to handleMessage.
 * That method stores the Advice in mdata and calls showRoll, or shows an error toast on null.
 * showRoll turns each entry into an image URL, rebuilds the dot row and starts rolling. onStart
 * and onStop start or remove rolling only once mdata is set.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.ApplyLook;
import com.cn.cymetra.nursdapp.activity.DiaryActivity;
import com.cn.cymetra.nursdapp.activity.ExtendActivity;
import com.cn.cymetra.nursdapp.activity.PhysicianActivity;
import com.cn.cymetra.nursdapp.activity.RemindActivity;
import com.cn.cymetra.nursdapp.application.BaseApplication;
import com.cn.cymetra.nursdapp.bean.Advice;
import com.cn.cymetra.nursdapp.protocl.AdviceProtocol;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.RollViewPager;

import java.util.ArrayList;
import java.util.List;

public class AdviceFragment extends Fragment implements AdapterView.OnItemClickListener {
	private RollViewPager rollViewPager;
	private LinearLayout top_news_viewpager;
	//轮播图
	private LinearLayout dots_ll;

	private GridView gv_advice_function;

	private ImageView im_user;
	private ImageView im_tip;

	private List<Advice.Data> datas;

	/**
	 * Receives the load result from AdviceProtocol. Only what == 0 is handled and other codes are
	 * ignored. A null obj means the load failed, so mdata stays null and the banner is never
	 * started.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					mdata = (Advice) msg.obj;
					if (mdata != null) {
						showRoll();
					} else {
						UIUtils.showToastSafe("网络加载异常！");
					}
					break;
			}

		}

	};


	private MyAdapter adapter;
	private Advice mdata;
	BaseApplication application = BaseApplication.getApplication();
	private SharedPreferences sp = application.getSharedPreferences("HTTP", Context.MODE_PRIVATE);
 
	/**
	 * Grid labels and icons are parallel arrays indexed by grid position. getCount uses the label
	 * array's length and getView reads both arrays at the same position, so both must keep the
	 * same length.
	 */
	private String[] title_cotent = {"主治医生", "择医问诊", "延伸医嘱", "服药日记", "申请看护"};
	private int[] title_imageId = {R.drawable.ico1, R.drawable.ico2,
			R.drawable.ico3, R.drawable.ico4, R.drawable.icon5};

	public void initData() {
		AdviceProtocol adviceProtocol = new AdviceProtocol();
		adviceProtocol.load(0,handler);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(UIUtils.getContext(), R.layout.advice_activity, null);
		this.top_news_viewpager = (LinearLayout) view.findViewById(R.id.top_news_viewpager);
		this.dots_ll = (LinearLayout) view.findViewById(R.id.dots_ll);
		this.gv_advice_function = (GridView) view.findViewById(R.id.gv_advice_function);
		this.adapter = new MyAdapter();
		this.gv_advice_function.setAdapter(this.adapter);
		this.gv_advice_function.setOnItemClickListener(this);

		// The pager is created in code rather than taken from the layout, and is added into the
		// banner container.
		this.rollViewPager = new RollViewPager(UIUtils.getContext());
		this.top_news_viewpager.addView(rollViewPager);
		rollViewPager.setOnItemClickListener(new RollViewPager.IOnItemClickListener() {
			@Override
			public void onItemClick(int currPosition) {
				UIUtils.showToastSafe("廣告" + currPosition);
			}
		});
		// Runs last so that the pager, the dot container and the handler all exist before a result
		// can arrive.
		initData();
		return view;
	}

	public void showRoll() {
		List<String> ImagesUrls = new ArrayList<>();

		// Kept in a field because dealPagerPoint sizes the dot row from it.
		datas = this.mdata.getData();
		for (Advice.Data data : this.datas) {
			ImagesUrls.add(data.getUrl());
		}
		// The dots are rebuilt and handed to the pager before the URLs, so the pager receives one
		// point per image.
		dealPagerPoint();
		this.rollViewPager.setImageUrls(ImagesUrls);
		this.rollViewPager.startRoll();
	}

	/**
	 * 处理轮播图下的点
	 */
	private void dealPagerPoint() {
		List<ImageView> pointList = new ArrayList<ImageView>();
		// Clearing first keeps repeated loads from adding dots on top of the old ones.
		this.dots_ll.removeAllViews();
		for (int i = 0; i < this.datas.size(); i++) {
			// 添加点
			ImageView point = new ImageView(UIUtils.getContext());
			pointList.add(point);
			// One dot per entry, each 20×20 with a 20 left margin. For example, three entries give
			// three dots: the first gets background c2 and the other two get c1.
			if (i == 0) {
				point.setBackgroundResource(R.drawable.c2);
			} else {
				point.setBackgroundResource(R.drawable.c1);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					20, 20);
			layoutParams.leftMargin = 20;
			this.dots_ll.addView(point, layoutParams);
		}
		this.rollViewPager.setPoints(pointList);
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions 0–4 each open one activity, and any other position does nothing.
		switch (position){
			case 0:
				Intent intent01=new Intent(getActivity(), PhysicianActivity.class);
				startActivity(intent01);
				break;
			case 1:
				Intent intent02=new Intent(getActivity(), ExtendActivity.class);
				startActivity(intent02);
				break;
			case 2:
				Intent intent03=new Intent(getActivity(), RemindActivity.class);
				startActivity(intent03);
				break;
			case 3:
				Intent intent04=new Intent(getActivity(), DiaryActivity.class);
				startActivity(intent04);
				break;
			case 4:
				Intent intent05=new Intent(getActivity(), ApplyLook.class);
				startActivity(intent05);
				break;
		}
	}


	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return title_cotent.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each cell shows the icon and label stored at its own position in the two arrays.
			View view = View.inflate(getActivity(), R.layout.home_gv_item, null);
			ImageView im_top = (ImageView) view.findViewById(R.id.im_top);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			im_top.setBackgroundResource(title_imageId[position]);
			tv_title.setText(title_cotent[position]);


			return view;
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Before the first successful load the pager has no images, so rolling is only restarted
		// once mdata is set.
		if(mdata!=null){
			rollViewPager.startRoll();//页面可见时开始播放
		}

	}
	@Override
	public void onStop() {
		super.onStop();
		if(mdata!=null){
			rollViewPager.remove();	//页面不可见时移除
		}
	}


}
