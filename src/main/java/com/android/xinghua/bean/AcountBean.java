/*
 * Holds one base-data entry as four text values, each starting as an empty string, so getters
 * return null only after a setter is given null.
 */
package com.android.xinghua.bean;

import java.io.Serializable;

/**
 * An account type or a forward-to type of the base data.
 */
public class AcountBean implements Serializable {
	private String eid = "";
	/**
	 * Variable's type maps are keyed by this key.
	 */
	private String key = "";
	private String name = "";
	private String className = "";

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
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

	public void setClassName(String className) {
		this.className = className;
	}
}
