package com.zenrarex.npacttooldealer;

/**
 * Holder for one reactivation request of the dealer.
 */
public class ListReactivateKey {

	String name,key,mobile,date;

	public ListReactivateKey(String name,String key,String mobile,String date) {
		this.name = name;
		this.key = key;
		this.mobile = mobile;
		this.date = date;
	}
}
