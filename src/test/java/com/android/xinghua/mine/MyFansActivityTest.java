/*
 * Opens MyFansActivity with the count extra the mine tab passes, waits until the asynchronously
 * filled list holds a named fan, and checks that fan's row. The checks cover the new-fan marker,
 * the photo fetched from the server and the FriendsInfoActivity the row opens. The text and
 * register helpers are shared from MyInformationcActivityTest.
 */
package com.android.xinghua.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.UserBean;
import com.android.xinghua.bean.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFansActivityTest {

	/** Opens my fans as the mine tab does and returns the row of the named fan once loaded. */
	private static View fanRow(String name) throws Exception {
		Intent intent = new Intent().putExtra("count", Variable.USER_INFO_BEAN.getMyFansCount());
		MyFansActivity a = Robolectric.buildActivity(MyFansActivity.class, intent).setup().get();
		assertEquals(Variable.USER_INFO_BEAN.getMyFansCount() + "人", MyInformationcActivityTest.text(a, R.id.fans_number));
		final ListView list = (ListView) a.findViewById(R.id.fans_listview);
		// A one-slot array lets the lambda record the found index; -1 means the fan has not loaded
		// yet.
		final int[] at = { -1 };
		TestServer.waitFor(() -> {
			ListAdapter rows = list.getAdapter();
			// Rows that are not UserBean are skipped. If the name occurs more than once, the last
			// matching index is kept.
			for (int i = 0; i < rows.getCount(); i++)
				if (rows.getItem(i) instanceof UserBean && name.equals(((UserBean) rows.getItem(i)).getUserName()))
					at[0] = i;
			return at[0] >= 0;
		});
		// Passing a null convertView inflates a fresh row from the adapter, so the row can be
		// inspected without the list having been laid out.
		View row = list.getAdapter().getView(at[0], null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.fans_name)).getText().toString());
		return row;
	}

	/** Waits for xiaohong's seeded photo, solid #e65a96, where demo's own is blue. */
	private static void pinkPhoto(ImageView photo) throws Exception {
		// A single pixel is enough because the seeded image is one solid colour. Anything that is
		// not a BitmapDrawable of that colour keeps the wait going.
		TestServer.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(8, 8) == 0xffe65a96);
	}

	@Test
	public void fansListMarksNewFansAndOpensAFansProfile() throws Exception {
		TestServer.logout();
		TestServer.login("demo", "123456");
		View row = fanRow("xiaohong");
		// A fan from the seed data carries no new-fan marker.
		assertEquals(View.GONE, row.findViewById(R.id.fans_sign).getVisibility());
		pinkPhoto(row.findViewById(R.id.fans_photo));
		row.findViewById(R.id.fans_item_layout).performClick();
		Intent open = shadowOf((Activity) row.getContext()).getNextStartedActivity();
		FriendsInfoActivity friend = Robolectric.buildActivity(FriendsInfoActivity.class, open).setup().get();
		assertEquals("xiaohong", MyInformationcActivityTest.text(friend, R.id.mine_user_name));
		assertEquals("爱分享", MyInformationcActivityTest.text(friend, R.id.mine_user_signature));
		assertEquals("女", MyInformationcActivityTest.text(friend, R.id.friends_info_user_sex));
		assertEquals("13800000002", MyInformationcActivityTest.text(friend, R.id.friends_info_user_phonenumber));
		assertEquals("杭州", MyInformationcActivityTest.text(friend, R.id.friends_info_user_location));
		pinkPhoto(friend.findViewById(R.id.mine_user_photo));

		// register leaves each new user logged in, so the second call reads the inviter's EID_Did
		// and registers the fan under it as invite code. This makes the second user a fresh fan of
		// the first.
		String inviter = MyInformationcActivityTest.register(null);
		String fan = MyInformationcActivityTest.register(Variable.USER_INFO_BEAN.getEID_Did());
		TestServer.logout();
		TestServer.login(inviter, "pw1");
		// Registered users are named "u" followed by their phone.
		View newFan = fanRow("u" + fan);
		assertEquals(View.VISIBLE, newFan.findViewById(R.id.fans_sign).getVisibility());
		TestServer.assertFailedLoadsEnd(((Activity) newFan.getContext()).findViewById(R.id.fans_listview));
	}
}
