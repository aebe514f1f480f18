/*
 * Bean for one activation row: licence number, date, customer name, mobile number and type, filled
 * through setters; licence number has a setter but no getter.
 */
package com.zenrarex.npacttooldealer;

/**
 * Holder for one activation logged by this app (activationInfo table).
 */
public class ListActivationInformationThisApp {

	String licNo,date,custName,mobNumber,type;

	public String getDate() {
		return date;
	}

	public void setLicNo(String licNo) {
		this.licNo = licNo;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getMobNumber() {
		return mobNumber;
	}

	public void setMobNumber(String mobNumber) {
		this.mobNumber = mobNumber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
