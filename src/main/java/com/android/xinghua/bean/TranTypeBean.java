/*
 * Holds a transaction type as four text values, id, eid, key and name, each starting as an empty
 * string.
 */
package com.android.xinghua.bean;

import java.io.Serializable;

/**
 * A transaction type, used to filter the account records.
 */
public class TranTypeBean implements Serializable {
	/**
	 * id and eid are separate fields; setting one leaves the other unchanged.
	 */
	private String id = "";
	private String eid = "";
	private String key = "";
	private String name = "";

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
}
