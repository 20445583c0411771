/*
 * Fetches one page of drug search results by HTTP GET and passes the parsed result to a caller's
 * Handler. Set the drug name and page before loadFromNet, because getKey reads both when the URL
 * is built. The request runs asynchronously, and its callback parses the body with Gson and posts
 * it under findData.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.Drug;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class DrugProtocol extends BaseProtocol<Drug> {

	/**
	 * Posted for both outcomes, but a failure leaves obj null, so the Handler must check obj
	 * before casting it to Drug.
	 */
	public static final int findData = 301;
	private String drugName;
	private int currentPage;

	@Override
	public void loadFromNet(final Handler handler) {
		HttpUtils httpUtils=new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10" + getKey(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(error);
				handler.sendEmptyMessage(findData);
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				resultJson = result.result;
				System.out.println(resultJson + "resultJson");
				Drug drug = parseFromJson(resultJson, handler);
				Message msg = Message.obtain();
				msg.what = findData;
				msg.obj = drug;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public Drug parseFromJson(String resultJson, Handler handler) {
		Gson gson = new Gson();
		Drug drug = gson.fromJson(resultJson, Drug.class);
		return drug;
	}

	@Override
	protected String getKey() {
		// The name is percent-encoded so spaces or non-ASCII text stay inside the query; name "a
		// b" with page 2 gives "...?name=a%20b&currentPage=2".
		String key = "/wit120/index.php/App/Drug/drugList.html?name="
				+ Uri.encode(drugName) + "&currentPage=" + currentPage;
		return key;
	}

	@Override
	protected String getName() {
		return null;
	}
	
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

}
