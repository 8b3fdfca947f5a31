package com.android.xinghua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.xinghua.bean.Variable;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/server.py once per test run on a free port, points Variable.URL at it, and waits
 * for the app's answers by idling the main looper.
 */
public class TestServer {
	private static String url;

	/** Starts the server on first use (with a fresh store) and points the app at it. */
	public static synchronized String start() throws Exception {
		if (url == null) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			final Process process = new ProcessBuilder("python3", "stubs/server.py", "--port", String.valueOf(port))
					.directory(new File(System.getProperty("user.dir"))).inheritIO().start();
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
			HttpURLConnection c = (HttpURLConnection) new URL(url + "/ListParam/GetVersion/0").openConnection();
			c.setRequestMethod("POST");
			return c.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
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
