/*
 * Mutable holder of four strings with a getter and setter each; the engineer adapter reads serial
 * number, name and mobile number for a row and engId for delete requests.
 */
package com.zenrarex.npacttooldealer;

public class ListEngineers {

	String srNo,enggName,mobileNumber,engId;

	public String getSrNo() {
		return srNo;
	}

	public void setSrNo(String srNo) {
		this.srNo = srNo;
	}

	public String getEnggName() {
		return enggName;
	}

	public void setEnggName(String enggName) {
		this.enggName = enggName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEngId() {
		return engId;
	}

	public void setEngId(String engId) {
		this.engId = engId;
	}
	
}
