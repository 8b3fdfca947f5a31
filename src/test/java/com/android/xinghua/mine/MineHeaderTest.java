/*
 * Drives MainActivity's mine tab through three login states and checks the header each time. As a
 * guest it shows guest labels, a visible login button and zero stars. For the demo account it
 * shows the profile values the server returns, and for a second account the rating drops back to
 * zero. A pause and resume of the controller after each TestServer.login is what makes the header
 * redraw for the new user.
 */
package com.android.xinghua.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.lantavel.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The mine tab's header: a guest look, or the user's name, signature, stars and fans. */
@RunWith(RobolectricTestRunner.class)
public class MineHeaderTest {

	@Test
	public void guestThenUserHeader() throws Exception {
		// Base data is loaded before the activity is built, so the tabs have their categories.
		TestServer.loadBaseData();
		TestServer.logout();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.userCenterLayout).performClick();
		RatingBar stars = activity.findViewById(R.id.mine_ratingbar);
		// The name and star-level texts are joined with a space so a single assertion covers both
		// guest labels.
		assertEquals("游客 未登录", text(activity, R.id.mine_user_name) + " " + text(activity, R.id.mine_user_star_lever));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
		assertEquals(0f, stars.getRating(), 0);

		// login returns the token, which is posted straight to the profile endpoint to get the
		// values the header must show.
		JSONObject demo = new JSONObject(TestServer.post("/Account/My/0", TestServer.login("demo", "123456")));
		controller.pause().resume();
		assertEquals("demo", text(activity, R.id.mine_user_name));
		assertEquals(demo.getString("MySign"), text(activity, R.id.mine_user_signature));
		assertEquals(demo.getString("MemberGradeName"), text(activity, R.id.mine_user_star_lever));
		assertEquals(demo.getInt("MyFansCount") + "人", text(activity, R.id.mine_fans_number));
		View count = activity.findViewById(R.id.mine_fans_number);
		// The fans count must be laid out in the right half of its parent row.
		assertTrue(count.getLeft() > ((View) count.getParent()).getWidth() / 2);
		// The demo account's grade maps to three stars.
		assertEquals(3f, stars.getRating(), 0);
		assertEquals(View.GONE, activity.findViewById(R.id.login).getVisibility());

		TestServer.login("xiaoming", "654321");
		controller.pause().resume();
		// The second account's grade yields no stars.
		assertEquals(0f, stars.getRating(), 0);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
