/*
 * Stand-in for the Tencent analytics SDK: the app's event calls are accepted and do nothing.
 */
package com.tencent.stat;

import android.content.Context;

public final class StatService {

	private StatService() {
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}
}
