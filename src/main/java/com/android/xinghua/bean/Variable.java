package com.android.xinghua.bean;

import android.view.Display;

import com.android.xinghua.login.LoginByQQActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by every screen: the server address, the session, the base data loaded at start
 * and the ids of the sign-in services.
 */
public class Variable {
	/** Base address of the server; Util.getURL puts the paths behind it. */
	public static String URL = "http://localhost:8080";
	/** Rows asked for per page. */
	public static final int PAGERCOUNT = 10;

	/** Token of the logged-in user, "" when logged out. */
	public static String USER_TOKEN = "";
	public static UserBean USER_INFO_BEAN;
	/** EID of the app's home city. */
	public static String CITY = "";
	/** Runs the action that waited for the login screen. */
	public static LoginByQQActivity.ICallBack CALLBACK;

	// Base data, null until loaded; keyed by each entry's Key.
	public static Map<String, InfoTypeBean> MAP_INFO_TYPE;
	public static Map<String, ProxyCityBean> MAP_PROXY_CITY;
	public static Map<String, AcountBean> MAP_ACOUNT_TYPE;
	public static Map<String, AcountBean> MAP_FORWARDTO_TYPE;
	/** version, name, url and AppIcoUrl from the update check. */
	public static Map<String, String> MAP_VERSION_INFO = new HashMap<String, String>();

	public static Display mDisplay;
	public static int witdh;
	public static int height;

	public static final String QQ_APP_ID = "1100000001";
	public static String QQ_OPENID = "";
	public static String QQ_ACCESS_TOKEN = "";
	public static final String WEIXIN_APP_ID = "wx0000000000000001";
	public static final String WEIXING_SECRET = "00000000000000000000000000000001";
	/** Signature permission a sender of the .wxlogin and .wxshare broadcasts must hold. */
	public static final String WX_PERMISSION = "com.android.lantavel.classmate.permission.WXANSWER";

	/** Name of the home city's agent, shown on its picks tab. */
	public static final String PROXY_NAME = "同城";
	public static final String INTRODUCE_TITLE = "一起来发资讯、赚奖励";
	public static final String INTRODUCE = "发布招聘、求职、活动等资讯，转发有奖，快来加入吧！";
}
