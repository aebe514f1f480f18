/*
 * Mutable record of four strings with getters and setters; the constructor takes Key, Point, Date,
 * then CustName, and Point is kept as text rather than a number.
 */
package com.zenrarex.npacttooldealer;

public class ListRewardPointHistory {

	String CustName,Key,Point,Date;

	public ListRewardPointHistory(String Key, String Point,String Date,String CustName) {
		this.CustName = CustName;
		this.Key =Key;
		this.Point = Point;
		this.Date =Date;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public String getPoint() {
		return Point;
	}

	public void setPoint(String point) {
		Point = point;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getCustName() {
		return CustName;
	}

	public void setCustName(String custName) {
		CustName = custName;
	}
	
}
