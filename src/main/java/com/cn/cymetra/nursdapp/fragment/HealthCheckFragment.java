/*
 * Shows a paged list of lab check records for the relation chosen in the hosting
 * HealthRecordActivity, and a detail dialog for a tapped record. onCreateView resets the paging
 * state and calls getData. getData requests one page over HTTP, parses it with Gson, appends it to
 * eads and posts message 0 so the adapter refreshes. XListView pull-to-refresh and load-more call
 * onRefresh and onLoadMore, which restart at page 1 or fetch the next page. All list and dialog
 * updates go through the handler: 0 refreshes the list, 1 opens the detail dialog, and 3 ends the
 * loading indicators.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.HealthRecordActivity;
import com.cn.cymetra.nursdapp.bean.CheckDetail;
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
import java.util.concurrent.ExecutorService;

/**
 * @类名: HealthCheckFragment
 * @描述: 检验数据检验
 */
public class HealthCheckFragment extends Fragment implements XListView.IXListViewListener {
    private XListView lv;
    // 一共有多少页数据
    private int total;
    /**
     * Rows read by MyAdapter; pages are appended in arrival order, and the list is cleared only by
     * onCreateView and onRefresh.
     */
    private ArrayList<CheckDetail.DataEntity.Data> eads;
    private ExecutorService es;
    /**
     * The most recently parsed page response, replaced on each success that is processed.
     */
    public CheckDetail bd;
    /**
     * Replaced by showDialog on every detail request, so message 1 must call showDialog before it
     * looks up the dialog's views.
     */
    private Dialog dialog;
    private MyAdapter adapter = null;
    /**
     * Number of the next page to request; it starts at 1 and rises by one after each page that
     * lies within the server's page count.
     */
    private int page = 1;
    private String hid;
    private String relation_id;
    /**
     * Set once a response reports fewer pages than page; after that onLoadMore only stops the
     * footer and makes no request.
     */
    private boolean isEnd = false;
    /**
     * True from the moment a success response is handled until message 3 is processed; any success
     * response arriving while it is true is dropped unchanged.
     */
    private boolean isLoadMore = false;
    private String pid = null;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every list and dialog update then runs there.
     */
    private Handler handler = new Handler() {

        @SuppressLint("InflateParams")
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    // The first page creates the adapter; later pages only notify it, because it
                    // reads the same eads list.
                    case 0:
                        if (adapter == null) {
                            adapter = new MyAdapter();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Set once per list view: setting it again would scroll back to the top.
                        if (lv.getAdapter() == null) {
                            lv.setAdapter(adapter);
                        }

                        break;

                    case 1:

                        // 项目明细
                        final CheckDetail.DataEntity.Data data = (CheckDetail.DataEntity.Data) msg.obj;
                        // showDialog must run first: it replaces the dialog field, and every view
                        // looked up below belongs to that new dialog.
                        showDialog();
                        TextView name = (TextView) dialog.findViewById(R.id.item_name);
                        name.setText("项目名称：" + data.getType() + "检测");

                        TextView type = (TextView) dialog.findViewById(R.id.item_type);
                        type.setText("检测类型：" + data.getFlag());

                        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
                        content.setText("化验数据：" + data.getResult());

                        ListView view = (ListView) dialog.findViewById(R.id.lv_item_unit);

                        TextView item_diagnose = (TextView) dialog.findViewById(R.id.item_diagnose);
                        item_diagnose.setText("诊断:" + data.getDiagnose());

                        ImageView close = (ImageView) dialog.findViewById(R.id.im_close);
                        Button ok = (Button) dialog.findViewById(R.id.btn_affirm);
                        // Both the close icon and the confirm button only dismiss the dialog;
                        // touching outside it does not close it (see showDialog).
                        close.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        break;
                    // Sent after every request ends, on success or failure, to stop both pull
                    // indicators and let the next response be processed.
                    case 3:

                        lv.stopLoadMore();
                        lv.stopRefresh();
                        isLoadMore = false;
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }

        ;

    };

    private LinearLayout ll;
    private FrameLayout content;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(com.cn.cymetra.nursdapp.R.layout.record_check_item_detail, null);
        // The activity's content frame is used only to size the list.
        content = ((HealthRecordActivity) getActivity()).getContent();
        this.mActivity = ((HealthRecordActivity) getActivity());
        SharedPreferences sp = getActivity().getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
        pid = sp.getString(MyConstants.KEY_USER_ID, null);
        lv = (XListView) v.findViewById(R.id.xlv_advice_health);
        ll = (LinearLayout) v.findViewById(R.id.ll_health_title);
        lv.setXListViewListener(this);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);

        // After the first layout, the list gets the content frame's height minus the header's,
        // e.g. 1200 - 150 = 1050 pixels; the listener removes itself so this runs once.
        ViewTreeObserver vto = ll.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ll.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                parmas.height = content.getHeight() - ll.getHeight();
                lv.setLayoutParams(parmas);
            }
        });

        es = UIUtils.getThreadpool();
        // The list is emptied and paging restarts at page 1, so the request below refills it from
        // the start.
        if (eads == null) {
            eads = new ArrayList<CheckDetail.DataEntity.Data>();
        } else {
            eads.clear();
        }
        this.page = 1;
        isEnd = false;
        hid = ((HealthRecordActivity) getActivity()).getHid();
        relation_id = ((HealthRecordActivity) getActivity()).getRelation_id();
        getData();
        return v;
    }

    /**
     * Set in onCreateView to the hosting activity.
     */
    public HealthRecordActivity mActivity;

    @Override
    public void onRefresh() {
        // Clears the rows and notifies at once so the list empties before the first page returns;
        // total is set again from the response.
        this.page = 1;
        this.total = 1;
        eads.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.isEnd = false;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Once isEnd is set, no further request is made and the footer spinner is simply stopped.
        if (!isEnd) {
            getData();
        } else {
            lv.stopLoadMore();
        }
    }


    /**
     * 获取检验数据
     */
    @SuppressLint("NewApi")
    private void getData() {

        HttpUtils http = new HttpUtils();
        // The URL is built from relation_id and the current page; the page counter moves on only
        // after a successful page.
        http.send(HttpRequest.HttpMethod.GET, ServiceUrl.getCheckDetailUrl(relation_id, page), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

                handler.sendEmptyMessage(3);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String json = responseInfo.result;
                // The response is skipped while an earlier one is still waiting for its message 3.
                if (!isLoadMore) {
                    isLoadMore = true;
                    Gson g = new Gson();
                    bd = g.fromJson(json, CheckDetail.class);
                    total = bd.getData().getCountPage();
                    // Example with countPage 3: pages 1, 2 and 3 are appended and page becomes 4;
                    // the next load-more requests page 4, 4 > 3, so isEnd is set and nothing is
                    // added.
                    if (page <= total) {
                        eads.addAll(bd.getData().getData());
                        handler.sendEmptyMessage(0);
                        page++;
                    } else {
                        isEnd = true;
                    }
                    handler.sendEmptyMessage(3);

                }
            }
        });


    }

    /**
     * Builds each row from eads by position, inflating a new row view on every call.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * @msg: 获取适配器的条目的个数
         */
        @Override
        public int getCount() {

            return eads.size();
        }

        /**
         * @msg:获取指定索引的条目对象
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * @msg:获取指定索引的条目id
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * 作用：获取某个索引的 条目的view对象
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = View.inflate(getActivity(), R.layout.record_advice_item, null);
            TextView detial = (TextView) v.findViewById(R.id.tv_details_health);
            TextView time = (TextView) v.findViewById(R.id.tv_time);
            // Shows the first ten characters of check_date, so that string must be at least ten
            // characters long or substring throws.
            time.setText(eads.get(position).getCheck_date().substring(0, 10));
            TextView name = (TextView) v.findViewById(R.id.tv_state_or_name);
            name.setText(eads.get(position).getType() + "检测");
            TextView dname = (TextView) v.findViewById(R.id.tv_category_or_id);
            dname.setText(eads.get(position).getCheck_doct());
            // Tapping the details text posts message 1 with this row's record, so the dialog is
            // built on the handler's thread.
            detial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = eads.get(position);
                    // 将消息发送消息
                    handler.sendMessage(msg);

                }
            });

            return v;
        }
    }

    /**
     * 显示明细对话框
     */
    public void showDialog() {
        // Each call creates a new Dialog with the CustomDialog style and no title, which an
        // outside touch does not dismiss; callers fill in its views after show.
        dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.check_unit_detail);
        dialog.show(); //显示对话框
    }

}
