/*
 * Sends one medication-reminder request, chosen by the type set beforehand, and reports the
 * outcome to the caller's Handler as a Message. Callers first set the type, plus pid and
 * currentPage for listing, id for deletion, or a Data record for add and update, and then call
 * loadFromNet. getKey turns the same type into the request path and query string. The listing
 * response is parsed with Gson into a Reminding object, while add, delete and update hand the raw
 * response string on. xUtils runs the requests asynchronously, so results reach the handler after
 * loadFromNet has returned.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.Reminding;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Typed to Reminding, so parseFromJson returns that bean; DATA and resultJson used below are
 * inherited, not declared here.
 */
public class RemindingProtocol extends BaseProtocol<Reminding> {

    private String pid;
    private String currentPage;
    /**
     * Request types read by both loadFromNet and getKey; an unset type is 0, which means SHOW.
     */
    public static final int SHOW = 0;
    public static final int ADD = 1;
    public static final int DEL = 2;
    public static final int UPDATE = 3;
    public static final int ALL = 4;

    /**
     * Message.what codes for the add, delete and update outcomes; on success obj carries the raw
     * response string, and on failure obj stays null.
     */
    public static final int DELSUCCESS = 1000;
    public static final int ADDSUCCESS = 1001;
    public static final int UPDATESUCCESS = 1002;
    public static final int ALLSUCCESS = 1003;

    private int type;
    private String  id;
    /**
     * Record whose fields are posted for ADD and UPDATE; it must be non-null for those types
     * because its getters run before the request is built.
     */
    private Reminding.DataEntity.Data data;

    @Override
    public void loadFromNet(final Handler handler) {
        // A fresh client per call with a 5000 ms timeout; the 1 ms cache expiry keeps a repeated
        // GET listing from being answered out of xUtils' cache.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(5000);
        httpUtils.configCurrentHttpCacheExpiry(1L);
        // These are separate ifs, but type holds one value, so at most one branch sends a request.
        if (type == SHOW) {
            // The URL is the host plus getKey(); for example pid "7" and page "1" give
            // .../dosecareList.html?uid=7&currentPage=1.
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.49" + getKey(), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    System.out.println(e);
                    System.out.println("http://203.0.113.49" + getKey());
                    // Failure still posts DATA, but with obj null, so receivers must null-check
                    // obj before casting it to Reminding.
                    handler.sendEmptyMessage(DATA);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Kept in the inherited field before parsing so the raw text stays available
                    // after the callback.
                    resultJson = responseInfo.result;
                    Reminding reminding = parseFromJson(resultJson, handler);
                    Message message = Message.obtain();
                    message.what = DATA;
                    message.obj = reminding;
                    handler.sendMessage(message);
                }
            });
        }
        if(type==ADD){
            // Form body for a new record; status is always sent as "1" whatever the record holds.
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("uid", data.getUid());
            requestParams.addBodyParameter("drugs", data.getDrugs());
            requestParams.addBodyParameter("dose", data.getDose());
            requestParams.addBodyParameter("create_time", data.getCreate_time());
            requestParams.addBodyParameter("end_time", data.getEnd_time());
            requestParams.addBodyParameter("slot", data.getSlot());
            requestParams.addBodyParameter("rate", data.getRate());
            requestParams.addBodyParameter("status", "1");
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.49" + getKey(), requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    System.out.println(e);
                    System.out.println("http://203.0.113.11:8080" + getKey());
                    handler.sendEmptyMessage(ADDSUCCESS);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    resultJson = responseInfo.result;
                    Message message = Message.obtain();
                    message.what = ADDSUCCESS;
                    // Unlike SHOW, the reply is passed on unparsed as a String.
                    message.obj = resultJson;
                    handler.sendMessage(message);
                }
            });
        }
        if(type==DEL){
            // Delete is a GET with the id in the query string, so setId must come first.
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.49" + getKey(), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    System.out.println(e);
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
        if(type==UPDATE){
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("uid", data.getUid());
            requestParams.addBodyParameter("drugs", data.getDrugs());
            requestParams.addBodyParameter("dose", data.getDose());
            requestParams.addBodyParameter("create_time", data.getCreate_time());
            requestParams.addBodyParameter("end_time", data.getEnd_time());
            requestParams.addBodyParameter("slot", data.getSlot());
            requestParams.addBodyParameter("rate", data.getRate());
            requestParams.addBodyParameter("status", "1");
            // Same fields as ADD plus the id of the record to change.
            requestParams.addBodyParameter("id", data.getId());
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.49" + getKey(), requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    System.out.println(e);
                    handler.sendEmptyMessage(UPDATESUCCESS);
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    resultJson = responseInfo.result;
                    Message message = Message.obtain();
                    message.what = UPDATESUCCESS;
                    message.obj = resultJson;
                    handler.sendMessage(message);
                }
            });
        }
        if(type==ALL){
            httpUtils.send(HttpRequest.HttpMethod.GET,"http://203.0.113.49"+getKey(),new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    System.out.println(e);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                }
            });
        }

    }


    /**
     * Gson maps the JSON onto Reminding; it returns null for null or empty input and throws
     * JsonSyntaxException on malformed text. The handler argument is not used.
     */
    @Override
    public Reminding parseFromJson(String json,Handler handler) {

        Gson gson = new Gson();
        Reminding reminding = gson.fromJson(json, Reminding.class);

        return reminding;
    }

    @Override
    protected String getKey() {
        String key = "";
        switch (type) {
            case SHOW:
                // pid and currentPage are concatenated without URL encoding, and a null value
                // becomes the literal text "null".
                key = "/wit120/index.php/App/Dosecare/dosecareList.html" + "?uid=" + pid + "&currentPage=" + currentPage;
                break;
            case ADD:
                key = "/wit120/index.php/App/Dosecare/dosecareAdd.html";
                break;
            case DEL:
                key = "/wit120/index.php/App/Dosecare/dosecareDel.html" + "?id=" + id;
                break;
            case UPDATE:
                key = "/wit120/index.php/App/Dosecare/dosecareUpdate.html";
                break;
            // Any other type, ALL included, leaves the key empty.
            default:

                break;
        }
        return key;
    }



    @Override
    protected String getName() {
        return null;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setData(Reminding.DataEntity.Data data) {
        this.data = data;
    }
}
