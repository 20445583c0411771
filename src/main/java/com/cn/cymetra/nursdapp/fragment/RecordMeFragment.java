/*
 * Shows a paged, pull-to-refresh list of hospital-stay records fetched as JSON, and opens a detail
 * screen when a row is tapped. On creation it builds the list and a progress dialog, and once the
 * list is laid out it sizes it to the host activity's container. It then starts the first load on
 * a background thread. getData requests the current page, appends the parsed rows to the shared
 * list rlds and posts a code to the handler, which updates the adapter or shows a toast and
 * dismisses the dialog. Refresh and load-more share the page, total and isEnd state, so each
 * resets or checks it before calling getData.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.MainActivity;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.HealthRecordActivity;
import com.cn.cymetra.nursdapp.bean.RecordListBean;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class RecordMeFragment extends Fragment implements XListView.IXListViewListener {
    private XListView lv;
    /**
     * Next page number to request; it advances only after a successful response whose page is
     * within total.
     */
    private int page = 1;
    /**
     * Page count reported in the latest response; it starts at 1 so the first request counts as in
     * range.
     */
    private int total = 1;
    /**
     * Set once a request goes past the last page; after that onLoadMore only closes the footer.
     */
    private boolean isEnd = false;
    private RecordListBean rlb = null;
    private MyAdapter adapter = null;
    /**
     * Rows from every page fetched since the last reset, in arrival order; the adapter reads
     * directly from this list.
     */
    private ArrayList<RecordListBean.DataEntity.Data> rlds = new ArrayList<>();
    private String pid = null;
    SharedPreferences sp;
    private ProgressDialog proDlg;
    //图片缓存
    private BitmapUtils bm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(UIUtils.getContext(), R.layout.record_me_activity, null);
        initList(view);
        ViewTreeObserver viewTreeObserver = lv.getViewTreeObserver();
        // The listener removes itself on its first call, so the height is applied only once. It
        // matches the list height to the container LinearLayout of the host, so the host activity
        // must be MainActivity or the cast fails.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            //当一个view视图树发生改变全局事件的时候 要伴随的调用的方法（）；
            @Override
            public void onGlobalLayout() {
                lv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout ll = ((MainActivity) (RecordMeFragment.this.getActivity())).getLl();
                parmas.height = ll.getHeight();
                lv.setLayoutParams(parmas);
            }
        });
        bm = new BitmapUtils(getActivity(), getActivity().getApplication().getCacheDir().toString());
        // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
        bm.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // This shows the dialog, so initList must run first to create it.
        inint();
        return view;
    }

    /**
     * Sets up the view's stays list (lv_record_item) with its paging and its progress dialog.
     */
    void initList(View view) {
        // sp must be set here before inint reads the user id from it on its thread.
        sp = getActivity().getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
        lv = (XListView) view.findViewById(R.id.lv_record_item);
        showDialog();
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(this);
    }

    private void showDialog() {
        proDlg = new ProgressDialog(getActivity());
        proDlg.setTitle("提醒");
        proDlg.setMessage("玩命加载中，请稍候。。。");
    }

    @Override
    public void onRefresh() {
        page = 1;
        total = 1;
        isEnd = false;
        // The list is cleared before page 1 is fetched again, so rows are replaced rather than
        // duplicated.
        rlds.clear();
        getData();
    }

    @Override
    public void onLoadMore() {
        System.out.println(isEnd);
        // The isEnd check stops a load-more after the last page from requesting yet another page
        // past total.
        if (!isEnd) {
            getData();
        } else {
            lv.stopLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void inint() {
        // The handler dismisses the dialog on each of its three codes.
        proDlg.show();
        //第一个构造函数去获取 pid然后再 获取接口  解析数据
        new Thread() {
            @Override
            public void run() {
                // The stored user id, or null when none is saved, becomes pid for every later
                // request, including refresh.
                load(sp.getString(MyConstants.KEY_USER_ID, null));
            }
        }.start();
    }

    /**
     * Lists the hospital stays of the patient pid from the first page.
     */
    void load(String pid) {
        this.pid = pid;
        page = 1;
        total = 1;
        isEnd = false;
        rlds.clear();
        getData();
    }

    private void getData() {
        // Request timeout of 5 * 1000 = 5000 ms.
        HttpUtils http = new HttpUtils(5 * 1000);
        System.out.println(ServiceUrl.getRecordListUrl(pid, page));
        http.send(HttpRequest.HttpMethod.GET, ServiceUrl.getRecordListUrl(pid, page), new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // Footer and header are stopped on failure too, so the list does not stay in a
                // loading state. page is not advanced, so the next attempt asks for the same page
                // again.
                lv.stopLoadMore();
                lv.stopRefresh();
                System.out.println(exception);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                try {
                    String data = (String) responseInfo.result;
                    Gson g = new Gson();
                    rlb = g.fromJson(data, RecordListBean.class);
                    // A parse error or a missing field ends in the catch below and is reported as
                    // code 1, the same as a network failure.
                    total = rlb.getData().getCountPage();
                    for (int i = 0; i < rlb.getData().getData().size(); i++) {
                        rlds.add(rlb.getData().getData().get(i));
                    }
                    // Example with total 3: pages 1, 2 and 3 each post code 0 and move page up to
                    // 4. The next load-more requests page 4, which is past total, so code 3 is
                    // posted and isEnd is set. Rows from that response are still appended to rlds,
                    // but no code 0 follows for them.
                    if (page <= total) {
                        handler.sendEmptyMessage(0);
                        page++;
                    } else {
                        handler.sendEmptyMessage(3);
                        isEnd = true;
                    }
                    lv.stopLoadMore();
                    lv.stopRefresh();
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment. Code 0 means new data, 1 means failure and 3 means no more pages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    proDlg.dismiss();
                    System.out.println("srff");

                    // The adapter is created on the first successful page and only notified after
                    // that, since it reads rlds by reference.
                    if (adapter == null) {
                        adapter = new MyAdapter();
                        lv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    proDlg.dismiss();
                    UIUtils.showToastSafe("网络加载异常！");
                    break;
                case 3:
                    proDlg.dismiss();
                    UIUtils.showToastSafe("没有更多数据！");
                    break;
            }
        }
    };

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rlds.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // A row is inflated only when no recycled view is given. Every text and the click
            // listener are set again below, because a recycled view still holds the previous row's
            // values.
            if (convertView == null) {
                v = View.inflate(getActivity(), R.layout.record_item, null);
            } else {
                v = convertView;
            }
            RelativeLayout record = (RelativeLayout) v.findViewById(R.id.go_record);//跳往详情
            ImageView view = (ImageView) v.findViewById(R.id.im_hospital_logo);

            TextView time = (TextView) v.findViewById(R.id.tv_time);
            // Keeps the first ten characters, the date part of the timestamp; a shorter string
            // throws StringIndexOutOfBoundsException. start and end are final so the click
            // listener can capture them.
            final String start = rlds.get(position).getCreate_time().substring(0, 10);
            final String end = rlds.get(position).getExit_time().substring(0, 10);
            time.setText("住院时间：" + start + "~" + end);

            TextView dname = (TextView) v.findViewById(R.id.tv_disease);
            dname.setText("主治医师：" + rlds.get(position).getApname());

            TextView hname = (TextView) v.findViewById(R.id.tv_name);
            hname.setText("医院名称：" + rlds.get(position).getHname());

            TextView cost = (TextView) v.findViewById(R.id.tv_cost_num);
            cost.setText(rlds.get(position).getCost());

            record.setClickable(true);
            record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //传递所需要的数据

                    Intent i = new Intent();
                    // Passes the row's hid, id and relation_id values plus the trimmed dates. rlds
                    // is read at click time, so a refresh in between can change which row this
                    // position points to.
                    i.putExtra("hid", rlds.get(position).getHid());
                    i.putExtra("inid", rlds.get(position).getId());
                    i.putExtra("relation_id", rlds.get(position).getRelation_id());
                    i.putExtra("startTime", start);
                    i.putExtra("endTime", end);
                    i.setClass(getActivity(), HealthRecordActivity.class);
                    startActivity(i);
                }
            });
            return v;
        }
    }
}
