/*
 * Stand-in for the WeChat SDK. sendReq starts the WeChat app: action ACTION_SEND_REQ, package
 * "com.tencent.mm", FLAG_ACTIVITY_NEW_TASK, extras "wx_app_id", "wx_package" (the calling app, whose
 * .wxapi.WXEntryActivity takes the answer), "wx_type" (SendAuth.TYPE 1 or SendMessageToWX.TYPE 2),
 * "wx_transaction"; an auth adds "wx_scope", "wx_state"; a message adds "wx_title",
 * "wx_description", "wx_url" (web page), "wx_thumb" (PNG bytes), "wx_scene" (0 chat, 1 timeline).
 * It returns false when no activity takes the intent. handleIntent reads the answer intent: "wx_type"
 * (required, 1 or 2, else it returns false), "wx_errCode" (default 0 = ERR_OK), "wx_errStr",
 * "wx_transaction", and for an auth "wx_code", "wx_state"; it hands the response to onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public final class WXAPIFactory {

	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND_REQ = "com.tencent.mm.action.SEND_REQ";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context, appId);
	}

	private static final class Api implements IWXAPI {
		private final Context context;
		private String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			appId = id;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent i = new Intent(ACTION_SEND_REQ).setPackage(WX_PACKAGE)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("wx_app_id", appId).putExtra("wx_package", context.getPackageName())
					.putExtra("wx_type", req.getType()).putExtra("wx_transaction", req.transaction);
			if (req instanceof SendAuth.Req) {
				SendAuth.Req r = (SendAuth.Req) req;
				i.putExtra("wx_scope", r.scope).putExtra("wx_state", r.state);
			} else if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req r = (SendMessageToWX.Req) req;
				WXMediaMessage m = r.message;
				if (m != null) {
					i.putExtra("wx_title", m.title).putExtra("wx_description", m.description)
							.putExtra("wx_thumb", m.thumbData);
					if (m.mediaObject instanceof WXWebpageObject) {
						i.putExtra("wx_url", ((WXWebpageObject) m.mediaObject).webpageUrl);
					}
				}
				i.putExtra("wx_scene", r.scene);
			}
			try {
				context.startActivity(i);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null) {
				return false;
			}
			int type = intent.getIntExtra("wx_type", 0);
			BaseResp resp;
			if (type == SendAuth.TYPE) {
				SendAuth.Resp r = new SendAuth.Resp();
				r.code = intent.getStringExtra("wx_code");
				r.state = intent.getStringExtra("wx_state");
				resp = r;
			} else if (type == SendMessageToWX.TYPE) {
				resp = new SendMessageToWX.Resp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
			resp.errStr = intent.getStringExtra("wx_errStr");
			resp.transaction = intent.getStringExtra("wx_transaction");
			handler.onResp(resp);
			return true;
		}
	}
}
