/*
 * Record of one row with an int id and seven strings, all package-private and set only through the
 * constructor.
 */
package com.zenrarex.npacttooldealer;

public class ListForTopupStatus {
	int _id;
	String Cust_Name;
	String Old_Key;
	String New_Key;
	String Local_Status;
	String Local_Date;
	String Server_Status;
	String Mob_Number;

	/**
	 * Parameter order differs from field order, with Local_Date fourth and before Cust_Name, so
	 * callers must follow this list.
	 */
	public ListForTopupStatus(int _id, String Old_Key, String New_Key,String Local_Date, String Cust_Name, String Local_Status,String Server_Status,String Mob_Number) {
		this._id = _id;
		this.Cust_Name = Cust_Name;
		this.Old_Key = Old_Key;
		this.New_Key = New_Key;
		this.Local_Status = Local_Status;
		this.Local_Date = Local_Date;
		this.Server_Status = Server_Status;
		this.Mob_Number = Mob_Number;
	}
}
