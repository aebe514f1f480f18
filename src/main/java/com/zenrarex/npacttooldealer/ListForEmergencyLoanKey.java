/*
 * Copies four strings from its constructor into package-private fields, which other classes read
 * directly since it has no accessors.
 */
package com.zenrarex.npacttooldealer;

public class ListForEmergencyLoanKey {

	String _id,loan_Key,send_date,loan_Status;
	
	public ListForEmergencyLoanKey(String _id,String loan_Key,String send_date,String loan_Status) {
		this._id = _id;
		this.loan_Key = loan_Key;
		this.send_date = send_date;
		this.loan_Status = loan_Status;
	}
}
