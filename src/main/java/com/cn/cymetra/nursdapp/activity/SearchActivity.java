/*
 * Drug-name search screen that feeds a paged list and hands the chosen drug to MainActivity. Each
 * non-empty edit of the input field starts a page-1 query through DrugProtocol. The response comes
 * back to the handler as a findData message. The handler replaces or extends the list held in
 * mDrug, then posts UPDATE so the adapter redraws. Pull-to-refresh clears the list and queries
 * page 1 again, and load-more asks for the next page while it is within countPage.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.MainActivity;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Drug;
import com.cn.cymetra.nursdapp.protocl.DrugProtocol;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private XListView lv_drug;
	private LinearLayout im_break;
	private LinearLayout tv_search;
	/**
	 * Holds the rows the adapter shows. initView gives it an empty list, so getCount and the
	 * handler can use it before any response arrives.
	 */
	private Drug mDrug;
	private EditText ed_drug_name;
	private String name;
	private Drug.DataEntity.Data drugData;
	private static final int UPDATE = 101;
	private Myadapter adapter;
	public static final String SER_KEY = "com.cn.cymetra.drug.ser";
	private Drug moreDrug;
	/**
	 * Page of the last request; getmDrugSub resets it to 1 and getMoreDrugSub advances it, and the
	 * handler uses it to choose between replacing and appending.
	 */
	private int currentPage = 1;
	/**
	 * Total pages reported by the last page-1 response; stays 0 until one arrives, so load-more
	 * before that only shows the toast.
	 */
	private int countPage = 0;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case DrugProtocol.findData:
				// The three checks run in sequence, not as else-branches: when this block stores a
				// response, the next block also runs on it and reads countPage.
				if (currentPage == 1 && mDrug == null) {

					mDrug = (Drug) msg.obj;// 成功拿回来的数据

					if (mDrug != null) {

						handler.sendEmptyMessage(UPDATE);
					} else {
						UIUtils.showToastSafe("网络连接失败，请刷新重新加载！");
					}
				}

				if (currentPage == 1 && mDrug != null) {

					// A null response here leaves mDrug null, so the following page>1 block is
					// skipped and later appends are blocked until a new page-1 result arrives.
					mDrug = (Drug) msg.obj;// 成功拿回来的数据

					if (mDrug != null) {
						countPage = mDrug.getData().getCountPage();
						handler.sendEmptyMessage(UPDATE);
					} else {
						UIUtils.showToastSafe("网络连接失败，请刷新重新加载！");
					}
				}
				if (currentPage > 1 && mDrug != null) {

					moreDrug = (Drug) msg.obj;// 成功拿回来的数据

					if (moreDrug != null) {
						// Later pages are appended to the page-1 list in place, so the adapter
						// keeps showing earlier rows above the new ones.
						mDrug.getData().getData().addAll(moreDrug.getData().getData());
						handler.sendEmptyMessage(UPDATE);
					} else
						UIUtils.showToastSafe("网络连接失败，请刷新重新加载！");
				}
				break;

			case UPDATE:

				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void initView() {

		setContentView(R.layout.search_activity);
		mDrug = new Drug();
		Drug.DataEntity dataEntity = new Drug.DataEntity();
		List<Drug.DataEntity.Data> list = new ArrayList<Drug.DataEntity.Data>();
		dataEntity.setData(list);
		mDrug.setData(dataEntity);
		im_break = (LinearLayout) findViewById(R.id.im_break);
		ed_drug_name = (EditText) findViewById(R.id.ed_drug_name);// 找到输入框
		tv_search = (LinearLayout) findViewById(R.id.tv_search);

		lv_drug = (XListView) findViewById(R.id.lv_drug);
		lv_drug.setXListViewListener(this);
		lv_drug.setPullRefreshEnable(true);
		lv_drug.setPullLoadEnable(true);

		im_break.setOnClickListener(this);
		tv_search.setOnClickListener(this);
	}

	@Override
	public void initData() {

		ed_drug_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() == 0) {

				} else {
					// The text is read again inside getmDrugSub, so this value is not needed.
					ed_drug_name.getText().toString();
					getmDrugSub();
				}
			}
		});

		adapter = new Myadapter();
		lv_drug.setAdapter(adapter);
		lv_drug.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List positions are offset by one from the data index (position 1 maps to index
				// 0), hence the minus one.
				String result = mDrug.getData().getData().get(position - 1)
						.getName();
				drugData = mDrug.getData().getData().get(position - 1);
				// Setting the text fires the TextWatcher, so choosing a row also starts a new
				// page-1 search for that name.
				ed_drug_name.setText(result);
			}
		});

	}

	/**
	 * 拿网络数据
	 */
	private void getmDrugSub() {

		name = ed_drug_name.getText().toString();
		currentPage = 1;

		DrugProtocol drugProtocol = new DrugProtocol();

		drugProtocol.setDrugName(name);
		drugProtocol.setCurrentPage(currentPage);
		drugProtocol.load(0, handler);// 网络的请求
	}
	private void getMoreDrugSub() {
		// The page is advanced before the check. For example, with countPage 3 and currentPage 3,
		// it becomes 4, exceeds 3, and only the toast is shown.
		currentPage++;
		if(currentPage <= countPage){
			DrugProtocol drugProtocol = new DrugProtocol();
			drugProtocol.setDrugName(name);
			drugProtocol.setCurrentPage(currentPage);
			drugProtocol.load(0, handler);// 网络的请求
		}else{
			UIUtils.showToastSafe("~没有更多数据啦！");
		}
	}

	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mDrug == null ? 0 : mDrug.getData().getData().size();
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

			// A new row is inflated on every call. When convertView is supplied it is used instead
			// and the inflated one is dropped.
			View view = View.inflate(UIUtils.getContext(),
					R.layout.list_item_actv, null);

			if (convertView == null) {

				TextView tv_name_list_item = (TextView) view
						.findViewById(R.id.tv_name_list_item);

				tv_name_list_item.setText(mDrug.getData().getData()
						.get(position).getName());

			} else {

				view = convertView;
				TextView tv_name_list_item = (TextView) view
						.findViewById(R.id.tv_name_list_item);
				tv_name_list_item.setText(mDrug.getData().getData()
						.get(position).getName());

			}
			return view;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.im_break:

			finish();
			break;

		case R.id.tv_search:
			
			Intent intent = new Intent(this, MainActivity.class);
			// 用于传递字符串能传递的数据
			Bundle value = new Bundle();
			// 若value是一个序列化的对象,那第一个参数是键,第二个参数就是值
			value.putSerializable(SER_KEY, drugData);
			// Bundle不能直接传送,这里就需要用Intent附带
			intent.putExtras(value);
			// 启动另一个Activity
			this.startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Runs on the main thread after 2 seconds. onLoad stops the refresh indicator right after
		// the request is sent, not when its response arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (mDrug != null)
					mDrug.getData().getData().clear();
				getmDrugSub();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				getMoreDrugSub();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 恢复为最初状态
	 */
	private void onLoad() {

		lv_drug.stopRefresh();
		lv_drug.stopLoadMore();
		lv_drug.setRefreshTime("刚刚");
	}
}
