/*
 * Each load passes its reply to hanlder as NewsProtocol.DATA. When currpage is 1 or no data exists
 * yet, the reply replaces mDatas, sets countpage and attaches a new adapter; later pages are
 * appended to the list in mDatas. onRefresh and onLoadMore wait 2 seconds on the handler, then
 * call initData or moreData and close the list indicators. onCreateView must call showDialog
 * before initData1, which shows proDlg.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.FavorableActivity;
import com.cn.cymetra.nursdapp.bean.News;
import com.cn.cymetra.nursdapp.protocl.NewsProtocol;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.lidroid.xutils.BitmapUtils;

/**
 * Lists favorable news items (type 3) with paging, and opens a tapped item's url in
 * FavorableActivity.
 */
public class FavorableFragment extends Fragment implements XListView.IXListViewListener {
	private XListView lv;
	private News mDatas;
	private FavorableAdapter adapter;
	/**
	 * The dialog is static, so it is shared by all instances.
	 */
	private static ProgressDialog proDlg;
	/**
	 * Page count from the last page-1 reply; it stays 0 until then, so moreData only shows the
	 * no-more toast before the first load.
	 */
	private int countpage = 0;
	private int currpage = 1;
	private BitmapUtils bmu;
	private NewsProtocol newsProtocol;
	private News moreDatas;

	private String url;

	// 初始化Handler，等加载完成接口文件再进行界面跟新
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NewsProtocol.DATA:

				// A reply counts as a further page only while data exists and currpage is past 1;
				// otherwise it replaces the whole list.
				if (mDatas != null && currpage != 1) {
					// 加载更多
					moreDatas = (News) msg.obj;
					// A null reply for a further page leaves the list as it was.
					if (moreDatas != null) {
						mDatas.getData().getData()
								.addAll(moreDatas.getData().getData());
						adapter.notifyDataSetChanged();// 刷新listview界面
					}
				} else {
					mDatas = (News) msg.obj;
					if (mDatas != null) {
						proDlg.dismiss();
						countpage = mDatas.getData().getCountPage();// 服务器返回的总页数
						setData();
					} else {
						proDlg.dismiss();
						// A failed page-1 load removes the adapter, so the list shows nothing.
						lv.setAdapter(null);// 旧的适配器不再有数据
						UIUtils.showToastSafe("网络加载异常！");
					}

				}
				break;
			}

		}
	};

	// 从服务器接口中请求数据
	public void initData() {
		// Unlike initData1, this neither shows the dialog nor starts a thread; it runs inside the
		// handler's delayed runnable.
		currpage = 1;
		newsProtocol = new NewsProtocol();
		newsProtocol.setType(3);
		newsProtocol.setPage(String.valueOf(1));
		newsProtocol.load(0, hanlder);// 开始加载所有的数据
	}

	// 从服务器接口中请求数据
	public void initData1() {
		proDlg.show();
		// The load is started from a new thread; its result comes back through hanlder.
		new Thread() {
			public void run() {
				newsProtocol = new NewsProtocol();
				newsProtocol.setType(3);
				newsProtocol.setPage(String.valueOf(1));
				newsProtocol.load(0, hanlder);// 开始加载所有的数据
			};
		}.start();

	}

	/**
	 * 加载更多数据
	 */
	private void moreData() {
		// currpage grows before the check and is not reset when the check fails: with countpage 3,
		// pages 2 and 3 load, then 4 gives the toast; initData sets it back to 1.
		currpage++;
		System.out.println(currpage + "currpage++++");
		if (currpage <= countpage) {
			newsProtocol = new NewsProtocol();
			newsProtocol.setType(3);
			newsProtocol.setPage(String.valueOf(currpage));
			newsProtocol.load(0, hanlder);// 开始加载所有的数据		
		} else {
			Toast.makeText(UIUtils.getContext(), "~没有更多数据啦！", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(UIUtils.getContext(),
				R.layout.guide_hot_knowledge_favorable, null);

		lv = (XListView) view.findViewById(R.id.lv);
		lv.setXListViewListener(this);
		showDialog();
		lv.setPullRefreshEnable(true);// 加载刷新
		lv.setPullLoadEnable(true);// 加载更多
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions run one ahead of data indices, so position 1 opens item 0.
				url = mDatas.getData().getData().get(position - 1).getUrl() + "";
				Intent intent = new Intent(UIUtils.getContext(),
						FavorableActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("flag", 2);
				// Needed because the activity is started from the application context rather than
				// from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UIUtils.getContext().startActivity(intent);

			}

		});
		initData1();
		return view;
	}

	/**
	 * A new adapter is attached on every page-1 reply, so a refresh rebinds the list.
	 */
	private void setData() {
		adapter = new FavorableAdapter();
		lv.setAdapter(adapter);
	}

	// 对话框
	private void showDialog() {
		proDlg = new ProgressDialog(getActivity());
		proDlg.setTitle("提醒");
		proDlg.setMessage("玩命加载中，请稍候。。。");
	}

	@Override
	public void onRefresh() {
		// Runs after 2000 ms; the old items are cleared before page 1 is requested again.
		hanlder.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mDatas is null while the last load of page 1 has failed.
				if (mDatas != null) {
					mDatas.getData().getData().clear();
					adapter.notifyDataSetChanged();
				}
				initData();
				// onLoad closes the indicators right after the request starts, not when the reply
				// arrives.
				onLoad();
			}
		}, 2000);// 2秒
	}

	@Override
	public void onLoadMore() {
		hanlder.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("加载++");
				moreData();
				System.out.println("加载++");
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	private class FavorableAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads mDatas directly; the adapter is only attached after a non-null mDatas arrives.
			return mDatas.getData().getData().size();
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
			View view = null;
			ViewHolder vh = null;
			bmu = new BitmapUtils(UIUtils.getContext(), UIUtils.getContext()
					.getCacheDir().toString());
			bmu.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			if (convertView == null) {
				vh = new ViewHolder();
				view = View.inflate(UIUtils.getContext(), R.layout.guide_item,
						null);
				ImageView im_news_photo = (ImageView) view
						.findViewById(R.id.im_news_photo);// 图片
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);// 标题
				TextView tv_source = (TextView) view
						.findViewById(R.id.tv_source);// 来源
				ImageView im_details = (ImageView) view
						.findViewById(R.id.im_details);// 详情
				TextView tv_content = (TextView) view
						.findViewById(R.id.tv_content);// 内容
				vh.im_news_photo = im_news_photo;
				vh.tv_title = tv_title;
				vh.tv_source = tv_source;
				vh.im_details = im_details;
				vh.tv_content = tv_content;
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}

			// itemData is the same object as mDatas, not a copy.
			News itemData = mDatas;
			view.setVisibility(View.VISIBLE);
			vh.tv_title.setText(itemData.getData().getData().get(position)
					.getTitle()
					+ "");
			vh.tv_source.setText("来源："
					+ itemData.getData().getData().get(position).getSource()
					+ "");
			vh.tv_content.setText("内容："
					+ itemData.getData().getData().get(position).getContent());

			// 处理图片
			Glide.with(UIUtils.getContext())
					.load(itemData.getData().getData().get(position).getHead())
					.into(vh.im_news_photo);
			return view;
		}
	}

	/**
	 * Stored as each row view's tag, so recycled rows skip the findViewById calls.
	 */
	public class ViewHolder {
		public ImageView im_news_photo;// 图片
		public TextView tv_title;// 标题
		public TextView tv_source;// 来源
		public ImageView im_details;// 详情
		public TextView tv_content;// 内容
	}
}
