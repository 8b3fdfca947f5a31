/*
 * Checks that checkStatusCode returns true for 200 and for each listed error code, and that each
 * error code shows exactly one toast with its text while 200 shows none.
 */
package com.android.xinghua.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusCodeUtilTest {

	@Test
	public void eachKnownCodeShowsItsToastOthersNone() {
		StatusCodeUtil util = new StatusCodeUtil();
		util.mContext = RuntimeEnvironment.getApplication();
		int[] codes = { 400, 401, 402, 403, 404, 500 };
		// Code 402 still shows a toast, but its text is empty.
		String[] texts = { "参数错误", "登录失效，请重新登录", "", "服务器拒绝响应", "未找到该资源", "链接服务器异常" };
		for (int i = 0; i < codes.length; i++) {
			assertTrue(util.checkStatusCode(codes[i]));
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(util.checkStatusCode(200));
		// A count still at six means 200 showed no toast.
		assertEquals(codes.length, ShadowToast.shownToastCount());
	}
}
