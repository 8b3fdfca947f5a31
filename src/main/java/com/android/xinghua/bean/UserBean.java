/*
 * Holds a user's profile as text values received from the server, each starting as an empty string
 * so unset fields read as "" rather than null. The same class serves the logged-in user kept in
 * Variable.USER_INFO_BEAN and each row of a fans list, so which fields are filled depends on where
 * the bean came from. Being serializable, it can be passed between screens in an intent.
 */
package com.android.xinghua.bean;

import java.io.Serializable;

/**
 * A user: the logged-in profile in Variable.USER_INFO_BEAN, or a fan in the fans list.
 */
public class UserBean implements Serializable {
	private String userName = "";
	private String loginID = "";
	private String photoID = "";
	private String photoUrl = "";
	/**
	 * EID and EID_Did are two separate identifiers; each has its own setter and getter and neither
	 * is derived from the other.
	 */
	private String EID = "";
	private String EID_Did = "";
	private String email = "";
	private String cityName = "";
	private String mobilePhone = "";
	private String loginType = "";
	private String otherToken = "";
	private String memberGradeName = "";
	private String memberGradeKey = "";
	/**
	 * The counts are held as text; a caller showing them needs no conversion, but one that
	 * compares or adds them must parse them and handle the empty default.
	 */
	private String myFansCount = "";
	private String myJoinCount = "";
	private String myNewInforCount = "";
	private String myPromoteInfoCount = "";
	private String mySign = "";
	private String note = "";
	private String sex = "";
	/**
	 * A flag kept as text, not a boolean, so it has to be compared as a string.
	 */
	private String isNewFans = "";
	/**
	 * Account balances are text as well; free, frozen and receivable values are separate fields,
	 * and none is computed from the others here.
	 */
	private String cashAccountFreeValue = "";
	private String cashAccountFrozenValue = "";
	private String integralAccountFreeValue = "";
	private String integralAccountFrozenValue = "";
	private String integralAccountReceivableValue = "";

	public String getUserName() {
		return userName;
	}

	/**
	 * Setters store exactly the value given, with no trimming or null check, so passing null makes
	 * the matching getter return null.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getEID() {
		return EID;
	}

	public void setEID(String EID) {
		this.EID = EID;
	}

	public String getEID_Did() {
		return EID_Did;
	}

	public void setEID_Did(String EID_Did) {
		this.EID_Did = EID_Did;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setOtherToken(String otherToken) {
		this.otherToken = otherToken;
	}

	public String getMemberGradeName() {
		return memberGradeName;
	}

	public void setMemberGradeName(String memberGradeName) {
		this.memberGradeName = memberGradeName;
	}

	public String getMemberGradeKey() {
		return memberGradeKey;
	}

	public void setMemberGradeKey(String memberGradeKey) {
		this.memberGradeKey = memberGradeKey;
	}

	public String getMyFansCount() {
		return myFansCount;
	}

	public void setMyFansCount(String myFansCount) {
		this.myFansCount = myFansCount;
	}

	public void setMyJoinCount(String myJoinCount) {
		this.myJoinCount = myJoinCount;
	}

	public void setMyNewInforCount(String myNewInforCount) {
		this.myNewInforCount = myNewInforCount;
	}

	public void setMyPromoteInfoCount(String myPromoteInfoCount) {
		this.myPromoteInfoCount = myPromoteInfoCount;
	}

	public String getMySign() {
		return mySign;
	}

	public void setMySign(String mySign) {
		this.mySign = mySign;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * sex is stored as whatever text was set; no set of allowed values is enforced here.
	 */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIsNewFans() {
		return isNewFans;
	}

	public void setIsNewFans(String isNewFans) {
		this.isNewFans = isNewFans;
	}

	public String getCashAccountFreeValue() {
		return cashAccountFreeValue;
	}

	public void setCashAccountFreeValue(String cashAccountFreeValue) {
		this.cashAccountFreeValue = cashAccountFreeValue;
	}

	public void setCashAccountFrozenValue(String cashAccountFrozenValue) {
		this.cashAccountFrozenValue = cashAccountFrozenValue;
	}

	public String getIntegralAccountFreeValue() {
		return integralAccountFreeValue;
	}

	public void setIntegralAccountFreeValue(String integralAccountFreeValue) {
		this.integralAccountFreeValue = integralAccountFreeValue;
	}

	public void setIntegralAccountFrozenValue(String integralAccountFrozenValue) {
		this.integralAccountFrozenValue = integralAccountFrozenValue;
	}

	public void setIntegralAccountReceivableValue(String integralAccountReceivableValue) {
		this.integralAccountReceivableValue = integralAccountReceivableValue;
	}
}
