/*
 * Checks the medication diary screen against entries built from seeded reminders, using
 * RemindersTest's static helpers for seeding, day strings, rows, dialogs and list gestures. A
 * reminder at 8:00-20:00 gives two entries per day, listed with the 20:00 one first, and the list
 * count adds two for its header and footer. Marking an entry sends an id made of the reminder id,
 * the yyyyMMdd day and the HHmm time, with status 1 for finished and 2 for forgotten.
 */
package com.cn.cymetra.nursdapp;

import static com.cn.cymetra.nursdapp.RemindersTest.day;
import static com.cn.cymetra.nursdapp.RemindersTest.dialogShowing;
import static com.cn.cymetra.nursdapp.RemindersTest.footer;
import static com.cn.cymetra.nursdapp.RemindersTest.layout;
import static com.cn.cymetra.nursdapp.RemindersTest.pull;
import static com.cn.cymetra.nursdapp.RemindersTest.row;
import static com.cn.cymetra.nursdapp.RemindersTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cn.cymetra.nursdapp.activity.DiaryActivity;

import org.junit.Test;

/** The medication diary: entries made from the reminders, answered as taken or forgotten. */
public class DiaryTest extends AppTestCase {

	@Test
	public void finishingAndForgettingShowTheirDialogsAndAreKeptAfterAReload() {
		login("1", "13800000001");
		String id = seed(server, "1", "钙片", day(0), day(0), "8:00-20:00", "1");
		String today = day(0).replace("-", "");
		DiaryActivity a = launch(DiaryActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.xlist_diary);
		// One day times two dose times gives two entries, plus header and footer.
		await(() -> lv.getCount() == 2 + 2);
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.unread_ll).getVisibility());
		row(lv, 0).findViewById(R.id.btn_finish).performClick();
		// Finishing the first row shows the good-diary dialog, and its button is pressed to close
		// it.
		await(() -> dialogShowing(R.id.good_diary_btn)).findViewById(R.id.good_diary_btn).performClick();
		assertTrue(texts(row(lv, 0)).contains("服药结果：完成"));
		row(lv, 1).findViewById(R.id.btn_forget).performClick();
		await(() -> dialogShowing(R.id.bad_diary_btn));
		assertTrue(texts(row(lv, 1)).contains("服药结果：未完成"));
		// Row 0, finished with status 1, is the 20:00 dose; row 1, forgotten with status 2, is the
		// 08:00 one.
		await(() -> requested("id=" + id + "_" + today + "_2000&status=1")
				&& requested("id=" + id + "_" + today + "_0800&status=2"));
		pull(lv);
		// The pull triggers a second list request, and the settle then lets its rows be bound.
		await(() -> server.requests.stream().filter(r -> r.contains("Dosediary/dosecareList")).count() == 2);
		settle(300);
		assertEquals(2 + 2, lv.getCount());
		// After the reload the first entry's unread marker is hidden and both results come back
		// from the backend.
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.unread_ll).getVisibility());
		assertTrue(texts(row(lv, 0)).contains("服药结果：完成"));
		assertTrue(texts(row(lv, 1)).contains("服药结果：未完成"));
	}

	@Test
	public void finishingALaterRowIsReportedWithoutTheDialog() {
		login("1", "13800000001");
		String id = seed(server, "1", "钙片", day(0), day(0), "8:00-20:00", "1");
		DiaryActivity a = launch(DiaryActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.xlist_diary);
		await(() -> lv.getCount() == 2 + 2);
		// Finishing row 1 sends its status but shows no dialog, unlike row 0.
		row(lv, 1).findViewById(R.id.btn_finish).performClick();
		await(() -> requested("id=" + id + "_" + day(0).replace("-", "") + "_0800&status=1"));
		assertNull(dialogShowing(R.id.good_diary_btn));
	}

	@Test
	public void aRefreshThatFailsStopsItsHeaderAndKeepsTheListInStep() throws Exception {
		login("1", "13800000001");
		seed(server, "1", "钙片", day(-5), day(0), "8:00-20:00", "1");
		DiaryActivity a = launch(DiaryActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.xlist_diary);
		// Six days, from day -5 to today, times two times gives twelve entries, and the first page
		// shows ten.
		await(() -> lv.getCount() == 10 + 2);
		// Row -1 is used here for the header, which holds the refresh progress bar.
		View spinner = row(lv, -1).findViewById(R.id.xlistview_header_progressbar);
		offline(() -> {
			pull(lv);
			lv.scrollListBy(600);
		});
		assertEquals("网络异常", lastToast());
		// The failed refresh hides its progress bar instead of leaving it running.
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	@Test
	public void diaryPagesUntilThePageCountAndThenStopsAsking() {
		login("1", "13800000001");
		seed(server, "1", "钙片", day(-5), day(0), "8:00-20:00", "1");
		// A reminder for user 2 adds no entries to user 1's diary, so the total stays at twelve.
		seed(server, "2", "别人的药", day(-5), day(0), "8:00", "1");
		DiaryActivity a = launch(DiaryActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.xlist_diary);
		await(() -> lv.getCount() == 10 + 2);
		// A scroll position set before loading more must survive the append.
		lv.setSelection(6);
		layout(lv);
		footer(lv).performClick();
		await(() -> lv.getCount() == 12 + 2);
		layout(lv);
		assertEquals(6, lv.getFirstVisiblePosition());
		footer(lv).performClick();
		// Asking past the last page gives the 网络异常 toast here.
		await(() -> "网络异常".equals(lastToast()));
		footer(lv).performClick();
		settle(300);
		// Both later footer clicks together made only one request for page 3, and the list stayed
		// at twelve.
		assertEquals(1, server.requests.stream().filter(r -> r.contains("currentPage=3")).count());
		assertEquals(12 + 2, lv.getCount());
	}
}
