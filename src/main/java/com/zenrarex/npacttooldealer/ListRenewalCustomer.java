/*
 * Holds six strings and two ints from the constructor, whose order puts Cname before Mob and
 * places ID and smsCount among the strings.
 */
package com.zenrarex.npacttooldealer;

public class ListRenewalCustomer {
	String Mob, Cname, City, renewalDate, lastSmsSendDate,LicKey;
	int ID, smsCount;

	public ListRenewalCustomer(String Cname, String Mob, String City,
			String renewalDate, int ID, String lastSmsSendDate, int smsCount,
			String LicKey) {
		this.Cname = Cname;
		this.Mob = Mob;
		this.City = City;
		this.renewalDate = renewalDate;
		this.ID = ID;
		this.lastSmsSendDate = lastSmsSendDate;
		this.smsCount = smsCount;
		this.LicKey = LicKey;
	}
}
