package com.android.xinghua.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.lantavel.MainActivity;
import com.android.xinghua.tools.MyWebView;
import com.android.xinghua.treasure.InfoDetailActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Test
	public void bannerTilesAndHotList() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// banner: three pictures turning every 5 s, the dot following
		ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.header_web_map_view)).getChildAt(0);
		ViewPager pictures = (ViewPager) banner.getChildAt(0);
		ViewGroup dots = (ViewGroup) banner.getChildAt(1);
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.dots_checked, art(dots.getChildAt(0)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(10, pictures.getCurrentItem());
		assertEquals(R.drawable.dots_gray_defult, art(dots.getChildAt(0)));
		assertEquals(R.drawable.dots_checked, art(dots.getChildAt(1)));
		Set<Integer> shown = new HashSet<>();
		for (int i = 0; i < pictures.getChildCount(); i++) {
			shown.add(art(((ViewGroup) pictures.getChildAt(i)).getChildAt(0)));
		}
		assertEquals(Set.of(R.drawable.ad_src_1, R.drawable.ad_src_2, R.drawable.ad_src_3), shown);

		activity.findViewById(R.id.zao_ping_layout).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(LookInfoActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("employ", list.getStringExtra("type"));
		activity.findViewById(R.id.bt_look_more).performClick();
		assertEquals("AllAward", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
		activity.findViewById(R.id.qi_ye_layout).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://showcase.example", web.getStringExtra("url"));

		// hot list: the first page of the award infos, a row opens its detail
		ListView hot = activity.findViewById(R.id.hot_news_listview);
		JSONArray award = new JSONArray(TestServer.post("/Infor/AllAward/0", "", "CountPerPage", "10", "PageNumber", "1"));
		TestServer.waitFor(() -> hot.getCount() == award.length() + 2);
		View row = hot.getAdapter().getView(award.length(), null, hot);
		assertEquals(award.getJSONObject(award.length() - 1).getString("Title"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.performClick();
		assertEquals(InfoDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static int art(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
