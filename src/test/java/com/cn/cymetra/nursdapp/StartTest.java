package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cn.cymetra.nursdapp.activity.GuideLogoAvtivity;
import com.cn.cymetra.nursdapp.activity.LoginActivity;
import com.cn.cymetra.nursdapp.activity.SplashActivity;
import com.cn.cymetra.nursdapp.utils.MyConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, the guide on a first run, login, the main screen; and the 60-day rule. */
public class StartTest extends AppTestCase {

	@Test
	public void firstRunGoesThroughGuideAndLoginToMain() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		launch(SplashActivity.class, launcher);
		follow(GuideLogoAvtivity.class).findViewById(R.id.btn_go).performClick();
		assertEquals(false, prefs().getBoolean(MyConstants.KEY_isFirstRunning, true));
		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.ed_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.ed_userpassword)).setText("123456");
		login.findViewById(R.id.bt_loging).performClick();
		MainActivity main = follow(MainActivity.class);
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
		prefs().edit().putBoolean(MyConstants.KEY_isFirstRunning, false).commit();
		launch(SplashActivity.class, new Intent());
		follow(MainActivity.class);
	}
}
