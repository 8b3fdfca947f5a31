/*
 * Exercises the info list screen, which shows one info type or all awards as a pull-to-refresh
 * list with a load-more footer. Each test opens the screen through an intent carrying a "type"
 * extra and compares what the adapter holds with what the test server returns for the same query.
 * The helpers give the list, its info ids without the header and footer, the server's first page
 * of ids, and the title bar text. Other tests cover the home tiles that lead here, paging, a
 * missing type map, the publish flow and opening a row's detail.
 */
package com.android.xinghua.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.InfoTypeBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.login.LoginByQQActivity;
import com.android.xinghua.tools.MyWebView;
import com.android.xinghua.treasure.InfoDetailActivity;
import com.android.xinghua.util.JsonUtil;
import com.android.xinghua.views.BaseActivity;
import com.android.xinghua.views.CustomListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LookInfoActivityTest {

	/**
	 * Waits until at least one info row has arrived, since loading is asynchronous and callers
	 * read rows right away.
	 */
	private static LookInfoActivity open(String type) throws Exception {
		LookInfoActivity a = Robolectric.buildActivity(LookInfoActivity.class,
				new Intent().putExtra("type", type)).setup().get();
		TestServer.waitFor(() -> rows(a).size() > 0);
		return a;
	}

	private static CustomListView list(Activity a) {
		return (CustomListView) a.findViewById(R.id.look_info_listview);
	}

	/** The infos the list shows, below its refresh header and above its load-more footer. */
	private static List<String> rows(Activity a) {
		ListAdapter ad = list(a).getAdapter();
		List<String> eids = new ArrayList<String>();
		// Starts at 1 and stops one before the end, skipping the refresh header at position 0 and
		// the load-more footer at the last position.
		for (int i = 1; i < ad.getCount() - 1; i++) {
			eids.add(((InfoBean) ad.getItem(i)).getEID());
		}
		return eids;
	}

	private static List<String> server(String type, int count) throws Exception {
		// All awards come from their own endpoint; every other type goes through the per-type
		// endpoint with TypeName. Both ask for page 1 of count rows.
		String body = "AllAward".equals(type)
				? TestServer.post("/Infor/AllAward/0", "", "CountPerPage", "" + count, "PageNumber", "1")
				: TestServer.post("/Infor/TypeAll/1", "", "TypeName", type, "CountPerPage", "" + count, "PageNumber", "1");
		List<String> eids = new ArrayList<String>();
		for (InfoBean b : JsonUtil.getInfoData(body)) {
			eids.add(b.getEID());
		}
		return eids;
	}

	private static String title(BaseActivity a) {
		// The title bar's first child is its title text.
		return ((TextView) a.mTabTitleBar.getChildAt(0)).getText().toString();
	}

	@Test
	public void homeTilesOpenTheirTypeListsAndTheShowcase() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
		// Forces the fragment transaction to run now, so the tile views exist before findViewById.
		host.getSupportFragmentManager().executePendingTransactions();
		// tiles and types are parallel arrays: the tile at index i must start the list with the
		// type at index i.
		int[] tiles = { R.id.zao_ping_layout, R.id.tu_cao_layout, R.id.qiu_zhi_layout, R.id.xuan_cuan_layout, R.id.huo_dong_layout };
		String[] types = { "employ", "gossip", "job", "self_introduction", "activity" };
		for (int i = 0; i < tiles.length; i++) {
			host.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(host).getNextStartedActivity();
			assertEquals(types[i], intent.getStringExtra("type"));
			LookInfoActivity a = Robolectric.buildActivity(LookInfoActivity.class, intent).setup().get();
			TestServer.waitFor(() -> rows(a).size() > 0);
			assertEquals(Variable.MAP_INFO_TYPE.get(types[i]).getName(), title(a));
			// A fresh list shows the server's first ten rows in the same order.
			assertEquals(server(types[i], 10), rows(a));
		}
		host.findViewById(R.id.qi_ye_layout).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		MyWebView web = Robolectric.buildActivity(MyWebView.class, intent).setup().get();
		assertEquals(intent.getStringExtra("title"), title(web));
		assertEquals("http://showcase.example", shadowOf((WebView) web.findViewById(R.id.my_webview)).getLastLoadedUrl());
	}

	@Test
	public void refreshAndLoadMorePageThroughTheList() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		// A finger's screen: in touch mode the list keeps its refresh header as first position.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		for (String type : new String[] { "employ", "AllAward" }) {
			List<String> all = server(type, 20);
			// More than ten rows are needed so a second page exists for assertPages.
			assertTrue(all.size() > 10);
			LookInfoActivity a = open(type);
			assertEquals(all.subList(0, 10), rows(a));
			assertPages(a, all);
			TestServer.pull(list(a));
			// A pull replaces the list with the first page rather than adding to it, so the count
			// falls back to ten before paging is checked again.
			TestServer.waitFor(() -> rows(a).size() == 10);
			assertEquals(all.subList(0, 10), rows(a));
			assertPages(a, all);
		}
	}

	/** A full first page keeps load-more on; load-more appends page 2, and a short page turns it off. */
	private static void assertPages(LookInfoActivity a, List<String> all) throws Exception {
		ListAdapter ad = list(a).getAdapter();
		// The footer sits at the adapter's last position; getView returns the view the list uses
		// for it.
		View footer = ad.getView(ad.getCount() - 1, null, list(a));
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		TestServer.waitFor(() -> rows(a).size() > 10);
		assertEquals(all, rows(a));
		// all holds at most twenty rows, so fewer than twenty means page 2 was short and load-more
		// turns off. For example, fifteen rows give a second page of five and a gone footer, while
		// twenty give a full page and a visible one.
		assertEquals(all.size() < 20 ? View.GONE : View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void withoutTheInfoTypesTheListSaysSoAndCloses() throws Exception {
		TestServer.loadBaseData();
		Map<String, InfoTypeBean> types = Variable.MAP_INFO_TYPE;
		// The shared map is nulled to reach the failure path and restored in finally, so later
		// tests in the same JVM still find the info types.
		Variable.MAP_INFO_TYPE = null;
		try {
			LookInfoActivity a = Robolectric.buildActivity(LookInfoActivity.class, new Intent().putExtra("type", "job")).setup().get();
			// The screen finishes itself during setup instead of loading a list.
			assertTrue(a.isFinishing());
			assertEquals("请检查网络设置", ShadowToast.getTextOfLatestToast());
		} finally {
			Variable.MAP_INFO_TYPE = types;
		}
	}

	@Test
	public void publishAsksLoginThenItsPopupOpensBothEditors() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		LookInfoActivity a = open("job");
		// The publish button is the title bar's third child.
		View publish = a.mTabTitleBar.getChildAt(2);
		assertEquals("发布", ((TextView) publish).getText());
		publish.performClick();
		assertEquals(LoginByQQActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		TestServer.login("demo", "123456");
		// Logging in alone does not show the popup; running the stored callback carries out the
		// publish click that was held back for login.
		Variable.CALLBACK.postExec();
		assertTrue(a.mPopupWindow.isShowing());
		Class<?>[] editors = { EditInfoActivity.class, EditInfoByUrlActivity.class };
		int[] entries = { R.id.menu_word, R.id.menu_url };
		for (int i = 0; i < 2; i++) {
			// Picking an entry closes the popup, so publish is clicked again before the second
			// entry.
			if (i > 0) {
				publish.performClick();
			}
			a.mPopupWindow.getContentView().findViewById(entries[i]).performClick();
			assertTrue(!a.mPopupWindow.isShowing());
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(editors[i].getName(), intent.getComponent().getClassName());
			// Both editors receive the list's type, so whatever is written is filed under "job".
			assertEquals("job", intent.getStringExtra("type"));
		}
	}

	@Test
	public void aRowOpensTheDetailWithTheInfosPage() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		LookInfoActivity a = open("activity");
		// Position 1 is the first info, since position 0 is the refresh header.
		View row = list(a).getAdapter().getView(1, null, list(a));
		InfoBean first = (InfoBean) list(a).getAdapter().getItem(1);
		assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.title)).getText());
		row.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(first.getEID(), ((InfoBean) intent.getSerializableExtra("bean")).getEID());
		InfoDetailActivity d = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
		// The detail page loads the info's page from the server base URL followed by /page/ and
		// the info id.
		assertEquals(Variable.URL + "/page/" + first.getEID(),
				shadowOf((WebView) d.findViewById(R.id.webView_info_detail)).getLastLoadedUrl());
	}
}
