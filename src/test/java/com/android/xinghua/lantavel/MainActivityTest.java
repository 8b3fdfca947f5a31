/*
 * Tests the main screen's five-tab pager and its bottom bar, the back-key exit dialog, the dialog
 * shown when base data is missing, and the QQ invite result on the mine tab. Each test loads base
 * data from the test server before building MainActivity. assertTab checks the pager's current
 * item and the bottom bar styling together, so every tab change is checked both ways.
 */
package com.android.xinghua.lantavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Bottom bar entries in pager order: index i is both the entry and the page it selects.
	 */
	private static final int[] TABS = { R.id.treasureLayout, R.id.foundLayout, R.id.homeLayout, R.id.managerLayout, R.id.userCenterLayout };

	@Test
	public void tabsByTapAndSwipeRestyleTheBottomBar() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.main_viewpager);
		// The screen opens on page 2, the home tab.
		assertTab(activity, pager, 2);
		String[] titles = { "探宝", "新闻", "首页", "管理", "我的" };
		for (int i = 0; i < 5; i++) {
			activity.findViewById(TABS[i]).performClick();
			assertTab(activity, pager, i);
			assertEquals(titles[i], text(activity.findViewById(R.id.titlebar), 0));
		}
		pager.beginFakeDrag();
		// A positive drag of 0.6 of the width pulls the next page on the left into view, so from
		// the last tab the pager settles on tab 3.
		pager.fakeDragBy(pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		TestServer.waitFor(() -> true);
		assertTab(activity, pager, 3);
		assertEquals("我的", text(activity.findViewById(R.id.titlebar), 0));
	}

	@Test
	public void backAsksAndConfirmClosesEveryActivity() throws Exception {
		TestServer.loadBaseData();
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The back key is sent as a raw key-down event, which is what brings up the exit dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认退出程序吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		// The positive button here cancels: the dialog closes and the activity keeps running.
		assertFalse(dialog.isShowing() || activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();
		// Confirming finishes the other MainActivity too, not just the one that got the key.
		assertTrue(activity.isFinishing() && other.isFinishing());
	}

	@Test
	public void missingBaseDataShowsTheNetworkDialog() throws Exception {
		TestServer.loadBaseData();
		// A null forward-to map stands for base data that failed to load.
		Variable.MAP_FORWARDTO_TYPE = null;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("网络异常", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.neutralButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void qqAnswerToTheInviteReachesTheMineTab() throws Exception {
		TestServer.loadBaseData();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.userCenterLayout).performClick();
		// The mine tab's views appear only after its page is built, so the test waits for the
		// invite button.
		TestServer.waitFor(() -> activity.findViewById(R.id.mine_main_invite) != null);
		activity.findViewById(R.id.mine_main_invite).performClick();
		// The invite popup is looked up through the application shadow, since it is not reached
		// from the activity's views.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.invite_img4).performClick();
		Intent qq = shadowOf(activity).getNextStartedActivity();
		// The started intent is the QQ share; feeding back RESULT_OK with a key_response extra
		// takes the success path.
		shadowOf(activity).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("key_response", "{}"));
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
	}

	/** The tab shows, and only its bottom bar entry has the checked picture and orange text. */
	private static void assertTab(MainActivity activity, ViewPager pager, int tab) {
		assertEquals(tab, pager.getCurrentItem());
		for (int i = 0; i < 5; i++) {
			ViewGroup entry = activity.findViewById(TABS[i]);
			int art = shadowOf(entry.getChildAt(0).getBackground()).getCreatedFromResId();
			// The checked look is told apart by a drawable whose resource name ends in "_check".
			assertEquals(i == tab, activity.getResources().getResourceEntryName(art).endsWith("_check"));
			// 0xffff9000 is the orange of the current tab and 0xff656565 the grey of the others.
			assertEquals(i == tab ? 0xffff9000 : 0xff656565, ((TextView) entry.getChildAt(1)).getCurrentTextColor());
		}
	}

	private static String text(ViewGroup group, int child) {
		return ((TextView) group.getChildAt(child)).getText().toString();
	}
}
