/*
 * Shows the signed-in dealer's profile, lets the user edit mobile number, firm name and email, and
 * posts the changes back to the server. onCreate reads the dealer code from the
 * "DealerPasswordRemember" preferences and, when a network is available, calls getDealerProfile,
 * which fills the views and caches every field in the "DealerProfile" preferences. onClick routes
 * the buttons by id: Edit unlocks the three fields and swaps itself for Update, and Update
 * validates the input and calls updateDealerProfile, which locks the fields again on success.
 * Logout asks for confirmation through a dialog, clears the stored password and opens the
 * activation screen. Both requests share one Volley queue that is created on first use.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DealerProfileActivity extends Activity{

	TextView txt_Code,txt_State,txt_District,txt_City;
	EditText txt_Firm,txt_Email,text_Mobile;
	Button UpdateButton,EditButton;
	/**
	 * Set during construction, so it is always this activity; toasts, the logout dialog and the
	 * Volley queue all use it as their Context.
	 */
	Context context = this;
	String dlrCode="";
	Button btnLogOut;
	SharedPreferences sp_profile,sp_password;

	TextView txtDlrCode;
	/**
	 * Stays null until the first request creates it; both request methods then reuse it.
	 */
	RequestQueue requestQueue;

	/**
	 * Keys under which getDealerProfile caches the response fields in the "DealerProfile"
	 * preferences.
	 */
	public static final String DLR_CODE="Code";
	public static final String DLR_FIRM_NAME="FirmName";
	public static final String DLR_MOB_NO="MobNo";
	public static final String DLR_EMAIL="Email";
	public static final String DLR_STATE="State";
	public static final String DLR_DISTRICT="District";
	public static final String DLR_CITY="City";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content,
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title

		setContentView(R.layout.activity_dealer_profile);

		txtDlrCode =findViewById(R.id.txtDlrCode);
		btnLogOut = findViewById(R.id.btnLogOut);
		UpdateButton = findViewById(R.id.UpdateButton);
		EditButton = findViewById(R.id.EditButton);

		text_Mobile = findViewById(R.id.txtMobile);

		txt_Code = findViewById(R.id.txtCode);
		txt_Firm = findViewById(R.id.txtFirm);
		txt_Email = findViewById(R.id.txtEmail);


		txt_State = findViewById(R.id.txtState);
		txt_District = findViewById(R.id.txtDistrict);
		txt_City = findViewById(R.id.txtCity);

		sp_profile = getSharedPreferences("DealerProfile",Context.MODE_PRIVATE);
		sp_password = getSharedPreferences("DealerPasswordRemember",Context.MODE_PRIVATE);
		// A missing "Code" entry yields "", so the profile request is then sent with an empty
		// code.
		dlrCode=sp_password.getString("Code", "").toUpperCase();

		// Without a network only a toast is shown, and the fields keep their layout defaults.
		if(EPCustomProgressDialog.isInternetAvailable(context)){
			try {
				getDealerProfile(context,dlrCode.toUpperCase().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			Toast.makeText(context,"Internet connection is Unavailable",Toast.LENGTH_LONG).show();
		}

	}

	public void onClick(View v){

		switch(v.getId()){
		case R.id.UpdateButton:

			if(EPCustomProgressDialog.isInternetAvailable(context)){
				try {
					// Checks run in order: mobile exactly 10 characters, email containing "@",
					// firm not empty. The first failing check shows its toast and sends no
					// request; for example, "98765" stops at the mobile check.
					if(text_Mobile.length()==10){
						if(txt_Email.getText().toString().contains("@") && txt_Email.length()>0){
							if(txt_Firm.length()>0){
								// The code sent comes from txt_Code, as filled by the last profile
								// response, not from preferences.
								updateDealerProfile(context,txt_Code.getText().toString().toUpperCase().trim(),txt_Email.getText().toString().trim(),text_Mobile.getText().toString().trim(),txt_Firm.getText().toString().trim());
							}
							else
							{
								Toast.makeText(getApplicationContext(), "Please enter valid Firm name", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Please enter valid Email id", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please enter valid Mobile number", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				Toast.makeText(context,"Internet connection is Unavailable",Toast.LENGTH_LONG).show();
			}


			break;

		case R.id.EditButton:

			// Unlocks the editable fields and shows Update in place of Edit; a successful update
			// reverses this.
			text_Mobile.setEnabled(true);
			txt_Firm.setEnabled(true);
			txt_Email.setEnabled(true);
			EditButton.setVisibility(View.GONE);
			UpdateButton.setVisibility(View.VISIBLE);

			break;

		case R.id.btnLogOut:
			alertLogout();
			break;

		default:break;
		}
	}

	//API for Dealer Profile
	public void getDealerProfile(final Context context,final String Dlrcode){
		// The progress bar is dismissed in both the success and the error listener.
		EPCustomProgressDialog.showProgressBar(context,"Please wait...", false);

		StringRequest postRequest = new StringRequest(Request.Method.POST, "https://portal.vendor.example/api/DealerProf/GetProfile" ,
				new Response.Listener<String>() 
				{
			@Override
			public void onResponse(String response) {
				// response
				System.out.println("response :" + response);
				// Dismissed before parsing, so a malformed response still clears the progress bar.
				EPCustomProgressDialog.dismissProgressBar();

				try{

					JSONObject parseObject = null;

					//parse JSONObject
					parseObject = new JSONObject(response.toString());

					// getString throws JSONException when a key is absent, so one missing key
					// skips filling every view and the cache; the catch below reports it. The keys
					// are read exactly as the server names them, including "DlrMobie".
					String dlrCode = parseObject.getString("dlrCode");
					System.out.println("Dlrcode :" + dlrCode);

					String firmName = parseObject.getString("DlrCompany");
					String city = parseObject.getString("DlrCity");
					String district = parseObject.getString("DlrDistrict");
					String state = parseObject.getString("DlrState");
					String email = parseObject.getString("DlrEmail");
					String mobile = parseObject.getString("DlrMobie");

					text_Mobile.setText(mobile);
					txt_City.setText(city);
					txt_Code.setText(dlrCode);
					txt_District.setText(district);
					txt_State.setText(state);
					txt_Firm.setText(firmName);
					txt_Email.setText(email);

					// Caches all seven fields; commit writes them synchronously before returning.
					SharedPreferences.Editor editor = sp_profile.edit();
					editor.putString(DLR_CODE, dlrCode);
					editor.putString(DLR_FIRM_NAME, firmName);
					editor.putString(DLR_MOB_NO, mobile);


					editor.putString(DLR_EMAIL, email);
					editor.putString(DLR_STATE, state);
					editor.putString(DLR_DISTRICT, district);
					editor.putString(DLR_CITY, city);

					editor.commit();

				}
				catch(JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "Error : "+ e.getMessage(), Toast.LENGTH_SHORT).show();
				}

			}
				}, 
				new Response.ErrorListener() 
				{
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "Error : "+ error.getMessage(), Toast.LENGTH_SHORT).show();
				EPCustomProgressDialog.dismissProgressBar();
			}
				}
				) 
		{

			/*
			 * Passing the POST parameters
			 * */
			@Override
			protected Map<String, String> getParams() {  
				Map<String, String> params = new HashMap<String, String>();
				// The profile request sends "dlrCode", while the update request sends "DlrCode".
				params.put("dlrCode", Dlrcode);

				return params;
			}
		};

		// Created on the first request and reused afterwards, so both calls go through the same
		// queue.
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
		// add it to the RequestQueue
		requestQueue.add(postRequest);

	}

	//API for Update Dealer Profile
	public void updateDealerProfile(final Context context,final String Dlrcode,final String Email,final String Mobile,final String Firm){

		// Unlike getDealerProfile, this request shows no progress bar.
		StringRequest postRequest = new StringRequest(Request.Method.POST, "https://portal.vendor.example/api/DealerProfile/UpdateProfile" ,
				new Response.Listener<String>() 
				{
			@Override
			public void onResponse(String response) {
				// response
				System.out.println("response :" + response);

				try{

					JSONObject parseObject = null;

					//parse JSONObject
					parseObject = new JSONObject(response.toString());

					// Status is compared with the literal string "true", so any other value such
					// as "false" or "True" leaves the fields editable. The message is toasted in
					// either case.
					String status = parseObject.getString("Status");
					String message = parseObject.getString("Message");

					SharedPreferences.Editor editor = sp_profile.edit();
					Toast.makeText(context,""+message,Toast.LENGTH_LONG).show();
					if("true".equals(status)){
						text_Mobile.setEnabled(false);
						txt_Firm.setEnabled(false);
						txt_Email.setEnabled(false);
						EditButton.setVisibility(View.VISIBLE);
						UpdateButton.setVisibility(View.GONE);
					}

				}
				catch(JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "Error : "+ e.getMessage(), Toast.LENGTH_SHORT).show();
				}

			}
				}, 
				new Response.ErrorListener() 
				{
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "Error : "+ error.getMessage(), Toast.LENGTH_SHORT).show();
			}
				}
				) 
		{

			/*
			 * Passing the POST parameters
			 * */
			@Override
			protected Map<String, String> getParams() {  
				Map<String, String> params = new HashMap<String, String>();
				params.put("DlrCode", Dlrcode);
				params.put("DlrEmail", Email);
				params.put("DlrMobile", Mobile);
				params.put("DlrFirmName", Firm);

				return params;
			}
		};

		if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
		// add it to the RequestQueue
		requestQueue.add(postRequest);

	}

	public void alertLogout(){

		final Dialog logoutDialog = new Dialog(context);

		logoutDialog.setContentView(R.layout.layout_logout);
		logoutDialog.setTitle("Are you sure to Logout?");

		logoutDialog.show();		

		Button button_yes = logoutDialog.findViewById(R.id.button_yes);
		Button button_no = logoutDialog.findViewById(R.id.button_no);

		button_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				logoutDialog.dismiss();
				// Clears only the password and its flag and leaves "Code" in place, then opens the
				// activation screen with CLEAR_TOP; this activity itself is not finished here.
				editSharedPreferencePassword("",false);
				Intent intent = new Intent(DealerProfileActivity.this.context, RegistrationForActivationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		button_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
			}
		});
	}

	/**
	 * Writes only the password and its status flag into "DealerPasswordRemember"; other keys there
	 * are untouched.
	 */
	public void editSharedPreferencePassword(String password,boolean status){
		SharedPreferences.Editor editor = sp_password.edit();
		editor.putString("Dealer_Password", password);
		editor.putBoolean("Dealer_Password_Status", status);

		editor.commit();
	}
}
