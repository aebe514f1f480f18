/*
 * Collects a customer's old and new licence keys plus contact details and posts them as a top-up
 * request to a renewal server. A complete 12-character old key starts getCustomerDetails, which
 * looks the key up and fills the name, email and mobile fields. A complete new key with 'A' at
 * index 2 and 11 starts checkKeyDetails, whose reply is kept in response1 and may open
 * showKeyInfoDialog. Save validates the form and runs DoInBackgroundTask, which on success stores
 * the record through databaseHelper and clears the form. iValidateAV, set by a watcher on the new
 * key, decides whether Save asks for confirmation first.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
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

public class DealerPortalTopUpActivity extends Activity {

	Button btnSave, btnStatus, btnLogOut, btnExit;
	EditText txtCustName, txtOfficeHome, txtCustMob, txtCustEmail, txtOldKey,txtNewKey;
	String DlrCode;
	TextView txtDlrCode;
	String Local_Date, New_Key, Old_Key;
	String new_Key;
	/**
	 * Created in onCreate and used by sqliteDB and by DoInBackgroundTask's success branch, so both
	 * depend on onCreate having run.
	 */
	public static DatabaseHelper databaseHelper;
	public static SharedPreferences sp;
	SharedPreferences sp_password;
	/**
	 * Passed to databaseHelper.updateLocalStatus right after a successful top-up is stored.
	 */
	String Status = "1";
	SharedPreferences sp_count;
	/**
	 * Static, so it survives across instances of this screen; getCount stores its value and then
	 * increments it.
	 */
	public static int COUNT;
	String[] nameOfStates;
	ArrayList<String> stateArrayList;
	ArrayList<String> distArrayList;
	ArrayAdapter<String> arrayAdapter;
	ArrayAdapter<String> arrayAdapterdist;
	ArrayAdapter<String> arrayAdapterstate;
	/**
	 * 1 means the edition watcher on the new key matched one of its old/new key combinations; Save
	 * then asks for confirmation before submitting.
	 */
	int iValidateAV = 0;
	/**
	 * Sent as the CustNo form field with every save; nothing in this class changes it.
	 */
	private String Cust_Number = "123";
	/**
	 * Raw reply of the last checkKeyDetails call, kept so the Yes button of showKeyInfoDialog can
	 * parse it again after the dialog is shown.
	 */
	String response1 = "";
	/**
	 * Only the first character of the checkKeyDetails reply, compared with "Y" and "N".
	 */
	String result = "";
	Context context = this;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and setFeatureInt can only
		// apply the custom title after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dealer_portal_top_up);
		
		iValidateAV = 0;

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_common_title);
		// Views must be bound before the extras branch below writes into txtOldKey.
		findAllViewById();
		
				// When launched with "fromact" equal to "ListAdp", the old key is prefilled from
				// the "topup_key" extra.
				if ((getIntent().getExtras().getString("fromact")).equals("ListAdp")) {
					String keycheck = getIntent().getExtras().getString("topup_key");
					txtOldKey.setText(keycheck);
					// Only a 12-character key is looked up; any other length leaves the old-key
					// field empty.
					if (keycheck.length() == 12) {

						// The old-key watchers and filters are installed later in onCreate, so
						// this prefill does not trigger them and the lookup has to be started
						// explicitly here.
						if (txtOldKey.length() == 12) {

							if (EPCustomProgressDialog.isInternetAvailable(context)) {

								String[] params = {
										"http://license-server.example/userinfo/keyInfo.asp", keycheck.toUpperCase() };
								new getCustomerDetails().execute(params);
							} else {
								Toast.makeText(getApplicationContext(),
										"Internet Not Available", Toast.LENGTH_LONG).show();
							}
						}

					} else {
						txtOldKey.setText("");
					}
				}
		// Local_Date is stamped once, when the screen is created, so a record saved later by
		// sqliteDB carries the time the screen opened.
		getDateTime();

		
		// Each of the three buttons gets a third of the display width.
		btnSave.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);

		btnExit.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);

		btnStatus.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);

		sp = getSharedPreferences("DealerInfo", Context.MODE_PRIVATE);
		sp_password = getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
		sp_count = getSharedPreferences("Help", Context.MODE_PRIVATE);

		// The dealer code comes from the "Code" entry in DealerPasswordRemember, upper-cased;
		// DlrCode is captured once here and sent with every save.
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		DlrCode = txtDlrCode.getText().toString();

		databaseHelper = new DatabaseHelper( this, "RenewalCustomerInformation", null, DatabaseHelper.DATABASE_VERSION);
		
		
		// Edition watcher: on each change to the new key it recomputes iValidateAV from both keys.
		txtNewKey.addTextChangedListener(new TextWatcher() {

			
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}
			
			
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			
			// Starts from 0, and each later rule can only set 1, so the rules are independent.
			// Examples: old "T-…" with new "A-…" gives 1 because the new key holds neither "S-"
			// nor "T-"; old "A-…" with new "P-…" gives 1; old "P-…" with new "L-…" gives 1.
			// contains() is used, so a prefix found anywhere in the key counts.
			public void afterTextChanged(Editable s) {
				
				String old_Key = txtOldKey.getText().toString();
				String new_Key = txtNewKey.getText().toString();
				iValidateAV = 0;
				
				if(old_Key.contains("T-") || old_Key.contains("S-")){
					if(new_Key.contains("S-") || new_Key.contains("T-")){
					}else {
						iValidateAV = 1;
					}
				}
				
				if (old_Key.contains("A-") || old_Key.contains("V-") || old_Key.contains("E-")) {
					if (new_Key.contains("P-") || new_Key.contains("L-")) {
						iValidateAV = 1;
					}
				}
				
				if(old_Key.contains("P-")){
					if(new_Key.contains("L-")){
						iValidateAV = 1;
					}
				}
			}
		});
		
		txtCustName.setFilters(new InputFilter[] { DealerInformationActivity.letter_filter, new InputFilter.LengthFilter(100) });
		InputFilter[] filterArray = new InputFilter[]{letter_filter, new InputFilter.LengthFilter(50)};
		// The mobile number is capped at 10 characters, and isAllFieldsFill rejects anything
		// shorter, so exactly 10 are required.
		txtCustMob.setFilters(new InputFilter[] { digit_Filter, new InputFilter.LengthFilter(10) });
		// Places the cursor at the end of any text already in the key fields, such as a prefilled
		// old key.
		final int oldkeycursor = txtOldKey.length();
		final int newkeycursor = txtNewKey.length();
		Editable etext = txtOldKey.getText();
		Editable et = txtNewKey.getText();
		Selection.setSelection(etext,oldkeycursor);
		Selection.setSelection(et,newkeycursor);
		
		// Both keys are capped at 12 characters, the length every lookup and check below waits
		// for.
		txtOldKey.setFilters(new InputFilter[] {DealerInformationActivity.hexadecimalNumber, new InputFilter.LengthFilter(12) });
		txtNewKey.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		
		//=========Automatic Dash Generate between Key===========


		txtOldKey.addTextChangedListener(new TextWatcher() {
			// Set when the field is empty before a change, so that the following onTextChanged
			// appends a dash after the first character. Example: typing "A" into an empty field
			// gives "A-" with the cursor at 2.
			boolean flag = false;
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        if (flag){
		            // Cleared before setText because setText runs this watcher again. On that
		            // nested pass the field already holds one character, so beforeTextChanged
		            // leaves flag false and the dash is not appended twice.
		            flag = false;
		            txtOldKey.setText(txtOldKey.getText().toString()+"-");
		            int cursor = txtOldKey.length();
					Editable et = txtOldKey.getText();
					Selection.setSelection(et,cursor);
					// After the dash is inserted, the old key goes back to the hexadecimalNumber
					// filter with the 12 cap for the rest of the key.
					txtOldKey.setFilters(new InputFilter[] {DealerInformationActivity.hexadecimalNumber, new InputFilter.LengthFilter(12) });
		        }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        if (txtOldKey.length() == 0){
		            flag = true;
		        }
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// When exactly one character remains (for example after deleting back to it), the
		    	// filter is switched to letter_filter until the dash step restores
		    	// hexadecimalNumber.
		    	if (txtOldKey.length()==1) {
		    		txtOldKey.setFilters(new InputFilter[] { DealerInformationActivity.letter_filter, new InputFilter.LengthFilter(12) });
				}
		    	// A full old key starts the customer lookup. Unlike the prefill path in onCreate,
		    	// nothing is shown when the device is offline.
		    	if(txtOldKey.length() == 12) {
		    		
		    		
		    		if(EPCustomProgressDialog.isInternetAvailable(context)){
		    			String[] params = { "http://license-server.example/userinfo/keyInfo.asp", txtOldKey.getText().toString().toUpperCase()};
		    			new getCustomerDetails().execute(params);
				    }
		    		
		    	}
		    }
		});
		
		txtNewKey.addTextChangedListener(new TextWatcher() {
			// Same dash insertion as the old key, but only the length cap is restored.
			boolean flag = false;
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        if (flag){
		            flag = false;
		            txtNewKey.setText(txtNewKey.getText().toString()+"-");
		            int cursor = txtNewKey.length();
					Editable et = txtNewKey.getText();
					Selection.setSelection(et,cursor);
					txtNewKey.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		        }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        if (txtNewKey.length() == 0){
		            flag = true;
		        }
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	
		    	// Only a full key with 'A' at index 2 and 11 is checked. Example: "X-A12345678A"
		    	// has 'A' at index 2, right after the dash, and at index 11, its last character,
		    	// so checkKeyDetails runs.
		    	if (txtNewKey.length()==12) {
		    		String actCheck = txtNewKey.getText().toString()
							.trim().toUpperCase();
					if ((actCheck.charAt(2) == 'A')
							&& (actCheck.charAt(11) == 'A')) {
						if (EPCustomProgressDialog
								.isInternetAvailable(context)) {
							try {
								// Arguments are new key first and old key second, matching
								// checkKeyDetails' parameter order.
								checkKeyDetails(
										context,
										txtNewKey.getText().toString()
												.toUpperCase().trim(), txtOldKey
												.getText().toString()
												.toUpperCase().trim());
							} catch (Exception e) {
								e.printStackTrace();
							}
		    		
					} else {
						Toast.makeText(
								context,
								"Internet connection is Unavailable.",
								Toast.LENGTH_LONG).show();
					}
		    		}
		    	}
		    	
		    }
		});
		
		
		
		
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();

		// A dealer code containing "--" is cleared and given digitorletter_Filter; any other code
		// of two or more characters gets digit_Filter. Both are capped at 10 characters.
		if (txtDlrCode.length() >= 2) {
			if (txtDlrCode.getText().toString().contains("--")) {

				txtDlrCode
						.setFilters(new InputFilter[] { digitorletter_Filter,
								new InputFilter.LengthFilter(10) });
				txtDlrCode.setText("");
			} else {
				txtDlrCode.setFilters(new InputFilter[] { digit_Filter,
						new InputFilter.LengthFilter(10) });
			}
		}
	}

	/**
	 * Dispatches on the clicked view's id to save, open status, log out or close the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:

			// The confirmation path resets iValidateAV, then goes straight to isAllFieldsFill and
			// isValidEmail and sends both keys upper-cased. The direct path below first runs the
			// leading-zero and leading-space checks and sends the keys as typed.
			if(iValidateAV == 1){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			      builder.setMessage("You are upgrading with Lower edition than the actual edition running on the Customers PC.Are you sure. Please confirm.");
			      builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	iValidateAV = 0;
			            	if(isAllFieldsFill()){
			            		if(isValidEmail(txtCustEmail.getText().toString())){
			            			if(EPCustomProgressDialog.isInternetAvailable(context)){
					            		
					    				// The array order must match the indices
					    				// DoInBackgroundTask reads: url, old key, new key, dealer
					    				// code, customer number, name, mobile, email.
					    				String[] params = { "https://renewal-server.example/dlrrenewal/Android/AppTopUp.aspx", 
					    						txtOldKey.getText().toString().toUpperCase(),
					    						txtNewKey.getText().toString().toUpperCase(), DlrCode, 
					    						Cust_Number, txtCustName.getText().toString(),
					    						txtCustMob.getText().toString(), txtCustEmail.getText().toString()
					    						};
					    				new DoInBackgroundTask().execute(params);
									
				    			}else {
								Toast.makeText(getBaseContext(),
										"Internet connection is Unavailable.",
										Toast.LENGTH_LONG).show();
				    			}
	    		
	    					  }  
	    				}
	    			}
			      });
			      builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
				           // Clearing the new key first reruns the edition watcher while the old
				           // key is still present, which can set iValidateAV back to 1 (old "T-…"
				           // with an empty new key). The reset after both clears is what leaves it
				           // at 0.
				           txtNewKey.setText("");
				           txtOldKey.setText("");
				           iValidateAV = 0;
			            }
			        });
			      
			      AlertDialog dialog = builder.create();
			      builder.show();
        	}
			else if(txtCustMob.getText().toString().startsWith("0")){
				txtCustMob.setError("InValid Mobile Number");
			}
			
			else if(txtCustName.getText().toString().startsWith(" ")){
				txtCustName.setError("InValid Customer Name");
			}
			else if (isAllFieldsFill()) {
				if(isValidEmail(txtCustEmail.getText().toString())){
					if(EPCustomProgressDialog.isInternetAvailable(context)){
						
					// Same field order as the confirmed path, so DoInBackgroundTask reads both
					// alike.
					String[] params = { "https://renewal-server.example/dlrrenewal/Android/AppTopUp.aspx", 
							txtOldKey.getText().toString(),
							txtNewKey.getText().toString(), DlrCode, 
							Cust_Number, txtCustName.getText().toString(),
							txtCustMob.getText().toString(), txtCustEmail.getText().toString()
							};
					new DoInBackgroundTask().execute(params);
					
							}else {
						Toast.makeText(getBaseContext(),
								"Internet connection is Unavailable.",
								Toast.LENGTH_LONG).show();
						}
				
						} 
				 
				
				}

			break;
		case R.id.btnStatus:

			Intent intent = new Intent(context, TopUpStatusActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.btnLogOut:

			alertLogout();
			break;

		case R.id.btnExit:

			finish();
			
			break;
		}
	}

	/**
	 * Reads the form fields, so it must run before clearFields. It is called only from
	 * DoInBackgroundTask's success branch, where the fields still hold the submitted values.
	 */
	public void sqliteDB() {
		databaseHelper.insertData(txtOldKey.getText().toString(), txtNewKey.getText().toString(),
				txtCustName.getText().toString(), txtOfficeHome.getText().toString(),
				txtCustEmail.getText().toString(), txtCustMob.getText().toString(), "0", Local_Date, "");
	}

	/**
	 * A status of exactly "Done" shows the success image; any other status shows the alert icon.
	 */
	public void showCustomDialog(String str, String status) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_custom_alert_dialog);
		TextView textView = dialog.findViewById(R.id.txtTopup_alert);
		ImageView imageView = dialog.findViewById(R.id.imageView);
		Button button_OK = dialog.findViewById(R.id.button_yes);
		textView.setText(str);
		if(status.equals("Done"))
			imageView.setImageResource(R.drawable.success);
		else 
			imageView.setImageResource(R.drawable.ic_alert);
		dialog.show();
		button_OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void alertLogout() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();
		Button button_Yes = dialog.findViewById(R.id.button_yes);
		Button button_no = dialog.findViewById(R.id.button_no);
		button_Yes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clears the stored password and sets its status to false before returning to
				// registration. FLAG_ACTIVITY_CLEAR_TOP brings that screen forward and clears the
				// screens above it when it is already in the task.
				editSharedPreferencePassword("", false);
					Intent intent;
					
						intent = new Intent(context,
								RegistrationForActivationActivity.class);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					dialog.dismiss();
			}
		});

		button_no.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void editSharedPreferencePassword(String pass, boolean status) {
		SharedPreferences.Editor editor = sp_password.edit();
		editor.putString("Dealer_Password", pass);
		editor.putBoolean("Dealer_Password_Status", status);
		// commit writes synchronously, so the cleared password is stored before the next screen
		// starts.
		editor.commit();
	}

	/**
	 * Checks every field instead of stopping at the first failure, so each failing field shows its
	 * own error. Focus ends on the last failing field in the order name, email, old key, new key,
	 * mobile. Example: an empty name and a 7-digit mobile both get errors, focus lands on the
	 * mobile field, and the method returns false. The office/home field is not checked.
	 */
	public boolean isAllFieldsFill() {
		boolean a = true;
		if (txtCustName.length() <= 0) {
			txtCustName.setError(Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtCustName.requestFocus();
			a = false;
		} 
		
			if (txtCustEmail.length()<=0) {
				txtCustEmail.setError(Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
				txtCustEmail.requestFocus();
				a = false;
			} 
			
				
				if (txtOldKey.length() <= 0) {
					txtOldKey.setError(Html.fromHtml("<font color=#E91E63>Please Enter Old Key</font>"));
					txtOldKey.requestFocus();
					a = false;
				} else if (txtOldKey.length() < 12) {
					txtOldKey.setError(Html.fromHtml("<font color=#E91E63>Invalid Key</font>"));
					txtOldKey.requestFocus();
					a = false;
					// Moves the cursor to the end of the short key so typing continues there.
					int cursor = txtOldKey.length();
					Editable et = txtOldKey.getText();
					Selection.setSelection(et,cursor);
				}
					
						if (txtNewKey.length() <= 0) {
							txtNewKey.setError(Html.fromHtml("<font color=#E91E63>Please Enter New Key</font>"));
							txtNewKey.requestFocus();
							a = false;
						} else if (txtNewKey.length() < 12) {
							txtNewKey.setError(Html.fromHtml("<font color=#E91E63>Invalid Key</font>"));
							txtNewKey.requestFocus();
							a = false;
							int cursor = txtNewKey.length();
							Editable et = txtNewKey.getText();
							Selection.setSelection(et,cursor);
						}
				
			if (txtCustMob.length() <= 0) {
				txtCustMob.setError(Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
				txtCustMob.requestFocus();
				a = false;
			} else if (txtCustMob.length()<10) {
				txtCustMob.setError(Html.fromHtml("<font color=#E91E63>Invalid Mobile Number</font>"));
				txtCustMob.requestFocus();
				a = false;
				int cursor = txtCustMob.length();
				Editable et = txtCustMob.getText();
				Selection.setSelection(et,cursor);
			}

		return a;
	}

	public boolean isValidEmail(String target) {
		if (target.length() == 0) {
			return true;
		} else if (target.toString().trim()
				.matches("^[a-zA-Z0-9][a-zA-Z0-9\\_.]+@[a-zA-Z0-9_]+.[a-zA-Z0-9_.]+")) {
			return true;
		} else {
			txtCustEmail.setError(Html.fromHtml("<font color=#E91E63>Invalid Email ID</font>"));
			txtCustEmail.requestFocus();
			return false;
		}
	}
	
	
	/**
	 * Runs the top-up request off the main thread and reports the result on it, keeping a progress
	 * bar up while the request runs.
	 */
	private class DoInBackgroundTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
		}
		@Override
		protected String doInBackground(String... params) {
				
			try {
				// Indices follow the params array built in onClick.
				final String url = params[0];
				final String OldKey = params[1];

				final String NewKey = params[2];
				final String DlrCode = params[3];
				final String CustNo = params[4];


				final String CustName = params[5];
				final String CustMob = params[6];
				final String CustEmail = params[7];
				
				
				BasicHttpParams HttpParameter = new BasicHttpParams();
				// Allows 3 seconds to connect and 10 seconds of waiting for data on the socket.
				HttpConnectionParams.setConnectionTimeout(HttpParameter, 3000);
				HttpConnectionParams.setSoTimeout(HttpParameter, 10000);

				HttpClient httpClient = new DefaultHttpClient(HttpParameter);
				HttpPost httpPost = new HttpPost(url);

				List<NameValuePair> nameValuepairs = new ArrayList<NameValuePair>();
				nameValuepairs.add(new BasicNameValuePair("OldKey", OldKey));
				nameValuepairs.add(new BasicNameValuePair("NewKey", NewKey));
				nameValuepairs.add(new BasicNameValuePair("DlrCode", DlrCode));
				nameValuepairs.add(new BasicNameValuePair("CustNo", CustNo));
				nameValuepairs.add(new BasicNameValuePair("CustName", CustName));
				nameValuepairs.add(new BasicNameValuePair("CustMob", CustMob));
				nameValuepairs.add(new BasicNameValuePair("CustEmail", CustEmail));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuepairs));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				int iResponseCode = httpResponse.getStatusLine().getStatusCode();

				// Checking response
				if (iResponseCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream iStream = httpEntity.getContent();

					StringBuilder SBuilder = new StringBuilder();

					BufferedReader BReader = new BufferedReader(
							new InputStreamReader(iStream));

					String line = null;


					// readLine drops line endings, so a reply spanning several lines is joined
					// with no separator.
					while ((line = BReader.readLine()) != null) {
						SBuilder.append(line);
					}

					iStream.close();
					String output = SBuilder.toString();
					System.out.println("RESULT :" + output);
					return output;
				} else {
					return null;
				}
			} catch (IOException e) {
				return null;
			}
			

		}	@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				if (result != null) {
					try {
						// "#NPAV#" marks success: the marker is stripped and the remaining text is
						// shown to the user. "#Error#" marks a server-side failure and is shown
						// the same way. Any other reply gets a generic message.
						if (result.contains("#NPAV#")) {
							result = result.replace("#NPAV#", "");
							// Saved locally before clearFields, because sqliteDB reads the form
							// fields.
							sqliteDB();
							databaseHelper.updateLocalStatus(Status);
							
							showCustomDialog(result,"Done");
							clearFields();
							

						} else if (result.contains("#Error#")) {
							result = result.replace("#Error#", "");
							showCustomDialog(result,"Error");
							
						} else {

							showCustomDialog("Unknown Error in APP.", "Error");
						}

					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Couldn't connect to server",
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Couldn't connect to server", Toast.LENGTH_LONG)
							.show();
				}
				
			} catch (Exception e) {
			} finally {
				try {
					// Runs in finally, so the progress bar is dismissed on every outcome,
					// including exceptions thrown above.
					EPCustomProgressDialog.dismissProgressBar();
				} catch (Exception e2) {
				}
			}

		}

	}

	/**
	 * Must run before any view field is used; onCreate calls it before the extras branch.
	 */
	public void findAllViewById() {
		btnSave = findViewById(R.id.btnSave);
		btnStatus = findViewById(R.id.btnStatus);
		btnLogOut = findViewById(R.id.btnLogOut);
		btnExit = findViewById(R.id.btnExit);

		txtDlrCode = findViewById(R.id.txtDlrCode);
		txtCustName = findViewById(R.id.txtCustName);

		txtOfficeHome = findViewById(R.id.txtOfficeHome);
		txtCustMob = findViewById(R.id.txtCustMob);
		txtCustEmail = findViewById(R.id.txtCustEmail);
		txtOldKey = findViewById(R.id.txtOldKey);
		txtNewKey = findViewById(R.id.txtNewKey);
	}
	
	public void clearFields(){
		// The old key is cleared before the new key, so the edition watcher sees an empty old key
		// and iValidateAV ends at 0.
		txtOldKey.setText("");
		txtNewKey.setText("");
		txtCustName.setText("");
		txtCustEmail.setText("");
		txtCustMob.setText("");
		txtOfficeHome.setText("");
	
	}

	// Each filter accepts the input as soon as one character in it is allowed
	public static final InputFilter digitorletter_Filter = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			for (int i = start; i < end; i++) {
					
				// Returning null keeps the inserted text unchanged, and "" drops the whole
				// inserted chunk. Example: pasting "-?" keeps both characters because '-' is
				// allowed. For a deletion the source is empty, the loop does not run, and
				// returning "" leaves the deletion in place.
				if (Character.isLetterOrDigit(source.charAt(i)) || source.charAt(i) == '-') {
					
					return null;
				}

				
			}
			return "";
		}
	};

	public static final InputFilter letter_filter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			for (int i = start; i < end; i++) {
				// Letters and space characters are allowed; the same whole-chunk rule applies, so
				// "a1" is kept because 'a' is a letter.
				if (Character.isLetter(source.charAt(i))
						|| Character.isSpaceChar(source.charAt(i)))
					return null;
			}
			return "";
		}
	};

	public static final InputFilter digit_Filter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			for (int i = start; i < end; i++) {
				// Digits only; pasting "x5" is kept whole because of the '5'.
				if (Character.isDigit(source.charAt(i)))
					return null;
			}
			return "";
		}
	};

	public static final InputFilter hexadecimalNumber = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			for (int i = start; i < end; i++) {
				// Digits pass directly, and letters pass through isHexaDecimal.
				if (Character.isDigit(source.charAt(i)) || isHexaDecimal(source.charAt(i)))
					return null;
			}
			return "";
		}
	};

	/**
	 * True only for A to F in either case; digits are handled by the caller.
	 */
	public static boolean isHexaDecimal(char toCheck) {
		final boolean result;
		switch (toCheck) {
		case 'A':
		case 'a':
		case 'B':
		case 'b':
		case 'C':
		case 'c':
		case 'D':
		case 'd':
		case 'E':
		case 'e':
		case 'F':
		case 'f':
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	public void getDateTime() {
		// K is the hour from 0 to 11 and m is minutes without padding. Example: 15:05 formats its
		// time part as "3:5 PM", and 12:30 as "0:30 PM".
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy K:m a",
				Locale.getDefault());
		Local_Date = dateFormat.format(new Date());

	}

	/**
	 * Shows the top-up help layout; its decline button only closes the dialog.
	 */
	public void showAlertDialog() 
	{
		
		final Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.topup_help);
		dialog.show();
		
		// if decline button is clicked, close the custom dialog
		Button declineButton = dialog.findViewById(R.id.declineButton);
		declineButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
	}

	public void getCount() {
		// Writes only while the stored "Count" is 0 or 1 (or absent, read as 0). The value written
		// is COUNT before the post-increment: with COUNT at 0 the first call stores 0 and leaves
		// COUNT at 1.
		int count = sp_count.getInt("Count", 0);

		if (count <= 1) {
			SharedPreferences.Editor editor_help = sp_count.edit();
			editor_help.putInt("Count", COUNT++);
			editor_help.commit();
		}
	}

	/**
	 * Sends the new and old keys as a Volley POST. Volley delivers the response on the main
	 * thread, so the listener can update views and open dialogs directly.
	 */
	public void checkKeyDetails(final Context mContext, final String New_Key, final String Old_Key) {

		// String Request initialized
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://license-server.example/actN/isMulPcsKey.asp",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						
						response1=response;
						System.out.println("response :"+response);
						
						// The first character decides the branch: "Y" may open showKeyInfoDialog,
						// and "N" does nothing.
						result = response.substring(0, 1);
						System.out.println("result :"+result);

						if (result.equals("Y"))
						
						{	
						if(response.contains("Y#")){
							
							// Every "Y#" is removed before splitting on '#', so data[0] is the day
							// count. Example: "Y#45#NF#…" gives data[0] = "45", and since 45 is at
							// least 30 the validity message quotes 45 days; a count of 12 shows
							// the multi-PC message instead.
							String data[] = response.replace("Y#" , "").split("\\#");
							String days = data[0].trim().toString();
							int day = Integer.parseInt(days);
							System.out.println("days :"+day);
							
							
							if(day >= 30){
								
								String alert="Previous Key is valid till " + days + " days. Validity of previous key will be lost on activation of new key. Do you want to continue?";
								showKeyInfoDialog(alert);
							}else{
								showKeyInfoDialog("This Key is from Multi-PC set.\nDo you want to continue?");
							}
						}
						
					}
						else if(result.equals("N")){

							
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Error in request
						Toast.makeText(mContext, "Error : " + error.getMessage(), Toast.LENGTH_SHORT).show();
						

					}
				})
		// Request Type Post

		{

			// Request Post parameters overrides
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The new key and old key go under these two field names, in the same order as the
				// method's parameters.
				params.put("sw9qi3q3vzb3x8z", New_Key);
				params.put("k6sd3w9a2f5qa6l", Old_Key);

				return params;

			};

		};

		// Builds a new request queue for each call and queues the request on it.
		Volley.newRequestQueue(mContext).add(stringRequest);

	}
	
	
	/**
	 * Shows the given text with Yes and No buttons. Yes parses response1 again, and No replaces
	 * the new key.
	 */
	private void showKeyInfoDialog(String info) {
		
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_key_alert);
		
		TextView txtKeyInfo = dialog.findViewById(R.id.txtKeyInfo);
		Button yes = dialog.findViewById(R.id.button_yes);
		Button no = dialog.findViewById(R.id.button_no);
		
		txtKeyInfo.setText(info);
		
		dialog.show();

		yes.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				
				// With data[1] equal to "NF", the form is filled from fixed positions: office/home
				// from data[2], name from data[3], email from data[4], mobile from data[5].
				// data[9] is read into date but not placed in any field. Any other data[1] only
				// closes the dialog.
				if(response1.contains("Y#")){
					
					String data[] = response1.replace("Y#" , "").split("\\#");
					String freshKey = data[1].trim().toString();
					System.out.println("freshKey :"+freshKey);
					
					
					if(freshKey.equals("NF")){
					txtOfficeHome.setText((data[2]).trim().toString());
					System.out.println("result2 :"+data[2].trim());
					txtCustName.setText((data[3]).trim().toString());
					System.out.println("result2 :"+data[3].trim());
					txtCustEmail.setText((data[4]).trim().toString());
					System.out.println("result2 :"+data[4].trim());
					txtCustMob.setText((data[5]).trim().toString());
					System.out.println("result2 :"+data[5].trim());
					String date = (data[9]).trim().toString();
					System.out.println("result2 :"+date);
					}else{
						
						dialog.dismiss();
					}
			}
				dialog.dismiss();
			}
		});
		
		no.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				// Setting "E-" runs both new-key watchers. At two characters no check starts, but
				// the edition watcher recomputes iValidateAV; for example an old key "T-…" now
				// gives 1.
				txtNewKey.setText("E-");
				dialog.dismiss();
			}
		});
	}
	

/**
 * Looks up customer details for an old key and fills the name, email and mobile fields. It shows
 * no progress bar, unlike DoInBackgroundTask.
 */
private class getCustomerDetails extends AsyncTask<String, Void, String> {
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		
		@Override
		protected String doInBackground(String... params) {

			try {
				final String url = params[0];
				final String keynum = params[1];

				BasicHttpParams HttpParameter = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(HttpParameter, 3000);
				HttpConnectionParams.setSoTimeout(HttpParameter, 10000);

				HttpClient httpClient = new DefaultHttpClient(HttpParameter);
				HttpPost httpPost = new HttpPost(url);

				List<NameValuePair> nameValuepairs = new ArrayList<NameValuePair>();
				// The key is sent as the single form field "txtKeyNo".
				nameValuepairs
						.add(new BasicNameValuePair("txtKeyNo", keynum));
				

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuepairs));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				int iResponseCode = httpResponse.getStatusLine()
						.getStatusCode();

				// Checking response
				if (iResponseCode == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream iStream = httpEntity.getContent();

					StringBuilder SBuilder = new StringBuilder();

					BufferedReader BReader = new BufferedReader(
							new InputStreamReader(iStream));

					String line = null;

					while ((line = BReader.readLine()) != null) {
						SBuilder.append(line);
					}

					iStream.close();
					String output = SBuilder.toString();
					System.out.println("RESULT :" + output);
					return output;
				} else {
					return null;
				}
			} catch (IOException e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				if (result != null) {

					try {
						// A reply starting with '#' but not ending with it holds data split on
						// '$', read from the end. Example: six parts p0 to p5 give name p3, email
						// p2 and mobile p1. A reply with '#' at both ends is shown whole as an
						// error.
						if (result.startsWith("#") && !result.endsWith("#")) {
							String arrData[] = result.split("\\$");
							String name = arrData[arrData.length - 3];
							txtCustName.setText(name);

							// The name is set untrimmed, while email and mobile are trimmed. A
							// reply with fewer than five parts throws here and ends in the
							// "Something went wrong" toast.
							name = arrData[arrData.length - 4].trim();
							txtCustEmail.setText(name.toString());

							name = arrData[arrData.length - 5].trim();
							txtCustMob.setText(name.toString());

						} else if (result.startsWith("#") && result.endsWith("#")) {
							showCustomDialog(result,"Error");
						} else {
							showCustomDialog("Unknown Error in APP.", "Error");
						}

					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Something went wrong", Toast.LENGTH_LONG)
								.show();
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Couldn't connect to server", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
			}

		}

	}
	
}
