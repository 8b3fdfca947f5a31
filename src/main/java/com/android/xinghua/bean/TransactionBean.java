/*
 * Holds one account record as nine text values, each starting as an empty string, and can travel
 * between screens as a serialized object.
 */
package com.android.xinghua.bean;

import java.io.Serializable;

/**
 * One account record.
 */
public class TransactionBean implements Serializable {
	private String EID = "";
	/**
	 * The dates are kept as received text; nothing here parses or checks their format.
	 */
	private String trans_dt = "";
	private String create_dt = "";
	/**
	 * The amount is text too, so a caller that adds or compares amounts must parse it and treat
	 * the empty default.
	 */
	private String value = "";
	private String haveAccount = "";
	private String memo = "";
	private String transactionTypeName = "";
	private String acountDate = "";
	/**
	 * The type key and type name are stored independently; setting one does not update the other.
	 */
	private String transactionTypekey = "";

	public String getEID() {
		return EID;
	}

	public void setEID(String EID) {
		this.EID = EID;
	}

	public void setTrans_dt(String trans_dt) {
		this.trans_dt = trans_dt;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setHaveAccount(String haveAccount) {
		this.haveAccount = haveAccount;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTransactionTypeName() {
		return transactionTypeName;
	}

	public void setTransactionTypeName(String transactionTypeName) {
		this.transactionTypeName = transactionTypeName;
	}

	public void setAcountDate(String acountDate) {
		this.acountDate = acountDate;
	}

	public String getTransactionTypekey() {
		return transactionTypekey;
	}

	public void setTransactionTypekey(String transactionTypekey) {
		this.transactionTypekey = transactionTypekey;
	}
}
