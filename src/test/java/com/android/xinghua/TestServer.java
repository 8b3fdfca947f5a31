package com.android.xinghua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.InitializeDataUtil;
import com.android.xinghua.views.CustomListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts stubs/server.py once per test run on a free port, points Variable.URL at it, and waits
 * for the app's answers by idling the main looper.
 */
public class TestServer {
	private static String url;
	private static HttpServer other;
	private static volatile int otherStatus;
	private static volatile String otherBody;

	/** Starts the server on first use and points the app at it. Tests share its store. */
	public static synchronized String start() throws Exception {
		if (url == null) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			final Process process = new ProcessBuilder("python3", "stubs/server.py", "--port", String.valueOf(port))
					.directory(new File(System.getProperty("user.dir"))).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			url = "http://127.0.0.1:" + port;
			for (int i = 0; i < 100 && !answers(url); i++) {
				Thread.sleep(100);
			}
		}
		Variable.URL = url;
		return url;
	}

	private static boolean answers(String url) {
		try {
			post("/ListParam/GetVersion/0", "");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Posts a form (name, value, name, value...) to the server with the given token and returns
	 * the body; an answer other than 200 throws an IOException naming its status.
	 */
	public static String post(String path, String token, String... form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("apitoken", token);
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		if (c.getResponseCode() != 200) {
			throw new IOException("status " + c.getResponseCode());
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** An 11-digit mobile number that no earlier call gave. */
	public static String newPhone() {
		return String.format("139%08d", System.nanoTime() % 100000000L);
	}

	/**
	 * Registers a new user with that phone, user name "u" + phone and password "pw1", bound to the
	 * user of the invite code when one is given. Returns its token; the app stays as it was.
	 */
	public static String register(String phone, String inviteCode) throws Exception {
		start();
		return new JSONObject(post("/Account/Register/0", "", "Username", "u" + phone, "Password", "pw1", "mobilePhone",
				phone, "RecommUserID", inviteCode == null ? "" : inviteCode)).getString("token");
	}

	/** Loads the base data (city, the four maps) through the app's own calls. */
	public static void loadBaseData() throws Exception {
		start();
		InitializeDataUtil.setAppCity();
		InitializeDataUtil.getInfoType();
		InitializeDataUtil.getProxyCity();
		InitializeDataUtil.getAcountType();
		InitializeDataUtil.getForwardToType();
		waitFor(() -> !"".equals(Variable.CITY) && Variable.MAP_INFO_TYPE != null && Variable.MAP_PROXY_CITY != null
				&& Variable.MAP_ACOUNT_TYPE != null && Variable.MAP_FORWARDTO_TYPE != null);
	}

	/**
	 * Logs in as a demo user: the token is saved as the login screen saves it, and the profile is
	 * loaded through InitializeDataUtil.getUserData. Returns the token.
	 */
	public static String login(String loginID, String password) throws Exception {
		start();
		String token = new JSONObject(post("/Account/login/0", "", "loginID", loginID, "Password", password)).getString("token");
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("user_token", token).commit();
		Variable.USER_INFO_BEAN = null;
		InitializeDataUtil.getUserData(context);
		waitFor(() -> Variable.USER_INFO_BEAN != null);
		return token;
	}

	/** Forgets the session: no token, no profile, no waiting login action. */
	public static void logout() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
		Variable.USER_TOKEN = "";
		Variable.USER_INFO_BEAN = null;
		Variable.CALLBACK = null;
	}

	/**
	 * Points the app at a server of the test's own that answers every request with this status and
	 * body, as a failing network or a page standing in the server's place would; start() points
	 * the app back at the real stand-in.
	 */
	public static void answerWith(int status, String body) throws IOException {
		if (other == null) {
			other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			other.createContext("/", exchange -> {
				byte[] bytes = otherBody.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(otherStatus, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			other.start();
		}
		otherStatus = status;
		otherBody = body;
		Variable.URL = "http://127.0.0.1:" + other.getAddress().getPort();
	}

	/** Pulls the list down past its header and lets go. */
	public static void pull(CustomListView lv) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1500 }, { MotionEvent.ACTION_UP, 1500 } }) {
			lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	/**
	 * With every request failing, a pull and a tap on load-more each end: the header and the
	 * footer stop showing that they load, so the list can be pulled and tapped again.
	 */
	public static void assertFailedLoadsEnd(CustomListView list) throws Exception {
		answerWith(500, "");
		try {
			ListAdapter rows = list.getAdapter();
			View loading = rows.getView(0, null, list).findViewById(R.id.head_progressBar);
			pull(list);
			assertEquals(View.VISIBLE, loading.getVisibility());
			waitFor(() -> loading.getVisibility() == View.GONE);
			View footer = rows.getView(rows.getCount() - 1, null, list);
			View more = footer.findViewById(R.id.pull_to_refresh_progress);
			list.setCanLoadMore(true);
			footer.performClick();
			assertEquals(View.VISIBLE, more.getVisibility());
			waitFor(() -> more.getVisibility() == View.GONE);
		} finally {
			start();
		}
	}

	/** The permission a sender needs to reach this registered receiver. */
	public static String permissionOf(Object receiver) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == receiver) {
				return w.broadcastPermission;
			}
		}
		throw new AssertionError("not registered");
	}

	/** Idles the main looper until the condition holds; fails after 10 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
