/*
 * Tests the linked family members that PatientList shows from the user centre. Helpers seed user
 * 1's links into the family table and open the list from the intent UserDataActivity starts. Rows
 * are read after a forced measure and layout, and the member in use is the row whose tv_show is
 * visible. The list is kept in an ActivityController, so a test can stop it while a child screen
 * runs and resume it afterwards; the tests expect the resumed list to show the changed links.
 * Stored links are compared as "fid:use" strings in table order.
 */
package com.cn.cymetra.nursdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.activity.PatientList;
import com.cn.cymetra.nursdapp.activity.PatientRelevance;
import com.cn.cymetra.nursdapp.activity.PatientSet;
import com.cn.cymetra.nursdapp.activity.RelationRelevance;
import com.cn.cymetra.nursdapp.activity.Relevance_select;
import com.cn.cymetra.nursdapp.activity.UserDataActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The linked family members of the user centre: the list, the one in use, linking and unlinking. */
public class LinkedPatientsTest extends AppTestCase {

	/**
	 * Set by openList and needed by rows, away and back, so openList must run first.
	 */
	private ActivityController<PatientList> list;

	@Before
	public void user() {
		login("1", "13800000001");
	}

	/** A link of user 1 on the stand-in, as E16 stores it. */
	private void link(String fid, String use) {
		// A use value of "1" marks the member in use: link("2", "1") shows as the starred row.
		JsonObject o = new JsonObject();
		o.addProperty("uid", "1");
		o.addProperty("fid", fid);
		o.addProperty("use", use);
		server.table("family").add(o);
	}

	/** The links of user 1 on the stand-in as "fid:use" pairs. */
	private String links() {
		// For example, member 2 in use and member 3 not give "2:1,3:0". With no links the result
		// is an empty string.
		StringBuilder sb = new StringBuilder();
		server.where("family", "uid", "1").forEach(e -> sb.append(sb.length() > 0 ? "," : "")
				.append(e.getAsJsonObject().get("fid").getAsString()).append(':')
				.append(e.getAsJsonObject().get("use").getAsString()));
		return sb.toString();
	}

	/** Opens the list from the user centre. */
	private PatientList openList() {
		launch(UserDataActivity.class, new Intent()).findViewById(R.id.ly_relevance).performClick();
		Intent next = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The activity is built from the captured intent so the test keeps its controller for the
		// later lifecycle calls.
		list = Robolectric.buildActivity(PatientList.class, next).setup();
		return list.get();
	}

	private ListView rows() {
		ListView lv = (ListView) list.get().findViewById(R.id.lv);
		// Without a measure and layout the ListView creates no child views and getChildCount is 0.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	/** The rows the list shows, the one in use marked with "*". */
	private String shown() {
		// Idling the main looper first applies any posted list update before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = rows();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			sb.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.tv_name)).getText());
			sb.append(row.findViewById(R.id.tv_show).getVisibility() == View.VISIBLE ? "*" : "");
		}
		return sb.toString();
	}

	private void awaitShown(String rows) {
		await(() -> rows.equals(shown()));
	}

	/** Leaves the list for a started screen and, later, comes back to it. */
	private void away() {
		// Only pause and stop run here. The activity is not destroyed, so back can bring back the
		// same instance.
		list.pause().stop();
	}

	private void back() {
		list.restart().resume();
	}

	@Test
	public void rowSetsTheMemberInUseAndTheListMarksIt() {
		link("2", "1");
		link("3", "0");
		openList();
		awaitShown("李四*,王五");
		// Clicking row 1 opens PatientSet for that member. Confirming there moves the in-use mark,
		// changing the links from 2:1,3:0 to 2:0,3:1.
		rows().performItemClick(rows().getChildAt(1), 1, 0);
		away();
		PatientSet set = follow(PatientSet.class);
		assertEquals("王五", ((TextView) set.findViewById(R.id.tv_name)).getText().toString());
		set.findViewById(R.id.bt_confirm).performClick();
		await(set::isFinishing);
		assertEquals("2:0,3:1", links());
		back();
		awaitShown("李四,王五*");
	}

	@Test
	public void aFailedReloadKeepsTheListItShows() throws Exception {
		link("2", "1");
		openList();
		awaitShown("李四*");
		away();
		// The reload on return fails, yet the list keeps its row and the row still opens
		// PatientSet.
		offline(this::back);
		assertEquals("网络连接异常，请重新加载！", lastToast());
		assertEquals("李四*", shown());
		rows().performItemClick(rows().getChildAt(0), 0, 0);
		assertEquals(PatientSet.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteAsksThenUnlinks() {
		link("2", "1");
		openList();
		awaitShown("李四*");
		rows().getChildAt(0).findViewById(R.id.im_del).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除吗？", shadowOf(ask).getMessage().toString());
		// The positive button leaves the link in place. The negative button is the one that
		// removes the row and sends relationFamilyDel.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("李四*", shown());
		rows().getChildAt(0).findViewById(R.id.im_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("", shown());
		await(() -> requested("relationFamilyDel.html?uid=1&fid=2"));
		assertEquals("", links());
	}

	@Test
	public void addLinksTheRelativeByPhoneWhoIsThenInUse() {
		link("3", "1");
		// Linking a relative by phone clears the in-use mark of the existing link (3:1 becomes
		// 3:0), and the new link 2 becomes the one in use.
		openList().findViewById(R.id.btn_default).performClick();
		away();
		Relevance_select select = follow(Relevance_select.class);
		select.findViewById(R.id.bt_relation).performClick();
		assertTrue(select.isFinishing());
		RelationRelevance relation = follow(RelationRelevance.class);
		((EditText) relation.findViewById(R.id.et_phone)).setText("13800000002");
		relation.findViewById(R.id.bt_submit).performClick();
		await(relation::isFinishing);
		assertEquals("3:0,2:1", links());
		back();
		awaitShown("王五,李四*");
	}

	@Test
	public void anUnknownPhoneIsRefused() {
		// A phone that matches no user sends the request but neither finishes the screen nor
		// stores a link. The user's own phone then links fid 1 and sets it in use.
		Relevance_select select = launch(Relevance_select.class, new Intent());
		select.findViewById(R.id.bt_self).performClick();
		PatientRelevance self = follow(PatientRelevance.class);
		EditText phone = (EditText) self.findViewById(R.id.et_phone);
		phone.setText("13900000000");
		self.findViewById(R.id.bt_submit).performClick();
		await(() -> requested("tel=13900000000"));
		settle(300);
		assertFalse(self.isFinishing());
		assertEquals("", links());
		phone.setText("13800000001");
		self.findViewById(R.id.bt_submit).performClick();
		await(self::isFinishing);
		assertEquals("1:1", links());
	}
}
