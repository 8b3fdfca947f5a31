/*
 * Checks the paged news list on MainActivity's found tab against direct queries to the same
 * endpoint, ten items per page. The first load fills twelve rows and load more appends page 2,
 * hiding the footer when that page is short. A pull to refresh then brings the list back to page 1
 * only. News published by a new user is added until the list has at least eleven items, so both
 * pages have content.
 */
package com.android.xinghua.news;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.views.CustomListView;
import com.android.xinghua.lantavel.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	@Test
	public void refreshReplacesLoadMoreAppendsShortPageStops() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		// at least eleven news, published by a new user: a full first page
		String token = TestServer.register(TestServer.newPhone(), null);
		// Items are added until the two pages hold 11 in total, so page 1 is full and page 2 is
		// not empty. Each new item is also promoted with price and total 0.
		for (int n = news(1).length() + news(2).length(); n < 11; n++) {
			String eid = new JSONObject(TestServer.post("/Infor2/AddInformationWithBase64/0", token, "Title", "快讯" + n,
					"InfoTypeID", "T1", "ExpireDate", "20991231")).getString("EID");
			TestServer.post("/infor/Promote/" + eid, token, "AccountTypeID", "AT2", "TotleSum", "0", "Price", "0");
		}
		JSONArray page1 = news(1), page2 = news(2);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.foundLayout).performClick();
		ListView list = activity.findViewById(R.id.news_listview);
		// The adapter's last row is the load-more footer; it is fetched once, and the same view is
		// clicked and checked afterwards.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		// The twelve rows are a first row, ten news items and the footer, which is why page 1's
		// first title sits at row 1.
		TestServer.waitFor(() -> list.getCount() == 12);
		assertEquals(page1.getJSONObject(0).getString("Title"), title(list, 1));
		assertEquals(View.VISIBLE, footer.getVisibility());

		footer.performClick();
		TestServer.waitFor(() -> list.getCount() == 12 + page2.length());
		// Appended items start at row 11, right after page 1's ten items.
		assertEquals(page2.getJSONObject(0).getString("Title"), title(list, 11));
		// A page with fewer than 10 items means there are no more pages, so the footer hides.
		assertEquals(page2.length() < 10 ? View.GONE : View.VISIBLE, footer.getVisibility());

		// pull the list down and let go
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 1210; y += 100) {
			list.onTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 100, 1210, 0));
		// The refresh replaces the list rather than adding to it, so the count is back to 12 and
		// row 10 is page 1's last item.
		TestServer.waitFor(() -> list.getCount() == 12);
		assertEquals(page1.getJSONObject(9).getString("Title"), title(list, 10));
		assertEquals(View.VISIBLE, footer.getVisibility());
		TestServer.assertFailedLoadsEnd((CustomListView) list);
	}

	private static JSONArray news(int page) throws Exception {
		return new JSONArray(TestServer.post("/Infor/TypeAll/1", "", "TypeName", "news", "CountPerPage", "10", "PageNumber", "" + page));
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.news_tv)).getText().toString();
	}
}
