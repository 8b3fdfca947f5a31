/*
 * Working replacement for the afinal HTTP client: real HTTP over HttpURLConnection. One background
 * thread shared by every instance runs the requests in the order they were made; the callback runs
 * on the main thread: onStart (posted when the request is made), then onSuccess(body, url) for a
 * 2xx answer (body read as UTF-8), else onFailure(throwable, "response status error code:" +
 * status, url); an I/O error gives onFailure(exception, its message, url). POST sends the params as
 * a form body (contentType, when given, replaces the form content type); GET sends no body.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send("GET", url, null, null, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, null, params, null, callBack);
	}

	public void post(String url, Header[] headers, AjaxParams params, String contentType,
			AjaxCallBack<? extends Object> callBack) {
		send("POST", url, headers, params, contentType, callBack);
	}

	@SuppressWarnings("unchecked")
	private static void send(final String method, final String url, final Header[] headers,
			AjaxParams params, final String contentType, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		final byte[] body = params == null ? new byte[0]
				: params.toString().getBytes(StandardCharsets.UTF_8);
		if (cb != null) {
			onMain(cb::onStart);
		}
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod(method);
				if (headers != null) {
					for (Header h : headers) {
						if (h != null) {
							conn.setRequestProperty(h.getName(), h.getValue());
						}
					}
				}
				if ("POST".equals(method)) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType != null ? contentType
							: "application/x-www-form-urlencoded");
					conn.setFixedLengthStreamingMode(body.length);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
					}
				}
				final int status = conn.getResponseCode();
				if (status >= 200 && status < 300) {
					final String text = read(conn.getInputStream());
					if (cb != null) {
						onMain(() -> cb.onSuccess(text, url));
					}
				} else {
					read(conn.getErrorStream());
					final String msg = "response status error code:" + status;
					if (cb != null) {
						onMain(() -> cb.onFailure(new IOException(msg), msg, url));
					}
				}
			} catch (final Exception e) {
				if (cb != null) {
					final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					onMain(() -> cb.onFailure(e, msg, url));
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
