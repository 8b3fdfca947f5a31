/*
 * Shows one info item's web page and lets a logged-in user share it. The share button passes a
 * login check and then runs checkShare. After a network check and a second login check, checkShare
 * asks the server for a share record. The reply fills LinkUrl and relayEID, and only then does
 * showShare open the share sheet with that link. A broadcast on the package's ".wxshare" action
 * then calls sureRelaySuccess, which confirms the share with relayEID. The receiver is registered
 * once in onStart and released in onDestroy.
 */
package com.android.xinghua.treasure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.lantavel.classmate.R;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.LoginUtil;
import com.android.xinghua.util.NetUtils;
import com.android.xinghua.util.Util;
import com.android.xinghua.views.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoDetailActivity extends BaseActivity {
	private WebView webView;
	private InfoBean bean;
	private TextView mShareMenu;
	// 微信共享
	private IWXAPI api;
	/**
	 * Stays null until the first onStart, so later onStart calls skip registration.
	 */
	private WXShareReceiver receiver;
	/**
	 * Stays empty until a forward request succeeds; showShare sends it as the shared link.
	 */
	private String LinkUrl = "";
	/**
	 * EID from the forward reply; sureRelaySuccess appends it to the confirm URL, so a confirm
	 * sent before any forward reply uses null.
	 */
	private String relayEID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_detail_layout);
		addContentView(mTabTitleBar, mTabParams);
		mTabTitleBar.showLeft();
		mTabTitleBar.setTile("资讯详情");
		api = WXAPIFactory.createWXAPI(this, Variable.WEIXIN_APP_ID, true);
		api.registerApp(Variable.WEIXIN_APP_ID);
		webView = (WebView) findViewById(R.id.webView_info_detail);
		webView.getSettings().setJavaScriptEnabled(true);
		bean = (InfoBean) getIntent().getSerializableExtra("bean");
		// Removes the bridge object that older Android WebViews inject under this name, so page
		// scripts cannot reach it.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		// Without a bean nothing is loaded and the WebView stays blank.
		if (bean != null) {
			webView.loadUrl(bean.getInfoDetailUrl());
		}
		// Returning true after loading the URL ourselves keeps every clicked link inside this
		// WebView.
		webView.setWebViewClient(new WebViewClient() {
			/**
			 *覆写shouldOverrideUrlLoading实现内部显示网页
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
				view.loadUrl(url);
				return true;
			}
		});

		addTabRightMenu();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 只注册一次，onDestroy中注销
		if (receiver == null) {
			receiver = new WXShareReceiver();
			IntentFilter filter = new IntentFilter(getPackageName()
					+ ".wxshare");
			// Only senders holding Variable.WX_PERMISSION can deliver to it; for package a.b the
			// action is "a.b.wxshare".
			registerReceiver(receiver, filter, Variable.WX_PERMISSION, null);
		}

	}

	/**
	 *增加分享按钮
	 */
	private void addTabRightMenu() {
		mShareMenu = new TextView(this);
		mShareMenu.setText("分享");
		mShareMenu.setTextColor(Color.parseColor("#ffffff"));
		mShareMenu.setTextSize(16);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mShareMenu.setLayoutParams(params);
		mShareMenu.setGravity(Gravity.CENTER_VERTICAL);
		// Pins the button to the right edge of the title bar, vertically centred, with a 20 pixel
		// right margin.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.setMargins(0, 0, 20, 0);
		mTabTitleBar.addView(mShareMenu, params1);
		mShareMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkShare runs from loginForCallBack, the hook this anonymous LoginUtil
				// overrides before it is handed to checkLoginForCallBack.
				new LoginUtil() {

					@Override
					public void loginForCallBack() {
						showToast("正在调用分享页面");

						checkShare();
					}
				}.checkLoginForCallBack(mContext);

			}
		});

	}

	/**
	 * Reads LinkUrl, so it must run after checkShare's forward reply has set it.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(bean.getTitle());// 资讯标题

		oks.setText(bean.getSummary());

		oks.setUrl(LinkUrl);// 此参数为动态申请得到的资讯链接

		// Only an empty string falls back to the icon; a null picture URL does not equal "" and is
		// passed on as is.
		oks.setImageUrl("".equals(bean.getInfoPicUrl()) ? Variable.MAP_VERSION_INFO
				.get("AppIcoUrl")
				: bean.getInfoPicUrl());// 资讯图片URL地址，为空时使用应用图标

		// 启动分享GUI
		oks.show(this);
	}

	// 确认分享
	private void sureRelaySuccess() {
		// relayEID comes from the last forward reply, and ForwardToID names the "wexin" target
		// from Variable.MAP_FORWARDTO_TYPE.
		String url = Util.getURL("/Infor/ForwardConfirm/") + relayEID;
		AjaxParams params = new AjaxParams();
		params.put("ForwardToID",
				Variable.MAP_FORWARDTO_TYPE.get("wexin").getEid());

		// The user token travels in an "apitoken" header, as in every request here.
		BasicHeader basicHeader = new BasicHeader("apitoken",
				Variable.USER_TOKEN);

		Header[] headers = { basicHeader };
		fh.post(url, headers, params, null, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// Nothing is retried; the user only sees the toast.
				showToast("确认分享失败，请稍后再试");
			}

			@Override
			public void onSuccess(Object t, String url) {
				super.onSuccess(t, url);
				showToast("分享成功");

			}
		});
	}

	// 广播接收微信分享是否成功
	private class WXShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's content is not read; any broadcast on the action counts as a finished
			// share.
			sureRelaySuccess();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if onStart has run.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 *检查分享并更新数据
	 */
	private void checkShare() {
		// Offline, the user gets a toast and no request is sent.
		if (!NetUtils.isNetworkConnected(this)) {
			showToast(R.string.check_newt);
		} else {
			new LoginUtil() {
				@Override
				public void loginForCallBack() {
					// The item's EID picks the record; the body is empty and only the token header
					// is sent.
					String url = Util.getURL("/Infor/Forword/") + bean.getEID();
					AjaxParams params = new AjaxParams();
					BasicHeader basicHeader = new BasicHeader("apitoken",
							Variable.USER_TOKEN);

					Header[] headers = { basicHeader };
					fh.post(url, headers, params, null,
							new AjaxCallBack<Object>() {

								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
									// Every failure shows the "already shared" message, whatever
									// the cause.
									showToast("不可重复分享同一条资讯");
								}

								@Override
								public void onSuccess(Object t, String url) {
									super.onSuccess(t, url);
									// Starting from an empty object means unparsable text leaves
									// obj empty; getString below then throws, and the catch shows
									// a toast instead of crashing.
									JSONObject obj = new JSONObject();
									try {
										obj = new JSONObject(t.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									try {
										LinkUrl = obj.getString("LinkUrl");
										relayEID = obj.getString("EID");
									} catch (JSONException e) {
										e.printStackTrace();
										// No link to share without a readable answer.
										showToast("分享失败，请稍后再试");
										return;
									}
									// Reached only when both LinkUrl and relayEID were read.
									showShare();
								}
							});

				}
			}.checkLoginForCallBack(mContext);

		}
	}

}
