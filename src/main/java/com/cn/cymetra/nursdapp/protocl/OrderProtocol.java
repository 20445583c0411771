/*
 * Runs four order operations chosen by the type field: adding an order by form POST, changing an
 * order's status, listing a user's orders page by page, and submitting an evaluation. Each branch
 * sends one asynchronous request whose path comes from getKey, which switches on the same type.
 * Each branch then posts to the Handler its own result code, such as ADD_SUCCESS for ADD_ORDER or
 * eavl_success for eavl. Only the listing parses its reply into an Order; the other branches
 * forward the raw response text. Callers set type and that branch's inputs before calling
 * loadFromNet.
 */
package com.cn.cymetra.nursdapp.protocl;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.cn.cymetra.nursdapp.bean.Order;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class OrderProtocol extends BaseProtocol<Order> {
	public static final int SHOW_ORDER = 1000;
	public static final int ADD_ORDER = 1001;
	public static final int UPDATE_ORDER = 1002;
	public static final int SHOW_SUCCESS = 2000;
	public static final int ADD_SUCCESS = 2001;
	public static final int UPDATE_SUCCESS = 2002;
	public static final int eavl = 7000;
	public static final int eavl_success = 7001;
	private int type;
	/**
	 * setState's value becomes the status query parameter of UPDATE_ORDER, so passing finish gives
	 * "&status=4".
	 */
	public static final int cancel = 0;
	public static final int no_pay = 1;
	public static final int no_deliver = 2;
	public static final int finish = 4;
	/**
	 * The order being added; set it before an ADD_ORDER call, because every body field is read
	 * from it.
	 */
	private Order.DataEntity.Data data;
	private int state;
	private String orderId;
	private String currentPage;
	private String pid;
	/**
	 * eav, content and oid have no setters; assign them directly before an eavl call, since getKey
	 * reads them for the evaluation query.
	 */
	public int eav;
	public String content;
	public String oid;

	@Override
	public void loadFromNet(final Handler handler) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(5000);
		// Sets the xUtils expiry for cached GET replies to 100 ms, so a status change or listing
		// repeated within that window can get the earlier response.
		httpUtils.configCurrentHttpCacheExpiry(100);
		if (type == ADD_ORDER) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("num", data.getNum());
			params.addBodyParameter("count", data.getCount());
			params.addBodyParameter("receive", data.getReceive());
			params.addBodyParameter("tel", data.getTel());
			params.addBodyParameter("addr", data.getAddr());
			params.addBodyParameter("uid", data.getUid());
			params.addBodyParameter("pid", data.getPid());
			params.addBodyParameter("product", data.getProduct());
			params.addBodyParameter("price", data.getPrice());
			params.addBodyParameter("orderid", data.getOrderid());
			params.addBodyParameter("source", data.getSource());
			// The unit field is a fixed literal rather than a value taken from data.
			params.addBodyParameter("unit", "盒");
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10" + getKey(), params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(error);
							System.out.println("http://203.0.113.10" + getKey());
							// Failure still posts ADD_SUCCESS, but with a null obj, so the Handler
							// must check obj to tell a failed request from a reply.
							handler.sendEmptyMessage(ADD_SUCCESS);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							resultJson = result.result;
							Message msg = Message.obtain();
							msg.what = ADD_SUCCESS;
							msg.obj = resultJson;
							handler.sendMessage(msg);
						}
					});
		}
		if (type == UPDATE_ORDER) {
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10" + getKey(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(error);
							handler.sendEmptyMessage(UPDATE_SUCCESS);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							resultJson = result.result;
							Message msg = Message.obtain();
							msg.obj = resultJson;
							msg.what = UPDATE_SUCCESS;
							handler.sendMessage(msg);
						}
					});
		}
		if (type == SHOW_ORDER) {
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10" + getKey(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed listing only logs the error and posts no message, so a
							// caller waiting for SHOW_SUCCESS receives nothing.
							System.out.println(error);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							resultJson = result.result;
							System.out.println(resultJson + "resultJson");
							Order order = parseFromJson(resultJson, handler);
							Message msg = Message.obtain();
							msg.what = SHOW_SUCCESS;
							msg.obj = order;
							handler.sendMessage(msg);
						}
					});
		}
		if (type == eavl) {
			// The evaluation goes to the hs-interface base path, unlike the other three order
			// calls.
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/hs-interface" + getKey(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println("http://203.0.113.10/hs-interface" + getKey());
							System.out.println(error);
							handler.sendEmptyMessage(eavl_success);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							resultJson=result.result;
							Message msg=Message.obtain();
							msg.what=eavl_success;
							msg.obj=resultJson;
							handler.sendMessage(msg);
						}
					});
		}
	}

	@Override
	public Order parseFromJson(String resultJson, Handler handler) {
		Gson gson = new Gson();
		Order order = gson.fromJson(resultJson, Order.class);
		return order;
	}

	@Override
	protected String getKey() {
		String key = "";
		switch (type) {
		case SHOW_ORDER:
			// pid is sent as the uid parameter; pid "5" with currentPage "2" gives
			// ".../orderList.html?uid=5&currentPage=2".
			key = "/wit120/index.php/App/Order/orderList.html?uid=" + pid
					+ "&currentPage=" + currentPage;
			break;
		case ADD_ORDER:
			key = "/wit120/index.php/App/Order/orderAdd.html";
			break;
		case UPDATE_ORDER:
			key = "/wit120/index.php/App/Order/orderStatus.html?id=" + orderId
					+ "&status=" + state;
			break;
		case eavl:
			// Only the free-text content is percent-encoded; eav and oid are appended as they are.
			key = "/Order/Order/evaluate.html?eavl=" + eav + "&content="
					+ Uri.encode(content) + "&oid=" + oid;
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

	public void setData(Order.DataEntity.Data data) {
		this.data = data;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

}
