/*
 * Robolectric tests cover the health records tab of MainActivity and the stay screen
 * HealthRecordActivity, using the fake `server` from AppTestCase. `openRecords` and `openStay`
 * bring up each screen. `rows`, `row`, `loadMore` and `pull` work the paged lists through their
 * adapters: views built there are not attached to the list, but their click listeners still run.
 * The two empty shadow classes replace Robolectric's TabHost shadows so the stay screen's tab
 * widget has real tabs to click.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.HealthRecordActivity;
import com.cn.cymetra.nursdapp.activity.UserDataActivity;
import com.cn.cymetra.nursdapp.fragment.RecordFamily;
import com.cn.cymetra.nursdapp.fragment.RecordMeFragment;

import com.google.gson.JsonObject;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The health records tab: profile, hospital stays, a stay's advice, costs and checks, family. */
@Config(shadows = { RecordTest.RealTabHost.class, RecordTest.RealTabSpec.class })
public class RecordTest extends AppTestCase {

	/** Robolectric's TabHost shadow keeps the tabs out of the TabWidget: the real TabHost runs instead. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Paired with RealTabHost, so TabSpec also runs its real code and the indicators reach the
	// TabWidget.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Logs in as user 1, opens the records tab and gives it 100 ms to show.
	private MainActivity openRecords() {
		login("1", "13800000001");
		MainActivity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_record).performClick();
		settle(100);
		return main;
	}

	// The fragment in the records container, which switches between RecordMeFragment and
	// RecordFamily.
	private Fragment recordChild(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.ly_record);
	}

	/** The data rows the list's adapter holds (without its header and footer). */
	private static int rows(ListView list) {
		// Counts the wrapped adapter, which holds no header or footer; a list with no adapter yet
		// counts 0.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		return a == null ? 0 : a.getWrappedAdapter().getCount();
	}

	/** The view the app builds for data row i. */
	private static View row(ListView list, int i) {
		// `i + 1` skips the header. The view is built fresh and is not part of the list on screen.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Clicks the list's footer, which loads the next page. */
	private static void loadMore(ListView list) {
		// The footer sits at the last adapter position.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Pulls the list down from the top and lets go, which refreshes it. */
	private static void pull(ListView list) {
		// Presses at y 10, moves down in 50-pixel steps to 460 and releases there, a 450-pixel
		// pull from the top.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 460, 0));
	}

	/** Opens the stay as its row in the stays list does, on the named tab (医嘱, 费用, 检测). */
	private ListView openStay(String relationId, String tab) {
		// The extras match those a stays row sends, which staysLoadPageByPageAndRowOpensTheStay
		// checks.
		login("1", "13800000001");
		HealthRecordActivity stay = launch(HealthRecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HealthRecordActivity.class).putExtra("hid", "1")
						.putExtra("inid", "1").putExtra("relation_id", relationId)
						.putExtra("startTime", "2024-12-03").putExtra("endTime", "2024-12-10"));
		int index = Arrays.asList("医嘱", "费用", "检测").indexOf(tab);
		((FragmentTabHost) stay.findViewById(R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		// Each tab's fragment is tagged with the tab's own name.
		Fragment f = await(() -> stay.getSupportFragmentManager().findFragmentByTag(tab));
		View v = await(f::getView);
		// The cost tab (index 1) keeps its list under a different id from the advice and check
		// tabs.
		return (ListView) v.findViewById(index == 1 ? R.id.xlv_advice_health_check : R.id.xlv_advice_health);
	}

	// Reads a private field declared on the object's own class. `getDeclaredField` does not search
	// superclasses.
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private Dialog shownDialog() {
		// Returns the latest dialog only once it is showing.
		return await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog() : null);
	}

	@Test
	public void recordTabShowsProfileTabsAndDetailsArrow() {
		MainActivity main = openRecords();
		List<String> shown = texts(main.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("张三"));
		assertTrue(shown.contains("30岁"));
		ImageView gender = (ImageView) main.findViewById(R.id.im_gender);
		// The gender image is checked by the drawable resource it was made from.
		assertEquals(R.drawable.man, shadowOf(gender.getDrawable()).getCreatedFromResId());
		assertTrue(recordChild(main) instanceof RecordMeFragment);
		// The family button swaps the records child to RecordFamily.
		main.findViewById(R.id.rb_family).performClick();
		settle(100);
		assertTrue(recordChild(main) instanceof RecordFamily);
		main.findViewById(R.id.im_user_details).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserDataActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void staysLoadPageByPageAndRowOpensTheStay() {
		MainActivity main = openRecords();
		ListView list = (ListView) recordChild(main).getView().findViewById(R.id.lv_record_item);
		await(() -> rows(list) == 10);
		// The loading dialog is closed once the first page arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("医院名称：市第一人民医院", "住院时间：2024-12-03~2024-12-10", "主治医师：刘建国", "住院费用：", "3000.00", "元"),
				texts(row(list, 0)));
		loadMore(list);
		// The second page holds 1 row, and the next load-more only toasts.
		await(() -> rows(list) == 11);
		loadMore(list);
		await(() -> "没有更多数据！".equals(lastToast()));
		assertEquals(11, rows(list));
		// Pulling refreshes the list back to the first 10 rows.
		pull(list);
		await(() -> rows(list) == 10);
		row(list, 0).findViewById(R.id.go_record).performClick();
		// `peek` leaves the intent queued so `follow` can start the stay from it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("2001", started.getStringExtra("relation_id"));
		assertEquals("1", started.getStringExtra("inid"));
		assertEquals("2024-12-03", started.getStringExtra("startTime"));
		assertEquals("2024-12-10", started.getStringExtra("endTime"));
		follow(HealthRecordActivity.class);
		await(() -> requested("advice.html?relation_id=2001&currentPage=1"));
	}

	@Test
	public void adviceTabListsOrdersWithDetailsDialog() {
		ListView list = openStay("2001", "医嘱");
		await(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals(List.of("2024-12-03", "已停止", "刘建国", "查看"), texts(first));
		first.findViewById(R.id.tv_details_health).performClick();
		Dialog dialog = shownDialog();
		List<String> shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("下达时间：2024-12-03 ", "校对护士：马小红", "开嘱医生：刘建国", "状态：已停止")));
		ListView content = (ListView) dialog.findViewById(R.id.lv_content);
		// The dialog's content list holds 4 items, and item 1 is the dose.
		assertEquals(4, content.getAdapter().getCount());
		assertEquals("20mg", content.getAdapter().getItem(1));
		dialog.findViewById(R.id.btn_affirm).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void costTabListsItemsAndDrawsTheTrend() {
		ListView list = openStay("2001", "费用");
		await(() -> rows(list) == 10);
		assertEquals(List.of("床位费", "60.00", "8", "480.00"), texts(row(list, 0)));
		View line = ((View) list.getParent()).findViewById(R.id.cost_line);
		// The chart is added to `cost_line` once the trend reply arrives.
		await(() -> ((android.view.ViewGroup) line).getChildCount() == 1);
		assertTrue(((android.view.ViewGroup) line).getChildAt(0) instanceof GraphicalView);
	}

	@Test
	public void checkTabListsChecksWithDetailDialog() {
		ListView list = openStay("2001", "检测");
		await(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals(List.of("2024-12-04", "血常规检测", "赵明", "查看"), texts(first));
		first.findViewById(R.id.tv_details_health).performClick();
		Dialog dialog = shownDialog();
		assertEquals(List.of("项目明细", "项目名称：血常规检测", "检测类型：常规", "化验数据：白细胞6.2×10^9/L，血红蛋白135g/L",
				"诊断:未见明显异常", "确定"), texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.im_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void staysAreTheLoggedInUsersOwn() {
		MainActivity main = startAs("13800000003");
		main.findViewById(R.id.rb_record).performClick();
		ListView list = await(() -> (ListView) recordChild(main).getView().findViewById(R.id.lv_record_item));
		await(() -> rows(list) == 1);
		assertEquals("医院名称：市妇幼保健院", texts(row(list, 0)).get(0));
	}

	@Test
	public void familyPickerListsTheLinkedMembersShowsTheirStaysAndUnlinks() {
		MainActivity main = startAs("13800000003");
		main.findViewById(R.id.rb_record).performClick();
		settle(100);
		main.findViewById(R.id.rb_family).performClick();
		View family = await(() -> recordChild(main).getView());
		family.findViewById(R.id.im_select_user).performClick();
		ListView members = (ListView) shownDialog().findViewById(R.id.lv_family);
		await(() -> members.getAdapter().getCount() == 2);
		// Row 1 is the second linked member; the wait checks that 2 are listed.
		assertEquals(List.of("张三"), texts(members.getAdapter().getView(1, null, members)));
		// Choosing row 0 relabels the screen and loads that member's stays.
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		assertEquals("家属：李四", ((TextView) family.findViewById(R.id.tv_name)).getText().toString());
		ListView stays = (ListView) family.findViewById(R.id.lv_record_item);
		await(() -> rows(stays) == 2);
		row(stays, 0).findViewById(R.id.go_record).performClick();
		assertEquals("2012", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("relation_id"));

		family.findViewById(R.id.im_select_user).performClick();
		ListView again = (ListView) shownDialog().findViewById(R.id.lv_family);
		again.getAdapter().getView(1, null, again).findViewById(R.id.im_del).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除关联家属吗？", shadowOf(ask).getMessage().toString());
		// The delete is carried out by the negative button.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> requested("relationFamilyDel.html?uid=3&fid=1"));
		// After the request the picker drops the row at once, and the server keeps one family link
		// for uid 3.
		assertEquals(1, again.getAdapter().getCount());
		assertEquals(List.of("李四"), texts(again.getAdapter().getView(0, null, again)));
		assertEquals(1, server.where("family", "uid", "3").size());
	}

	@Test
	public void eachStayListEndsAfterItsLastPageAndRefreshStartsOver() {
		// Each entry gives the tab, its endpoint and the row count after page 2: 12, 12 and 11.
		String[][] tabs = { { "医嘱", "advice.html", "12" }, { "费用", "cost.html", "12" }, { "检测", "check.html", "11" } };
		for (String[] tab : tabs) {
			ListView list = openStay("2001", tab[0]);
			await(() -> rows(list) == 10);
			loadMore(list);
			await(() -> rows(list) == Integer.parseInt(tab[2]));
			loadMore(list);
			// Page 2 was short, yet page 3 is still requested. Only after page 3 adds nothing does
			// a further click send no request for page 4.
			await(() -> requested(tab[1] + "?relation_id=2001&currentPage=3"));
			settle(200);
			loadMore(list);
			settle(300);
			assertFalse(tab[0], requested(tab[1] + "?relation_id=2001&currentPage=4"));
			assertEquals(Integer.parseInt(tab[2]), rows(list));
			pull(list);
			// The pull starts the list over at its first 10 rows.
			await(() -> rows(list) == 10);
		}
	}

	@Test
	public void eachStayListKeepsItsPlaceWhenTheNextPageLoads() {
		for (String tab : List.of("医嘱", "费用", "检测")) {
			ListView list = openStay("2001", tab);
			await(() -> rows(list) == 10);
			// Scrolls down so the first visible position is above 0 before the next page loads.
			list.setSelection(10);
			int first = await(() -> list.getFirstVisiblePosition() > 0 ? list.getFirstVisiblePosition() : null);
			loadMore(list);
			await(() -> rows(list) > 10);
			settle(100);
			assertEquals(tab, first, list.getFirstVisiblePosition());
		}
	}

	@Test
	public void quantityIsTotalOverUnitPriceInWholeCounts() {
		// Quantity is count_price divided by unit_price: 480.00/60.00 = 8, 8.70/2.90 = 3,
		// 52.50/7.50 = 7.
		String[][] costs = { { "床位费", "60.00", "480.00" }, { "输液费", "2.90", "8.70" }, { "氯化钠", "7.50", "52.50" } };
		for (String[] c : costs) {
			JsonObject row = new JsonObject();
			row.addProperty("relation_id", "9001");
			row.addProperty("name", c[0]);
			row.addProperty("unit_price", c[1]);
			row.addProperty("count_price", c[2]);
			server.table("costs").add(row);
		}
		// Relation 9001 has only the three rows added above.
		ListView list = openStay("9001", "费用");
		await(() -> rows(list) == 3);
		List<String> counts = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			counts.add(((TextView) row(list, i).findViewById(R.id.time_check)).getText().toString());
		}
		assertEquals(List.of("8", "3", "7"), counts);
	}

	@Test
	public void costChartPlotsEachDayAtItsDateLabel() throws Exception {
		ListView list = openStay("2001", "费用");
		android.view.ViewGroup line = (android.view.ViewGroup) ((View) list.getParent()).findViewById(R.id.cost_line);
		GraphicalView chart = (GraphicalView) await(() -> line.getChildCount() == 1 ? line.getChildAt(0) : null);
		// `pid` carries the stay's `hid` extra, "1".
		assertTrue(requested("costByMonth.html?pid=1&inid=1"));
		// The chart keeps its dataset and renderer in private fields, which are read here through
		// reflection.
		XYSeries series = ((XYMultipleSeriesDataset) field(chart, "dataset")).getSeriesAt(0);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) field(chart, "renderer");
		List<String> points = new ArrayList<>();
		for (int i = 0; i < series.getItemCount(); i++) {
			points.add(series.getX(i) + ":" + series.getY(i) + ":" + renderer.getXTextLabels().get(series.getX(i)));
		}
		// The seven days run from 12-04 to 12-10 at x 1 to 7, with no point for the start date
		// 12-03.
		assertEquals(List.of("1.0:120.5:12-04", "2.0:86.0:12-05", "3.0:210.0:12-06", "4.0:64.5:12-07", "5.0:150.0:12-08",
				"6.0:98.0:12-09", "7.0:45.5:12-10"), points);
		assertEquals(7, renderer.getXTextLabels().size());
		// The title joins startTime and endTime with "~".
		assertEquals("2024-12-03~2024-12-10的花费", renderer.getChartTitle());
	}
}
