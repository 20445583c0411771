/*
 * Shows the in-hospital cost items for the relation chosen in HealthRecordActivity as a paged
 * list, together with a line chart of cost over time. onCreateView resets state, posts message 0
 * so an empty adapter is attached at once, then starts two independent requests: getData for list
 * pages and getLineData for chart points. Each list page is parsed with Gson, appended to clds and
 * announced with message 0. The chart response becomes an XYSeries plus x labels, and message 1
 * builds the chart with getLineView and adds it to the cost_line container. XListView refresh and
 * load-more restart at page 1 or fetch the next page until isEnd is set.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.HealthRecordActivity;
import com.cn.cymetra.nursdapp.bean.CostListBean;
import com.cn.cymetra.nursdapp.bean.LineDataListBean;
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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * @类名: HealthCostFragment
 */
public class HealthCostFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Chart view built on message 1; each time that message is handled, a new chart is created and
     * appended.
     */
    private GraphicalView chart;
    /**
     * The chart points and renderer are filled in by getLineData's success callback and must exist
     * before message 1 is handled.
     */
    private XYSeries series;
    private XYMultipleSeriesRenderer mRenderer;
    private XListView lv;
    private LineDataListBean ldlb;
    /**
     * Cost-over-time points from the chart response, in the order the server returns them.
     */
    private LineDataListBean.LineData[] lds;
    private MyAdapter adapter = null;
    /**
     * Next list page to request, advanced only after a page within countPage has been appended.
     */
    private int page = 1;
    private boolean isEnd = false;
    private int total;
    /**
     * Period bounds from the activity, joined as start~end for the chart title.
     */
    private String start;
    private String end;
    private String hid;
    /**
     * Sent together with pid in the chart request.
     */
    private String inid;
    private String relation_id;
    /**
     * List rows read by MyAdapter; emptied when the view is created and on refresh.
     */
    private ArrayList<CostListBean.DataEntity.Data> clds = null;
    private CostListBean clb;
    /**
     * Container for the chart; emptied in onCreateView so a re-created view does not keep an
     * earlier chart.
     */
    private LinearLayout line = null;
    private String pid = null;

    private Handler handler = new Handler() {

        @SuppressLint("InlinedApi")
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    // Also sent from onCreateView before any data arrives, so the adapter is
                    // already set by the time a user refresh notifies it.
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
                    // Runs after getLineData has filled series and mRenderer; the title reads
                    // start~end.
                    case 1:
                        chart = getLineView(series, mRenderer, start + "~" + end);
                        // 通过主布局中的容器把图表添加进去
                        line.addView(chart);
                        break;
                }
            } catch (Exception e) {
            }
        }

        ;

    };

    private LinearLayout ll;
    private FrameLayout content;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.record_check, null);
        if (clds == null) {
            clds = new ArrayList<CostListBean.DataEntity.Data>();
        } else {
            clds.clear();
        }

        SharedPreferences sp = getActivity().getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
        pid = sp.getString(MyConstants.KEY_USER_ID, null);

        this.page = 1;
        isEnd = false;
        inid = ((HealthRecordActivity) getActivity()).getInid();
        line = (LinearLayout) v.findViewById(R.id.cost_line);
        line.removeAllViews();
        ll = (LinearLayout) v.findViewById(R.id.ll_health_check);

        lv = (XListView) v.findViewById(R.id.xlv_advice_health_check);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(this);
        content = ((HealthRecordActivity) getActivity()).getContent();

        // Once the header has been laid out, the list gets the content frame's height minus the
        // header's; the listener removes itself, so the height is set once.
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

        hid = ((HealthRecordActivity) getActivity()).getHid();
        start = ((HealthRecordActivity) getActivity()).getStart();
        end = ((HealthRecordActivity) getActivity()).getEnd();
        relation_id = ((HealthRecordActivity) getActivity()).getRelation_id();
        // Sent before the requests so the adapter is attached to the still-empty list first.
        handler.sendEmptyMessage(0);
        // The list request and the chart request run independently and may finish in either order.
        this.getData();
        this.getLineData();
        return v;
    }

    @Override
    public void onRefresh() {
        // Restarts paging at page 1 and empties the rows at once; total is recomputed from the
        // first response.
        this.page = 1;
        this.total = 1;
        clds.clear();
        adapter.notifyDataSetChanged();
        this.isEnd = false;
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
     * 获取费用数据
     */
    public void getData() {
        HttpUtils http = new HttpUtils();
        // One page per request, chosen by relation_id and page.
        http.send(HttpRequest.HttpMethod.GET, ServiceUrl.getCostDataInHosptial(relation_id, page), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

                // A failure only stops the indicators; page and isEnd stay unchanged, so the next
                // pull asks for the same page again.
                lv.stopLoadMore();
                lv.stopRefresh();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String data = responseInfo.result;
                Gson g = new Gson();
                clb = g.fromJson(data, CostListBean.class);
                total = clb.getData().getCountPage();
                // With countPage 2, pages 1 and 2 are appended; a request for page 3 finds 3 > 2
                // and sets isEnd, and later load-more pulls only stop the footer.
                if (page <= total) {
                    for (int i = 0; i < clb.getData().getData().size(); i++) {
                        clds.add(clb.getData().getData().get(i));
                    }
                    handler.sendEmptyMessage(0);
                    page++;
                } else {
                    isEnd = true;
                }
                // The indicators are stopped here on every success, whether or not rows were
                // added.
                lv.stopLoadMore();
                lv.stopRefresh();
            }
        });


    }

    /**
     * 获取费用走势图的数据
     */

    public void getLineData() {
        HttpUtils http = new HttpUtils();
        // Chart data is requested with the user id from preferences and the inid from the
        // activity.
        http.send(HttpRequest.HttpMethod.GET, ServiceUrl.getLineData(pid, inid), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String data = responseInfo.result;
                Gson g = new Gson();
                ldlb = g.fromJson(data, LineDataListBean.class);
                lds = ldlb.getData();
                series = new XYSeries("费用走势图");
                // Points are placed at x = 1, 2, 3 and so on in response order, with y the item's
                // count; three items give x from 1 to 3.
                for (int i = 0; i < lds.length; i++) {
                    int xValue = i + 1;
                    series.add(xValue, lds[i].getCount());
                }
                mRenderer = new XYMultipleSeriesRenderer();
                // Each x position is labelled with characters 5 to 9 of the item's time, so every
                // time string needs at least ten characters.
                for (int i = 0; i < lds.length; i++) {

                    mRenderer.addXTextLabel(i + 1, lds[i].getTime().substring(5, 10));
                }


                // The chart itself is created on the handler, not in this callback.
                handler.sendEmptyMessage(1);
            }
        });


    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Only delegates to the superclass.
        super.onDestroy();


    }

    /**
     * 用于展示费用走势的图表
     *
     * @return chart view
     */
    public GraphicalView getLineView(XYSeries series, XYMultipleSeriesRenderer mRenderer, String time) {
        // A single series is charted; the renderer passed in already carries the x text labels
        // from getLineData, and the settings below are added to it.
        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

        mDataset.addSeries(series);

        mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        mRenderer.setXTitle("日期");
        mRenderer.setYTitle("价格");

        mRenderer.setAxisTitleTextSize(20);
        mRenderer.setChartTitle(time + "的花费");
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(Color.WHITE);
        mRenderer.setMarginsColor(Color.WHITE);
        mRenderer.setChartTitleTextSize(30);
        mRenderer.setLabelsTextSize(18);
        mRenderer.setLegendTextSize(20);
        mRenderer.setPointSize(10);
        // The axes run from 0 to at least 250 on y and 7 on x, and further when a point lies
        // beyond, so every point falls inside the plot.
        double yMax = 250;
        for (int i = 0; i < series.getItemCount(); i++) {
            yMax = Math.max(yMax, series.getY(i));
        }
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(yMax);
        mRenderer.setYLabels(5);
        mRenderer.setXAxisMin(0);
        // Example: 3 points give an x range of 0 to 7, and 10 points give 0 to 10.
        mRenderer.setXAxisMax(Math.max(7, series.getItemCount()));
        mRenderer.setPointSize(6);
        // No numeric x labels are drawn, so only the text labels added for each point appear under
        // the axis.
        mRenderer.setXLabels(0);
        mRenderer.setShowGrid(true);
        // Margins in pixels, in AChartEngine's order top, left, bottom, right.
        mRenderer.setMargins(new int[]{40, 40, 20, 40});

        // Series style: a blue line with filled circle points, the value printed beside each
        // point, and the area below the line filled.
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(Color.BLUE);
        r.setPointStyle(PointStyle.CIRCLE);
        r.setFillPoints(true);
        r.setDisplayChartValues(true);
        r.setChartValuesSpacing(10);
        r.setChartValuesTextSize(20);
        r.setFillBelowLine(true);
        r.setFillBelowLineColor(0x110000FF);
        r.setLineWidth(3f);

        // Series renderers pair with dataset series by index, so this one styles the single series
        // added above.
        mRenderer.addSeriesRenderer(r);

        GraphicalView chart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
        chart.setBackgroundColor(Color.WHITE);
        return chart;
    }

    /**
     * Reuses convertView when the list passes one in and inflates a new row only when it is null.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * @msg: 获取适配器的条目的个数
         */
        @Override
        public int getCount() {

            return clds.size();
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
            View v = convertView;
            if (v == null) {
                v = View.inflate(getActivity(), R.layout.record_cost_item, null);
            }
            TextView name = (TextView) v.findViewById(R.id.item_check_name);
            TextView price = (TextView) v.findViewById(R.id.unit_price);
            TextView time = (TextView) v.findViewById(R.id.time_check);
            TextView totalPrice = (TextView) v.findViewById(R.id.total_price);
            try {
                // Fills in the name, unit price and total price of the row's cost item; the view
                // with id time_check receives a count derived from the two prices.
                name.setText(clds.get(position).getName());
                price.setText(String.valueOf(clds.get(position).getUnit_price()));
                totalPrice.setText(String.valueOf(clds.get(position).getCount_price()));
                // The count is total price divided by unit price, rounded to a whole count: 8.7 / 2.9
                // gives 3. A unit price of 0 gives Infinity, rounded to Integer.MAX_VALUE, and 0 / 0
                // gives NaN, rounded to 0. A parse failure is caught, and this field keeps the text
                // it had before.
                time.setText(String.valueOf(Math.round(Float.parseFloat(clds.get(position).getCount_price()) / (Float.parseFloat(clds.get(position).getUnit_price())))));
            } catch (Exception e) {

            }
            return v;
        }
    }

}
