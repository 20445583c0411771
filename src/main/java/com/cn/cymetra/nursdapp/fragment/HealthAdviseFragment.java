/*
 * Shows a paged list of in-hospital advice records fetched for the host activity's relation_id,
 * with pull-to-refresh and load-more on an XListView. getData requests the current page, appends
 * its items to eads and posts message 0, so that handler creates or refreshes MyAdapter. It
 * advances page until the server's page count is passed, then sets isEnd. Tapping a row's details
 * text posts message 1 with that record, and handler fills a detail dialog. The host must be
 * HealthRecordActivity, which supplies the content container, hid and relation_id.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.HealthRecordActivity;
import com.cn.cymetra.nursdapp.bean.HospitalAdvice;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class HealthAdviseFragment extends Fragment implements
		XListView.IXListViewListener {
	private FrameLayout content;
	private XListView lv;
	private MyAdapter adapter = null;
	/**
	 * Next page to request, starting at 1; total holds the page count from the last reply, and
	 * isEnd blocks load-more once a page past it has been asked for.
	 */
	private int page = 1;
	private int total;
	private boolean isEnd = false;
	/**
	 * Records from all pages loaded so far, in load order; MyAdapter reads its rows from this list
	 * by position.
	 */
	private ArrayList<HospitalAdvice.DataEntity.Data> eads = null;
	private HospitalAdvice eb;
	private String hid;
	private String relation_id;
	private LinearLayout ll;
	private String pid = null;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.record_advice, null);
		// The casts here and below throw ClassCastException unless the host is
		// HealthRecordActivity.
		content = ((HealthRecordActivity) getActivity()).getContent();
		SharedPreferences sp = getActivity().getSharedPreferences(
				MyConstants.SP_NAME, Context.MODE_PRIVATE);
		pid = sp.getString(MyConstants.KEY_USER_ID, null);
		lv = (XListView) v.findViewById(R.id.xlv_advice_health);
		ll = (LinearLayout) v.findViewById(R.id.ll_health_title);
		lv.setXListViewListener(this);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		ViewTreeObserver vto = ll.getViewTreeObserver();
		// Runs once after the first layout, because the listener removes itself, and sizes the
		// list to the space under the title bar.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// For example, with content 1200 px high and ll 100 px high, the list gets 1100
				// px.
				parmas.height = content.getHeight() - ll.getHeight();
				lv.setLayoutParams(parmas);
			}
		});
		// Fields survive when the same instance recreates its view, so the list and paging start
		// over here.
		if (eads == null) {
			eads = new ArrayList<HospitalAdvice.DataEntity.Data>();
		} else {
			eads.clear();
		}
		page = 1;
		isEnd = false;
		hid = ((HealthRecordActivity) getActivity()).getHid();
		relation_id = ((HealthRecordActivity) getActivity()).getRelation_id();
		getData();
		return v;
	}

	@Override
	public void onRefresh() {
		// Clearing and notifying before the request empties the visible list at once; total stays
		// 1 until the reply supplies the real page count.
		page = 1;
		total = 1;
		eads.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		isEnd = false;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Once the end is reached, load-more only stops the indicator and sends no request.
		if (!isEnd) {
			getData();
		} else {
			lv.stopLoadMore();
		}
	}

	private void getData() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				ServiceUrl.getInhospitalAdviseList(relation_id, page),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// page is left unchanged, so the next load-more or refresh requests the
						// same page again.
						lv.stopLoadMore();
						lv.stopRefresh();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						Gson g = new Gson();
						eb = g.fromJson(data, HospitalAdvice.class);
						total = eb.getData().getCountPage();
						// For example, with countPage 3, pages 1, 2 and 3 are appended and page
						// becomes 4; the next reply for page 4 sets isEnd and its items are not
						// added.
						if (page <= total) {
							for (int i = 0; i < eb.getData().getData().size(); i++) {
								eads.add(eb.getData().getData().get(i));
							}
							handler.sendEmptyMessage(0);
							page++;
						} else {
							isEnd = true;
						}
						// Both indicators are stopped on either branch, so a refresh or a
						// load-more ends the same way.
						lv.stopLoadMore();
						lv.stopRefresh();
					}
				});
	}

	/**
	 * getItem returns null and getItemId returns 0, so rows and click handlers read records from
	 * eads by position.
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
				final ViewGroup parent) {
			View v = null;
			// v starts out null, so each call inflates a fresh row and convertView is not reused.
			if (v == null) {
				v = View.inflate(getActivity(), R.layout.record_advice_item,
						null);
			}
			TextView detial = (TextView) v
					.findViewById(R.id.tv_details_health);
			// Posts message 1 carrying the record at this row's position, and handler opens its
			// detail dialog.
			detial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = eads.get(position);
					handler.sendMessage(msg);
				}
			});
			// A create_time shorter than ten characters or a missing view throws here; the catch
			// leaves the remaining fields of the row unset.
			try {
				System.out.println(eads.get(position).toString());
				TextView time = (TextView) v.findViewById(R.id.tv_time);
				time.setText(eads.get(position).getCreate_time()
						.substring(0, 10));
				TextView type = (TextView) v
						.findViewById(R.id.tv_state_or_name);
				type.setText(eads.get(position).getStatus());
				TextView name = (TextView) v.findViewById(R.id.tv_category_or_id);
				name.setText(eads.get(position).getDname());
			} catch (Exception e) {
			}

			return v;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// The first data creates the adapter, and later pages notify the existing one.
					// setAdapter runs once per list view, as setting it again scrolls back to the top.
					if (adapter == null) {
						adapter = new MyAdapter();
					} else {
						adapter.notifyDataSetChanged();
					}
					if (lv.getAdapter() == null) {
						lv.setAdapter(adapter);
					}
					break;
				case 1:
					HospitalAdvice.DataEntity.Data data = (HospitalAdvice.DataEntity.Data) msg.obj;
					// Must come first: showDialog replaces the dialog field that the lookups below
					// read.
					showDialog();
					TextView time = (TextView) dialog
							.findViewById(R.id.tv_time);
					// Shows the first eleven characters of create_time.
					time.setText("下达时间：" + data.getCreate_time().substring(0, 11));
					TextView office = (TextView) dialog
							.findViewById(R.id.tv_office);
					office.setVisibility(View.VISIBLE);
					office.setText("校对护士：" +data.getNname());
					TextView dname = (TextView) dialog
							.findViewById(R.id.tv_doctor_name);
					dname.setText("开嘱医生：" + data.getDname());
					TextView status = (TextView) dialog
							.findViewById(R.id.tv_YN_stop);
					status.setText("状态：" + data.getStatus());
					// The regex matches a literal backslash followed by n, so content holding that
					// two-character sequence is split into one list line per part.
					String[] strs = data.getContent().split("\\\\n");
					// This local lv hides the XListView field within this case.
					ListView lv = (ListView) dialog
							.findViewById(R.id.lv_content);
					lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item1, strs));
					ImageView iv = (ImageView) dialog.findViewById(R.id.im_close);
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
				}
			} catch (Exception e) {
			}
		}

	};
	/**
	 * Builds a new detail dialog on each call; only its close icon and confirm button dismiss it,
	 * because touching outside is disabled.
	 */
	public void showDialog() {
		dialog = new Dialog(getActivity(), R.style.CustomDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.advice_details_popup);
		dialog.show();
	}
}
