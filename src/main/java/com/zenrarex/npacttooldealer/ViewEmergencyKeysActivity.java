/*
 * Shows the emergency loan keys kept in a local database and checks their payment status with a
 * web service. onCreate reads the dealer code and password from preferences, joins them as
 * code$password and opens the database helper. It then fills the list from the loan-key details
 * and posts one payment query for each row returned by the loan-key query. A true reply marks the
 * payment in the database; a false reply shows the server message with the serial number in a
 * dialog. Logout goes through a managed dialog that clears the saved password.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewEmergencyKeysActivity extends Activity {
	
	TextView txtSrNo_listItem1, txtKey_listItem1, txtDate_ListItem1, txtstatus_listItem, textViewNoEmergencyKey;
	Button btnLogOut;
	Context context = this;
	
	ListView lstEmergencyLoanKey;
	SharedPreferences sp_password;
	/**
	 * Static, so a single helper is shared by every instance of this activity and by the response
	 * callbacks.
	 */
	public static DatabaseHelper databaseHelper;
	TextView txtdlrCode;
	/**
	 * LoanKeys holds the key of the current row in getLoanKeys, and paymentJsonObj sends that
	 * value.
	 */
	String dlrCode = "", dlrPassword = "", dlrCodePassword = "", LoanKeys = "";
	RequestQueue queue;
	JSONObject paymentKeyObject;
	
	/**
	 * Both loaders assign a new list here; the adapter keeps the one built by emergencyLoanKey.
	 */
	ArrayList<ListForEmergencyLoanKey> arrayList_values;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_view_emergency_keys);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_common_title);

		findAllViewByID();
		
		sp_password = getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
		txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		dlrPassword = sp_password.getString("Dealer_Password", "");

		dlrCode = txtdlrCode.getText().toString().toUpperCase();
		// Combined credential: code abc and password p1 give ABC$p1, which is sent as Dlrcode.
		dlrCodePassword = dlrCode.concat("$");
		dlrCodePassword = dlrCodePassword.concat(dlrPassword);
		
		databaseHelper = new DatabaseHelper(this, "RenewalCustomerInformation", null, DatabaseHelper.DATABASE_VERSION);
		databaseHelper.open();
		
		// The list is filled before the payment checks start; the checks run asynchronously and
		// their replies do not reload the list.
		emergencyLoanKey();
		getLoanKeys();
		
	}

		/**
		 * Builds {SerialInitial, Dlrcode} from the current field values, so it has to run just
		 * before each request.
		 */
		public void paymentJsonObj() {

			paymentKeyObject = new JSONObject();
			try {

				paymentKeyObject.put("SerialInitial", LoanKeys);
				paymentKeyObject.put("Dlrcode", dlrCodePassword);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	/**
	 * Copies each row of getLoanKeyDetails (id, key, send date, status) into list entries, then
	 * shows either the list or the empty-state text.
	 */
	private void emergencyLoanKey() {
		
		arrayList_values = new ArrayList<>();
        
        Cursor cursor = databaseHelper.getLoanKeyDetails();
        
        // On an empty cursor moveToFirst leaves it past the last row, so the loop body never runs.
        cursor.moveToFirst();
        
        while(!cursor.isAfterLast())
    	{
        	
        	if(cursor != null)
        	{
        		
        		String loankeyId = cursor.getString(cursor.getColumnIndex("_id"));
                String loanKey = cursor.getString(cursor.getColumnIndex("LoanKey"));
                String loanKeySendDate = cursor.getString(cursor.getColumnIndex("SendDate"));
                String loanStatus = cursor.getString(cursor.getColumnIndex("LoanStatus"));
                
                ListForEmergencyLoanKey customerInformation = new ListForEmergencyLoanKey(loankeyId, loanKey, loanKeySendDate, loanStatus);
                
                arrayList_values.add(customerInformation);
                
	            cursor.moveToNext();
        	}
    	}
        
        cursor.close();
		databaseHelper.close();
		
		if(arrayList_values.size() > 0){
			ListAdapterForEmergencyLoanKey listAdapterForEmergencyLoanKey = new ListAdapterForEmergencyLoanKey(this, arrayList_values);
			lstEmergencyLoanKey.setAdapter(listAdapterForEmergencyLoanKey);
			lstEmergencyLoanKey.setVisibility(View.VISIBLE);
			
			textViewNoEmergencyKey.setVisibility(View.INVISIBLE);
		}
		else{
			textViewNoEmergencyKey.setVisibility(View.VISIBLE);
			lstEmergencyLoanKey.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * For each row from getLoanKey, stores the row's key in LoanKeys and posts a payment check
	 * when a network is available; with no network, a toast is shown for that row.
	 */
	public void getLoanKeys() {
        
        arrayList_values = new ArrayList<>();
        
        Cursor cursor = databaseHelper.getLoanKey();
        
        cursor.moveToFirst();
        
        while(!cursor.isAfterLast())
    	{
        	
        	if(cursor != null)
        	{
        		
        		String loankeyId = cursor.getString(cursor.getColumnIndex("_id"));
                LoanKeys = cursor.getString(cursor.getColumnIndex("LoanKey"));
                String loanKeySendDate = cursor.getString(cursor.getColumnIndex("SendDate"));
                String loanStatus = cursor.getString(cursor.getColumnIndex("LoanStatus"));
                
                
                // The cursor advances before the request is sent, so the loop moves on whatever
                // the network outcome.
                cursor.moveToNext();
            	
            	
            	if (EPCustomProgressDialog.isInternetAvailable(context)) {
					try {
						// A new body object is built for each row, so each request carries the key
						// of its own row.
						paymentJsonObj();
						checkPaymentJsonObjReq(
								"https://srv11.keyloan-host.example/keyloan/api/KeyPayment/GetPayment",
								paymentKeyObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this,
							"Internet connection is Unavailable.",
							Toast.LENGTH_SHORT).show();
				}
        	}
    	}
        
        cursor.close();
		databaseHelper.close();
        
    }

	/**
	 * Dialog id 5 is the logout confirmation built by onCreateDialog.
	 */
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btnLogOut:
			showDialog(5);
			break;

		}
	}

	public void findAllViewByID() {

		txtSrNo_listItem1 = findViewById(R.id.txtSrNo_listItem1);
		txtKey_listItem1 = findViewById(R.id.txtKey_listItem1);
		txtDate_ListItem1 = findViewById(R.id.txtDate_ListItem1);
		txtstatus_listItem = findViewById(R.id.txtstatus_listItem);
		
		textViewNoEmergencyKey = findViewById(R.id.textViewNoEmergencyKey);

		btnLogOut = findViewById(R.id.btnLogOut);

		lstEmergencyLoanKey = findViewById(R.id.lstEmergencyLoanKey);

		txtdlrCode = findViewById(R.id.txtDlrCode);
	}

	public void editSharedPreferencePassword(String Password, boolean Status) {

		SharedPreferences.Editor editor = sp_password.edit();

		editor.putString("Dealer_Password", Password);
		editor.putBoolean("Dealer_Password_Status", Status);
		editor.commit();
	}

	/**
	 * Only id 5 is handled; YES clears the stored password and flag and opens the registration
	 * screen with FLAG_ACTIVITY_CLEAR_TOP, and NO just closes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		switch (id) {
		case 5:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure to Logout?");

			builder.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							editSharedPreferencePassword("", false);
							Intent intentLogOut = new Intent(context,
									RegistrationForActivationActivity.class);
							intentLogOut
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentLogOut);
						}
					});

			builder.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {

						}
					});
			return builder.create();
		default:
			break;
		}
		return super.onCreateDialog(id);

	}
	
/**
 * Posts obj with a JSON content-type header. On a true status, updatePaymentStatus is called with
 * "1" on the shared helper. On a false status, Data is parsed as a nested JSON object for its
 * SerialNumber.
 */
public void checkPaymentJsonObjReq(String Url, JSONObject obj) {
		
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		if (queue == null)
			queue = Volley.newRequestQueue(context);

		final String TAG3 = "TAG3";
		final String TAG1 = "TAG1", TAG2 = "TAG2";
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, Url, obj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG1, response.toString());
						pDialog.hide();
						try {
							JSONObject jsonObjectResult = new JSONObject(response.toString());
							String status = jsonObjectResult.getString("Status");
							Log.d("Status", status);
							
							if(status.equalsIgnoreCase("true")){
								String Message = jsonObjectResult.getString("Message");
								Log.d("Message", Message);
								String data = jsonObjectResult.getString("Data");
								Log.d("Data", data);
								
								databaseHelper.updatePaymentStatus("1");
							}
							
							else if(status.equalsIgnoreCase("false"))
							{
								String Message = jsonObjectResult.getString("Message");
								Log.d("Message", Message);
								String data = jsonObjectResult.getString("Data");
								
								// When the status is false, Data must be a JSON object string; if
								// it is not, or SerialNumber is missing, a JSONException is thrown
								// and no dialog appears.
								JSONObject jsonObject = new JSONObject(data);
								
								String SerialNumber = jsonObject.getString("SerialNumber") ;
								
								// For example, Message "Not paid" with SerialNumber K1 gives "Not
								// paid  For Key K1", with two spaces.
								showStatusDialog(Message + "  For Key " + SerialNumber);
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged; the user sees no message.
						VolleyLog.d(TAG2, "Error: " + error.getMessage());
						pDialog.hide();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		jsonObjectRequest.setTag(TAG3);
		queue.add(jsonObjectRequest);

	}
	
	/**
	 * Plain alert showing the given message; OK only closes it.
	 */
	public void showStatusDialog(String message) {
		AlertDialog.Builder statusDialog = new AlertDialog.Builder(context);
		statusDialog.setTitle("Emergency Loan Key");

		statusDialog.setMessage(message);

		statusDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}

		});

		statusDialog.show();
	}
}
