/*
 * Shows a dealer's renewal counts for three months (previous, current and next) as two half-month
 * rows, and opens customer lists for a single row or a whole month. Month names, month numbers and
 * years come from strings cached in the "LastThreeMonthCount" preferences, while the last day of
 * each month is computed from the device calendar. Choosing a month sets shared fields
 * (selectedMonth, year, monthIndex, lastDay, monthType) that the network tasks and click handlers
 * read later. It then either parses a cached reply or posts to the server and caches the reply.
 * Tapping a row reads that half's customers from the local database, fetching and inserting them
 * first when none are stored, and the chosen month is saved so onResume can reopen it.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Also the grid's item-click listener; the public onClick(View) handles the month and logout
 * buttons by id and is also called directly from onResume.
 */
public class DealerRenewalCountLastThreeMonthActivity extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Kept as a field so the anonymous listeners and inner tasks can use the activity as their
	 * Context.
	 */
	Context context = this;
	/**
	 * Two-digit month number ("03" for month 3) set by the month buttons; it forms the database
	 * keys and the dlrmonth post field, so it must be set before any fetch or row tap.
	 */
	public String selectedMonth = ""; 
	Button btnViewAllRenewals;
	Button btnPrevMonth;
	Button btnNextMonth;
	Button btnCurrentMonth;
	Button btnLogout;
	TextView txtDlrCode;
	TextView txtNoRecord;
	TextView txtOffer;
	GridView gridView;
	String lastDayText = "";
	/**
	 * Two-digit last day of the shown month, set by getcurDate, getPreDate or getNexDate; it ends
	 * the second-half row label.
	 */
	String lastDay = "";
	String year = "";
	/**
	 * Database key of the tapped row, "<row>/<selectedMonth>/<year>" with the row as an unpadded 1
	 * or 2; the customer task inserts under it and compares it to choose the title.
	 */
	String selected_Grid_Item = "";
	String renewalCount;
	/**
	 * "P", "C" or "N" for the shown month; onPostExecute uses it to pick the preference key that
	 * caches the server reply.
	 */
	String monthType = "";
	/**
	 * 1-based month position from byMonth, or 0 when the cached name matches nothing.
	 */
	int monthIndex;
	RelativeLayout relativeLayoutForMonthCount;
	ArrayList<ColumnsValue> gridCol ;
	
	GridAdapter gridAdapter;
	/**
	 * Static, so every instance shares it, and it is replaced on each onCreate.
	 */
	public static DatabaseHelper databaseHelper;
	/**
	 * The first file holds the month strings and the last selected code; the second holds each
	 * month's raw server reply.
	 */
	SharedPreferences sp_last_Three_Month_count;
	SharedPreferences sp_last_Three_Month_DayWise_Count;
	/**
	 * Holds the dealer code and password sent with every request.
	 */
	SharedPreferences sp_password;
	Button btnClearedData;
	
		/** Called when the activity is first created. */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.activity_dlr_renewal_count_last_three_month);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);

			//initialize view objects
			btnViewAllRenewals = findViewById(R.id.btnViewAllRenewals);
			btnClearedData = findViewById(R.id.btnClearedData);
			btnPrevMonth = findViewById(R.id.btnPrevMonth);
			btnNextMonth = findViewById(R.id.btnNextMonth);
			btnCurrentMonth = findViewById(R.id.btnCurrentMonth);
			btnLogout = findViewById(R.id.btnLogOut);
			txtDlrCode = findViewById(R.id.txtDlrCode);
			txtNoRecord = findViewById(R.id.txtNoRecord);
			txtOffer = findViewById(R.id.txtOffer);
			gridView = findViewById(R.id.gridlayout);
			relativeLayoutForMonthCount = findViewById(R.id.relativeLayoutForMonthCount);
			sp_last_Three_Month_count = getSharedPreferences("LastThreeMonthCount", MODE_PRIVATE);
			sp_last_Three_Month_DayWise_Count = getSharedPreferences("LastThreeMonthDayWiseCount", MODE_PRIVATE);
			sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
			databaseHelper = new DatabaseHelper(this, "RenewalCustomerInformation", null, DatabaseHelper.DATABASE_VERSION);
			txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());

			//Month Rename in Month Button
			btnPrevMonth.setText(sp_last_Three_Month_count.getString("Prev_Month", "").split("-")[1]+"\n"+sp_last_Three_Month_count.getString("Prev_Month","").split("-")[0].toString().substring(0, 3).toString()
					+"\n\n"+sp_last_Three_Month_count.getString("Prev_Month","").split("-")[2]);
			btnCurrentMonth.setText(sp_last_Three_Month_count.getString("Current_Month", "").split("-")[1]+"\n"+sp_last_Three_Month_count.getString("Current_Month","").split("-")[0].toString().substring(0, 3).toString()
					+"\n\n"+sp_last_Three_Month_count.getString("Current_Month","").split("-")[2]);
			btnNextMonth.setText(sp_last_Three_Month_count.getString("Next_Month", "").split("-")[1]+"\n"+sp_last_Three_Month_count.getString("Next_Month","").split("-")[0].toString().substring(0, 3).toString()
					+"\n\n"+sp_last_Three_Month_count.getString("Next_Month","").split("-")[2]);

			//Delete Unused Data from Previous Month from Data Base
			try {
				// The previous month's position minus one is padded to two digits (position 5
				// gives "04") and passed to deleteUnusedData; any exception here is swallowed so
				// setup continues.
				int x = byMonth(sp_last_Three_Month_count.getString("Prev_Month", "aaaa").substring(0, 3))-1;
				databaseHelper.deleteUnusedData(((x >= 10) ? "" : "0")+x);
			} catch (Exception e) {
			}

			gridView.setOnItemClickListener(this);
			// Clears every key in both preference files, which also drops the cached replies and
			// the last-selected code, empties the renewal data through deleteRenewalData and
			// closes the screen.
			btnClearedData.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences sp_last_Three_Month_count1 = getSharedPreferences("LastThreeMonthCount", MODE_PRIVATE);
					SharedPreferences sp_last_Three_Month_DayWise_Count1 = getSharedPreferences("LastThreeMonthDayWiseCount", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp_last_Three_Month_count1.edit();
					SharedPreferences.Editor editor1 = sp_last_Three_Month_DayWise_Count1.edit();
					editor.clear();
					editor1.clear();
					editor.apply();
					editor1.apply();
					databaseHelper.deleteRenewalData();
					finish();
				}
			});
			btnViewAllRenewals.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Looks up stored customers for the whole month with the key "MM/yyyy" in
					// "month" mode; the helper's "0" reply means nothing is stored, and no fetch
					// is started here.
					String renewalcust = databaseHelper.getCustomerInformation(selectedMonth+"/"+year,"month");
					if(renewalcust.equalsIgnoreCase("0")){

						Toast.makeText(context, "Data is not Available, Please download once ", Toast.LENGTH_SHORT).show();
					}else{
						Intent i_ViewAllRenewal = new Intent(context, RenewalCustomerInformationActivity.class);
						i_ViewAllRenewal.putExtra("renewalcust", renewalcust);
						// The title takes the month name at index selectedMonth-1, so "03" shows
						// months[2].
						i_ViewAllRenewal.putExtra("renewalDate", "Renewal Month : " + DealerPortalMenuActivity.months[Integer.parseInt(selectedMonth)-1]+"-"+year);
						i_ViewAllRenewal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i_ViewAllRenewal);
					}
				}
			});

			
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Codes written by setlastselectedMonth are 0 none, 1 previous, 2 current and 3 next.
			// Cases 1 to 3 act as a click on that month, so a new instance also sets monthIndex,
			// year, lastDay and the highlight before the cached string is drawn.
			switch(sp_last_Three_Month_count.getInt("Last_Selected_month",0)){
			case 0:
				onClick(btnCurrentMonth);
				break;
			case 1:
				onClick(btnPrevMonth);
				break;
			case 2:
				onClick(btnCurrentMonth);
				break;
			case 3:
				onClick(btnNextMonth);
				break;
			default:
				onClick(btnCurrentMonth);
				break;
			}
		}

		@Override
		protected void onStart() {
			super.onStart();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Resetting to 0 makes the next new instance open the current month, while a plain
			// pause and resume keeps the saved choice.
			setlastselectedMonth(0);
		}
		/**
		 * commit() writes synchronously, so the code is stored before onDestroy or a month switch
		 * returns.
		 */
		public void setlastselectedMonth(int index){
			SharedPreferences.Editor se = sp_last_Three_Month_count.edit();
			se.putInt("Last_Selected_month", index);
			se.commit();
		}
		
		/**
		 * Each month case follows one order: compute lastDay, reset visibility and highlight, save
		 * the selection, and install an empty adapter so the previous month's rows disappear. It
		 * then reads monthIndex and year from the cached string and shows the cached reply or
		 * fetches it. Ids not listed do nothing.
		 */
		public void onClick(View v){
			switch(v.getId()){

			case R.id.btnLogOut:
			{
				alertLogout();
				break;
			}
			case R.id.btnCurrentMonth:
			{
				// Runs first so that lastDay holds this month's last day before any row label is
				// built.
				getcurDate();
				txtNoRecord.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				selectedButton(btnCurrentMonth);
				setlastselectedMonth(2);
				// Set before the task starts so its reply is cached under "Current_Month".
				monthType = "C";
				gridCol = new ArrayList<ColumnsValue>();
				gridAdapter = new GridAdapter(this, gridCol);
				gridView.setAdapter(gridAdapter);

				// The month position comes from the first three characters of the cached string,
				// and the "aaaa" default yields 0. The year is field 1; with the default
				// "a-<year>" that is the year held by DealerPortalMenuActivity.c.
				monthIndex = byMonth(sp_last_Three_Month_count.getString("Current_Month", "aaaa").substring(0, 3));
				year = sp_last_Three_Month_count.getString("Current_Month", "a-"+ DealerPortalMenuActivity.c.get(Calendar.YEAR)).split("-")[1];

				// Pads to two digits: 3 becomes "03" and 11 stays "11".
				if(monthIndex < 10){
					selectedMonth = "0"+(monthIndex);
				}else{
					selectedMonth = ""+monthIndex;
				}
				// An empty cached reply means this month has not been fetched; otherwise the
				// stored reply is drawn without the network. With no connection and no cache, only
				// a toast appears and the grid stays empty.
				if(sp_last_Three_Month_DayWise_Count.getString("Current_Month", "").equalsIgnoreCase("")){
					if (EPCustomProgressDialog.isInternetAvailable(context)) {

						new DoGetRenewalMonthCountInBackground().execute(getResources().getString(R.string.domain_name)+"DlrRenewal_group.aspx", sp_password.getString("Code", ""),sp_password.getString("Dealer_Password", ""), selectedMonth);
					} else {
						Toast.makeText(this, "Internet is UnAvailable", Toast.LENGTH_SHORT).show();

					}
				}else{
					offlineMode(sp_last_Three_Month_DayWise_Count.getString("Current_Month", ""));
				}
				break;
			}
			case R.id.btnPrevMonth:
			{
				// Mirrors the current-month case with key "Prev_Month", code 1 and type "P";
				// monthType is still set before the task starts.
				getPreDate();
				txtNoRecord.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				selectedButton(btnPrevMonth);
				setlastselectedMonth(1);
				
				gridCol = new ArrayList<ColumnsValue>();
				gridAdapter = new GridAdapter(this, gridCol);
				gridView.setAdapter(gridAdapter);
				monthType = "P";
				monthIndex = byMonth(sp_last_Three_Month_count.getString("Prev_Month", "aaaa").substring(0, 3));
				year = sp_last_Three_Month_count.getString("Prev_Month", "a-"+ DealerPortalMenuActivity.c.get(Calendar.YEAR)).split("-")[1];

				if(monthIndex < 10){
					selectedMonth = "0"+(monthIndex);
				}else{
					selectedMonth = ""+monthIndex;
				}
				if(sp_last_Three_Month_DayWise_Count.getString("Prev_Month", "").equalsIgnoreCase("")){
					if (EPCustomProgressDialog.isInternetAvailable(context)) {

						new DoGetRenewalMonthCountInBackground().execute(getResources().getString(R.string.domain_name)+"DlrRenewal_group.aspx", sp_password.getString("Code", ""),sp_password.getString("Dealer_Password", ""), selectedMonth);
					} else {
						Toast.makeText(this, "Internet is UnAvailable", Toast.LENGTH_SHORT).show();

					}
				}else{
					offlineMode(sp_last_Three_Month_DayWise_Count.getString("Prev_Month", ""));
				}
				break;
			}
			case R.id.btnNextMonth:
			{
				// Mirrors the current-month case with key "Next_Month", code 3 and type "N".
				getNexDate();
				txtNoRecord.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				selectedButton(btnNextMonth);
				setlastselectedMonth(3);
				monthType = "N";
				gridCol = new ArrayList<ColumnsValue>();
				gridAdapter = new GridAdapter(this, gridCol);
				gridView.setAdapter(gridAdapter);

				monthIndex = byMonth(sp_last_Three_Month_count.getString("Next_Month", "aaaa").substring(0, 3));
				year = sp_last_Three_Month_count.getString("Next_Month", "a-"+ DealerPortalMenuActivity.c.get(Calendar.YEAR)).split("-")[1];

				if(monthIndex < 10){
					selectedMonth = "0"+(monthIndex);
				}else{
					selectedMonth = ""+monthIndex;
				}
				if(sp_last_Three_Month_DayWise_Count.getString("Next_Month", "").equalsIgnoreCase("")){
					if (EPCustomProgressDialog.isInternetAvailable(context)) {

						new DoGetRenewalMonthCountInBackground().execute(getResources().getString(R.string.domain_name)+"DlrRenewal_group.aspx", sp_password.getString("Code", ""),sp_password.getString("Dealer_Password", ""), selectedMonth);
					} else {
						Toast.makeText(this, "Internet is UnAvailable", Toast.LENGTH_SHORT).show();

					}
				}else{
					offlineMode(sp_last_Three_Month_DayWise_Count.getString("Next_Month", ""));
				}
				break;
			}
			default :{
				break;
			}
			}
		}
		/**
		 * Only the passed button gets the selected drawable and the other two get the unselected
		 * one, so one month button looks active at a time.
		 */
		public void selectedButton(Button btn){
			switch(btn.getId()){

			case R.id.btnPrevMonth:
				{
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_after));
					btnCurrentMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_before));
					btnNextMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_before));
					break;
				}
			case R.id.btnCurrentMonth:
				{
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_after));
					btnPrevMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_before));
					btnNextMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_before));

					break;
				}
			case R.id.btnNextMonth:
				{
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_after));
					btnCurrentMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_before));
					btnPrevMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selected_before));

					break;
				}
			default:
				break;
			}
		}
		/**
		 * Scans DealerPortalMenuActivity.months case-insensitively and returns the 1-based
		 * position of the first match, so a match at index 2 returns 3; no match returns 0.
		 */
		public int byMonth(String month){
			int num = 0;
			for(String s : DealerPortalMenuActivity.months){
				if(s.equalsIgnoreCase(month)){
					num = num+1;
					return num;
				}
				num++;
			}
			return 0;
		}
		/**
		 * Posts the dealer code, password and month number to get the half-month counts for the
		 * shown month.
		 */
		private class DoGetRenewalMonthCountInBackground extends AsyncTask<String, Void, String> {


			protected void onPreExecute() {
				super.onPreExecute();
				EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
			}

			@Override
			protected String doInBackground(String... params) {

				// Returns null on a non-200 status or an IOException, which onPostExecute turns
				// into a "Couldn't connect" toast; a 200 body is returned unchanged.
				String result = new String();
				try {
					BasicHttpParams httpParameters = new BasicHttpParams();

					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 3000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

					// Set the default socket timeout (SO_TIMEOUT) 
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost post = new HttpPost(params[0]);
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("dlrcode", params[1]));
					nameValuePairs.add(new BasicNameValuePair("dlrpwd", params[2]));
					nameValuePairs.add(new BasicNameValuePair("dlrmonth", params[3]));
					
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					HttpResponse httpresponse = client.execute(post);

					if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(httpresponse.getEntity());
						System.out.println("Result"+result);
					} else {
						return null;
					}

				} catch (IOException e) {
					return null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result != null) {

						// The reply is split on '$'. Field 0 is "+" on success. Fields 1 and 2
						// give the first-half and second-half counts as their second ':'-separated
						// part, and later fields are ignored. For example "+$x:12$y:7" with
						// monthIndex 3 builds rows "01/03/… To 15/03/…" with "Renewals : 12" and
						// "16/03/… To <lastDay>/03/…" with "Renewals : 7".
						if (result.split("\\$")[0].trim().toString().equals("+")) {
							// Only fields 1 and 2 make rows, so a reply of just "+" gives no rows
							// and shows txtNoRecord.
							gridCol = new ArrayList<ColumnsValue>();
							for (int i = 1; i < result.split("\\$").length; i++) {
								String month = (monthIndex < 10 ? "0" : "") + monthIndex;
								ColumnsValue colVal = null;
								switch (i) {
								case 1:
									colVal = new ColumnsValue("01/" + month + "/" + year + " To 15/" + month + "/" + year, "Renewals : " + result.split("\\$")[i].split(":")[1]);
									break;
								case 2:
									// lastDay and monthIndex are refreshed by the same onClick
									// case before the task starts, so the range ends on that
									// month's last day.
									colVal = new ColumnsValue("16/" + month + "/" + year + " To " + lastDay + "/" + month + "/" + year, "Renewals : " + result.split("\\$")[i].split(":")[1]);
									break;

								default:
									break;
								}
								if (colVal != null) {
									gridCol.add(colVal);
								}
							}
							
							// The raw reply is cached under the key for monthType, so a later
							// selection of the same month uses offlineMode instead of the network.
							if(monthType.equalsIgnoreCase("P")){
								SharedPreferences.Editor edt = sp_last_Three_Month_DayWise_Count.edit();
								edt.putString("Prev_Month", result);
								edt.commit();
							}
							if(monthType.equalsIgnoreCase("C")){
								SharedPreferences.Editor edt = sp_last_Three_Month_DayWise_Count.edit();
								edt.putString("Current_Month", result);
								edt.commit();
							}
							if(monthType.equalsIgnoreCase("N")){
								SharedPreferences.Editor edt = sp_last_Three_Month_DayWise_Count.edit();
								edt.putString("Next_Month", result);
								edt.commit();
							}
							if (gridCol.size() == 0) {
								txtNoRecord.setVisibility(View.VISIBLE);
								txtOffer.setVisibility(View.GONE);
								gridView.setVisibility(View.GONE);
							} else {
								txtNoRecord.setVisibility(View.GONE);
								gridView.setVisibility(View.VISIBLE);
								gridAdapter = new GridAdapter(context, gridCol);
								gridView.setAdapter(gridAdapter);
							}
						} else {
							// On failure, field 1 is the message shown; a reply with no '$' throws
							// here, and the catch below reports it as a connection problem.
							Toast.makeText(context, result.split("\\$")[1].toString(), Toast.LENGTH_SHORT).show();
							// For the invalid-credentials text, the stored password is blanked,
							// its remember flag cleared, and the registration screen started with
							// CLEAR_TOP.
							if (result.contains("Invalid Dealer Code / Password")) {
								finish();
								editSharedPreferencePassword("", false);
								Intent i_Activity = new Intent(context, RegistrationForActivationActivity.class);

								i_Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i_Activity);
							}
						}
					} else {
						Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
				} finally {
					// Runs whatever the outcome, so the progress dialog shown in onPreExecute is
					// removed.
					try {
						EPCustomProgressDialog.dismissProgressBar();
					} catch (Exception e) {
					}
				}
			}
		}
		/**
		 * Saves the password and its remember flag together; it is called with "" and false on
		 * logout or rejected credentials.
		 */
		public void editSharedPreferencePassword(String password, boolean isChecked) {
			
			SharedPreferences.Editor se = sp_password.edit();
			se.putString("Dealer_Password", password);
			se.putBoolean("Dealer_Password_Status", isChecked);
			se.commit();

		}
		/**
		 * Rebuilds the two rows from a cached reply with the same parsing as onPostExecute, but
		 * without checking field 0. It relies on monthIndex, year and lastDay already set by
		 * onClick. A value without '$' gives no rows and shows txtNoRecord.
		 */
		public void offlineMode(String value){
			
			gridCol = new ArrayList<ColumnsValue>();
			for (int i = 1; i < value.split("\\$").length; i++) {
				String month = (monthIndex < 10 ? "0" : "") + monthIndex;
				ColumnsValue colVal = null;
				switch (i) {
				case 1:
					colVal = new ColumnsValue("01/" + month + "/" + year + " To 15/" + month + "/" + year, "Renewals : " + value.split("\\$")[i].split(":")[1]);
					break;
				case 2:
					colVal = new ColumnsValue("16/" + month + "/" + year + " To " + lastDay + "/" + month + "/" + year, "Renewals : " + value.split("\\$")[i].split(":")[1]);
					break;

				default:
					break;
				}
				if (colVal != null) {
					gridCol.add(colVal);
				}
			}
			if (gridCol.size() == 0) {
				txtNoRecord.setVisibility(View.VISIBLE);
				txtOffer.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
			} else {
				txtNoRecord.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				gridAdapter = new GridAdapter(context, gridCol);
				gridView.setAdapter(gridAdapter);
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Position 0 maps to row key "1/..." and position 1 to "2/...", the same keys the
			// customer task inserts under.
			selected_Grid_Item = ((position + 1) + "/" + selectedMonth + "/" + year);
			String renewalcust = databaseHelper.getCustomerInformation(selected_Grid_Item,"date");
			System.out.println("Renewalcust :"+ renewalcust);
			// "0" from the helper means nothing is stored for this half; positions 0 and 1 then
			// fetch with dlrgroup 1 or 2, and any other position does nothing.
			if(renewalcust.equalsIgnoreCase("0")){
				switch (position + 1) {
				case 1:
					new DoGetRenewalCustomerInfoInBackground().execute(getResources().getString(R.string.domain_name)+"DlrRenewal_group.aspx", sp_password.getString("Code", ""),sp_password.getString("Dealer_Password", ""), selectedMonth, (position + 1)+"");
					break;
				case 2:
					new DoGetRenewalCustomerInfoInBackground().execute(getResources().getString(R.string.domain_name)+"DlrRenewal_group.aspx", sp_password.getString("Code", ""),sp_password.getString("Dealer_Password", ""), selectedMonth, (position + 1)+"");
					break;
				}
			}else{
				Intent i_ViewAllRenewal = new Intent(context, RenewalCustomerInformationActivity.class);
				i_ViewAllRenewal.putExtra("renewalcust", renewalcust);
				// The title reuses the tapped row's date range from gridCol.
				i_ViewAllRenewal.putExtra("renewalDate", "Renewal Date : " + gridCol.get(position).dateRange);
				i_ViewAllRenewal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i_ViewAllRenewal);
				
			}
			

		}
		/**
		 * Logout asks first: only "yes" blanks the stored password and opens registration with
		 * CLEAR_TOP, and "no" just closes the dialog.
		 */
		public void alertLogout(){
			
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.layout_logout);
			// Set dialog title
			dialog.setTitle("Are you sure to Logout?");

			dialog.show();
			Button button_yes = dialog.findViewById(R.id.button_yes);
			button_yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editSharedPreferencePassword("", false);
					Intent i_Activity = new Intent(context, RegistrationForActivationActivity.class);
					i_Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i_Activity);
					dialog.dismiss();
				}
			});

			Button button_no = dialog.findViewById(R.id.button_no);
			button_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		/**
		 * Posts the dealer code, password, month and half number (dlrgroup) to download the
		 * customers of one half-month.
		 */
		private class DoGetRenewalCustomerInfoInBackground extends AsyncTask<String, Void, String> {

			protected void onPreExecute() {
				super.onPreExecute();
				EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
			}

			@Override
			protected String doInBackground(String... params) {

				String result = new String();
				try {
					BasicHttpParams httpParameters = new BasicHttpParams();

					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 3000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

					// Set the default socket timeout (SO_TIMEOUT) 
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost post = new HttpPost(params[0]);
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("dlrcode", params[1]));
					nameValuePairs.add(new BasicNameValuePair("dlrpwd", params[2]));
					nameValuePairs.add(new BasicNameValuePair("dlrmonth", params[3]));
					nameValuePairs.add(new BasicNameValuePair("dlrgroup", params[4]));
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					HttpResponse httpresponse = client.execute(post);

					if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(httpresponse.getEntity());
						System.out.println("Result :"+result);

					} else {
						return null;
					}

				} catch (IOException e) {
					return null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result != null) {

						if (result.split("\\$")[0].trim().toString().equals("+")) {

							// Each field after "+" is one customer record split on '#', and its
							// first four parts go to insertData under selected_Grid_Item. A record
							// with fewer than four parts throws, and the catch shows the
							// connection toast, possibly after earlier records were inserted.
							for(int i = 1; i<result.split("\\$").length;i++){

								databaseHelper.insertData(selected_Grid_Item, result.split("\\$")[i].split("#")[0], result.split("\\$")[i].split("#")[1], 
										result.split("\\$")[i].split("#")[2], result.split("\\$")[i].split("#")[3]);
							}

							// Reads back what was just stored, so the detail screen gets the
							// helper's output rather than the raw reply.
							String renewalcust = databaseHelper.getCustomerInformation(selected_Grid_Item,"date");
							System.out.println("Renewalcust :"+ renewalcust);
							Intent i_ViewAllRenewal = new Intent(context, RenewalCustomerInformationActivity.class);
							i_ViewAllRenewal.putExtra("renewalcust", renewalcust);
							// The title is chosen by matching the row key: "1/..." gives the
							// first-half range, and "2/..." the range ending at lastDay.
							if(selected_Grid_Item.equalsIgnoreCase("1/"+selectedMonth+"/"+year)){
								i_ViewAllRenewal.putExtra("renewalDate", "Renewal Date : "  + "01/" + selectedMonth + "/" + year + " To 15/" + selectedMonth + "/" + year);
							}else if(selected_Grid_Item.equalsIgnoreCase("2/"+selectedMonth+"/"+year)){
								i_ViewAllRenewal.putExtra("renewalDate", "Renewal Date : "  + "16/" + selectedMonth + "/" + year + " To " + lastDay + "/" + selectedMonth + "/" + year);
							}
							i_ViewAllRenewal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i_ViewAllRenewal);
						
						} else {
							Toast.makeText(context, result.split("\\$")[1].toString(), Toast.LENGTH_SHORT).show();
							if (result.contains("Invalid Dealer Code / Password")) {

								finish();
								editSharedPreferencePassword("", false);
								Intent i_Activity = new Intent(context, RegistrationForActivationActivity.class);
								i_Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i_Activity);
							}
						}
					} else {
						Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
				} finally {
					try {
						EPCustomProgressDialog.dismissProgressBar();
					} catch (Exception e) {
					}

				}
			}
		}
		/**
		 * add(MONTH, 0) leaves the month unchanged; the day is set to 1 and then to
		 * getActualMaximum, which is 28 to 31 depending on month and year.
		 */
		public void getcurDate(){
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, 0);
			cal.set(Calendar.DATE,1); 
			cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Date.toString() has the fixed form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 8
			// to 10 are the two-digit day of month ("Thu Apr 30 ..." gives "30"). lastDay becomes the
			// last day of the month and ends the second-half row label.
			lastDayText = cal.getTime().toString();
			lastDay = lastDayText.substring(8, 10);
		}
		/**
		 * Same as getcurDate, one month back; from any March day it lands in February, so lastDay
		 * is "28" or "29".
		 */
		public void getPreDate(){
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, -1);
			cal.set(Calendar.DATE,1); 
			cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			lastDayText = cal.getTime().toString();
			lastDay = lastDayText.substring(8, 10);
		}
		/**
		 * Same as getcurDate, one month ahead; from a January day it gives February, and from a
		 * December day it rolls into January of the next year with lastDay "31".
		 */
		public void getNexDate(){
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, +1);
			cal.set(Calendar.DATE,1); 
			cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			lastDayText = cal.getTime().toString();
			lastDay = lastDayText.substring(8, 10);
		}
}
