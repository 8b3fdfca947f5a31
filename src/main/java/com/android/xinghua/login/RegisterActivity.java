/*
 * Runs a sign-up screen that checks a username, password and phone form, asks for confirmation in
 * a dialog and posts the account to the server, and also offers WeChat and QQ sign-in. All three
 * paths end in setUserToken, which stores the returned token in the static Variable state;
 * setUserData then loads the profile when none is held and closes the activity. For WeChat,
 * sendReq leads to a broadcast whose code getCode trades for access_token and openid before
 * calling the server. For QQ, BaseUiListener stores openid and token in Variable before
 * getUserTokenByQQFromServers posts them.
 */
package com.android.xinghua.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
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

public class RegisterActivity extends BaseActivity {
	private EditText mName, mPassword, mConfirmPassword, mPhoneNumber,
			mRecommUserID;
	private TextView bt_sure_register;
	private String name, password, phoneNumber, reCommUserID;
	private IWXAPI api;
	private WXLoginReceiver receiver;
	private ImageView img1, img2, img3, img4, img5;
	private Tencent mTencent;
	private FinalHttp fh = new FinalHttp();
	/**
	 * Starts true and is cleared by the first rule check() finds broken, so only that rule's toast
	 * appears; check() sets it back to true before returning.
	 */
	private boolean mCanRegister = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("注册");

		// 微信登陆
		api = WXAPIFactory.createWXAPI(this, Variable.WEIXIN_APP_ID);
		// Registers the app id with the WeChat client so that the later sendReq in loginByWeiXin
		// is sent under this app.
		api.registerApp(Variable.WEIXIN_APP_ID);

		// 腾讯QQ登陆
		mTencent = Tencent.createInstance(Variable.QQ_APP_ID,
				this.getApplicationContext());

		initViews();
	}

	private void initViews() {
		// 验证控制
		img1 = (ImageView) findViewById(R.id.img_user_name);
		img2 = (ImageView) findViewById(R.id.img_user_password);
		img3 = (ImageView) findViewById(R.id.img_user_confirm_password);
		img4 = (ImageView) findViewById(R.id.img_user_phone_number);
		img5 = (ImageView) findViewById(R.id.img_user_recomm_user_id);

		mName = (EditText) findViewById(R.id.user_name);
		mPassword = (EditText) findViewById(R.id.user_password);
		mConfirmPassword = (EditText) findViewById(R.id.user_confirm_password);
		mPhoneNumber = (EditText) findViewById(R.id.user_phone_number);
		mRecommUserID = (EditText) findViewById(R.id.user_recomm_user_id);
		bt_sure_register = (TextView) findViewById(R.id.bt_sure_register);
		bt_sure_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});
		findViewById(R.id.qq_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginByQQ();
					}
				});
		findViewById(R.id.weixin_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginByWeiXin();
					}
				});
	}

	// 微信登陆
	public void loginByWeiXin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";// 应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
		req.state = "carjob_wx_login";// 用于保持请求和回调的状态，授权请求后原样带回
		api.sendReq(req);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 只注册一次，onDestroy 中注销
		if (receiver == null) {
			receiver = new WXLoginReceiver();
			// Only broadcasts with the action made of the package name plus ".wxlogin" reach
			// WXLoginReceiver, which reads their "code" extra.
			IntentFilter filter = new IntentFilter(getPackageName() + ".wxlogin");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// RECEIVER_NOT_EXPORTED exists from API 33 on and keeps broadcasts from other apps
				// out; older versions let in only senders that hold the app's signature permission.
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter, Variable.WX_PERMISSION, null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Stays registered from the first onStart until here, so a WeChat result can arrive
			// while the activity is stopped.
			unregisterReceiver(receiver);
		}
	}

	private void getCode(String code) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ Variable.WEIXIN_APP_ID + "&secret="
				+ Variable.WEIXING_SECRET + "&code=" + code
				+ "&grant_type=authorization_code";
		// On failure this does no more than the base callback, so a failed code exchange gives the
		// user no message.
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				super.onFailure(t, strMsg, url);
			}

			@Override
			public void onSuccess(String t, String url) {
				super.onSuccess(t, url);
				// An empty or null body is ignored and the server login is never started.
				if (t != null && !"".equals(t)) {
					JSONObject object = null;
					try {
						object = new JSONObject(t);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String access_token = JsonUtil.parseJsonBykey(object,
							"access_token");
					String openid = JsonUtil.parseJsonBykey(object, "openid");
					// The token and openid from WeChat's answer are passed on to the app server,
					// which answers with its own token.
					getUserTokenByWeiXingFromServers(access_token, openid);
				}
			}
		});
	}

	private void getUserTokenByWeiXingFromServers(final String access_token,
			final String openid) {
		String url = Util.getURL("/Account/loginWithWeixin/0");
		AjaxParams params = new AjaxParams();
		params.put("access_token", access_token);
		params.put("openid", openid);
		new FinalHttp().post(url, params, new AjaxCallBack<Object>() {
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
		// Returns without a request when either value is empty, as when the QQ response lacked it
		// and parseJsonBykey gave "".
		if("".equals(Variable.QQ_OPENID) || "".equals(Variable.QQ_ACCESS_TOKEN))return;
		String url = Util.getURL("/Account/loginWithQQ/0");
		AjaxParams params = new AjaxParams();
		params.put("appid", Variable.QQ_APP_ID);
		params.put("openid", Variable.QQ_OPENID);
		params.put("openkey", Variable.QQ_ACCESS_TOKEN);
		new FinalHttp().post(url, params, new AjaxCallBack<Object>() {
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
	 * Reads all inputs into the fields that go2Register later sends, so registration always uses
	 * the values from the last check.
	 */
	private void check() {
		name = mName.getText().toString();
		password = mPassword.getText().toString();
		phoneNumber = mPhoneNumber.getText().toString();
		reCommUserID = mRecommUserID.getText().toString();
		// All five markers are shown on every click; each one checked below then gets a tick or a
		// cross.
		img1.setVisibility(View.VISIBLE);
		img2.setVisibility(View.VISIBLE);
		img3.setVisibility(View.VISIBLE);
		img4.setVisibility(View.VISIBLE);
		img5.setVisibility(View.VISIBLE);
		if ("".equals(name)) {
			showToast("请输入用户名");
			mCanRegister = false;
			img1.setBackgroundResource(com.lantavel.classmatelibs.R.drawable.cross_red);
		} else {
			img1.setBackgroundResource(com.lantavel.classmatelibs.R.drawable.tick_green);
		}
		// Example: name empty and password "123" shows only "请输入用户名", marks img1 and img2 red, and
		// skips the confirm check, so img3 keeps whatever drawable it had.
		if (password.length() < 6) {
			if (mCanRegister) {
				showToast("密码不能低于6位");
				mCanRegister = false;
			}
			img2.setBackgroundResource(com.lantavel.classmatelibs.R.drawable.cross_red);
		} else {
			img2.setBackgroundResource(com.lantavel.classmatelibs.R.drawable.tick_green);
			// Confirmation is compared only once the password has at least six characters.
			if (!password.equals(mConfirmPassword.getText().toString())) {
				if (mCanRegister) {
					showToast("两次输入的密码不一致");
					mCanRegister = false;
				}
				img3.setBackgroundResource(com.lantavel.classmatelibs.R.drawable.cross_red);
			} else {
				img3.setBackgroundResource(com.lantavel.classmatelibs.R.drawable.tick_green);
			}
		}

		if (!Util.checkPHONE(phoneNumber)) {
			if (mCanRegister) {
				showToast("请输入11位手机号码");
				mCanRegister = false;
			}
			img4.setBackgroundResource(com.lantavel.classmatelibs.R.drawable.cross_red);
		} else {
			img4.setBackgroundResource(com.lantavel.classmatelibs.R.drawable.tick_green);
		}
		// The dialog, and so any registration, appears only when name, password, confirmation and
		// phone all passed.
		if (mCanRegister) {
			dialog();
		}
		this.mCanRegister = true;
	}

	/**
	 * Sends the fields captured by check(); the recommender id is posted as typed, even when
	 * empty.
	 */
	private void go2Register() {
		String url = Util.getURL("/Account/Register/0");
		AjaxParams params = new AjaxParams();
		params.put("Username", name);
		params.put("Password", password);
		params.put("mobilePhone", phoneNumber);
		params.put("RecommUserID", reCommUserID);
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				showToast("注册成功,正在登陆");
				setUserToken(t.toString());
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				super.onFailure(t, strMsg, url);
				// A 400 status is the only failure shown as the phone number already being
				// registered; any other failure gets the general message.
				if ("response status error code:400".equals(strMsg)) {
					showToast("此手机号已被注册");
				} else {
					showToast("注册失败，请稍后再试");
				}
			}
		});
	}

	/**
	 * Shared end of registration, WeChat and QQ login: the server answer must be a JSON object
	 * with a "token" member.
	 */
	private void setUserToken(String t) {
		try {
			Variable.USER_TOKEN = parseJsonBykey(new JSONObject(t), "token");
		} catch (JSONException e) {
			e.printStackTrace();
			Variable.USER_TOKEN = "";
		}
		// parseJsonBykey returns "" when the key is missing or unreadable, and an answer that is
		// not JSON clears the token too; both count as a failed login.
		if ("".equals(Variable.USER_TOKEN)) {
			showToast("登陆失败");
		} else {
			setUserData();
		}
	}

	private void setUserData() {
		// When a profile is already loaded, nothing is requested and the activity closes at once.
		if (Variable.USER_INFO_BEAN == null) {
			String url = Util.getURL("/Account/My/0");
			AjaxParams params = new AjaxParams();
			BasicHeader basicHeader = new BasicHeader("apitoken",
					Variable.USER_TOKEN);
			Header[] headers = { basicHeader };
			fh.post(url, headers, params, null, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					showToast("登陆失败");
				}

				@Override
				public void onSuccess(Object t, String url) {
					super.onSuccess(t, url);
					JsonUtil.setUserData(t.toString());
					showToast("登陆成功");
					finish();
				}
			});
		} else {
			finish();
		}
	}

	private void loginByQQ() {
		// With a session already valid the click does nothing, since no login is started.
		if (!mTencent.isSessionValid()) {
            mTencent.login(this, null, new BaseUiListener());
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the login screen's result to the Tencent SDK, which reports it through the
		// BaseUiListener given to login.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认注册吗？");
		builder.setTitle("提示");
		// The negative button, labelled "确认", starts registration, and the positive one, labelled
		// "取消", only closes the dialog.
		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						go2Register();
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/** 微信登陆返回值receiver */
	private class WXLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra may be absent, in which case null is passed to getCode and becomes part of
			// the request URL.
			String code = intent.getStringExtra("code");
			getCode(code);
		}
	}

	/**
	 * Gives "" when obj is null, the key is missing or getString throws; for {"token":"abc"} and
	 * key "token" it gives "abc".
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		String result = "";
		if (obj != null && obj.has(key)) {
			try {
				result = obj.getString(key);
			} catch (JSONException e) {
				// 取值失败时返回空字符串
			}
		}
		return result;
	}
	
	/**
	 * Receives the outcome of mTencent.login: cancel and error only show a toast, while completion
	 * starts the server login.
	 */
	private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
        	showToast("取消登录");
        }

        @Override
        public void onComplete(Object response) {
			JSONObject obj = null;
			try {
				// If the response is not JSON, obj stays null and both values below become "",
				// which getUserTokenByQQFromServers then declines to send.
				obj = new JSONObject(response.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stored in static Variable fields because getUserTokenByQQFromServers reads them from
			// there rather than taking parameters.
			Variable.QQ_OPENID = parseJsonBykey(obj, "openid");
			Variable.QQ_ACCESS_TOKEN = parseJsonBykey(obj, "access_token");
			getUserTokenByQQFromServers();
        }

        @Override
        public void onError(UiError e) {
        	showToast("登陆被拒绝");
        }
    }

}
