/*
 * Drives the user centre against the test `server`. The profile screen reads the user, and the
 * edit helper walks profile to editor and back. Then the tests check the saved values both on the
 * server and in the preferences, with sex shown as a label but stored as a code. Further tests
 * cover a failed save, data approval, the care application dialog and the address entry.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.AddressActivity;
import com.cn.cymetra.nursdapp.activity.ApplySet;
import com.cn.cymetra.nursdapp.activity.DataApprove;
import com.cn.cymetra.nursdapp.activity.UserDataActivity;
import com.cn.cymetra.nursdapp.activity.UserDataUpdate;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user centre: the profile and its editor, data approval, care application, addresses. */
public class UserCentreTest extends AppTestCase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the editor from the profile, saves the entered values and returns to the profile. */
	private UserDataActivity edit(UserDataActivity profile, String name, String sex, String age, String address) {
		// The profile finishes as it opens the editor, so the editor is built from the intent
		// taken from the shadow application.
		profile.findViewById(R.id.btn_update).performClick();
		assertTrue(profile.isFinishing());
		Intent next = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ActivityController<UserDataUpdate> editor = Robolectric.buildActivity(UserDataUpdate.class, next).setup();
		UserDataUpdate e = editor.get();
		((EditText) e.findViewById(R.id.ed_name)).setText(name);
		((EditText) e.findViewById(R.id.ed_sex)).setText(sex);
		((EditText) e.findViewById(R.id.ed_age)).setText(age);
		((EditText) e.findViewById(R.id.ed_address)).setText(address);
		e.findViewById(R.id.btn_save).performClick();
		// Saving finishes the editor only after the server accepts the change.
		await(e::isFinishing);
		// Pausing the finished editor is what lets the profile be started again; without the
		// pause, follow finds no new activity.
		editor.pause();
		return follow(UserDataActivity.class);
	}

	@Test
	public void profileEditIsSavedOnTheServerAndShown() {
		login("1", "13800000001");
		UserDataActivity profile = launch(UserDataActivity.class, new Intent());
		assertEquals("张三", text(profile, R.id.tv_userName));
		assertEquals("男", text(profile, R.id.tv_sex));
		assertEquals("30", text(profile, R.id.tv_age));
		profile.findViewById(R.id.ly_money).performClick();
		// This entry only shows a toast.
		assertEquals("此功能尚未开发尽请期待！", lastToast());

		profile = edit(profile, "赵六", "女", "41", "上海市浦东新区");
		assertEquals("赵六", text(profile, R.id.tv_name));
		assertEquals("女", text(profile, R.id.tv_sex));
		assertEquals("41", text(profile, R.id.tv_age));
		assertEquals("上海市浦东新区", text(profile, R.id.tv_address));
		JsonObject user = server.find("users", "id", "1");
		// Sex is saved as a code: the label entered as "女" is stored as "1".
		assertEquals("赵六|41|1|上海市浦东新区", user.get("name").getAsString() + "|" + user.get("age").getAsString()
				+ "|" + user.get("sex").getAsString() + "|" + user.get("address").getAsString());
		// The preferences hold the same code as the server.
		assertEquals("1", prefs().getString(MyConstants.KEY_USER_SEX, null));
	}

	@Test
	public void sexCodesMapToLabelsAndBack() {
		login("2", "13800000002");
		// Code "3" shows as 保密 and code "1" as 女.
		prefs().edit().putString(MyConstants.KEY_USER_SEX, "3").commit();
		assertEquals("保密", text(launch(UserDataActivity.class, new Intent()), R.id.tv_sex));
		prefs().edit().putString(MyConstants.KEY_USER_SEX, "1").commit();
		UserDataActivity profile = launch(UserDataActivity.class, new Intent());
		assertEquals("女", text(profile, R.id.tv_sex));
		profile = edit(profile, "李四", "男", "58", "");
		assertEquals("男", text(profile, R.id.tv_sex));
		// Saving 男 stores code "2" on the server and in the preferences.
		assertEquals("2", server.find("users", "id", "2").get("sex").getAsString());
		assertEquals("2", prefs().getString(MyConstants.KEY_USER_SEX, null));
		prefs().edit().putString(MyConstants.KEY_USER_SEX, "3").commit();
		profile = edit(profile, "李四", "保密", "58", "");
		assertEquals("保密", text(profile, R.id.tv_sex));
		// Saving 保密 stores code "3".
		assertEquals("3", server.find("users", "id", "2").get("sex").getAsString());
	}

	@Test
	public void editorStaysWhenSavingFailsAndOpensNoProfileWhenPaused() throws Exception {
		login("1", "13800000001");
		ActivityController<UserDataUpdate> editor = Robolectric.buildActivity(UserDataUpdate.class, new Intent()).setup();
		// The save runs with the network failing, so the editor shows the error toast and stays
		// open.
		offline(() -> editor.get().findViewById(R.id.btn_save).performClick());
		await(() -> "网络连接异常！".equals(lastToast()));
		editor.pause();
		// After a failed save a pause starts no profile.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void dataApprovalShowsTheNameAndCareApplicationSucceeds() {
		login("1", "13800000001");
		UserDataActivity profile = launch(UserDataActivity.class, new Intent());
		profile.findViewById(R.id.ly_approve).performClick();
		assertEquals("张三", text(follow(DataApprove.class), R.id.tv_name));

		profile.findViewById(R.id.ly_apply).performClick();
		ApplySet apply = follow(ApplySet.class);
		((EditText) apply.findViewById(R.id.et_content)).setText("夜间看护");
		apply.findViewById(R.id.bt_submit).performClick();
		// await polls until a dialog has been created.
		Dialog dialog = await(ShadowDialog::getLatestDialog);
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("申请成功"));
		dialog.findViewById(R.id.btn_failure_affirm).performClick();
		// The dialog's button closes it and finishes the application screen.
		assertTrue(!dialog.isShowing() && apply.isFinishing());
	}

	@Test
	public void addressesEntryOpensTheAddressList() {
		login("1", "13800000001");
		launch(UserDataActivity.class, new Intent()).findViewById(R.id.ly_address).performClick();
		// The click only starts AddressActivity, which is checked through the started intent's
		// component.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), next.getComponent().getClassName());
	}
}
