/*
 * Plain holder for one searched activated-key record with five string fields and a getter and
 * setter for each.
 */
package com.zenrarex.npacttooldealer;

public class ListActivatedSearchkeys {
	
	String Cname,Key,DateTime,mobileNumber,expDate;
	/**
	 * The constructor takes mobileNumber third and dateTime fourth, not in the order the fields
	 * are declared, so callers must pass arguments in this order.
	 */
	public ListActivatedSearchkeys(String cname, String key, String mobileNumber,
			String dateTime, String expDate) {
		
		Cname = cname;
		Key = key;
		DateTime = dateTime;
		this.mobileNumber = mobileNumber;
		this.expDate = expDate;
	}
	public String getCname() {
		return Cname;
	}
	public void setCname(String cname) {
		Cname = cname;
	}
	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	public String getDateTime() {
		return DateTime;
	}
	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getExpDate() {
		return expDate;
	}
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

}
