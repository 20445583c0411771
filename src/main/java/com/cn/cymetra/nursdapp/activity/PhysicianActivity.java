/*
 * Lists doctors page by page in an XListView with pull-to-refresh and load-more. getData fetches a
 * page with xUtils HttpUtils and, on success, parses it with Gson. Success and failure both post
 * message 0 to handler, which on the main thread replaces or extends mDatas and updates the
 * adapter. currpage and countpage are shared between handler and onLoadMore and decide whether
 * another page exists. onLoad stops the list's refresh and load-more spinners after every reply.
 */
package com.cn.cymetra.nursdapp.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.PhysicianBean;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主治医生列表，分页加载
 */
public class PhysicianActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private XListView lv;
	private MyAdapter adapter;
	/**
	 * Backs the adapter. It is only changed in handler, on the main thread, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<PhysicianBean.PhysicianData> mDatas = new ArrayList<PhysicianBean.PhysicianData>();
	private int countpage = 0;// 总页数
	/**
	 * Only updated when a page arrives, so a failed load leaves it at the last page that
	 * succeeded.
	 */
	private int currpage = 1;// 当前已加载到的页
	private HttpUtils http;

	/**
	 * 0: 一页医生数据，obj 为 PhysicianBean（失败为 null），arg1 为页码
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PhysicianBean bean = (PhysicianBean) msg.obj;
				if (bean != null) {
					// arg1 carries the page that was requested, e.g. 3 after loading more from
					// page 2.
					currpage = msg.arg1;
					// 第一页替换列表，其它页追加
					if (currpage == 1) {
						mDatas.clear();
					}
					// The page total is taken from each reply, so it follows changes on the
					// server.
					countpage = bean.getData().getCountPage();
					mDatas.addAll(Arrays.asList(bean.getData().getData()));
					adapter.notifyDataSetChanged();
				} else {
					UIUtils.showToastSafe("网络加载异常");
				}
				// Runs for both outcomes so the list's spinners stop after any reply.
				onLoad();
				break;
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.physician_advice_activity);
		http = new HttpUtils();
		im_back = (LinearLayout) findViewById(R.id.im_back);
		im_back.setOnClickListener(this);
		lv = (XListView) findViewById(R.id.lv);
		lv.setXListViewListener(this);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
	}

	@Override
	public void initData() {
		getData(1);
	}

	private void getData(final int page) {
		http.send(HttpRequest.HttpMethod.GET, ServiceUrl.getPhysicianUrl(page),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						// An empty message has obj null and arg1 0, which handler treats as a
						// failure.
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						PhysicianBean bean = gson.fromJson(responseInfo.result, PhysicianBean.class);
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = bean;
						// page is final so the callback can send back which page this reply
						// belongs to.
						msg.arg1 = page;
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	public void onRefresh() {
		getData(1);
	}

	@Override
	public void onLoadMore() {
		// With currpage 2 and countpage 2 no request is made; the toast shows and onLoad stops the
		// spinner.
		if (currpage < countpage) {
			getData(currpage + 1);
		} else {
			UIUtils.showToastSafe("~没有更多数据啦！");
			onLoad();
		}
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		// The label is a fixed text, not a real timestamp.
		lv.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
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
			View view = convertView;
			ViewHolder vh;
			// Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				vh = new ViewHolder();
				view = View.inflate(UIUtils.getContext(), R.layout.physician_item, null);
				vh.im_physician = (ImageView) view.findViewById(R.id.im_physician);
				vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
				vh.tv_office = (TextView) view.findViewById(R.id.tv_office);
				vh.tv_designation = (TextView) view.findViewById(R.id.tv_designation);
				vh.tv_abstract = (TextView) view.findViewById(R.id.tv_abstract);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			PhysicianBean.PhysicianData data = mDatas.get(position);
			vh.tv_name.setText(data.getName());
			vh.tv_office.setText("科室：" + data.getDepartment());
			vh.tv_designation.setText(data.getPosition());
			vh.tv_abstract.setText("简介：" + data.getDesc());
			// Glide loads head_url into the reused ImageView, replacing the image left from the
			// row's previous position.
			Glide.with(UIUtils.getContext()).load(data.getHead_url()).into(vh.im_physician);
			return view;
		}
	}

	private class ViewHolder {
		public ImageView im_physician;
		public TextView tv_name;
		public TextView tv_office;
		public TextView tv_designation;
		public TextView tv_abstract;
	}
}
