/*
 * Stand-in for the ShareSDK share service: nothing to set up, OnekeyShare uses the system share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
