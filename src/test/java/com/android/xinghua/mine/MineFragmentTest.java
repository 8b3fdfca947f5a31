/*
 * Tests the mine tab by hosting MineFragment in a bare FragmentActivity, clicking its entries and
 * reading from Robolectric shadows which activity each click starts and with which extras. A gated
 * entry clicked while logged out first starts LoginByQQActivity. After TestServer.login, calling
 * Variable.CALLBACK.postExec replays the deferred click, so the real target screen is recorded
 * next. The invite test fills Variable.MAP_VERSION_INFO from the server's version answer before
 * the fragment is built, so each share intent can be checked against that answer's url.
 */
package com.android.xinghua.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.login.LoginByQQActivity;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	/** The mine tab hosted in a plain FragmentActivity. */
	static ActivityController<FragmentActivity> host() {
		// setup() drives the activity to resumed, so the fragment can be added to its content
		// frame. executePendingTransactions makes the commit take effect at once, so callers can
		// find the fragment's views as soon as host returns.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		return c;
	}

	@Test
	public void gatedEntriesOpenLoginThenTheirScreen() throws Exception {
		TestServer.logout();
		FragmentActivity host = host().get();
		int[] entries = { R.id.mine_main_userinfo_layout, R.id.mine_main_fans, R.id.mine_main_bind,
				R.id.mine_main_integral, R.id.mine_main_money };
		Class<?>[] screens = { MyInformationcActivity.class, MyFansActivity.class, BindActivity.class,
				AcountActivity.class, AcountActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// The previous pass leaves a user logged in, so logging out here makes every entry
			// meet the login gate.
			TestServer.logout();
			host.findViewById(entries[i]).performClick();
			assertEquals(LoginByQQActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
			TestServer.login("demo", "123456");
			// The gated click left a pending callback, and running it is what starts the target
			// screen; without it only the login screen is recorded.
			Variable.CALLBACK.postExec();
			Intent next = shadowOf(host).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Index 1 is the fans entry, which forwards the user's fans count as the "count"
			// extra.
			if (i == 1)
				assertEquals(Variable.USER_INFO_BEAN.getMyFansCount(), next.getStringExtra("count"));
			// Indices 3 and 4 both open AcountActivity and differ only in the AccountType extra:
			// "integral" for 3, "cash" for 4.
			if (i > 2)
				assertEquals(i == 3 ? "integral" : "cash", next.getStringExtra("AccountType"));
		}

		// This runs with the account from the last loop pass still logged in.
		host.findViewById(R.id.level_layout).performClick();
		Intent level = shadowOf(host).getNextStartedActivity();
		LevelIntroduceActivity rules = Robolectric.buildActivity(LevelIntroduceActivity.class, level).setup().get();
		// The content frame's child 0 is the inflated layout root, and its first child must be an
		// image laid out taller than 100 px.
		ViewGroup root = (ViewGroup) ((ViewGroup) rules.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(root.getChildAt(0) instanceof ImageView);
		assertTrue(root.getChildAt(0).getHeight() > 100);

		for (int id : new int[] { R.id.mine_main_my_post, R.id.mine_main_system_message }) {
			// Reset so the assertion sees this click's toast and not the one left by the previous
			// entry.
			ShadowToast.reset();
			host.findViewById(id).performClick();
			assertEquals("该模块未配置", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void inviteStartsWeChatAndQQWithTheAppLink() throws Exception {
		TestServer.start();
		TestServer.logout();
		JSONObject version = new JSONObject(TestServer.post("/ListParam/GetVersion/0", ""));
		// Every field of the version answer is copied into the shared map before the fragment
		// exists, so the link asserted below is the server's url.
		for (Iterator<String> keys = version.keys(); keys.hasNext();) {
			String key = keys.next();
			Variable.MAP_VERSION_INFO.put(key, version.getString(key));
		}
		String link = version.getString("url");
		FragmentActivity host = host().get();
		int[] entries = { R.id.invite_img1, R.id.invite_img2, R.id.invite_img3, R.id.invite_img4 };
		String[] actions = { "com.tencent.mm.action.SEND_REQ", "com.tencent.mm.action.SEND_REQ",
				"com.tencent.mobileqq.action.SHARE_TO_QZONE", "com.tencent.mobileqq.action.SHARE_TO_QQ" };
		// The popup is reopened on each pass because choosing a share icon closes it.
		for (int i = 0; i < 4; i++) {
			host.findViewById(R.id.mine_main_invite).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			// The dark backdrop is shown with the popup and must be hidden again once an icon is
			// chosen.
			assertEquals(View.VISIBLE, host.findViewById(R.id.mine_main_black_back).getVisibility());
			popup.getContentView().findViewById(entries[i]).performClick();
			assertFalse(popup.isShowing());
			assertEquals(View.GONE, host.findViewById(R.id.mine_main_black_back).getVisibility());
			Intent sent = shadowOf(host).getNextStartedActivity();
			assertEquals(actions[i], sent.getAction());
			if (i < 2) {
				// Passes 0 and 1 are WeChat, with wx_scene 1 for the first icon and 0 for the
				// second (1 - i). Passes 2 and 3 are QZone and QQ, which carry the link as
				// targetUrl and the text as summary.
				assertEquals(1 - i, sent.getIntExtra("wx_scene", -1));
				assertEquals(link, sent.getStringExtra("wx_url"));
				assertEquals(Variable.INTRODUCE_TITLE, sent.getStringExtra("wx_title"));
			} else {
				assertEquals(link, sent.getStringExtra("targetUrl"));
				assertEquals(Variable.INTRODUCE, sent.getStringExtra("summary"));
			}
		}
	}
}
