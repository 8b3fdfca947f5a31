/*
 * Drives the main screen's home page under Robolectric against the shared test server, checking
 * the auto-turning banner, the shortcut tiles, the hot list and the banner teardown. A second test
 * builds the banner by hand to check late picture loading and an empty start. Timing is driven by
 * idling the main looper, so nothing waits on real time. The helper art turns a view's background
 * back into the drawable resource it was made from, which is how pictures and dot states are
 * compared.
 */
package com.android.xinghua.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.ImageBean;
import com.android.xinghua.lantavel.MainActivity;
import com.android.xinghua.tools.MyWebView;
import com.android.xinghua.treasure.InfoDetailActivity;
import com.android.xinghua.views.RoundTurnImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Test
	public void bannerTilesAndHotList() throws Exception {
		TestServer.loadBaseData();
		TestServer.logout();
		// setup() runs the activity through create, start and resume, so the home fragment and its
		// banner are already laid out when the lookups below run.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// banner: three pictures turning every 5 s, the dot following
		ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.header_web_map_view)).getChildAt(0);
		ViewPager pictures = (ViewPager) banner.getChildAt(0);
		ViewGroup dots = (ViewGroup) banner.getChildAt(1);
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.dots_checked, art(dots.getChildAt(0)));
		// Started once more, it still turns one page each time.
		((RoundTurnImageView) banner).startScoll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Page 10 with three pictures lands on dot 10 % 3 = 1, which is why dot 0 is grey and dot
		// 1 checked next. If the second start added a second timer, the pager would be two pages
		// further on.
		assertEquals(10, pictures.getCurrentItem());
		assertEquals(R.drawable.dots_gray_defult, art(dots.getChildAt(0)));
		assertEquals(R.drawable.dots_checked, art(dots.getChildAt(1)));
		Set<Integer> shown = new HashSet<>();
		// The pager's children are the pages it has built so far, and each one wraps an image as
		// its first child.
		for (int i = 0; i < pictures.getChildCount(); i++) {
			shown.add(art(((ViewGroup) pictures.getChildAt(i)).getChildAt(0)));
		}
		assertEquals(Set.of(R.drawable.ad_src_1, R.drawable.ad_src_2, R.drawable.ad_src_3), shown);

		activity.findViewById(R.id.zao_ping_layout).performClick();
		// getNextStartedActivity pops the intents in order, so each click below must be read right
		// after it or the next check sees a stale intent.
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
		// The list holds one row before and one after the awards, so ten awards give a count of
		// twelve.
		TestServer.waitFor(() -> hot.getCount() == award.length() + 2);
		// Position award.length() is the last award: position 0 is the extra leading row, so with
		// ten awards, position 10 is the tenth.
		View row = hot.getAdapter().getView(award.length(), null, hot);
		assertEquals(award.getJSONObject(award.length() - 1).getString("Title"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.performClick();
		assertEquals(InfoDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Closing the screen takes the banner down, and it stops turning.
		controller.pause().stop().destroy();
		// The later check only makes sense once the banner is off the window; a timer still
		// posting after destroy would move the page during the idle.
		assertFalse(banner.isAttachedToWindow());
		int at = pictures.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(at, pictures.getCurrentItem());
	}

	@Test
	public void bannerTakesPicturesAfterItIsBuiltAndStartsWithoutAny() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RoundTurnImageView banner = new RoundTurnImageView(activity);
		List<ImageBean> two = new ArrayList<>();
		for (int res : new int[] { R.drawable.ad_src_1, R.drawable.ad_src_2 }) {
			ImageBean bean = new ImageBean();
			bean.setResID(res);
			two.add(bean);
		}
		banner.setImgData(two);
		ViewPager pictures = (ViewPager) banner.getChildAt(0);
		// Two pictures give 40 adapter pages, so the pager can keep moving forward while the dots
		// cycle through the two pictures.
		assertEquals(40, pictures.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) banner.getChildAt(1);
		assertEquals(2, dots.getChildCount());
		pictures.setCurrentItem(3);
		// Page 3 with two pictures maps to dot 3 % 2 = 1.
		assertEquals(R.drawable.dots_checked, art(dots.getChildAt(1)));

		// No assertion follows: the test passes only if ten seconds of timer ticks on a banner
		// with no pictures raise no exception.
		new RoundTurnImageView(activity, new ArrayList<ImageBean>()).startScoll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/**
	 * Reads the resource id recorded by Robolectric's drawable shadow, so it only works for
	 * backgrounds loaded from resources.
	 */
	private static int art(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
