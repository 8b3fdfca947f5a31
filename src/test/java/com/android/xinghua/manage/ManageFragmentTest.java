/*
 * Tests the manage tab of MainActivity after logging in as demo. The list must match the server's
 * first page of my posts and then, after switching tabs, of my applications. The selected tab
 * turns orange with white text while the other goes white with dark text. assertFirstRow fetches
 * the expected page straight from TestServer and polls until the list shows the same count and
 * first row.
 */
package com.android.xinghua.manage;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.views.CustomListView;
import com.android.xinghua.lantavel.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageFragmentTest {

	@Test
	public void myPostsAndMyApplications() throws Exception {
		TestServer.loadBaseData();
		String token = TestServer.login("demo", "123456");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.managerLayout).performClick();
		ListView list = activity.findViewById(R.id.listview);
		assertFirstRow(list, token, "/Account/MySendInformation/0");

		TextView post = activity.findViewById(R.id.my_post), apply = activity.findViewById(R.id.my_apply);
		apply.performClick();
		assertFirstRow(list, token, "/Account/MyApprovedInformation/1");
		assertEquals(0xffff9000, ((ColorDrawable) apply.getBackground()).getColor());
		assertEquals(0xffffffff, apply.getCurrentTextColor());
		assertEquals(0xffffffff, ((ColorDrawable) post.getBackground()).getColor());
		assertEquals(0xff333333, post.getCurrentTextColor());
		// After both tabs have loaded, this checks how the list ends a load that fails.
		TestServer.assertFailedLoadsEnd((CustomListView) list);
	}

	/** The list shows the server's first page: count, and the first row's title and state. */
	private static void assertFirstRow(ListView list, String token, String path) throws Exception {
		// Asks the server for the same page the screen requests, 10 rows from page 1, using demo's
		// token.
		JSONArray rows = new JSONArray(TestServer.post(path, token, "CountPerPage", "10", "PageNumber", "1"));
		String first = rows.getJSONObject(0).getString("Title") + rows.getJSONObject(0).getString("State");
		TestServer.waitFor(() -> {
			// The count must equal the server's rows plus two extra list entries, and position 1
			// holds the first server row, so the expected title and state are compared there.
			View row = list.getCount() == rows.length() + 2 ? list.getAdapter().getView(1, null, list) : null;
			return row != null && first.equals("" + ((TextView) row.findViewById(R.id.title)).getText() + ((TextView) row.findViewById(R.id.state)).getText());
		});
	}
}
