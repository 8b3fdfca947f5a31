package com.android.xinghua.bean;

import java.io.Serializable;

/**
 * An info type of the base data; id is the list path a screen loads it from.
 */
public class InfoTypeBean implements Serializable {
	private String id = "";
	private String eid = "";
	private String key = "";
	private String name = "";
	private String price = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public void setPrice(String price) {
		this.price = price;
	}
}
