/*
 * Drives the 康复指导 tab of MainActivity: its hot news, knowledge and offer lists, the article pages
 * their rows open, and the lists' paging and pull refresh. open logs in, launches MainActivity
 * into main, opens the tab and waits for rows. list looks the list view up again on every call,
 * and tests use it after a tab switch instead of an earlier reference. In these tests page one
 * gives ten rows and page two brings the list to twelve.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.FavorableActivity;
import com.cn.cymetra.nursdapp.activity.HotActivity;
import com.cn.cymetra.nursdapp.activity.KnowledgeActivity;
import com.cn.cymetra.nursdapp.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/** The 康复指导 tab: hot news, knowledge and offers, their pages, paging and refresh. */
public class GuideNewsTest extends AppTestCase {

	/**
	 * Assigned by open.
	 */
	private MainActivity main;

	/** Opens 康复指导 (hot news first) and, when asked, another of its tabs; waits for the rows. */
	private XListView open(int tab) {
		login("1", "13800000001");
		main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_guide).performClick();
		// Hot news loads first, and another tab is clicked only after those rows appear.
		if (tab != R.id.rb_hot) {
			await(() -> rows(list()) > 0);
			main.findViewById(tab).performClick();
		}
		// await waits for a non-null result, so this returns the list once it has rows.
		return await(() -> rows(list()) > 0 ? list() : null);
	}

	private XListView list() {
		return (XListView) main.findViewById(R.id.lv);
	}

	/** Rows of the list, without its header and footer. */
	private static int rows(XListView lv) {
		ListAdapter a = lv == null ? null : lv.getAdapter();
		// The adapter counts the header and footer as two items; a missing list or adapter counts
		// as zero rows, so awaits keep polling.
		return a == null ? 0 : a.getCount() - 2;
	}

	private void after2s() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	/** Clicks the footer ("查看更多"), which asks for the next page two seconds later. */
	private void loadMore(XListView lv) {
		ListAdapter a = lv.getAdapter();
		// The footer view is built straight from the adapter's last position, so the click works
		// without laying the list out.
		a.getView(a.getCount() - 1, null, lv).performClick();
		after2s();
	}

	/**
	 * Pulls the list down far enough and lets go, which refreshes two seconds later. It starts
	 * below the footer, which an empty list shows at its top.
	 */
	private void pullDown(XListView lv) {
		long t = SystemClock.uptimeMillis();
		// Two moves, from y 100 to 240 and then to 390, drag 290 pixels in all before the release.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 240, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 390, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 390, 0));
		after2s();
	}

	/** Clicks the row (0 is the first article) and returns the activity it starts. */
	private <T extends Activity> T clickRow(XListView lv, int row, Class<T> expected) {
		// Position and child index are row + 1 because the header is child 0.
		lv.performItemClick(lv.getChildAt(row + 1), row + 1, 0);
		return follow(expected);
	}

	private static String loaded(WebView wv) {
		return shadowOf(wv).getLastLoadedUrl();
	}

	private long count(String part) {
		// Takes the same lock on server.requests as requested() does, so the count does not run
		// while the list is being changed.
		synchronized (server.requests) {
			return server.requests.stream().filter(r -> r.contains(part)).count();
		}
	}

	@Test
	public void hotNewsShowsArticlesAndOpensTheArticlePage() {
		XListView lv = open(R.id.rb_hot);
		// Page one of hot news has ten articles.
		assertEquals(10, rows(lv));
		assertTrue(texts(lv).containsAll(Arrays.asList("春季流感高发，专家提醒做好防护", "来源：健康时报",
				"内容：近日，相关部门发布提示，提醒市民关注健康，做好日常防护。")));
		await(() -> requested("/images/news1.png"));
		// Row 1 is the second article, whose page is news/2.html.
		HotActivity hot = clickRow(lv, 1, HotActivity.class);
		assertEquals("http://203.0.113.10/news/2.html", loaded((WebView) hot.findViewById(R.id.webView)));
	}

	@Test
	public void knowledgeShowsThePictureFromHeadAndOpensTheArticle() {
		XListView lv = open(R.id.rb_knowledge);
		// The knowledge tab asks for type 2, where hot news uses type 1.
		assertTrue(requested("type=2&currentPage=1"));
		assertTrue(texts(lv).contains("如何正确测量血压"));
		await(() -> requested("/images/news13.png"));
		// The row's picture is fetched without loading the article page, which loads only once the
		// row is opened.
		assertFalse(requested("/news/13.html"));
		KnowledgeActivity know = clickRow(lv, 0, KnowledgeActivity.class);
		assertTrue(texts(know.getWindow().getDecorView()).contains("科普知识"));
		assertEquals("http://203.0.113.10/news/13.html", loaded((WebView) know.findViewById(R.id.webView)));
	}

	@Test
	public void offerRowOpensTheOfferPageWhichSharesThroughThePanel() {
		XListView lv = open(R.id.rb_favorable);
		assertTrue(texts(lv).contains("陪护服务首单立减50元"));
		FavorableActivity offer = clickRow(lv, 0, FavorableActivity.class);
		assertEquals("优惠详情", ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://203.0.113.10/news/25.html", loaded((WebView) offer.findViewById(R.id.wv_favorable)));
		offer.findViewById(R.id.btn_share).performClick();
		// The share button opens an AlertDialog whose items are the six share targets.
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog share = shadowOf(panel);
		assertEquals(Arrays.asList("微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博", "腾讯微博"),
				Arrays.asList(share.getItems()).stream().map(CharSequence::toString).toList());
		// Choosing the third item closes the panel but keeps the offer page open.
		share.clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(panel.isShowing());
		assertFalse(offer.isFinishing());
	}

	@Test
	public void loadMoreAppendsTheNextPageUntilNoMoreIsShown() {
		XListView lv = open(R.id.rb_hot);
		loadMore(lv);
		// Page two adds two rows, for twelve.
		await(() -> requested("type=1&currentPage=2") && rows(lv) == 12);
		loadMore(lv);
		// At the last page the footer only toasts, and no third page is asked for.
		assertEquals("~没有更多数据啦！", lastToast());
		assertFalse(requested("currentPage=3"));
	}

	@Test
	public void pullToRefreshReloadsPageOneAndPagingStartsAgain() {
		XListView lv = open(R.id.rb_hot);
		loadMore(lv);
		await(() -> rows(lv) == 12);
		pullDown(lv);
		// The refresh asks for page one again and cuts the list back to ten; the next load asks
		// for page two a second time, so paging restarted.
		await(() -> count("type=1&currentPage=1") == 2 && rows(lv) == 10);
		loadMore(lv);
		await(() -> count("type=1&currentPage=2") == 2 && rows(lv) == 12);
	}

	@Test
	public void aReopenedKnowledgeTabPagesFromTheStartAgain() {
		XListView lv = open(R.id.rb_knowledge);
		loadMore(lv);
		await(() -> rows(lv) == 12);
		// Switching away and back reloads knowledge from page one, and its page two is then
		// fetched again rather than skipped.
		main.findViewById(R.id.rb_hot).performClick();
		await(() -> requested("type=1"));
		main.findViewById(R.id.rb_knowledge).performClick();
		await(() -> count("type=2&currentPage=1") == 2 && rows(list()) == 10);
		loadMore(list());
		await(() -> rows(list()) == 12);
		assertEquals(2, count("type=2&currentPage=2"));
	}

	@Test
	public void aFailedRefreshEmptiesTheListAndTheNextRefreshFillsIt() throws IOException {
		XListView lv = open(R.id.rb_hot);
		// With the proxy on a closed port the refresh fails and the list is emptied, not kept.
		offline(() -> pullDown(lv));
		// The hot and knowledge tabs show different failure toasts, one without the exclamation
		// mark.
		assertEquals("网络加载异常", lastToast());
		assertEquals(0, rows(lv));
		pullDown(lv);
		await(() -> rows(lv) == 10);
		main.findViewById(R.id.rb_knowledge).performClick();
		await(() -> rows(list()) == 10);
		offline(() -> pullDown(list()));
		assertEquals("网络加载异常！", lastToast());
		assertEquals(0, rows(list()));
	}

	@Test
	public void offersComeBackAfterFailedLoads() throws IOException {
		open(R.id.rb_hot);
		// Opening the offers tab while offline makes its first load fail.
		offline(() -> main.findViewById(R.id.rb_favorable).performClick());
		assertEquals("网络加载异常！", lastToast());
		// A pull refresh once back online fills the empty offers list.
		pullDown(list());
		await(() -> rows(list()) == 10);
		// A failed load-more keeps the ten rows, while a failed refresh empties the list.
		offline(() -> loadMore(list()));
		assertEquals(10, rows(list()));
		offline(() -> pullDown(list()));
		assertEquals(0, rows(list()));
	}
}
