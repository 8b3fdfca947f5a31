/*
 * Checks two account screens. Each one is first resolved against the manifest, so a missing
 * declaration fails as a plain assertion before the activity is built. The recharge test picks the
 * points option, checks the points preview, and then checks both pay buttons: with an amount no
 * toast appears, and with an empty amount a prompt toast appears.
 */
package com.android.xinghua.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.lantavel.classmate.R;
import com.android.xinghua.views.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

	private static String title(BaseActivity a) {
		// The title bar's first child holds the screen title.
		return ((TextView) a.mTabTitleBar.getChildAt(0)).getText().toString();
	}

	private static void assertDeclared(Class<? extends Activity> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// resolveActivity returns null when no manifest entry matches the explicit intent.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
	}

	@Test
	public void rechargePreviewsPointsAndAsksForAnAmount() {
		assertDeclared(RechargeActivity.class);
		RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		RadioButton money = activity.findViewById(R.id.recharge_money_chose);
		RadioButton points = activity.findViewById(R.id.recharge_ingetral_chose);
		EditText pointsInput = activity.findViewById(R.id.recharge_edtv2);
		// Clicking the points option must uncheck the money option.
		points.performClick();
		assertTrue(points.isChecked());
		assertFalse(money.isChecked());
		pointsInput.setText("5");
		// An amount of 5 previews 500 points, a factor of 100.
		assertEquals("500", ((TextView) activity.findViewById(R.id.recharge_integral_number)).getText().toString());

		// With an amount, paying is left to the billing service: no toast.
		activity.findViewById(R.id.recharge_img2).performClick();
		// A count of zero means the click with an amount showed no toast at all.
		assertEquals(0, ShadowToast.shownToastCount());
		// With the amount cleared, the other pay button must show the prompt toast.
		pointsInput.setText("");
		activity.findViewById(R.id.recharge_img1).performClick();
		assertEquals("\u8bf7\u8f93\u5165\u5145\u503c\u91d1\ufffd?", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withdrawalsShowsItsTitle() {
		assertDeclared(WithdrawalsActivity.class);
		WithdrawalsActivity activity = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
		assertEquals("提现", title(activity));
	}
}
