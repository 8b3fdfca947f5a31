/*
 * Checks, under Robolectric, that JsonUtil gives beans with empty fields when the answer is not
 * JSON, and that amounts of ten thousand or more keep their plain decimal form.
 */
package com.android.xinghua.util;

import static org.junit.Assert.assertEquals;

import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.UserBean;
import com.android.xinghua.bean.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void answersThatAreNotJsonGiveEmptyBeansAndLargeAmountsStayPlain() {
		JsonUtil.setUserData("<html></html>");
		assertEquals("", Variable.USER_INFO_BEAN.getUserName());
		InfoBean info = JsonUtil.getInfoBean("<html></html>");
		assertEquals("", info.getEID());

		// Free cash 10000.1 and free integral 20000 must read back exactly as written, with no
		// exponent or added fraction digits.
		JsonUtil.setUserData("{\"CashAccountFreeValue\":10000.1,\"CashAccountFrozenValue\":0,\"IntegralAccountFreeValue\":20000}");
		UserBean user = Variable.USER_INFO_BEAN;
		assertEquals("10000.1 20000", user.getCashAccountFreeValue() + " " + user.getIntegralAccountFreeValue());
	}
}
