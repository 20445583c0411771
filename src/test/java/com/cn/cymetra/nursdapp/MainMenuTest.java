/*
 * Tests MainActivity's five bottom tabs, its sliding side menu and the back key, with and without
 * a logged-in user. main() launches the screen and idles the main looper so the fragments are
 * attached before any check. open() clicks a menu entry and reports the class of the activity it
 * started, or null.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.LoginActivity;
import com.cn.cymetra.nursdapp.activity.OrderManageActivity;
import com.cn.cymetra.nursdapp.activity.RegisterActivity;
import com.cn.cymetra.nursdapp.activity.UserDataActivity;
import com.cn.cymetra.nursdapp.fragment.AdviceFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The main screen and its side menu. */
public class MainMenuTest extends AppTestCase {

	private MainActivity main() {
		MainActivity main = launch(MainActivity.class, new Intent());
		// Idling runs the posted work that attaches the fragments, which the fragment and menu
		// lookups below rely on.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Clicks a menu entry and returns the class name of the screen it started, or null. */
	private String open(MainActivity main, int id) {
		main.getMenuFragment().getView().findViewById(id).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null means the click started no activity, which is what the menu entries that need a
		// login do without one.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theFiveTabsSwapTheirFragmentsAndTitles() {
		login("1", "13800000001");
		MainActivity main = main();
		// The tabs and titles arrays are matched by index, and the loop ends on the advice tab.
		int[] tabs = {R.id.rb_pharm, R.id.rb_record, R.id.rb_chaperonage, R.id.rb_guide, R.id.rb_advice};
		String[] titles = {"远程药房", "健康档案", "陪护", "康复指导", "医嘱"};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(titles[i], ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		}
		// After the loop ends on the advice tab, getPharmFagment returns null while
		// getAdviceFragment does not.
		assertTrue(main.getPharmFagment() == null && main.getAdviceFragment() != null);
	}

	@Test
	public void userIconTogglesTheMenuWhoseEntriesOpenTheirScreens() {
		login("1", "13800000001");
		MainActivity main = main();
		assertEquals("医嘱", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(main.getAdviceFragment() instanceof AdviceFragment);
		// The same icon both opens and closes the menu: this click shows it, and the second click
		// hides it.
		main.findViewById(R.id.im_user).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		View menu = main.getMenuFragment().getView();
		assertTrue(texts(menu).containsAll(Arrays.asList("张三", "30岁")));
		assertEquals(RegisterActivity.class.getName(), open(main, R.id.tv_register));
		assertEquals(LoginActivity.class.getName(), open(main, R.id.tv_loging));
		assertEquals(UserDataActivity.class.getName(), open(main, R.id.tv_data));
		assertEquals(OrderManageActivity.class.getName(), open(main, R.id.tv_order));
		main.findViewById(R.id.im_user).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// The exit entry finishes MainActivity itself.
		open(main, R.id.tv_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void userDataAndOrdersAskForLoginWithoutAStoredUser() {
		MainActivity main = main();
		// With no stored user, both entries start nothing and show the login toast instead.
		assertNull(open(main, R.id.tv_data));
		assertEquals("请登录", lastToast());
		assertNull(open(main, R.id.tv_order));
		assertEquals("请登录", lastToast());
	}

	@Test
	public void firstBackOnlyWarns() {
		MainActivity main = main();
		// onKeyUp returns true, so the first back press is consumed. It only shows the warning
		// toast and leaves the activity running.
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序~~~~", lastToast());
		assertFalse(main.isFinishing());
	}
}
