/*
 * Robolectric test of binding an inviter by invitation code for a freshly registered user, checked
 * both on the screen and through TestServer. The test walks the full cycle: a wrong code, the
 * right code, a second bind attempt, reopening the screen to see the inviter and the bind date,
 * and unbinding. The inviter's fan list is checked after binding and again after unbinding.
 */
package com.android.xinghua.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

	/** Clicks 确认 in the latest dialog, then waits for the toast. */
	private static void confirm(String toast) throws Exception {
		// Each bind or unbind asks for confirmation in a dialog whose neutral button confirms, and
		// the result arrives as a toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();
		TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bindsAnInviterByCodeShowsItAndUnbinds() throws Exception {
		TestServer.start();
		// A new phone on each run gives a user with no inviter yet; the fan list check looks for
		// the name u plus the phone.
		String phone = TestServer.newPhone(), name = "u" + phone;
		TestServer.register(phone, null);
		String token = TestServer.login(phone, "pw1");
		BindActivity activity = Robolectric.buildActivity(BindActivity.class).setup().get();
		EditText code = activity.findViewById(R.id.bind_edtv);
		TextView button = activity.findViewById(R.id.bind_bt);
		code.setText("NOSUCH");
		button.performClick();
		confirm("邀请码错误");
		// DEMO03 binds xiaoming, who shows as the inviter below.
		code.setText("DEMO03");
		button.performClick();
		confirm("绑定成功");
		assertEquals("已绑定", button.getText().toString());
		// Once bound, a further click is refused at once with a toast, before any dialog.
		button.performClick();
		assertEquals("只能绑定一个邀请人", ShadowToast.getTextOfLatestToast());

		// Opened again, the screen shows the bound inviter with the date of binding.
		final BindActivity again = Robolectric.buildActivity(BindActivity.class).setup().get();
		// The bound inviter loads asynchronously, and the layout turning visible shows it has
		// arrived.
		TestServer.waitFor(() -> again.findViewById(R.id.bind_layout).getVisibility() == View.VISIBLE);
		String date = new JSONObject(TestServer.post("/Account/MyRecommend/0", token)).getString("Recommd_dt");
		assertEquals("xiaoming", ((TextView) again.findViewById(R.id.bind_name)).getText().toString());
		// Expects the server's Recommd_dt as formatted by Util.formatDateAndTime.
		assertEquals(Util.formatDateAndTime(date), ((TextView) again.findViewById(R.id.bind_data)).getText().toString());
		assertEquals("已绑定", ((TextView) again.findViewById(R.id.bind_bt)).getText().toString());
		assertFalse(again.findViewById(R.id.bind_edtv).isEnabled());
		// A raw login request as xiaoming supplies the inviter's token for reading its fan list.
		String inviter = new JSONObject(TestServer.post("/Account/login/0", "", "loginID", "xiaoming", "Password",
				"654321")).getString("token");
		assertTrue(TestServer.post("/Account/MyFans/0", inviter).contains("\"" + name + "\""));

		// Clicking the shown inviter starts unbinding.
		again.findViewById(R.id.bind_layout).performClick();
		confirm("解绑成功");
		assertEquals(View.GONE, again.findViewById(R.id.bind_layout).getVisibility());
		assertEquals("绑定", ((TextView) again.findViewById(R.id.bind_bt)).getText().toString());
		assertTrue(again.findViewById(R.id.bind_edtv).isEnabled());
		// After unbinding, the server lists no inviter and xiaoming's fans no longer include the
		// user.
		assertEquals("[]", TestServer.post("/Account/MyRecommend/0", token));
		assertFalse(TestServer.post("/Account/MyFans/0", inviter).contains("\"" + name + "\""));
	}
}
