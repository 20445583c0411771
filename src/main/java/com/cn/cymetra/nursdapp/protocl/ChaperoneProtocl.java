/*
 * Fetches one page of the staff list from BASE_URL_CHAPER, parses it into a Chaperone with Gson
 * and posts it to the handler under DATA_SUCCESS. Set the page with setCurrentPage before calling
 * loadFromNet.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.Chaperone;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ChaperoneProtocl extends BaseProtocol<Chaperone> {
    public static final int DATA_SUCCESS = 100;
    /**
     * Defaults to 0, so without a setter call the query asks for currentPage=0.
     */
    private int currentPage;

    @Override
    public void loadFromNet(final Handler handler) {
        // Uses a 5000 ms timeout; no cache expiry is configured here, unlike AddressProtocol and
        // CarerProtocl.
        HttpUtils http = new HttpUtils(5 * 1000);
        http.send(HttpRequest.HttpMethod.GET, ServiceUrl.BASE_URL_CHAPER + getKey(),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        System.out.println(error);
                        // Failure sends the same DATA_SUCCESS code with no obj, so handlers must
                        // test msg.obj for null.
                        handler.sendEmptyMessage(DATA_SUCCESS);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        resultJson = responseInfo.result;
                        // An empty body gives a null Chaperone, and malformed JSON throws before
                        // any message is sent.
                        Chaperone chaperone = parseFromJson(resultJson, handler);
                        Message msg = Message.obtain();
                        msg.what = DATA_SUCCESS;
                        msg.obj = chaperone;
                        handler.sendMessage(msg);
                    }

                });
    }

    @Override
    public Chaperone parseFromJson(String json, Handler handler) {
        Gson gson = new Gson();
        Chaperone chaperone = gson.fromJson(json, Chaperone.class);
        return chaperone;
    }

    @Override
    protected String getKey() {
        // e.g. page 2 gives /Staff/Staff/staffList.html?currentPage=2.
        String key="/Staff/Staff/staffList.html?currentPage="+currentPage;
        return key;
    }

    @Override
    protected String getName() {
        return null;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
