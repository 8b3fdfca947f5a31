/*
 * Screen that signs the user in by username and password, by QQ through the Tencent SDK, or by
 * WeChat through its SDK. The form path posts credentials directly. QQ hands back an openid and
 * access token through BaseUiListener. WeChat returns an auth code by broadcast to
 * WXLoginReceiver, and getCode trades that code for a token and openid. Every path posts to the
 * app server, and setUserToken stores the returned "token" in Variable and in the "userinfo"
 * preferences. setUserData then loads the profile if none is cached, and finish resets QQ state
 * and runs the pending Variable.CALLBACK once.
 */
package com.android.xinghua.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen reads and writes shared state in Variable (tokens, profile bean, callback) and keeps
 * its own settings in the "userinfo" preferences.
 */
public class LoginByQQActivity extends BaseActivity {

	private Tencent mTencent;
	private IWXAPI api;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Used only by getCode; the other requests each build their own FinalHttp.
	 */
	private FinalHttp fh = new FinalHttp();

	private CheckBox boxname;
	private CheckBox boxpassword;

	/**
	 * Both flags start true and change only when their checkbox is toggled, so an untouched
	 * checkbox counts as "remember".
	 */
	private boolean namechecked = true;
	private boolean passwordchecked = true;

	private EditText username;
	private EditText password;
	private TextView login;

	private WXLoginReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomEvent(this, "onCreate", "");
		setContentView(R.layout.login_layout);
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("登录");

		api = WXAPIFactory.createWXAPI(this, Variable.WEIXIN_APP_ID);// 微信登录
		api.registerApp(Variable.WEIXIN_APP_ID);// 微信登录

		mTencent = Tencent.createInstance(Variable.QQ_APP_ID,
				this.getApplicationContext());// QQ登录
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		findViewById(R.id.qq_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginByQQ();
			}
		});

		findViewById(R.id.weixin_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginByWeiXin();
			}
		});

		username = (EditText) findViewById(R.id.loginPhone);
		password = (EditText) findViewById(R.id.password);

		// Prefill from saved values; a missing key yields an empty field.
		username.setText(sharedPreferences.getString("username", ""));
		password.setText(sharedPreferences.getString("password", ""));

		login = (TextView) findViewById(R.id.loginBtn);
		boxpassword = (CheckBox) findViewById(R.id.remember_password);
		boxname = (CheckBox) findViewById(R.id.remember_name);
		boxname.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				namechecked = isChecked;
			}
		});
		boxpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				passwordchecked = isChecked;
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(username.getText().toString())) {
					showToast("请输入用户名");
				} else if ("".equals(password.getText().toString())) {
					showToast("请输入密码");
				} else {
					// Clearing first wipes every key in "userinfo", including user_token, so an
					// unchecked box removes a previously saved value rather than keeping it.
					editor.clear();
					if (namechecked) {
						editor.putString("username", username.getText().toString());
					}
					if (passwordchecked) {
						editor.putString("password", password.getText().toString());
					}
					editor.commit();

					// Preferences are written before the request, so they are saved even if login
					// then fails.
					loginByNameAndPassword(username.getText().toString(), password.getText().toString());
				}
			}
		});

	}

	/**
	 * Starts the WeChat authorization; the result arrives later as a broadcast handled by
	 * WXLoginReceiver.
	 */
	public void loginByWeiXin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "carjob_wx_login";
		api.sendReq(req);
	}

	/**
	 * Set into Variable.CALLBACK by other screens and run once from finish after login ends.
	 */
	public interface ICallBack {
		void postExec();
	}

	private class WXLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The auth code is concatenated directly into the token-exchange URL built by getCode.
			String code = intent.getStringExtra("code");
			getCode(code);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Register only once; onDestroy unregisters a single receiver
		if (receiver == null) {
			receiver = new WXLoginReceiver();
			IntentFilter filter = new IntentFilter(this.getPackageName()
					+ ".wxlogin");
			// Only senders holding Variable.WX_PERMISSION can deliver to this receiver.
			registerReceiver(receiver, filter, Variable.WX_PERMISSION, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onStart never ran, so there is nothing to unregister.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void getCode(String code) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ Variable.WEIXIN_APP_ID + "&secret="
				+ Variable.WEIXING_SECRET + "&code=" + code
				+ "&grant_type=authorization_code";
		// The request is asynchronous, and a network failure here shows no message.
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				super.onFailure(t, strMsg, url);
			}

			@Override
			public void onSuccess(String t, String url) {
				super.onSuccess(t, url);
				// An empty or null reply is ignored. If parsing throws, object stays null and is
				// passed on to JsonUtil.parseJsonBykey unchanged.
				if (t != null && !"".equals(t)) {
					JSONObject object = null;
					try {
						object = new JSONObject(t);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String access_token = JsonUtil.parseJsonBykey(object, "access_token");
					String openid = JsonUtil.parseJsonBykey(object, "openid");

					getUserTokenByWeiXingFromServers(access_token, openid);
				}
			}
		});
	}

	private void getUserTokenByWeiXingFromServers(String access_token,
			String openid) {
		// Sends the WeChat token and openid to the app server; the reply body goes to
		// setUserToken.
		String url = Util.getURL("/Account/loginWithWeixin/0");
		AjaxParams params = new AjaxParams();
		params.put("access_token", access_token);
		params.put("openid", openid);
		new FinalHttp().post(url, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t, String url) {
						super.onSuccess(t, url);
						setUserToken(t.toString());
					}

					@Override
					public void onFailure(Throwable t, String strMsg, String url) {
						super.onFailure(t, strMsg, url);
						showToast("登陆失败");
					}
				});
	}

	private void getUserTokenByQQFromServers() {
		// Sends no request if onComplete could not fill either QQ value, for example when the
		// response lacked "openid".
		if (!"".equals(Variable.QQ_OPENID)
				&& !"".equals(Variable.QQ_ACCESS_TOKEN)) {
			String url = Util.getURL("/Account/loginWithQQ/0");
			AjaxParams params = new AjaxParams();
			params.put("appid", Variable.QQ_APP_ID);
			params.put("openid", Variable.QQ_OPENID);
			params.put("openkey", Variable.QQ_ACCESS_TOKEN);
			new FinalHttp().post(url, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t, String url) {
							super.onSuccess(t, url);
							setUserToken(t.toString());
						}

						@Override
						public void onFailure(Throwable t, String strMsg, String url) {
							super.onFailure(t, strMsg, url);
							showToast("登陆失败");
						}
					});
		}
	}

	/**
	 * Posts the form values under the server's field names "loginID" and "Password".
	 */
	private void loginByNameAndPassword(String name, String password) {
		String url = Util.getURL("/Account/login/0");
		AjaxParams params = new AjaxParams();
		params.put("loginID", name);
		params.put("Password", password);
		new FinalHttp().post(url, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t, String url) {
						super.onSuccess(t, url);
						setUserToken(t.toString());
					}

					@Override
					public void onFailure(Throwable t, String strMsg, String url) {
						super.onFailure(t, strMsg, url);
						showToast("登陆失败");
					}
				});
	}

	/**
	 * Takes the reply's "token" value, and both a parse error and a missing key end as "". For
	 * example, {"token":"abc"} stores "abc" under user_token and goes on to setUserData, while
	 * {"msg":"x"} shows the failure toast and stops.
	 */
	private void setUserToken(String t) {
		try {
			Variable.USER_TOKEN = parseJsonBykey(new JSONObject(t), "token");
		} catch (JSONException e) {
			e.printStackTrace();
			Variable.USER_TOKEN = "";
		}

		if ("".equals(Variable.USER_TOKEN)) {
			Toast.makeText(LoginByQQActivity.this, "登陆失败", Toast.LENGTH_SHORT)
					.show();

		} else {
			Toast.makeText(LoginByQQActivity.this, "登陆成功", Toast.LENGTH_SHORT)
					.show();

			editor.putString("user_token", Variable.USER_TOKEN);
			editor.commit();

			setUserData();
		}
	}

	private void setUserData() {
		// The profile is requested only when no bean is cached; either way the screen closes after
		// success.
		if (Variable.USER_INFO_BEAN == null) {
			String url = Util.getURL("/Account/My/0");
			AjaxParams params = new AjaxParams();
			// The server expects the token in an "apitoken" header rather than as a form
			// parameter.
			Header basicHeader = new BasicHeader("apitoken", Variable.USER_TOKEN);
			Header[] headers = new Header[] { basicHeader };
			new FinalHttp().post(url, headers, params, null,
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								showToast("登陆失败");
						}
						@Override
						public void onSuccess(Object t, String url) {
							super.onSuccess(t, url);
							// Parsing and storing the profile is left to JsonUtil before the
							// screen closes.
							JsonUtil.setUserData(t.toString());
							finish();
						}
					});
		} else {
			finish();
		}
	}

	private void loginByQQ() {
		// Starts a login only when no QQ session is valid; finish logs out, so a new visit
		// normally starts fresh.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, null, new BaseUiListener());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needed so the Tencent SDK can route its login result to the BaseUiListener passed in
		// loginByQQ.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onCancel() {
			showToast("取消登录");
		}

		@Override
		public void onComplete(Object response) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null or incomplete response leaves these values empty, which makes
			// getUserTokenByQQFromServers skip its request.
			Variable.QQ_OPENID = parseJsonBykey(obj, "openid");
			Variable.QQ_ACCESS_TOKEN = parseJsonBykey(obj, "access_token");

			getUserTokenByQQFromServers();
		}

		@Override
		public void onError(UiError e) {
			showToast("登陆被拒绝");
		}
	}

	/**
	 * Returns "" for a null object, an absent key, or a getString failure, so callers can test
	 * with "".equals. For example, {"token":"abc"} with "token" gives "abc", and with "id" gives
	 * "".
	 */
	public static String parseJsonBykey(final JSONObject jsonObject,
			final String key) {
		String value = "";
		if (jsonObject != null && jsonObject.has(key)) {
			try {
				value = jsonObject.getString(key);
			} catch (JSONException e) {
			}
		}
		return value;
	}

	@Override
	public void finish() {
		super.finish();
		// Clearing the QQ values and logging out ensures the next QQ attempt does not reuse this
		// session.
		Variable.QQ_OPENID = "";
		Variable.QQ_ACCESS_TOKEN = "";
		mTencent.logout(this);

		if (Variable.CALLBACK != null) {
			ICallBack callBack = Variable.CALLBACK;
			// The field is cleared before postExec runs, so the callback runs at most once even if
			// it leads to another finish.
			Variable.CALLBACK = null;
			callBack.postExec();
		}
	}
}
