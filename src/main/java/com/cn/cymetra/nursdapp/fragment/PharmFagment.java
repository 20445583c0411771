/*
 * Hosts the pharmacy tab: a rolling advert banner on top and the ly_pharm container, which holds a
 * DrugSelectFragment tagged "Drug" or a PayFragment tagged "Pay". onCreateView builds the progress
 * dialog, and initData starts a worker thread that requests adverts and then the user's addresses;
 * both replies go to one handler. The advert reply builds the banner and its dots. The address
 * reply sets MainActivity.isEmpty and puts the drug page into the container. Other pages switch
 * the container with replacePay and replaceDrug and find pages by tag.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.cymetra.nursdapp.MainActivity;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Address;
import com.cn.cymetra.nursdapp.bean.Advice;
import com.cn.cymetra.nursdapp.protocl.AddressProtocol;
import com.cn.cymetra.nursdapp.protocl.AdviceProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.RollViewPager;

import java.util.ArrayList;
import java.util.List;

public class PharmFagment extends Fragment {
	private RollViewPager rollViewPager;
	private LinearLayout top_news_viewpager;
	private SharedPreferences sp;
	/**
	 * Static, so it is shared by every instance; each onCreateView replaces it with a dialog for
	 * the current activity.
	 */
	private static ProgressDialog proDlg;
	private LinearLayout dots_ll;
	/**
	 * The advert reply is handled only while this is 0. It is private and nothing in this class
	 * assigns it.
	 */
	private static int falg = 0;
	private List<Advice.Data> datas;
	private Advice advice;
	private LinearLayout ly_pharm;
	private FragmentTransaction transaction;
	private Fragment fragment;
	private LinearLayout bt_add_address;
	private Button bt_select_address;
	private Address address;
	private Fragment fragment1;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only the advert reply closes the progress dialog. It closes even if the address
				// reply has not come yet.
				proDlg.dismiss();// 关闭圈圈
				if (0 == falg) {
					advice = (Advice) msg.obj;
					if (advice != null) {
						rollViewPager = new RollViewPager(UIUtils.getContext());
						// Each advert reply adds one more pager to top_news_viewpager.
						top_news_viewpager.addView(rollViewPager);
						rollViewPager.setOnItemClickListener(new RollViewPager.IOnItemClickListener() {
							@Override
							public void onItemClick(int currPosition) {
								UIUtils.showToastSafe("廣告" + currPosition);
							}
						});
						showRoll();
					} else {
						UIUtils.showToastSafe("网络加载异常！");
					}
				}
				break;
			// Address reply. Note that isEmpty is set true when at least one address exists and
			// false when the list is empty or did not load (obj null).
			case AddressProtocol.DATA:
				address = (Address) msg.obj;
				if (address == null || address.getData().getData().size() == 0) {// 地址为空
					MainActivity.isEmpty = false;
				} else {
					MainActivity.isEmpty = true;
				}
				// The reply can arrive after the fragment has left its activity, when
				// getFragmentManager is null. The page is tagged "Drug" so getDrugSelectFragment
				// can find it.
				if (getFragmentManager() != null && ly_pharm != null) {
					getFragmentManager().beginTransaction().replace(R.id.ly_pharm, fragment, "Drug").commit();
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * 显示广告条
	 */
	private void showRoll() {
		List<String> ImagesUrls = new ArrayList<String>();

		// Kept in a field because dealPagerPoint sizes the dots from it, so it must be set before
		// that call.
		datas = advice.getData();
		for (Advice.Data data : datas) {
			ImagesUrls.add(data.getUrl());
		}
		dealPagerPoint();
		rollViewPager.setImageUrls(ImagesUrls);
		rollViewPager.startRoll();
	}

	/**
	 * 处理ViewPager的点
	 */
	private void dealPagerPoint() {
		// One dot per advert, each 20 by 20 pixels with a 20-pixel left margin. Example: 3 adverts
		// give 3 dots, and only the first uses the selected image c2.
		List<ImageView> pointList = new ArrayList<ImageView>();
		// Clears old dots so a repeated reply does not add a second set.
		dots_ll.removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			ImageView point = new ImageView(UIUtils.getContext());
			pointList.add(point);
			if (i == 0) {
				point.setBackgroundResource(R.drawable.c2);// 显示选中的点
			} else {
				point.setBackgroundResource(R.drawable.c1);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.leftMargin = 20;
			dots_ll.addView(point, params);
		}
		rollViewPager.setPoints(pointList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(UIUtils.getContext(), R.layout.pharm_activity, null);
		// Read later on the worker thread in initData to get the user id.
		sp = UIUtils.getContext().getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		top_news_viewpager = (LinearLayout) view.findViewById(R.id.top_news_viewpager);// 轮播条
		dots_ll = (LinearLayout) view.findViewById(R.id.dots_ll);// 点
		ly_pharm = (LinearLayout) view.findViewById(R.id.ly_pharm);
		bt_select_address = (Button) view.findViewById(R.id.bt_select_address);// 确定收货地址
		bt_add_address = (LinearLayout) view.findViewById(R.id.bt_add_address);// 打开收货地址
		transaction = getFragmentManager().beginTransaction();
		fragment = new DrugSelectFragment();
		showDialog();
		initData();
		return view;
	}

	/**
	 * Only creates the dialog; initData shows it, so this has to run first.
	 */
	private void showDialog() {
		proDlg = new ProgressDialog(getActivity());
		// 设置Title的内容
		proDlg.setTitle("提醒");
		// 设置Content来显示进度
		proDlg.setMessage("玩命加载中，请稍候。。。");
	}

	/**
	 * 联网加载广告条及地址数据
	 */
	private void initData() {
		proDlg.show();
		// Both requests are started from this one worker thread, adverts first, and their replies
		// reach the handler's thread.
		new Thread() { // 连接网络为耗时操作，需在新线程中进行
			public void run() {
				AdviceProtocol adviceProtocol = new AdviceProtocol();
				adviceProtocol.load(0, handler);
				AddressProtocol addressProtocol = new AddressProtocol();
				addressProtocol.setType(AddressProtocol.SHOW);
				// An empty id is sent when none is stored.
				String usrID = sp.getString(MyConstants.KEY_USER_ID, "");
				addressProtocol.setUid(usrID);
				addressProtocol.load(0, handler);
			};
		}.start();
	}

	/**
	 * 获得drugFragment
	 */
	public DrugSelectFragment getDrugSelectFragment() {
		// findFragmentByTag returns null when no page with this tag is in the manager, for example
		// before the address reply or while the pay page has replaced it.
		DrugSelectFragment drugSelectFragment = (DrugSelectFragment) getFragmentManager().findFragmentByTag("Drug");
		return drugSelectFragment;
	}

	/**
	 * 获得payFragment
	 */
	public PayFragment getPayFragment() {
		PayFragment payFragment = (PayFragment) getFragmentManager().findFragmentByTag("Pay");
		return payFragment;
	}

	/**
	 * 替换为payFragment
	 */
	public void replacePay() {
		// ly_pharm is null before the view exists. Each call adds a new PayFragment in place of
		// whatever page the container holds.
		if (ly_pharm != null) {
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.ly_pharm, new PayFragment(), "Pay").commit();
		}
	}

	/**
	 * 替换为DrugFragment
	 */
	public void replaceDrug() {
		if (ly_pharm != null) {
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.ly_pharm, new DrugSelectFragment(), "Drug").commit();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// advice is non-null only after the advert reply built rollViewPager, so the pager exists
		// here.
		if (advice != null) {
			rollViewPager.startRoll();// 开启滚动
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (advice != null) {
			// Pairs with startRoll in onStart, so rolling runs only while the fragment is started.
			rollViewPager.remove();
		}
		if (handler != null) {
			getFragmentManager().beginTransaction().remove(fragment);
			// Drops a pending address reply, so it cannot replace the container after the fragment
			// stops.
			handler.removeMessages(AddressProtocol.DATA);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
