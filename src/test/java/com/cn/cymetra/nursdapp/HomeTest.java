/*
 * Tests the home tab of MainActivity under Robolectric. Each test logs in, launches the main
 * screen, clicks a cell of the function grid and takes over the activity that click starts, then
 * checks lists, dialogs and the rows in the shared server tables. Test data is written straight
 * into server tables, as consult does, before a screen is opened, so the first load of that screen
 * already sees it. List rows are counted and located through XListView helpers that skip the
 * header and footer. Asynchronous loads are waited on with await conditions, and settle is used
 * before checking that something did not happen.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.cn.cymetra.nursdapp.activity.ApplyLook;
import com.cn.cymetra.nursdapp.activity.DiaryActivity;
import com.cn.cymetra.nursdapp.activity.ExtendActivity;
import com.cn.cymetra.nursdapp.activity.PhysicianActivity;
import com.cn.cymetra.nursdapp.activity.RemindActivity;
import com.cn.cymetra.nursdapp.view.RollViewPager;
import com.cn.cymetra.nursdapp.view.XListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The home tab: banners, its grid of screens, the doctors, consultations and care applications. */
public class HomeTest extends AppTestCase {

	@Test
	public void bannersRollWithOneDotEachAndTapShowsToast() {
		// One dot per banner gives 3 dots. Tapping the first banner shows that banner's toast
		// text.
		MainActivity main = home();
		LinearLayout dots = main.findViewById(R.id.dots_ll);
		await(() -> dots.getChildCount() == 3);
		// The RollViewPager is the first child of the top_news_viewpager container, so that
		// container must already be filled before this cast.
		RollViewPager pager = (RollViewPager) ((ViewGroup) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
		await(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		pager.getChildAt(0).performClick();
		assertEquals("廣告0", lastToast());
		// Moving the main looper clock 3 seconds ahead lets the auto-roll advance one page, from
		// item 0 to 1. The current page's dot then uses drawable c2, and the page it left goes
		// back to c1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.c2, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.c1, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void doctorsListPageByPageWithRefresh() {
		// Cell 0 opens PhysicianActivity. Its first page fills 10 rows, and the footer click asks
		// for page 2 of hospital 1, which adds one row (10 to 11). A pull-to-refresh then reloads
		// page 1 alone, back to 10 rows.
		XListView lv = open(0, PhysicianActivity.class).findViewById(R.id.lv);
		await(() -> rows(lv) == 10);
		assertEquals(Arrays.asList("刘建国", "主任医师", "科室：内科", "简介：从事内科临床工作多年，擅长内科常见病、多发病的诊治。"),
				texts(row(lv, 0)));
		await(() -> ((ImageView) row(lv, 0).findViewById(R.id.im_physician)).getDrawable() != null);
		footer(lv).performClick();
		await(() -> rows(lv) == 11);
		assertTrue(requested("currentPage=2&hid=1"));
		pull(lv);
		await(() -> rows(lv) == 10);
	}

	@Test
	public void existingConsultationsListAndOpenDetails() {
		// The second consultation has the later time and shows as row 0, so the list is newest
		// first. Status "1" renders as not stopped and status "2" as stopped.
		consult("2024-04-01 08:00:00", "2", "复查");
		// This Java literal holds a backslash followed by n, not a line break. The details dialog
		// lists 2 entries, and the second is the text after that sequence.
		consult("2024-05-01 09:30:00", "1", "多喝水\\n按时服药");
		XListView lv = open(1, ExtendActivity.class).findViewById(R.id.exist_advice_lv);
		await(() -> rows(lv) == 2);
		assertEquals(Arrays.asList("1", "下达时间：2024-05-01 ", "开嘱医生：刘建国", "医院名称：市第一人民医院", "是否停止：否"),
				texts(row(lv, 0)));
		assertTrue(texts(row(lv, 1)).contains("是否停止：是"));
		row(lv, 0).findViewById(R.id.li_table).performClick();
		// The lambda yields null until the latest dialog contains lv_content, and the dialog
		// itself once it does. That dialog is what the test then inspects.
		Dialog d = await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_content) != null ? ShadowDialog.getLatestDialog() : null);
		ListView content = d.findViewById(R.id.lv_content);
		assertEquals(2, content.getAdapter().getCount());
		assertEquals("按时服药", content.getAdapter().getItem(1));
		assertTrue(texts(d.getWindow().getDecorView()).contains("是否停止：否"));
		d.findViewById(R.id.btn_affirm).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void newConsultationIsSubmittedAndThenListed() {
		// The new-advice tab fills the doctor spinner with hospital 1's 10 doctors, and its first
		// entry stays selected. That is why the stored row carries hid 1 and did 1.
		ExtendActivity extend = open(1, ExtendActivity.class);
		Spinner doctors = newTab(extend);
		await(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 10);
		((EditText) extend.findViewById(R.id.content_advice)).setText("头痛三天");
		extend.findViewById(R.id.btn_submit_getnewadvice).performClick();
		Dialog d = await(() -> dialogWith(R.id.btn_success_affirm));
		JsonObject stored = server.where("consults", "uid", "1").get(0).getAsJsonObject();
		assertEquals("1", stored.get("hid").getAsString());
		assertEquals("1", stored.get("did").getAsString());
		assertEquals("头痛三天", stored.get("content").getAsString());
		d.findViewById(R.id.btn_success_affirm).performClick();
		assertFalse(d.isShowing());
		extend.findViewById(R.id.btn_existing).performClick();
		// The list is looked up again and null-checked inside the condition because it is read
		// right after switching back to the existing tab.
		await(() -> extend.findViewById(R.id.exist_advice_lv) != null && rows(extend.findViewById(R.id.exist_advice_lv)) == 1);
	}

	@Test
	public void consultationsAreTheLoggedInUsersOwn() {
		// The user started with this phone already has 2 consultations. Submitting one more raises
		// the existing tab to 3.
		GridView grid = startAs("13800000003").findViewById(R.id.gv_advice_function);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		ExtendActivity extend = follow(ExtendActivity.class);
		XListView mine = extend.findViewById(R.id.exist_advice_lv);
		await(() -> rows(mine) == 2);
		Spinner doctors = newTab(extend);
		await(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 10);
		((EditText) extend.findViewById(R.id.content_advice)).setText("夜间咳嗽");
		extend.findViewById(R.id.btn_submit_getnewadvice).performClick();
		await(() -> dialogWith(R.id.btn_success_affirm)).findViewById(R.id.btn_success_affirm).performClick();
		extend.findViewById(R.id.btn_existing).performClick();
		await(() -> extend.findViewById(R.id.exist_advice_lv) != null && rows(extend.findViewById(R.id.exist_advice_lv)) == 3);

		// After switching to user 2, a freshly launched ExtendActivity lists only that user's
		// single consultation, so the list follows the logged-in user.
		login("2", "13800000002");
		XListView others = launch(ExtendActivity.class, new Intent()).findViewById(R.id.exist_advice_lv);
		await(() -> rows(others) == 1);
		assertTrue(texts(others).contains("开嘱医生：陈晓燕"));
	}

	@Test
	public void applyingForCareShowsSuccessAndItsButtonClosesTheScreen() {
		// Cell 4 opens ApplyLook. The dialog that appears after submitting is found by the
		// btn_failure_affirm id, and its text is what shows success. Its button both closes the
		// dialog and finishes the screen.
		ApplyLook apply = open(4, ApplyLook.class);
		((EditText) apply.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) apply.findViewById(R.id.et_content)).setText("术后夜间看护");
		apply.findViewById(R.id.bt_submit).performClick();
		Dialog d = await(() -> dialogWith(R.id.btn_failure_affirm));
		assertTrue(texts(d.getWindow().getDecorView()).contains("申请成功"));
		d.findViewById(R.id.btn_failure_affirm).performClick();
		assertFalse(d.isShowing());
		assertTrue(apply.isFinishing());
	}

	@Test
	public void remindAndDiaryCellsOpenTheirScreens() {
		// The grid shows 5 cells in this order. next() pops one started intent per call, so each
		// click is checked right after it is made.
		GridView grid = home().findViewById(R.id.gv_advice_function);
		assertEquals(Arrays.asList("主治医生", "择医问诊", "延伸医嘱", "服药日记", "申请看护"), texts(grid));
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertEquals(RemindActivity.class.getName(), next().getComponent().getClassName());
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		assertEquals(DiaryActivity.class.getName(), next().getComponent().getClassName());
	}

	// Rules

	@Test
	public void pagingEndsAtTheLastPage() {
		// 11 doctors fill 2 pages. A third footer click only shows the end-of-data toast, and no
		// page-3 request follows.
		XListView doctors = open(0, PhysicianActivity.class).findViewById(R.id.lv);
		await(() -> rows(doctors) == 10);
		footer(doctors).performClick();
		await(() -> rows(doctors) == 11);
		footer(doctors).performClick();
		assertEquals("~没有更多数据啦！", lastToast());
		// Waiting 300 ms gives a late request time to appear before the test asserts that none was
		// sent.
		settle(300);
		assertFalse(requested("currentPage=3"));

		// 12 consultations give 10 rows on page 1 and 2 on page 2. Unlike the doctors list, this
		// list still asks for page 3 once.
		for (int i = 0; i < 12; i++)
			consult("2024-05-01 09:30:00", "1", "第" + i + "次");
		XListView consults = launch(ExtendActivity.class, new Intent()).findViewById(R.id.exist_advice_lv);
		await(() -> rows(consults) == 10);
		footer(consults).performClick();
		await(() -> rows(consults) == 12);
		footer(consults).performClick();
		await(() -> requested("consultList.html?uid=1&currentPage=3"));
		settle(300);
		footer(consults).performClick();
		settle(300);
		assertEquals(12, rows(consults));
		// Exactly one page-3 request was sent: after the empty third page, the last footer click
		// sends nothing and the row count stays at 12.
		assertEquals(1, server.requests.stream().filter(r -> r.contains("currentPage=3")).count());
	}

	@Test
	public void consultationsKeepTheirPlaceWhenTheNextPageLoads() {
		for (int i = 0; i < 12; i++)
			consult("2024-05-01 09:30:00", "1", "第" + i + "次");
		XListView consults = open(1, ExtendActivity.class).findViewById(R.id.exist_advice_lv);
		await(() -> rows(consults) == 10);
		// Selecting position 10 scrolls the list away from the top. The lambda returns the first
		// visible position only once it is above 0, so the wait lasts until the scroll has taken
		// effect.
		consults.setSelection(10);
		int first = await(() -> consults.getFirstVisiblePosition() > 0 ? consults.getFirstVisiblePosition() : null);
		footer(consults).performClick();
		await(() -> rows(consults) == 12);
		settle(100);
		// Loading page 2 must not move the list back to its top, so the first visible position
		// stays the same.
		assertEquals(first, consults.getFirstVisiblePosition());
	}

	@Test
	public void aHospitalWithoutDoctorsListsNoneAndItsConsultationFails() {
		// All of hospital 1's doctors are removed before the screen opens. The spinner is then
		// empty, the submit shows the failure dialog, and no consultation is stored.
		for (JsonElement e : server.where("doctors", "hid", "1"))
			server.table("doctors").remove(e);
		ExtendActivity extend = open(1, ExtendActivity.class);
		Spinner doctors = newTab(extend);
		await(() -> doctors.getAdapter() != null);
		assertEquals(0, doctors.getAdapter().getCount());
		extend.findViewById(R.id.btn_submit_getnewadvice).performClick();
		await(() -> dialogWith(R.id.btn_failure_affirm));
		assertEquals(0, server.where("consults", "uid", "1").size());
	}

	@Test
	public void doctorsFollowTheChosenHospitalAndUnknownDoctorFails() {
		ExtendActivity extend = open(1, ExtendActivity.class);
		Spinner doctors = newTab(extend);
		Spinner hospitals = extend.findViewById(R.id.sp_hospital_name);
		await(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 10);
		// There are 3 hospitals. Selecting index 2 reloads the doctor spinner with the 2 doctors
		// of hid 3, which the request for hid=3 confirms.
		assertEquals(3, hospitals.getAdapter().getCount());
		hospitals.setSelection(2);
		await(() -> doctors.getAdapter().getCount() == 2 && requested("hid=3"));
		JsonObject first = null;
		// The server row whose name matches the spinner's first entry is the doctor whose id the
		// submission should store as did.
		for (JsonElement e : server.where("doctors", "hid", "3"))
			if (e.getAsJsonObject().get("name").getAsString().equals(doctors.getAdapter().getItem(0)))
				first = e.getAsJsonObject();
		extend.findViewById(R.id.btn_submit_getnewadvice).performClick();
		await(() -> dialogWith(R.id.btn_success_affirm));
		JsonObject stored = server.where("consults", "uid", "1").get(0).getAsJsonObject();
		assertEquals("3", stored.get("hid").getAsString());
		assertEquals(first.get("id").getAsString(), stored.get("did").getAsString());

		// The chosen doctor has left the hospital
		server.table("doctors").remove(first);
		// The second submit uses a doctor id that is no longer in the table. It shows the failure
		// dialog, and the count of stored consultations stays at 1.
		extend.findViewById(R.id.btn_submit_getnewadvice).performClick();
		Dialog failed = await(() -> dialogWith(R.id.btn_failure_affirm));
		assertTrue(failed.isShowing());
		assertEquals(1, server.where("consults", "uid", "1").size());
	}

	// Helpers

	private MainActivity home() {
		// Every helper that opens a screen goes through here, so those tests run as user 1 unless
		// they log in again later.
		login("1", "13800000001");
		return launch(MainActivity.class, new Intent());
	}

	/** Clicks the home grid's cell and follows the screen it starts. */
	private <T extends Activity> T open(int cell, Class<T> type) {
		GridView grid = home().findViewById(R.id.gv_advice_function);
		// getChildAt(cell) is the view at that position only while the grid shows from its first
		// cell, which holds on a freshly launched screen.
		grid.performItemClick(grid.getChildAt(cell), cell, 0);
		return follow(type);
	}

	private Intent next() {
		// Each call consumes the next intent the application started, so the order of calls must
		// match the order of the clicks.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Spinner newTab(ExtendActivity extend) {
		extend.findViewById(R.id.btn_new_advice).performClick();
		// The new-advice tab builds its views when the button is clicked. The wait ends once
		// sp_doctor_name can be found, and it yields that spinner.
		return await(() -> extend.findViewById(R.id.sp_doctor_name));
	}

	private Dialog dialogWith(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the latest dialog only when it is showing and contains the given view, and null
		// otherwise, so it can serve as an await condition.
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	private void consult(String time, String status, String result) {
		JsonObject c = new JsonObject();
		// Ids follow the table size: into an empty table the first row gets "1", the next "2", and
		// so on.
		c.addProperty("id", String.valueOf(server.table("consults").size() + 1));
		c.addProperty("uid", "1");
		c.addProperty("hid", "1");
		c.addProperty("did", "1");
		c.addProperty("hname", "市第一人民医院");
		c.addProperty("dname", "刘建国");
		c.addProperty("create_time", time);
		c.addProperty("status", status);
		c.addProperty("result", result);
		server.table("consults").add(c);
	}

	private static int rows(XListView lv) {
		// Counts only the wrapped data rows, leaving out the header and footer the list adds.
		// Before any adapter exists it returns -1, so a wait for 0 rows cannot pass early.
		return lv.getAdapter() == null ? -1 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The shown view of a row (the header is position 0). */
	private static View row(XListView lv, int row) {
		// Position row + 1 skips the header, and subtracting the first visible position turns it
		// into a child index. For example, row 0 with the list at its top is child 1. This works
		// only for rows currently on screen.
		return lv.getChildAt(row + 1 - lv.getFirstVisiblePosition());
	}

	private static View footer(XListView lv) {
		// The last adapter position is the footer, so this returns the footer view even when it is
		// not laid out on screen.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** Drags the list down from its top and lets go. */
	private static void pull(XListView lv) {
		// All three events share one down time, and their event times run 0, 50 and 100 ms.
		// Together they drag 390 px downward and release at the bottom.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}
}
