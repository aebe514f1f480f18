/*
 * Lets a logged-in dealer reactivate a 12-character license key in two steps. The add button posts
 * the dealer code and key to a validation endpoint. If the reply has a true status and a nested
 * data value other than "3", the name, mobile and comment fields and the reactivate button are
 * shown. The reactivate button checks those fields and posts the full request to a reactivation
 * endpoint, staying disabled until a false status or a network error re-enables it. On success a
 * dialog opens, and closing it hides the extra inputs again. Both requests share one lazily
 * created Volley queue and the dealer code that onCreate reads from the "DealerPasswordRemember"
 * preferences; logout clears the stored password and returns to the registration screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactivateKeyActivity extends Activity {
	EditText txtLicKey, txtDlrName, txtDlrMob, txtComment ;
	Button btn_Add, btnReactivateKey, btnLogOut ;
	/**
	 * Rebuilt by jsonObj and jsonObjReactive right before each post, so each request carries the
	 * form's state at the moment of the click.
	 */
	JSONObject keyObject, keyObjectReactive;
	/**
	 * Stays null until the first validate or reactivate call creates it; both calls then reuse the
	 * same queue.
	 */
	RequestQueue queue;
	LinearLayout layoutLinear1;
	TextView btnViewHistory,txtDlrCode ;
	/**
	 * Uppercased dealer code sent in both request bodies; it is "" when no "Code" is stored.
	 */
	String dlrCode = "";
	SharedPreferences sp_password;
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_reactivate_key);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_menu_title_bar);
		txtDlrCode	= findViewById(R.id.txtDlrCode);
		btnLogOut	= findViewById(R.id.btnLogOut);

		layoutLinear1 = findViewById(R.id.layoutLinear1);
		btnReactivateKey = findViewById(R.id.btnReactivateKey);
		// The reactivation inputs start hidden and become visible only after a validation reply
		// allows it.
		btnReactivateKey.setVisibility(View.INVISIBLE);
        btn_Add = findViewById(R.id.btn_Add);
		btnViewHistory = findViewById(R.id.btnViewHistory);
		txtDlrName = findViewById(R.id.txtDlrName);
		txtDlrName.setVisibility(View.INVISIBLE);
		txtDlrMob = findViewById(R.id.txtDlrMob);
		txtDlrMob.setVisibility(View.INVISIBLE);
		txtLicKey = findViewById(R.id.txtLicKey);
		txtComment = findViewById(R.id.txtComment);
		txtComment.setVisibility(View.INVISIBLE);
		//For Password
		sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		// The same preference is read twice: once to display the code and once to keep it for the
		// request bodies.
		dlrCode = sp_password.getString("Code", "").toUpperCase();
	}
	/**
	 * Dispatches clicks by view id; an id that is not listed does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnViewHistory:
			Intent i = new Intent(getApplicationContext(), ViewReactivateKeysHistory.class);
			startActivity(i);
			break;
		case R.id.btn_Add:
			// EditText length counts characters, so the key must be exactly 12 long; any other
			// length shows an inline error and sends nothing.
			if (txtLicKey.length() == 12) {
				if (EPCustomProgressDialog.isInternetAvailable(context)) {
					try {
						jsonObj();
						String urlkey = "https://portal.dealer-service.example/api/validatekey";
						// Any exception is only printed, which leaves the form unchanged.
						validateKey(urlkey, keyObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "Internet connection is Unavailable", Toast.LENGTH_LONG).show();
				}
			} else {
				txtLicKey.setError(Html.fromHtml("<font color=#E91E63>Invalid Key Length !</font>"));
				txtLicKey.requestFocus();
			}
			break;
		case R.id.btnReactivateKey:
			// The required-field check runs before the length check, so missing fields are marked
			// first.
			if (isAllFieldsFill()) {
				if (txtLicKey.length() == 12) {
					if (EPCustomProgressDialog.isInternetAvailable(context)) {
						try {
							jsonObjReactive();
							String url = "https://portal.dealer-service.example/api/Reactivate";
							reactivateKey(url, keyObjectReactive);
							// Disabled right after queueing to block duplicate submissions; only
							// the false-status and error paths in reactivateKey enable it again.
							btnReactivateKey.setEnabled(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, "Internet connection is Unavailable", Toast.LENGTH_LONG).show();
					}
				} else {
					txtLicKey.setError(Html.fromHtml("<font color=#E91E63>Invalid Key Length !</font>"));
					txtLicKey.requestFocus();
				}
			}
			break;
		case R.id.btnLogOut:
			alertLogout();
			break;
		}
	}
	public void jsonObj() {
		keyObject = new JSONObject();
		try {
			keyObject.put("dlrCode",dlrCode);
			// The key is uppercased, so a lowercase entry is validated the same way as its
			// uppercase form.
			keyObject.put("LicNo", txtLicKey.getText().toString().toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void jsonObjReactive() {
		keyObjectReactive = new JSONObject();
		try {
			keyObjectReactive.put("dlrcode",dlrCode);
			keyObjectReactive.put("CustName", txtDlrName.getText().toString());
			keyObjectReactive.put("CustMobile", txtDlrMob.getText().toString());
			keyObjectReactive.put("ReasonforChange", txtComment.getText().toString());
			// Name, mobile and comment are sent exactly as typed; only the key is uppercased.
			keyObjectReactive.put("LicNo", txtLicKey.getText().toString().toUpperCase());
			keyObjectReactive.put("Requestfrom","A");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Checks comment, key, name and mobile in that order and marks every failing field, so focus
	 * ends on the last one that failed. For example, an empty comment with an 8-digit mobile marks
	 * both fields, puts focus on the mobile field and returns false.
	 */
	public boolean isAllFieldsFill() {
		boolean vallidation = true;
		if (txtComment.length() <= 0) {
			txtComment.setError(Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtComment.requestFocus();
			vallidation = false;
		}
		if (txtLicKey.length() <= 0) {
			txtLicKey.setError(Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtLicKey.requestFocus();
			vallidation = false;
		}
		if (txtDlrName.length() <= 0) {
			txtDlrName.setError(Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtDlrName.requestFocus();
			vallidation = false;
		}
		if (txtDlrMob.length() <= 0) {
			txtDlrMob.setError(Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtDlrMob.requestFocus();
			vallidation = false;
		}else if (txtDlrMob.length() < 10) {
			txtDlrMob.setError(Html.fromHtml("<font color=#E91E63>Invalid Mobile Number</font>"));
			txtDlrMob.requestFocus();
			int pos = txtDlrMob.length();
			Editable etext = txtDlrMob.getText();
			Selection.setSelection(etext, pos);
			vallidation = false;
		}
		return vallidation;
	}
	/**
	 * The screen's one RequestQueue is created on the first call. The progress dialog must be
	 * dismissed in both the success and the error path.
	 */
	private void validateKey(String url, JSONObject keyObject) {
		EPCustomProgressDialog.showProgressBar(context,"Loading...", false);
		if (queue == null)
			queue = Volley.newRequestQueue(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, keyObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG1", response.toString());
						EPCustomProgressDialog.dismissProgressBar();
						JSONObject obj;
						try {
							// Message, Status and Data must all be present; if one is missing,
							// getString throws, the exception is printed, and the form stays as it
							// was with the progress dialog already closed.
							obj = new JSONObject(response.toString());
							String msg = obj.getString("Message");
							Log.d("Message", msg);
							String status = obj.getString("Status");
							Log.d("Status", status);
							String data = obj.getString("Data");
							// Status is compared as text, ignoring case; a value other than true
							// or false shows nothing.
							if (status.equalsIgnoreCase("true")) {
								// Data is itself a JSON string that must contain a "data" field.
								JSONObject datapart = new JSONObject(data);
								String str = datapart.getString("data");
								Log.d("data", str);
								// A "data" of "3" hides the inputs and shows a fixed limit
								// message. Any other value, such as "1", reveals the inputs and
								// shows the server's Message.
								if(str.equalsIgnoreCase("3")){
									txtDlrName.setVisibility(View.INVISIBLE);
									txtDlrMob.setVisibility(View.INVISIBLE);
									txtComment.setVisibility(View.INVISIBLE);
									btnReactivateKey.setVisibility(View.INVISIBLE);
									Toast.makeText(getApplicationContext(), "Reactivation Limit Exceeds !", Toast.LENGTH_LONG).show();
								}else{
									txtDlrName.setVisibility(View.VISIBLE);
									txtDlrMob.setVisibility(View.VISIBLE);
									txtComment.setVisibility(View.VISIBLE);
									btnReactivateKey.setVisibility(View.VISIBLE);
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								}
							} else if (status.equalsIgnoreCase("false")) {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error is only logged, so the user sees nothing but the progress
						// dialog closing.
						VolleyLog.d("TAG2", "Error: " + error.getMessage());
						// hide the progress dialog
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
		// Adding request to request queue
		queue.add(jsonObjectRequest);
	}
	private void reactivateKey(String url, JSONObject keyObject) {
		EPCustomProgressDialog.showProgressBar(context,"Loading...", false);
		if (queue == null)
			queue = Volley.newRequestQueue(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, keyObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG1", response.toString());
						EPCustomProgressDialog.dismissProgressBar();
						JSONObject obj;
						try {
							obj = new JSONObject(response.toString());
							String msg = obj.getString("Message");
							Log.d("Message", msg);
							String status = obj.getString("Status");
							Log.d("Status", status);
							String data = obj.getString("Data");
							Log.d("data", data);
							if (status.equalsIgnoreCase("true")) {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								// The dialog shows the uppercased key and the server message. The
								// button stays disabled, and it is hidden when the dialog closes.
								showKeyStatusDialog(txtLicKey.getText().toString().toUpperCase(), msg);
							} else if (status.equalsIgnoreCase("false")) {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								// Re-enabled so the user can correct the input and try again.
								btnReactivateKey.setEnabled(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TAG2", "Error: " + error.getMessage());
						// hide the progress dialog
						EPCustomProgressDialog.dismissProgressBar();
						// A network or HTTP failure also re-enables the button so the request can
						// be retried.
						btnReactivateKey.setEnabled(true);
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
		// Adding request to request queue
		queue.add(jsonObjectRequest);
	}
	/**
	 * Only called after a successful reactivation, which is why the success image is always set.
	 */
	public void showKeyStatusDialog(String key, String msg) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_key_status);
		TextView txtKey = dialog.findViewById(R.id.txtKey);
		TextView textStatus = dialog.findViewById(R.id.textStatus);
		TextView textDate = dialog.findViewById(R.id.text_Date);
		ImageView imageView = dialog.findViewById(R.id.imageView);
		Button declineButton = dialog.findViewById(R.id.declineButton);
		txtKey.setText(key);
		imageView.setImageResource(R.drawable.success);
		textStatus.setText(msg);
		dialog.show();
		// Closing the dialog hides the reactivation inputs, so the next reactivation has to go
		// through a fresh key validation.
		declineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtDlrName.setVisibility(View.INVISIBLE);
				txtDlrMob.setVisibility(View.INVISIBLE);
				txtComment.setVisibility(View.INVISIBLE);
				btnReactivateKey.setVisibility(View.INVISIBLE);
				dialog.dismiss();
			}
		});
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
				// Clears the saved password and its flag but keeps "Code". With
				// FLAG_ACTIVITY_CLEAR_TOP, if the registration screen is already in the back
				// stack, the activities above it are finished.
				editSharedPreferencePassword("", false);
				dialog.dismiss();
				Intent intent = new Intent(context,RegistrationForActivationActivity.class);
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
	public void editSharedPreferencePassword(String dealerPass, boolean dealerPassStatus) {
		SharedPreferences.Editor editor = sp_password.edit();
		editor.putString("Dealer_Password", dealerPass);
		editor.putBoolean("Dealer_Password_Status", dealerPassStatus);
		// commit writes synchronously, so the cleared password is stored before the next screen
		// starts.
		editor.commit();
	}
}
