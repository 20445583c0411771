/*
 * Sends order and staff requests to BASE_URL_CHAPER, with the type field picking a branch: direct
 * order, fast order, order list, staff category, category list or staff evaluations. Before
 * calling loadFromNet, the caller sets type and the inputs it uses: data for orders, uid and
 * currentPage for the list, sid for staff queries. getKey builds the path for the same type. Each
 * reply reaches the handler as a Message whose what is the request code plus one. It holds the raw
 * text for orders and a Gson-parsed bean for the rest.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.CareOrder;
import com.cn.cymetra.nursdapp.bean.Evaluate;
import com.cn.cymetra.nursdapp.bean.StaffCategory;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class CarerProtocl extends BaseProtocol<CareOrder> {
    /**
     * Reply codes are request codes plus one, e.g. ADD 1000 is answered with ADD_SUCCESS 1001. On
     * failure the same code arrives with a null obj.
     */
    public static final int ADD = 1000;
    public static final int ADD_SUCCESS = 1001;
    public static final int ADD_FAST = 2000;
    public static final int ADD_FAST_SUCCESS = 2001;
    public static final int SHOW = 3000;
    public static final int SHOW_SUCCESS = 3001;
    /**
     * UPDATE has the same value as SHOW, so setType(UPDATE) runs the order-list request, and its
     * reply arrives as 3001, the same as SHOW_SUCCESS.
     */
    public static final int UPDATE = 3000;
    public static final int UPDATE_SUCCESS = 3001;
    public static final int craft = 4000;
    public static final int craft_success = 4001;
    public static final int Category = 5000;
    public static final int Category_success = 5001;
    public static final int evaluate = 6000;
    public static final int evaluate_success = 6001;

    private int type;
    /**
     * Order being sent; read only by the ADD and ADD_FAST branches.
     */
    private CareOrder.Data data;
    private String uid;
    /**
     * Kept as a String and concatenated as given; if unset, the query reads currentPage=null.
     */
    private String currentPage;
    private String sid;

    @Override
    public void loadFromNet(final Handler handler) {
        // Makes a new client per call, with a 5 * 1000 = 5000 ms timeout and GET cache expiry 10 *
        // 10 = 100 ms, so a list fetched again after that reaches the server.
        HttpUtils http = new HttpUtils(5 * 1000);
        http.configCurrentHttpCacheExpiry(10 * 10);
        // The branches are separate ifs over distinct values, so one runs at most; any other type
        // sends no request, and the handler gets nothing.
        if (type == ADD) {
            RequestParams params = new RequestParams();
            // data must be set before an ADD, otherwise this first getter throws
            // NullPointerException.
            params.addBodyParameter("uid", data.getUid());
            params.addBodyParameter("name", data.getName());
            params.addBodyParameter("phone", data.getPhone());
            params.addBodyParameter("addr", data.getAddr());
            params.addBodyParameter("type", data.getType());
            params.addBodyParameter("time", data.getTime());
            params.addBodyParameter("price", data.getPrice());
            params.addBodyParameter("remark", data.getRemark());
            // The direct order carries cid and sid on top of the fields a fast order sends.
            params.addBodyParameter("cid", data.getCid());
            params.addBodyParameter("sid", data.getSid());
            http.send(HttpRequest.HttpMethod.POST, ServiceUrl.BASE_URL_CHAPER + getKey(),
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(error);
                            // A failed order still reports ADD_SUCCESS, only without text in obj,
                            // so the code alone does not mean the order went through.
                            handler.sendEmptyMessage(ADD_SUCCESS);

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            resultJson = responseInfo.result;

                            Message msg = Message.obtain();
                            msg.what = ADD_SUCCESS;
                            // Order replies are passed on as unparsed text.
                            msg.obj = resultJson;
                            handler.sendMessage(msg);
                        }

                    });
        }
        // Same POST as ADD without cid and sid, sent to the fastOrder path.
        if (type == ADD_FAST) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", data.getUid());
            params.addBodyParameter("name", data.getName());
            params.addBodyParameter("phone", data.getPhone());
            params.addBodyParameter("addr", data.getAddr());
            params.addBodyParameter("type", data.getType());
            params.addBodyParameter("time", data.getTime());
            params.addBodyParameter("price", data.getPrice());
            params.addBodyParameter("remark", data.getRemark());
            http.send(HttpRequest.HttpMethod.POST, ServiceUrl.BASE_URL_CHAPER + getKey(),
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(error);
                            handler.sendEmptyMessage(ADD_FAST_SUCCESS);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            resultJson = responseInfo.result;
                            Message msg = Message.obtain();
                            msg.what = ADD_FAST_SUCCESS;
                            msg.obj = resultJson;
                            handler.sendMessage(msg);
                        }

                    });
        }
        if (type == SHOW) {
            http.send(HttpRequest.HttpMethod.GET, ServiceUrl.BASE_URL_CHAPER + getKey(),
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // getKey is evaluated again here, so if type or uid changed since the
                            // call, this prints a different URL from the one requested.
                            System.out.println(ServiceUrl.BASE_URL_CHAPER
                                    + getKey());
                            System.out.println(error);
                            handler.sendEmptyMessage(SHOW_SUCCESS);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println(ServiceUrl.BASE_URL_CHAPER
                                    + getKey());
                            resultJson = responseInfo.result;
                            System.out.println(resultJson);
                            // A malformed body makes Gson throw here, and no message is sent; an
                            // empty body gives a null CareOrder.
                            CareOrder carerOrder = parseFromJson(resultJson,
                                    handler);
                            Message msg = Message.obtain();
                            msg.obj = carerOrder;
                            msg.what = SHOW_SUCCESS;
                            handler.sendMessage(msg);
                        }

                    });
        }
        if (type == craft) {
            http.send(HttpRequest.HttpMethod.GET, ServiceUrl.BASE_URL_CHAPER + getKey(),
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            handler.sendEmptyMessage(craft_success);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            resultJson = responseInfo.result;
                            // This reply is parsed into StaffCategory rather than CareOrder, so
                            // handlers must cast msg.obj according to what.
                            StaffCategory staffCategory = StaffCategoryFromJson(resultJson);
                            Message msg = Message.obtain();
                            msg.obj = staffCategory;
                            msg.what = craft_success;
                            handler.sendMessage(msg);
                        }

                    });
        }
        if (type == Category) {
            http.send(HttpRequest.HttpMethod.GET, ServiceUrl.BASE_URL_CHAPER + getKey(),
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            handler.sendEmptyMessage(Category_success);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            resultJson = responseInfo.result;
                            // This is the bean class Category, distinct from the int constant of
                            // the same name in this class.
                            com.cn.cymetra.nursdapp.bean.Category category = CategoryFromJson(resultJson);
                            Message msg = Message.obtain();
                            msg.obj = category;
                            msg.what = Category_success;
                            handler.sendMessage(msg);
                        }

                    });
        }
        if (type == evaluate) {
            http.send(HttpRequest.HttpMethod.GET, ServiceUrl.BASE_URL_CHAPER + getKey(),
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(error);
                            System.out.println(ServiceUrl.BASE_URL_CHAPER
                                    + getKey());
                            handler.sendEmptyMessage(evaluate_success);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            resultJson = responseInfo.result;
                            // The local variable hides the evaluate constant for the rest of this
                            // method; the what code below is evaluate_success.
                            Evaluate evaluate = EvaluateFromJson(resultJson);
                            Message msg = Message.obtain();
                            msg.obj = evaluate;
                            msg.what = evaluate_success;
                            handler.sendMessage(msg);
                        }

                    });
        }
    }

    @Override
    public CareOrder parseFromJson(String json, Handler handler) {
        // Used only for the order list; the other parsed replies go through the private helpers
        // below.
        Gson gson = new Gson();
        CareOrder carerOrder = gson.fromJson(json, CareOrder.class);
        return carerOrder;
    }

    /**
     * Each helper makes its own Gson and maps the text onto one bean class; parse errors propagate
     * to the caller.
     */
    private StaffCategory StaffCategoryFromJson(String json) {
        Gson gson = new Gson();
        StaffCategory staffCategory = gson.fromJson(json, StaffCategory.class);
        return staffCategory;
    }

    private com.cn.cymetra.nursdapp.bean.Category CategoryFromJson(String json) {
        Gson gson = new Gson();
        com.cn.cymetra.nursdapp.bean.Category category = gson.fromJson(json,
                com.cn.cymetra.nursdapp.bean.Category.class);
        return category;
    }

    private Evaluate EvaluateFromJson(String json) {
        Gson gson = new Gson();
        Evaluate evaluate = gson.fromJson(json, Evaluate.class);
        return evaluate;
    }

    @Override
    protected String getKey() {
        // Has no default case, so an unknown type returns the empty string.
        String key = "";
        switch (type) {
            case ADD:
                key = "/Order/Order/rightOrder.html";
                break;
            case ADD_FAST:
                key = "/Order/Order/fastOrder.html";
                break;
            case SHOW:
                // e.g. uid 7 and currentPage "2" give
                // /Order/Order/orderList.html?uid=7&currentPage=2.
                key = "/Order/Order/orderList.html?uid=" + uid + "&currentPage="
                        + currentPage;
                break;
            case craft:
                // Both staff queries need sid; without setSid the query reads sid=null.
                key = "/Staff/Staff/staffCategory.html?sid=" + sid;
                break;
            case Category:
                key = "/Category/Category/categoryList.html";
                break;
            case evaluate:
                key = "/Staff/Staff/staffEvaluate?sid=" + sid;
                break;
        }

        return key;
    }

    @Override
    protected String getName() {
        return null;
    }

    /**
     * Read by the craft and evaluate paths only.
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stores the reference without copying, so later edits to this object change what a later ADD
     * or ADD_FAST posts.
     */
    public void setData(CareOrder.Data data) {
        this.data = data;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The stored text goes straight into the list query without checks.
     */
    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }
}
