/*
 * Stand-in for the WeChat SDK: a request sent to the WeChat app (see WXAPIFactory for the intent).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
