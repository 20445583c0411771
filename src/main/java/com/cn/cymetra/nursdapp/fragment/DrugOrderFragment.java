/*
 * Shows the current user's orders as a paged, pull-to-refresh list and opens OrderDetails for a
 * tapped order. onCreateView reads the user id into pid, builds the dialogs and calls initData,
 * which requests page 1 on a worker thread. Replies arrive at the shared handler as SHOW_SUCCESS.
 * The first page-1 reply builds the adapter and click listener through init, later page-1 replies
 * replace mOrder, and higher pages are appended to it before UPDATE notifies the adapter. onStart
 * reloads page 1 whenever the adapter already exists, so the list is refreshed each time the
 * fragment is started again.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.OrderDetails;
import com.cn.cymetra.nursdapp.activity.OrderManageActivity;
import com.cn.cymetra.nursdapp.bean.Order;
import com.cn.cymetra.nursdapp.protocl.OrderProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DrugOrderFragment extends Fragment implements XListView.IXListViewListener{
	private static ProgressDialog proDlg;
	private static ProgressDialog proDlg2;
	private XListView lv_order;
	private MyAdapter adapter;
	/**
	 * mOrder holds every loaded order and is what the adapter reads; mMoreDatas is only the latest
	 * page to be appended.
	 */
	private Order mOrder,mMoreDatas;
	private BitmapUtils bmu;
	/**
	 * Kept apart from SHOW_SUCCESS, the what value used for order replies.
	 */
	private final static int UPDATE=3;
	private int currentPage=1;
	/**
	 * Total page count from the last page-1 reply. It starts at 1, so before any reply a load-more
	 * moves to page 2 and only shows the toast.
	 */
	private int countpage=1;
    private String pid;
	private SharedPreferences sp;
	private OrderProtocol orderProtocol;
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OrderProtocol.SHOW_SUCCESS:
				proDlg.dismiss();
				if (currentPage==1&&mOrder==null) {
					mOrder=(Order) msg.obj;
					countpage=mOrder.getData().getCountPage();
					init();
				}else if(currentPage==1&&mOrder!=null){
					mOrder=(Order) msg.obj;
					countpage=mOrder.getData().getCountPage();
					handler.sendEmptyMessage(UPDATE);
				}else if(currentPage>1&&mOrder!=null){
					mMoreDatas=(Order) msg.obj;
					mOrder.getData().getData().addAll(mMoreDatas.getData().getData());
					handler.sendEmptyMessage(UPDATE);
				}	
				break;
			case UPDATE:
				// Only reached after init has run, because both paths that send UPDATE require
				// mOrder to be set already.
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=View.inflate(UIUtils.getContext(), R.layout.order_lv, null);
		sp=UIUtils.getContext().getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		// Falls back to "" when no user id is stored.
		pid=sp.getString(MyConstants.KEY_USER_ID, "");
		lv_order=(XListView) view.findViewById(R.id.lv_order);
		lv_order.setXListViewListener(this);
		lv_order.setPullRefreshEnable(true);
		lv_order.setPullLoadEnable(true);
		proDlg = new ProgressDialog(getActivity());
		proDlg.setTitle("提醒");
		proDlg.setMessage("玩命加载中，请稍候。。。");
		proDlg2 = new ProgressDialog(getActivity());
		proDlg2.setTitle("提醒");
		proDlg2.setMessage("加载失败，请重新加载！！！");
		initData();
		return view;
	}
	/**
	 * Shows the loading dialog, then requests the current page for pid on a new thread; the
	 * protocol reports back through handler.
	 */
	public void initData() {
		proDlg.show();
		new Thread(){
			public void run() {
				OrderProtocol orderProtocol = new OrderProtocol();
				orderProtocol.setCurrentPage(currentPage+"");
				orderProtocol.setType(OrderProtocol.SHOW_ORDER);
				orderProtocol.setPid(pid);
				orderProtocol.load(0, handler);
			};
		}.start();
		
	}
	private void init() {
		adapter=new MyAdapter();
		lv_order.setAdapter(adapter);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(UIUtils.getContext(),OrderDetails.class);
				Bundle bundle=new Bundle();
				// The list position is one above the index into mOrder's rows, so position 1 opens
				// the first order, passed serialized under OrderManageActivity.SER_KEY.
				Order.DataEntity.Data data=mOrder.getData().getData().get(position-1);
				OrderManageActivity activity =(OrderManageActivity) getActivity();
				bundle.putSerializable(OrderManageActivity.SER_KEY, data);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
	}
	/**
	 * 刷新
	 */
	private void refush() {
		// Runs on the calling thread; resetting to page 1 makes the handler replace mOrder rather
		// than append to it.
		currentPage=1;
		orderProtocol = new OrderProtocol();
		orderProtocol.setCurrentPage(currentPage+"");
		orderProtocol.setPid(pid);
		orderProtocol.setType(OrderProtocol.SHOW_ORDER);
		orderProtocol.load(0, handler);
	}
	/**
	 * 更多数据
	 */
	private void moreDatas() {
		// Advances before checking; e.g. with countpage 2, the first load-more asks for page 2 and
		// the next one only shows the toast.
		currentPage++;
		if (currentPage<=countpage) {
			orderProtocol = new OrderProtocol();
			orderProtocol.setCurrentPage(currentPage+"");
			orderProtocol.setPid(pid);
			orderProtocol.setType(OrderProtocol.SHOW_ORDER);
			orderProtocol.load(0, handler);
		}else {
			Toast.makeText(UIUtils.getContext(), "~没有更多数据啦！", Toast.LENGTH_SHORT).show();
		}
		
	}

	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mOrder.getData().getData().size();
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
			ViewHolder vh;
			View view =View.inflate(UIUtils.getContext(), R.layout.order_lv_item, null);
			bmu = new BitmapUtils(UIUtils.getContext(), UIUtils.getContext().getCacheDir().toString());
			bmu.configDefaultBitmapConfig(Bitmap.Config.RGB_565);//设置图片压缩类型
			// A recycled convertView is reused with its tagged holder; otherwise the freshly
			// inflated view gets a new holder.
			if (convertView==null) {
				vh=new ViewHolder();
				vh.tv_order_num=(TextView) view.findViewById(R.id.tv_order_num);
				vh.tv_order_time=(TextView) view.findViewById(R.id.tv_order_time);
				vh.tv_name=(TextView) view.findViewById(R.id.tv_name);
				vh.im_order_photo=(ImageView) view.findViewById(R.id.im_order_photo);
				vh.tv_num=(TextView) view.findViewById(R.id.tv_num);
				vh.tv_price=(TextView) view.findViewById(R.id.tv_price);
				vh.tv_order_state=(TextView) view.findViewById(R.id.tv_order_state);
				view.setTag(vh);
			}else{
				view=convertView;
				vh=(ViewHolder) view.getTag();
			}
			Order.DataEntity.Data data = mOrder.getData().getData().get(position);
			vh.tv_order_num.setText("订单号："+data.getOrderid());
			String time=data.getCreate_time();
			// Keeps the first 11 characters of create_time; a shorter string throws
			// StringIndexOutOfBoundsException.
			time=time.substring(0, 11);
			vh.tv_order_time.setText("下单时间："+time);
			vh.tv_name.setText(data.getProduct());
			vh.tv_num.setText("数量："+data.getNum());
			vh.tv_price.setText("¥"+data.getCount());
			// status must be numeric text. 0 shows cancelled in grey; 1, 2 and 3 show unpaid, not
			// shipped and shipped in red; 4 shows completed in black; any other value sets no
			// label.
			int state=Integer.parseInt(data.getStatus());
			if (state==0) {
				vh.tv_order_state.setText("已取消");
				vh.tv_order_state.setTextColor(Color.parseColor("#333333"));
			}
			if (state==1) {
				vh.tv_order_state.setText("未支付");
				vh.tv_order_state.setTextColor(Color.RED);
			}
			if (state==2) {
				vh.tv_order_state.setText("未发货");
				vh.tv_order_state.setTextColor(Color.RED);
			}
			if (state==3) {
				vh.tv_order_state.setText("已发货");
				vh.tv_order_state.setTextColor(Color.RED);
			}
			if (state==4) {
				vh.tv_order_state.setText("订单已完成");
				vh.tv_order_state.setTextColor(Color.BLACK);
			}	
			Glide.with(UIUtils.getContext()).load(data.getPlogo()).into(vh.im_order_photo);
			return view;
		}
	}
	private class ViewHolder{
		public TextView tv_order_num;
		public TextView tv_order_time;
		public ImageView im_order_photo;
		public TextView tv_name;
		public TextView tv_num;
		public TextView tv_price;
		public TextView tv_order_state;
		
	}
	@Override
	public void onStart() {
		super.onStart();
		if (adapter!=null) {
			refush();
		}
	}
	@Override
	public void onRefresh() {
		// After 2000 ms, reloads page 1 and stops the list's indicators right away, before the
		// reply lands.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// Empties the shown orders, if any have arrived, before page 1 is requested again.
				if (mOrder!=null)
					mOrder.getData().getData().clear();
				refush();
				onLoad();
			}
		},2000);
		
	}
	@Override
	public void onLoadMore() {
		// After 2000 ms, asks for the next page if one remains and stops the list's indicators.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				moreDatas();
		        onLoad();
			}
		}, 2000);
		
	}
	/**
	 * 刷新
	 */
	private void onLoad() {
		// Stops both the refresh and load-more indicators, whichever is running, and stamps the
		// list with the current time.
		lv_order.stopRefresh();
		lv_order.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		lv_order.setRefreshTime(str);
		
	}
}
