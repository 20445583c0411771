/*
 * Shows a paged, pull-to-refresh list of Chaperone entries and opens a detail screen for a tapped
 * entry. onCreateView wires the views, creates the progress dialog and then calls inintData. On a
 * worker thread, inintData requests page 1 and a uid check, and both replies come back through the
 * shared handler. The handler keeps mData as the list being shown: it replaces mData when page 1
 * arrives, appends later pages to it, and then posts update, which builds the adapter the first
 * time and afterwards only notifies it. currentPage and countPage bound the load-more requests,
 * and the adapter reads mData directly, so mData must be set before the adapter exists.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.CarerReleaseActivity;
import com.cn.cymetra.nursdapp.activity.ChaperoneDetails;
import com.cn.cymetra.nursdapp.bean.Chaperone;
import com.cn.cymetra.nursdapp.protocl.ChaperoneProtocl;
import com.cn.cymetra.nursdapp.protocl.LoginProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaperoneFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener{
	private LinearLayout ly_select,ly_pull;
	private ImageView im_select_bg;
	private XListView lv_chaper;
	private MyAdapter adapter;//listview的数据适配器
	private Button btn_grab;
	/**
	 * Holds every loaded row. It is replaced when a page-1 reply arrives and extended when a later
	 * page arrives, and the adapter reads it directly.
	 */
	private Chaperone mData;
	private Chaperone moreData;
	private static ProgressDialog proDlg;
	private BitmapUtils bmu;//图片三级缓存框架
	/**
	 * Message code for a UI refresh; as a case label it must differ from the protocol reply codes
	 * handled in the same switch.
	 */
	private final int update=1000;
	public static final String SER_KEY ="com.cn.cymetra.baen.chaperone";//数据携带序列化对象的关键字
	private ChaperoneProtocl chaperoneProtocl;
	private SharedPreferences sp;
	/**
	 * Bound to the thread that creates it, it receives protocol replies and its own update
	 * messages, so every change to mData and the adapter happens here.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A page reply whose obj is a Chaperone or null; the branch below is picked by whether
			// a list already exists and which page was asked for.
			case ChaperoneProtocl.DATA_SUCCESS:
				proDlg.dismiss();
				if(mData == null && currentPage == 1) {//第一次拿到数据
					mData=(Chaperone) msg.obj;
					// A null reply leaves mData null, so the next page-1 reply takes this branch
					// again.
					if(mData!=null){
						countPage=mData.getCountpage();
						handler.sendEmptyMessage(update);
					}else{
						UIUtils.showToastSafe("网络连接异常！");
					}
				} else if (mData != null && currentPage == 1)
				{//数据刷新，先刷新到数据再重新添加数据并刷新UI
					if(msg.obj!=null){
						mData=(Chaperone) msg.obj;
						countPage=mData.getCountpage();
						handler.sendEmptyMessage(update);
					}else{
						UIUtils.showToastSafe("网络连接异常！");
					}
				}else if(mData != null && currentPage > 1)//加载更多的时候
				{
					moreData = (Chaperone) msg.obj;
					if (moreData != null) {//判断是否有网
						countPage = mData.getCountpage();
						//将新数据添加到原来的list中，并刷新UI
						mData.getData().addAll(moreData.getData());
						handler.sendEmptyMessage(update);
					} else {
						// Rolls the page back so the next load-more asks for the same page again;
						// e.g. if a request for page 3 fails, currentPage returns to 2 and the
						// next attempt requests 3 again.
						currentPage--;
						UIUtils.showToastSafe("网络连接异常！");
					}
				}
				break;
			case update://更新数据，
				// The adapter is only built once mData exists, because getCount reads
				// mData.getData().
				if(adapter!=null){
		        	adapter.notifyDataSetChanged();//更新数据
				}else{
					updateData();
				}
				break;
			// Reply to the uid check started in inintData; the JSON's data field is saved under
			// KEY_VERIFY_UID, and a parse failure is only printed.
			case LoginProtocol.VERIFY_SUCCESS:
				String json = (String) msg.obj;
				if (json !=null) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						String uid = jsonObj.getString("data");
						sp.edit().putString(MyConstants.KEY_VERIFY_UID,uid).commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					UIUtils.showToastSafe("网络连接异常！");
				}
				break;
			}
			
		};
	};
	/**
	 * 1-based page last requested; moreData advances it, reflushData resets it, and a failed
	 * load-more rolls it back.
	 */
	private int currentPage = 1;
	// 总页数
	private int countPage = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = View.inflate(UIUtils.getContext(), R.layout.chaperone_activity, null);
		sp = getActivity().getSharedPreferences(MyConstants.SP_NAME, getActivity().MODE_PRIVATE);
		ly_select = (LinearLayout) view.findViewById(R.id.ly_select);
		lv_chaper=(XListView) view.findViewById(R.id.lv_chaper);
		btn_grab=(Button) view.findViewById(R.id.btn_grab);
		ly_pull = (LinearLayout) view.findViewById(R.id.ly_pull);
		im_select_bg = (ImageView) view.findViewById(R.id.im_select_bg);
		ly_pull.setOnClickListener(this);
		btn_grab.setOnClickListener(this);
		lv_chaper.setXListViewListener(this);
		lv_chaper.setPullRefreshEnable(true);
		lv_chaper.setPullLoadEnable(true);
		//listVeiw各项的点击事件
		lv_chaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent(UIUtils.getContext(), ChaperoneDetails.class);
				Bundle bundle =new Bundle();
				// The list position is one above the index into mData, so position 1 opens the
				// first entry; the whole Data row is passed serialized under SER_KEY.
				Chaperone.Data data=mData.getData().get(position-1);
				bundle.putSerializable(SER_KEY, data);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// showDiolg must run first, because inintData shows proDlg and showDiolg is what creates
		// it.
		showDiolg();
		inintData();
		return view;
	}
	/**
	 * Shows the dialog on the calling thread, then makes both requests off it; the stored phone
	 * falls back to an empty string when none is saved.
	 */
	private void inintData() {
		proDlg.show();
		new Thread(){
			public void run() {
				ChaperoneProtocl chaperoneProtocl = new ChaperoneProtocl();
				chaperoneProtocl.setCurrentPage(currentPage);
				chaperoneProtocl.load(0, handler);
				
				String user_phone = sp.getString(MyConstants.KEY_USER_PHONE,"");
				LoginProtocol lp = new LoginProtocol();
				lp.setPhone(user_phone);
				lp.setType(LoginProtocol.VERIFY_UID);
				lp.load(0, handler);
				
			};
		}.start();
		
	}
	/**
	 * 刷新数据
	 */
	private void reflushData()
	{
		// Resetting to page 1 makes the handler treat the reply as a replacement of mData rather
		// than an append.
		currentPage = 1;
		chaperoneProtocl = new ChaperoneProtocl();
		chaperoneProtocl.setCurrentPage(currentPage);
		chaperoneProtocl.load(0, handler);
		
		
	}
	/**
	 * 更多数据
	 */
	private void moreData()
	{
		// The page is advanced before the check, and a request goes out only while it stays within
		// countPage; e.g. with countPage 3, currentPage 3 becomes 4 and only the toast shows.
		currentPage++;
		if (currentPage <= countPage)
		{
			chaperoneProtocl = new ChaperoneProtocl();
			chaperoneProtocl.setCurrentPage(currentPage);
			chaperoneProtocl.load(0, handler);
			
		}
		else
		{
			UIUtils.showToastSafe("~没有更多数据啦！");
		}
	}
	private void updateData() {
		adapter=new MyAdapter();
		lv_chaper.setAdapter(adapter);
		
	}
	/**
	 * 显示进度条
	 */
	private void showDiolg() {
		proDlg = new ProgressDialog(getActivity());
		proDlg.setTitle("提醒");
		proDlg.setMessage("玩命加载中，请稍候。。。");
		
	}
	@Override
	public void onRefresh() {
		// After 2000 ms on the handler's thread, empties the shown rows, asks for page 1 again and
		// stops the list's indicators without waiting for the reply.
		handler.postDelayed(new Runnable() {		
			@Override
			public void run() {
				if (mData != null) {
					mData.getData().clear();
				}
				reflushData();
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
	/**
	 * 刷新
	 */
	private void onLoad() {
		lv_chaper.stopRefresh();
		lv_chaper.stopLoadMore();
		// Stamps the list with the current time in a year-month-day, hour:minute:second pattern as
		// its last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		lv_chaper.setRefreshTime(str);
		
	}
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			View view=View.inflate(UIUtils.getContext(), R.layout.chaperone_lv_item, null);
			bmu = new BitmapUtils(UIUtils.getContext(), UIUtils.getContext().getCacheDir().toString());
			bmu.configDefaultBitmapConfig(Bitmap.Config.RGB_565);//设置图片压缩类型
			// A recycled convertView is reused with its tagged holder; otherwise the freshly
			// inflated view gets a new holder.
			if(convertView == null){
				vh=new ViewHolder();
				vh.im_chaper_photo=(ImageView) view.findViewById(R.id.im_chaper_photo);
				vh.tv_name=(TextView) view.findViewById(R.id.tv_name);
				vh.tv_adept=(TextView) view.findViewById(R.id.tv_adept);
				vh.tv_age=(TextView) view.findViewById(R.id.tv_age);
				view.setTag(vh);
			}else{
				view=convertView;
				vh=(ViewHolder) view.getTag();
			}
			Chaperone.Data data=mData.getData().get(position);
			Glide.with(UIUtils.getContext()).load(data.getHead_url()).into(vh.im_chaper_photo);
			vh.tv_name.setText("姓名："+data.getName());
			// Joins the category names with 、 and no trailing separator, e.g. names A, B, C give
			// A、B、C; an empty list leaves the text after the label empty.
			String adept="";
			List<Chaperone.Data.Category_list> list=mData.getData().get(position).getCategory_list();
			for (int i = 0; i < list.size(); i++) {
				if (list.size()-1==i) {
					adept+=list.get(i).getName();
				}else {
					adept+=list.get(i).getName()+"、";
				}
			}
			vh.tv_adept.setText("擅长："+adept);
			vh.tv_age.setText("年龄："+data.getAge());
			return view;
		}
		
	}
	private class ViewHolder{
		public ImageView im_chaper_photo;
		public TextView tv_name;
		public TextView tv_adept;
		public TextView tv_age;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_pull:
			// Toggles the ly_select panel and swaps the arrow image to match its new state.
			if (ly_select.getVisibility() == View.VISIBLE)
			{
				im_select_bg.setBackgroundDrawable(UIUtils.getContext().getResources().getDrawable(R.drawable.bo));
				ly_select.setVisibility(View.GONE);
			}
			else
			{
				im_select_bg.setBackgroundDrawable(UIUtils.getContext().getResources().getDrawable(R.drawable.to));
				ly_select.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_grab:
			Intent it =new Intent(getActivity(),CarerReleaseActivity.class);
			startActivity(it);

			break;
		}
		
	}
	
	
}
