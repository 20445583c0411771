/*
 * Shows the current user's care orders in a paged pull-to-refresh list. The first load runs
 * CarerProtocl on a new thread with page 1 and the uid stored in preferences, while refresh and
 * load-more run from delayed handler posts. Every result returns to the handler as SHOW_SUCCESS.
 * That branch either replaces mData (page 1) or appends the page's items to mData (later pages),
 * then sends UPDATE, which creates or notifies the adapter. currentPage and countpage are the
 * shared paging state: refresh resets the page to 1, and load-more steps forward until it passes
 * countpage. Tapping a row sends that order to CareOrderDetails as a Serializable extra.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.CareOrderDetails;
import com.cn.cymetra.nursdapp.bean.CareOrder;
import com.cn.cymetra.nursdapp.protocl.CarerProtocl;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CareOrderFragment extends Fragment implements XListView.IXListViewListener{


	/**
	 * Internal message code that asks the handler to create the adapter or refresh it.
	 */
	private static final int UPDATE = 3;

	/**
	 * Extra key under which a tapped order is placed in the Bundle for CareOrderDetails.
	 */
	public static final String SER_KEY = "com.cn.cymetra.baen.careorder";

	private XListView lv_order;

	private SharedPreferences sp;

	private CarerProtocl carerProtocl;
	/**
	 * currentPage is the 1-based page last requested. countpage is the total page count reported
	 * by the server, and it starts at 1 so a load-more before any result is refused.
	 */
	private int currentPage = 1;
	private int countpage=1;
	private MyAdapter adapter;
	private static ProgressDialog proDlg;
	private BitmapUtils bmu ;
	private String uid ;
	private CareOrder mData;
	private CareOrder mMoreDatas;
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case CarerProtocl.SHOW_SUCCESS://订单数据返回
					// The dialog is dismissed on every result, including refresh and load-more
					// results for which it was never shown again.
					proDlg.dismiss();
					// First load: nothing is held yet, so the result becomes the whole list. A
					// result that arrives with mData null and currentPage above 1 matches no
					// branch and is dropped.
					if(mData==null&&currentPage==1){
						mData = (CareOrder)msg.obj;
						if(mData!=null){
							countpage = mData.getCountpage();
							handler.sendEmptyMessage(UPDATE);
						}else {

							UIUtils.showToastSafe("网络连接异常！");
						}
					}else if(mData!=null&&currentPage==1){
						if(msg.obj!=null){
							mData = (CareOrder)msg.obj;
							countpage = mData.getCountpage();
							handler.sendEmptyMessage(UPDATE);
						}else {

							UIUtils.showToastSafe("网络连接异常！");
						}
					}else if(mData!=null&&currentPage>1){
						mMoreDatas = (CareOrder)msg.obj;
						if(mMoreDatas!=null){
							countpage = mData.getCountpage();
							mData.getData().addAll(mMoreDatas.getData());
							handler.sendEmptyMessage(UPDATE);
						}else {
							currentPage -= 1;
							UIUtils.showToastSafe("网络连接异常！");
						}
					}
					break;

				case UPDATE:
					// The adapter is created only here, on the first successful load, which
					// guarantees mData is non-null whenever getCount runs.
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}else {
						setDatas();
					}
					break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(UIUtils.getContext(), R.layout.order_lv, null);
		this.sp = UIUtils.getContext().getSharedPreferences(MyConstants.SP_NAME, UIUtils.getContext().MODE_PRIVATE);
		// Falls back to an empty uid when none has been stored.
		this.uid = this.sp.getString(MyConstants.KEY_VERIFY_UID,"").toString();
		this.lv_order = (XListView)view.findViewById(R.id.lv_order);
		this.lv_order.setXListViewListener(this);
		this.lv_order.setPullRefreshEnable(true);
		this.lv_order.setPullLoadEnable(true);
		this.lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of the data index here, so position 1 opens the
				// first order.
				CareOrder.Data data = mData.getData().get(position - 1);
				Intent intent = new Intent(UIUtils.getContext(), CareOrderDetails.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable(SER_KEY, data);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
		// The dialog must exist before inintData calls show on it.
		showDiolg();
		inintData();
		return view;
	}

	private void showDiolg() {
		this.proDlg = new ProgressDialog(getActivity());
		this.proDlg.setTitle("提醒");
		this.proDlg.setMessage("玩命加载中，请稍候。。。");
	}

	private void inintData() {

		//进度条开始
		this.proDlg.show();

		// The first request runs off the main thread, and its result comes back through the
		// handler.
		new Thread(){//加载数据使用子线程
			public void run() {
				CarerProtocl carerProtocl = new CarerProtocl();
				carerProtocl.setCurrentPage(currentPage + "");
				carerProtocl.setUid(uid);
				carerProtocl.setType(CarerProtocl.SHOW);
				carerProtocl.load(0,handler);
			};
		}.start();
	}
	private void refushData(){
		// Resetting to page 1 makes the handler take the replace branch rather than the append
		// branch.
		this.currentPage = 1;
		this.carerProtocl = new CarerProtocl();
		this.carerProtocl.setCurrentPage(currentPage + "");
		this.carerProtocl.setUid(this.uid);
		this.carerProtocl.setType(CarerProtocl.SHOW);
		this.carerProtocl.load(0,handler);
	}

	private void moreData(){
		// The page is incremented before the check. With countpage 3, a call at page 3 moves to 4,
		// which fails the check and shows the "no more data" toast. currentPage then stays above
		// countpage until a refresh resets it.
		this.currentPage += 1;
		if(this.currentPage<=countpage){
			this.carerProtocl = new CarerProtocl();
			this.carerProtocl.setCurrentPage(this.currentPage + "");
			this.carerProtocl.setUid(this.uid);
			this.carerProtocl.setType(CarerProtocl.SHOW);
			this.carerProtocl.load(0,handler);
		}else {
			Toast.makeText(UIUtils.getContext(), "~没有更多数据啦！", Toast.LENGTH_SHORT).show();
		}
	}

	private void setDatas(){
		this.adapter = new MyAdapter();
		this.lv_order.setAdapter(this.adapter);
	}


	/**
	 * Ends both the header and footer loading states and stamps the list with the current time.
	 */
	private void onLoad() {
		this.lv_order.stopRefresh();
		this.lv_order.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		this.lv_order.setRefreshTime(str);
	}
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mData!=null){
					// Clearing first leaves the list empty until page 1 returns.
					mData.getData().clear();
				}
				refushData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				moreData();
				onLoad();
			}
		}, 2000);
	}

	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Relies on mData being set, which holds because the adapter is only created after a
			// successful load.
			return mData.getData().size();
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
		public View getView(int position, View convertView,
							ViewGroup parent) {
			View view = View.inflate(UIUtils.getContext(), R.layout.order_lv_item, null);

			ViewHolder vh;

			// A new row builds a ViewHolder and tags it onto the view, while a recycled row reuses
			// the holder already tagged on it.
			if (convertView == null) {

				vh = new ViewHolder();
				vh.tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
				vh.tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
				vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
				vh.im_order_photo = (ImageView) view.findViewById(R.id.im_order_photo);
				vh.tv_num = (TextView) view.findViewById(R.id.tv_num);
				vh.tv_price = (TextView) view.findViewById(R.id.tv_price);
				vh.tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
				view.setTag(vh);
			}else{
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}



			//给控件赋值
			CareOrder.Data data = mData.getData().get(position);
			vh.tv_order_num.setText("订单号："+data.getOrderid());
			String time = data.getCreate_time();
			if(!TextUtils.isEmpty(time)){
				// A non-empty create time is cut to its first 11 characters.
				time = time.substring(0, 11);
			}
			vh.tv_order_time.setText("下单时间："+time);
			// This text is kept only for types outside 1–8, because types 1–8 overwrite it with a
			// service label.
			vh.tv_name.setText(UIUtils.setDataTime(data.getCreate_time()));
			int type = Integer.parseInt(data.getType());
			if(type == 1){
				vh.tv_name.setText("小时工");
			}
			if(type == 2){
				vh.tv_name.setText("保姆");
			}
			if(type == 3){
				vh.tv_name.setText("月嫂");
			}
			if(type == 4){
				vh.tv_name.setText("长期钟点工");
			}
			if(type == 5){
				vh.tv_name.setText("住家保姆");
			}
			if(type == 6){
				vh.tv_name.setText("看护老人");
			}
			if(type == 7){
				vh.tv_name.setText("早出晚归");
			}
			if(type == 8){
				vh.tv_name.setText("疾病护理");
			}

			vh.tv_num.setText("时间："+data.getTime());
			vh.tv_price.setText("¥"+data.getPrice());
			// Status codes 0–5 each get a label. Codes 1–3 are shown in red and codes 0, 4 and 5
			// in black. Any other value leaves the label and color untouched.
			int state = Integer.parseInt(data.getStatus());
			if(state == 0){
				vh.tv_order_state.setText("已取消");
				vh.tv_order_state.setTextColor(Color.BLACK);
			}

			if(state == 1){
				vh.tv_order_state.setText("等待接待");
				vh.tv_order_state.setTextColor(Color.RED);
			}
			if(state == 2){
				vh.tv_order_state.setText("已接单等待交涉");
				vh.tv_order_state.setTextColor(Color.RED);
			}
			if(state == 3){
				vh.tv_order_state.setText("已派单");
				vh.tv_order_state.setTextColor(Color.RED);
			}
			if(state == 4){
				vh.tv_order_state.setText("订单已完成");
				vh.tv_order_state.setTextColor(Color.BLACK);
			}

			if(state == 5){
				vh.tv_order_state.setText("订单已评价");
				vh.tv_order_state.setTextColor(Color.BLACK);
			}
			return view;
		}
	}
	private class ViewHolder{
		public TextView tv_order_num;
		public TextView tv_order_time;
		public TextView tv_name;
		public ImageView im_order_photo;
		public TextView tv_num;
		public TextView tv_price;
		public TextView tv_order_state;

	}
	@Override
	public void onStart() {
		super.onStart();
		// Reloads page 1 every time the fragment becomes visible after the first load, for example
		// on returning from CareOrderDetails. Before the adapter exists, the load started in
		// onCreateView covers the first display.
		if(adapter!=null){
			refushData();
		}

	};

}
