/*
 * Carries one info as plain text fields plus a list of pictures, filled through setters and read
 * by the screens through getters. Being serializable, the whole object, with its ImageBean
 * entries, can be put into an intent extra and rebuilt on the other side. Every text field starts
 * as an empty string, so a fresh bean yields "" rather than null, while imageList starts as null.
 */
package com.android.xinghua.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One info as the server lists it; passed between screens under "bean".
 */
public class InfoBean implements Serializable {
	private String title = "";
	private String infoTypeName = "";
	private String photoUrl = "";
	private String infoDetailUrl = "";
	/**
	 * Kept as the raw text received; Util.formatDate and formatDateAndTime can turn an 8- or
	 * 12-digit yyyyMMdd value into a dashed date and leave other text as it is.
	 */
	private String create_dt = "";
	private String state = "";
	private String EID = "";
	private String summary = "";
	private String infoTypeKey = "";
	private String htmlContent = "";
	private String price = "";
	private String totleSum = "";
	private String ownerName = "";
	private String expireDate = "";
	private String informationViewCount = "";
	/**
	 * The counts are text, not numbers; a caller doing arithmetic must parse them and handle the
	 * empty default.
	 */
	private String forwardCount = "";
	private String infoPicUrl = "";
	private String praiseCount = "";
	private String commentCount = "";
	private String joinCount = "";
	private String releaseCityNames = "";
	private String accountTypeName = "";
	private String isweb = "";
	/**
	 * Null until setImageList is called, unlike the text fields; for the bean to serialize, the
	 * list object given must itself be serializable, as ArrayList is.
	 */
	private List<ImageBean> imageList;

	/**
	 * Getters and setters pass values straight through with no trimming or null check, so setting
	 * null makes the getter return null.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfoTypeName() {
		return infoTypeName;
	}

	public void setInfoTypeName(String infoTypeName) {
		this.infoTypeName = infoTypeName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getInfoDetailUrl() {
		return infoDetailUrl;
	}

	public void setInfoDetailUrl(String infoDetailUrl) {
		this.infoDetailUrl = infoDetailUrl;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEID() {
		return EID;
	}

	public void setEID(String EID) {
		this.EID = EID;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getInfoTypeKey() {
		return infoTypeKey;
	}

	public void setInfoTypeKey(String infoTypeKey) {
		this.infoTypeKey = infoTypeKey;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTotleSum(String totleSum) {
		this.totleSum = totleSum;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getInformationViewCount() {
		return informationViewCount;
	}

	public void setInformationViewCount(String informationViewCount) {
		this.informationViewCount = informationViewCount;
	}

	public String getForwardCount() {
		return forwardCount;
	}

	public void setForwardCount(String forwardCount) {
		this.forwardCount = forwardCount;
	}

	public String getInfoPicUrl() {
		return infoPicUrl;
	}

	public void setInfoPicUrl(String infoPicUrl) {
		this.infoPicUrl = infoPicUrl;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}

	public String getReleaseCityNames() {
		return releaseCityNames;
	}

	public void setReleaseCityNames(String releaseCityNames) {
		this.releaseCityNames = releaseCityNames;
	}

	public String getAccountTypeName() {
		return accountTypeName;
	}

	public void setAccountTypeName(String accountTypeName) {
		this.accountTypeName = accountTypeName;
	}

	public String getIsweb() {
		return isweb;
	}

	public void setIsweb(String isweb) {
		this.isweb = isweb;
	}

	/**
	 * May return null when no list was set; callers must check before iterating.
	 */
	public List<ImageBean> getImageList() {
		return imageList;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up here.
	 */
	public void setImageList(List<ImageBean> imageList) {
		this.imageList = imageList;
	}
}
