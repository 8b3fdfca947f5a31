/*
 * Holds a city as text values from the server plus a local checked flag, all text starting as an
 * empty string.
 */
package com.android.xinghua.bean;

import java.io.Serializable;

/**
 * A city the app can promote in; isChecked holds the pick in PostActivity.
 */
public class ProxyCityBean implements Serializable {
	private String EID = "";
	private String key = "";
	private String name = "";
	private String areaProxyCount = "";
	/**
	 * Starts false on each new bean and, not being transient, is serialized along with the rest.
	 */
	private boolean isChecked;

	public String getEID() {
		return EID;
	}

	public void setEID(String EID) {
		this.EID = EID;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAreaProxyCount(String areaProxyCount) {
		this.areaProxyCount = areaProxyCount;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
