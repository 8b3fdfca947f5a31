/*
 * Turns JSON text from the server into the app's bean objects. Single records and lists are
 * returned to the caller, while the user profile and four lookup tables are written into static
 * fields of Variable and replace what was there. Every field is read through parseJsonBykey, so a
 * missing key or a null object becomes "" instead of an exception. Parse failures are printed and
 * the method carries on with an empty object, no array or a null element, so malformed input
 * yields blank beans or empty collections rather than a throw.
 */
package com.android.xinghua.util;

import com.android.xinghua.bean.AcountBean;
import com.android.xinghua.bean.ImageBean;
import com.android.xinghua.bean.InfoBean;
import com.android.xinghua.bean.InfoTypeBean;
import com.android.xinghua.bean.ProxyCityBean;
import com.android.xinghua.bean.TransactionBean;
import com.android.xinghua.bean.UserBean;
import com.android.xinghua.bean.Variable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Returns the value of key as text, or "" when jsonObj is null, the key is absent or getString
	 * throws; on Android, getString converts numbers and booleans to text, so "Sex": 1 gives "1".
	 * The null check matters because the list parsers pass a null object whenever an array element
	 * is not a JSON object.
	 */
	public static String parseJsonBykey(JSONObject jsonObj, String key) {
		String value = "";
		if (jsonObj != null) {
			if (jsonObj.has(key)) {
				try {
					value = jsonObj.getString(key);
				} catch (JSONException e) {
					value = "";
				}
			}
		}
		return value;
	}

	// 创建用户个人信息
	public static void setUserData(String string) {
		// The new bean is created before parsing, so even an unparseable string replaces the
		// previous profile with a blank one.
		Variable.USER_INFO_BEAN = new UserBean();
		JSONObject jsonObj = new JSONObject();
		try {
			// If the string is not a JSON object, the empty object from the line above is kept and
			// every field below comes out as "".
			jsonObj = new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Variable.USER_INFO_BEAN.setUserName(parseJsonBykey(jsonObj, "UserName"));
		Variable.USER_INFO_BEAN.setLoginID(parseJsonBykey(jsonObj, "LoginID"));
		Variable.USER_INFO_BEAN.setPhotoID(parseJsonBykey(jsonObj, "PhotoID"));
		Variable.USER_INFO_BEAN.setPhotoUrl(parseJsonBykey(jsonObj, "PhotoUrl"));
		Variable.USER_INFO_BEAN.setEID(parseJsonBykey(jsonObj, "EID"));
		Variable.USER_INFO_BEAN.setEID_Did(Util.checkNULL(parseJsonBykey(jsonObj, "EID_Did")));
		Variable.USER_INFO_BEAN.setEmail(parseJsonBykey(jsonObj, "Email"));
		Variable.USER_INFO_BEAN.setCityName(parseJsonBykey(jsonObj, "CityName"));
		Variable.USER_INFO_BEAN.setMobilePhone(Util.checkNULL(parseJsonBykey(jsonObj, "MobilePhone")));
		Variable.USER_INFO_BEAN.setLoginType(parseJsonBykey(jsonObj, "LoginType"));
		Variable.USER_INFO_BEAN.setOtherToken(parseJsonBykey(jsonObj, "OtherToken"));
		Variable.USER_INFO_BEAN.setMemberGradeName(parseJsonBykey(jsonObj, "MemberGradeName"));
		Variable.USER_INFO_BEAN.setMemberGradeKey(parseJsonBykey(jsonObj, "MemberGradeKey"));

		// Counts are stored as the text parseJsonBykey returns, so a numeric 5 becomes "5" and a
		// missing count becomes "".
		Variable.USER_INFO_BEAN.setMyFansCount(parseJsonBykey(jsonObj, "MyFansCount"));
		Variable.USER_INFO_BEAN.setMyJoinCount(parseJsonBykey(jsonObj, "MyJoinCount"));
		Variable.USER_INFO_BEAN.setMyNewInforCount(parseJsonBykey(jsonObj, "MyNewInforCount"));
		Variable.USER_INFO_BEAN.setMyPromoteInfoCount(parseJsonBykey(jsonObj, "MyPromoteInfoCoun"));
		Variable.USER_INFO_BEAN.setMySign(Util.checkNULL(parseJsonBykey(jsonObj, "MySign")));
		Variable.USER_INFO_BEAN.setNote(parseJsonBykey(jsonObj, "note"));
		Variable.USER_INFO_BEAN.setSex(parseJsonBykey(jsonObj, "Sex"));
		// 账户数值超过10000时改用BigDecimal输出，避免科学计数法
		try {
			// All account values share one try block, so the first missing or non-numeric key
			// makes getDouble throw and every value after it is left unset by this method; after a
			// failed parse this happens on the first read.
			double values = jsonObj.getDouble("CashAccountFreeValue");
			Variable.USER_INFO_BEAN.setCashAccountFreeValue(String.valueOf(values));
			// The String.valueOf text is stored first and is overwritten only above 10000, so
			// exactly 10000 stays "10000.0".
			if (values > 10000) {
				// Example: String.valueOf(12345678.0) is "1.2345678E7", while the BigDecimal text is
				// "12345678", and 10000.1 stays "10000.1". Values up to 10000 keep the
				// String.valueOf form, such as "2500.0".
				BigDecimal b = BigDecimal.valueOf(values).stripTrailingZeros();
				Variable.USER_INFO_BEAN.setCashAccountFreeValue(b.toPlainString());
			}

			values = jsonObj.getDouble("CashAccountFrozenValue");
			Variable.USER_INFO_BEAN.setCashAccountFrozenValue(String.valueOf(values));
			if (values > 10000) {
				BigDecimal b = BigDecimal.valueOf(values).stripTrailingZeros();
				Variable.USER_INFO_BEAN.setCashAccountFrozenValue(b.toPlainString());
			}

			values = jsonObj.getDouble("CashAccountFreeValue");
			Variable.USER_INFO_BEAN.setCashAccountFreeValue(String.valueOf(values));
			if (values > 10000) {
				BigDecimal b = BigDecimal.valueOf(values).stripTrailingZeros();
				Variable.USER_INFO_BEAN.setCashAccountFreeValue(b.toPlainString());
			}

			values = jsonObj.getDouble("IntegralAccountFreeValue");
			Variable.USER_INFO_BEAN.setIntegralAccountFreeValue(String.valueOf(values));
			if (values > 10000) {
				BigDecimal b = BigDecimal.valueOf(values).stripTrailingZeros();
				Variable.USER_INFO_BEAN.setIntegralAccountFreeValue(b.toPlainString());
			}

			values = jsonObj.getDouble("IntegralAccountFrozenValue");
			Variable.USER_INFO_BEAN.setIntegralAccountFrozenValue(String.valueOf(values));
			if (values > 10000) {
				BigDecimal b = BigDecimal.valueOf(values).stripTrailingZeros();
				Variable.USER_INFO_BEAN.setIntegralAccountFrozenValue(b.toPlainString());
			}

			values = jsonObj.getDouble("IntegralAccountReceivableValue");
			Variable.USER_INFO_BEAN.setIntegralAccountReceivableValue(String.valueOf(values));
			if (values > 10000) {
				BigDecimal b = BigDecimal.valueOf(values).stripTrailingZeros();
				Variable.USER_INFO_BEAN.setIntegralAccountReceivableValue(b.toPlainString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 创建粉丝列表数据
	public static ArrayList<UserBean> getFansData(String string) {
		// Parses an array of user objects into beans, one per element and in array order.
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An unparseable string leaves jsonArray null, and that case, like an empty array, returns
		// an empty list.
		if (jsonArray != null && jsonArray.length() > 0) {
			int n = jsonArray.length();
			for (int i = 0; i < n; i++) {
				JSONObject jsonObj = null;
				try {
					jsonObj = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A bean is added even when the element is not an object: jsonObj stays null,
				// every field comes out "", and the list length therefore equals the array length.
				UserBean bean = new UserBean();
				bean.setUserName(parseJsonBykey(jsonObj, "UserName"));
				bean.setLoginID(parseJsonBykey(jsonObj, "LoginID"));
				bean.setEID(parseJsonBykey(jsonObj, "EID"));
				bean.setEmail(parseJsonBykey(jsonObj, "Email"));
				bean.setMobilePhone(parseJsonBykey(jsonObj, "MobilePhone"));
				bean.setMySign(parseJsonBykey(jsonObj, "MySign"));
				bean.setSex(parseJsonBykey(jsonObj, "Sex"));
				bean.setPhotoUrl(parseJsonBykey(jsonObj, "PhotoUrl"));
				bean.setIsNewFans(parseJsonBykey(jsonObj, "IsNewFan"));
				bean.setCityName(parseJsonBykey(jsonObj, "CityName"));

				list.add(bean);
			}
			return list;
		} else {
			return list;
		}
	}

	// 创建个人发布信息数据
	public static InfoBean getInfoBean(String str) {
		// Builds one InfoBean with the same text fields as getInfoData, plus the list of images.
		InfoBean infoBean = new InfoBean();

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		infoBean.setTitle(parseJsonBykey(jsonObj, "Title"));
		infoBean.setInfoTypeName(parseJsonBykey(jsonObj, "InfoTypeName"));
		infoBean.setPhotoUrl(parseJsonBykey(jsonObj, "photoUrl"));
		infoBean.setInfoDetailUrl(parseJsonBykey(jsonObj, "InfoDetailUrl"));
		infoBean.setCreate_dt(parseJsonBykey(jsonObj, "create_dt"));
		infoBean.setState(parseJsonBykey(jsonObj, "State"));
		infoBean.setEID(parseJsonBykey(jsonObj, "EID"));
		infoBean.setSummary(parseJsonBykey(jsonObj, "Summary"));
		infoBean.setInfoTypeKey(parseJsonBykey(jsonObj, "InfoTypeKey"));
		infoBean.setHtmlContent(parseJsonBykey(jsonObj, "HtmlContent"));
		infoBean.setPrice(parseJsonBykey(jsonObj, "Price"));
		infoBean.setTotleSum(parseJsonBykey(jsonObj, "TotleSum"));
		infoBean.setOwnerName(parseJsonBykey(jsonObj, "OwnerName"));
		infoBean.setExpireDate(parseJsonBykey(jsonObj, "ExpireDate"));
		infoBean.setInformationViewCount(parseJsonBykey(jsonObj, "InformationViewCount"));
		infoBean.setForwardCount(parseJsonBykey(jsonObj, "ForwardCount"));
		infoBean.setInfoPicUrl(parseJsonBykey(jsonObj, "infoPicUrl"));
		infoBean.setPraiseCount(parseJsonBykey(jsonObj, "PraiseCount"));
		infoBean.setCommentCount(parseJsonBykey(jsonObj, "CommentCount"));
		infoBean.setJoinCount(parseJsonBykey(jsonObj, "JoinCount"));
		infoBean.setReleaseCityNames(parseJsonBykey(jsonObj, "ReleaseCityNames"));
		infoBean.setAccountTypeName(parseJsonBykey(jsonObj, "AccountTypeName"));
		infoBean.setIsweb(parseJsonBykey(jsonObj, "isweb"));

		JSONArray images = null;
		try {
			// getJSONArray throws when "images" is absent or not an array, including after a
			// failed parse, and then the bean gets no image list at all.
			images = jsonObj.getJSONArray("images");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (images != null) {
			List<ImageBean> imageList = new ArrayList<ImageBean>();
			int length = images.length();
			for (int i = 0; i < length; i++) {
				ImageBean imageBean = new ImageBean();
				JSONObject json = null;
				try {
					// A non-object element leaves json null, so that image is still added with
					// EID, ext and body all "".
					json = images.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				imageBean.setEID(parseJsonBykey(json, "EID"));
				imageBean.setExt(parseJsonBykey(json, "ext"));
				imageBean.setBody(parseJsonBykey(json, "body"));

				imageList.add(imageBean);

			}

			// An "images" array of length zero still sets an empty list, which differs from the
			// case above where no list is set.
			infoBean.setImageList(imageList);
			return infoBean;
		} else {
			return infoBean;
		}
	}

	// 我的汇币转让数据
	public static List<TransactionBean> getTransactionData(String string) {
		// Parses transaction records the same way getFansData parses users: one bean per element,
		// and an empty list on bad or empty input.
		List<TransactionBean> list = new ArrayList<TransactionBean>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonArray != null && jsonArray.length() > 0) {
			int n = jsonArray.length();
			for (int i = 0; i < n; i++) {
				JSONObject jsonObj = null;
				try {
					jsonObj = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TransactionBean bean = new TransactionBean();

				bean.setTrans_dt(parseJsonBykey(jsonObj, "Trans_dt"));
				bean.setEID(parseJsonBykey(jsonObj, "EID"));
				bean.setValue(parseJsonBykey(jsonObj, "Value"));
				bean.setHaveAccount(parseJsonBykey(jsonObj, "HaveAccount"));
				bean.setMemo(parseJsonBykey(jsonObj, "Memo"));
				bean.setTransactionTypeName(parseJsonBykey(jsonObj, "TransactionTypeName"));
				bean.setAcountDate(parseJsonBykey(jsonObj, "AcountDate"));
				bean.setCreate_dt(parseJsonBykey(jsonObj, "create_dt"));
				// The server's "Key" field is stored as the transaction type key.
				bean.setTransactionTypekey(parseJsonBykey(jsonObj, "Key"));

				list.add(bean);
			}
			return list;
		} else {
			return list;
		}
	}

	// 创建信息数据
	public static List<InfoBean> getInfoData(String str) {
		// Parses a list of info records with the same text fields as getInfoBean, but reads no
		// images.
		List<InfoBean> datalist = new ArrayList<InfoBean>();

		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonArray != null && jsonArray.length() > 0) {
			int n = jsonArray.length();

			for (int i = 0; i < n; i++) {
				InfoBean infoBean = new InfoBean();
				JSONObject json = null;
				try {
					json = (JSONObject) jsonArray.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				infoBean.setTitle(parseJsonBykey(json, "Title"));
				infoBean.setInfoTypeName(parseJsonBykey(json, "InfoTypeName"));
				infoBean.setPhotoUrl(parseJsonBykey(json, "photoUrl"));
				infoBean.setInfoDetailUrl(parseJsonBykey(json, "InfoDetailUrl"));
				infoBean.setCreate_dt(parseJsonBykey(json, "create_dt"));
				infoBean.setState(parseJsonBykey(json, "State"));
				infoBean.setEID(parseJsonBykey(json, "EID"));
				infoBean.setSummary(parseJsonBykey(json, "Summary"));
				infoBean.setInfoTypeKey(parseJsonBykey(json, "InfoTypeKey"));
				infoBean.setHtmlContent(parseJsonBykey(json, "HtmlContent"));
				infoBean.setPrice(parseJsonBykey(json, "Price"));
				infoBean.setTotleSum(parseJsonBykey(json, "TotleSum"));
				infoBean.setOwnerName(parseJsonBykey(json, "OwnerName"));
				infoBean.setExpireDate(parseJsonBykey(json, "ExpireDate"));
				infoBean.setInformationViewCount(parseJsonBykey(json, "InformationViewCount"));
				infoBean.setForwardCount(parseJsonBykey(json, "ForwardCount"));
				infoBean.setInfoPicUrl(parseJsonBykey(json, "infoPicUrl"));
				infoBean.setPraiseCount(parseJsonBykey(json, "PraiseCount"));
				infoBean.setCommentCount(parseJsonBykey(json, "CommentCount"));
				infoBean.setJoinCount(parseJsonBykey(json, "JoinCount"));
				infoBean.setReleaseCityNames(parseJsonBykey(json, "ReleaseCityNames"));
				infoBean.setAccountTypeName(parseJsonBykey(json, "AccountTypeName"));
				infoBean.setIsweb(parseJsonBykey(json, "isweb"));

				datalist.add(infoBean);
			}
			return datalist;
		} else {
			return datalist;
		}
	}

	// 创建转发去向数据
	public static void setForwardToType(String t) {
		// The old map is replaced before parsing, so bad or empty input leaves MAP_FORWARDTO_TYPE
		// empty rather than stale; InitializeDataUtil does not call this for a "[]" body.
		Variable.MAP_FORWARDTO_TYPE = new HashMap<>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(t);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonArray != null && jsonArray.length() > 0) {
			int n = jsonArray.length();

			for (int i = 0; i < n; i++) {
				JSONObject json = null;
				AcountBean bean = new AcountBean();
				try {
					json = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bean.setEid(parseJsonBykey(json, "Eid"));
				bean.setKey(parseJsonBykey(json, "Key"));
				bean.setName(parseJsonBykey(json, "Name"));

				if (bean.getName() != null) {
					// Entries are keyed by "Key": a later element with the same key overwrites the
					// earlier one, and elements with no key all share the "" key.
					Variable.MAP_FORWARDTO_TYPE.put(bean.getKey(), bean);
				}
			}
		} else {
			return;
		}
	}

	// 创建账户类型数据
	public static void setAcountType(String t) {
		// Follows the same pattern as setForwardToType, adds ClassName and stores the results in
		// MAP_ACOUNT_TYPE.
		Variable.MAP_ACOUNT_TYPE = new HashMap<>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(t);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonArray != null && jsonArray.length() > 0) {
			int n = jsonArray.length();

			for (int i = 0; i < n; i++) {
				JSONObject json = null;
				AcountBean bean = new AcountBean();
				try {
					json = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bean.setEid(parseJsonBykey(json, "Eid"));
				bean.setKey(parseJsonBykey(json, "Key"));
				bean.setName(parseJsonBykey(json, "Name"));
				bean.setClassName(parseJsonBykey(json, "ClassName"));
				// As in setForwardToType, a later element with the same Key replaces the earlier
				// entry.
				if (bean.getName() != null) {
					Variable.MAP_ACOUNT_TYPE.put(bean.getKey(), bean);
				}
			}
		} else {
			return;
		}
	}

	// 创建代理城市数据
	public static void setProxyCity(String t) {
		// Follows the same reset-then-fill pattern, keyed by Key, into MAP_PROXY_CITY;
		// AreaProxyCount is kept as text.
		Variable.MAP_PROXY_CITY = new HashMap<>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(t);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonArray != null && jsonArray.length() > 0) {
			int n = jsonArray.length();

			for (int i = 0; i < n; i++) {
				JSONObject json = null;
				ProxyCityBean bean = new ProxyCityBean();
				try {
					json = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bean.setEID(parseJsonBykey(json, "EID"));
				bean.setKey(parseJsonBykey(json, "Key"));
				bean.setName(parseJsonBykey(json, "Name"));
				bean.setAreaProxyCount(parseJsonBykey(json, "AreaProxyCount"));

				if (bean.getName() != null) {
					Variable.MAP_PROXY_CITY.put(bean.getKey(), bean);
				}
			}
		} else {
			return;
		}
	}

	// 创建信息类型数据
	public static void setInfoType(String t) {
		// Follows the same reset-then-fill pattern into MAP_INFO_TYPE; Price is kept as text and
		// is not parsed as a number.
		Variable.MAP_INFO_TYPE = new HashMap<>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(t);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonArray != null && jsonArray.length() > 0) {
			int n = jsonArray.length();

			for (int i = 0; i < n; i++) {
				JSONObject json = null;
				InfoTypeBean bean = new InfoTypeBean();
				try {
					json = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bean.setEid(parseJsonBykey(json, "Eid"));
				bean.setKey(parseJsonBykey(json, "Key"));
				bean.setName(parseJsonBykey(json, "Name"));
				bean.setPrice(parseJsonBykey(json, "Price"));

				if (bean.getName() != null) {
					Variable.MAP_INFO_TYPE.put(bean.getKey(), bean);
				}
			}
		} else {
			return;
		}
	}
}
