/*
 * Stand-in for the QQ sign-in SDK: the listener Tencent calls with the QQ app's answer.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
