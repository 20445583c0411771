/*
 * Drives the medication reminder screens under Robolectric against the test backend `server` from
 * AppTestCase. Each test logs in, seeds rows into the "reminders" table and clicks through
 * RemindActivity, its "NEW" fragment, the existing list or RemindingUpdate. It then checks the
 * stored row, the dialogs and toasts, and the alarms on the shadow AlarmManager. Pickers and
 * confirm alerts are answered through ShadowDialog's latest dialog, so each picker helper must run
 * right after the click that opens its dialog. Dates come from day(), relative to today, so the
 * expectations hold on any run day.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.RemindActivity;
import com.cn.cymetra.nursdapp.activity.RemindingUpdate;
import com.cn.cymetra.nursdapp.bean.Reminding;
import com.cn.cymetra.nursdapp.fragment.RemindExistingFragment;
import com.cn.cymetra.nursdapp.utils.AalarmManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

/** Medication reminders: the new and existing tabs, the update screen, and their alarms. */
public class RemindersTest extends AppTestCase {

	@Test
	public void newReminderIsAddedWithAnAlarmForEachTimeOfEachDay() {
		// The stored row's uid is checked against "1" below, so this login id and the expected uid
		// must agree.
		login("1", "13800000001");
		RemindActivity a = launch(RemindActivity.class, new Intent());
		a.findViewById(R.id.btn_new_remind).performClick();
		// Runs the work the click posted to the main looper before the "NEW" fragment is looked up
		// by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		View f = a.getSupportFragmentManager().findFragmentByTag("NEW").getView();
		((EditText) f.findViewById(R.id.et_drug_name)).setText("阿司匹林");
		((EditText) f.findViewById(R.id.et_drug_num)).setText("1片");
		((EditText) f.findViewById(R.id.et_drug_frequency)).setText("每日两次");
		// The date button opens a picker; the first pickDate answers it with the start day, and
		// the second answers the picker that follows for the end day.
		f.findViewById(R.id.bt_select_data).performClick();
		pickDate(1);
		pickDate(2);
		// The label joins start and end with "-", both as yyyy-MM-dd.
		assertEquals(day(1) + "-" + day(2), ((TextView) f.findViewById(R.id.tv_data)).getText().toString());
		f.findViewById(R.id.btn_add_time1).performClick();
		pickTime(8, 0);
		f.findViewById(R.id.btn_add_time2).performClick();
		pickTime(20, 30);
		f.findViewById(R.id.btn_submit).performClick();
		// await hands back the dialog once dialogShowing stops returning null.
		Dialog done = await(() -> dialogShowing(R.id.tv_add_success));
		JsonObject m = server.find("reminders", "drugs", "阿司匹林");
		// The slot joins the times with "-" and writes the hour without a leading zero, so 8:00
		// and 20:30 become "8:00-20:30"; status "1" is the value the existing tab lists.
		assertEquals("1|1片|每日两次|" + day(1) + "|" + day(2) + "|8:00-20:30|1", String.join("|", m.get("uid").getAsString(),
				m.get("dose").getAsString(), m.get("rate").getAsString(), m.get("create_time").getAsString(),
				m.get("end_time").getAsString(), m.get("slot").getAsString(), m.get("status").getAsString()));
		// Two days times two times gives four alarms; alarms() sorts by trigger time, so they run
		// day by day and time by time.
		assertEquals(List.of(day(1) + " 8:00", day(1) + " 20:30", day(2) + " 8:00", day(2) + " 20:30"), alarms());
		// Closing the success dialog switches to the existing tab, whose list then shows the new
		// reminder.
		done.findViewById(R.id.im_close).performClick();
		assertTrue(((RadioButton) a.findViewById(R.id.btn_reminding)).isChecked());
		await(() -> texts(a.getWindow().getDecorView()).contains("药品名称：阿司匹林"));
	}

	@Test
	public void aTimeCanBeRemovedAndTheDateRangeCleared() {
		login("1", "13800000001");
		RemindActivity a = launch(RemindActivity.class, new Intent());
		a.findViewById(R.id.btn_new_remind).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View f = a.getSupportFragmentManager().findFragmentByTag("NEW").getView();
		f.findViewById(R.id.bt_select_data).performClick();
		pickDate(0);
		pickDate(3);
		f.findViewById(R.id.btn_add_time1).performClick();
		pickTime(9, 5);
		f.findViewById(R.id.btn_add_time2).performClick();
		pickTime(21, 0);
		GridView grid = (GridView) f.findViewById(R.id.ly_group);
		// Without a layout pass the grid has no child views for the two added times, and
		// getChildAt(0) would return null.
		layout(grid);
		// Tapping a time's label asks whether to remove it. Child 0 is 9:05, so 21:00 is left
		// after the confirm.
		grid.getChildAt(0).findViewById(R.id.tv_time).performClick();
		confirm();
		layout(grid);
		assertEquals(1, grid.getChildCount());
		assertEquals("21:00", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
		grid.getChildAt(0).findViewById(R.id.tv_time).performClick();
		confirm();
		// Removing the last time hides the grid and brings back the first add-time button.
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.btn_add_time1).getVisibility());
		// Tapping the date label and confirming clears the range and shows the select-date button
		// again.
		f.findViewById(R.id.tv_data).performClick();
		confirm();
		assertEquals("", ((TextView) f.findViewById(R.id.tv_data)).getText().toString());
		assertEquals(View.VISIBLE, f.findViewById(R.id.bt_select_data).getVisibility());
	}

	@Test
	public void updateSavesTheChangedReminderAndReplacesItsAlarms() {
		login("1", "13800000001");
		// Seeds three days with two times each; startAlarm schedules them as an earlier add would
		// have.
		String id = seed(server, "1", "布洛芬缓释胶囊", day(0), day(2), "9:15-21:45", "1");
		new AalarmManager(RuntimeEnvironment.getApplication(), bean(server, id)).startAlarm();
		RemindActivity a = launch(RemindActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_existing);
		// The count includes the list's header and footer, so 3 means one reminder row.
		await(() -> lv.getCount() == 3);
		row(lv, 0).findViewById(R.id.btn_update).performClick();
		RemindingUpdate u = follow(RemindingUpdate.class);
		assertEquals("布洛芬缓释胶囊", ((EditText) u.findViewById(R.id.et_drug_name)).getText().toString());
		((EditText) u.findViewById(R.id.et_drug_name)).setText("布洛芬");
		GridView grid = (GridView) u.findViewById(R.id.ly_group);
		layout(grid);
		// Child 1 is the 21:45 time; removing it leaves 9:15 only.
		grid.getChildAt(1).findViewById(R.id.tv_time).performClick();
		confirm();
		u.findViewById(R.id.btn_submit).performClick();
		Dialog done = await(() -> dialogShowing(R.id.tv_update_success));
		assertEquals("布洛芬", server.find("reminders", "id", id).get("drugs").getAsString());
		// Only the three 9:15 alarms remain. The earlier 21:45 ones are gone, so the update
		// cancels the old alarms before scheduling the new ones.
		assertEquals(List.of(day(0) + " 9:15", day(1) + " 9:15", day(2) + " 9:15"), alarms());
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Each alarm's PendingIntent carries the renamed drug in its "msg" extra, not the old
		// name.
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			assertEquals("该吃药了布洛芬", shadowOf(alarm.operation).getSavedIntent().getStringExtra("msg"));
		done.findViewById(R.id.im_close).performClick();
		// Closing the success dialog finishes the update screen.
		assertTrue(u.isFinishing());
	}

	@Test
	public void submittingWithoutADateRangeAsksForOne() {
		login("1", "13800000001");
		String id = seed(server, "1", "钙片", day(0), day(1), "7:30", "1");
		RemindActivity a = launch(RemindActivity.class, new Intent());
		a.findViewById(R.id.btn_new_remind).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Submitting the empty new form stops at the date check and shows a toast.
		a.getSupportFragmentManager().findFragmentByTag("NEW").getView().findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择起止日期", lastToast());
		// Opens the update screen with the row as the existing list passes it, under SER_KEY.
		RemindingUpdate u = launch(RemindingUpdate.class,
				new Intent().putExtra(RemindExistingFragment.SER_KEY, bean(server, id)));
		// Clearing the range on the update screen must block its submit the same way.
		u.findViewById(R.id.tv_data).performClick();
		confirm();
		u.findViewById(R.id.btn_submit).performClick();
		settle(300);
		// Neither the add nor the update endpoint may have been asked for.
		assertFalse(requested("dosecareAdd") || requested("dosecareUpdate"));
	}

	@Test
	public void anUpdateTheServerRefusesShowsTheFailure() {
		login("1", "13800000001");
		String id = seed(server, "1", "钙片", day(0), day(1), "7:30", "1");
		RemindingUpdate u = launch(RemindingUpdate.class,
				new Intent().putExtra(RemindExistingFragment.SER_KEY, bean(server, id)));
		// The row is deleted behind the open screen, so the server refuses the update.
		server.table("reminders").remove(server.find("reminders", "id", id));
		u.findViewById(R.id.btn_submit).performClick();
		Dialog d = await(() -> dialogShowing(R.id.im_close));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_update_failure).getVisibility());
		// No alarm was scheduled before, and a refused update schedules none.
		assertEquals(List.of(), alarms());
	}

	@Test
	public void deleteRemovesTheRowAndCancelsOnlyItsAlarms() {
		login("1", "13800000001");
		String gone = seed(server, "1", "钙片", day(0), day(1), "7:30", "1");
		String kept = seed(server, "1", "维生素", day(0), day(0), "12:00", "1");
		Context app = RuntimeEnvironment.getApplication();
		new AalarmManager(app, bean(server, gone)).startAlarm();
		new AalarmManager(app, bean(server, kept)).startAlarm();
		RemindActivity a = launch(RemindActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_existing);
		// Two reminder rows plus header and footer.
		await(() -> lv.getCount() == 4);
		// Row 0 is the first seeded reminder, "gone".
		row(lv, 0).findViewById(R.id.btn_dele).performClick();
		await(() -> dialogShowing(R.id.tv_dele_success));
		assertEquals(null, server.find("reminders", "id", gone));
		assertEquals(3, lv.getCount());
		// Position 0 is the header, so position 1 is now the kept reminder.
		assertEquals("维生素", ((Reminding.DataEntity.Data) lv.getItemAtPosition(1)).getDrugs());
		// The two 7:30 alarms of the deleted row are cancelled; the kept row's 12:00 alarm stays.
		assertEquals(List.of(day(0) + " 12:00"), alarms());
	}

	@Test
	public void deletingAReminderTheServerNoLongerHasShowsTheFailure() {
		login("1", "13800000001");
		String id = seed(server, "1", "钙片", day(0), day(1), "7:30", "1");
		RemindActivity a = launch(RemindActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_existing);
		await(() -> lv.getCount() == 3);
		// The row disappears from the server after the list has loaded, so the delete request
		// fails.
		server.table("reminders").remove(server.find("reminders", "id", id));
		row(lv, 0).findViewById(R.id.btn_dele).performClick();
		Dialog failed = await(() -> dialogShowing(R.id.tv_dele_failure));
		assertEquals(View.GONE, failed.findViewById(R.id.tv_dele_success).getVisibility());
		// On failure the row stays in the list.
		assertEquals(3, lv.getCount());
	}

	@Test
	public void aFiredAlarmToastsAndPostsANotificationThatOpensReminders() throws Exception {
		login("1", "13800000001");
		// A one-day range with one time gives exactly one alarm, so get(0) is that alarm.
		String id = seed(server, "1", "钙片", day(1), day(1), "7:30", "1");
		Context app = RuntimeEnvironment.getApplication();
		new AalarmManager(app, bean(server, id)).startAlarm();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
		assertEquals("ELITOR_CLOCK", shadowOf(alarm.operation).getSavedIntent().getAction());
		// Sends the PendingIntent as AlarmManager would at the trigger time; idling lets the
		// receiver run.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("该吃药了钙片", lastToast());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("该吃药了钙片", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must start RemindActivity.
		n.contentIntent.send();
		follow(RemindActivity.class);
	}

	@Test
	public void alarmsFallOnEachTimeOfEachDayOfARangeThatBeganEarlier() {
		// No login is needed, because startAlarm is called directly. Three days times two times
		// gives six alarms, and the day already past is scheduled too.
		String id = seed(server, "1", "钙片", day(-1), day(1), "9:05-21:00", "1");
		new AalarmManager(RuntimeEnvironment.getApplication(), bean(server, id)).startAlarm();
		assertEquals(List.of(day(-1) + " 9:05", day(-1) + " 21:00", day(0) + " 9:05", day(0) + " 21:00",
				day(1) + " 9:05", day(1) + " 21:00"), alarms());
	}

	@Test
	public void aLongPlanLeavesTheNextRemindersAlarmAlone() {
		// The plan spans 51 days at two times a day, so it schedules 102 alarms.
		String plan = seed(server, "1", "钙片", day(0), day(50), "8:00-20:00", "1");
		String next = seed(server, "1", "维生素", day(0), day(0), "12:00", "1");
		new AalarmManager(RuntimeEnvironment.getApplication(), bean(server, next)).startAlarm();
		new AalarmManager(RuntimeEnvironment.getApplication(), bean(server, plan)).startAlarm();
		// AlarmManager replaces an alarm whose PendingIntent matches a newly set one. This fails
		// if any of the plan's alarms reuses the one behind the 12:00 alarm.
		assertTrue(alarms().contains(day(0) + " 12:00"));
	}

	@Test
	public void existingTabListsOnlyTheUsersActiveRemindersPageByPage() {
		login("1", "13800000001");
		// User 1 gets three rows with status "0", then twelve with status "1"; another user gets
		// one row.
		for (int i = 0; i < 3; i++)
			seed(server, "1", "停用" + i, day(0), day(1), "7:30", "0");
		for (int i = 0; i < 12; i++)
			seed(server, "1", "药" + i, day(0), day(1), "7:30", "1");
		seed(server, "2", "别人的药", day(0), day(1), "7:30", "1");
		RemindActivity a = launch(RemindActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_existing);
		// The counts match pages of ten of user 1's rows with the inactive ones dropped. Page one
		// holds the three inactive rows and seven active ones, which gives 7 + 2 with header and
		// footer.
		await(() -> lv.getCount() == 7 + 2);
		// After 药0 is deleted on the server, the pull reloads page one, and position 1 becomes 药1.
		server.table("reminders").remove(server.find("reminders", "drugs", "药0"));
		pull(lv);
		// The refresh and load-more run after a delay, so the looper clock is moved on.
		later(2000);
		await(() -> "药1".equals(((Reminding.DataEntity.Data) lv.getItemAtPosition(1)).getDrugs()));
		assertEquals(7 + 2, lv.getCount());
		footer(lv).performClick();
		later(2000);
		// Page two brings the last four active rows, eleven in all.
		await(() -> lv.getCount() == 11 + 2);
		List<String> names = new ArrayList<>();
		for (int i = 1; i <= 11; i++)
			names.add(((Reminding.DataEntity.Data) lv.getItemAtPosition(i)).getDrugs());
		assertEquals("药11", names.get(10));
		assertFalse(names.stream().anyMatch(s -> s.startsWith("停用") || s.equals("别人的药")));
		footer(lv).performClick();
		later(2000);
		// The third load-more must end in the no-more toast without asking for page 3.
		await(() -> "没有更多内容".equals(lastToast()));
		assertFalse(requested("currentPage=3"));
	}

	@Test
	public void aPullAfterAFailedFirstLoadShowsTheList() throws Exception {
		login("1", "13800000001");
		seed(server, "1", "钙片", day(0), day(1), "7:30", "1");
		RemindActivity[] a = new RemindActivity[1];
		// The array lets the lambda hand out the launched activity; the first load runs with the
		// network failing.
		offline(() -> a[0] = launch(RemindActivity.class, new Intent()));
		assertEquals("网络异常！", lastToast());
		ListView lv = (ListView) a[0].findViewById(R.id.lv_existing);
		// A pull after the failed load must fetch and show the one row.
		pull(lv);
		later(2000);
		await(() -> lv.getCount() == 1 + 2);
	}

	@Test
	public void loadingMoreAfterADeleteAsksForNoPageTwice() {
		login("1", "13800000001");
		for (int i = 0; i < 12; i++)
			seed(server, "1", "药" + i, day(0), day(1), "7:30", "1");
		RemindActivity a = launch(RemindActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_existing);
		// The first page holds ten of the twelve rows.
		await(() -> lv.getCount() == 10 + 2);
		footer(lv).performClick();
		later(2000);
		await(() -> lv.getCount() == 12 + 2);
		row(lv, 0).findViewById(R.id.btn_dele).performClick();
		await(() -> dialogShowing(R.id.tv_dele_success));
		// After one delete, a load-more must not fetch and append a page already shown. The count
		// stays at eleven rows and the no-more toast appears.
		footer(lv).performClick();
		later(2000);
		await(() -> "没有更多内容".equals(lastToast()));
		assertEquals(11 + 2, lv.getCount());
	}

	// Helpers, also used by DiaryTest

	static String day(int offset) {
		// Calendar.add carries over month and year ends, so an offset of -1 on the first of a
		// month gives the last day of the month before.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Stores a reminder in the stand-in as an earlier add would have, and returns its id. */
	static String seed(BackendServer s, String uid, String drugs, String from, String to, String slot, String status) {
		JsonObject m = new JsonObject();
		// Ids start at 500 plus the rows already in the table, so the first seeded row gets "500"
		// and the next "501".
		String id = String.valueOf(500 + s.table("reminders").size());
		// Dose and rate are fixed; only the fields the tests vary are parameters.
		String[][] kv = { { "id", id }, { "uid", uid }, { "drugs", drugs }, { "dose", "1片" }, { "rate", "每日一次" },
				{ "create_time", from }, { "end_time", to }, { "slot", slot }, { "status", status } };
		for (String[] p : kv)
			m.addProperty(p[0], p[1]);
		s.table("reminders").add(m);
		return id;
	}

	static Reminding.DataEntity.Data bean(BackendServer s, String id) {
		// Gson builds the app's data class from the stored JSON, in the form the list hands to
		// AalarmManager and RemindingUpdate.
		return new com.google.gson.Gson().fromJson(s.find("reminders", "id", id), Reminding.DataEntity.Data.class);
	}

	/** The scheduled alarms as "yyyy-MM-dd H:mm", in time order. */
	static List<String> alarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:mm");
		// Trigger times are sorted before formatting, so the result does not depend on scheduling
		// order. "H" leaves the hour unpadded to match the stored slots, e.g. 8:00, not 08:00.
		return shadowOf(am).getScheduledAlarms().stream().map(s -> s.triggerAtTime).sorted()
				.map(t -> f.format(new java.util.Date(t))).collect(Collectors.toList());
	}

	/** A layout pass of the view at its size, so that its children follow its adapter. */
	static void layout(View v) {
		// Measuring and laying out at the current size makes the adapter view rebuild its children
		// from the adapter's present items.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** Row r of an XListView (its header is child 0). */
	static View row(ListView lv, int r) {
		layout(lv);
		// Child 0 is the header, so row r is child r + 1. Only rows on screen after layout exist
		// as children.
		return lv.getChildAt(r + 1);
	}

	static View footer(ListView lv) {
		// getCount includes the footer, so the last position yields the footer view, which can be
		// clicked without a layout pass.
		return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
	}

	/** Drags the list down from its top and lets go, as a pull to refresh. */
	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Down near the top at y 5, a 400 pixel drag within 50 ms, and up at the same point.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 405, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 405, 0));
	}

	/** Lets the main looper's clock run on, for the lists' delayed refresh and load-more. */
	static void later(long ms) {
		// idleFor moves the looper clock on, so posts delayed by up to ms run; the tests pass 2000
		// after a pull or a footer click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Dialog dialogShowing(int viewId) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked. Null is returned while it is hidden, lacks the view
		// or has it not visible, so await keeps polling.
		return d != null && d.isShowing() && d.findViewById(viewId) != null
				&& d.findViewById(viewId).getVisibility() == View.VISIBLE ? d : null;
	}

	private static void pickDate(int offset) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] ymd = day(offset).split("-");
		// DatePickerDialog months are zero-based, so "03" from day() becomes 2.
		d.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog's listener, so the end-date picker exists before the next
		// pickDate.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickTime(int hour, int minute) {
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the time listener, so the grid has the new time before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the "确认" (negative) button of the latest alert. */
	private static void confirm() {
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The label check fails fast when the latest dialog is not the expected confirm alert.
		assertEquals("确认", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
