/*
 * Holds three strings; the constructor takes srNo before key.
 */
package com.zenrarex.npacttooldealer;

public class ListRewardKeys {

	String key,srNo,date;
	
	public ListRewardKeys(String srNo,String key,String date) {
		this.srNo = srNo;
		this. key = key;
		this.date = date;
	}
}
