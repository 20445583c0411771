/*
 * Tests OrderManageActivity with its drug orders, care orders and group-buy tab. Drug orders are
 * seeded for uid 1 and care orders for uid 501, the carer-service id written to prefs before each
 * test. Tests read the XListView after a forced tall layout and open detail screens either by
 * clicking a row or by launching with a bean built by Gson. In the details they check which status
 * panel is visible, and the panel arrays are indexed by status value. Paging and pull-to-refresh
 * go through a 2 s delay that tests run explicitly with delay().
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.CareOrderDetails;
import com.cn.cymetra.nursdapp.activity.OrderDetails;
import com.cn.cymetra.nursdapp.activity.OrderManageActivity;
import com.cn.cymetra.nursdapp.activity.OrderSuccess;
import com.cn.cymetra.nursdapp.bean.CareOrder;
import com.cn.cymetra.nursdapp.bean.Order;
import com.cn.cymetra.nursdapp.fragment.CareOrderFragment;
import com.cn.cymetra.nursdapp.fragment.DrugOrderFragment;
import com.cn.cymetra.nursdapp.fragment.GrouponFragment;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Order management: drug orders (pay, confirm receipt), care orders (rating), the group-buy tab. */
public class OrderManageTest extends AppTestCase {

	/**
	 * Index equals status value: drug status s shows DRUG_PANELS[s]. Care orders add ly_evaluate
	 * at index 5, so care status s shows CARE_PANELS[s].
	 */
	private static final int[] DRUG_PANELS = { R.id.ly_cance, R.id.ly_pay, R.id.ly_no_receipt, R.id.ly_receipt, R.id.ly_finish };
	private static final int[] CARE_PANELS = { R.id.ly_cance, R.id.ly_pay, R.id.ly_no_receipt, R.id.ly_receipt, R.id.ly_finish, R.id.ly_evaluate };

	@Before
	public void user() {
		login("1", "13800000001");
		// the carer-service id that the carers tab stores (E37)
		prefs().edit().putString(MyConstants.KEY_VERIFY_UID, "501").commit();
	}

	/** A drug order of user 1 in the stand-in. */
	private JsonObject drugOrder(String id, String status) {
		// JsonParser.parseString reads leniently, so the single-quoted values and unquoted keys
		// parse. The returned object is the one the table holds, so a test can watch its status
		// change as requests are handled.
		JsonObject o = JsonParser.parseString("{id:'" + id + "',uid:'1',orderid:'OD" + id + "',create_time:'2024-05-06 10:20:30',"
				+ "product:'阿莫西林胶囊',num:'2',count:'45.00',price:'22.50',receive:'张三',tel:'13800000001',"
				+ "addr:'建国路88号',status:'" + status + "',plogo:'http://203.0.113.10/images/drug1.png'}").getAsJsonObject();
		server.table("orders").add(o);
		return o;
	}

	/** A care order of carer-service user 501 in the stand-in. */
	private JsonObject careOrder(String id, String type, String status) {
		// A time of '30' is shown as "30天" in the details.
		JsonObject o = JsonParser.parseString("{id:'" + id + "',uid:'501',orderid:'CO" + id + "',create_time:'2024-05-06 10:20:30',"
				+ "name:'张三',phone:'13800000001',addr:'建国路88号',type:'" + type + "',staff_name:'王阿姨',time:'30',"
				+ "price:'4500',status:'" + status + "',remark:'白天'}").getAsJsonObject();
		server.table("careOrders").add(o);
		return o;
	}

	private XListView awaitRows(Activity a, int rows) {
		return await(() -> {
			XListView l = (XListView) a.findViewById(R.id.lv_order);
			// Subtracting 2 leaves out the header and footer, so a wait for 0 rows means only
			// those two views are present.
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() - 2 == rows ? l : null;
		});
	}

	/** The texts of the list after a layout pass tall enough for every row. */
	private List<String> shown(XListView l) {
		// A height of 8000 is enough for every seeded row, up to 12, to get a child view, so texts
		// sees them all.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 8000);
		return texts(l);
	}

	private void clickRow(XListView l, int row) {
		shown(l);
		// Child row + 1 skips the header. This holds because the layout starts at position 0.
		l.performItemClick(l.getChildAt(row + 1), row + 1, 0);
	}

	/** Clicks the footer, the list's last child, and runs the delay before the next page is asked. */
	private void loadMore(XListView l) {
		shown(l);
		// After the tall layout the footer is the last child.
		l.getChildAt(l.getChildCount() - 1).performClick();
		delay();
	}

	/** Runs the 2 s delay the lists wait before refreshing or loading more. */
	private void delay() {
		// 2100 ms covers the 2 s delay with a 100 ms margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	/** Scrolled to the top, the list is dragged down and let go, and the delay runs. */
	private void pull(XListView list) {
		// The list is set back to position 0 before the drag, so the pull starts from the top. The
		// events go straight to onTouchEvent.
		list.setSelection(0);
		shown(list);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		delay();
	}

	private void assertPanel(Activity a, int[] panels, int shown) {
		for (int id : panels) {
			// Exactly the given panel must be visible and every other panel in the array hidden.
			assertEquals(id == shown, a.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	private OrderManageActivity openOrders() {
		return launch(OrderManageActivity.class, new Intent());
	}

	@Test
	public void drugOrderFromMenuIsPaidAndItsDialogLeadsBackToTheList() {
		// Status "1" is unpaid. Paying sets the same JsonObject's status to "2", and the dialog's
		// button returns to the order list and finishes the details screen.
		JsonObject order = drugOrder("7", "1");
		MainActivity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.im_user).performClick();
		await(() -> main.<View>findViewById(R.id.tv_order)).performClick();
		OrderManageActivity orders = follow(OrderManageActivity.class);
		assertEquals("药品订单", ((TextView) orders.findViewById(R.id.tv_title)).getText().toString());
		XListView list = awaitRows(orders, 1);
		assertTrue(shown(list).containsAll(Arrays.asList("订单号：OD7", "未支付", "下单时间：2024-05-06 ", "阿莫西林胶囊", "数量：2", "¥45.00")));
		assertTrue(requested("Order/orderList.html?uid=1&currentPage=1"));

		clickRow(list, 0);
		OrderDetails details = follow(OrderDetails.class);
		assertPanel(details, DRUG_PANELS, R.id.ly_pay);
		assertTrue(texts(details.getWindow().getDecorView()).containsAll(
				Arrays.asList("订单号：OD7", "收货人：张三", "收货地址：建国路88号", "2盒", "¥45.00")));
		details.findViewById(R.id.bt_pay).performClick();
		await(() -> "2".equals(order.get("status").getAsString()));
		await(() -> ShadowDialog.getLatestDialog().<View>findViewById(R.id.btn_pay_affirm)).performClick();
		follow(OrderManageActivity.class);
		assertTrue(details.isFinishing());
	}

	@Test
	public void aPaymentTheServerRefusesShowsNoSuccess() {
		JsonObject order = drugOrder("9", "1");
		// The order no longer exists when payment is asked, so the request is sent but no success
		// dialog appears.
		server.table("orders").remove(order); // cancelled meanwhile
		Order.DataEntity.Data data = new Gson().fromJson(order, Order.DataEntity.Data.class);
		OrderDetails details = launch(OrderDetails.class, new Intent().putExtra(OrderManageActivity.SER_KEY, data));
		details.findViewById(R.id.bt_pay).performClick();
		await(() -> requested("orderStatus.html?id=9"));
		settle(300);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refreshingBeforeTheFirstPageCameLoadsIt() throws Exception {
		drugOrder("7", "1");
		OrderManageActivity[] orders = new OrderManageActivity[1];
		// The one-element array lets the lambda hand out the activity. Because the first page
		// never arrived, onRefresh followed by the delay has to load it.
		offline(() -> orders[0] = openOrders()); // no first page
		((DrugOrderFragment) orders[0].getSupportFragmentManager().findFragmentById(R.id.fl)).onRefresh();
		delay();
		awaitRows(orders[0], 1);
	}

	@Test
	public void confirmingReceiptOpensOrderSuccessWhoseButtonLeadsBackToTheList() {
		// Status "3" is shipped. Confirming receipt already shows status "4" right after
		// OrderSuccess starts, with no wait.
		JsonObject order = drugOrder("8", "3");
		XListView list = awaitRows(openOrders(), 1);
		assertTrue(shown(list).contains("已发货"));
		clickRow(list, 0);
		OrderDetails details = follow(OrderDetails.class);
		assertPanel(details, DRUG_PANELS, R.id.ly_receipt);
		details.findViewById(R.id.bt_receipt).performClick();
		OrderSuccess success = follow(OrderSuccess.class);
		assertEquals("4", order.get("status").getAsString());
		assertTrue(details.isFinishing());
		success.findViewById(R.id.bt_return_order).performClick();
		follow(OrderManageActivity.class);
	}

	@Test
	public void finishedCareOrderIsRatedWithStarsAndComment() {
		// Type "6" with status "4" is a finished care order. Without a rating, the OK button only
		// shows a toast. With 4 stars and a comment, the order becomes status "5" and the evaluate
		// panel shows.
		JsonObject order = careOrder("31", "6", "4");
		OrderManageActivity orders = openOrders();
		orders.findViewById(R.id.rb_knowledge).performClick();
		assertEquals("护工订单", ((TextView) orders.findViewById(R.id.tv_title)).getText().toString());
		XListView list = awaitRows(orders, 1);
		assertTrue(shown(list).containsAll(Arrays.asList("订单号：CO31", "看护老人", "时间：30", "¥4500", "订单已完成")));
		assertTrue(requested("Order/Order/orderList.html?uid=501&currentPage=1"));

		clickRow(list, 0);
		CareOrderDetails details = follow(CareOrderDetails.class);
		assertPanel(details, CARE_PANELS, R.id.ly_finish);
		assertTrue(texts(details.getWindow().getDecorView()).containsAll(
				Arrays.asList("订单号：CO31", "客户姓名：张三", "看护老人", "王阿姨", "30天", "备注：白天")));
		details.findViewById(R.id.bt_ok).performClick();
		assertEquals("请打分！", lastToast());
		settle(300);
		assertFalse(requested("evaluate.html"));

		((RatingBar) details.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) details.findViewById(R.id.rd_content)).setText("耐心 & 细心");
		details.findViewById(R.id.bt_ok).performClick();
		await(() -> details.findViewById(R.id.ly_evaluate).getVisibility() == View.VISIBLE);
		assertPanel(details, CARE_PANELS, R.id.ly_evaluate);
		assertEquals("5", order.get("status").getAsString());
		assertEquals("4", order.get("eavl").getAsString());
		// The comment containing '&' arrives unchanged in the stored row.
		assertEquals("耐心 & 细心", order.get("content").getAsString());
	}

	@Test
	public void groupBuyTabShowsAnEmptyFragmentAndDrugTabComesBack() {
		OrderManageActivity orders = openOrders();
		awaitRows(orders, 0);
		orders.findViewById(R.id.rb_favorable).performClick();
		// The pending transaction is run so the fragment can be found by its "Groupon" tag. The fl
		// container then has no child views.
		orders.getSupportFragmentManager().executePendingTransactions();
		assertEquals("团购订单", ((TextView) orders.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(orders.getSupportFragmentManager().findFragmentByTag("Groupon") instanceof GrouponFragment);
		assertEquals(0, ((ViewGroup) orders.findViewById(R.id.fl)).getChildCount());
		orders.findViewById(R.id.rb_hot).performClick();
		assertEquals("药品订单", ((TextView) orders.findViewById(R.id.tv_title)).getText().toString());
		awaitRows(orders, 0);
	}

	@Test
	public void drugStatesHaveTheirLabelAndDetailsPanel() {
		String[] labels = { "已取消", "未支付", "未发货", "已发货", "订单已完成" };
		// Order s + 1 gets status s, covering statuses 0 to 4.
		for (int s = 0; s < 5; s++) {
			drugOrder(String.valueOf(s + 1), String.valueOf(s));
		}
		XListView list = awaitRows(openOrders(), 5);
		List<String> texts = shown(list);
		for (int s = 0; s < 5; s++) {
			// Each row's status label is the text right after its order number.
			assertEquals(labels[s], texts.get(texts.indexOf("订单号：OD" + (s + 1)) + 1));
			// The table keeps insertion order, so get(s) is the order with status s.
			Order.DataEntity.Data data = new Gson().fromJson(server.table("orders").get(s), Order.DataEntity.Data.class);
			OrderDetails details = launch(OrderDetails.class, new Intent().putExtra(OrderManageActivity.SER_KEY, data));
			assertPanel(details, DRUG_PANELS, DRUG_PANELS[s]);
		}
	}

	@Test
	public void careTypesAndStatesHaveTheirLabelsAndDetailsPanel() {
		String[] types = { "小时工", "保姆", "月嫂", "长期钟点工", "住家保姆", "看护老人", "早出晚归", "疾病护理" };
		String[] states = { "已取消", "等待接待", "已接单等待交涉", "已派单", "订单已完成", "订单已评价" };
		for (int t = 1; t <= 8; t++) {
			// Care order t gets type t and status (t - 1) % 6. For example, t = 7 gives status 0
			// and t = 8 gives status 1.
			careOrder(String.valueOf(t), String.valueOf(t), String.valueOf((t - 1) % 6));
		}
		OrderManageActivity orders = openOrders();
		orders.findViewById(R.id.rb_knowledge).performClick();
		List<String> texts = shown(awaitRows(orders, 8));
		for (int t = 1; t <= 8; t++) {
			int at = texts.indexOf("订单号：CO" + t);
			// Within a row, the status text is one place after the order number and the type text
			// three places after it.
			assertEquals(states[(t - 1) % 6], texts.get(at + 1));
			assertEquals(types[t - 1], texts.get(at + 3));
		}
		for (int s = 0; s < 6; s++) {
			// Row s has type s + 1 and status s, so its details show CARE_PANELS[s] and types[s].
			CareOrder.Data data = new Gson().fromJson(server.table("careOrders").get(s), CareOrder.Data.class);
			CareOrderDetails details = launch(CareOrderDetails.class, new Intent().putExtra(CareOrderFragment.SER_KEY, data));
			assertPanel(details, CARE_PANELS, CARE_PANELS[s]);
			assertEquals(types[s], ((TextView) details.findViewById(R.id.tv_type)).getText().toString());
		}
	}

	@Test
	public void drugOrdersLoadPageByPageUntilTheEndAndRefreshToPageOne() {
		// 12 orders give 10 rows on page 1 and 2 on page 2. A further footer click only shows the
		// end toast and sends no page-3 request.
		for (int i = 1; i <= 12; i++) {
			drugOrder(String.valueOf(i), "1");
		}
		OrderManageActivity orders = openOrders();
		XListView list = awaitRows(orders, 10);
		loadMore(list);
		awaitRows(orders, 12);
		assertTrue(shown(list).contains("订单号：OD1"));
		loadMore(list);
		assertEquals("~没有更多数据啦！", lastToast());
		settle(300);
		assertFalse(requested("currentPage=3"));

		pull(list);
		awaitRows(orders, 10);
		// Two page-1 requests were made, the first load and the pull, so the refresh starts again
		// from page 1.
		assertEquals(2, server.requests.stream().filter(r -> r.contains("orderList.html?uid=1&currentPage=1")).count());
	}

	@Test
	public void failedCareOrderLoadsLeaveTheListForAPullToReload() throws Exception {
		OrderManageActivity orders = openOrders();
		// Switching tabs while offline shows the network-error toast. The order seeded afterwards
		// is loaded by the next pull.
		offline(() -> orders.findViewById(R.id.rb_knowledge).performClick());
		assertEquals("网络连接异常！", lastToast());
		careOrder("31", "6", "4");
		XListView list = (XListView) orders.findViewById(R.id.lv_order);
		pull(list);
		awaitRows(orders, 1);
		ShadowToast.reset();
		// A second failed pull shows the toast again and leaves the list with 0 rows.
		offline(() -> pull(list));
		assertEquals("网络连接异常！", lastToast());
		shown(list);
		awaitRows(orders, 0);
	}

	@Test
	public void careOrdersLoadTheSecondPageAndStopAtTheLast() {
		// 11 care orders fill page 1 with 10 rows and page 2 with 1. Asking past page 2 only shows
		// the end toast.
		for (int i = 1; i <= 11; i++) {
			careOrder(String.valueOf(i), "1", "1");
		}
		OrderManageActivity orders = openOrders();
		orders.findViewById(R.id.rb_knowledge).performClick();
		XListView list = awaitRows(orders, 10);
		loadMore(list);
		awaitRows(orders, 11);
		loadMore(list);
		assertEquals("~没有更多数据啦！", lastToast());
		settle(300);
		assertFalse(requested("currentPage=3"));
	}
}
