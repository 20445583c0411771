/*
 * Sends one of four GET requests about a user's family entries, chosen by type: a list, a link by
 * phone number, a use call and a delete call, the last two naming an entry by fid. getKey switches
 * on the same type to build each path from uid plus tel or fid. Each branch posts its matching
 * SUCCESS code to the Handler. Only the list parses its reply into a Relevance; the other three
 * forward the response text. Set type and the needed ids before loadFromNet, because any other
 * type sends nothing.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.Relevance;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class RelevanceProtocol extends BaseProtocol<Relevance>{
	private int type;
	private String uid;
	private String tel;
	private String fid;
	private String use;
	/**
	 * Request selectors for setType; each result code is its selector plus one, so SHOW 1000 posts
	 * SHOWSUCCESS 1001.
	 */
	public static final int SHOW= 1000;
	public static final int RELEVANCE = 2000;
	public static final int UPDATE = 3000;
	public static final int DELETE = 4000;
	public static final int  SHOWSUCCESS = 1001;
	public static final int  RELEVANCESUCCESS = 2001;
	public static final int  UPDATESUCCESS=3001;
	public static final int  DELETESUCCESS=4001;
	@Override
	public void loadFromNet(final Handler handler) {
		HttpUtils httpUtils = new HttpUtils(5000);
		// Cached GET replies expire after 1 ms, so a list fetched right after a link or delete is
		// requested anew instead of being served from the cache.
		httpUtils.configCurrentHttpCacheExpiry(1);
		if (type == SHOW) {
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10" + getKey(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String arg1) {
							System.out.println(error);
							System.out.println("http://203.0.113.10" +getKey());
							// Failure posts the same code as success but with no obj; for SHOW the
							// success obj is a Relevance, so receivers must check for null before
							// casting.
							handler.sendEmptyMessage(SHOWSUCCESS);						
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							resultJson = result.result;
							Relevance relevance=parseFromJson(resultJson,handler);
							Message msg=Message.obtain();
							msg.what=SHOWSUCCESS;
							msg.obj=relevance;
							handler.sendMessage(msg);
						}
					});
		}
		if (type == RELEVANCE) {
			// Linking sends the phone number as tel and always passes use=1 in the query.
			httpUtils.send(HttpRequest.HttpMethod.GET,"http://203.0.113.10"+getKey(),new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> result) {
					resultJson=result.result;
					Message msg =Message.obtain();
					msg.what=RELEVANCESUCCESS;
					msg.obj=resultJson;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onFailure(HttpException error, String arg1) {
					System.out.println(error);
					System.out.println("http://203.0.113.10" +getKey());
					handler.sendEmptyMessage(RELEVANCESUCCESS);
				}
			});
		}
		if (type == UPDATE) {
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10"+getKey(),new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String arg1) {
					System.out.println(error);
					System.out.println("http://203.0.113.10" +getKey());
					handler.sendEmptyMessage(UPDATESUCCESS);
				}

				@Override
				public void onSuccess(ResponseInfo<String> result) {
					resultJson=result.result;
				    System.out.println(resultJson);
				    Message msg=Message.obtain();
				    msg.what=UPDATESUCCESS;
				    msg.obj=resultJson;
				    handler.sendMessage(msg);
				}
			});
		}
		if (type == DELETE) {
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10"+getKey(),new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> result) {
					resultJson=result.result;
                    Message msg= Message.obtain();
                    msg.what=DELETESUCCESS;
                    msg.obj=resultJson;
                    handler.sendMessage(msg);
				}
				
				@Override
				public void onFailure(HttpException error, String arg1) {
					System.out.println(error);
					System.out.println("http://203.0.113.10" + getKey());
					handler.sendEmptyMessage(DELETESUCCESS);
				}
			});
		}
	}
	


	@Override
	public Relevance parseFromJson(String resultJson, Handler handler) {
		Gson gson=new Gson();
		Relevance relevance=gson.fromJson(resultJson, Relevance.class);
		return relevance;
	}

	@Override
	protected String getKey() {
		String key="";
		switch (type) {
		case SHOW:
			key="/wit120/index.php/App/Family/relationFamilyList.html?uid="+uid;
			break;
		case RELEVANCE:
			// uid "7" with tel "138" gives ".../relationFamily.html?uid=7&tel=138&use=1"; none of
			// the values are encoded.
			key="/wit120/index.php/App/Family/relationFamily.html?uid="+uid+"&tel="+tel+"&use=1";
			break;
		case UPDATE:
			// UPDATE and DELETE both name the entry by fid and differ only in path, so fid must be
			// set before either call.
			key="/wit120/index.php/App/Family/useFamily.html?uid="+uid+"&fid="+fid;
			break;
		case DELETE:
			key="/wit120/index.php/App/Family/relationFamilyDel.html?uid="+uid+"&fid="+fid;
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
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	
}
