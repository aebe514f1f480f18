/*
 * Lets a logged-in dealer check a batch number against a server and open an inward-stock page for
 * their dealer code. onCreate fills the dealer code, state and district from shared preferences
 * and wires four spinners whose callbacks keep the batch-number parts in fields. On the check
 * button, onClick joins those parts with the typed suffix into batchNo, builds a JSON body and
 * posts it with Volley; the reply's Message and Description then choose the icon and text of a
 * result dialog. The inward-stock button instead builds an encoded dealer token, puts a URL into
 * NPSocialActivity's static url field, starts that activity and finishes this screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDealerBatchActivity extends Activity {
	EditText txtCheckBatch;
	TextView txtDlrCode, txtDistrict, txtState, text_response, txtDlrCodes;
	Button btnCheckBatch, btnCheckInwardStock, btnLogOut;
	JSONObject batchObject;
	AlertDialog.Builder alertBuilder;
	SharedPreferences sp_password;
	private Spinner spinHP, spinEX, spinYear, spinMonth;
	public static SharedPreferences sp;
	/**
	 * All start empty. HP, EX, Year and Month are set only by the spinner callbacks, and dlrCode,
	 * state and district only by onCreate.
	 */
	String dlrCode = "", batchNo = "", state = "", district = "", HP = "", EX = "", Year = "", Month = "";
	private ProgressDialog pDialog;
	RequestQueue queue;
	Context context = this;
	/**
	 * Choices for the four batch-number parts, which onClick joins in this order: HP, EX, year,
	 * month.
	 */
	String[] strArrayHP = { "HP-", "NE-", "PN-" };
	String[] strArrayEX = { "E-X" };
	String[] strArrayYear = { "21", "20", "19", "18" };
	String[] strArrayMonth = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	/**
	 * Description and Message hold the fields of the latest reply whose Status was true; alert()
	 * reads them.
	 */
	String Description = "";
	private int mYear, mMonth, mDay;
	String Message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and the custom title layout is
		// then set with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_verify_dealer_batch);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);

		txtDlrCode = findViewById(R.id.txtDlrCode);
		txtDistrict = findViewById(R.id.txtDistrict);
		txtState = findViewById(R.id.txtState);
		txtCheckBatch = findViewById(R.id.txtCheckBatch);
		btnCheckBatch = findViewById(R.id.btn_CheckBatch);
		btnCheckInwardStock = findViewById(R.id.btn_CheckInwardStock);
		btnLogOut = findViewById(R.id.btnLogOut);
		spinHP = findViewById(R.id.spinner1);
		spinEX = findViewById(R.id.spinner2);
		spinYear = findViewById(R.id.spinner3);
		spinMonth = findViewById(R.id.spinner4);

		sp_password = getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
		sp = getSharedPreferences("DealerInfo", Context.MODE_PRIVATE);

		// The dealer code comes from the remembered-login preferences and is upper-cased. State
		// and district are read through DealerInformationActivity's static preferences, not
		// through this class's sp.
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		txtState.setText(DealerInformationActivity.sp.getString("State", ""));
		txtDistrict.setText(DealerInformationActivity.sp.getString("District", ""));

		// Read back from the views after they are set, so the request carries the same trimmed
		// values the screen shows.
		dlrCode = txtDlrCode.getText().toString().toUpperCase().trim();
		state = txtState.getText().toString().trim();
		district = txtDistrict.getText().toString().trim();

		ArrayAdapter<String> adapterHP = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strArrayHP);
		spinHP.setAdapter(adapterHP);
		// Each spinner callback copies the chosen string into its field. onClick reads these
		// fields at press time, so the batch number reflects whatever is selected then.
		spinHP.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				HP = parent.getItemAtPosition(pos).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<String> adapterEX = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strArrayEX);
		spinEX.setAdapter(adapterEX);
		spinEX.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				EX = parent.getItemAtPosition(pos).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strArrayYear);
		spinYear.setAdapter(adapterYear);
		spinYear.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Year = parent.getItemAtPosition(pos).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strArrayMonth);
		spinMonth.setAdapter(adapterMonth);
		spinMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Month = parent.getItemAtPosition(pos).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Packs the four request fields into a new JSONObject, so batchNo must already be built, as
	 * onClick does first. An exception is only printed, and the object keeps whatever keys were
	 * added before it.
	 */
	public void jsonObj() {
		try {
			batchObject = new JSONObject();
			batchObject.put("DlrCode", dlrCode);
			batchObject.put("BatchNo", batchNo);
			batchObject.put("State", state);
			batchObject.put("District", district);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches by view id: logout asks for confirmation, batch check validates and posts, and
	 * inward stock builds the encoded link.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogOut:
			alertLogout();
			break;
		case R.id.btn_CheckBatch:
			// Because "-".trim() is evaluated before each +, this reads HP + EX + Year + "-" +
			// Month + "-" + typed text. For HP-, E-X, 21, 01 and 1234 it gives HP-E-X21-01-1234.
			batchNo = HP.trim().concat(EX.trim().concat(Year + "-".trim().concat(Month + "-".trim().concat(txtCheckBatch.getText().toString().trim()))));
			// Posts only when the typed suffix is non-empty and a connection is reported.
			// Otherwise a field error or a toast appears and nothing is sent.
			if (isAllFieldsFill()) {
				if (EPCustomProgressDialog.isInternetAvailable(context)) {
					try {
						jsonObj();
						makeJsonObjReq("http://portal.example/api/srvdealer/batchvalidate", batchObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.btn_CheckInwardStock:
			// Today's date is rebuilt as a Date, whose year argument counts from 1900, so
			// DateFormat can give the two-digit day and month.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			Date date = new Date(mYear - 1900, mMonth, mDay);
			String d = DateFormat.format("dd", date).toString();
			String m = DateFormat.format("MM", date).toString();
			// Dealer code padded with '#' to at least 8 characters
			String dlr_CodeDate = dlrCode;
			if (dlrCode.length() < 8) {
				StringBuffer sb = new StringBuffer(dlrCode);
				// The loop runs from the current length up to index 7, so a code of AB12 gets four
				// '#' and becomes AB12####. Codes of eight or more characters skip this block and
				// stay as they are.
				for (int i = dlrCode.length(); i <= 7; i++) {
					sb.append("#");
					dlr_CodeDate = sb.toString();
				}
			}
			// Day first, then the padded code, then the month: on the 5th of March the example
			// code yields 05AB12####03.
			String sum = d.concat(dlr_CodeDate).concat(m);
			int bytelen = dlrCode.length() * 2;
			byte[] b = new byte[bytelen];
			// getBytes uses the platform default charset, and the key index wraps around every six
			// bytes in the loop below.
			byte[] b2 = sum.getBytes();
			byte[] d2 = "n6a0pi".getBytes();
			// XOR with the repeating key, then Base64
			byte[] encryptedB = new byte[b2.length];
			for (int i = 0; i < b2.length; i++) {
				encryptedB[i] = (byte) (b2[i] ^ d2[i % d2.length]);
			}
			String encode_str = Base64.encodeToString(encryptedB, Base64.DEFAULT);
			// The following steps reverse the process: decode the Base64, XOR again with the same
			// key and print the outcome to standard output.
			String decode_str = new String(Base64.decode(encode_str, Base64.DEFAULT));

			byte[] b4 = new byte[bytelen];
			byte[] b5 = decode_str.getBytes();
			byte[] d3 = "n6a0pi".getBytes();
			byte[] decryptedB2 = new byte[b5.length];
			for (int i = 0; i < b5.length; i++) {
				decryptedB2[i] = (byte) (b5[i] ^ d3[i % d3.length]);
			}
			String decode_str2 = new String(decryptedB2);
			System.out.println("Decodeed :" + decode_str2);

			// The token travels through NPSocialActivity's static url field, which is set before
			// that activity starts. This screen then finishes, so going back does not return to
			// it.
			if (EPCustomProgressDialog.isInternetAvailable(context)) {
				try {
					NPSocialActivity.url = "http://portal.example/android/dealer/invoicelist?dlrcode=" + encode_str;
					Intent intent = new Intent(this, NPSocialActivity.class);
					context.startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	/**
	 * Yes clears the stored password and its status flag, then opens registration with CLEAR_TOP;
	 * No only closes the dialog.
	 */
	public void alertLogout() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();
		Button button_yes = dialog.findViewById(R.id.button_yes);
		Button button_no = dialog.findViewById(R.id.button_no);
		button_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editSharedPreferencePassword("", false);
				dialog.dismiss();
				Intent i = new Intent(context, RegistrationForActivationActivity.class);
				// CLEAR_TOP removes the activities above an existing registration instance in the
				// task, if one is there.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		button_no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * commit writes synchronously, so both keys are stored together before the logout flow moves
	 * on to the next screen.
	 */
	public void editSharedPreferencePassword(String str_password, boolean isReset_password) {
		SharedPreferences.Editor editor = sp_password.edit();
		editor.putString("Dealer_Password", str_password);
		editor.putBoolean("Dealer_Password_Status", isReset_password);
		editor.commit();
	}

	/**
	 * Only the typed batch suffix is checked, not the spinner parts. An empty field gets a pink
	 * Compulsory error and takes focus.
	 */
	public boolean isAllFieldsFill() {
		boolean isFill = true;
		if (txtCheckBatch.length() <= 0) {
			isFill = false;
			txtCheckBatch.setError(Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtCheckBatch.requestFocus();
		}
		return isFill;
	}

	/**
	 * Message picks the icon: 0 a green tick, 1 to 3 a yellow exclamation, 4 an alert icon, 5 a
	 * red cross without the batch number. Any other value still shows the dialog with the layout's
	 * default icon and text.
	 */
	public void alert() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_alert_dialog);

		ImageView imageView = dialog.findViewById(R.id.imageView);
		TextView textView = dialog.findViewById(R.id.textView);
		TextView text_batchNumber = dialog.findViewById(R.id.text_batchNumber);

		if (Message.equalsIgnoreCase("0")) {
			imageView.setImageResource(R.drawable.tick_green);
			textView.setText(Description);
			text_batchNumber.setText(batchNo);

		} else if (Message.equalsIgnoreCase("1")) {
			imageView.setImageResource(R.drawable.exmlation_yellow);
			textView.setText(Description);
			text_batchNumber.setText(batchNo);

		} else if (Message.equalsIgnoreCase("2")) {
			imageView.setImageResource(R.drawable.exmlation_yellow);
			textView.setText(Description);
			text_batchNumber.setText(batchNo);

		} else if (Message.equalsIgnoreCase("3")) {
			imageView.setImageResource(R.drawable.exmlation_yellow);
			textView.setText(Description);
			text_batchNumber.setText(batchNo);

		} else if (Message.equalsIgnoreCase("4")) {
			imageView.setImageResource(R.drawable.ic_alert);
			textView.setText(Description);
			text_batchNumber.setText(batchNo);

		} else if (Message.equalsIgnoreCase("5")) {
			imageView.setImageResource(R.drawable.cross_red);
			textView.setText(Description);

		}
		dialog.show();

		Button button_yes = dialog.findViewById(R.id.button_yes);
		button_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// ********** For JsonObjectRequest ************//

	private void makeJsonObjReq(String url, JSONObject jsonObject) {
		// The progress bar shown here is dismissed by both the success and the error listener. The
		// queue is created on first use and reused for later requests from this screen.
		EPCustomProgressDialog.showProgressBar(context, "Please wait...", false);
		if (queue == null)
			queue = Volley.newRequestQueue(VerifyDealerBatchActivity.this);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				EPCustomProgressDialog.dismissProgressBar();
				try {
					// getString throws if Status, Message or Description is missing. The catch
					// only prints it, so no dialog appears, although the progress bar is already
					// gone.
					JSONObject jsonObject = new JSONObject(response.toString());
					String status = jsonObject.getString("Status");
					// Only a Status of true, in any letter case, updates Message and Description
					// and opens the dialog. false and any other value leave the screen unchanged.
					if (status.equalsIgnoreCase("true")) {
						Message = jsonObject.getString("Message");
						Description = jsonObject.getString("Description");
						alert();
					} else if (status.equalsIgnoreCase("false")) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors are only logged; the user sees the progress bar close
				// with no message.
				VolleyLog.d("TAG2", "Error: " + error.getMessage());
				EPCustomProgressDialog.dismissProgressBar();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		// The tag lets queue.cancelAll pick out this request.
		jsonObjReq.setTag("TAG3");
		queue.add(jsonObjReq);
	}
}
