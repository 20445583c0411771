/*
 * Shows a paged list of diary entries for the user id kept in shared preferences, letting the user
 * mark each new entry as finished or forgotten. onResume and onRefresh reset the paging state and
 * the shared list dds, then getData requests the current page; the response is parsed with Gson
 * into DiaryListBean, appended to dds, and announced to the handler, which creates or refreshes
 * MyAdapter. A row button updates its entry locally, stores it in temp and messages the handler,
 * whose dialog methods also send the new status to the server. Handler codes: 0 data ready, 1
 * forgotten, 2 finished, 3 request failed or no more pages.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.DiaryListBean;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the XListView's pull-to-refresh and load-more listener and as the back button's click
 * listener.
 */
public class DiaryActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private XListView lv;
    /**
     * page always names the next page to request: it starts at 1 and advances only after a page
     * within total has been appended.
     */
    private int page = 1;// 当前是第几请求
    private int total = 1;// 一共有几次请求
    private MyAdapter adapter = null;
    /**
     * Set once a response comes back for a page beyond countPage; after that onLoadMore only
     * closes the footer.
     */
    private boolean isEnd = false;
    private DiaryListBean db;
    private Dialog failure;
    private Dialog success;
    private String pid;// 当前用户id
    private ProgressDialog pd;
    /**
     * The row click listener sets this to true only for position 0, and showSuccess checks it.
     */
    private boolean showSuccess = false;// 只有第一项标记完成时才弹出成功对话框
    /**
     * Entry last marked by a row button; showFailure and showSuccess read its id for the status
     * request, so it must be set before messages 1 or 2 are sent.
     */
    private DiaryListBean.DataEntity.Data temp;
    /**
     * Entries from every page loaded so far, in arrival order; MyAdapter reads this list directly,
     * so it is cleared in place rather than replaced.
     */
    private ArrayList<DiaryListBean.DataEntity.Data> dds;
    private HttpUtils http;

    @Override
    public void initView() {
        setContentView(R.layout.diary_advice_activity);
        http = new HttpUtils();
        SharedPreferences sp = getSharedPreferences(MyConstants.SP_NAME,
                MODE_PRIVATE);
        pid = sp.getString(MyConstants.KEY_USER_ID, null);
        // A 1 ms cache expiry makes a repeated GET for the same URL, such as page 1 after a
        // refresh, go to the network instead of returning a cached body.
        http.configCurrentHttpCacheExpiry(1);
        im_back = (LinearLayout) findViewById(R.id.im_back);
        im_back.setOnClickListener(this);
        lv = (XListView) findViewById(R.id.xlist_diary);
        lv.setXListViewListener(this);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        dds = new ArrayList<>();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clears the list and notifies the adapter before the request, so old rows disappear at
        // once instead of staying until the response arrives.
        page = 1;
        total = 1;
        dds.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        isEnd = false;
        showSuccess = false;
        getData();
    }

    @Override
    public void onLoadMore() {
        if (!isEnd)
            getData();
        else
            lv.stopLoadMore();
    }

    /**
     * Requests page number page for pid. On success it takes countPage as total; if page is within
     * total the entries are appended, message 0 is sent and page advances; otherwise message 3 is
     * sent and isEnd is set. Example with countPage 3: pages 1 to 3 are appended and page becomes
     * 4, so the next load-more gets 4 > 3 and ends the list.
     */
    private void getData() {
        try {
            http.send(HttpRequest.HttpMethod.GET, ServiceUrl.getDiaryList(pid, page),
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;

                            Gson g = new Gson();
                            db = g.fromJson(json, DiaryListBean.class);
                            // total is taken from each response, so it follows any change in the
                            // server's page count.
                            total = db.getData().getCountPage();
                            if (page <= total) {
                                for (int i = 0; i < db.getData().getData().size(); i++) {
                                    dds.add(db.getData().getData().get(i));
                                }
                                handler.sendEmptyMessage(0);
                                // Incremented only after a page is accepted, so a failed request
                                // retries the same page on the next load-more.
                                page++;
                            } else {
                                handler.sendEmptyMessage(3);
                                isEnd = true;
                            }
                            lv.stopLoadMore();
                            lv.stopRefresh();
                        }
                    });
        } catch (Exception e) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the activity returns to the foreground, so statuses
        // changed elsewhere are picked up; the loading dialog is shown first so pd exists when
        // messages 0 or 3 dismiss it.
        page = 1;
        total = 1;
        isEnd = false;
        if (dds != null)
            dds.clear();
        else
            dds = new ArrayList<>();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        showLoadingDialog();
        getData();
    }

    /**
     * Runs on the main thread, where the adapter, dialogs and toasts are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.dismiss();
                    // The adapter is attached once, on the first data message; later pages only
                    // notify it.
                    if (adapter == null) {
                        adapter = new MyAdapter();
                        lv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    showFailure();
                    // The button is looked up only after showFailure has set the dialog's content
                    // view.
                    final Button fbtn = (Button) failure
                            .findViewById(R.id.bad_diary_btn);
                    fbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            failure.dismiss();
                        }
                    });
                    break;
                case 2:
                    // The status request runs for every marked row; the dialog shows only when the
                    // marked row was position 0.
                    showSuccess();
                    final Button sbtn = (Button) success
                            .findViewById(R.id.good_diary_btn);
                    sbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            success.dismiss();
                        }
                    });
                    break;
                case 3:
                    pd.dismiss();
                    lv.stopLoadMore();
                    lv.stopRefresh();
                    Toast.makeText(DiaryActivity.this, "网络异常", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     * Builds a new dialog on each call, shows it with a half-size background, and reports status 2
     * for temp to the server.
     */
    public void showFailure() {
        failure = new Dialog(this, R.style.CustomDialog);

        failure.setContentView(R.layout.diary_cheer_activity);
        final ImageView im_bg = (ImageView) failure.findViewById(R.id.im_bg);
        im_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        InputStream is = getResources().openRawResource(R.drawable.cheer_9path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不需要再通过读入bitmap到内存来获取图片的宽高
        options.inJustDecodeBounds = false;
        // 将图片的长和宽缩小味原来的1/2
        options.inSampleSize = 2;
        // With inSampleSize 2, a 1000×600 resource decodes to 500×300, a quarter of the pixels.
        Bitmap btp = BitmapFactory.decodeStream(is, null, options);
        im_bg.setImageBitmap(btp);
        failure.show();
        // The status value sent here is 2, and showSuccess sends 1.
        http.send(HttpRequest.HttpMethod.GET, ServiceUrl.sendDiaryStatus(pid, temp.getId(),
                2), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // The entry was already changed in dds, so the row keeps its new state until a
                // refresh reloads the server's value.
                System.out.println(e);
                System.out.println(ServiceUrl.sendDiaryStatus(pid, temp.getId(),
                        2));
                Toast.makeText(DiaryActivity.this, "提交失败，请刷新后重试",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 回传失败项，无需动作
                System.out.println(responseInfo.result);
            }
        });
    }

    /**
     * Mirrors showFailure but reports status 1; the dialog is always built but shown only when
     * showSuccess is set.
     */
    public void showSuccess() {
        success = new Dialog(this, R.style.CustomDialog);

        success.setContentView(R.layout.diary_good_activity);
        final ImageView im_bg = (ImageView) success.findViewById(R.id.im_bg);
        im_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        InputStream is = getResources().openRawResource(R.drawable.good_9path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不需要再通过读入bitmap到内存来获取图片的宽高
        options.inJustDecodeBounds = false;
        // 将图片的长和宽缩小味原来的1/2
        options.inSampleSize = 2;
        Bitmap btp = BitmapFactory.decodeStream(is, null, options);
        im_bg.setImageBitmap(btp);
        if (showSuccess)
            success.show();
        http.send(HttpRequest.HttpMethod.GET, ServiceUrl.sendDiaryStatus(pid, temp.getId(),
                1), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(e);
                System.out.println(ServiceUrl.sendDiaryStatus(pid, temp.getId(),
                        1));
                Toast.makeText(DiaryActivity.this, "提交失败，请刷新后重试",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 回传成功项，无需动作
                System.out.println(responseInfo.result);
            }
        });
    }

    /**
     * Creates a new dialog on each call and replaces pd, so handler messages dismiss only the
     * latest one.
     */
    public void showLoadingDialog() {
        pd = new ProgressDialog(this);
        pd.setTitle("提醒");
        pd.setMessage("拼命加载中，请稍后。。。");
        pd.show();
    }

    /**
     * Binds rows straight from dds by position; getItem and getItemId return fixed values and are
     * not used for binding.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dds.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses the row's holder from its tag when the view is recycled. Both the read and unread
         * layouts are filled each time, so a status change only needs to switch their visibility.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            diaryHold dh;
            View contentView;
            if (view == null) {
                contentView = View.inflate(DiaryActivity.this,
                        R.layout.diary_read_item, null);
                dh = new diaryHold();
                dh.readLL = (LinearLayout) contentView.findViewById(R.id.read_ll);
                dh.unreadLL = (LinearLayout) contentView
                        .findViewById(R.id.unread_ll);
                dh.time = (TextView) contentView.findViewById(R.id.tv_time_read);
                dh.pos = (TextView) contentView
                        .findViewById(R.id.tv_num_diary_read);
                dh.sum = (TextView) contentView.findViewById(R.id.tv_num_read);
                dh.result = (TextView) contentView.findViewById(R.id.tv_result_read);
                dh.untime = (TextView) dh.unreadLL
                        .findViewById(R.id.tv_time_unread);
                dh.unSum = (TextView) dh.unreadLL
                        .findViewById(R.id.tv_phy_num);
                dh.unPos = (TextView) dh.unreadLL
                        .findViewById(R.id.tv_num_diary);
                dh.success = (Button) dh.unreadLL
                        .findViewById(R.id.btn_finish);
                dh.failure = (Button) dh.unreadLL.findViewById(R.id.btn_forget);
                contentView.setTag(dh);
            } else {
                contentView = view;
                dh = (diaryHold) view.getTag();
            }
            final LinearLayout readLL = dh.readLL;
            final LinearLayout unreadLL = dh.unreadLL;
            TextView pos = dh.pos;
            TextView unPos = dh.unPos;
            TextView time = dh.time;
            // Keeps the first 11 characters of the time; a shorter string throws
            // StringIndexOutOfBoundsException.
            time.setText(dds.get(position).getTime().substring(0, 11));// 显示出的时间长度由此控制
            TextView sum = dh.sum;
            sum.setText(String.valueOf(dds.get(position).getNum()));
            TextView untime = dh.untime;
            untime.setText(dds.get(position).getTime().substring(0, 11));
            TextView unSum = dh.unSum;
            unSum.setText(String.valueOf(dds.get(position).getNum()));
            // Rows are numbered from 1 by list position, e.g. position 0 shows "1".
            pos.setText(String.valueOf(position + 1));
            unPos.setText(String.valueOf(position + 1));
            final TextView result = dh.result;
            // Status 0 shows the unread layout with its buttons; 2 shows "not completed" and any
            // other number shows "completed". A non-numeric status throws NumberFormatException.
            int n = Integer.parseInt(dds.get(position).getStatus());
            if (n == 0) {//只有全新发布的日记才是未读
                // INVISIBLE rather than GONE keeps the hidden layout's space, so both states take
                // the same row height.
                readLL.setVisibility(View.INVISIBLE);
                unreadLL.setVisibility(View.VISIBLE);
            } else {
                readLL.setVisibility(View.VISIBLE);
                unreadLL.setVisibility(View.INVISIBLE);
                result.setText(n == 2 ? "服药结果：未完成" : "服药结果：完成");
            }
            final Button success = dh.success;
            final Button failure = dh.failure;
            // Listeners are set again on every bind so a recycled row acts on its current
            // position, not the one it was created for.
            success.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    readLL.setVisibility(View.VISIBLE);
                    unreadLL.setVisibility(View.INVISIBLE);
                    result.setText("服药结果：完成");
                    if (position == 0) {
                        showSuccess = true;
                    } else {
                        showSuccess = false;
                    }
                    // Updating dds keeps the row in its read state when it is rebound after
                    // scrolling, without reloading.
                    dds.get(position).setStatus("1");
                    temp = dds.get(position);
                    handler.sendEmptyMessage(2);
                }
            });
            failure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    readLL.setVisibility(View.VISIBLE);
                    unreadLL.setVisibility(View.INVISIBLE);
                    result.setText("服药结果：未完成");
                    dds.get(position).setStatus("2");
                    temp = dds.get(position);
                    handler.sendEmptyMessage(1);
                }
            });
            return contentView;
        }
    }

    /**
     * Holds a row's child views, stored as the row's tag so getView skips findViewById on reuse.
     */
    class diaryHold {
        LinearLayout readLL;
        LinearLayout unreadLL;
        TextView time;
        TextView pos;
        TextView sum;
        TextView result;
        TextView untime;
        TextView unSum;
        TextView unPos;
        Button success;
        Button failure;
    }
}
