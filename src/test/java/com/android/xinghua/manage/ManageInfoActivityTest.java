/*
 * Robolectric tests of the screen that manages one of the user's infos. The screen is reached from
 * the manage list or opened directly with a bean and a state extra. setUp logs out, reloads base
 * data and logs in as demo. The helpers then call TestServer with that token: addInfo creates an
 * info and optionally promotes it, bean fetches one, and cash reads the free cash balance. The
 * tests cover closing a promoted info with its refund, the promotion detail list, the five list
 * tabs, the post and apply buttons of a created info, and which editor 修改 opens.
 */
package com.android.xinghua.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.home.EditInfoActivity;
import com.android.xinghua.home.EditInfoByUrlActivity;
import com.android.xinghua.home.PostActivity;
import com.android.xinghua.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageInfoActivityTest {
	/**
	 * Token of demo's session from setUp, passed to every direct server call.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		TestServer.logout();
		TestServer.loadBaseData();
		token = TestServer.login("demo", "123456");
	}

	/** Adds an info of demo's (state 创建), promoted with a cash budget when total > 0. */
	private String addInfo(String title, String isweb, int total) throws Exception {
		// Creates the info and reads back its new EID; the expiry 20301231 is what later shows as
		// 2030-12-31.
		String eid = new JSONObject(TestServer.post("/Infor2/AddInformationWithBase64/0", token, "Title", title,
				"HtmlContent", "正文", "Summary", "摘要", "ExpireDate", "20301231", "InfoTypeID", "T6", "images", "[]",
				"isweb", isweb)).getString("EID");
		// A positive total promotes the info and takes that amount from the cash account. The
		// close test relies on this to see a drop of 10 and then the refund.
		if (total > 0) {
			TestServer.post("/infor/Promote/" + eid, token, "AccountTypeID", "AT1", "TotleSum", total + "", "Price",
					"2", "ReleaseCityIDs", "C1");
		}
		return eid;
	}

	private InfoBean bean(String eid) throws Exception {
		// Fetches the info as the server holds it and parses it into the bean that the activity's
		// extras carry.
		return JsonUtil.getInfoBean(TestServer.post("/Infor2/upseinformation/" + eid, token));
	}

	private ManageInfoActivity open(InfoBean bean, String state) {
		Intent intent = new Intent().putExtra("bean", bean).putExtra("state", state);
		return Robolectric.buildActivity(ManageInfoActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static double cash(String token) throws Exception {
		return new JSONObject(TestServer.post("/Account/MyCashAccount/0", token)).getDouble("FreeValue");
	}

	/** Row of the manage tab's list holding the title, or null. */
	private static View manageRow(FragmentActivity host, String title) {
		// The list has header and footer views and so wraps its adapter; the wrapped adapter holds
		// only the InfoBean rows.
		ListView list = (ListView) host.findViewById(R.id.listview);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (title.equals(((InfoBean) rows.getItem(i)).getTitle())) {
				return rows.getView(i, null, list);
			}
		}
		return null;
	}

	/** A manage row opens the info; close refunds the unspent budget and drops the row. */
	@Test
	public void manageRowOpensInfoAndCloseRefundsAndRemovesIt() throws Exception {
		// nanoTime keeps the title unique, so manageRow finds only this run's info.
		final String title = "关闭测试" + System.nanoTime();
		double before = cash(token);
		addInfo(title, "0", 10);
		assertEquals(before - 10, cash(token), 0.001);
		// A plain FragmentActivity hosts ManageFragment, so the row's click can be caught as a
		// started intent.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		final FragmentActivity h = host.get();
		h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ManageFragment()).commit();
		TestServer.waitFor(() -> manageRow(h, title) != null);
		manageRow(h, title).findViewById(R.id.item_layout).performClick();
		Intent intent = shadowOf(h).getNextStartedActivity();
		assertEquals(ManageInfoActivity.class.getName(), intent.getComponent().getClassName());
		// A promoted info is passed on with state 推广中.
		assertEquals("推广中", intent.getStringExtra("state"));
		ManageInfoActivity a = Robolectric.buildActivity(ManageInfoActivity.class, intent).setup().get();
		assertEquals("报名 0", text(a, R.id.bt_2));
		assertEquals("分享 0", text(a, R.id.bt_6));
		assertEquals(title, text(a, R.id.title));
		assertEquals("摘要", text(a, R.id.detail));
		assertEquals("2030-12-31", text(a, R.id.last_time));
		assertEquals("杭州", text(a, R.id.location));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_post_detail).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bt_go2_apply).getVisibility());

		// Close asks for confirmation in a dialog whose neutral button confirms, and afterwards
		// the full budget of 10 must be back.
		a.findViewById(R.id.bt_post_close).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();
		TestServer.waitFor(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, cash(token), 0.001);
		// Cycling the host through stop and restart must make the fragment reload, after which the
		// closed info's row is gone.
		host.pause().stop().restart().start().resume();
		TestServer.waitFor(() -> manageRow(h, title) == null);
	}

	/** Another state shows 推广明细, listing each done share with what it was paid. */
	@Test
	public void promotionRecordsListSharesWithPay() throws Exception {
		// A1 serves as a promoted info with share records; xiaohong's share must show a pay of 100
		// and the place 微信.
		ManageInfoActivity a = open(bean("A1"), "推广中");
		a.findViewById(R.id.bt_post_detail).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
		PostDetailActivity d = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) d.findViewById(R.id.manager_post_detail_listview);
		TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
		boolean found = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ("xiaohong".equals(text(row, R.id.name))) {
				found = true;
				assertEquals("100", text(row, R.id.price));
				assertEquals("微信", text(row, R.id.place));
			}
		}
		assertTrue(found);
	}

	/**
	 * Finds text within a list row; the Activity overload above searches the activity instead.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Joins each row's name with a trailing semicolon, such as xiaoming;xiaohong;, so a whole list
	 * compares as one string.
	 */
	private static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(text(list.getAdapter().getView(i, null, list), R.id.name)).append(';');
		}
		return b.toString();
	}

	/** Each list tab shows the server's rows for the info, highlights itself and hides the panel. */
	@Test
	public void listTabsShowServerRowsAndStyleThemselves() throws Exception {
		ManageInfoActivity a = open(bean("A1"), "推广中");
		final ListView list = (ListView) a.findViewById(R.id.manager_listview);
		int[] tabs = { R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6 };
		// The three tabs bt_2 to bt_4 all read GetAllJoin, and bt_5 and bt_6 read GetAllread and
		// GetAllshare. Each expected string is built from the server's page 1 user names, in
		// order.
		String[] paths = { "GetAllJoin", "GetAllJoin", "GetAllJoin", "GetAllread", "GetAllshare" };
		String[] titles = { "所有报名", "所有点赞", "所有评论", "所有阅读", "所有分享" };
		for (int t = 0; t < tabs.length; t++) {
			JSONArray rows = new JSONArray(TestServer.post("/Infor/" + paths[t] + "/A1", token, "CountPerPage", "10",
					"PageNumber", "1"));
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < rows.length(); i++) {
				b.append(rows.getJSONObject(i).getString("UserName")).append(';');
			}
			final String expected = b.toString();
			a.findViewById(tabs[t]).performClick();
			TestServer.waitFor(() -> expected.equals(names(list)));
			assertEquals(titles[t], ((TextView) a.mTabTitleBar.getChildAt(0)).getText().toString());
			assertEquals(View.GONE, a.findViewById(R.id.base_info_layout).getVisibility());
			// Only the clicked tab is orange; every other button, including bt_1, is white.
			for (int id : new int[] { R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6 }) {
				assertEquals(id == tabs[t] ? 0xffff9000 : 0xffffffff,
						((ColorDrawable) a.findViewById(id).getBackground()).getColor());
			}
		}
		// Back on the apply tab, the first row is xiaoming's, with number 2 and phone 13800000003.
		a.findViewById(R.id.bt_2).performClick();
		TestServer.waitFor(() -> "xiaoming;xiaohong;".equals(names(list)));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2", text(row, R.id.number));
		assertEquals("13800000003", text(row, R.id.phone));
		// bt_1 returns to the base info panel and hides the list.
		a.findViewById(R.id.bt_1).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.base_info_layout).getVisibility());
	}

	/** State 创建 shows apply and post; post opens PostActivity, apply promotes it on the server. */
	@Test
	public void createdInfoOffersPostAndApplyPromotes() throws Exception {
		final String eid = addInfo("申请测试" + System.nanoTime(), "0", 0);
		ManageInfoActivity a = open(bean(eid), "创建");
		// A created info offers no promotion detail.
		assertEquals(View.GONE, a.findViewById(R.id.bt_post_detail).getVisibility());
		a.findViewById(R.id.bt_go2_post).performClick();
		Intent post = shadowOf(a).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(eid, ((InfoBean) post.getSerializableExtra("bean")).getEID());
		a.findViewById(R.id.bt_go2_apply).performClick();
		// Apply promotes the info: the toast appears, and the server then reports state 推广中.
		TestServer.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("推广中", bean(eid).getState());
	}

	/** 修改 fetches the info: isweb picks the editor, a state other than 创建 is passed on. */
	@Test
	public void alterOpensEditorByIsweb() throws Exception {
		final ManageInfoActivity a = open(bean("A4"), "创建");
		ViewGroup bar = a.mTabTitleBar;
		// The last child of the title bar is the 修改 entry.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("A4", ((InfoBean) edit.getSerializableExtra("bean")).getEID());
		// State 创建 is not passed on to the editor.
		assertFalse(edit.hasExtra("state"));

		// An info made with isweb 1 opens the URL editor, and the state 推广中 is passed on.
		final ManageInfoActivity w = open(bean(addInfo("网址测试" + System.nanoTime(), "1", 0)), "推广中");
		w.findViewById(R.id.bt_post_rebuild).performClick();
		TestServer.waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		edit = shadowOf(w).getNextStartedActivity();
		assertEquals(EditInfoByUrlActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("推广中", edit.getStringExtra("state"));

		// A bean holding only the EID J3 makes the fetch fail, which is shown as a toast.
		InfoBean other = new InfoBean();
		other.setEID("J3");
		final ManageInfoActivity o = open(other, "推广中");
		o.findViewById(R.id.bt_post_rebuild).performClick();
		TestServer.waitFor(() -> "获取数据失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
