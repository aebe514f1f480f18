/*
 * Shows a dealer's score, fetched from a web service, and remembers the last score and date seen
 * on this device. onCreate takes the dealer code from the launching intent and fills the "last
 * seen" labels from the "DealerScoreLastSeen" preferences. A click on btnViewScore runs
 * getDlrCodeScore, which builds a password from the code and starts DoInBackgroundTask. The task
 * posts the code and password off the UI thread, then shows the reply and saves it through
 * LastSeenData. onStart must run before any click, because getDlrCodeScore reads newTask's status.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class DealerScoreActivity extends Activity {
	Button btnViewScore;
	TextView txtDlrcode, txtDlrScore, txtDlrScoreLastseen, txtDateLastseen;

	String dlrCode = "";
	Context context = this;
	// Create a Shared Preference variable
	SharedPreferences sp;
	/**
	 * Preference keys in "DealerScoreLastSeen": the last score text shown, and the date it was
	 * seen as "dd-MMM-yyyy" text.
	 */
	public static final String KEY_DLR_SCORE_LAST = "DlrScore_Last_Seen";
	public static final String KEY_DATE_LAST = "Date_Last_Seen";
	public static final Calendar c = Calendar.getInstance();
	
	/**
	 * Created in onStart so it is never null on the first click; getDlrCodeScore replaces it
	 * before each run, because an AsyncTask instance can be executed only once.
	 */
	public DoInBackgroundTask newTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dlr_score);
		// Mapping Elements
		btnViewScore = findViewById(R.id.btnViewScore);
		txtDlrcode = findViewById(R.id.txtdlrCodeonInbox);
		txtDlrScore = findViewById(R.id.txtDlrScore);
		txtDlrScoreLastseen = findViewById(R.id.txtDlrScoreLastseen);
		txtDateLastseen = findViewById(R.id.txtDateLastseen);

		Bundle extras = getIntent().getExtras();
		// The intent must carry a "DlrCode" extra. Only the label is upper-cased; dlrCode keeps
		// its original case, and that is the value sent to the server.
		dlrCode = extras.getString("DlrCode");
		txtDlrcode.setText(dlrCode.toUpperCase());

		// Display Last Seen data
		sp = getSharedPreferences("DealerScoreLastSeen", Context.MODE_PRIVATE);
		// Shows "Not Seen Yet" until LastSeenData has saved a score at least once.
		txtDlrScoreLastseen.setText(sp.getString(KEY_DLR_SCORE_LAST,
				"Not Seen Yet"));
		// Format date String
		SimpleDateFormat fmtOut = new SimpleDateFormat("dd-MMM-yyyy");
		try {
			// The stored text is parsed with the lenient Date(String) rules. When parsing throws,
			// including for the empty default before anything is saved, the catch leaves the label
			// blank.
			Date date = new Date(sp.getString(KEY_DATE_LAST, ""));
			txtDateLastseen.setText(fmtOut.format(date));
		} catch (Exception e1) {
			txtDateLastseen.setText("");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Gives each visible session an idle task, so the status check in getDlrCodeScore has an
		// object to query.
		newTask = new DoInBackgroundTask();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnViewScore:
			getDlrCodeScore(
					"https://activation.dealer-portal.example/AndroidDealerActionAPP/dlrscore.aspx",
					dlrCode);
			break;
		default:
			break;
		}
	}

	public void getDlrCodeScore(String url, String dlrCode) {
		// Pre passing values
		String genPassword;
		// Connectivity is checked first; when offline, only a toast is shown and no task starts.
		if (EPCustomProgressDialog.isInternetAvailable(context)) {
			try {
				// preparing concatenated password for web service.
				char c1 = dlrCode.charAt(0);
				char c2 = dlrCode.charAt(2);
				// Example: for code "ab12", c1 is 'a' and c2 is '1', and each is placed between
				// the fixed text pieces.
				genPassword = "<PASSWORD_PART_1>" + c1 + "<PASSWORD_PART_2>" + c2 + "<PASSWORD_PART_3>";
				// The order matters: doInBackground reads index 0 as the URL, 1 as the "dlrcode"
				// field and 2 as the "password" field.
				final String[] valueToTake = new String[3];
				valueToTake[0] = url;
				valueToTake[1] = dlrCode;
				valueToTake[2] = genPassword;
				
				// While a request is running, another click only shows the progress indicator
				// again, so no parallel request starts. A pending or finished task is replaced
				// with a fresh one.
				if (newTask.getStatus() == AsyncTask.Status.RUNNING) {
					EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
				} else {
					newTask = new DoInBackgroundTask();
					// execute the new task
	                newTask.execute(valueToTake);
				}
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this, "Internet connection is Unavailable", Toast.LENGTH_SHORT).show();
			
		}
	}

	/**
	 * Saves the score currently in txtDlrScore together with today's date. onPostExecute must set
	 * the score text before calling this. commit writes synchronously, so reading the value back
	 * below returns what was just stored.
	 */
	public void LastSeenData() {
		java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
		SimpleDateFormat fmtOut = new SimpleDateFormat("dd-MMM-yyyy");
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(KEY_DLR_SCORE_LAST, txtDlrScore.getText().toString());
		ed.putString(KEY_DATE_LAST, fmtOut.format(date));
		ed.commit();
		txtDlrScoreLastseen.setText(sp.getString(KEY_DLR_SCORE_LAST,
				"Not Seen Yet"));
		try {
			txtDateLastseen.setText(fmtOut.format(date));
		} catch (Exception e1) {
			txtDateLastseen.setText("");
		}
	}
	
	
	/**
	 * Flow: onPreExecute shows progress on the UI thread, doInBackground posts the form and
	 * returns the body or null, and onPostExecute parses the reply and always dismisses the
	 * progress.
	 */
	private class DoInBackgroundTask extends AsyncTask<String, Void, String> {
		// can use UI thread here
		protected void onPreExecute() {
			super.onPreExecute();
			EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
		}

		// automatically done on worker thread (separate from UI thread)
		protected String doInBackground(final String... dlrData) {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established. The default value is zero, that means the
				// timeout is not used.
				int timeoutConnection = 3000;
				// Connect timeout is 3 s and read timeout is 10 s. Either timeout raises an
				// IOException, so the method returns null.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds
				// which is the timeout for waiting for data.
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				
				HttpPost post = new HttpPost(dlrData[0]);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("dlrcode", dlrData[1]));
				nameValuePairs.add(new BasicNameValuePair("password", dlrData[2]));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(post);
				// Only an HTTP 200 body is returned. Any other status gives null, which
				// onPostExecute reports as "Couldn't connect to server".
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());
					httpClient.getConnectionManager().shutdown();
					System.out.println("result : " + result);
					return result;
				}
				httpClient.getConnectionManager().shutdown();
				return null;
			} catch (IOException e) {
				return null;
			}
		}
		// can use UI thread here
		// Display the score from the server response
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					String[] res = null;
					// A reply of "+#87" splits into ["+", "87"], so 87 is shown and saved. Any
					// other first piece shows "Data is Not Available". A bare "+" makes res[1]
					// throw, which the catch reports as a connection failure.
					res = result.split("#");
					if (res[0].equalsIgnoreCase("+")) {
						txtDlrScore.setText(res[1]);
						LastSeenData();
					} else {
						Toast.makeText(getApplicationContext(),
								"Data is Not Available", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Couldn't connect to server", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Couldn't connect to server", Toast.LENGTH_SHORT)
						.show();
			} finally {
				// Runs on every branch, so the indicator from onPreExecute is always closed.
				try {
					EPCustomProgressDialog.dismissProgressBar();
				} catch (Exception e) {
				}
			}
		}

	}


}
