/*
 * Holds five strings passed to its constructor in the order Key, DateTime, Cname, mobileNumber,
 * expDate; only Key has a getter.
 */
package com.zenrarex.npacttooldealer;

public class ListLastActivatedkeys {
	String Key,DateTime,Cname,mobileNumber,expDate;
	public ListLastActivatedkeys(String Key,String DateTime,String Cname,String mobileNumber,String expDate) {
		this.Cname = Cname;
		this.Key = Key;
		this.DateTime = DateTime;
		this.mobileNumber = mobileNumber;
		this.expDate = expDate;
	}
	public String getKey() {
		return Key;
	}
	
}
