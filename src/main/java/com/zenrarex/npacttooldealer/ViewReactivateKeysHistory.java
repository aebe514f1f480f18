/*
 * Shows the logged-in dealer's reactivation requests. onCreate reads the dealer code from the
 * "DealerPasswordRemember" preferences, checks the connection, and posts it once to the history
 * service. The reply fills arrayList_ReactivateKeys, and its size decides whether the list or the
 * "no history" text is shown. The Log Out button asks for confirmation, then clears the stored
 * password and returns to RegistrationForActivationActivity.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the dealer's reactivation requests from the dealer service, or a "no history" text when it has none.
 */
public class ViewReactivateKeysHistory extends Activity {
	ListView lstReactivateKeys;
	TextView txtDlrCode, txtNoHistory;
	Button btnLogOut;
	RequestQueue queue;
	JSONObject historyObject;
	String dlrCode = "";
	SharedPreferences sp_password;
	/**
	 * The activity itself, used for dialogs, toasts and the list adapter, including inside the
	 * Volley callbacks.
	 */
	Context context = this;
	/**
	 * Refilled from each reply; it is also the data behind the adapter that is set.
	 */
	ArrayList<ListReactivateKey> arrayList_ReactivateKeys = new ArrayList<ListReactivateKey>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_view_reactivate_keys_history);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_menu_title_bar);
		txtDlrCode = findViewById(R.id.txtDlrCode);
		btnLogOut = findViewById(R.id.btnLogOut);
		lstReactivateKeys = findViewById(R.id.lstReactivateKeys);
		txtNoHistory = findViewById(R.id.txtNoHistory);
		sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
		// The code is upper-cased once for display and again for the request, so "a-12345" is
		// shown and sent as "A-12345".
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		dlrCode = sp_password.getString("Code", "").toUpperCase();
		// Without a connection no request is made: the toast is the only feedback, and both views
		// keep their layout visibility.
		if (EPCustomProgressDialog.isInternetAvailable(context)) {
			try {
				historyObject = new JSONObject();
				// The request body is a single field, e.g. {"dlrCode":"A-12345"}.
				historyObject.put("dlrCode", dlrCode);
				viewHistory("https://portal.dealer-service.example/api/ReactivateHistory", historyObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "Internet connection is Unavailable", Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogOut:
			alertLogout();
			break;
		}
	}

	/**
	 * The reply's Data is an array of the requests (CustName, LicNo, CustMobile, ReqDate); any other status shows
	 * the "no history" text.
	 */
	private void viewHistory(String url, JSONObject historyObject) {
		// showProgressBar first dismisses any dialog it already holds, so only one spinner is ever
		// tracked.
		EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
		// A new queue is created on every call to viewHistory.
		queue = Volley.newRequestQueue(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, historyObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG1", response.toString());
						// The spinner is dismissed before parsing, so a reply that fails to parse
						// still closes it.
						EPCustomProgressDialog.dismissProgressBar();
						// Cleared first so that only this reply's rows are shown.
						arrayList_ReactivateKeys.clear();
						try {
							String status = response.getString("Status");
							Log.d("Message", response.getString("Message"));
							// Status is compared as text, ignoring case, so both "true" and "True"
							// count as success.
							if (status.equalsIgnoreCase("true")) {
								JSONArray jsonArray = response.getJSONArray("Data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject objInfo = jsonArray.getJSONObject(i);
									// A missing field throws JSONException and ends the loop; rows
									// added before it stay in the list and are still shown.
									arrayList_ReactivateKeys.add(new ListReactivateKey(objInfo.getString("CustName"),
											objInfo.getString("LicNo"), objInfo.getString("CustMobile"),
											objInfo.getString("ReqDate")));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An empty Data array, a false status, or a parse error on the first row
						// all lead to the "no history" text.
						if (arrayList_ReactivateKeys.size() > 0) {
							lstReactivateKeys.setAdapter(new ListAdapterForReactivateKeys(context, arrayList_ReactivateKeys));
							lstReactivateKeys.setVisibility(View.VISIBLE);
							txtNoHistory.setVisibility(View.INVISIBLE);
						} else {
							lstReactivateKeys.setVisibility(View.INVISIBLE);
							txtNoHistory.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or HTTP error only the spinner is closed; the list and the
						// text keep their visibility.
						VolleyLog.d("TAG2", "Error: " + error.getMessage());
						EPCustomProgressDialog.dismissProgressBar();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		jsonObjectRequest.setTag("TAG3");
		queue.add(jsonObjectRequest);
	}

	public void alertLogout() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();

		Button yesButton = dialog.findViewById(R.id.button_yes);
		Button noButton = dialog.findViewById(R.id.button_no);

		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Only the password and its status flag are cleared; "Code" stays, so the dealer
				// code is kept for the next login.
				SharedPreferences.Editor editor = sp_password.edit();
				editor.putString("Dealer_Password", "");
				editor.putBoolean("Dealer_Password_Status", false);
				// commit writes synchronously, so the cleared password is stored before the
				// registration screen starts.
				editor.commit();
				Intent intent = new Intent(context, RegistrationForActivationActivity.class);
				// If RegistrationForActivationActivity is already in the task, the activities
				// above it are finished instead of stacking a new copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
