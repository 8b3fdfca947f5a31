/*
 * Robolectric tests of the account screen, which opens with an AccountType extra of integral or
 * cash. The main test first builds its own history on TestServer. A new user shares two infos,
 * then creates an info, promotes it eleven times and closes it. The user then logs in again, so
 * the screen loads that user's balances and paged transactions. The test checks the balances, the
 * newest rows, the detail screen, and the type menu's filter with load-more and pull-to-refresh.
 * The other tests cover a detail the user may not open, failing loads and large amounts, using
 * TestServer.answerWith to force the replies.
 */
package com.android.xinghua.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.TranTypeBean;
import com.android.xinghua.bean.TransactionBean;
import com.android.xinghua.views.CustomListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AcountActivityTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the row's icon was created from, for comparison with the type
	 * drawables.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.integral_icon)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		// Searches from the decor view, so one finder serves both activities and rows.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String title(AcountActivity a) {
		return ((TextView) a.mTabTitleBar.getChildAt(0)).getText().toString();
	}

	private static ListAdapter rows(AcountActivity a) {
		CustomListView list = a.findViewById(R.id.integral_listview);
		// The wrapped adapter holds only the transactions, without the list's extra views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static AcountActivity open(String type) {
		Intent intent = new Intent().putExtra("AccountType", type);
		return Robolectric.buildActivity(AcountActivity.class, intent).setup().get();
	}

	private static String share(String token, String info) throws Exception {
		// A share takes two calls: Forword creates a forward record, and ForwardConfirm confirms
		// it by that record's EID.
		String eid = new JSONObject(TestServer.post("/Infor/Forword/" + info, token)).getString("EID");
		return TestServer.post("/Infor/ForwardConfirm/" + eid, token, "ForwardToID", "FT1");
	}

	@Test
	public void accountsShowBalancesTransactionsTypeFilterAndDetail() throws Exception {
		// A new user earns 1 yuan and 100 points by sharing, then promotes an info of its own
		// eleven times with 1 yuan and closes it: 11 freeze rows among 11 return rows.
		TestServer.start();
		String phone = TestServer.newPhone();
		String token = TestServer.register(phone, null);
		share(token, "A2");
		share(token, "E07");
		String info = new JSONObject(TestServer.post("/Infor2/AddInformationWithBase64/0", token, "Title",
				"账户测试" + phone, "HtmlContent", "x", "InfoTypeID", "T1", "images", "[]")).getString("EID");
		// Eleven promotions give 11 freeze rows, one more than a page of 10, so load-more has a
		// row to fetch.
		for (int i = 0; i < 11; i++) {
			TestServer.post("/infor/Promote/" + info, token, "AccountTypeID", "AT1", "TotleSum", "1", "Price", "0",
					"ReleaseCityIDs", "");
		}
		TestServer.post("/Infor/Close/" + info, token);
		// Logs in as the new user, so the screens load its accounts.
		TestServer.login(phone, "pw1");

		AcountActivity points = open("integral");
		// Waits until both the balance text and the single row are in before checking.
		TestServer.waitFor(() -> text(points, R.id.can_use).length() > 0 && rows(points).getCount() == 1);
		assertEquals("积分账户", title(points));
		assertEquals("可用:100.0分", text(points, R.id.can_use));
		View row = rows(points).getView(0, null, null);
		assertEquals("提成", text(row, R.id.integral_title));
		assertEquals("100分", text(row, R.id.integral_item_number));
		assertEquals(com.lantavel.classmatelibs.R.drawable.type_ticheng, icon(row));

		AcountActivity cash = open("cash");
		// Ten rows is one full first page.
		TestServer.waitFor(() -> text(cash, R.id.can_use).length() > 0 && rows(cash).getCount() == 10);
		assertEquals("现金账户", title(cash));
		// Amounts show with one decimal and the unit 元.
		assertEquals("可用:1.0元", text(cash, R.id.can_use));
		assertEquals("待收:0.0元", text(cash, R.id.expect));
		assertEquals("冻结:0.0元", text(cash, R.id.freeze));
		// Newest first: the return made by closing, then the last freeze.
		row = rows(cash).getView(0, null, null);
		assertEquals("退还", text(row, R.id.integral_title));
		assertEquals("1元", text(row, R.id.integral_item_number));
		assertEquals(com.lantavel.classmatelibs.R.drawable.type_zhuanfa, icon(row));
		assertEquals("冻结", text(rows(cash).getView(1, null, null), R.id.integral_title));

		// A row opens its detail, which shows the info it belongs to.
		row.findViewById(R.id.layout).performClick();
		Intent detail = shadowOf(cash).getNextStartedActivity();
		assertEquals(TransDetailActivity.class.getName(), detail.getComponent().getClassName());
		TransDetailActivity d = Robolectric.buildActivity(TransDetailActivity.class, detail).setup().get();
		TestServer.waitFor(() -> text(d, R.id.title).length() > 0);
		assertEquals("账户测试" + phone, text(d, R.id.title));
		assertEquals("推广退还：账户测试" + phone, text(d, R.id.trans_demo));
		assertEquals(((TransactionBean) rows(cash).getItem(0)).getEID(), text(d, R.id.number));

		// 分类 lists the types; picking 冻结 shows only freezes, and load-more keeps to them.
		View menu = cash.mTabTitleBar.getChildAt(2);
		// The menu becomes clickable only after the type list has loaded.
		TestServer.waitFor(menu::isClickable);
		menu.performClick();
		assertEquals("选择类型", title(cash));
		// Reflection reaches the private popup that holds the type grid.
		java.lang.reflect.Field field = AcountActivity.class.getDeclaredField("mPopupWindow");
		field.setAccessible(true);
		PopupWindow popup = (PopupWindow) field.get(cash);
		GridView grid = popup.getContentView().findViewById(R.id.gridview);
		// Steps through the grid until it reaches the 冻结 entry.
		int pos = 0;
		while (!"冻结".equals(((TranTypeBean) grid.getAdapter().getItem(pos)).getName())) {
			pos++;
		}
		grid.getAdapter().getView(pos, null, grid).findViewById(R.id.menu).performClick();
		assertEquals("冻结", title(cash));
		TestServer.waitFor(() -> rows(cash).getCount() == 10);
		((View) cash.findViewById(R.id.load_more).getParent()).performClick();
		// Load-more adds the eleventh freeze row, and every row is still a freeze.
		TestServer.waitFor(() -> rows(cash).getCount() == 11);
		for (int i = 0; i < 11; i++) {
			assertEquals("冻结", text(rows(cash).getView(i, null, null), R.id.integral_title));
		}
		// Pull-to-refresh goes back to page 1 of the picked type.
		TestServer.pull(cash.findViewById(R.id.integral_listview));
		// Refresh drops back to one page of 10 while keeping the picked type.
		TestServer.waitFor(() -> rows(cash).getCount() == 10);
		assertEquals("冻结", text(rows(cash).getView(0, null, null), R.id.integral_title));
	}

	@Test
	public void detailOfAnotherUsersTransactionFails() throws Exception {
		TestServer.login("xiaoming", "654321");
		TransactionBean bean = new TransactionBean();
		// A transaction that is not this user's, so the detail request fails with a toast.
		bean.setEID("X1");
		Robolectric.buildActivity(TransDetailActivity.class, new Intent().putExtra("bean", bean)).setup();
		TestServer.waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void menuWaitsForTheTypesFailedLoadsEndAndLargeAmountsStayPlain() throws Exception {
		// Every request answers 500 with an empty body until TestServer.start() in the finally
		// block restores the normal server.
		TestServer.answerWith(500, "");
		try {
			AcountActivity down = open("cash");
			// The menu's popup comes with the type list, which never arrives here.
			assertFalse(down.mTabTitleBar.getChildAt(2).isClickable());
			TestServer.assertFailedLoadsEnd(down.findViewById(R.id.integral_listview));

			// A fixed balance answer checks that large amounts print plainly: 12345678.9 stays as
			// written and 20000 gets no decimal.
			TestServer.answerWith(200, "{\"FreeValue\":10000.1,\"ReceivableValue\":20000,\"FrozenValue\":12345678.9}");
			AcountActivity rich = open("cash");
			TestServer.waitFor(() -> text(rich, R.id.can_use).contains("10000"));
			assertEquals("可用:10000.1元 待收:20000元 冻结:12345678.9元", text(rich, R.id.can_use) + " "
					+ text(rich, R.id.expect) + " " + text(rich, R.id.freeze));
		} finally {
			TestServer.start();
		}
	}
}
