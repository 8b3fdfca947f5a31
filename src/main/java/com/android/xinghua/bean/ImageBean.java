package com.android.xinghua.bean;

import java.io.Serializable;

/**
 * A picture: a local drawable (resID) or a server image (imgurl, or EID, ext and Base64 body).
 */
public class ImageBean implements Serializable {
	/** resID of a picture that is loaded from imgurl instead of a drawable */
	public static final int NORESOUSE = -1;
	private String EID = "";
	private String ext = "";
	private String body = "";
	private int resID = NORESOUSE;
	private String imgurl = "";

	public String getEID() {
		return EID;
	}

	public void setEID(String EID) {
		this.EID = EID;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getResID() {
		return resID;
	}

	public void setResID(int resID) {
		this.resID = resID;
	}

	public String getImgurl() {
		return imgurl;
	}
}
