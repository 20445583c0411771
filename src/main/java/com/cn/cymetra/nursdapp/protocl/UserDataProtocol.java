/*
 * Posts a user's profile properties to the update-info endpoint and hands the raw reply to a
 * Handler. Callers set uid and the property list, then call loadFromNet. Each entry whose pname
 * parses to 1 through 4 becomes a form field named "1p" to "4p" carrying its content. The reply is
 * sent as an unparsed string with what set to DATA.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.Login;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class UserDataProtocol extends BaseProtocol<Login>{

    /**
     * Handlers for this protocol compare against this value, 100, not the DATA used by other
     * protocols.
     */
    public static final int DATA = 100;

    /**
     * Must be non-null before loadFromNet, since its size is read unchecked.
     */
    private List<Login.DataEntity.PropertyEntity> data ;
    private String uid;

    @Override
    public void loadFromNet(final Handler handler) {
        // The constructor argument sets a 5000 ms connection timeout.
        HttpUtils httpUtils = new HttpUtils(1000 * 5);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        // Each pname goes through Integer.parseInt, so a non-numeric pname throws
        // NumberFormatException before any request is sent; numbers outside 1 to 4 are skipped.
        // For example pname "3" with content "170" adds the field 3p=170.
        for(int i = 0 ; i < data.size();i++){
            Login.DataEntity.PropertyEntity propertyEntity = data
                    .get(i);
            if(Integer.parseInt(propertyEntity.getPname())==1){
                System.out.println(propertyEntity.getContent());
                params.addBodyParameter("1p", propertyEntity.getContent());
            }
            if(Integer.parseInt( propertyEntity.getPname())==2){
                System.out.println(propertyEntity.getContent());
                params.addBodyParameter("2p", propertyEntity.getContent());
            }
            if(Integer.parseInt(propertyEntity.getPname())==3){
                System.out.println(propertyEntity.getContent());
                params.addBodyParameter("3p", propertyEntity.getContent());
            }
            if(Integer.parseInt( propertyEntity.getPname())==4){
                System.out.println(propertyEntity.getContent());
                params.addBodyParameter("4p", propertyEntity.getContent());
            }
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.49" + getKey(), params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(e);
                // On failure DATA is still posted, with obj null.
                handler.sendEmptyMessage(DATA);
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                resultJson = responseInfo.result;
                Message message = Message.obtain();
                message.what = DATA;
                // The reply text is passed as-is; parseFromJson is not involved.
                message.obj = resultJson;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public Login parseFromJson(String s, Handler handler) {
        // No parsing for this protocol; the caller handles the reply string.
        return null;
    }

    @Override
    protected String getKey() {
        return "/wit120/index.php/App/User/upInfo.html";
    }

    @Override
    protected String getName() {
        return null;
    }

    public void setData(List<Login.DataEntity.PropertyEntity> data) {
        this.data = data;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
