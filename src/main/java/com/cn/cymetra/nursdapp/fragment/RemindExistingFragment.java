/*
 * Shows the user's active reminders (status 1) as a paged pull-to-refresh list, and lets each one
 * be edited or deleted. Requests go through RemindingProtocol on worker threads and are answered
 * through the handler: DATA messages either build the list or extend it, and DELSUCCESS messages
 * remove a row and cancel its alarm. The shared state is mDatas, which backs the adapter, plus
 * currpage/countpage for paging and delPosition/reData, which the delete thread sets for the
 * handler. Refresh and onStart reload page 1, and load-more asks for the next page.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.RemindingUpdate;
import com.cn.cymetra.nursdapp.bean.Reminding;
import com.cn.cymetra.nursdapp.bean.Reminding.DataEntity;
import com.cn.cymetra.nursdapp.protocl.RemindingProtocol;
import com.cn.cymetra.nursdapp.utils.AalarmManager;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.cn.cymetra.nursdapp.view.XListView.IXListViewListener;
import com.cn.cymetra.nursdapp.widget.LoadingPage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 现有提醒列表显示界面
 */
public class RemindExistingFragment extends Fragment implements IXListViewListener{
	
	/**
	 * Bundle key under which updateData passes the chosen reminder to RemindingUpdate.
	 */
	public static final String SER_KEY = "com.cn.cymetra.remind.ser";
	
	private XListView lv_existing;
	private SharedPreferences sp;
	/**
	 * The filtered list the adapter reads: a page-1 response replaces it and later pages are
	 * appended to it.
	 */
	private Reminding mDatas;
	/**
	 * Raw response from the latest DATA message; getDatas filters it.
	 */
	private Reminding allDatas;
	private Reminding tempDatas;
	private Reminding moreDatas;
	/**
	 * Page count from a page-1 response; moreData stops requesting once currpage exceeds it.
	 */
	private int countpage;
	private int currpage = 1;
	
	private RemindingProtocol remindingProtocol;
	private MyAdapter adapter;
	private Dialog dialog1;
	private Dialog dialog2;
	private ProgressDialog proDlg;
	private ProgressDialog proDlg2;
	private LinearLayout ly;
	private int currentPosition = 0;
	/**
	 * Written by the delete thread before its request starts, and read by the handler on
	 * DELSUCCESS to pick the row to remove and the alarm to cancel.
	 */
	private int delPosition;
	private Reminding.DataEntity.Data reData;
	@SuppressWarnings("unused")
	private LoadingPage mContentPage;
	/**
	 * Every protocol load is given this handler, so list and delete results are all processed
	 * here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RemindingProtocol.DELSUCCESS:
				// 删除提醒的返回结果
				String result = (String) msg.obj;
				if (result == null) {
					showFailureDialog();
					break;
				}
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					// Code 10000 counts as success; the row is then removed by delPosition, so
					// that index must still match the deleted reminder.
					if (Integer.parseInt(code) == 10000) {
						mDatas.getData().getData().remove(delPosition);
						cancleAlarm();
						adapter.notifyDataSetChanged();
						showSuccessDialog();
					} else {
						showFailureDialog();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case RemindingProtocol.DATA:
				// 提醒列表的返回结果
				proDlg.dismiss();
				// The replace branch runs for page 1 or while no list exists yet; the if on the
				// closing-brace line is a separate check for later pages.
				if(currpage == 1 || mDatas == null){
				allDatas = (Reminding) msg.obj;
				if(allDatas != null){
					if(allDatas.getData() == null){
						// A response without a data entity shows the "load failed" dialog, which
						// onPause dismisses.
						proDlg2.show();
					} else {
						countpage = allDatas.getData().getCountPage();
						mDatas = getDatas();
						showData();
					}
				}else{
					UIUtils.showToastSafe("网络异常！");
				}
				} if(currpage > 1){
					allDatas = (Reminding) msg.obj;
					if(allDatas == null || allDatas.getData() == null){
						proDlg2.show();
					} else {
						moreDatas = getDatas();
						mDatas.getData().getData().addAll(moreDatas.getData().getData());
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 删除提醒成功提示框
	 */
	private void showSuccessDialog() {
		// Success and failure dialogs share remind_popup; this one keeps the layout's default
		// views, while the failure dialog swaps them.
		dialog1 = new Dialog(getActivity(), R.style.CustomDialog);
		dialog1.setCanceledOnTouchOutside(false);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.remind_popup);
		LinearLayout ly = (LinearLayout) dialog1.findViewById(R.id.im_close);
		ly.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		dialog1.show();
	}

	/**
	 * 删除提醒失败提示框
	 */
	private void showFailureDialog() {
		dialog2 = new Dialog(getActivity(), R.style.CustomDialog);
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.remind_popup);
		
		// Hides the success text and smile icon and shows the failure ones, so the same layout
		// reads as a failure.
		TextView tv_dele_success = (TextView)dialog2.findViewById(R.id.tv_dele_success);
		TextView tv_dele_failure = (TextView)dialog2.findViewById(R.id.tv_dele_failure);
		ImageView im_smile = (ImageView)dialog2.findViewById(R.id.im_smile);
		ImageView im_cry = (ImageView)dialog2.findViewById(R.id.im_cry);
		tv_dele_success.setVisibility(View.GONE);
		im_smile.setVisibility(View.GONE);
		im_cry.setVisibility(View.VISIBLE);
		tv_dele_failure.setVisibility(View.VISIBLE);
		
		LinearLayout ly = (LinearLayout) dialog2.findViewById(R.id.im_close);
		ly.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.show();
	}
	
	/**
	 * 
	 * @Description: 获取现有提醒数据（状态为1的提醒）
	 */
	private Reminding getDatas() {
		// Keeps only entries whose status parses to 1, e.g. statuses 1, 0, 1 give two entries,
		// wrapped in a fresh Reminding.
		tempDatas = new Reminding();
		DataEntity entity = new DataEntity();
		List<DataEntity.Data> datas = new ArrayList<DataEntity.Data>();
		for (DataEntity.Data data : allDatas.getData().getData()) {
			if (Integer.parseInt(data.getStatus()) == 1) {
				datas.add(data);
			}
		}
		entity.setData(datas);
		tempDatas.setData(entity);
		return tempDatas;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The stored user id read from these preferences is sent as pid on every request.
		sp = UIUtils.getContext().getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		View view = View.inflate(UIUtils.getContext(), R.layout.existing_extend_activity, null);
		
		lv_existing = (XListView) view.findViewById(R.id.lv_existing);
		ly = (LinearLayout) view.findViewById(R.id.ly);
		lv_existing.setXListViewListener(this); //XListView刷新和加载监听
		lv_existing.setPullLoadEnable(true);  //允许加载更多
		lv_existing.setPullRefreshEnable(true);  //允许下拉刷新
		// Shown by initData and dismissed by the handler when the DATA message arrives.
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
	 * Sends the first page-1 request on a new thread so the loading dialog can show meanwhile.
	 */
	private void initData() {
		proDlg.show();
	new Thread() {
			public void run() {
				remindingProtocol = new RemindingProtocol();
				String pid = sp.getString(MyConstants.KEY_USER_ID, "");
				// Resetting to page 1 sends the response down the handler's replace branch.
				currpage = 1;
				remindingProtocol.setPid(pid);
				remindingProtocol.setType(RemindingProtocol.SHOW);
				remindingProtocol.setCurrentPage(currpage + "");
				remindingProtocol.load(0, handler);
			};
		}.start();
		
	}
	
	/**
	 * Same page-1 request as initData, but run on the caller's thread.
	 */
	private void initData1() {
			remindingProtocol = new RemindingProtocol();
			String pid = sp.getString(MyConstants.KEY_USER_ID, "");
			currpage = 1;
			remindingProtocol.setPid(pid);
			remindingProtocol.setType(RemindingProtocol.SHOW);
			remindingProtocol.setCurrentPage(currpage + "");
			remindingProtocol.load(0, handler);
	}
	

	private void showData() {
		// A new adapter is built on each page-1 response, so it always reads the current mDatas.
		adapter = new MyAdapter();
		lv_existing.setAdapter(adapter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the failure dialog so it does not stay shown while the fragment is paused.
		proDlg2.dismiss();
		
	}

	@Override
	public void onRefresh() {
		// After a 2000 ms delay, the shown rows are cleared and page 1 is requested again, then
		// the list header is reset.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A shown list is emptied before page 1 is requested again, so the refreshed page
				// replaces what was shown.
				if (mDatas != null) {
					mDatas.getData().getData().clear();
					adapter.notifyDataSetChanged();
				}
				initData1();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After a 2000 ms delay, the next page is requested and the footer's loading state is
		// stopped.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	moreData();
                onLoad();
            }
        }, 2000);
		
		
	}

	private void moreData() {
		new Thread() {
			public void run() {
				System.out.println(currpage + "currpage+++++");
				// Incremented before the check: with countpage 3 and currpage 3 it becomes 4,
				// which fails the check, so "no more" is shown and currpage stays 4.
				currpage++;
				if(currpage <= countpage){
				remindingProtocol = new RemindingProtocol();
				String pid = sp.getString(MyConstants.KEY_USER_ID, "");
				remindingProtocol.setPid(pid);
				remindingProtocol.setType(RemindingProtocol.SHOW);
				remindingProtocol.setCurrentPage(currpage+"");
				remindingProtocol.load(0, handler);
				}else{
					UIUtils.showToastSafe("没有更多内容");
				}
			};
		}.start();
	}

	private void onLoad() {
		// Ends both pull states and stamps the header with the current time.
		lv_existing.stopLoadMore();
		lv_existing.stopRefresh();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");     
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		String refreshTime = formatter.format(curDate);  
		lv_existing.setRefreshTime(refreshTime);
	}
	
	/**
	 * Every call reads mDatas directly, so edits to that list appear after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		DataEntity.Data data;

		@Override
		public int getCount() {
			return mDatas.getData().getData().size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.getData().getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
		
			// A fresh row is inflated on each call; when a recycled convertView exists, the fresh
			// row is dropped and convertView is used instead.
			View view = View.inflate(UIUtils.getContext(), R.layout.reminding_remind_unread, null);
			final ViewHolder vh;
			if(convertView == null){
				vh = new ViewHolder();
				vh.tv_num_diary = (TextView) view.findViewById(R.id.tv_num_diary);
				vh.tv_medicine_name = (TextView) view.findViewById(R.id.tv_medicine_name);
				vh.tv_medicine_num = (TextView) view.findViewById(R.id.tv_medicine_num);
				vh.tv_frequency_num = (TextView) view.findViewById(R.id.tv_frequency_num);
				vh.tv_remind_time = (TextView) view.findViewById(R.id.tv_remind_time);
				vh.btn_update = (Button) view.findViewById(R.id.btn_update);
				vh.btn_dele = (Button) view.findViewById(R.id.btn_dele);
				view.setTag(vh);
			}else{
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}
			
			data = mDatas.getData().getData().get(position);
			currentPosition = position;
			// Shows a 1-based row number.
			vh.tv_num_diary.setText(position + 1 + "");
			vh.tv_medicine_name.setText("药品名称：" + data.getDrugs());
			vh.tv_medicine_num.setText(data.getDose());
			vh.tv_frequency_num.setText(data.getRate());
			String time = data.getSlot();
			// Hyphens become two spaces, e.g. "08:00-12:00" is shown as "08:00  12:00".
			String s = time.replace("-", "  ");
			vh.tv_remind_time.setText(s);
			
			//修改和删除按钮的点击事件
			vh.btn_update.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateData(position);
				}
			});
			vh.btn_dele.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delData(position);
				}
			});
			return view;
		}
		
		/**
		 * 
		 * @Description: 更新数据
		 */
		private void updateData(int position) {
			// The selected entry is passed as a Serializable extra under SER_KEY to
			// RemindingUpdate.
			DataEntity.Data data = mDatas.getData().getData().get(position);
			Intent intent = new Intent(getActivity(),RemindingUpdate.class);
			Bundle value = new Bundle();
			value.putSerializable(SER_KEY, data);
			intent.putExtras(value);
			startActivity(intent);
		}
		
		/**
		 * 
		 * @Description: 删除数据
		 */
		private void delData(final int position) {
			// Sets delPosition and reData before load so the handler can find the row and alarm
			// once the result comes back.
			new Thread() {
				public void run() {
					remindingProtocol = new RemindingProtocol();
					String pid = sp.getString(MyConstants.KEY_USER_ID, "");
					delPosition = position;
					remindingProtocol.setPid(pid);
					remindingProtocol.setType(RemindingProtocol.DEL);
					remindingProtocol.setId(mDatas.getData().getData().get(position).getId());
					reData = mDatas.getData().getData().get(position);
					remindingProtocol.load(0, handler);
				};
			}.start();

		}
		
	}

	private class ViewHolder {
		public Button btn_dele;
		public Button btn_update;
		public TextView tv_frequency_num;
		public TextView tv_medicine_name;
		public TextView tv_medicine_num;
		public TextView tv_num_diary;
		public TextView tv_remind_time;
	}
	
	/**
     * 取消闹钟
     */
    private void cancleAlarm(){
    	// Cancels the alarm built from reData, the reminder the last delete request was sent for.
    	AalarmManager aalarmManager = new AalarmManager(getActivity(), reData);
    	aalarmManager.canle();
    }

    @Override
	public void onStart() {
		super.onStart();
		// Reloads page 1 only once an adapter exists; the first start relies on initData from
		// onCreateView.
		if(adapter != null){
			initData1();
		}
	}
    
	/**
	 * Parses a yyyy-MM-dd date to epoch milliseconds and keeps the first ten digits, e.g.
	 * 1700000000000 becomes "1700000000"; returns null if parsing fails.
	 */
	public String dataOne(String time){
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		Date date;
		long times = 0;
		String timess = null;
		try {
			date = sdr.parse(time);
			times = date.getTime();
			timess = String.valueOf(times).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return timess;
	}
}
