/*
 * Shows a paged list of type-1 news in an XListView and opens a tapped item's URL in HotActivity.
 * initData1 shows the progress dialog and requests page 1 on a background thread. For
 * pull-to-refresh, initData repeats that request without the dialog; for load-more, moreData asks
 * for the next page. Every reply comes back through hanlder, which either replaces mDatas and
 * attaches a new HotAdapter or appends to mDatas, chosen by currpage. The adapter reads mDatas
 * directly, so mDatas, countpage and currpage are the state that refresh and load-more share.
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
import com.cn.cymetra.nursdapp.activity.HotActivity;
import com.cn.cymetra.nursdapp.bean.News;
import com.cn.cymetra.nursdapp.protocl.NewsProtocol;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.lidroid.xutils.BitmapUtils;

/**
 * Describe:资讯——热门的Fragment
 */
public class HotFragment extends Fragment implements XListView.IXListViewListener {
    private XListView lv;
    private String url;
    private HotAdapter adapter;
    private News mDatas;
    private News moreDatas;
    private NewsProtocol newsProtocol;
    private BitmapUtils bmu;
    /**
     * Set only from the first-page reply and 0 until then, so a load-more before that moves
     * currpage to 2, fails the bound check and shows the no-more-data toast.
     */
    private int countpage = 0;// 总页数
    private int currpage = 1;//默认当前页为1
    /**
     * Built by showDialog during onCreateView; it must exist before initData1 calls show() and
     * before a page-1 reply calls dismiss().
     */
    private static ProgressDialog proDlg;

    /**
     * Bound to the looper of the thread that constructs the fragment. NewsProtocol replies and the
     * delayed refresh and load-more runnables are all queued here, so they run one at a time and
     * never interleave.
     */
    private Handler hanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NewsProtocol.DATA:
                    // Existing data with currpage above 1 means a load-more reply, whose items are
                    // appended. A first load, or a refresh that reset currpage to 1, takes the
                    // replace branch. Example: countpage 3 and two load-mores give currpage 3 and
                    // pages 1–3 in one list.
                    if (mDatas != null && currpage != 1) {// 在有数据的情况下
                        System.out.println("mDatas===" + mDatas.getData().getData().size());
                        moreDatas = (News) msg.obj;// 更多的数据
                        // A null reply for a later page is dropped and the list keeps its current
                        // rows.
                        if (moreDatas != null) {
                            mDatas.getData().getData().addAll(moreDatas.getData().getData());// 集合添加
                            adapter.notifyDataSetChanged();// 更新适配器，刷新界面
                        }
                    } else {
                        // Dismissed before the null check, so a failed first load also closes the
                        // dialog.
                        proDlg.dismiss();
                        mDatas = (News) msg.obj;// 第一次获取数据
                        if (mDatas != null) {
                            // The total page count is set only here; it bounds later requests in
                            // moreData.
                            countpage = mDatas.getData().getCountPage();
                            // A new adapter is attached for each page-1 reply. It reads mDatas at
                            // draw time, so later appends only need notifyDataSetChanged.
                            adapter = new HotAdapter();// 设置适配器
                            lv.setAdapter(adapter);
                        } else {
                            lv.setAdapter(null);// 旧的适配器不再有数据
                            UIUtils.showToastSafe("网络加载异常");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Requests page 1 on the calling thread without the dialog; used by refresh. Resetting
     * currpage to 1 sends the reply down the replace branch.
     */
    public void initData() {
        currpage = 1;
        newsProtocol = new NewsProtocol();
        newsProtocol.setType(1);
        newsProtocol.setPage(String.valueOf(1));
        newsProtocol.load(0, hanlder);
    }

    /**
     * First load: shows the dialog, then sends the page-1 request from a new thread. currpage
     * still holds its initial 1, so the reply replaces mDatas.
     */
    public void initData1() {
        proDlg.show();
        new Thread() {
            public void run() {
                newsProtocol = new NewsProtocol();
                newsProtocol.setType(1);
                newsProtocol.setPage(String.valueOf(1));
                newsProtocol.load(0, hanlder);
            }

            ;
        }.start();
    }

    /**
     * 加载更多新闻
     */
    private void moreData() {
        // currpage is advanced before the bound check and never rolled back, so every call past
        // countpage toasts until refresh resets it. Example: countpage 2 — the first call requests
        // page 2; the second makes currpage 3 and toasts.
        currpage += 1;// 默认当前页是加1

        if (currpage <= countpage) {
            newsProtocol = new NewsProtocol();
            newsProtocol.setType(1);
            newsProtocol.setPage(String.valueOf(currpage));
            newsProtocol.load(0, hanlder);
        } else {
            Toast.makeText(UIUtils.getContext(), "~没有更多数据啦！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(UIUtils.getContext(), R.layout.guide_hot_knowledge_favorable, null);

        lv = (XListView) view.findViewById(R.id.lv);
        lv.setXListViewListener(this);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        // Must run before initData1 below, which calls show() on the dialog built here.
        showDialog();// 创建对话框

        // 点击ITEM条目事件处理
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is treated as one ahead of the data index, so row 1 opens item
                // 0. Appending "" turns a null URL into the text "null".
                url = mDatas.getData().getData().get(position - 1).getUrl() + "";
                Intent intent = new Intent(UIUtils.getContext(), HotActivity.class);
                intent.putExtra("url", url);
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UIUtils.getContext().startActivity(intent);
            }
        });
        // ---------获取数据-----------
        initData1();
        return view;
    }

    private void showDialog() {
        proDlg = new ProgressDialog(getActivity());
        proDlg.setTitle("提醒");
        proDlg.setMessage("玩命加载中，请稍候。。。");
    }

    @Override
    public void onRefresh() {
        // After 2 seconds, any current items are cleared and the empty list is shown, then page 1
        // is requested. The refresh indicators stop as soon as the request is issued, not when the
        // reply arrives.
        hanlder.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mDatas != null) {
                    mDatas.getData().getData().clear();// 清空当前集合中的数据
                    adapter.notifyDataSetChanged();
                }
                initData();// 请求服务器获取数据，设置数据
                onLoad();// 界面响应
            }
        }, 2000);// 刷新显示时间
    }

    @Override
    public void onLoadMore() {
        hanlder.postDelayed(new Runnable() {

            @Override
            public void run() {
                moreData();
                onLoad();
            }
        }, 2000);// 刷新显示时间
    }

    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime("刚刚");// 设置刷新的时间
    }

    /**
     * getCount reads mDatas directly, so this adapter may only be attached once mDatas is
     * non-null, as the page-1 branch ensures.
     */
    private class HotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            // A new row inflates guide_item and keeps its child views in a ViewHolder tag. A
            // recycled convertView reuses that holder, so every field must be set for each
            // position to replace the previous row's content.
            View view = convertView;
            ViewHolder vh = null;
            bmu = new BitmapUtils(UIUtils.getContext(), UIUtils.getContext().getCacheDir().toString());
            bmu.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            if (convertView == null) {
                vh = new ViewHolder();
                view = View.inflate(UIUtils.getContext(), R.layout.guide_item, null);
                ImageView im_news_photo = (ImageView) view.findViewById(R.id.im_news_photo);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_source = (TextView) view.findViewById(R.id.tv_source);
                ImageView im_details = (ImageView) view.findViewById(R.id.im_details);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                vh.im_news_photo = im_news_photo;
                vh.tv_title = tv_title;
                vh.tv_source = tv_source;
                vh.im_details = im_details;
                vh.tv_content = tv_content;
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            News news = mDatas;
            vh.tv_title.setText(news.getData().getData().get(position).getTitle() + "");
            vh.tv_source.setText("来源：" + news.getData().getData().get(position).getSource() + "");
            vh.tv_content.setText("内容：" + news.getData().getData().get(position).getContent() + "");
            Glide.with(UIUtils.getContext()).load(news.getData().getData().get(position).getHead()).into(vh.im_news_photo);

            url = mDatas.getData().getData().get(position).getUrl() + "";
            return view;
        }

    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    public class ViewHolder {
        public TextView tv_content;// 详细内容
        public ImageView im_details;
        public ImageView im_news_photo;
        public TextView tv_source;
        public TextView tv_title;
    }

    @Override
    public void onPause() {
        super.onPause();
        onDestroyView();
        onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
