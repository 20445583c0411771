package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.cn.cymetra.nursdapp.activity.GuideLogoAvtivity;
import com.cn.cymetra.nursdapp.activity.LoginActivity;
import com.cn.cymetra.nursdapp.activity.SplashActivity;
import com.cn.cymetra.nursdapp.utils.MyConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend stand-in for each test, reached through the proxy
 * setting, and the app's screens followed the way Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendServer server;
	private final Map<String, ActivityController<? extends Activity>> tasks = new HashMap<>();

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start();
		// Each test is a new install of the app: Glide's static singletons forget earlier pictures.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
		manager.setAccessible(true);
		manager.set(RequestManagerRetriever.get(), null);
		Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
		diskCache.setAccessible(true);
		diskCache.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
	}

	/** Stores a logged-in user as login does. */
	protected void login(String id, String phone) {
		prefs().edit().putString(MyConstants.KEY_USER_ID, id).putString(MyConstants.KEY_USER_PHONE, phone)
				.putString(MyConstants.KEY_LONGING_TIME, new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()))
				.putString(MyConstants.KEY_USER_NAME, "张三").putString(MyConstants.KEY_USER_AGE, "30")
				.putString(MyConstants.KEY_USER_SEX, "2").commit();
	}

	/** Starts the app from the launcher on a first run and logs in with the seed account of the phone. */
	protected MainActivity startAs(String phone) {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		launch(SplashActivity.class, launcher);
		follow(GuideLogoAvtivity.class).findViewById(R.id.btn_go).performClick();
		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.ed_username)).setText(phone);
		((EditText) login.findViewById(R.id.ed_userpassword)).setText("123456");
		login.findViewById(R.id.bt_loging).performClick();
		return follow(MainActivity.class);
	}

	/**
	 * Runs the main looper until the condition holds, waiting for the app's background work; a
	 * condition that throws (a screen still being built) is tried again.
	 */
	protected <T> T await(Supplier<T> condition) {
		long end = System.currentTimeMillis() + 30000;
		RuntimeException last = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = null;
			try {
				value = condition.get();
			} catch (RuntimeException e) {
				last = e;
			}
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out", last);
	}

	/** Whether the backend stand-in has answered a request whose path and query hold the text. */
	protected boolean requested(String part) {
		synchronized (server.requests) {
			return server.requests.stream().anyMatch(r -> r.contains(part));
		}
	}

	/** Runs the main looper for a while, for work that shows no sign when it is done. */
	protected void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		await(() -> System.currentTimeMillis() >= end);
	}

	/**
	 * Runs the action while the backend cannot be reached, as with a lost network, and lets its
	 * calls fail: the proxy setting points at a closed port, so no request goes to the code's hosts.
	 */
	protected void offline(Runnable action) throws IOException {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		action.run();
		settle(1000);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Launches an activity and brings it to the resumed state. */
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		tasks.put(type.getName(), controller);
		return controller.get();
	}

	/** Waits for the next started activity and starts it as Android would (singleTask gets onNewIntent). */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Class<T> expected) {
		Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNotNull(intent.getComponent());
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> running = tasks.get(expected.getName());
		if (running != null && expected == MainActivity.class) {
			running.newIntent(intent).restart().resume();
			return (T) running.get();
		}
		return launch(expected, intent);
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a view tree shows, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
