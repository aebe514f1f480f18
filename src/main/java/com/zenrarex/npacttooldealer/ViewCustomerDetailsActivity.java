/*
 * Lets the logged-in dealer search activated license keys on a web service by license key, mobile
 * number or customer name, and lists the matches. onCreate reads the dealer code from the
 * DealerPasswordRemember preferences and sets up a spinner whose selection picks the search field.
 * The search button handler builds a JSON body from that field, the typed text and the dealer
 * code, then posts it with Volley. The response handler turns each record in the Data array into a
 * list row. Logout clears the stored password and returns to the registration screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCustomerDetailsActivity extends Activity {

	/**
	 * Created on the first search and reused for every later request.
	 */
	RequestQueue queue;
	
	SharedPreferences sp_password;
	Button btnLogOut, buttonSearch;
	TextView txtdlrCode;
	Context context = this;
	/**
	 * Upper-cased dealer code from preferences, sent as DlrCode with every search.
	 */
	String dlrCode = "";
	
	private Spinner spinSearch;
	/**
	 * Server field name for the search, set only by the spinner listener; it stays empty until the
	 * spinner reports a selection.
	 */
	String SearchFor = "";
	
	ListView searchActivatedKeys;
	EditText editTextSearchByLicKey;
	
	/**
	 * Request body that jsonObjSearchKey rebuilds before each search.
	 */
	JSONObject jsonObjectSearch;
	
	/**
	 * Backing rows for the result list; cleared on each search click and filled by the response
	 * handler.
	 */
	ArrayList<ListActivatedSearchkeys> arrayList_ActivatedSearchkeys = new ArrayList<ListActivatedSearchkeys>();
	ListActivatedSearchkeys listActivatedSearchkeys;
	
	/**
	 * Spinner labels; the listener maps positions 0 to 2 to the server names key, mobile and Name.
	 */
	String strArraySearch [] = {"LicenseKey", "Mobile Number", "Customer Name"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView, and its layout is set right
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		this.setContentView(R.layout.activity_view_customer_details);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_common_title);
		
		btnLogOut = findViewById(R.id.btnLogOut);
		txtdlrCode = findViewById(R.id.txtDlrCode);
		
		searchActivatedKeys = findViewById(R.id.searchActivatedKeys);
		buttonSearch = findViewById(R.id.button_searchFromWeb);
		
		editTextSearchByLicKey = findViewById(R.id.editText_lic_key);
		
		sp_password = getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
		// A missing Code key yields an empty string; the value is upper-cased both for display and
		// for the request.
		txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		dlrCode = sp_password.getString("Code", "").toUpperCase();
		
		spinSearch = findViewById(R.id.spinSearch);
		
		searchActivatedKeys = findViewById(R.id.searchActivatedKeys);
		
		ArrayAdapter<String> spin_search_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, strArraySearch);
		spinSearch.setAdapter(spin_search_adapter);
		
		 spinSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view,
		                int position, long id) {

		        	// The label is stored first and then replaced for the three known positions,
		        	// so any other position would send the label text itself.
		        	SearchFor = parent.getItemAtPosition(position).toString();

		            // map the spinner entry to the field name the server expects
		            if(position == 0){
		            	SearchFor = "key";
		            }
		            
		            else if(position == 1){
		            	SearchFor = "mobile";
		            }
		            
		            else if(position == 2){
		            	SearchFor = "Name";
		            }
		            
		        }

		        @Override
		        public void onNothingSelected(AdapterView<?> parent) {
		        	
		        }

		    });
		
	}

	/**
	 * Click handler with a View parameter; it picks the action from the clicked view's id.
	 */
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.button_searchFromWeb:
			arrayList_ActivatedSearchkeys.clear();
			// Input that is blank after trimming gets an error on the field and sends no request.
			if (editTextSearchByLicKey.getText().toString().trim().length() > 0) {
				if (EPCustomProgressDialog.isInternetAvailable(context)) {
					try {
						
						// The body has to be built first, because searchKey is passed
						// jsonObjectSearch as it stands at this point.
						jsonObjSearchKey();
						searchKey("https://portal.dealer-portal.example/api/SearchKey", jsonObjectSearch);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context,
							"Internet connection is Unavailable",
							Toast.LENGTH_LONG).show();
				}
				
			}
			else {
				editTextSearchByLicKey.setError(Html.fromHtml("<font color=" + "#E91E63" + ">Invalid Search Input !" + "</font>"));
				editTextSearchByLicKey.requestFocus();
			}
			
			break;
			
		case R.id.btnLogOut:
			alertLogout();
			break;
		}
	}

	/**
	 * Builds {SearchByField, SearchText, DlrCode}; for example, Mobile Number selected with the
	 * text " 98765 " gives SearchByField mobile and SearchText 98765.
	 */
	public void jsonObjSearchKey() {
		jsonObjectSearch = new JSONObject();
		try {
			
			jsonObjectSearch.put("SearchByField", SearchFor);
			Log.d("SearchFor : ", SearchFor);
			
			// onClick already rejects blank input, so this branch only matters when the method is
			// called directly, and then it sends an empty SearchText.
			if (editTextSearchByLicKey.getText().toString().trim().length() > 0) {
				jsonObjectSearch.put("SearchText", editTextSearchByLicKey.getText().toString()
						.trim());
			} else {
				jsonObjectSearch.put("SearchText", "");
			}

			jsonObjectSearch.put("DlrCode", dlrCode.trim());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts obj to Url and fills the result list from the reply; the progress bar shown here is
	 * dismissed in both the success and the error callback.
	 */
	private void searchKey(String Url, JSONObject obj) {

		EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
		if (queue == null)
			queue = Volley.newRequestQueue(this);

		final String TAG3 = "TAG3";
		final String TAG1 = "TAG1", TAG2 = "TAG2";
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, Url, obj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG1, response.toString());
						EPCustomProgressDialog.dismissProgressBar();
						try {
							// The reply must carry Status, Message and Data; a missing key throws
							// JSONException, which is caught below after the progress bar is
							// already gone.
							JSONObject jsonObjectResult = new JSONObject(response.toString());
							String status = jsonObjectResult.getString("Status");
							Log.d("Status", status);
							String Message = jsonObjectResult.getString("Message");
							Log.d("Message", Message);
							String data = jsonObjectResult.getString("Data");
							Log.d("Data", data);
							
							// A JSON null in Data reads back as the string null, so an empty
							// result is caught here before Data is treated as an array.
							if(data.equalsIgnoreCase("null")){
								Toast.makeText(getApplicationContext(), "No Details Available !",
					                    Toast.LENGTH_LONG).show();
							}
							
							else {
								// Only a true status reads Data as an array; each record needs
								// SerialNo, contactPerson, demoDate, CustMobile and ExpiryDate, or
								// parsing stops at that record and no adapter is set.
								if(status.equalsIgnoreCase("true")){
									JSONArray jsonArray = jsonObjectResult.getJSONArray("Data");
									for (int i = 0; i <jsonArray.length(); i++) {
										
										JSONObject objInfo = jsonArray.getJSONObject(i);
										
										String SerialNo = objInfo.getString("SerialNo").trim();
										
										String ContactPerson = objInfo.getString("contactPerson").trim();
										Log.d("contactPerson", ContactPerson);
										
										String DemoDate = objInfo.getString("demoDate").trim();
										Log.d("demoDate", DemoDate);
										
										String CustMobile = objInfo.getString("CustMobile").trim();
										Log.d("CustMobile", CustMobile);
										
										String ExpiryDate = objInfo.getString("ExpiryDate").trim();
										
										
										listActivatedSearchkeys = new ListActivatedSearchkeys(
												ContactPerson, SerialNo, CustMobile, 
												DemoDate, ExpiryDate);
										arrayList_ActivatedSearchkeys.add(listActivatedSearchkeys);
										
									}
									
									// An empty Data array hides the list instead of showing an
									// empty adapter.
									if (arrayList_ActivatedSearchkeys.size() > 0) {

										ListAdapterSearchKey adapter = new ListAdapterSearchKey(context,
												arrayList_ActivatedSearchkeys);

										searchActivatedKeys
												.setAdapter(adapter);
										searchActivatedKeys
												.setVisibility(View.VISIBLE);
									} else {
										searchActivatedKeys
												.setVisibility(View.INVISIBLE);
									}
									
								}
								
								else if(status.equalsIgnoreCase("false"))
								{
									Toast.makeText(getApplicationContext(), Message,
						                    Toast.LENGTH_LONG).show();
									
								}
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG2, "Error: " + error.getMessage());
						EPCustomProgressDialog.dismissProgressBar();
						Toast.makeText(getApplicationContext(), "Couldn't connect to server",
								Toast.LENGTH_LONG).show();
					}
				});

		// Each attempt has a 15-second timeout, with Volley's default retry count and backoff
		// multiplier.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// The tag lets queued requests be cancelled through the queue by tag.
		jsonObjectRequest.setTag(TAG3);
		queue.add(jsonObjectRequest);

	}

	/**
	 * Returns one boolean for each character from index 2 onward: true when it is a digit or
	 * passes DealerInformationActivity.isHexaDecimal. For example, "AB12" gives [true, true]. The
	 * first two characters are skipped, so a string shorter than three characters gives an empty
	 * list.
	 */
	public ArrayList<Boolean> isValidLicKey(String LicKey) {
		
		ArrayList<Boolean> arrayList = new ArrayList<>();

		for (int i = 2; i < LicKey.length(); i++) {
			if (Character.isDigit(LicKey.charAt(i))
					|| DealerInformationActivity
							.isHexaDecimal(LicKey.charAt(i))) {
				arrayList.add(true);
			} else {
				arrayList.add(false);
			}
		}
		return arrayList;
	}
	
	/**
	 * Yes clears the saved password and its flag, then opens the registration screen with
	 * FLAG_ACTIVITY_CLEAR_TOP; No only closes the dialog.
	 */
	public void alertLogout() {
		// custom dialog
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();

		Button buttonYes = dialog.findViewById(R.id.button_yes);
		Button buttonNo = dialog.findViewById(R.id.button_no);

		buttonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editSharedPreferencePassword("", false);
				dialog.dismiss();
				Intent intentLogOut = new Intent(context,
						RegistrationForActivationActivity.class);
				intentLogOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentLogOut);
			}
		});

		buttonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Overwrites the password and its remember flag; commit writes synchronously, and the Code
	 * entry is left as it is.
	 */
	public void editSharedPreferencePassword(String Password, boolean Status) {

		SharedPreferences.Editor editor = sp_password.edit();

		editor.putString("Dealer_Password", Password);
		editor.putBoolean("Dealer_Password_Status", Status);
		editor.commit();
	}
	
}
