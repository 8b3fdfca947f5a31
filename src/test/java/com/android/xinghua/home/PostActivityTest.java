/*
 * Tests the promotion screen for one info item posted by a logged-in user. setUp logs in, creates
 * an info on the test server, reads it back and opens the screen with it as the "bean" extra, so
 * every test starts from a saved info. Tests pick cities from a popup, promote with cash or
 * points, and check balances and the saved info through the same server queries. promote fills in
 * the amounts, confirms the dialog and waits for the result toast, and free and info read the
 * server state afterwards.
 */
package com.android.xinghua.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.TestServer;
import com.android.xinghua.bean.ProxyCityBean;
import com.android.xinghua.bean.Variable;
import com.android.xinghua.util.JsonUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
	/**
	 * token is the login token that server calls in these tests need; eid is the id of the info
	 * created in setUp.
	 */
	private String token, eid;
	private PostActivity a;

	@Before
	public void setUp() throws Exception {
		TestServer.loadBaseData();
		token = TestServer.login("demo", "123456");
		eid = new JSONObject(TestServer.post("/Infor2/AddInformationWithBase64/0", token, "Title", "推广我",
				"HtmlContent", "x", "ExpireDate", "20300115", "InfoTypeID", Variable.MAP_INFO_TYPE.get("gossip").getEid(),
				"images", "[]", "isweb", "0")).getString("EID");
		// The bean is read back from the server rather than built locally, so the screen gets the
		// fields the server stores.
		Intent i = new Intent().putExtra("bean", JsonUtil.getInfoBean(TestServer.post("/Infor2/upseinformation/" + eid, token)));
		a = Robolectric.buildActivity(PostActivity.class, i).setup().get();
	}

	@Test
	public void promotesInChosenCitiesOnlyWithinTheBalance() throws Exception {
		assertEquals("标题   推广我", text(R.id.title));
		// The expire date sent in setUp is shown split into year, month and day.
		assertEquals("截止日期   2030 年   01 月 15 日", text(R.id.time));
		double cash = free("Cash");
		assertEquals("现金余额 " + cash + "元  积分余额 " + free("Integral") + "分", text(R.id.can_use));

		a.findViewById(R.id.choose_place).performClick();
		// The popup is held in a private field, so it is read by reflection.
		Field f = PostActivity.class.getDeclaredField("mPopupWindow");
		f.setAccessible(true);
		PopupWindow popup = (PopupWindow) f.get(a);
		assertTrue(popup.isShowing());
		GridView grid = popup.getContentView().findViewById(R.id.gridview_city);
		String[] chosen = new String[2];
		for (int n = 0; n < 2; n++) {
			grid.getAdapter().getView(n, null, grid).performClick();
			chosen[n] = ((ProxyCityBean) grid.getAdapter().getItem(n)).getName();
		}
		// The first city's cell, scrolled away and reused for a city not chosen, leaves it chosen.
		grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid);
		popup.getContentView().findViewById(R.id.bt_sure_choose).performClick();
		assertFalse(popup.isShowing());
		// Each chosen city name is followed by " ; ", in the order they were picked.
		assertEquals(chosen[0] + " ; " + chosen[1] + " ; ", text(R.id.place));

		// One more whole unit than the cash balance: a balance of 50.5 gives 51. The attempt must
		// fail and leave the balance as it was.
		promote(String.valueOf((int) cash + 1), "1", "推广失败,余额不足");
		assertEquals(cash, free("Cash"), 0.001);
		// count is the total taken from the account and every is the price per view, as the saved
		// TotleSum and Price show.
		promote("10", "2", "推广发表成功");
		assertEquals(cash - 10, free("Cash"), 0.001);
		JSONObject info = info();
		assertEquals("推广中 现金账户 10 2", info.getString("State") + " " + info.getString("AccountTypeName") + " "
				+ info.getString("TotleSum") + " " + info.getString("Price"));
		String cities = info.getString("ReleaseCityNames");
		assertTrue(cities.split(",").length == 2 && cities.contains(chosen[0]) && cities.contains(chosen[1]));
	}

	@Test
	public void payBoxesSwitchEachOtherAndPointsAreSentInHundreds() throws Exception {
		CheckBox money = a.findViewById(R.id.checkbox_money), integral = a.findViewById(R.id.checkbox_integral);
		assertEquals("true false 元 元/次", boxes(money, integral));
		integral.performClick();
		// Checking one box unchecks the other, and the unit labels switch from yuan to hundreds of
		// points.
		assertEquals("false true 百分 百分/次", boxes(money, integral));
		integral.performClick();
		assertEquals("true false 元 元/次", boxes(money, integral));
		money.performClick();
		assertEquals("false true 百分 百分/次", boxes(money, integral));

		double points = free("Integral");
		promote("3", "1", "推广发表成功");
		// Paying in points multiplies both amounts by 100: a count of 3 takes 300 points and a
		// price of 1 is stored as 100.
		assertEquals(points - 300, free("Integral"), 0.001);
		JSONObject info = info();
		assertEquals("积分账户 300 100", info.getString("AccountTypeName") + " " + info.getString("TotleSum") + " "
				+ info.getString("Price"));
	}

	private void promote(String count, String every, String toast) throws Exception {
		((EditText) a.findViewById(R.id.count)).setText(count);
		((EditText) a.findViewById(R.id.every)).setText(every);
		// Clearing old toasts keeps waitFor from matching an earlier toast with the same text.
		ShadowToast.reset();
		a.findViewById(R.id.bt_sure_post).performClick();
		// Sending goes through a confirmation dialog; its neutral button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();
		TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String boxes(CheckBox money, CheckBox integral) {
		return money.isChecked() + " " + integral.isChecked() + " " + text(R.id.totle_unit) + " " + text(R.id.unit);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private double free(String account) throws Exception {
		// account is "Cash" or "Integral", giving the cash or points account endpoint; FreeValue
		// is the spendable balance.
		return new JSONObject(TestServer.post("/Account/My" + account + "Account/0", token)).getDouble("FreeValue");
	}

	private JSONObject info() throws Exception {
		return new JSONObject(TestServer.post("/Infor2/upseinformation/" + eid, token));
	}
}
