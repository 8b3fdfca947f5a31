/*
 * Tests the launch screen, which shows a splash image, loads base data and the logged-in user,
 * checks for a newer app version and then opens MainActivity. The tests cover a normal start, no
 * network, a server offering a newer version, and a version check that cannot connect. Tests that
 * move Variable.URL keep the shared server's URL returned by TestServer.start and put it back in
 * finally, so later tests reach the shared server again. assertOpensMain is the shared end check:
 * the launch screen finished and the next started activity is MainActivity.
 */
package com.android.xinghua.lantavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.Variable;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startLoadsBaseDataAndOpensMainScreen() throws Exception {
		TestServer.start();
		// The token is kept to check that the launch screen restores the same login.
		String token = TestServer.login("demo", "123456");
		// Clearing the user and info types means the checks below can pass only if the launch
		// screen reloads them.
		Variable.USER_INFO_BEAN = null;
		Variable.MAP_INFO_TYPE = null;
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ImageView);
		TestServer.waitFor(() -> activity.isFinishing());
		assertNotNull(Variable.MAP_INFO_TYPE.get("employ"));
		assertNotNull(Variable.MAP_FORWARDTO_TYPE.get("wexin"));
		assertNotNull(Variable.MAP_ACOUNT_TYPE.get("cash"));
		assertTrue(Variable.MAP_PROXY_CITY.size() > 0);
		assertTrue(Variable.CITY.length() > 0);
		assertEquals(token, Variable.USER_TOKEN);
		assertEquals("demo", Variable.USER_INFO_BEAN.getUserName());
		assertEquals("1", Variable.MAP_VERSION_INFO.get("version"));
		// The shared server does not offer a newer version, so no update dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
		assertOpensMain(activity);
	}

	@Test
	public void withoutNetworkToastsAndExitsAfterTwoSeconds() {
		Context context = RuntimeEnvironment.getApplication();
		// No active network makes the launch screen give up before loading anything.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(context.getString(R.string.check_newt), ShadowToast.getTextOfLatestToast());
		// The exit is delayed about two seconds: it has not happened after 1.8 s but has by 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void newerVersionOffersUpdateOrLater() throws Exception {
		String shared = TestServer.start();
		int port;
		// Port 0 asks the system for a free port, and the socket is closed so the stub server can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// a private server offering version 2 (the app is versionCode 1)
		Process newer = new ProcessBuilder("python3", "stubs/server.py", "--port", "" + port, "--version", "2").redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		Variable.URL = "http://127.0.0.1:" + port;
		try {
			// Polls up to 50 times at 100 ms, about five seconds, until the stub accepts
			// connections; after that the test goes on either way.
			for (int i = 0; i < 50; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (IOException e) {
					Thread.sleep(100);
				}
			}
			StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
			TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(first.getString(R.string.soft_update_title), text(dialog, R.id.title));
			assertEquals(first.getString(R.string.soft_update_info), text(dialog, R.id.message));
			// In the update dialog the neutral button means update: it opens the APK download URL
			// in a viewer and leaves the launch screen open.
			dialog.findViewById(R.id.neutralButton).performClick();
			Intent view = shadowOf(first).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Variable.URL + "/download/app.apk", view.getDataString());
			assertFalse(first.isFinishing());

			StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
			// The first dialog is still the latest one until the second screen shows its own, so
			// the test waits for a different instance.
			TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
			// The positive button means later, and the launch goes on to the main screen.
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			assertOpensMain(second);
		} finally {
			newer.destroy();
			Variable.URL = shared;
		}
	}

	@Test
	public void failedCheckGoesStraightOn() throws Exception {
		String shared = TestServer.start();
		// Port 1 refuses connections, so the version check fails quickly.
		Variable.URL = "http://127.0.0.1:1";
		try {
			StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
			TestServer.waitFor(activity::isFinishing);
			// A failed check shows no dialog and goes on as if there were no update.
			assertNull(ShadowDialog.getLatestDialog());
			assertOpensMain(activity);
		} finally {
			Variable.URL = shared;
		}
	}

	private static void assertOpensMain(StartActivity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
