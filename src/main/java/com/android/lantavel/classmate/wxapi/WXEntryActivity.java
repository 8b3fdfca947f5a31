package com.android.lantavel.classmate.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.xinghua.bean.Variable;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers. A successful sign-in is broadcast as {@code <package>.wxlogin} with the
 * authorization code in "code" (LoginByQQActivity, RegisterActivity); any other success as
 * {@code <package>.wxshare} (InfoDetailActivity). The screen closes after every answer.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Variable.WEIXIN_APP_ID, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Sent to this app only; the receivers are registered at run time.
			if (resp instanceof SendAuth.Resp) {
				sendBroadcast(new Intent(getPackageName() + ".wxlogin").setPackage(getPackageName())
						.putExtra("code", ((SendAuth.Resp) resp).code));
			} else {
				sendBroadcast(new Intent(getPackageName() + ".wxshare").setPackage(getPackageName()));
			}
		}
		finish();
	}
}
