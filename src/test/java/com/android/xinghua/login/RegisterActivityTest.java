/*
 * Robolectric tests of the registration screen. fill() types the name, password, confirmation and
 * phone and clicks register. assertMarks reads the tick or cross drawable beside each field
 * together with the latest toast. confirm() presses 确认 in the confirmation dialog, which must
 * happen before anything is sent. Each test opens the screen after starting TestServer and logging
 * out, so Variable.USER_TOKEN starts empty, and each test awaits the server's outcome with
 * TestServer.waitFor.
 */
package com.android.xinghua.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Resource ids of the two mark drawables, compared with the id each mark's background was
	 * created from.
	 */
	private static final int TICK = R.drawable.tick_green, CROSS = R.drawable.cross_red;

	private static RegisterActivity open() throws Exception {
		TestServer.start();
		TestServer.logout();
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private static void fill(RegisterActivity a, String name, String pw, String pw2, String phone) {
		((EditText) a.findViewById(R.id.user_name)).setText(name);
		((EditText) a.findViewById(R.id.user_password)).setText(pw);
		((EditText) a.findViewById(R.id.user_confirm_password)).setText(pw2);
		((EditText) a.findViewById(R.id.user_phone_number)).setText(phone);
		a.findViewById(R.id.bt_sure_register).performClick();
	}

	/** The marks of name, password, confirmation and phone: tick or cross resource ids. */
	private static void assertMarks(RegisterActivity a, String toast, int... marks) {
		// A null toast means no toast has been shown, which is the case when every check passes.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		int[] ids = { R.id.img_user_name, R.id.img_user_password, R.id.img_user_confirm_password,
				R.id.img_user_phone_number };
		// Only as many marks as are given get checked, so a shorter list skips the later fields.
		for (int i = 0; i < marks.length; i++) {
			assertEquals("mark " + i, marks[i],
					shadowOf(a.findViewById(ids[i]).getBackground()).getCreatedFromResId());
		}
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button carries the 确认 label, so clicking it is what confirms the
		// registration.
		assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void newPhoneRegistersAndLogsIn() throws Exception {
		final RegisterActivity a = open();
		// Builds an 11-digit phone: 139 plus eight digits. floorMod keeps the remainder between 0
		// and 99999999, so %08d always gives eight digits; for example, nanoTime 1234567890123
		// gives 13967890123.
		String phone = String.format("139%08d", Math.floorMod(System.nanoTime(), 100000000L));
		fill(a, "reg" + phone, "abcdef", "abcdef", phone);
		assertMarks(a, null, TICK, TICK, TICK, TICK);
		confirm();
		TestServer.waitFor(() -> a.isFinishing());
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, Variable.USER_INFO_BEAN.getMobilePhone());
		assertEquals("reg" + phone, Variable.USER_INFO_BEAN.getUserName());
	}

	@Test
	public void usedPhoneIsRefused() throws Exception {
		RegisterActivity a = open();
		// The test server must already know this phone, so it refuses the registration and no
		// token is set.
		fill(a, "someone", "abcdef", "abcdef", "13800000001");
		confirm();
		TestServer.waitFor(() -> "此手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Variable.USER_TOKEN);
	}

	@Test
	public void eachCheckShowsItsMarkAndToast() throws Exception {
		RegisterActivity a = open();
		fill(a, "", "abcdef", "abcdef", "13912345678");
		assertMarks(a, "请输入用户名", CROSS, TICK, TICK, TICK);
		// A three-letter password crosses the password mark; only the first two marks are checked
		// here.
		fill(a, "x", "abc", "abc", "13912345678");
		assertMarks(a, "密码不能低于6位", TICK, CROSS);
		fill(a, "x", "abcdef", "abcdeg", "13912345678");
		assertMarks(a, "两次输入的密码不一致", TICK, TICK, CROSS, TICK);
		fill(a, "x", "abcdef", "abcdef", "1391234567");
		assertMarks(a, "请输入11位手机号码", TICK, TICK, TICK, CROSS);
		// No confirmation dialog may have appeared while any check failed.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Only the first failing check speaks.
		fill(a, "", "abc", "", "12");
		// An empty name, a short password, an empty confirmation and a short phone still set every
		// mark, but only the name's toast is shown.
		assertMarks(a, "请输入用户名", CROSS, CROSS, TICK, CROSS);
	}
}
