/*
 * Robolectric tests drive the login screen against TestServer and cover typed credentials, the
 * name and password remembered in the "userinfo" preferences, QQ login through an activity result,
 * and the WeChat code that WXEntryActivity broadcasts back. Each test clears the server session
 * with TestServer.logout() before building the activity, or starts the server through open(). Each
 * test then polls TestServer.waitFor until the asynchronous answer appears, either as a toast or
 * as the activity finishing. A successful login is judged by the static Variable fields together
 * with the stored user_token, and the tests compare these two with each other.
 */
package com.android.xinghua.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.lantavel.classmate.R;
import com.android.lantavel.classmate.wxapi.WXEntryActivity;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LoginByQQActivityTest {

	/**
	 * Starts the test server before the activity is built and set up, so its creation and resume
	 * run against a reachable server.
	 */
	private static LoginByQQActivity open() throws Exception {
		TestServer.start();
		return Robolectric.buildActivity(LoginByQQActivity.class).setup().get();
	}

	/**
	 * Fills both fields, then clicks login. The empty-field toasts can be asserted right after the
	 * click, but any server answer must be awaited with waitFor.
	 */
	private static void type(Activity a, String name, String password) {
		((EditText) a.findViewById(R.id.loginPhone)).setText(name);
		((EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.loginBtn).performClick();
	}

	/**
	 * Reads the same preferences file the activity writes the remembered name, password and token
	 * into, through the application context.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	@Test
	public void loginRunsWaitingActionAndRemembersNameAndPassword() throws Exception {
		TestServer.start();
		TestServer.logout();
		// A one-element array lets the anonymous callback set a flag the test can read, since an
		// inner class can only capture effectively final locals.
		final boolean[] ran = { false };
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// With nobody logged in, checkLoginForCallBack does not run the callback at once but
		// launches the login screen. The test builds the activity from that launched intent, so
		// the waiting callback belongs to this login.
		new LoginUtil() {
			@Override
			public void loginForCallBack() {
				ran[0] = true;
			}
		}.checkLoginForCallBack(host);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginByQQActivity.class.getName(), started.getComponent().getClassName());
		final LoginByQQActivity a = Robolectric.buildActivity(LoginByQQActivity.class, started).setup().get();

		// A wrong password must show the failure toast, keep the screen open and leave the
		// callback unrun.
		type(a, "demo", "wrong");
		TestServer.waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertFalse(ran[0]);

		// The right password finishes the screen. Only after that are the token, the stored
		// user_token, the user name and the callback checked.
		type(a, "demo", "123456");
		TestServer.waitFor(() -> a.isFinishing());
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertFalse("".equals(Variable.USER_TOKEN));
		assertEquals(Variable.USER_TOKEN, prefs().getString("user_token", ""));
		assertEquals("demo", Variable.USER_INFO_BEAN.getUserName());
		assertTrue(ran[0]);

		// Clears the flag so that a replay of the callback on a second login screen would show up.
		ran[0] = false;
		// A fresh screen comes prefilled with the remembered name and password, because
		// remember_password was left at its default.
		LoginByQQActivity again = open();
		assertEquals("demo", ((EditText) again.findViewById(R.id.loginPhone)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.password)).getText().toString());
		// The waiting action ran once; a later login does not replay it.
		again.finish();
		assertFalse(ran[0]);
	}

	@Test
	public void emptyFieldsAskAndUncheckedPasswordIsNotRemembered() throws Exception {
		TestServer.logout();
		LoginByQQActivity a = open();
		type(a, "", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(a, "demo", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((CheckBox) a.findViewById(R.id.remember_password)).setChecked(false);
		type(a, "demo", "wrong");
		TestServer.waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("demo", prefs().getString("username", null));
		assertEquals(null, prefs().getString("password", null));
	}

	@Test
	public void qqAnswerLogsInAndSameOpenidReachesSameUser() throws Exception {
		// nanoTime makes the openid new on every run. The loop logs in twice with the same answer,
		// so the second pass must reach the account made by the first and yield the same EID.
		String answer = "{\"openid\":\"OPENID" + System.nanoTime() + "\",\"access_token\":\"AT\"}";
		String[] eids = new String[2];
		for (int i = 0; i < 2; i++) {
			TestServer.logout();
			final LoginByQQActivity a = open();
			a.findViewById(R.id.qq_layout).performClick();
			Intent toQQ = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals("com.tencent.mobileqq.action.LOGIN", toQQ.getAction());
			// Hands a result straight back as if QQ had answered, with the JSON under
			// key_response.
			shadowOf(a).receiveResult(toQQ, Activity.RESULT_OK, new Intent().putExtra("key_response", answer));
			TestServer.waitFor(() -> a.isFinishing());
			assertEquals(Variable.USER_TOKEN, prefs().getString("user_token", ""));
			eids[i] = Variable.USER_INFO_BEAN.getEID();
		}
		assertFalse("".equals(eids[0]));
		assertEquals(eids[0], eids[1]);
	}

	@Test
	public void weixinAnswerIsBroadcastToOpenLoginScreen() throws Exception {
		TestServer.logout();
		LoginByQQActivity a = open();
		a.findViewById(R.id.weixin_layout).performClick();
		Intent toWeixin = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mm.action.SEND_REQ", toWeixin.getAction());
		assertEquals(1, toWeixin.getIntExtra("wx_type", 0));

		// Runs WXEntryActivity with errCode 0 and a code; it must broadcast the code under the
		// package name plus ".wxlogin", and the loop keeps the last such broadcast.
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
				.putExtra("wx_type", 1).putExtra("wx_errCode", 0).putExtra("wx_code", "CODE42")).setup();
		Intent sent = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ((app.getPackageName() + ".wxlogin").equals(i.getAction())) {
				sent = i;
			}
		}
		assertEquals("CODE42", sent.getStringExtra("code"));
		// Reflection reads the activity's private receiver to check that it is registered for that
		// broadcast with Variable.WX_PERMISSION.
		Field f = LoginByQQActivity.class.getDeclaredField("receiver");
		f.setAccessible(true);
		assertTrue(shadowOf(app).getReceiversForIntent(sent).contains(f.get(a)));
		assertEquals(Variable.WX_PERMISSION, TestServer.permissionOf(f.get(a)));
		// The receiver asks WeChat's server (not reachable here); its failure is silent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Once the main looper has been idled, the screen is still open because no login
		// completed.
		assertFalse(a.isFinishing());
	}
}
