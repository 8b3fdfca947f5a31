package com.android.xinghua.lantavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.xinghua.TestServer;
import com.android.xinghua.bean.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startLoadsBaseDataAndOpensMainScreen() throws Exception {
		TestServer.start();
		String token = TestServer.login("demo", "123456");
		Variable.USER_INFO_BEAN = null;
		Variable.MAP_INFO_TYPE = null;
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		final StartActivity activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ImageView);
		TestServer.waitFor(() -> activity.isFinishing());
		assertNotNull(Variable.MAP_INFO_TYPE.get("employ"));
		assertNotNull(Variable.MAP_FORWARDTO_TYPE.get("wexin"));
		assertNotNull(Variable.MAP_ACOUNT_TYPE.get("cash"));
		assertTrue(Variable.MAP_PROXY_CITY.size() > 0);
		assertTrue(Variable.CITY.length() > 0);
		assertEquals(token, Variable.USER_TOKEN);
		assertEquals("demo", Variable.USER_INFO_BEAN.getUserName());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
