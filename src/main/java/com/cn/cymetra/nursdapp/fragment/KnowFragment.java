/*
 * Shows a paged list of type-2 news in an XListView and opens a tapped item's URL in
 * KnowledgeActivity with flag 1. initData1 shows the progress dialog and fetches page 1 on a new
 * thread. Pull-to-refresh refetches page 1 through initData after a 2-second delay, and load-more
 * fetches the next page through moreData. Each reply reaches hanlder: page-1 replies replace
 * mDatas and attach a new knowAdapter through setData, and later pages are appended. The adapter
 * reads mDatas live.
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
import com.cn.cymetra.nursdapp.activity.KnowledgeActivity;
import com.cn.cymetra.nursdapp.bean.News;
import com.cn.cymetra.nursdapp.protocl.NewsProtocol;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.lidroid.xutils.BitmapUtils;

/**
 * @Description:资讯——科普知识的Fragment
 */
public class KnowFragment extends Fragment implements XListView.IXListViewListener {
    private XListView lv;
    private String url;
    private knowAdapter adapter;
    private News mDatas;
    private News moreDatas;
    private NewsProtocol newsProtocol;
    private BitmapUtils bmu;
    /**
     * Filled from the page-1 reply; until then it is 0, so any load-more fails the bound check in
     * moreData.
     */
    private int countpage = 0;// 总页数
    private int currpage = 1;// 当前页
    private static ProgressDialog proDlg;

    /**
     * Bound to the constructing thread's looper. Protocol replies and the delayed refresh and
     * load-more runnables run on it one after another.
     */
    private Handler hanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NewsProtocol.DATA:
                    // Existing data with currpage above 1 marks a load-more reply, which is
                    // appended. Otherwise the reply is a first load or a refresh (currpage reset
                    // to 1) and replaces mDatas.
                    if (mDatas != null && currpage != 1) {// 在有数据的情况下
                        moreDatas = (News) msg.obj;// 更多的数据
                        if (moreDatas != null) {
                            mDatas.getData().getData().addAll(moreDatas.getData().getData());// 集合添加
                            adapter.notifyDataSetChanged();// 更新适配器，刷新界面
                        }
                    } else {
                        mDatas = (News) msg.obj;// 第一次获取数据
                        if (mDatas != null) {
                            // Both outcomes of a page-1 reply close the dialog, so a failed load
                            // does not leave it showing.
                            proDlg.dismiss();// 第一次获取到数据后，取消加载框
                            countpage = mDatas.getData().getCountPage();
                            setData();
                        } else {
                            // Clearing the adapter makes the list show no rows once the reply is
                            // null.
                            proDlg.dismiss();// 取消加载框
                            lv.setAdapter(null);// 旧的适配器不再有数据
                            UIUtils.showToastSafe("网络加载异常！");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Refresh path: runs on the caller's thread with no dialog and resets currpage to 1 so the
     * reply replaces the list.
     */
    public void initData() {
        currpage = 1;
        newsProtocol = new NewsProtocol();
        newsProtocol.setType(2);
        newsProtocol.setPage(String.valueOf(1));
        newsProtocol.load(0, hanlder);
    }

    /**
     * Initial load: the dialog must already exist from showDialog; currpage is still 1, so the
     * reply takes the replace branch.
     */
    public void initData1() {
        proDlg.show();
        new Thread() {
            public void run() {
                newsProtocol = new NewsProtocol();
                newsProtocol.setType(2);
                newsProtocol.setPage(String.valueOf(1));
                newsProtocol.load(0, hanlder);
            }

            ;
        }.start();
    }

    /**
     * 加载更多数据
     */
    private void moreData() {
        // Incremented before the bound check. Example: countpage 3 and currpage 3 give 4, which
        // exceeds 3, so the toast shows and no request is sent; refresh is what brings currpage
        // back to 1.
        currpage += 1;
        System.out.println(currpage + "currpage++++");
        if (currpage <= countpage) {
            newsProtocol = new NewsProtocol();
            newsProtocol.setType(2);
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
        // Must run before initData1 below, which shows this dialog.
        showDialog();// 创建对话框

        // 点击ITEM条目事件处理
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The data index is taken as position minus 1, so row 1 opens item 0; a null URL
                // becomes "null" after appending "".
                url = mDatas.getData().getData().get(position - 1).getUrl() + "";
                Intent intent = new Intent(UIUtils.getContext(), KnowledgeActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("flag", 1);
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UIUtils.getContext().startActivity(intent);
            }
        });
        // -----初始化数据--------
        initData1();
        return view;
    }


    /**
     * Called only after mDatas is set non-null, because the adapter's getCount and getView read it
     * directly.
     */
    private void setData() {
        adapter = new knowAdapter();// 设置适配器
        lv.setAdapter(adapter);
    }

    public class ViewHolder {
        public TextView tv_content;// 详细内容
        public ImageView im_details;
        public ImageView im_news_photo;
        public TextView tv_source;
        public TextView tv_title;
    }

    /**
     * Binds each row from mDatas at draw time, so appended pages show after notifyDataSetChanged
     * without a new adapter.
     */
    private class knowAdapter extends BaseAdapter {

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
            // Rows are recycled: a fresh row inflates guide_item and tags it with a ViewHolder,
            // and a reused row takes the holder from its tag. Title, source, content and image are
            // set for every position to replace old content.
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
            return view;
        }

    }

    private void showDialog() {
        proDlg = new ProgressDialog(getActivity());
        proDlg.setTitle("提醒");
        proDlg.setMessage("玩命加载中，请稍候。。。");
    }

    @Override
    public void onRefresh() {
        // After 2 seconds, any current rows are cleared and redrawn empty, page 1 is requested,
        // and the indicators stop right after the request is sent.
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
        // After 2 seconds the next page is requested, or the end-of-data toast shows, and the
        // indicators stop.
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
}
