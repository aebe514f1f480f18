/*
 * Shows the logged-in dealer's templates, loaded from a remote API. onCreate reads the saved
 * dealer code from "DealerPasswordRemember" and opens the local database. It then queues
 * xorDlrCode on the main looper. xorDlrCode turns the code and today's day and month into an
 * XOR-masked, Base64-encoded token and passes a URL carrying that token to makeJsonObjReq.
 * makeJsonObjReq sends a Volley GET, turns each item in the reply's "Data" array into a
 * ListTemplates entry and binds the list to listViewTemplates. A logout dialog clears the stored
 * password and returns to the registration screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Base64;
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
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealerTemplatesActivity extends Activity {
	Context context = this;

	/**
	 * Static, so all instances share it; each onCreate replaces it with a newly opened helper.
	 */
	public static DatabaseHelper databaseHelper;
	Button btnLogout;
	TextView txtDlrCode;
	String dlrCode = "";
	SharedPreferences sp_password;
	ExpandableRelativeLayout expandableLayout1;

	ArrayList<ListTemplates> arrayListTemplatesInfo;
	ListTemplates listTemplates;
	ListView listViewTemplates;

	// -----In Parsing----------//
	RequestQueue queue;
	JSONObject jsonObject;

	// -------XOR------//
	private int mYear;
	private int mMonth;
	private int mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dealer_templates);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_common_title);

		txtDlrCode = findViewById(R.id.txtDlrCode);
		btnLogout = findViewById(R.id.btnLogOut);
		listViewTemplates = findViewById(R.id.lstTemplates);
		arrayListTemplatesInfo = new ArrayList<ListTemplates>();

		databaseHelper = new DatabaseHelper(this, "RenewalCustomerInformation",
				null, DatabaseHelper.DATABASE_VERSION);
		databaseHelper.open();

		sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		// Upper-cased here, so the token is built from the upper-case code. It is empty when no
		// code has been saved.
		dlrCode = sp_password.getString("Code", "").toUpperCase();
		System.out.println("dlrCode :" + dlrCode);
		final Handler handler = new Handler();
		// arbitrary time for how quickly the next runnable should run
		final int DELAY = 0;
		// A zero delay still queues the call, so the request starts only after onCreate has
		// returned and the layout is set.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				xorDlrCode();
			}
		}, DELAY);
	}

	/**
	 * Looks the layout up on every call and flips it between expanded and collapsed.
	 */
	public void expandableButton1(View view) {
		expandableLayout1 = findViewById(R.id.expandableLayout1);
		expandableLayout1.toggle();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLogOut:
			alertLogout();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds arrayListTemplatesInfo with one entry per row of getTemplatesDetails, then closes
	 * both the cursor and the helper. The list is shown only when at least one row exists;
	 * otherwise it is made INVISIBLE, which keeps its space.
	 */
	private void dealerTemplatesList() {
		arrayListTemplatesInfo = new ArrayList<ListTemplates>();
		Cursor cr = databaseHelper.getTemplatesDetails();
		cr.moveToFirst();

		while (!cr.isAfterLast() && cr != null) {
			String TemplatesType = cr.getString(cr
					.getColumnIndex("TemplatesType"));
			String TemplatesCategory = cr.getString(cr
					.getColumnIndex("TemplatesCategory"));
			String TitleTemplates = cr.getString(cr
					.getColumnIndex("TitleTemplates"));
			String Caption = cr.getString(cr.getColumnIndex("Caption"));
			String DateTime = cr.getString(cr.getColumnIndex("DateTime"));
			String ImagePath = cr.getString(cr.getColumnIndex("ImagePath"));
			int Status = cr.getInt(cr.getColumnIndex("Status"));

			arrayListTemplatesInfo.add(listTemplates);
			cr.moveToNext();
		}
		cr.close();
		databaseHelper.close();
		if (arrayListTemplatesInfo.size() > 0) {
			ListAdapterForTemplates listAdapterForTemplates = new ListAdapterForTemplates(
					this, arrayListTemplatesInfo);
			listViewTemplates.setAdapter(listAdapterForTemplates);
			listViewTemplates.setVisibility(View.VISIBLE);
		} else
			listViewTemplates.setVisibility(View.INVISIBLE);
	}

	/**
	 * The dialog cannot be cancelled, so the back button and outside touches leave it open; only
	 * buttonShare closes it.
	 */
	public void showDialog(Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_layout);
		Button btn = dialog.findViewById(R.id.buttonShare);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// ----------Edit SharedPreference------------------//
	public void editSharedPreferencePassword(String pass, boolean stat) {
		SharedPreferences.Editor editor = sp_password.edit();
		editor.putString("Dealer_Password", pass);
		editor.putBoolean("Dealer_Password_Status", stat);
		editor.commit();
	}

	/**
	 * "Yes" clears the password and opens the registration screen with CLEAR_TOP, which removes
	 * any activities above an existing instance of that screen in the task. "No" only closes the
	 * dialog.
	 */
	public void alertLogout() {

		final Dialog logoutDialog = new Dialog(context);
		logoutDialog.setContentView(R.layout.layout_logout);
		logoutDialog.setTitle("Are you sure to Logout?");
		logoutDialog.show();

		// The buttons can be found only because the layout was set on the dialog first.
		Button yesButton = logoutDialog.findViewById(R.id.button_yes);
		Button noButton = logoutDialog.findViewById(R.id.button_no);

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				logoutDialog.dismiss();
				// -------clearing Shared Preferences-------//
				editSharedPreferencePassword("", false);
				Intent i = new Intent(context,
						RegistrationForActivationActivity.class);
				// Clear all the Activity from Stack
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				logoutDialog.dismiss();
			}
		});

	}

	/**
	 * Example: code "AB12" on 5 March is padded to "AB12####", so finalKey is "05AB12####03",
	 * which is 12 bytes. Each byte is XORed with the key byte at counter % key length, and the 12
	 * result bytes are Base64-encoded.
	 */
	public void xorDlrCode() {

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		final String key = "<XOR_KEY>";
		String PreData = dlrCode;

		// Normal String
		Date normalDate = new Date(mYear - 1900, mMonth, mDay);
		String day = android.text.format.DateFormat.format("dd", normalDate)
				.toString(); // dd
		String month = android.text.format.DateFormat.format("MM", normalDate)
				.toString(); // MM
		int keyLength = dlrCode.length();

		// XOR and Base64 Encoder
		if (keyLength < 8) {
			StringBuffer sb = new StringBuffer(dlrCode);
			int q = dlrCode.length();
			// PreData is updated on every pass, so after the loop it holds the fully padded
			// string.
			for (int i = q; i <= 7; i++) {
				sb.append("#");
				PreData = sb.toString();
			}
		}

		String finalKey = day.concat(PreData).concat(month);

		byte[] outPut = new byte[keyLength * 2];
		byte[] newKey = finalKey.getBytes();
		byte[] textBytes = key.getBytes();
		byte[] result = new byte[newKey.length];

		// The key repeats in a cycle when finalKey is longer than it, so result always has the
		// same length as finalKey's bytes.
		for (int counter = 0; counter < newKey.length; counter++) {
			result[counter] = (byte) (newKey[counter]
					^ textBytes[counter % textBytes.length]);
		}

		// Flag 0 is Base64.DEFAULT; the encoded text is appended to the query string exactly as
		// produced.
		String EncryptionkeyEncode = Base64.encodeToString(result, 0);
		System.out.println("Encode BLogDCODE :" + EncryptionkeyEncode);

		try {

			jsonObject = new JSONObject();
			jsonObject.put("DlrCode", EncryptionkeyEncode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If Internet is available
		if (EPCustomProgressDialog.isInternetAvailable(context)) {
			try {
				String dlrCodeUrl = " https://api.dealer-blogs.example/api/BlogsProducts/?DlrCode="
						+ EncryptionkeyEncode;
				makeJsonObjReq(dlrCodeUrl, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "Internet connection is Unavailable.",
					Toast.LENGTH_LONG).show();
		}

	}

	// GETTING DATA FROM SERVER
	private void makeJsonObjReq(String url, JSONObject jsonObject) {

		EPCustomProgressDialog.showProgressBar(context, "Please wait...", false);
		// Tag used to cancel the request
		String tag_json_obj = "TAG3";
		queue = Volley.newRequestQueue(this);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d("TAG1", response.toString());

						EPCustomProgressDialog.dismissProgressBar();
						try {

							JSONObject jsonObject = new JSONObject(
									response.toString());
							String Status = jsonObject.getString("Status");
							Log.d("Status", Status);
							// Status is compared ignoring case. Any value other than "true" leaves
							// the list untouched. Each Data item must have all four string fields;
							// a missing one throws JSONException, which stops the loop before the
							// adapter is set.
							if (Status.equalsIgnoreCase("true")) {
								String Message = jsonObject
										.getString("Message");
								Log.d("Message", Message);
								JSONArray data = jsonObject.getJSONArray("Data");

								for (int i = 0; i < data.length(); i++) {

									JSONObject templateObject = data
											.getJSONObject(i);

									String DisplayName = templateObject
											.getString("DisplayName");
									String Url = templateObject.getString("Url");
									String TemplateName = templateObject
											.getString("TemplateName");
									String GenFile = templateObject
											.getString("GenFile");

									listTemplates = new ListTemplates(
											DisplayName, Url, TemplateName,
											GenFile);
									// Entries are added to the list created in onCreate, so a
									// second successful reply would add to the entries already
									// there.
									arrayListTemplatesInfo.add(listTemplates);

								}
								if (arrayListTemplatesInfo.size() > 0) {
									ListAdapterForTemplates listAdapterForTemplates = new ListAdapterForTemplates(
											context, arrayListTemplatesInfo);
									listViewTemplates
											.setAdapter(listAdapterForTemplates);
									listViewTemplates
											.setVisibility(View.VISIBLE);
								} else

									listViewTemplates
											.setVisibility(View.INVISIBLE);

							} else if (Status.equalsIgnoreCase("false")) {

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure, the progress is dismissed and the Volley error message is
						// shown in a long toast.
						VolleyLog.d("TAG2", "Error: " + error.getMessage());
						EPCustomProgressDialog.dismissProgressBar();
						Toast.makeText(getApplicationContext(),
								"..." + error.getMessage(), Toast.LENGTH_LONG)
								.show();

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}

		};

		// Adding request to request queue
		jsonObjReq.setTag(tag_json_obj);
		queue.add(jsonObjReq);

	}

}
