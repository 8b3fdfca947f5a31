/*
 * Runs a subclass's loginForCallBack once a user token exists; if the token is empty, it opens
 * LoginByQQActivity and first leaves a callback in Variable.CALLBACK.
 */
package com.android.xinghua.util;

import android.content.Context;
import android.content.Intent;

import com.android.xinghua.bean.Variable;
import com.android.xinghua.login.LoginByQQActivity;

public abstract class LoginUtil {
	// 检查是否登录，没有登录转向登录页面
	public void checkLoginForCallBack(Context context) {
		if ("".equals(Variable.USER_TOKEN)) {
			Variable.CALLBACK = new LoginByQQActivity.ICallBack() {
				@Override
				public void postExec() {
					// The token is checked again when the callback runs, so the action happens
					// only if sign-in produced a non-empty token.
					if (!"".equals(Variable.USER_TOKEN)) {
						loginForCallBack();
					}
				}
			};
			Intent intent = new Intent();
			intent.setClass(context, LoginByQQActivity.class);
			context.startActivity(intent);
		} else {
			loginForCallBack();
		}
	}

	public abstract void loginForCallBack();	

	public void clear() {
		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
