/*
 * Stores a dealer app's customer, renewal, top-up, invoice, loan-key, offer-image, template and
 * per-customer SMS/WhatsApp count records in one SQLite database and hands them back as row ids,
 * row counts, cursors or a packed string. Each public method first calls open(), which stores the
 * writable database in the shared db field. Write methods then call closeMydb(). Query methods
 * that return a Cursor leave db open so the caller can read the rows. getCustomerInformation reads
 * RenewalCust rows by column position and calls getSmsCount for each row to join in counts kept in
 * smsCountForEachCustomer.
 */
package com.zenrarex.npacttooldealer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{

	public static final String TABLE_NAME_ACTIVATION_INFO = "activationInfo";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_Invoice_Number = "InvoiceNumber";
	public static final String KEY_Supplier = "Supplier";
	public static final String KEY_Invoice_Date = "InvoiceDate";
	public static final String KEY_Npav_Pack_Qty = "PackQty";
	public static final String KEY_Loan_Key = "LoanKey";
	public static final String KEY_Loan_Status = "LoanStatus";
	public static final String KEY_Send_Date = "SendDate";



	public static final String KEY_SMS_COUNT = "SmsCount";
	public static final String KEY_W_APP_COUNT = "waCount";

	public static final String KEY_CUST_NEW_KEY = "New_Key";
	public static final String KEY_CUST_OLD_KEY = "Old_Key";
	public static final String KEY_CUST_NAME = "Cust_Name";
	public static final String KEY_OFFICE_HOME = "Office_Home";
	public static final String KEY_CUST_EMAIL = "Cust_Email";
	public static final String KEY_MOB_NO = "Mob_Number";
	public static final String KEY_LOCAL_STATUS = "Local_Status";
	public static final String KEY_CUST_STATE = "Cust_State";
	public static final String KEY_CUST_CITY = "Cust_City";
	public static final String KEY_CUST_DIST = "Cust_Dist";
	public static final String KEY_LOCAL_DATE = "Local_Date";
	public static final String KEY_SERVER_STATUS = "Server_Status";
	public static final String KEY_SERVER_DATE = "Server_Date";
	public static final String KEY_DATE = "Date";
	public static final String KEY_LIC = "Lic_Key";


	public static final String KEY_DOB = "Birth_Date";
	public static final String KEY_PHOTO = "Photo_Path";
	public static final String KEY_VISITING_CARD = "Visiting_Card";
	public static final String KEY_LOCATION = "Location";
	public static final String KEY_SALE = "Npav_Sale";
	
	public static final String TABLE_NAME_DEALER_DETAILS = "DealerDetails";
	public static final String TABLE_NAME_RENEWAL_CUST = "RenewalCust";
	public static final String TABLE_NAME_TOPUP_CUST = "TopupCust";
	public static final String TABLE_NAME_SMS_COUNT = "smsCountForEachCustomer";
	public static final String TABLE_NAME_WHATSAPP_COUNT = "whatsappCountForEachCustomer";
	public static final String TABLE_NAME_INVOICE_INFO = "InvoiceInfo";
	public static final String TABLE_NAME_EMERGENCY_LOAN_KEY = "EmergencyLoanKey";

	public static final String DATABASE_NAME = "RenewalCustomerInformation";

	public static final int DATABASE_VERSION = 5;

	/**
	 * Column order matters: getCustomerInformation reads Date=0, Cust_Name=1, Mob_Number=2,
	 * Cust_City=3, lastSentSmsDate=4, id=5, Lic_Key=6. A database upgraded through onUpgrade gets
	 * Lic_Key appended last, which keeps it at index 6.
	 */
	public static final String TABLE_RENEWAL_CUST = "CREATE TABLE if not exists RenewalCust (Date text,"+"Cust_Name text,Mob_Number text,Cust_City text,lastSentSmsDate text"+",id integer primary key autoincrement, Lic_Key text);";

	/**
	 * id1 is the primary key, so each id1 holds at most one count row; inserting the same id1
	 * twice makes db.insert return -1.
	 */
	public static final String TABLE_SMS_COUNT_FOR_EACH_CUSTOMER = "CREATE TABLE smsCountForEachCustomer "+"(id1 integer primary key,SmsCount integer);";

	public static final String TABLE_TOPUP_CUST = "CREATE TABLE TopupCust ("
			+ KEY_ID+" integer primary key autoincrement,"+KEY_CUST_OLD_KEY+" text,"+KEY_CUST_NEW_KEY+" text,"+KEY_CUST_NAME+" text,"+ KEY_OFFICE_HOME+" text,"+KEY_CUST_EMAIL+" text,"+KEY_MOB_NO+" text,"+KEY_LOCAL_STATUS+" text,"+
			KEY_LOCAL_DATE+" text,"+KEY_SERVER_STATUS+" text"+");";
	
	public static final String TABLE_ACTIVATION_INFO = "CREATE TABLE activationInfo (LicNo text,"+ "Date text,Cust_Name text,Mob_Number text"+",Type text);";

	public static final String TABLE_INVOICE_INFO = "CREATE TABLE InvoiceInfo ("	+ KEY_ID+ " integer primary key autoincrement,"+ KEY_Invoice_Number+ " text,"+
			KEY_Supplier+" text,"+ KEY_Invoice_Date+" text,"+ KEY_Npav_Pack_Qty+" text);";
	public static final String TABLE_EMERGENCY_LOAN_KEY = "CREATE TABLE EmergencyLoanKey ("	+ KEY_ID+ " integer primary key autoincrement,"+ KEY_Loan_Key+ " text,"+
			KEY_Send_Date+" text,"+ KEY_Loan_Status+" text);";

	public static final String KEY_TemplatesType = "TemplatesType";
	public static final String KEY_TemplatesCategory = "TemplatesCategory";
	public static final String KEY_TitleTemplates = "TitleTemplates";
	public static final String KEY_Caption = "Caption";
	public static final String KEY_DateTime = "DateTime";
	public static final String KEY_ImagePath = "ImagePath";
	public static final String KEY_Status= "Status";
	public static final String TABLE_NAME_SCHEME_TEMPLATES = "SchemeTemplates";
	public static final String TABLE_SCHEME_TEMPLATES = "CREATE TABLE SchemeTemplates ("	+ KEY_ID+ " integer primary key autoincrement,"+ KEY_TemplatesType+ " text,"+
			KEY_TemplatesCategory+" text,"+ KEY_TitleTemplates+" text,"+ KEY_Caption+" text,"+ KEY_DateTime+" text,"+ KEY_ImagePath+" text,"+KEY_Status+" integer);";
	public static final String TABLE_WHATSAPP_COUNT_FOR_EACH_CUSTOMER = "CREATE TABLE whatsappCountForEachCustomer "
			+"(id1 integer primary key,waCount integer);";

	public static final String KEY_OfferTitle = "OfferTitle";
	public static final String KEY_DealerInfo = "DealerInfo";
	public static final String KEY_ImageName = "ImageName";
	public static final String KEY_OfferStartDate = "OfferStartDate";
	public static final String KEY_OfferEndDate = "OfferEndDate";
	public static final String KEY_WhatsaapStatus= "WhatsaapStatus";

	public static final String TABLE_DEALER_DETAILS = "CREATE TABLE DealerDetails ("	+ KEY_ID+ " integer primary key autoincrement,"+ KEY_DOB+ " text,"+
			KEY_PHOTO+" text,"+ KEY_VISITING_CARD+" text,"+ KEY_LOCATION+" text,"+ KEY_SALE+" text,"+ KEY_LOCAL_STATUS+" text"+ ")";

	public static final String TABLE_NAME_ImagesInfo = "ImagesInfo";
	
	public static final String CreateTableImagesInfo_Query =  "CREATE TABLE ImagesInfo (" + 
	KEY_ID+ " integer primary key autoincrement,"+ KEY_ImageName+ " text,"+KEY_OfferTitle+ " text,"+  
	KEY_DealerInfo+ " text,"+KEY_OfferStartDate+ " text,"+KEY_OfferEndDate+ " text"+
	");";

	/**
	 * Shared connection for every method; open() reassigns it and closeMydb() closes it, so
	 * methods that call each other also share and close the same handle.
	 */
	SQLiteDatabase db;

	/**
	 * The name, factory and version arguments are not used; the super call always passes
	 * DATABASE_NAME, DATABASE_VERSION and a null factory.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, so RenewalCust is created here with
	 * Lic_Key already present and needs no ALTER.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL(TABLE_RENEWAL_CUST);
		db.execSQL(TABLE_SMS_COUNT_FOR_EACH_CUSTOMER);
		db.execSQL(TABLE_TOPUP_CUST);
		db.execSQL(TABLE_ACTIVATION_INFO);
		db.execSQL(TABLE_DEALER_DETAILS);
		db.execSQL(CreateTableImagesInfo_Query);
		db.execSQL(TABLE_INVOICE_INFO);
		db.execSQL(TABLE_EMERGENCY_LOAN_KEY);
		db.execSQL(TABLE_SCHEME_TEMPLATES);
		db.execSQL(TABLE_WHATSAPP_COUNT_FOR_EACH_CUSTOMER);

	}

	/**
	 * On every version bump the WhatsApp count table is dropped and recreated, so all stored
	 * WhatsApp counts are reset to empty. The other tables keep their rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		System.out.println("in Upgrade");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_WHATSAPP_COUNT);
		db.execSQL(TABLE_WHATSAPP_COUNT_FOR_EACH_CUSTOMER);

		// Databases created before version 5 have no Lic_Key column in RenewalCust, so it is added
		// here. Newer files already have it from onCreate, and adding it twice would fail.
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE RenewalCust ADD COLUMN Lic_Key TEXT");
		}

	}

	public void open() throws SQLException 
	{
		db = this.getWritableDatabase();
	}

	/**
	 * Looks the name up in sqlite_master, SQLite's catalogue of schema objects; any matching row
	 * of type 'table' means the table exists.
	 */
	public boolean checkForTableExists(String TableName)
	{
		this.open();
		String query="SELECT name FROM sqlite_master WHERE type='table' AND name=?";
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(TableName)});
		if(c.getCount()>0)
		{
			c.close();
			return true;
		}
		else
			c.close();
		return false;
	}

	/**
	 * Each string is trimmed before storing, so a null argument throws before anything is written.
	 * Returns the new _id, or -1 if the insert fails.
	 */
	public long insertTemplatesDetails(String TypeTemplates, String TemplatesCategory,String TitleTemplates, String Caption,String DateTime, String ImagePath, int Status)
	{
		this.open();
		ContentValues cv = new ContentValues();
		cv.put(KEY_TemplatesType, TypeTemplates.trim().toString());
		cv.put(KEY_TemplatesCategory, TemplatesCategory.trim().toString());
		cv.put(KEY_TitleTemplates, TitleTemplates.trim().toString());
		cv.put(KEY_Caption, Caption.trim().toString());
		cv.put(KEY_DateTime, DateTime.trim().toString());
		cv.put(KEY_ImagePath, ImagePath.trim().toString());
		cv.put(KEY_Status, Status);
		long rowId = db.insert(TABLE_NAME_SCHEME_TEMPLATES, null, cv);
		closeMydb();
		return rowId;
	}

	/**
	 * Newest templates come first because _id is autoincrement. db stays open for the returned
	 * cursor.
	 */
	public Cursor getTemplatesDetails() 
	{
		this.open();
		String str = "select * from SchemeTemplates order by _id desc";
		Cursor c = db.rawQuery(str, null);
		return c;
	}

	public long insertLoanKeyDetails(String LoanKey,String SendDate,String LoanStatus)
	{
		this.open();
		ContentValues cv = new ContentValues();
		cv.put(KEY_Loan_Key, LoanKey.trim().toString());
		cv.put(KEY_Send_Date, SendDate.trim().toString());
		cv.put(KEY_Loan_Status, LoanStatus.trim().toString());
		long success = db.insert(TABLE_NAME_EMERGENCY_LOAN_KEY, null, cv);
		closeMydb();
		return success;
	}

	public Cursor getLoanKeyDetails() 
	{
		this.open();
		// Returns at most the 30 most recent loan-key rows.
		String str = "select * from EmergencyLoanKey order by _id desc LIMIT 30";
		Cursor c = db.rawQuery(str, null);
		return c;
	}

	public Cursor getLoanKey() 
	{
		this.open();
		// Selects rows whose LoanStatus is still the text '0'.
		String str = "Select * from EmergencyLoanKey where LoanStatus  = '0'";
		Cursor c = db.rawQuery(str, null);
		return c;
	}

	/**
	 * The where clause is empty, so the new LoanStatus is written to every row in
	 * EmergencyLoanKey. The return value is that row count.
	 */
	public int updatePaymentStatus(String PaymentStatus) 
	{
		this.open();
		String where = "";
		ContentValues cvs = new ContentValues();
		cvs.put(KEY_Loan_Status, PaymentStatus);
		int success = db.update(TABLE_NAME_EMERGENCY_LOAN_KEY, cvs, where, null);
		closeMydb();
		return success;
	}

	public long insertInvoiceInfo(String Invoice_Number,String Supplier,String Invoice_Date,String Pack_Qty)
	{
		this.open();
		ContentValues cv = new ContentValues();
		cv.put(KEY_Invoice_Number, Invoice_Number.trim().toString());
		cv.put(KEY_Supplier, Supplier.trim().toString());
		cv.put(KEY_Invoice_Date, Invoice_Date.trim().toString());
		cv.put(KEY_Npav_Pack_Qty, Pack_Qty.trim().toString());
		long rowId = db.insert(TABLE_NAME_INVOICE_INFO, null, cv);
		closeMydb();
		return rowId;
	}

	/**
	 * Writes one offer-image row into ImagesInfo after trimming each field.
	 */
	public long insert(String ImageName, String OfferTitle,String DealerInfo,String OfferStartDate,String OfferEndDate)
	{
		this.open();
		ContentValues cv = new ContentValues();
		cv.put(KEY_ImageName, ImageName.trim().toString());
		cv.put(KEY_OfferTitle, OfferTitle.trim().toString());
		cv.put(KEY_DealerInfo, DealerInfo.trim().toString());
		cv.put(KEY_OfferStartDate, OfferStartDate.trim().toString());
		cv.put(KEY_OfferEndDate, OfferEndDate.trim().toString());
		long rowId = db.insert(TABLE_NAME_ImagesInfo, null, cv);
		closeMydb();
		return rowId;
	}

	/**
	 * Inserts a top-up customer row. Unlike the template, invoice and image inserts, values are
	 * stored untrimmed and nulls are allowed.
	 */
	public long insertData(String Old_Key,String New_Key,String Cust_Name,String Office_Home,String Cust_Email,String Mob_Number, String Local_Status, String Local_Date,String Server_Status) 
	{
		this.open();
		ContentValues cv = new ContentValues();
		cv.put(KEY_CUST_OLD_KEY, Old_Key); cv.put(KEY_CUST_NEW_KEY, New_Key);cv.put(KEY_CUST_NAME, Cust_Name); 
		cv.put(KEY_OFFICE_HOME, Office_Home);cv.put(KEY_CUST_EMAIL, Cust_Email);cv.put(KEY_MOB_NO, Mob_Number); 
		cv.put(KEY_LOCAL_STATUS, Local_Status);cv.put(KEY_LOCAL_DATE, Local_Date);cv.put(KEY_SERVER_STATUS, Server_Status);

		long rowId = db.insert(TABLE_NAME_TOPUP_CUST, null, cv);
		closeMydb();
		return rowId;
	}

	public long insertDealerDetails(String DOB, String Photo_Path,String	Visiting_Card,String Location,String Npav_Sale) 
	{
		this.open();
		ContentValues cv = new ContentValues();
		cv.put(KEY_DOB, DOB); 
		cv.put(KEY_PHOTO, Photo_Path);
		cv.put(KEY_VISITING_CARD,  Visiting_Card);
		cv.put(KEY_LOCATION, Location);
		cv.put(KEY_SALE, Npav_Sale);

		long rowId = db.insert(TABLE_NAME_DEALER_DETAILS, null, cv);
		return rowId;
	}

	/**
	 * An empty where clause applies Local_Status to every TopupCust row.
	 */
	public int updateLocalStatus(String stat)
	{
		this.open();
		String where = "";
		ContentValues cvs = new ContentValues();
		cvs.put(KEY_LOCAL_STATUS, stat);
		int rowsUpdated = db.update(TABLE_NAME_TOPUP_CUST, cvs, where, null);
		closeMydb();
		return rowsUpdated;
	}


	/**
	 * Same shape as updateLocalStatus, but against DealerDetails: every row gets the new
	 * Local_Status.
	 */
	public int updateDealerDetails(String stat)
	{
		this.open();
		String where = "";
		ContentValues cvs = new ContentValues();
		cvs.put(KEY_LOCAL_STATUS, stat);
		int rowsUpdated = db.update(TABLE_NAME_DEALER_DETAILS, cvs, where, null);
		closeMydb();
		return rowsUpdated;
	}


	public Cursor getOfferDetails() 
	{
		this.open();
		// Only the 10 newest offers, by descending _id.
		String str = "select * from ImagesInfo order by _id desc LIMIT 10";
		Cursor c = db.rawQuery(str, null);
		return c;
	}

	public Cursor getFieldDetails() 
	{
		this.open();
		String str = "select * from TopupCust order by _id desc LIMIT 30";
		Cursor c = db.rawQuery(str, null);
		return c;
	}

	public Cursor getKeys() 
	{
		this.open();
		// SQLite table names are case-insensitive, so topupCust reads TopupCust. Rows whose
		// Server_Status is NULL are not returned, because NOT LIKE on NULL is not true. ASCII LIKE
		// ignores case, so 'done' also counts as sent.
		String str = "Select * from topupCust where Server_Status  NOT like '%Done%'";
		Cursor c = db.rawQuery(str, null);
		return c;
	}

	/**
	 * Overload for RenewalCust. lastSentSmsDate starts as "N", which isSmsAlreadySend checks for
	 * and updateData later replaces with a date.
	 */
	public long insertData(String date, String name, String mobNo, String city, String Lic)
	{
		open();

		ContentValues values = new ContentValues();
		values.put(KEY_DATE, date);
		values.put(KEY_CUST_NAME, name);
		values.put(KEY_MOB_NO, mobNo);
		values.put(KEY_CUST_CITY, city);
		values.put("lastSentSmsDate", "N");
		values.put(KEY_LIC, Lic);

		long rowId = db.insert(TABLE_NAME_RENEWAL_CUST, null, values);
		closeMydb();
		return rowId;
	}

	/**
	 * When the button flag is false, no query runs and the result is true. Otherwise the result is
	 * true only if row id still has lastSentSmsDate 'N', and false if the row is missing or
	 * already holds a date.
	 */
	public boolean isSmsAlreadySend(int id,boolean isSendButtonPressed)
	{
		boolean status = true;

		if(isSendButtonPressed)
		{
			open();

			Cursor cursor = db.query(TABLE_NAME_RENEWAL_CUST ,null,"id= "+id+" AND "+"lastSentSmsDate"+" = 'N'",null,null,null,null);

			if(!(cursor.getCount()>0))
			{
				status = false;
			}

			cursor.close();
			closeMydb();
		}
		return status;
	}

	public int updateData(String date , int id) 
	{

		open();

		int rowsAffected;

		ContentValues cvs = new ContentValues();
		cvs.put("lastSentSmsDate", date);

		// id is concatenated into the clause; only the row with that id gets the new date. The
		// return is 0 when no such row exists.
		rowsAffected = db.update(TABLE_NAME_RENEWAL_CUST, cvs, "id = "+id, null);

		closeMydb();
		return rowsAffected;
	}

	/**
	 * Uses its own local handle instead of the shared db field and does not close it. It also
	 * writes New_Key back to the same value it was matched on.
	 */
	public int UpdateStatus(String New_Key, String Status)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put(KEY_SERVER_STATUS,Status);
		cv.put(KEY_CUST_NEW_KEY,New_Key);
		return db.update(TABLE_NAME_TOPUP_CUST, cv, KEY_CUST_NEW_KEY+"=?", new String[]{String.valueOf(New_Key)});	
	}

	public int updateStatus(String New_Key, String Status) 
	{
		open();

		int rowsAffected;
		ContentValues cvs = new ContentValues();

		cvs.put(KEY_SERVER_STATUS, Status);

		// Sets Server_Status on every TopupCust row whose New_Key equals the argument; the bound ?
		// keeps the key from being parsed as SQL.
		rowsAffected = db.update(TABLE_NAME_TOPUP_CUST, cvs, "New_Key = ?", new String[]{String.valueOf(New_Key)});
		closeMydb();
		return rowsAffected;
	}

	/**
	 * Builds a string that starts with "+$" and adds one "$"-terminated record per row, sorted by
	 * city. For purpose "date", arg must equal Date exactly. For "month", arg may appear anywhere
	 * in Date.
	 */
	public String getCustomerInformation(String arg, String purpose){

		String report = "+$",name,mobNo,city,Date;

		Cursor cursor = null;

		open();

		if(purpose.equalsIgnoreCase("date"))										// if date is selected, then specific list of particular date is displayed
			cursor = db.query(TABLE_NAME_RENEWAL_CUST ,null,KEY_DATE+"= ?",new String[]{String.valueOf(arg)},null,null,KEY_CUST_CITY+" ASC");

		else if(purpose.equalsIgnoreCase("month"))									// if month is selected, then all the date's list of particular month is displayed 
			cursor = db.query(TABLE_NAME_RENEWAL_CUST ,null,KEY_DATE+" like ?",new String[]{"%"+arg+"%"},null,null,KEY_CUST_CITY+" ASC");

		// A query with no rows returns the string "0", which searchByDate treats as not found.
		if(cursor.getCount()>0)
		{
			if(cursor != null){
				cursor.moveToFirst();}

			do
			{
				// Example: a row (Date, n, m, c, N, 7, k) with 2 SMS sent, read with purpose
				// "date", adds "n#m#c# #7#N#2#k$". The date is blank because every row shares the
				// queried date.
				if(purpose.equalsIgnoreCase("date"))									// for a single date the date column is left blank
				{
					name = cursor.getString(1);		
					mobNo = cursor.getString(2);
					city = cursor.getString(3);
					Date = " ";
				}
				else
				{
					name = cursor.getString(1);		
					mobNo = cursor.getString(2);
					city = cursor.getString(3);
					Date = cursor.getString(0);
				}

				// arg is reused as a scratch buffer here; the original search argument is no
				// longer needed once the query has run.
				int id = Integer.parseInt(cursor.getString(5));
				arg = cursor.getString(4);
				// getSmsCount opens and closes the same shared db while this cursor is still being
				// iterated.
				int count = getSmsCount(id);
				arg = arg+"#"+count;
				arg = arg + "#" + cursor.getString(6);

				// name#mobile#city#date#id#lastSentSmsDate#smsCount#licKey
				report = report+name+"#"+mobNo+"#"+city+"#"+Date+"#"+cursor.getString(5)+"#"+arg+"$";

			}
			while(cursor.moveToNext());
		}
		else
		{
			closeMydb();
			return "0";
		}

		closeMydb();		

		return report;
	}

	/**
	 * True when getCustomerInformation finds at least one RenewalCust row with exactly this Date.
	 */
	public boolean searchByDate(String arg){

		open();
		String str = getCustomerInformation(arg,"date");

		if(str.equalsIgnoreCase("0"))
		{
			closeMydb();
			return false;
		}

		else
		{
			closeMydb();
			return true;
		}
	}


	/**
	 * Removes all renewal rows but leaves the table; it closes db directly rather than through
	 * closeMydb.
	 */
	public void deleteRenewalData()
	{
		open();

		db.execSQL("DELETE FROM " + TABLE_NAME_RENEWAL_CUST);

		db.close();			
	}

	public int deleteUnusedData(String mon)
	{
		open();
		int deletedRows=0;
		// The pattern "%/"+mon+"/%" matches a slash-delimited month field. For example, mon "03"
		// deletes any row whose Date text contains "/03/".
		deletedRows = db.delete(TABLE_NAME_RENEWAL_CUST, KEY_DATE + " like ?", new String[]{"%/"+mon+"/%"});
		closeMydb();
		return deletedRows;
	}
	// required methods for smsCountForEachCustomer
	public long insertDataToSmsCountTable(int id , int count)
	{
		open();
		ContentValues values = new ContentValues();
		values.put("id1", id);
		values.put(KEY_SMS_COUNT, count);

		long rowId = db.insert(TABLE_NAME_SMS_COUNT, null, values);

		closeMydb();
		return rowId;
	}

	/**
	 * Returns 0 when no row has this id1; otherwise it reads column 1, which is SmsCount.
	 */
	public int getSmsCount(int id)
	{
		open();
		Cursor cursor = null;
		int count = 0;

		cursor = db.query(TABLE_NAME_SMS_COUNT,null,"id1 = "+id ,null,null,null,null);

		if(cursor.getCount()>0)
		{
			if(cursor != null){
				cursor.moveToFirst();
			}
			count = cursor.getInt(1);
		}
		cursor.close();
		closeMydb();
		return count;
	}

	public void updateDataToSmsCountTable(int id,int count)
	{
		open();
		ContentValues cvs = new ContentValues();		
		cvs.put(KEY_SMS_COUNT, count);
		// Updates only an existing id1 row. If none exists nothing changes, so a first count needs
		// insertDataToSmsCountTable.
		db.update(TABLE_NAME_SMS_COUNT ,cvs, "id1= "+id,null);

		closeMydb();
	}
	// required methods for whatsappCountForEachCustomer
	public long insertDataToWhatsappCountTable(int id , int count)
	{
		open();
		ContentValues values = new ContentValues();
		values.put("id1", id);
		values.put(KEY_W_APP_COUNT, count);

		long rowId = db.insert(TABLE_NAME_WHATSAPP_COUNT, null, values);

		closeMydb();
		return rowId;
	}

	/**
	 * Mirrors getSmsCount for the WhatsApp table: 0 when id1 is absent, otherwise column 1
	 * (waCount).
	 */
	public int getWhatsappCount(int id)
	{
		open();
		Cursor cursor = null;
		int count = 0;

		cursor = db.query(TABLE_NAME_WHATSAPP_COUNT,null,"id1 = "+id ,null,null,null,null);

		if(cursor.getCount()>0)
		{
			if(cursor != null){
				cursor.moveToFirst();
			}
			count = cursor.getInt(1);
		}
		closeMydb();
		return count;
	}

	/**
	 * Like the SMS version, this changes nothing unless a row for id1 was inserted first.
	 */
	public void updateDataToWhatsappCountTable(int id,int count)
	{
		open();
		ContentValues cvs = new ContentValues();
		cvs.put(KEY_W_APP_COUNT, count);
		db.update(TABLE_NAME_WHATSAPP_COUNT ,cvs, "id1= "+id,null);

		closeMydb();
	}

	/**
	 * Closes the shared handle; any cursor from it should be finished first, and the next method
	 * reopens it through open().
	 */
	public void closeMydb()
	{
		db.close();
	}

}
