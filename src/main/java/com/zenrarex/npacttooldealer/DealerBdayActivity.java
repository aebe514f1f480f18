/*
 * Collects a dealer owner's name, mobile, email and birth date, checks them, and posts them as
 * JSON to a server with Volley. onCreate reads the dealer code from the password preferences and
 * the city, firm name, mobile and email from DealerInformationActivity.sp, which must already be
 * initialised or the read throws. Tapping the date field opens a picker that writes the chosen
 * date back as text. Submit validates, builds mainJsonObjForServer in jsonObj and sends it in
 * makeJsonObjReq. When the server reports success, the date is saved under KEY_DLR_BDAY and the
 * screen returns to the portal menu.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealerBdayActivity extends Activity {

	SharedPreferences sp_password;
	/**
	 * Static and assigned only in onCreate, so they stay null until this activity has been created
	 * at least once.
	 */
	public static SharedPreferences sp, sp_bday;

	Intent intent;
	public static final String KEY_DLR_BDAY = "Dlr_Bday";

	Button btnSubmit, btnCancel;
	ExpandableRelativeLayout expandableLayout1;

	/**
	 * Set to today's date on each tap of the date field, only to choose where the picker opens.
	 */
	private int mYear, mMonth, mDay;

	/**
	 * dlrCode starts empty and gets the upper-cased stored code; submission is refused while it is
	 * empty.
	 */
	String dlrCode = "", City, ShopName;

	Context context = this;

	DatePickerDialog picker;

	EditText txtDlrMobile, txtDlrEmail, txtDlrName, txtDlrBday;

	/**
	 * Both are rebuilt by jsonObj before each send; the main object wraps bdayObject in a
	 * one-element array.
	 */
	JSONObject bdayObject, mainJsonObjForServer;

	// Request queue for Volley
	RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dealer_bday);

		findAllViewById();

		sp_bday = getSharedPreferences("DealerBday", Context.MODE_PRIVATE);
		sp_password = getSharedPreferences("DealerPasswordRemember",
				Activity.MODE_PRIVATE);

		sp = getSharedPreferences("DealerInfo", Context.MODE_PRIVATE);
		// Upper-cased once here and sent as is by jsonObj.
		dlrCode = sp_password.getString("Code", "").toUpperCase();

		// City and firm name cannot be edited on this screen; they are copied into the request
		// unchanged.
		City = DealerInformationActivity.sp.getString("City", "");
		ShopName = DealerInformationActivity.sp.getString("FirmName", "");
		txtDlrMobile.setText(DealerInformationActivity.sp.getString("MobNo", ""));
		txtDlrEmail.setText(DealerInformationActivity.sp.getString("Email", ""));

		txtDlrBday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// DATE PICKER calling
				// Get Current Date
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						context, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// DatePicker months are zero-based, so 1 is added: monthOfYear 0
								// with day 7 is written as year/1/7, with no zero padding.
								txtDlrBday.setText(year + "/"
										+ (monthOfYear + 1) + "/" + dayOfMonth);
							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();

			}
		});
	}

	/*
	 * Toggles the expandable layout
	 */
	public void expandableButton1(View view) {
		// Looked up on each call, so the field stays null until this handler has run; each call
		// flips the current state.
		expandableLayout1 = findViewById(R.id.expandableLayout1);
		expandableLayout1.toggle(); // toggle expand and collapse
	}

	/**
	 * Dispatches on the clicked view's id. Submit checks, in order, the field rules and email
	 * format, then a non-empty dealer code and mobile, then network availability, before building
	 * and posting the request.
	 */
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btnSubmit:
			// Because of the short-circuit &&, isValidEmail runs only when isAllFieldsFill passes;
			// a failure here shows errors on the fields but no toast.
			if (isAllFieldsFill() && isValidEmail(txtDlrEmail.getText().toString()))

			{
				if (dlrCode.length() > 0) {
					if (txtDlrMobile.length() > 0) {

						if (EPCustomProgressDialog.isInternetAvailable(context)) {

							// Any exception while building or queueing the request is only
							// printed, and the user sees no message.
							try {
								jsonObj();
								makeJsonObjReq("http://api.example/FFAPPTOSERV/api/dealerbirthday/addDealerdob",
										mainJsonObjForServer);

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(context,
									"Internet connection is Unavailable.",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(context, "Please Give Some Feedback",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(context, "Please Give Some Feedback",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.btnCancel:

			// Cancel closes the screen without saving anything.
			finish();
			break;

		default:
			break;
		}

	}

	public void findAllViewById() {

		txtDlrBday = findViewById(R.id.txtDlrBday);

		txtDlrName = findViewById(R.id.txtDlrName);
		txtDlrMobile = findViewById(R.id.txtDlrMobile);
		txtDlrEmail = findViewById(R.id.txtDlrEmail);

		btnSubmit = findViewById(R.id.btnSubmit);
		btnCancel = findViewById(R.id.btnCancel);

	}

	/**
	 * Checks every field instead of stopping at the first failure, so each bad field gets its own
	 * error. Birth date and name must be non-empty, name must not start with a space, and mobile
	 * needs at least 10 characters. Focus ends on the last failing field that asks for it, so a
	 * bad mobile takes focus from a bad date.
	 */
	public boolean isAllFieldsFill() {

		boolean isFill = true;
		if (txtDlrBday.length() <= 0) {
			isFill = false;
			txtDlrBday.setError(
					Html.fromHtml("<font color=#E91E63>Please Enter Birth Date</font>"));
			txtDlrBday.requestFocus();
		}
		

		if (txtDlrName.length() <= 0) {
			isFill = false;
			txtDlrName.setError(
					Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtDlrName.requestFocus();
		} else if (txtDlrName.getText().toString().startsWith(" ")) {
			isFill = false;
			txtDlrName.setError(
					Html.fromHtml("<font color=#E91E63>Invalid Dealer Name</font>"));
		}
		if (txtDlrMobile.length() <= 0) {
			isFill = false;
			txtDlrMobile.setError(
					Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtDlrMobile.requestFocus();
		} else if(txtDlrMobile.length() < 10) {
			isFill = false;
			txtDlrMobile.setError(Html
					.fromHtml("<font color=#E91E63>Invalid Mobile Number</font>"));
			txtDlrMobile.requestFocus();
			// Puts the cursor at the end of the text, e.g. after the ninth character of a
			// nine-digit entry.
			int pos = txtDlrMobile.length();
			Selection.setSelection(txtDlrMobile.getText(), pos);
		}
		
		return isFill;
	}

	public boolean isValidEmail(String target) {
		// Empty input passes, so email may be left blank.
		if (target.length() == 0)
			return true;
		
		// Compiled on each call; the whole trimmed string must match, starting with a letter or
		// digit and having at least one more name character before the @.
		Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern
				.compile("^[a-zA-Z0-9][a-zA-Z0-9\\_.]+@[a-zA-Z0-9_]+.[a-zA-Z0-9_.]+");

		boolean res = true;
		if (!VALID_EMAIL_ADDRESS_REGEX.matcher(target.trim().toString()).matches()) {

			txtDlrEmail.setError(Html
					.fromHtml("<font color=#E91E63>Invalid Email ID</font>"));
			txtDlrEmail.requestFocus();
			res = false;
		}

		return res;
		

	}

	/*
	 * To Send The Dealer Information With Bday to Server
	 */
	/* jsonObj() builds the json object sent to the server */
	public void jsonObj() {

		// Produces {"Dob":[{...}]}: one dealer record in an array under Dob, with the typed fields
		// trimmed.
		mainJsonObjForServer = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {

			bdayObject = new JSONObject();

			bdayObject.put("DlrCode", dlrCode);
			bdayObject.put("DlrFirmName", ShopName);
			bdayObject.put("DlrOwnerName", txtDlrName.getText().toString().trim());
			bdayObject.put("City", City);
			bdayObject.put("OwnersMobile", txtDlrMobile.getText().toString().trim());
			bdayObject.put("DlrEmailId", txtDlrEmail.getText().toString().trim());
			bdayObject.put("OwnerBDay", txtDlrBday.getText().toString().trim());

		} catch (Exception e) {
			// If a put fails, the partly filled bdayObject is still added to the array below.
			e.printStackTrace();
		}
		jsonArray.put(bdayObject);

		try {
			mainJsonObjForServer.put("Dob", jsonArray); // Put  in the array
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Method to submit JsonObjectRequest using POST with "JsonObject
	 * request" using Volley request
	 */
	private void makeJsonObjReq(String url, JSONObject jsonobj) {

		// Shown before queueing and dismissed in both listeners, so every reply or error hides it.
		EPCustomProgressDialog.showProgressBar(context, "Loading...", false);

		// Created on the first submission and reused for later ones from this activity.
		if (queue == null)
			queue = Volley.newRequestQueue(this);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonobj,

				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG1", response.toString());

						EPCustomProgressDialog.dismissProgressBar();

						try {
							// Expects a DlrResposeStatus object with Message and Status strings; a
							// missing key throws JSONException, which is only printed after the
							// progress bar is already gone.
							JSONObject jObj = new JSONObject(response.toString());

							JSONObject responseStatus = jObj.getJSONObject("DlrResposeStatus");
							String message = responseStatus.getString("Message");
							Log.d("Message", message);
							String status = responseStatus.getString("Status");
							Log.d("Status", status); // status= True or False

							// Only a status of true, in any letter case, saves the date and
							// leaves; any other status keeps the screen open and shows nothing.
							if (status.equalsIgnoreCase("true")) {
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_LONG).show();

								SharedPreferences.Editor editor = sp_bday.edit();
								editor.putString(KEY_DLR_BDAY,
										txtDlrBday.getText().toString());

								// commit writes synchronously and returns whether it worked;
								// navigation happens only on success. FLAG_ACTIVITY_CLEAR_TOP
								// brings an existing menu instance forward and finishes the
								// activities above it.
								if (editor.commit()) {
									Toast.makeText(getApplicationContext(),
											"Birth date Saved Successfully!", Toast.LENGTH_SHORT).show();
									finish();
									intent = new Intent(context, DealerPortalMenuActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TAG2", "Error: " + error.getMessage());
						EPCustomProgressDialog.dismissProgressBar();
						Toast.makeText(context, "Couldn't connect to server",
								Toast.LENGTH_SHORT).show();

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The JSON content type is set explicitly in the request headers.
				HashMap<String, String> headers = new HashMap<String, String>();

				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		jsonObjReq.setTag("TAG3");

		// Adding JsonObjectRequest to the All URL Request Queue
		queue.add(jsonObjReq);
	}

}
