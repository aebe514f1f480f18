/*
 * Keeps a local SQLite log of activations in the activationInfo table, one row per activation with
 * Date, LicNo, Cust_Name, Mob_Number and Type columns. Each data method opens the writable
 * database through the helper, runs one insert, delete or query, and closes it again. Callers
 * therefore never call open or close themselves, and no connection is held between calls.
 */
package com.zenrarex.npacttooldealer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ActivationInfoDataSource {

	Context context;

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public ActivationInfoDataSource(Context context) {
        dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
	}

	/**
	 * Must run before any use of db. Each data method below calls it first because close releases
	 * the helper's connection after every operation.
	 */
	public void open() throws SQLException {
		db = dbHelper.getWritableDatabase();
	}
    public void close() {
        dbHelper.close();
    }	

	public long insertActivationInfo(String date,String licNo,String custName,String mobNumber,String type) {
		open();
		ContentValues values = new ContentValues();
		values.put("Date", date);
		values.put("Cust_Name", custName);
		values.put("LicNo", licNo);
		values.put("Type", type);
		values.put("Mob_Number", mobNumber);
		// Returns the new row id, or -1 if SQLite rejects the insert.
		long id = db.insert("activationInfo", null, values);
		close();
		return id;
	}

	public void deleteAllActivationInfo() {

		open();
		db.delete("activationInfo",null, null);
		close();
	}

	public boolean isOnSameDay(String date,String licNo) {

		boolean alreadyLogged=false;
		open();
		// A row matches only when both Date and LicNo equal the arguments as exact text, so the
		// same day written in another format never matches.
		Cursor cursor = db.query("activationInfo", null, "Date= ? and LicNo = ?", new String[]{String.valueOf(date), String.valueOf(licNo)},null, null, null);
		cursor.moveToFirst();
		// Any matching row gives true, and several duplicate rows give the same result as one; no
		// match gives false.
		alreadyLogged=cursor.getCount()>0;
		if (cursor != null) 
		{
			cursor.close();
		}
		close();
		return alreadyLogged;	
	}
	public ArrayList<ListActivationInformationThisApp> getAllActivationInformation() {

		ArrayList<ListActivationInformationThisApp> listActivationInformationThisAppsList=new ArrayList<ListActivationInformationThisApp>();
		open();
		Cursor cursor = db.query("activationInfo", null, null, null,null, null, null);
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			ListActivationInformationThisApp listActivationInformation = new ListActivationInformationThisApp();
			// Columns are read by position, so this mapping is right only while the table's
			// columns are in the order LicNo, Date, Cust_Name, Mob_Number, Type.
			listActivationInformation.setLicNo(cursor.getString(0));
			listActivationInformation.setDate(cursor.getString(1));
			listActivationInformation.setCustName(cursor.getString(2));
			listActivationInformation.setMobNumber(cursor.getString(3));
			listActivationInformation.setType(cursor.getString(4));
			listActivationInformationThisAppsList.add(listActivationInformation);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return listActivationInformationThisAppsList;	
	}
}
