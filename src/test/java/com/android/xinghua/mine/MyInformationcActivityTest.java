/*
 * Covers the profile screen and its field editor against the test server. register leaves a fresh
 * user logged in, and me fetches that user's profile with the current token, so screen values can
 * be compared with server values. The first test opens the profile from the mine tab and answers
 * the photo picker three ways. It then confirms logout and checks that the old token is refused.
 * The second test opens AlterUserInfoActivity for types 1 to 4 through alter and save, then
 * rereads both the screen and the server.
 */
package com.android.xinghua.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.Gallery;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.Variable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInformationcActivityTest {

	/** Registers a fresh user (maybe bound to an inviter code), logs in, returns the phone. */
	static String register(String inviteCode) throws Exception {
		TestServer.logout();
		// Each call registers a phone that is not yet taken, so every caller gets a distinct user.
		String phone = TestServer.newPhone();
		TestServer.register(phone, inviteCode);
		TestServer.login(phone, "pw1");
		return phone;
	}

	static JSONObject me() throws Exception {
		return new JSONObject(TestServer.post("/Account/My/0", Variable.USER_TOKEN));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsUploadsPhotoAndLogsOut() throws Exception {
		String phone = register(null);
		// The old photo url shows when the upload has finished, and the old token later proves
		// that logout invalidated it.
		String token = Variable.USER_TOKEN, before = me().getString("PhotoUrl");
		ActivityController<FragmentActivity> host = MineFragmentTest.host();
		assertEquals("u" + phone, text(host.get(), R.id.mine_user_name));
		host.get().findViewById(R.id.mine_main_userinfo_layout).performClick();
		Intent open = shadowOf(host.get()).getNextStartedActivity();
		final MyInformationcActivity info = Robolectric.buildActivity(MyInformationcActivity.class, open).setup().get();
		assertEquals("u" + phone, text(info, R.id.myinfo_user_name));
		assertEquals("男", text(info, R.id.myinfo_user_sex));
		assertEquals(phone, text(info, R.id.myinfo_user_phonenumber));
		assertEquals(me().getString("EID_Did"), text(info, R.id.myinfo_user_invitecode));
		assertEquals("杭州", text(info, R.id.myinfo_user_location));

		info.findViewById(R.id.photo_layout).performClick();
		// The photo row starts ACTION_GET_CONTENT for a result, and the test answers that intent
		// directly through receiveResult.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = File.createTempFile("photo", ".png");
		// A 6 x 4 PNG is written with ImageIO; its width of 6 is what the photo view must show
		// after upload.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.pick(png)));
		// The upload runs in the background, and completion shows as the shared user bean's photo
		// url changing.
		TestServer.waitFor(() -> !before.equals(Variable.USER_INFO_BEAN.getPhotoUrl()));
		assertEquals(me().getString("PhotoUrl"), Variable.USER_INFO_BEAN.getPhotoUrl());
		ImageView photo = (ImageView) info.findViewById(R.id.myinfo_user_photo);
		assertEquals(6, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// A picked file that cannot be read uploads nothing; a picker that answers with a bitmap
		// uploads that bitmap.
		String now = Variable.USER_INFO_BEAN.getPhotoUrl();
		info.findViewById(R.id.photo_layout).performClick();
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Gallery.pick(new File("/no/such.png"))));
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.photo_layout).performClick();
		// This answer carries a 5 x 3 bitmap in the "data" extra instead of a uri, so a width of 5
		// proves that this bitmap was uploaded.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888)));
		TestServer.waitFor(() -> !now.equals(Variable.USER_INFO_BEAN.getPhotoUrl()));
		assertEquals(5, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		info.findViewById(R.id.myinfo_out_bt).performClick();
		// The logout confirmation dialog is answered through its neutral button.
		ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();
		TestServer.waitFor(info::isFinishing);
		assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
		// Logout leaves the shared token as the empty string.
		assertEquals("", Variable.USER_TOKEN);
		// TestServer.post raises a non-success status as an IOException, so the old token must
		// come back as status 401.
		try {
			TestServer.post("/Account/My/0", token);
			fail();
		} catch (IOException e) {
			assertEquals("status 401", e.getMessage());
		}
		// Resuming the host redraws the mine header in its guest state.
		host.pause().resume();
		assertEquals("游客", text(host.get(), R.id.mine_user_name));
		assertEquals(View.VISIBLE, host.get().findViewById(R.id.login).getVisibility());
	}

	/**
	 * Clicks a profile row, checks the type extra, builds the editor from the started intent, and
	 * asserts that only the matching section is shown.
	 */
	private AlterUserInfoActivity alter(Activity info, int row, int type) {
		info.findViewById(row).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(type, intent.getIntExtra("type", 0));
		AlterUserInfoActivity a = Robolectric.buildActivity(AlterUserInfoActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(row).getVisibility());
		int hidden = 0;
		for (int id : new int[] { R.id.name_layout, R.id.sex_layout, R.id.signature_layout, R.id.phone_layout })
			hidden += a.findViewById(id).getVisibility();
		// VISIBLE is 0 and GONE is 8. With row already asserted VISIBLE, the other three can sum
		// to 24 only if each of them is GONE.
		assertEquals(3 * View.GONE, hidden);
		return a;
	}

	private void save(AlterUserInfoActivity a) {
		// The save action is the last child of the title bar.
		a.mTabTitleBar.getChildAt(a.mTabTitleBar.getChildCount() - 1).performClick();
	}

	@Test
	public void eachAlterTypeSavesItsField() throws Exception {
		// newPhone keeps the registered phone after its first three digits and puts 138 in front,
		// so 15900001234 becomes 13800001234 and stays unique per user.
		String phone = register(null), name = "新" + phone, newPhone = "138" + phone.substring(3);
		// The profile screen is built directly without extras, so it reads the logged-in user.
		ActivityController<MyInformationcActivity> c = Robolectric.buildActivity(MyInformationcActivity.class).setup();
		MyInformationcActivity info = c.get();

		AlterUserInfoActivity a = alter(info, R.id.name_layout, 1);
		((TextView) a.findViewById(R.id.myinfo_user_name)).setText(name);
		save(a);
		TestServer.waitFor(a::isFinishing);

		a = alter(info, R.id.sex_layout, 2);
		CheckBox boy = (CheckBox) a.findViewById(R.id.checkbox_boy), girl = (CheckBox) a.findViewById(R.id.checkbox_gril);
		assertTrue(boy.isChecked());
		// The sex editor saves on the checkbox click alone, which is why the test only waits for
		// it to finish.
		girl.performClick();
		assertTrue(girl.isChecked());
		assertFalse(boy.isChecked());
		TestServer.waitFor(a::isFinishing);

		a = alter(info, R.id.signature_layout, 3);
		// The counter shows the characters left: 32 for a new user's empty signature and 28 after
		// four characters.
		assertEquals("32", text(a, R.id.word_nnumber));
		((TextView) a.findViewById(R.id.myinfo_user_signature)).setText("你好世界");
		assertEquals("28", text(a, R.id.word_nnumber));
		save(a);
		TestServer.waitFor(a::isFinishing);

		a = alter(info, R.id.phone_layout, 4);
		((TextView) a.findViewById(R.id.myinfo_user_phonenumber)).setText("12345");
		save(a);
		assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((TextView) a.findViewById(R.id.myinfo_user_phonenumber)).setText(newPhone);
		save(a);
		TestServer.waitFor(a::isFinishing);

		// Pausing and resuming makes the profile screen reload the saved values.
		c.pause().resume();
		assertEquals(name, text(info, R.id.myinfo_user_name));
		assertEquals("女", text(info, R.id.myinfo_user_sex));
		assertEquals("你好世界", text(info, R.id.myinfo_user_signature));
		// Reopening the editor shows 28 again, so the counter starts from the saved signature.
		assertEquals("28", text(alter(info, R.id.signature_layout, 3), R.id.word_nnumber));
		assertEquals(newPhone, text(info, R.id.myinfo_user_phonenumber));
		JSONObject me = me();
		// All four server fields are concatenated, so one assertion checks that every edit reached
		// the server.
		assertEquals(name + "女你好世界" + newPhone, me.getString("UserName") + me.getString("Sex")
				+ me.getString("MySign") + me.getString("MobilePhone"));
	}
}
