/*
 * Robolectric tests of the delivery address screens against the server's addresses table. Before
 * each test user "1" logs in and two addresses are added: a non-default one shown at row 0 and the
 * default one at row 1. The tests keep both JsonObjects to read later changes. list opens the
 * address list and waits until both rows have loaded; row builds a row view from the adapter; fill
 * types the three form fields.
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

import com.cn.cymetra.nursdapp.activity.AddressActivity;
import com.cn.cymetra.nursdapp.activity.AddressDetails;
import com.cn.cymetra.nursdapp.activity.AddressEdit;
import com.cn.cymetra.nursdapp.activity.AddressNew;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The delivery addresses: list, details, edit, add, delete, and the rules of their forms. */
public class AddressTest extends AppTestCase {

	/**
	 * These are the very objects put in the server table, so assertions read the stored state
	 * through them.
	 */
	private JsonObject other;
	private JsonObject home;

	@Before
	public void twoAddresses() {
		login("1", "13800000001");
		// Insertion order gives ids "1" and "2"; the delete test expects id=1 for this one.
		other = address("李四", "13912345678", "北京市东城区1号", "0");
		home = address("张三", "13800000001", "北京市朝阳区2号", "1");
	}

	@Test
	public void listMarksDefaultAndARowIsShownMaskedThenEdited() {
		ListView lv = list();
		// tv_show marks the default: hidden on the non-default row, shown on the default one.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_show).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tv_show).getVisibility());
		assertEquals("李四", text(row(lv, 0), R.id.tv_addressname));

		lv.performItemClick(row(lv, 0), 0, 0);
		AddressDetails details = follow(AddressDetails.class);
		// Details mask the last two digits: 13912345678 shows as 139123456**.
		assertEquals("139123456**", text(details.getWindow().getDecorView(), R.id.tv_phone));
		assertEquals("北京市东城区1号", text(details.getWindow().getDecorView(), R.id.tv_address));
		details.findViewById(R.id.btn_update).performClick();
		// Details close as the edit screen opens.
		assertTrue(details.isFinishing());

		AddressEdit edit = follow(AddressEdit.class);
		assertEquals("13912345678", ((EditText) edit.findViewById(R.id.ed_phone)).getText().toString());
		((EditText) edit.findViewById(R.id.ed_consignee)).setText("李小四");
		edit.findViewById(R.id.btn_save).performClick();
		await(() -> requested("recaddrUpdate"));
		assertEquals("李小四", other.get("name").getAsString());
		// A plain save keeps the address non-default.
		assertEquals("0", other.get("use").getAsString());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void addButtonSavesANewAddressAndTheDeleteIconRemovesOne() {
		ListView lv = list();
		lv.getRootView().findViewById(R.id.btn_default).performClick();
		AddressNew add = follow(AddressNew.class);
		fill(add, "王五", "15012345678", "北京市西城区3号");
		add.findViewById(R.id.btn_save).performClick();
		await(add::isFinishing);
		// Index 2, the third record, is the one just added after the two fixtures.
		JsonObject added = server.table("addresses").get(2).getAsJsonObject();
		// Joins the stored fields to check them in one comparison; use is "0" for a plain save.
		assertEquals("1|王五|15012345678|北京市西城区3号|0", String.join("|", added.get("uid").getAsString(),
				added.get("name").getAsString(), added.get("tel").getAsString(), added.get("addr").getAsString(),
				added.get("use").getAsString()));

		row(lv, 0).findViewById(R.id.im_del).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog the negative button is the one that confirms the delete.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> requested("recaddrDel.html?id=1"));
		assertFalse(server.table("addresses").contains(other));
		// The list drops the deleted row, leaving one.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void aDeleteTheServerRefusesBringsTheRowBack() {
		ListView lv = list();
		other.addProperty("id", "99"); // the server no longer knows id 1 and refuses its delete
		row(lv, 0).findViewById(R.id.im_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		lv.layout(0, 0, 480, 2000); // a layout pass while the delete is under way
		// The row taken out during the delete must come back once the server refuses, together
		// with the failure toast.
		await(() -> "抱歉，删除失败！".equals(lastToast()) && lv.getAdapter().getCount() == 2);
	}

	@Test
	public void savingAsDefaultLeavesOneDefaultPerUser() {
		AddressEdit edit = launch(AddressEdit.class, new Intent().putExtra(AddressDetails.SER_KEY, item(0)));
		edit.findViewById(R.id.btn_default).performClick();
		await(() -> requested("recaddrUpdate"));
		// Saving row 0 as default moves the mark: other becomes "1" and home "0".
		assertEquals("1|0", other.get("use").getAsString() + "|" + home.get("use").getAsString());

		AddressNew add = launch(AddressNew.class, new Intent());
		fill(add, "王五", "15012345678", "北京市西城区3号");
		add.findViewById(R.id.btn_default).performClick();
		assertEquals("设为默认", lastToast());
		await(add::isFinishing);
		// A new default address clears the mark on both earlier ones.
		assertEquals("0|0", other.get("use").getAsString() + "|" + home.get("use").getAsString());
		assertEquals("1", server.table("addresses").get(2).getAsJsonObject().get("use").getAsString());
	}

	@Test
	public void formsCheckTheirFieldsAndThePhonePatternBeforeSending() {
		AddressNew add = launch(AddressNew.class, new Intent());
		// Each case is name, phone, address and expected toast. A 10-digit phone and one starting
		// with 16 fail the pattern, and both buttons must refuse each case.
		String[][] cases = { { "", "15012345678", "地址", "收货人不能为空！" }, { "王五", "", "地址", "手机号不能为空！" },
				{ "王五", "1501234567", "地址", "手机号格式不正确！" }, { "王五", "16012345678", "地址", "手机号格式不正确！" },
				{ "王五", "15012345678", "", "地址不能为空！" } };
		for (String[] c : cases) {
			fill(add, c[0], c[1], c[2]);
			add.findViewById(R.id.btn_save).performClick();
			assertEquals(c[3], lastToast());
			add.findViewById(R.id.btn_default).performClick();
			assertEquals(c[3], lastToast());
		}
		assertFalse(add.isFinishing());

		AddressEdit edit = launch(AddressEdit.class, new Intent().putExtra(AddressDetails.SER_KEY, item(0)));
		((EditText) edit.findViewById(R.id.ed_consignee)).setText("");
		edit.findViewById(R.id.btn_default).performClick();
		assertEquals("收货人不能为空！", lastToast());
		assertFalse(edit.isFinishing());
		settle(300);
		// No add or update was sent, and home is still the default.
		assertFalse(requested("recaddrAdd") || requested("recaddrUpdate"));
		assertEquals("1", home.get("use").getAsString());
	}

	/** AddressActivity with the user's two addresses loaded. */
	private ListView list() {
		AddressActivity activity = launch(AddressActivity.class, new Intent());
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		// Loading is asynchronous, so wait until both rows are in the adapter.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		return lv;
	}

	/** The address as the list's reply carries it. */
	private java.io.Serializable item(int i) {
		ListView lv = list();
		// The item in the Serializable form the detail and edit screens take through SER_KEY.
		return (java.io.Serializable) lv.getAdapter().getItem(i);
	}

	private static View row(ListView lv, int i) {
		// Builds a fresh row with no recycled view, enough to read its fields.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void fill(android.app.Activity form, String name, String phone, String addr) {
		((EditText) form.findViewById(R.id.ed_consignee)).setText(name);
		((EditText) form.findViewById(R.id.ed_phone)).setText(phone);
		((EditText) form.findViewById(R.id.ed_address)).setText(addr);
	}

	private JsonObject address(String name, String tel, String addr, String use) {
		JsonObject a = new JsonObject();
		// The id is one more than the table size at insert time.
		a.addProperty("id", String.valueOf(server.table("addresses").size() + 1));
		a.addProperty("uid", "1");
		a.addProperty("name", name);
		a.addProperty("tel", tel);
		a.addProperty("addr", addr);
		a.addProperty("use", use);
		server.table("addresses").add(a);
		return a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
