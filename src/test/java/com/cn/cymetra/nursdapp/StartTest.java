/*
 * Checks where SplashActivity leads for the stored preferences. A first run goes through the guide
 * and login to MainActivity and stores the user's id and name; a login with an old stored date is
 * cleared and sent to login; a recent one reaches MainActivity directly.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cn.cymetra.nursdapp.activity.LoginActivity;
import com.cn.cymetra.nursdapp.activity.SplashActivity;
import com.cn.cymetra.nursdapp.utils.MyConstants;

import org.junit.Test;

/** The start: splash, the guide on a first run, login, the main screen; and the 60-day rule. */
public class StartTest extends AppTestCase {

	@Test
	public void firstRunGoesThroughGuideAndLoginToMain() {
		MainActivity main = startAs("13800000001");
		// The default true makes a missing key fail the check.
		assertEquals(false, prefs().getBoolean(MyConstants.KEY_isFirstRunning, true));
		assertEquals("1", prefs().getString(MyConstants.KEY_USER_ID, null));
		assertEquals("张三", prefs().getString(MyConstants.KEY_USER_NAME, null));
		assertTrue(texts(main.getWindow().getDecorView()).contains("医嘱"));
	}

	@Test
	public void loginOlderThanSixtyDaysIsClearedAndAskedAgain() {
		login("1", "13800000001");
		prefs().edit().putBoolean(MyConstants.KEY_isFirstRunning, false)
				.putString(MyConstants.KEY_LONGING_TIME, "20000101").commit();
		launch(SplashActivity.class, new Intent());
		follow(LoginActivity.class);
		assertEquals(null, prefs().getString(MyConstants.KEY_USER_ID, null));
	}

	@Test
	public void recentLoginGoesStraightToMain() {
		login("1", "13800000001");
		// Without this flag the splash would take the first-run path through the guide.
		prefs().edit().putBoolean(MyConstants.KEY_isFirstRunning, false).commit();
		launch(SplashActivity.class, new Intent());
		follow(MainActivity.class);
	}
}
