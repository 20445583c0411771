/*
 * Drives the carers tab of MainActivity and the screens it opens, and checks both what they show
 * and what the backend recorded. openTab logs a user in, launches MainActivity into the field
 * main, switches to the tab and waits for the first ten rows, so any test that touches main must
 * call it first, directly or through details(). The static helpers act like a user: pull and
 * footer feed the list a gesture or a click and then advance the main looper two seconds, and
 * choose and fill set form widgets. success and count read state that await polls until it
 * appears.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.CarerReleaseActivity;
import com.cn.cymetra.nursdapp.activity.ChaperoneDetails;
import com.cn.cymetra.nursdapp.activity.Chaperone_Subscribe;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The carers tab: the list, a carer's details, booking a carer and publishing a care request. */
public class CarersTest extends AppTestCase {

	/**
	 * Set by openTab and null in a test that never calls it.
	 */
	private MainActivity main;

	@Test
	public void tabListsCarersStoresCarerServiceIdAndTogglesFilter() {
		ListView list = openTab("1", "13800000001");
		List<String> rows = texts(list);
		assertTrue(rows.containsAll(List.of("姓名：王秀兰", "擅长：看护老人、疾病护理", "年龄：48")));
		// Glide waits for an image view's size through a pre-draw listener when the size is not
		// yet known, so running the pre-draw callbacks lets the row pictures start loading.
		list.getViewTreeObserver().dispatchOnPreDraw();
		// Child 0 is the list header, so child 1 is the first carer's row.
		await(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.im_chaper_photo)).getDrawable());
		await(() -> requested("/images/staff1.png"));
		// await returns the stored id as soon as it is non-null; the unknown phone in
		// phoneUnknownToCarerServiceStoresNoIdAndItsRequestIsRefused stores nothing here.
		assertEquals("501", await(() -> prefs().getString(MyConstants.KEY_VERIFY_UID, null)));
		View panel = main.findViewById(R.id.ly_select);
		ImageView arrow = (ImageView) main.findViewById(R.id.im_select_bg);
		// Each click on ly_pull flips the filter panel: the first shows it with the to arrow, the
		// second hides it with bo.
		main.findViewById(R.id.ly_pull).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(R.drawable.to, shadowOf(arrow.getBackground()).getCreatedFromResId());
		main.findViewById(R.id.ly_pull).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.bo, shadowOf(arrow.getBackground()).getCreatedFromResId());
	}

	@Test
	public void loadMoreAppendsUntilTheLastPageAndPullRefreshReloadsPageOne() {
		ListView list = openTab("1", "13800000001");
		// Page one holds ten carers and page two adds one, so eleven rows means the second page
		// arrived.
		footer(list);
		await(() -> count(list) == 11);
		assertTrue(requested("currentPage=2"));
		// With the last page loaded, another footer click only toasts and asks for no third page.
		footer(list);
		assertEquals("~没有更多数据啦！", lastToast());
		assertFalse(requested("currentPage=3"));
		// The pull replaces the rows with page one again (ten rows and a second currentPage=1
		// request), and the next footer click fetches page two anew, which shows that paging was
		// reset.
		pull(list);
		await(() -> count(list) == 10);
		assertEquals(2, server.requests.stream().filter(r -> r.contains("currentPage=1")).count());
		footer(list);
		await(() -> count(list) == 11);
	}

	@Test
	public void failedPullRefreshLeavesAnEmptyListThatTheNextPullFills() throws Exception {
		ListView list = openTab("1", "13800000001");
		// offline points the proxy at a closed port, so the refresh request fails and the network
		// toast appears.
		offline(() -> pull(list));
		assertEquals("网络连接异常！", lastToast());
		layout(list);
		// The failed refresh empties the rows instead of keeping the old ones.
		assertEquals(0, count(list));
		pull(list);
		await(() -> count(list) == 10);
	}

	@Test
	public void detailsShowCarerCategoriesReviewsAndCertificatePage() throws Exception {
		ChaperoneDetails details = details();
		List<String> shown = texts(details.getWindow().getDecorView());
		// texts collects only visible views in the details window, and these labels come from the
		// first carer's record.
		assertTrue(shown.containsAll(List.of("姓名：王秀兰", "性别：女", "年龄：48", "学历：高中", "婚否：是",
				"籍贯：四川成都", "工龄：8年", "详情介绍：王秀兰，从业8年，工作认真负责，有耐心，擅长看护老人服务。")));
		// Category and review counts arrive after the basic fields, so they are polled instead of
		// read once.
		await(() -> text(details, R.id.tv_category).equals("类别：看护老人、疾病护理"));
		await(() -> text(details, R.id.tv_good_review).equals("好评：20个"));
		assertEquals("投诉：1个", text(details, R.id.tv_complaint));
		await(() -> ((ImageView) details.findViewById(R.id.im_chaper_photo)).getDrawable());
		details.findViewById(R.id.btn_certificate_details).performClick();
		// The certificate button opens a dialog whose WebView is given the carer's certificate
		// URL.
		Dialog dialog = ShadowDialog.getLatestDialog();
		String url = shadowOf((WebView) dialog.findViewById(R.id.wv_certificate)).getLastLoadedUrl();
		assertEquals("http://203.0.113.10/hs-web/Staff/Staff/staffCertificate?id=1", url);
		// The URL is fetched directly; the proxy setting sends it to the test backend, which
		// serves a page naming the carer.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("王秀兰的证书"));
		}
		dialog.findViewById(R.id.im_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void bookingACarerStoresTheOrderAndClosingLeaves() {
		// details() has logged in as user 1 with phone 13800000001, and the booking form copies
		// the stored name and phone into its fields.
		details().findViewById(R.id.btn_subscribe).performClick();
		Chaperone_Subscribe book = follow(Chaperone_Subscribe.class);
		assertEquals("张三", text(book, R.id.ed_rel_name));
		assertEquals("13800000001", text(book, R.id.ed_phone));
		assertEquals("性别：女", text(book, R.id.tv_gender));
		Spinner levels = (Spinner) book.findViewById(R.id.sp_type);
		// The spinner is filled and enabled only after the service levels load, so both conditions
		// are polled.
		await(() -> levels.getAdapter() != null && levels.isEnabled());
		assertEquals(2, levels.getAdapter().getCount());
		// The second of the two levels; the stored order below records it as type 8.
		choose(levels, 1);
		fill(book, "5", "3000", "北京市朝阳区建国路88号");
		book.findViewById(R.id.bt_confirm).performClick();
		// Confirming sends the order; the success dialog is recognised by im_xdclose, and await
		// polls until it shows.
		Dialog done = await(CarersTest::success);
		// The order holds the verified user id 501 saved from the carer service, the carer's id 1
		// and name, and status 1.
		JsonObject order = server.table("careOrders").get(0).getAsJsonObject();
		assertEquals("501", order.get("uid").getAsString());
		assertEquals("1", order.get("sid").getAsString());
		assertEquals("8", order.get("type").getAsString());
		assertEquals("王秀兰", order.get("staff_name").getAsString());
		assertEquals("1", order.get("status").getAsString());
		// Closing the success dialog also finishes the booking screen.
		done.findViewById(R.id.im_xdclose).performClick();
		assertTrue(book.isFinishing());
	}

	@Test
	public void bookingWithoutACarerLeavesWithAToast() {
		// With no carer in the Intent the booking screen finishes at once and toasts a load
		// failure.
		assertTrue(launch(Chaperone_Subscribe.class, new Intent()).isFinishing());
		assertEquals("加载失败！", lastToast());
	}

	@Test
	public void grabButtonPublishesACareRequest() {
		openTab("1", "13800000001");
		// The release order carries the stored verified id, so the test waits for it to be saved
		// before opening the form.
		await(() -> prefs().getString(MyConstants.KEY_VERIFY_UID, null));
		main.findViewById(R.id.btn_grab).performClick();
		CarerReleaseActivity release = follow(CarerReleaseActivity.class);
		Spinner types = (Spinner) release.findViewById(R.id.sp_type);
		await(() -> types.getAdapter() != null && types.isEnabled());
		// The release form offers eight care types, against two levels on the booking form.
		assertEquals(8, types.getAdapter().getCount());
		// The third type ends up stored as type 3.
		choose(types, 2);
		fill(release, "30", "6000", "北京市朝阳区建国路88号");
		release.findViewById(R.id.bt_release).performClick();
		await(CarersTest::success);
		JsonObject order = server.table("careOrders").get(0).getAsJsonObject();
		assertEquals("501", order.get("uid").getAsString());
		assertEquals("3", order.get("type").getAsString());
		// No carer is chosen here, so staff_name stays empty while name comes from the form.
		assertEquals("", order.get("staff_name").getAsString());
		assertEquals("张三", order.get("name").getAsString());
	}

	@Test
	public void formChecksStopAtTheFirstBadFieldAndSendNothing() {
		// Only the login is stored; the release form is launched directly, without MainActivity.
		login("1", "13800000001");
		checkForm(launch(CarerReleaseActivity.class, new Intent()), R.id.bt_release, "fastOrder");
		// details() logs in again and opens MainActivity before the booking form is reached.
		details().findViewById(R.id.btn_subscribe).performClick();
		checkForm(follow(Chaperone_Subscribe.class), R.id.bt_confirm, "rightOrder");
	}

	@Test
	public void phoneUnknownToCarerServiceStoresNoIdAndItsRequestIsRefused() {
		// An id and phone that the carer service does not know still get the full first page of
		// ten carers.
		ListView list = openTab("9", "13900000000");
		assertEquals(10, count(list));
		// Validation is requested for this phone, and the settle gives its answer time to be
		// handled before the check that no id was stored.
		await(() -> requested("validateUser.html?phone=13900000000"));
		settle(200);
		assertNull(prefs().getString(MyConstants.KEY_VERIFY_UID, null));
		main.findViewById(R.id.btn_grab).performClick();
		CarerReleaseActivity release = follow(CarerReleaseActivity.class);
		Spinner types = (Spinner) release.findViewById(R.id.sp_type);
		await(() -> types.isEnabled());
		choose(types, 0);
		fill(release, "30", "6000", "北京市朝阳区建国路88号");
		release.findViewById(R.id.bt_release).performClick();
		// The order is sent, but the backend refuses it: no success dialog appears and no order
		// row is stored.
		await(() -> requested("fastOrder"));
		settle(200);
		assertNull(success());
		assertEquals(0, server.table("careOrders").size());
	}

	/** Each field emptied (or the phone malformed) in turn: its toast, and no request. */
	private void checkForm(Activity form, int send, String path) {
		// Each case is {field id, text to enter, expected toast}; the two bad phones are an
		// eleven-digit and a ten-digit number, and both must be refused as malformed.
		Object[][] cases = { { R.id.ed_rel_name, "", "姓名不能为空！" }, { R.id.ed_phone, "", "手机号不能为空！" },
				{ R.id.ed_phone, "16012345678", "手机号格式不正确！" }, { R.id.ed_phone, "1381234567", "手机号格式不正确！" },
				{ R.id.ed_num_day, "", "雇佣的天数不能为空！" }, { R.id.ed_money, "", "薪资不能为空！" },
				{ R.id.ed_address, "", "地址不能为空！" } };
		for (Object[] c : cases) {
			// Every case starts from a fully valid form, so the one field the case sets is the
			// only bad one and the toast must name it.
			fill(form, "5", "3000", "北京");
			((EditText) form.findViewById((Integer) c[0])).setText((String) c[1]);
			form.findViewById(send).performClick();
			assertEquals(c[2], lastToast());
		}
		// Gives any request the clicks might have started time to reach the backend before
		// checking that none was made.
		settle(200);
		assertFalse(requested(path));
	}

	private ListView openTab(String id, String phone) {
		login(id, phone);
		main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_chaperonage).performClick();
		// The tab's view is built after the click, so findViewById may return null for a while and
		// await keeps polling.
		ListView list = await(() -> (ListView) main.findViewById(R.id.lv_chaper));
		await(() -> count(list) == 10);
		// Laid out so that the list creates child row views for getChildAt and clicks.
		layout(list);
		return list;
	}

	/** The first carer's details, opened from its row of the list. */
	private ChaperoneDetails details() {
		ListView list = openTab("1", "13800000001");
		// Position 1 again skips the header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		return follow(ChaperoneDetails.class);
	}

	/**
	 * The header and footer make the list wrap its adapter in a HeaderViewListAdapter, whose
	 * wrapped adapter counts only carer rows; before the wrapper is set the count is 0, so awaits
	 * on count keep waiting.
	 */
	private static int count(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : 0;
	}

	/**
	 * A fixed, exact 480 by 3000 pixel size gives the list and spinner real bounds so they build
	 * their child views.
	 */
	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 3000);
	}

	/** Pulls the header down past its height, lets go and lets the list's delay pass. */
	private static void pull(ListView list) {
		layout(list);
		// All three events share one timestamp and go straight to onTouchEvent; the move drags 390
		// pixels, from y 10 to y 400.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Clicks the list's footer ("load more") and lets the list's delay pass. */
	private static void footer(ListView list) {
		layout(list);
		// The last laid-out child is taken as the footer.
		list.getChildAt(list.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void choose(Spinner spinner, int position) {
		// A Spinner reports a new selection to its listener only in a layout pass and posts that
		// call to the main looper, so a layout and an idle looper follow the selection.
		spinner.setSelection(position);
		layout(spinner);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Name and phone are always the same valid values, while days, money and address change from
	 * call to call.
	 */
	private static void fill(Activity form, String days, String money, String address) {
		((EditText) form.findViewById(R.id.ed_rel_name)).setText("张三");
		((EditText) form.findViewById(R.id.ed_phone)).setText("13800000001");
		((EditText) form.findViewById(R.id.ed_num_day)).setText(days);
		((EditText) form.findViewById(R.id.ed_money)).setText(money);
		((EditText) form.findViewById(R.id.ed_address)).setText(address);
	}

	/** The success dialog of an order, when it is the latest dialog. */
	private static Dialog success() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null rather than false so that await, which stops only on a non-null, non-false
		// value, keeps polling; the unknown-phone test asserts this null to show that no success
		// dialog appeared.
		return d != null && d.isShowing() && d.findViewById(R.id.im_xdclose) != null ? d : null;
	}

	/**
	 * The id must name a TextView; an EditText also qualifies.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
