package com.cn.cymetra.nursdapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.cn.cymetra.nursdapp.activity.GuideLogoAvtivity;
import com.cn.cymetra.nursdapp.activity.LoginActivity;
import com.cn.cymetra.nursdapp.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the backend stand-in, then the launcher activity through the manifest's
 * launcher intent, the guide, login with the seed account and the main screen, whose texts are
 * printed and whose picture is written to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		launch(SplashActivity.class, launcher);
		follow(GuideLogoAvtivity.class).findViewById(R.id.btn_go).performClick();
		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.ed_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.ed_userpassword)).setText("123456");
		login.findViewById(R.id.bt_loging).performClick();
		MainActivity main = follow(MainActivity.class);
		await(() -> requested("bannerList"));
		settle(1500); // the banner images arrive
		View screen = main.getWindow().getDecorView();
		System.out.println("Main screen shows: " + texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}
}
