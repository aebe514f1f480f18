/*
 * Lets a dealer send free-text feedback on one of two topics, and log out. The dealer code comes
 * from the DealerPasswordRemember preferences and is shown on screen, and typing updates a
 * remaining-character counter. Submit picks the act value from the checked radio button and posts
 * code, text and act as a form in the PostDealerFeedback background task. Its onPostExecute shows
 * the server's reply or an error and hides the progress bar. Logout asks for confirmation, clears
 * the stored password and opens the registration screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DealerFeedbackActivity extends Activity {

	Button btnSubmit, btnCancel, btnLogout;
	TextView txtDlrCode, txtCountCharactor;
	Context context = this;

	EditText txtDealerFeedback;

	RadioButton radioRegardingNetProtectorAntivirus, radioRegardingThisApplication;
	RadioGroup radioGroup;

	SharedPreferences sp_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView, and its layout set with
		// setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dealer_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_common_title);

		txtDlrCode = findViewById(R.id.txtDlrCode);
		txtCountCharactor = findViewById(R.id.txtCountCharacter);

		txtDealerFeedback = findViewById(R.id.txtDealerFeedback);

		btnSubmit = findViewById(R.id.btnPostDealerFeedback);
		btnCancel = findViewById(R.id.btnCancel_DealerFeedback);
		btnLogout = findViewById(R.id.btnLogOut);

		radioGroup = findViewById(R.id.radioGroupFeedbackType);
		radioRegardingNetProtectorAntivirus = findViewById(R.id.radioRegardingNetProtectorAntivirus);
		radioRegardingThisApplication = findViewById(R.id.radioRegardingApps);

		sp_password = getSharedPreferences("DealerPasswordRemember", Activity.MODE_PRIVATE);
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());

		txtDealerFeedback.addTextChangedListener(new TextWatcher() {
			
			// Counts down from 245: 200 typed characters show 45. The value is not clamped, so
			// past 245 characters it shows a negative number.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Show the remaining characters
				txtCountCharactor.setText(""+(245-txtDealerFeedback.length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btnPostDealerFeedback:
			// The trimmed check rejects whitespace-only text, but the untrimmed text is what gets
			// sent.
			if (txtDealerFeedback.getText().toString().trim().length() > 0) {
				if (txtDealerFeedback.length() > 0) {
					// act is "0" for the first option and "1" for the second; with neither checked
					// nothing is sent and no message appears. The text is prefixed with BYAPK and
					// a comma.
					if (radioRegardingNetProtectorAntivirus.isChecked()) {
						new PostDealerFeedback().execute(
								getResources().getString(R.string.domain_name)
										+ "dlrfeedback.aspx",
								sp_password.getString("Code", ""),
								"BYAPK" + ","
										+ txtDealerFeedback.getText().toString(),
								"0");
					} else if (radioRegardingThisApplication.isChecked()) {
						new PostDealerFeedback().execute(
								getResources().getString(R.string.domain_name)
										+ "dlrfeedback.aspx",
								sp_password.getString("Code", ""),
								"BYAPK" + ","
										+ txtDealerFeedback.getText().toString(),
								"1");
					}
				} else {
					Toast.makeText(context, "Please Give Some Feedback",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(context, "Please Give Some Feedback",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btnCancel_DealerFeedback:
			finish();
			break;

		case R.id.btnLogOut:
			alertLogout();
			break;

		default:
			break;
		}
	}

	// To Post The Feedback
	private class PostDealerFeedback extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			EPCustomProgressDialog.showProgressBar(context, "Submitting feedback to server.", false);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = new String();
			try {

				// params are url, dealer code, feedback text and act, in the order onClick passes
				// them.
				HttpPost httppost = new HttpPost(params[0]);
				HttpParams httpParameters = new BasicHttpParams();
				// Set Timeout
				int timeoutConnection = 3000;
				// Connecting gives up after 3 seconds and reading after 10 seconds without data; a
				// timeout raises an IOException and so yields null.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("dlrcode",
						params[1].toString()));
				nameValuePair.add(new BasicNameValuePair("dlrfeedback",
						params[2].toString()));
				nameValuePair.add(new BasicNameValuePair("act", params[3]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200, and any IOException, returns null, which
				// onPostExecute reports as a connection failure; a 200 body is returned as text
				// whatever it contains.
				if (responseStatusCode == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity());
				} else {
					return null;
				}
				return result;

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
						// The raw response body becomes the toast, and the text box is cleared
						// only when a body came back.
						Toast.makeText(context, result.toString(),
								Toast.LENGTH_LONG).show();
						txtDealerFeedback.setText("");
					} catch (Exception e) {
						Toast.makeText(context, "Couldn't connect to server",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "Couldn't connect to server",
							Toast.LENGTH_SHORT).show();
				}
			} finally {
				// Dismissal sits in finally so the progress bar is hidden on every outcome; any
				// exception it throws is ignored.
				try {
					EPCustomProgressDialog.dismissProgressBar();
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Overwrites the stored password and its status flag; the Code entry is left in place, and
	 * commit writes synchronously.
	 */
	public void editSharedPreferencePassword(String password, boolean status) {
		SharedPreferences.Editor sEdit = sp_password.edit();
		sEdit.putString("Dealer_Password", password); // password
		sEdit.putBoolean("Dealer_Password_Status", status); // password status
		sEdit.commit();

	}

	public void alertLogout() {

		final Dialog dialog = new Dialog(context);
		// Logout dialog layout
		dialog.setContentView(R.layout.layout_logout);
		// Set dialog title
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();
		// Buttons
		Button yesButton = dialog.findViewById(R.id.button_yes);
		Button noButton = dialog.findViewById(R.id.button_no);
		// if yes is clicked, clear the saved password and go to registration
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clears the password to empty with status false. With CLEAR_TOP, an existing
				// registration activity in the task is brought forward and those above it are
				// finished.
				editSharedPreferencePassword("", false);

				Intent intent = new Intent(context, RegistrationForActivationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close dialog
				dialog.dismiss();
			}
		});

	}
}
