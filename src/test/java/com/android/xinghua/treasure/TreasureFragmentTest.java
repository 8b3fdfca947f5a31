/*
 * Checks the treasure tab on MainActivity: one menu tab per info type except news, plus an all
 * tab, a home-city tab and an award tab. Each tab has its own ListView, which the fragment keeps
 * in a private list read here by reflection. The first list pages with load more. Clicking each
 * other tab must load that tab's first page and restyle the whole menu, so that only the selected
 * tab's text and underline are highlighted.
 */
package com.android.xinghua.treasure;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.views.CustomListView;
import com.android.xinghua.bean.InfoTypeBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.lantavel.MainActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreasureFragmentTest {

	@Test
	public void oneTabPerCategoryEachAPagedList() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		// The shared width is set to 720 before the activity is built.
		Variable.witdh = 720;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.treasureLayout).performClick();
		Field field = TreasureFragment.class.getDeclaredField("listview_pager_List");
		field.setAccessible(true);
		// The tag is the one FragmentPagerAdapter gives page 0 of main_viewpager; the private list
		// holds one ListView per menu tab, in menu order.
		List<?> lists = (List<?>) field.get(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0"));
		ViewGroup menu = activity.findViewById(R.id.treasure_tab);
		// all, home-city picks, each info type but news, award list
		assertEquals(Variable.MAP_INFO_TYPE.size() + 2, menu.getChildCount());
		assertEquals("有奖转发", tab(menu, 7).getText().toString());

		// the first tab pages: load-more appends the next page
		ListView all = (ListView) lists.get(0);
		JSONArray page2 = page("/Infor/All/0", "", 2);
		// Twelve rows are a first row, ten items and the footer.
		TestServer.waitFor(() -> all.getCount() == 12);
		// Row 11 is the footer, and clicking it loads page 2.
		all.getAdapter().getView(11, null, all).performClick();
		TestServer.waitFor(() -> all.getCount() == 12 + page2.length());
		assertEquals(page2.getJSONObject(0).getString("Title"), title(all, 11));

		// a tapped tab is styled and loads its own list
		for (int i = 1; i < menu.getChildCount(); i++) {
			menu.getChildAt(i).performClick();
			// The key is the type whose name matches the tab text. It stays empty for tabs 1 and
			// 7, which are not info types.
			String key = "";
			for (InfoTypeBean type : Variable.MAP_INFO_TYPE.values()) {
				key = type.getName().equals(tab(menu, i).getText().toString()) ? type.getKey() : key;
			}
			// Tab 1 queries the home-city endpoint and tab 7 the award endpoint; every other tab
			// queries its type.
			JSONArray rows = page(i == 1 ? "/Infor/AllInHome/0" : i == 7 ? "/Infor/AllAward/0" : "/Infor/TypeAll/1", key, 1);
			ListView list = (ListView) lists.get(i);
			// Two rows are added around the page: the first row and the footer.
			TestServer.waitFor(() -> list.getCount() == rows.length() + 2);
			assertEquals(rows.getJSONObject(0).getString("Title"), title(list, 1));
			for (int j = 0; j < menu.getChildCount(); j++) {
				// The selected tab has orange text and an orange underline; the others have dark
				// grey text and a light grey underline.
				assertEquals(i == j ? 0xffff9000 : 0xff333333, tab(menu, j).getCurrentTextColor());
				// Each tab's second child is its underline, coloured through a ColorDrawable
				// background.
				ColorDrawable line = (ColorDrawable) ((ViewGroup) menu.getChildAt(j)).getChildAt(1).getBackground();
				assertEquals(i == j ? 0xffff9000 : 0xffcccccc, line.getColor());
			}
		}
		TestServer.assertFailedLoadsEnd((CustomListView) all);
	}

	private static JSONArray page(String path, String type, int page) throws Exception {
		return new JSONArray(TestServer.post(path, "", "TypeName", type, "CountPerPage", "10", "PageNumber", "" + page));
	}

	private static TextView tab(ViewGroup menu, int i) {
		return (TextView) ((ViewGroup) menu.getChildAt(i)).getChildAt(0);
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getText().toString();
	}
}
