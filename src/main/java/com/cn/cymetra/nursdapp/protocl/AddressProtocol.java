/*
 * Runs one of four address-book requests against BASE_URL: list, add, update or delete, chosen by
 * the type field. Before calling loadFromNet, the caller sets type and the inputs that request
 * needs: uid for list, data for add and update, addrid for delete. getKey supplies the path for
 * the same type. The outcome comes back asynchronously as a Message to the given Handler, carrying
 * the parsed Address for a list and the raw response text for the others.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.Address;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AddressProtocol extends BaseProtocol<Address> {
    
    /**
     * Request kinds for setType; replies use the separate what codes below, e.g. ADD is answered
     * with ADDSUCCESS (200).
     */
    public static final int SHOW = 0;
    public static final int ADD = 1;
    public static final int DEL = 2;
    public static final int UPDATE = 3;
    /**
     * Each of these codes is also sent on failure, then with no obj, so handlers must check
     * msg.obj for null before using it.
     */
    public static final int ADDSUCCESS = 200;
    public static final int DELSUCCESS = 100;
    public static final int UPDATESUCCESS = 300;

    private int type;
    private String uid;
    private Address.DataEntity.Data data;
    private String addrid;

    private int currentPage;
    @Override
    public void loadFromNet(final Handler handler) {
        // Makes a new client for each call, with a 5000 ms timeout and GET cache expiry set to 1
        // ms, so a reloaded list is fetched again.
        HttpUtils http = new HttpUtils(5000);
        http.configCurrentHttpCacheExpiry(1);
        // The four checks are independent ifs over distinct values, so one branch runs at most. A
        // type outside 0..3 sends nothing, and the handler never hears back.
        if (type == SHOW) {
            http.send(HttpRequest.HttpMethod.GET, ServiceUrl.BASE_URL+getKey(),
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(error);
                            // A failed list load still reports DATA (100000), only without an
                            // Address attached.
                            handler.sendEmptyMessage(DATA);

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // resultJson is a shared field of the protocol, overwritten by every
                            // reply.
                            resultJson = responseInfo.result;
                            // Gson returns null for an empty body and throws on malformed JSON; in
                            // that case the message below is never sent.
                            Address address = parseFromJson(resultJson, handler);

                            Message msg = Message.obtain();
                            msg.what = DATA;
                            msg.obj = address;
                            handler.sendMessage(msg);
                        }

                    });
        }

        // Posts the five address fields from data; data must have been set, or the first getter
        // throws NullPointerException.
        if (type == ADD) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", data.getUid());
            params.addBodyParameter("addr", data.getAddr());
            params.addBodyParameter("name", data.getName());
            params.addBodyParameter("tel", data.getTel());
            params.addBodyParameter("use", data.getUse());
            http.send(HttpRequest.HttpMethod.POST, ServiceUrl.BASE_URL+getKey(),params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(error);
                            handler.sendEmptyMessage(ADDSUCCESS);

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            resultJson = responseInfo.result;

                            Message msg = Message.obtain();
                            msg.what = ADDSUCCESS;
                            // Add, update and delete pass on the server's raw reply text, not a
                            // parsed object.
                            msg.obj = resultJson;
                            handler.sendMessage(msg);
                        }

                    });
        }
        if (type == UPDATE) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", data.getUid());
            params.addBodyParameter("addr", data.getAddr());
            params.addBodyParameter("tel", data.getTel());
            params.addBodyParameter("name", data.getName());
            params.addBodyParameter("use", data.getUse());
            // Update sends the same fields as add, plus the record id that selects the row to
            // change.
            params.addBodyParameter("id", data.getId());
            http.send(HttpRequest.HttpMethod.POST, ServiceUrl.BASE_URL+getKey(),params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(error);
                            handler.sendEmptyMessage(UPDATESUCCESS);

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            resultJson = responseInfo.result;

                            Message msg = Message.obtain();
                            msg.what = UPDATESUCCESS;
                            msg.obj = resultJson;
                            handler.sendMessage(msg);
                        }

                    });
        }
        if (type == DEL) {

            // Delete is a GET whose id comes from addrid through getKey, not from data.
            http.send(HttpRequest.HttpMethod.GET, ServiceUrl.BASE_URL+getKey(),
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(error);
                            handler.sendEmptyMessage(DELSUCCESS);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            resultJson = responseInfo.result;

                            Message msg = Message.obtain();
                            msg.what = DELSUCCESS;
                            msg.obj = resultJson;
                            handler.sendMessage(msg);
                        }

                    });
        }
    }

    @Override
    public Address parseFromJson(String json, Handler handler) {
        Gson gson = new Gson();
        Address address = gson.fromJson(json, Address.class);
        return address;
    }

    @Override
    protected String getKey() {
        // Starts empty, so an unknown type yields just the base URL; loadFromNet never requests
        // it.
        String key = "";
        switch (type) {
            case SHOW:
                // The list is always fetched at page 1; an unset uid gives uid=null in the query.
                key = "/wit120/index.php/App/Recaddr/recaddrList.html?uid="
                        + uid + "&currentPage=1";
                break;
            case ADD:
                key = "/wit120/index.php/App/Recaddr/recaddrAdd.html";
                break;
            case DEL:
                // e.g. addrid 15 gives /wit120/index.php/App/Recaddr/recaddrDel.html?id=15.
                key = "/wit120/index.php/App/Recaddr/recaddrDel.html?id="
                        + addrid;
                break;
            case UPDATE:
                key = "/wit120/index.php/App/Recaddr/recaddrUpdate.html";
                break;
            default:
                break;
        }
        return key;
    }

    @Override
    protected String getName() {
        return null;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAddress(Address.DataEntity.Data data) {
        this.data = data;
    }

    public void setAddrid(String addrid) {
        this.addrid = addrid;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
