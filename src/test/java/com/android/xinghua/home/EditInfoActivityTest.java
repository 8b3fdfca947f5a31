/*
 * Drives EditInfoActivity and EditInfoByUrlActivity under Robolectric against the stub server,
 * then reads back what the server stored. setUp loads the base data and registers and logs in a
 * fresh user, whose token is used to read that user's entries. Each test picks a deadline first,
 * because every button refuses without one. It adds pictures by answering the gallery request with
 * Gallery Uris or a bitmap, and saves by clicking a button and waiting for its toast. Pictures are
 * small generated PNGs, compared by their base64 bodies.
 */
package com.android.xinghua.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.Gallery;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.JsonUtil;
import com.squareup.timessquare.CalendarPickerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {
	private String token;

	@Before
	public void setUp() throws Exception {
		// Base data comes first: the tests read Variable.MAP_INFO_TYPE, and the editors are built
		// after it.
		TestServer.loadBaseData();
		// A fresh phone per run keeps the registration apart from other users in the server's
		// shared store.
		String phone = TestServer.newPhone();
		TestServer.register(phone, null);
		token = TestServer.login(phone, "pw1");
		Variable.witdh = 720;
	}

	@Test
	public void newInfoNeedsDeadlineThenSavesTwiceAppliesAndPosts() throws Exception {
		EditInfoActivity a = Robolectric.buildActivity(EditInfoActivity.class, new Intent().putExtra("type", "employ")).setup().get();
		needsDeadlineThenPicksOne(a);
		EditText title = a.findViewById(R.id.title), detail = a.findViewById(R.id.detail);
		title.setText("招聘");
		detail.setText("a");
		// With the cursor after "a", both pictures go in before any later text, so the stored
		// order is a, picture 1, picture 2, b.
		detail.setSelection(1);
		File p1 = png(3), p2 = png(5);
		addPicture(a, p1);
		addPicture(a, p2);
		detail.append("b");
		assertEquals(2, detail.getText().getSpans(0, detail.length(), ImageSpan.class).length);
		save(a, R.id.bt_preview, "已保存");
		JSONArray mine = new JSONArray(TestServer.post("/Account/MySendInformation/0", token));
		String eid = mine.getJSONObject(0).getString("EID");
		JSONObject info = info(eid);
		assertEquals("创建", info.getString("State"));
		// Stored content replaces each picture with <img-N>, numbered in text order, and the
		// images array follows the same order.
		assertEquals("a<img-1><img-2>b", info.getString("HtmlContent"));
		assertEquals(b64(p1), info.getJSONArray("images").getJSONObject(0).getString("body"));
		assertEquals(b64(p2), info.getJSONArray("images").getJSONObject(1).getString("body"));

		title.setText("招聘二");
		save(a, R.id.bt_preview, "已保存");
		mine = new JSONArray(TestServer.post("/Account/MySendInformation/0", token));
		// Saving again updates the same entry rather than adding one, so the user still has a
		// single entry.
		assertEquals(1, mine.length());
		assertEquals("招聘二", info(eid).getString("Title"));

		save(a, R.id.bt_apply, "发布成功");
		assertEquals("推广中", info(eid).getString("State"));
		// CountPerPage 1000 lets one page hold the new entry; the raw body is searched for the EID
		// in quotes.
		assertTrue(TestServer.post("/Infor/All/0", "", "CountPerPage", "1000").contains("\"" + eid + "\""));

		a.findViewById(R.id.bt_post).performClick();
		// The start is waited for through the looper, because it may follow work the click posts.
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("招聘二", ((InfoBean) next.getSerializableExtra("bean")).getTitle());
	}

	@Test
	public void editingRebuildsPicturesInPlaceAndNumbersThemInTextOrder() throws Exception {
		File p1 = png(3), p2 = png(5), p3 = png(7);
		String images = new JSONArray().put(new JSONObject().put("body", b64(p1)).put("ext", "png"))
				.put(new JSONObject().put("body", b64(p2)).put("ext", "png")).toString();
		// Stores an entry directly with two pictures, placeholders <img-1> and <img-2> in its
		// content, and a deadline in yyyyMMdd form.
		String eid = new JSONObject(TestServer.post("/Infor2/AddInformationWithBase64/0", token, "Title", "旧",
				"HtmlContent", "x<img-1>yy<img-2>z", "ExpireDate", "20300115", "InfoTypeID",
				Variable.MAP_INFO_TYPE.get("job").getEid(), "images", images, "isweb", "0")).getString("EID");
		JSONArray was = info(eid).getJSONArray("images");
		// The bean is built from the server's answer through JsonUtil, as the app builds it.
		InfoBean bean = JsonUtil.getInfoBean(TestServer.post("/Infor2/upseinformation/" + eid, token));
		EditInfoActivity a = Robolectric.buildActivity(EditInfoActivity.class, new Intent().putExtra("bean", bean)).setup().get();
		EditText detail = a.findViewById(R.id.detail);
		// On load, each placeholder shows as a 14-digit tag in angle brackets that carries an
		// ImageSpan, and the deadline shows as yyyy-MM-dd.
		assertTrue(detail.getText().toString().matches("x<\\d{14}>yy<\\d{14}>z"));
		assertEquals(2, detail.getText().getSpans(0, detail.length(), ImageSpan.class).length);
		assertEquals("2030-01-15", ((TextView) a.findViewById(R.id.last_date)).getText().toString());

		// A picture at the start of the text renumbers the others: the new one becomes img-1 and
		// the old ones become img-2 and img-3.
		detail.setSelection(0);
		addPicture(a, p3);
		save(a, R.id.bt_preview, "已保存");
		JSONObject info = info(eid);
		assertEquals("<img-1>x<img-2>yy<img-3>z", info.getString("HtmlContent"));
		JSONArray is = info.getJSONArray("images");
		assertEquals(b64(p3), is.getJSONObject(0).getString("body"));
		// The new picture gets an EID the stored pictures did not have, while the old pictures
		// keep their EIDs in their new positions.
		assertTrue(!was.toString().contains(is.getJSONObject(0).getString("EID")));
		assertEquals(was.getJSONObject(0).getString("EID"), is.getJSONObject(1).getString("EID"));
		assertEquals(was.getJSONObject(1).getString("EID"), is.getJSONObject(2).getString("EID"));
	}

	@Test
	public void urlEditorSavesTheAddressAsAWebInfo() throws Exception {
		EditInfoByUrlActivity a = Robolectric.buildActivity(EditInfoByUrlActivity.class, new Intent().putExtra("type", "activity")).setup().get();
		needsDeadlineThenPicksOne(a);
		((EditText) a.findViewById(R.id.title)).setText("网页");
		((EditText) a.findViewById(R.id.detail)).setText("https://example.com/a");
		save(a, R.id.bt_preview, "已保存");
		JSONObject info = info(new JSONArray(TestServer.post("/Account/MySendInformation/0", token)).getJSONObject(0).getString("EID"));
		// The five stored fields are joined into one string so a single assertion checks them: the
		// URL editor stores isweb 1, the address as content and no images.
		assertEquals("网页 创建 1 https://example.com/a 0", info.getString("Title") + " " + info.getString("State") + " "
				+ info.getString("isweb") + " " + info.getString("HtmlContent") + " " + info.getJSONArray("images").length());
	}

	@Test
	public void backWithAnEditAsksAndPicturesComeFromTheirOwnAnswer() throws Exception {
		EditInfoActivity a = Robolectric.buildActivity(EditInfoActivity.class, new Intent().putExtra("type", "employ")).setup().get();
		((EditText) a.findViewById(R.id.title)).setText("招聘");
		// A full press, down then up, of the back key.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			a.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
		// With an unsaved edit, back opens the confirmation dialog instead of finishing the
		// activity.
		assertFalse(a.isFinishing());
		assertEquals("确认放弃本次编辑么？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		needsDeadlineThenPicksOne(a);
		File p1 = png(3);
		addPicture(a, p1);
		// A gallery that hands back only a bitmap: that bitmap is the picture, not the file before.
		answer(a, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		// A file that cannot be read adds nothing.
		answer(a, new Intent().setData(Gallery.pick(new File("/no/such.png"))));
		// The unreadable file shows the read-failure toast and adds no picture.
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		save(a, R.id.bt_preview, "已保存");
		JSONArray images = info(new JSONArray(TestServer.post("/Account/MySendInformation/0", token)).getJSONObject(0)
				.getString("EID")).getJSONArray("images");
		// Only the file picture and the bitmap remain, in the order they were added.
		assertEquals(2, images.length());
		assertEquals(b64(p1), images.getJSONObject(0).getString("body"));
		String second = images.getJSONObject(1).getString("body");
		// The bitmap's encoding is up to the app, so the test checks only that it is non-empty and
		// differs from the file's.
		assertTrue(!second.isEmpty() && !second.equals(b64(p1)));
	}

	/** Each button refuses without a deadline; then the date 20 days ahead is picked in the calendar. */
	private static void needsDeadlineThenPicksOne(Activity a) {
		// The toasts are reset before each click, so the toast checked is the one that click
		// raised.
		for (int id : new int[] { R.id.bt_preview, R.id.bt_apply, R.id.bt_post }) {
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("请选择截止日期", ShadowToast.getTextOfLatestToast());
		}
		a.findViewById(R.id.date_layout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 20);
		((CalendarPickerView) d.findViewById(R.id.calendar_view)).selectDate(c.getTime());
		// The neutral button confirms the date. Idling the looper lets the label update that the
		// click posts.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// %tF formats the date as yyyy-MM-dd, the form the label shows.
		assertEquals(String.format("%tF", c), ((TextView) a.findViewById(R.id.last_date)).getText().toString());
	}

	private static void save(Activity a, int button, String toast) throws Exception {
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// Waits up to waitFor's 10 seconds for the expected toast, which only appears after the
		// server answers.
		TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject info(String eid) throws Exception {
		// Reads one stored entry by EID with the logged-in user's token.
		return new JSONObject(TestServer.post("/Infor2/upseinformation/" + eid, token));
	}

	private void addPicture(Activity a, File f) {
		answer(a, new Intent().setData(Gallery.pick(f)));
	}

	/** Asks the gallery for a picture and hands its answer back. */
	private static void answer(Activity a, Intent data) {
		// The add-picture button must start an ACTION_GET_CONTENT request; the test then answers
		// it with RESULT_OK and the given data.
		a.findViewById(R.id.bt_add_img).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, data);
	}

	private static File png(int side) throws Exception {
		File f = File.createTempFile("pic", ".png");
		// A black square side pixels wide; different sides give different bytes, so the stored
		// bodies can be told apart.
		ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static String b64(File f) throws Exception {
		// Plain base64 without line breaks, the same form as the stored "body" values it is
		// compared with.
		return Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
	}
}
