/*
 * Shows a paged list of entries fetched by HTTP GET for the user id saved in shared preferences,
 * parsed with Gson into ExistAdviceListBean. onResume and onRefresh reset the paging state and the
 * shared eads list, then call getData; onLoadMore calls getData again until isEnd is set. The
 * request callbacks append items to eads and send message codes to handler, which dismisses the
 * progress dialog and creates or notifies the adapter. Tapping a row sends code 1 with that row's
 * item, and handler fills the detail dialog made by showDialog. showPiolg must run before getData,
 * because getData shows proDlg.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.ExistAdviceListBean;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class ExistAdviceFragment extends Fragment implements XListView.IXListViewListener {

	private XListView lv;
	/**
	 * page is the next page to request, counted from 1; total holds the page count from the latest
	 * response.
	 */
	private int page = 1;
	private int total = 1;
	private MyAdapter adapter = null;
	private String pid = null;
	/**
	 * Set once a response arrives for a page past total; after that onLoadMore only closes the
	 * footer.
	 */
	private boolean isEnd = false;
	private ExistAdviceListBean eb;
	/**
	 * Holds the items of every page fetched so far; the adapter reads rows straight from this
	 * list.
	 */
	private ArrayList<ExistAdviceListBean.DataEntity.DataEntity1> eads;
	private ProgressDialog proDlg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.xlist_layout, null);
		SharedPreferences sp = getActivity().getSharedPreferences(
				MyConstants.SP_NAME, Context.MODE_PRIVATE);
		// Null when no user id is saved; the value goes into the request URL as it is.
		pid = sp.getString(MyConstants.KEY_USER_ID, null);
		lv = (XListView) v.findViewById(R.id.exist_advice_lv);
		lv.setXListViewListener(this);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		eads = new ArrayList<ExistAdviceListBean.DataEntity.DataEntity1>();
		return v;
	}

	/**
	 * Builds the dialog but does not show it; getData shows it, and handler codes 0 and 3 dismiss
	 * it.
	 */
	private void showPiolg() {
		proDlg = new ProgressDialog(getActivity());
		proDlg.setTitle("提醒");
		proDlg.setMessage("玩命加载中，请稍候。。。");
	}

	@Override
	public void onResume() {
		super.onResume();
		showPiolg();
		// Paging restarts on every resume, so returning to the fragment reloads from page 1
		// instead of appending the same pages again.
		page = 1;
		total = 1;
		isEnd = false;
		if (eads != null) {
			eads.clear();
		} else {
			eads = new ArrayList<ExistAdviceListBean.DataEntity.DataEntity1>();
		}
		getData();
	}

	@Override
	public void onRefresh() {
		page = 1;
		total = 1;
		eads.clear();
		// The adapter stays null until the first successful load, so the list is only notified
		// once it exists.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		isEnd = false;
		getData();
	}

	@Override
	public void onLoadMore() {
		if (!isEnd) {
			getData();
		} else {
			lv.stopLoadMore();
		}
	}

	/**
	 * 分页获取已有医嘱列表
	 */
	public void getData() {
		proDlg.show();
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.GET,
				ServiceUrl
						.getExtendsAdvicesListUrl(
								pid,
								page),
				new RequestCallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Both indicators are closed because getData serves both pull-to-refresh
						// and load-more.
						lv.stopLoadMore();
						lv.stopRefresh();
						handler.sendEmptyMessage(3);
					}

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String data = (String) responseInfo.result;
						Gson g = new Gson();
						eb = g.fromJson(data, ExistAdviceListBean.class);
						// total is taken again from every response, not only from the first page.
						total = eb.getData().getCountPage();
						// With total 3, pages 1 to 3 are appended and page becomes 4; the response
						// for page 4 fails this test, so its items are not added and isEnd is set.
						if (page <= total) {
							for (int i = 0; i < eb.getData().getData().size(); i++) {
								eads.add(eb.getData().getData().get(i));
							}
							handler.sendEmptyMessage(0);
							// page advances only after a page has been appended.
							page++;
						} else {
							handler.sendEmptyMessage(0);
							isEnd = true;
						}
						lv.stopLoadMore();
						lv.stopRefresh();
					}
				});
	}

	/**
	 * Message codes: 0 means list data loaded, 1 means show one item's details, 3 means the
	 * request failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://医嘱列表
				proDlg.dismiss();
				// The adapter is created once and only notified afterwards. It is attached once per
				// list view, as attaching it again scrolls back to the top.
				if (adapter == null) {
					adapter = new MyAdapter();
				} else {
					adapter.notifyDataSetChanged();
				}
				if (lv.getAdapter() == null) {
					lv.setAdapter(adapter);
				}
				break;
			case 1://显示医嘱详情
				
				// msg.obj is the row item put there by the row's click listener.
				ExistAdviceListBean.DataEntity.DataEntity1 data =(ExistAdviceListBean.DataEntity.DataEntity1) msg.obj;
				showDialog();
				TextView time = (TextView) dialog.findViewById(R.id.tv_time);
				// Shows only the first 11 characters of the create time, so the string must be at
				// least 11 characters long.
				time.setText("下达时间："+data.getCreate_time().substring(0, 11));
				TextView view = (TextView) dialog.findViewById(R.id.tv_office);
				TextView dname = (TextView) dialog
						.findViewById(R.id.tv_doctor_name);
				dname.setText("开嘱医生"+data.getDname());
				TextView status = (TextView) dialog.findViewById(R.id.tv_YN_stop);
				// A status of "1" shows not stopped and any other number shows stopped; a
				// non-numeric status throws NumberFormatException.
				if (Integer.parseInt(data.getStatus()) == 1) {
					status.setText("是否停止：否");
				 } else {
					status.setText("是否停止：是");
				}
				
				// The regex matches a literal backslash followed by n, not a newline character;
				// each piece of text becomes one row of the dialog list.
				String[] strs= data.getResult().split("\\\\n");
				// This local lv hides the field of the same name and refers to the list inside the
				// dialog.
				ListView lv=(ListView) dialog.findViewById(R.id.lv_content);
				lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item1, strs));	
				
				
				ImageView iv= (ImageView) dialog.findViewById(R.id.im_close);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				Button btn = (Button) dialog.findViewById(R.id.btn_affirm);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				break;
			case 3:
				proDlg.dismiss();
				UIUtils.showToastSafe("网络异常！");
				break;
			}
		};
	};

	/**
	 * getItem returns null and getItemId returns 0 for every row; rows take their data from eads
	 * by position.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eads.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = View.inflate(getActivity(), R.layout.existing_item, null);
			} else {
				v = convertView;
			}
			/** 序号 */
			TextView num = (TextView) v.findViewById(R.id.tv_num_existing);
			num.setText(String.valueOf(position + 1));
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.li_table);
			// The listener is set again on every bind, so a recycled row sends the item at its
			// current position.
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = eads.get(position);
					handler.sendMessage(msg);
				}
			});

			/** 下达时间 */
			TextView time = (TextView) v.findViewById(R.id.tv_time);
			time.setText("下达时间："+eads.get(position).getCreate_time().substring(0, 11));

			/** 开医嘱医生 */
			TextView dname = (TextView) v.findViewById(R.id.tv_doctor_name);
			dname.setText("开嘱医生："+eads.get(position).getDname());
			
			/** 医院名称 */
			TextView hname = (TextView) v.findViewById(R.id.tv_hospital);
			hname.setText("医院名称："+eads.get(position).getHname());
			/** 是否停止 */
			TextView use = (TextView) v.findViewById(R.id.tv_YN_use);
			if (Integer.parseInt(eads.get(position).getStatus()) == 1) {
				use.setText("是否停止：否");
			} else {
				use.setText("是否停止：是");
			}
			return v;
		}
	}

	/**
	 * Holds the most recent detail dialog; both close buttons dismiss whatever this field refers
	 * to.
	 */
	private Dialog dialog;
	
	/** 医嘱详情对话框 */
	public void showDialog() {
		// A new dialog is built on each call; setContentView must run before handler looks up the
		// dialog's views.
		dialog = new Dialog(getActivity(), R.style.CustomDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.advice_details_popup);
		
		dialog.show();
	}

}
