/*
 * Robolectric tests of the account screens and of the splash update, run against the server object
 * and helpers of AppTestCase. Each test drives views by id, types into fields through type, and
 * waits on asynchronous work with await. It then checks toasts, started activities, dialogs,
 * server records and preferences. updateDialog raises the server's app version so the splash
 * offers an update, and dialogWith finds the custom dialog now showing.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.ForgetActivity;
import com.cn.cymetra.nursdapp.activity.GuideLogoAvtivity;
import com.cn.cymetra.nursdapp.activity.LoginActivity;
import com.cn.cymetra.nursdapp.activity.PwdSuccess;
import com.cn.cymetra.nursdapp.activity.RegisterActivity;
import com.cn.cymetra.nursdapp.activity.SplashActivity;
import com.cn.cymetra.nursdapp.utils.MyConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.smssdk.SMSSDK;

/** Accounts and the app update: register, login, forgotten password, the splash's update dialog. */
public class AccountsTest extends AppTestCase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private AlertDialog updateDialog() {
		// Setting the stored version to 2 makes the splash offer the update that this helper waits
		// for.
		server.db.getAsJsonObject("app").addProperty("version", 2);
		launch(SplashActivity.class, new Intent());
		return await(ShadowAlertDialog::getLatestAlertDialog);
	}

	/** The dialog now showing whose layout has the view. */
	private Dialog dialogWith(int id) {
		return await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Returns null until a showing dialog with that view exists, so await keeps polling;
			// an older dialog without the view is passed over.
			return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
		});
	}

	/** The screens of earlier tests are never destroyed: drop their SMS handlers as onDestroy would. */
	@Before
	public void dropOldSmsHandlers() {
		SMSSDK.unregisterAllEventHandler();
	}

	@Test
	public void newerVersionDownloadsTheApkAndAsksToInstallIt() {
		// The positive button starts the download; the install intent is only started after it
		// finishes.
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		File apk = new File(Environment.getExternalStorageDirectory(), "小兔陪护.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The file holds 16 * 1024 bytes and the progress max is 16, one step per 1024 bytes.
		assertEquals(16 * 1024, apk.length());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).findFirst().get();
		// The progress dialog must be dismissed once the download is done.
		assertFalse(progress.isShowing());
		assertEquals(16, progress.getMax());
	}

	@Test
	public void cancellingTheUpdateGoesOnAsUsual() {
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Declining leads on to the guide screen, as when no update is offered.
		follow(GuideLogoAvtivity.class);
	}

	@Test
	public void registerFromLoginCreatesTheAccount() {
		launch(LoginActivity.class, new Intent()).findViewById(R.id.tv_regist).performClick();
		RegisterActivity reg = follow(RegisterActivity.class);
		type(reg, R.id.ed_phone, "13900000009");
		reg.findViewById(R.id.bt_verify).performClick();
		// getLastCode gives the code just sent to that number, so the form gets the right one.
		type(reg, R.id.ed_verfy_num, SMSSDK.getLastCode("13900000009"));
		type(reg, R.id.ed_userpassword, "654321");
		type(reg, R.id.ed_again_pwd, "654321");
		reg.findViewById(R.id.tv_agreement).performClick();
		// Opening the agreement and pressing its button is what ticks the agree box, as the next
		// line checks.
		dialogWith(R.id.btn_agreement).findViewById(R.id.btn_agreement).performClick();
		assertTrue(((CheckBox) reg.findViewById(R.id.btn_agree)).isChecked());
		reg.findViewById(R.id.bt_submit).performClick();
		// The success dialog's return button leads back to the login screen.
		dialogWith(R.id.bt_return_loging).findViewById(R.id.bt_return_loging).performClick();
		follow(LoginActivity.class);
		// The new account is stored with the password exactly as typed.
		assertEquals("654321", server.find("users", "phone", "13900000009").get("password").getAsString());
	}

	@Test
	public void registerRefusesMismatchedPasswordsNoAgreementAWrongCodeATakenPhoneAndNoServer() throws Exception {
		RegisterActivity reg = launch(RegisterActivity.class, new Intent());
		type(reg, R.id.ed_phone, "13800000002");
		reg.findViewById(R.id.bt_verify).performClick();
		// A leading "0" makes the code wrong; it is only caught after the two local checks below.
		type(reg, R.id.ed_verfy_num, "0" + SMSSDK.getLastCode("13800000002"));
		type(reg, R.id.ed_userpassword, "654321");
		// A different confirmation is the first thing refused, before the agreement check.
		type(reg, R.id.ed_again_pwd, "654320");
		reg.findViewById(R.id.bt_submit).performClick();
		assertEquals("两次输入的不一样！", lastToast());
		type(reg, R.id.ed_again_pwd, "654321");
		reg.findViewById(R.id.bt_submit).performClick();
		assertEquals("请先同意用户注册声明！", lastToast());
		((CheckBox) reg.findViewById(R.id.btn_agree)).setChecked(true);
		// With both local checks passed, the wrong code is refused next.
		reg.findViewById(R.id.bt_submit).performClick();
		await(() -> "手机号或验证码不正确！".equals(lastToast()));
		// After pending work settles, the register request must never have been sent for a wrong
		// code.
		settle(300);
		assertFalse(requested("User/reg"));
		type(reg, R.id.ed_verfy_num, SMSSDK.getLastCode("13800000002"));
		reg.findViewById(R.id.bt_submit).performClick();
		// The right code for a phone that is already registered brings the failure dialog with the
		// server's message.
		Dialog failure = dialogWith(R.id.bt_return_register);
		assertEquals("该手机号已注册", ((TextView) failure.findViewById(R.id.tv_tip)).getText().toString());
		failure.findViewById(R.id.bt_return_register).performClick();
		assertFalse(failure.isShowing());
		// Closing the failure dialog keeps the register screen open for another try.
		assertFalse(reg.isFinishing());
		// The existing account's password is left unchanged.
		assertEquals("123456", server.find("users", "phone", "13800000002").get("password").getAsString());
		// With the network cut, the same submit gives the connection-error toast.
		offline(() -> reg.findViewById(R.id.bt_submit).performClick());
		await(() -> "网络连接异常！".equals(lastToast()));
	}

	@Test
	public void loginWithWrongPasswordOrUnknownPhoneStays() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.ed_username, "13800000001");
		type(login, R.id.ed_userpassword, "000000");
		login.findViewById(R.id.bt_loging).performClick();
		await(() -> "密码错误".equals(lastToast()));
		type(login, R.id.ed_username, "13999999999");
		login.findViewById(R.id.bt_loging).performClick();
		await(() -> "用户不存在".equals(lastToast()));
		assertFalse(login.isFinishing());
		// No screen was started and no user id was stored for either failed login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(prefs().getString(MyConstants.KEY_USER_ID, null));
	}

	@Test
	public void forgottenPasswordChangesItAndClearsTheStoredUser() {
		login("1", "13800000001");
		launch(LoginActivity.class, new Intent()).findViewById(R.id.bt_forget).performClick();
		ForgetActivity forget = follow(ForgetActivity.class);
		type(forget, R.id.ed_phone, "13800000001");
		forget.findViewById(R.id.bt_verify).performClick();
		type(forget, R.id.ed_verify, SMSSDK.getLastCode("13800000001"));
		// A password with & and + shows those characters reach the server intact, since the login
		// below succeeds with it.
		type(forget, R.id.ed_userpassword, "abc&12+");
		type(forget, R.id.ed_userpassword_two, "abc&12+");
		forget.findViewById(R.id.bt_loging).performClick();
		follow(PwdSuccess.class).findViewById(R.id.bt_return_loging).performClick();
		// Finishing the reset has cleared the stored user id.
		assertNull(prefs().getString(MyConstants.KEY_USER_ID, null));
		LoginActivity login = follow(LoginActivity.class);
		type(login, R.id.ed_username, "13800000001");
		type(login, R.id.ed_userpassword, "123456");
		login.findViewById(R.id.bt_loging).performClick();
		// The old password is now refused.
		await(() -> "密码错误".equals(lastToast()));
		type(login, R.id.ed_userpassword, "abc&12+");
		login.findViewById(R.id.bt_loging).performClick();
		follow(MainActivity.class);
		// Logging in with the new password stores the user id again.
		assertEquals("1", prefs().getString(MyConstants.KEY_USER_ID, null));
	}

	@Test
	public void forgottenPasswordNeedsTheSentCode() {
		ForgetActivity forget = launch(ForgetActivity.class, new Intent());
		type(forget, R.id.ed_phone, "13800000001");
		forget.findViewById(R.id.bt_verify).performClick();
		// The leading "0" makes the code wrong while keeping it the same form.
		type(forget, R.id.ed_verify, "0" + SMSSDK.getLastCode("13800000001"));
		type(forget, R.id.ed_userpassword, "abc123");
		type(forget, R.id.ed_userpassword_two, "abc123");
		forget.findViewById(R.id.bt_loging).performClick();
		await(() -> "手机号或验证码不正确！".equals(lastToast()));
		settle(300);
		// No reset request was sent and the password is unchanged.
		assertFalse(requested("User/rePass"));
		assertEquals("123456", server.find("users", "phone", "13800000001").get("password").getAsString());
	}
}
