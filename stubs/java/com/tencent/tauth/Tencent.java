/*
 * Stand-in for the QQ sign-in SDK. login, shareToQQ and shareToQzone start the QQ app for a result
 * (package "com.tencent.mobileqq", action ACTION_LOGIN / ACTION_SHARE_TO_QQ / ACTION_SHARE_TO_QZONE,
 * request code REQUEST_CODE, extra "app_id"; login adds "scope", the shares add the Bundle's
 * contents) and remember the listener; no QQ app gives listener.onError at once. The caller hands
 * the result to onActivityResult: RESULT_OK with the JSON answer in the String extra "key_response"
 * gives onComplete(JSONObject) (a login also keeps its "openid" and "access_token", making the
 * session valid), RESULT_CANCELED gives onCancel, anything else onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
	public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.action.SHARE_TO_QQ";
	public static final String ACTION_SHARE_TO_QZONE = "com.tencent.mobileqq.action.SHARE_TO_QZONE";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_SCOPE = "scope";
	public static final String KEY_RESPONSE = "key_response";
	public static final int REQUEST_CODE = 5101;

	private final String appId;
	private String openId;
	private String accessToken;
	private IUiListener listener;
	private boolean loggingIn;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(ACTION_LOGIN).putExtra(EXTRA_SCOPE, scope);
		start(activity, intent, listener, true);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		start(activity, new Intent(ACTION_SHARE_TO_QQ).putExtras(params), listener, false);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		start(activity, new Intent(ACTION_SHARE_TO_QZONE).putExtras(params), listener, false);
	}

	private void start(Activity activity, Intent intent, IUiListener l, boolean login) {
		intent.setPackage(QQ_PACKAGE).putExtra(EXTRA_APP_ID, appId);
		listener = l;
		loggingIn = login;
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			listener = null;
			if (l != null) {
				l.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
			}
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener l = listener;
		if (requestCode != REQUEST_CODE || l == null) {
			return false;
		}
		listener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			l.onCancel();
			return true;
		}
		String answer = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (resultCode != Activity.RESULT_OK || answer == null) {
			l.onError(new UiError(-2, "no answer from QQ", answer));
			return true;
		}
		JSONObject json;
		try {
			json = new JSONObject(answer);
		} catch (JSONException e) {
			l.onError(new UiError(-3, "bad answer from QQ", answer));
			return true;
		}
		if (loggingIn && json.has("openid") && json.has("access_token")) {
			openId = json.optString("openid");
			accessToken = json.optString("access_token");
		}
		l.onComplete(json);
		return true;
	}
}
