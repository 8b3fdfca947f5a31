/*
 * Fires asynchronous POST requests that load the signed-in user's profile and several lookup lists
 * from the server, then hands each response body to JsonUtil or stores it in a static field of
 * Variable. All requests share one static FinalHttp client, send the current Variable.USER_TOKEN
 * in an "apitoken" header and carry empty parameters. getUserData is the only method here that
 * loads that token from storage, so requests started before it use whatever token Variable already
 * holds. Each method returns at once, and its result arrives later in a callback.
 */
package com.android.xinghua.util;

import android.content.Context;

import com.android.xinghua.bean.Variable;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class InitializeDataUtil {
	/**
	 * One client instance is reused by every request in this class.
	 */
	private static FinalHttp fh = new FinalHttp();

	/**
	 * 获取用户个人信息
	 */
	public static void getUserData(final Context context) {
		// The saved token is read synchronously, before the request starts, so any method in this
		// class called afterwards on the same thread already sends it; a missing entry yields "".
		Variable.USER_TOKEN = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user_token", "");
		// 参数设置
		String url = Util.getURL("/Account/My/0");
		AjaxParams params = new AjaxParams();
		Header[] headers = { new BasicHeader("apitoken", Variable.USER_TOKEN) };

		// The call returns immediately, and the outcome arrives later in one of the callback
		// methods below.
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// Clearing the token makes LoginUtil.checkLoginForCallBack treat the user as
				// signed out and open the login screen on its next call.
				Variable.USER_TOKEN = "";
			}

			@Override
			public void onSuccess(Object t, final String url) {
				super.onSuccess(t, url);
				// Replaces Variable.USER_INFO_BEAN with a bean built from this response body.
				JsonUtil.setUserData(t.toString());
			}
		});
	}

	// 获取用户所在的城市
	public static void setAppCity() {
		// 参数设置
		String url = Util.getURL("/ListParam/baseValidCity/0");
		AjaxParams params = new AjaxParams();
		Header[] headers = { new BasicHeader("apitoken", Variable.USER_TOKEN) };

		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onSuccess(Object t, final String url) {
				super.onSuccess(t, url);
				try {
					JSONObject jsonObj = new JSONObject(t.toString());
					// Only the "EID" field is kept; if the body is not a JSON object or lacks that
					// key, the exception is printed and Variable.CITY keeps its previous value.
					Variable.CITY = jsonObj.getString("EID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 获取系统数据（转发去向）
	public static void getForwardToType() {

		// 参数设置
		String url = Util.getURL("/ListParam/GetAllForwardTo/0");
		AjaxParams params = new AjaxParams();
		Header[] headers = { new BasicHeader("apitoken", Variable.USER_TOKEN) };

		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onSuccess(Object t, final String url) {
				super.onSuccess(t, url);
				// A body of exactly "[]" is skipped, so the stored forward-to map survives an
				// empty reply instead of being reset by setForwardToType.
				if (!"[]".equals(t)) {
					JsonUtil.setForwardToType(t.toString());
				}
			}
		});
	}

	// 获取系统数据（账户类型）
	public static void getAcountType() {

		// 参数设置
		String url = Util.getURL("/ListParam/GetAllAccountType/0");
		AjaxParams params = new AjaxParams();
		Header[] headers = { new BasicHeader("apitoken", Variable.USER_TOKEN) };

		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onSuccess(Object t, final String url) {
				super.onSuccess(t, url);
				// Uses the same "[]" guard, so an empty reply keeps the existing account-type map.
				if (!"[]".equals(t)) {
					JsonUtil.setAcountType(t.toString());
				}

			}
		});
	}

	// 获取代理城市
	public static void getProxyCity() {

		// 参数设置
		String url = Util.getURL("/ListParam/ValidCity/0");
		AjaxParams params = new AjaxParams();
		Header[] headers = { new BasicHeader("apitoken", Variable.USER_TOKEN) };

		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onSuccess(Object t, final String url) {
				super.onSuccess(t, url);
				// Uses the same "[]" guard, so an empty reply keeps the existing proxy-city map.
				if (!"[]".equals(t)) {
					JsonUtil.setProxyCity(t.toString());
				}

			}
		});
	}

	// 获取系统数据（信息类别）
	public static void getInfoType() {

		// 参数设置
		String url = Util.getURL("/ListParam/GetAllInfoType/0");
		AjaxParams params = new AjaxParams();
		Header[] headers = { new BasicHeader("apitoken", Variable.USER_TOKEN) };

		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}

			@Override
			public void onSuccess(Object t, final String url) {
				super.onSuccess(t, url);
				// Uses the same "[]" guard, so an empty reply keeps the existing info-type map.
				if (!"[]".equals(t)) {
					JsonUtil.setInfoType(t.toString());
				}

			}
		});
	}

}
