/*
 * Tests sharing an info item from InfoDetailActivity. In the first test a logged-out share routes
 * to login. Replaying CALLBACK after login records the share and opens a chooser, and a repeat
 * share is refused. A WXEntryActivity success result then confirms the share, which raises the
 * forward count and the cash balance. The second test makes the server answer HTML and expects a
 * failure toast and no chooser. Its finally block calls TestServer.start so the normal server
 * comes back.
 */
package com.android.xinghua.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.lantavel.classmate.wxapi.WXEntryActivity;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.login.LoginByQQActivity;
import com.android.xinghua.util.JsonUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoDetailActivityTest {

	private static InfoBean employ(String eid) throws Exception {
		// Looks the item up by EID among up to 100 employ items, and fails with the EID as the
		// message when it is absent.
		for (InfoBean b : JsonUtil.getInfoData(TestServer.post("/Infor/TypeAll/1", "", "TypeName", "employ", "CountPerPage", "100"))) {
			if (eid.equals(b.getEID())) {
				return b;
			}
		}
		throw new AssertionError(eid);
	}

	private static double cash(String token) throws Exception {
		return new JSONObject(TestServer.post("/Account/MyCashAccount/0", token)).getDouble("FreeValue");
	}

	private static void waitForToast(String text) throws Exception {
		// Toasts here come from background work, so the test polls instead of asserting once.
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareAsksLoginRecordsTheShareAndWeChatsAnswerConfirmsAndPays() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		InfoBean bean = employ("E03");
		InfoDetailActivity a = Robolectric.buildActivity(InfoDetailActivity.class, new Intent().putExtra("bean", bean)).setup().get();
		// The private receiver field is read by reflection to check that it was registered with
		// WX_PERMISSION.
		Field receiver = InfoDetailActivity.class.getDeclaredField("receiver");
		receiver.setAccessible(true);
		assertEquals(Variable.WX_PERMISSION, TestServer.permissionOf(receiver.get(a)));
		// The share action is the title bar's third child.
		View share = a.mTabTitleBar.getChildAt(2);
		share.performClick();
		assertEquals(LoginByQQActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		String token = TestServer.login("xiaoming", "654321");
		// The cash balance is read before the share so the payout can be measured afterwards.
		double before = cash(token);
		Variable.CALLBACK.postExec();
		// The chooser is started asynchronously. peek leaves it queued, so the next line can take
		// it.
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(bean.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is the summary, a space, then the base url with a /share/ path.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(bean.getSummary() + " " + Variable.URL + "/share/"));

		share.performClick();
		waitForToast("不可重复分享同一条资讯");

		// The WeChat entry screen is only created, with wx_type 2 and wx_errCode 0 as a successful
		// share result.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_type", 2).putExtra("wx_errCode", 0)).create();
		waitForToast("分享成功");
		InfoBean after = employ("E03");
		// The confirmed share raises the item's forward count by exactly one.
		assertEquals(Integer.parseInt(bean.getForwardCount()) + 1, Integer.parseInt(after.getForwardCount()));
		// E03 pays 1 (its Price, cash) per share.
		assertEquals(before + 1, cash(token), 0.001);
	}

	@Test
	public void shareAnswerThatIsNotJsonOpensNoShareSheet() throws Exception {
		TestServer.loadBaseData();
		TestServer.login("xiaoming", "654321");
		InfoDetailActivity a = Robolectric.buildActivity(InfoDetailActivity.class, new Intent().putExtra("bean", employ("E03"))).setup().get();
		// The error answer is replaced again by TestServer.start in the finally block, even when
		// an assertion fails.
		TestServer.answerWith(200, "<html></html>");
		try {
			a.mTabTitleBar.getChildAt(2).performClick();
			waitForToast("分享失败，请稍后再试");
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			TestServer.start();
		}
	}
}
