/*
 * Robolectric tests drive the pharmacy tab of MainActivity against the fake `server` tables from
 * AppTestCase. They cover choosing an address, picking a drug through SearchActivity, submitting
 * and paying an order, the form's checks and the paged drug search. The `task` controller is
 * shared state: `pharmacy()` must run first, because `chooseDrug` and the lifecycle steps in the
 * tests act on the activity it built. Server rows are live JsonObjects, so a test can read a
 * stored row again after a request and see the change the server made to it.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.AddressActivity;
import com.cn.cymetra.nursdapp.activity.SearchActivity;
import com.cn.cymetra.nursdapp.bean.Order;
import com.cn.cymetra.nursdapp.fragment.PharmFagment;
import com.cn.cymetra.nursdapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The pharmacy tab: the drug order with its pay step, and the drug search. */
public class PharmacyTest extends AppTestCase {

	/**
	 * Set by `pharmacy()` and reused by `chooseDrug` and the tests to pause, stop, restart and
	 * resume the same MainActivity, or hand it a new intent.
	 */
	private ActivityController<MainActivity> task;

	@Test
	public void drugOrderIsAddedPaidAndLeftWithBack() {
		login("1", "13800000001");
		address("1", "李四", "13912345678", "北京市东城区1号", "0");
		address("1", "张三", "13800000001", "北京市朝阳区2号", "1");
		MainActivity main = pharmacy();
		PharmFagment pharm = main.getPharmFagment();
		// Waits for the banner to build its three dots before the form is used.
		await(() -> ((LinearLayout) main.findViewById(R.id.dots_ll)).getChildCount() == 3);
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.top_news_viewpager)).getChildCount());
		View drug = pharm.getDrugSelectFragment().getView();
		// The add-address button stays hidden when the user already has stored addresses.
		assertEquals(View.GONE, drug.findViewById(R.id.bt_add_address).getVisibility());
		drug.findViewById(R.id.bt_select_address).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.lv_address);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Row 0 is the first address added, which is not the one marked with use "1", so the label
		// below shows that a picked row wins over the default.
		rows.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.btn_affirm).performClick();
		assertEquals("北京市东城区1号李四收  电话13912345678", text(drug, R.id.tv_address));

		// The search result comes back into the same activity, so the form is looked up again on
		// the returned activity.
		MainActivity back = chooseDrug(main, "阿莫", 0);
		View form = back.getPharmFagment().getDrugSelectFragment().getView();
		assertEquals("阿莫西林胶囊", text(form, R.id.ed_name));
		assertEquals("22.50", text(form, R.id.tv_pice));
		assertEquals("0.25g*24粒/盒", text(form, R.id.tv_num));
		((EditText) form.findViewById(R.id.ed_drug_num)).setText("2");
		// The total is recomputed as the quantity is typed: 22.50 × 2 gives 45.0.
		assertEquals("45.0", text(form, R.id.ed_total_price));
		form.findViewById(R.id.bt_submit).performClick();

		// The pay fragment is replaced in after the order reply arrives, so the wait lasts until
		// both the fragment and its view exist.
		View pay = await(() -> pharm.getPayFragment() == null ? null : pharm.getPayFragment().getView());
		assertEquals("阿莫西林胶囊", text(pay, R.id.tv_drug_name));
		assertEquals("22.50", text(pay, R.id.tv_drug_price));
		assertEquals("2", text(pay, R.id.tv_num));
		assertEquals("45.0", text(pay, R.id.tv_total_prices));
		assertEquals("北京市东城区1号李四收  手机号：13912345678", text(pay, R.id.tv_address));
		// The submit created this row with status "1"; the same object is read again after paying
		// to see its status become "2".
		JsonObject order = server.table("orders").get(0).getAsJsonObject();
		assertEquals("1", order.get("uid").getAsString());
		assertEquals("1", order.get("status").getAsString());

		pay.findViewById(R.id.bt_pay).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("45.0", ((TextView) confirm.findViewById(R.id.tv_num)).getText().toString());
		confirm.findViewById(R.id.btn_affirm).performClick();
		// The success dialog counts as shown only once the latest dialog is no longer the confirm
		// dialog.
		Dialog success = await(() -> ShadowDialog.getLatestDialog() != confirm ? ShadowDialog.getLatestDialog() : null);
		assertTrue(success.isShowing() && success.findViewById(R.id.btn_pay_affirm) != null);
		assertEquals("2", order.get("status").getAsString());

		success.findViewById(R.id.btn_pay_affirm).performClick();
		// Leaving the pay screen brings back an empty drug form and clears the static drug data.
		pay.findViewById(R.id.bt_break).performClick();
		View again = await(() -> pharm.getDrugSelectFragment() == null ? null : pharm.getDrugSelectFragment().getView());
		assertEquals("", text(again, R.id.ed_name));
		assertNull(MainActivity.drugData);
	}

	@Test
	public void withoutAddressesTheTabOffersToAddOne() {
		login("2", "13800000002");
		View drug = pharmacy().getPharmFagment().getDrugSelectFragment().getView();
		assertEquals(View.GONE, drug.findViewById(R.id.bt_select_address).getVisibility());
		drug.findViewById(R.id.bt_add_address).performClick();
		// With no addresses the add button is the visible one, and it opens AddressActivity.
		follow(AddressActivity.class);
	}

	@Test
	public void withoutAStoredUserNoOtherUsersAddressesAreOffered() {
		// The address belongs to uid 15 and no user is logged in, so nothing may be loaded for the
		// form.
		address("15", "赵六", "13912345678", "北京市东城区1号", "1");
		View drug = pharmacy().getPharmFagment().getDrugSelectFragment().getView();
		assertEquals(View.GONE, drug.findViewById(R.id.bt_select_address).getVisibility());
	}

	@Test
	public void addressesThatDoNotLoadLeaveTheFormWithItsAddButton() throws Exception {
		login("1", "13800000001");
		// `pharmacy()` runs while the server cannot be reached. Its return value is discarded, so
		// the next line reads the activity back through `task`.
		offline(this::pharmacy);
		View drug = task.get().getPharmFagment().getDrugSelectFragment().getView();
		assertEquals(View.VISIBLE, drug.findViewById(R.id.bt_add_address).getVisibility());
	}

	@Test
	public void confirmingAnAddressListEmptiedMeanwhileChangesNothing() {
		login("1", "13800000001");
		address("1", "张三", "13800000001", "北京市朝阳区2号", "1");
		View drug = pharmacy().getPharmFagment().getDrugSelectFragment().getView();
		drug.findViewById(R.id.bt_select_address).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.lv_address);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		dialog.findViewById(R.id.im_close).performClick();
		// The row is removed on the server only; the open dialog's list still holds it until the
		// activity is restarted.
		server.table("addresses").remove(0); // deleted in the user centre's address list
		// Restarting and resuming reloads the address list, which the wait below sees drop to 0
		// rows.
		task.pause().stop().restart().resume();
		await(() -> rows.getAdapter().getCount() == 0);
		drug.findViewById(R.id.bt_select_address).performClick();
		// Confirming with no rows closes the dialog and leaves the address label empty.
		dialog.findViewById(R.id.btn_affirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("", text(drug, R.id.tv_address));
	}

	@Test
	public void anotherDrugGetsItsTotalAndAnOrderNotPlacedKeepsTheForm() throws Exception {
		login("1", "13800000001");
		address("1", "张三", "13800000001", "北京市朝阳区2号", "1");
		MainActivity main = pharmacy();
		View form = main.getPharmFagment().getDrugSelectFragment().getView();
		form.findViewById(R.id.bt_select_address).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		await(() -> ((ListView) dialog.findViewById(R.id.lv_address)).getAdapter() != null);
		dialog.findViewById(R.id.btn_affirm).performClick();
		((EditText) chooseDrug(main, "阿莫", 0).findViewById(R.id.ed_drug_num)).setText("2");
		chooseDrug(main, "布洛芬", 0);
		assertEquals("37.6", text(form, R.id.ed_total_price));

		server.table("drugs").remove(1); // taken off the catalogue meanwhile: the order is refused
		form.findViewById(R.id.bt_submit).performClick();
		await(() -> "订单提交失败！".equals(lastToast()));
		// Resetting the toasts means the offline attempt below must show the failure toast again
		// on its own.
		ShadowToast.reset();
		offline(() -> form.findViewById(R.id.bt_submit).performClick());
		await(() -> "订单提交失败！".equals(lastToast()));
		// Neither failure moves to the pay screen or stores an order.
		assertNull(main.getPharmFagment().getPayFragment());
		assertEquals(0, server.table("orders").size());
	}

	@Test
	public void payCanBeTriedAgainAndAReplyAfterLeavingShowsNothing() {
		login("1", "13800000001");
		MainActivity main = pharmacy();
		PharmFagment pharm = main.getPharmFagment();
		// The pay screen is filled directly from static order data, without going through the drug
		// form.
		MainActivity.orderDatas = new Gson().fromJson("{product:'阿莫西林胶囊',price:'22.50',num:'2',count:'45.0'}",
				Order.DataEntity.Data.class);
		main.orderId = "99"; // no such order: the server refuses the payment
		pharm.replacePay();
		View pay = await(() -> pharm.getPayFragment() == null ? null : pharm.getPayFragment().getView());
		View button = pay.findViewById(R.id.bt_pay);
		button.performClick();
		// Closing the confirm dialog re-enables the pay button, which the wait below checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.im_close).performClick();
		await(button::isEnabled);
		button.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_affirm).performClick();
		// A refused payment shows the failure toast and leaves the button enabled for another try.
		await(() -> "支付失败！".equals(lastToast()) && button.isEnabled());

		JsonObject order = JsonParser.parseString("{id:'99',uid:'1',status:'1'}").getAsJsonObject();
		// Once an order with id 99 exists, the next payment is accepted.
		server.table("orders").add(order);
		button.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_affirm).performClick();
		// The user leaves the pay screen before the reply comes. The server still marks the order
		// paid, but after 500 ms no new dialog has opened.
		pay.findViewById(R.id.bt_break).performClick();
		await(() -> "2".equals(order.get("status").getAsString()));
		settle(500);
		assertEquals(confirm, ShadowDialog.getLatestDialog());
	}

	@Test
	public void orderFormChecksItsFieldsInTurn() {
		login("1", "13800000001");
		MainActivity main = pharmacy();
		View form = main.getPharmFagment().getDrugSelectFragment().getView();
		((EditText) form.findViewById(R.id.ed_drug_num)).setText("3");
		// A quantity typed before any drug is chosen only toasts and computes no total.
		assertEquals("请先选择药品", lastToast());
		assertEquals("", text(form, R.id.ed_total_price));
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入药品名称", lastToast());

		form = chooseDrug(main, "布洛芬", 0).getPharmFagment().getDrugSelectFragment().getView();
		((EditText) form.findViewById(R.id.ed_drug_num)).setText("");
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入药品数量", lastToast());
		((EditText) form.findViewById(R.id.ed_drug_num)).setText("3");
		// Expected as the form prints 3 × 18.8, with all of its decimal digits.
		assertEquals("56.399998", text(form, R.id.ed_total_price));
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("收货地址不能为空！", lastToast());
		settle(300);
		// None of the refused submits sent an order request.
		assertFalse(requested("orderAdd"));
	}

	@Test
	public void searchFollowsTheTypedNamePageByPage() {
		// Nine extra drugs with "+" in their names; the last search checks that the "+" is sent
		// and matched literally.
		for (int i = 0; i < 9; i++) {
			JsonObject d = new JsonObject();
			d.addProperty("id", "p" + i);
			d.addProperty("name", "测试+片" + i);
			d.addProperty("price", "1.00");
			d.addProperty("param", "10片/盒");
			server.table("drugs").add(d);
		}
		SearchActivity search = launch(SearchActivity.class, new Intent());
		XListView list = (XListView) search.findViewById(R.id.lv_drug);
		((EditText) search.findViewById(R.id.ed_drug_name)).setText("片");
		// The first page holds 10 rows.
		await(() -> rows(list) == 10);
		assertTrue(requested("drugList.html?name=片&currentPage=1"));

		loadMore(list);
		// The second page brings 5 more rows, fewer than a full page. The next load-more therefore
		// only toasts and never requests page 3.
		await(() -> rows(list) == 15);
		assertTrue(requested("name=片&currentPage=2"));
		loadMore(list);
		assertEquals("~没有更多数据啦！", lastToast());
		assertFalse(requested("currentPage=3"));

		search.onRefresh();
		// Lets the delayed refresh run so the list starts again from page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> rows(list) == 10);

		((EditText) search.findViewById(R.id.ed_drug_name)).setText("胶囊");
		await(() -> rows(list) == 3);
		// Position 2 is the second drug row, after the header. Clicking it copies the name into
		// the search field, which narrows the list to that one drug.
		list.performItemClick(null, 2, 0);
		assertEquals("布洛芬缓释胶囊", ((EditText) search.findViewById(R.id.ed_drug_name)).getText().toString());
		await(() -> rows(list) == 1);
		((EditText) search.findViewById(R.id.ed_drug_name)).setText("测试+片");
		await(() -> rows(list) == 9);
	}

	@Test
	public void aFailedSearchShowsNoRowsAndARefreshLoadsThem() throws Exception {
		SearchActivity search = launch(SearchActivity.class, new Intent());
		XListView list = (XListView) search.findViewById(R.id.lv_drug);
		// The search is typed while offline: the failure toast shows and the list stays empty
		// until the refresh below loads the 3 matches.
		offline(() -> ((EditText) search.findViewById(R.id.ed_drug_name)).setText("胶囊"));
		await(() -> "网络连接失败，请刷新重新加载！".equals(lastToast()));
		assertEquals(0, rows(list));
		search.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> rows(list) == 3);
	}

	/** The main screen on the pharmacy tab, once its drug form shows. */
	private MainActivity pharmacy() {
		// `setup()` takes the activity through create, start, resume and onto the screen.
		task = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = task.get();
		main.findViewById(R.id.rb_pharm).performClick();
		await(() -> main.getPharmFagment().getDrugSelectFragment() != null
				&& main.getPharmFagment().getDrugSelectFragment().getView() != null);
		return main;
	}

	/**
	 * Picks a drug through the search screen opened from the drug field. The main screen is stopped
	 * meanwhile and, being singleTask, gets the search's intent as Android hands it over.
	 */
	private MainActivity chooseDrug(MainActivity main, String typed, int row) {
		// Clicking the drug name field opens SearchActivity, which `follow` returns.
		main.getPharmFagment().getDrugSelectFragment().getView().findViewById(R.id.ed_name).performClick();
		SearchActivity search = follow(SearchActivity.class);
		// Stops the main screen as Android would while the search screen covers it.
		task.pause().stop();
		((EditText) search.findViewById(R.id.ed_drug_name)).setText(typed);
		XListView list = (XListView) search.findViewById(R.id.lv_drug);
		await(() -> rows(list) > row);
		// `row + 1` skips the list header.
		list.performItemClick(null, row + 1, 0);
		// The search button returns the pick by starting MainActivity. That intent is then
		// delivered to the stopped instance through `newIntent` before it restarts.
		search.findViewById(R.id.tv_search).performClick();
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		task.newIntent(back).restart().resume();
		return task.get();
	}

	private void loadMore(XListView list) {
		// The last child is the footer, and clicking it loads the next page. The idle lets the
		// delayed load finish.
		list.getChildAt(list.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Drug rows of the list, without its header and footer; lays the list out. */
	private static int rows(ListView list) {
		// Measuring and laying out at 480 × 4000 makes the list build its child views. Taking 2
		// from the count removes the header and footer, so an empty list gives 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getAdapter().getCount() - 2;
	}

	private void address(String uid, String name, String tel, String addr, String use) {
		JsonObject a = new JsonObject();
		// Ids run 1, 2, … in the order rows are added.
		a.addProperty("id", String.valueOf(server.table("addresses").size() + 1));
		for (String[] kv : new String[][] { { "uid", uid }, { "name", name }, { "tel", tel }, { "addr", addr }, { "use", use } })
			a.addProperty(kv[0], kv[1]);
		server.table("addresses").add(a);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
