/*
 * Shows the dealer's main menu: onCreate binds the views, reads the dealer code and the last seen
 * score from several SharedPreferences files, opens a DatabaseHelper, and starts a timer that
 * blinks the reward-point text once a second. Most taps go through onClick(View), which either
 * starts another activity or runs one of three AsyncTask subclasses. Each task POSTs the dealer
 * code and a password to a server page, then parses a '#'- or '$'-separated reply on the UI
 * thread. Three near-identical routines build a token from today's day, the '#'-padded dealer code
 * and the month, XOR it with a key string, Base64-encode it, and send it in a URL or a Volley JSON
 * request. The members share dlrCode, the preference handles set in onCreate, and newTask, which
 * onStart creates before getDlrCodeScore reads its status.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealerPortalMenuActivity extends Activity {

	/**
	 * Holds the activity itself so inner listeners, dialogs and tasks can use it as their Context.
	 */
	Context context = this;
	Button buttonProfile, button_Refresh, btnGet_Help, btnOnlineBuy,
			btnDoc_Tracker, btnTemplates, btnSchemeKeys, btnTopUp,btnLogOut,btnReward_Point_History,
			btnCheckBatch, btnAboutUs, btnDlrOffers, btnViewRewardKey, btnRenewalCount, btnAddEnggMobNo,btnViewLocalContactNumber,
			btnLastActivatedKeys,btnOrderNPAVPacks,btnReactivateKey,btnDealerRequestRemoteSupport,
			btnSchemeTemplate,btnDealerPriceList,btnView_Customer_Details;
	/**
	 * Declared as a TextView; onClick handles its id R.id.btnCheck_Keys_Status like the buttons.
	 */
	TextView btn_Check_Key_Status;
	Button button_Bday;
	TextView textCurrentScore, textRewardPoint, txtDateLastseen, txtDlrcode;

	/**
	 * Upper-cased dealer code read in onCreate; it stays empty when no "Code" is stored, and then
	 * the online-buy case does nothing.
	 */
	String dlrCode = "";
	/**
	 * Static handles assigned in onCreate; a non-empty "Dlr_Bday" in sp_bday hides the birthday
	 * button.
	 */
	public static SharedPreferences sp, sp_bday;
	/**
	 * One preference file per purpose, each opened in onCreate; sp_password holds both the dealer
	 * code and "Dealer_Password", which several branches check to decide whether the dealer is
	 * logged in.
	 */
	SharedPreferences sp_password, sp_rewardKey,
			sp_last_Three_Month_count, sp_last_Three_Month_DayWise_Count,
			sp_TotalRewardCount, sp_score,sp_count;
	AlertDialog.Builder alertBuilder;

	/**
	 * The score-fetch task. onStart replaces it on every start, and getDlrCodeScore reads its
	 * status first, so it must not be null when a refresh runs.
	 */
	public DoInBackgroundTask newTask;

	// Keywords for storing last three month Count and Last selected month
	public static final String Prev_Month = "Prev_Month";
	/**
	 * These keys hold "a-b-c" strings built from the renewal reply; onResume shows the third piece
	 * of Cur_Month.
	 */
	public static final String Cur_Month = "Current_Month";
	public static final String Next_Month = "Next_Month";
	/**
	 * Index of the month last chosen on the renewal screen; the renewal-count case resets it to 0
	 * before opening that screen.
	 */
	public static final String LAST_SELECTED_MONTH = "Last_Selected_month";
	/**
	 * Captured once when the class loads, so the renewal-count check reads the month of that
	 * moment, not the month of the click.
	 */
	public static final Calendar c = Calendar.getInstance();
	/**
	 * Three-letter upper-case names indexed 0 to 11, matching Calendar.MONTH; onClick compares
	 * them with the stored Cur_Month prefix.
	 */
	public static String[] months = new String[] { "JAN", "FEB", "MAR", "APR",
			"MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	/**
	 * JSON body built by xorDlrCode and handed to makeJsonObjReq.
	 */
	JSONObject jsonObject;
	/**
	 * Key number from the latest element of a successful key-free reply.
	 */
	String KeyNo = "";
	/**
	 * Volley queue; makeJsonObjReq creates a new one on every call.
	 */
	RequestQueue queue;

	/**
	 * Today's date parts, overwritten by xorDlrCode and getBase64EXOR each time they build a
	 * token.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Static helper over the "RenewalCustomerInformation" database, opened in onCreate.
	 */
	public static DatabaseHelper databaseHelper;
	// Keywords for storing Dlr Details
	public static final String DLR_CODE = "Code";
	public static final String DLR_FIRM_NAME = "FirmName";
	public static final String DLR_CITY = "City";
	public static final String DLR_DISTRICT = "District";
	public static final String DLR_STATE = "State";
	public static final String DLR_MOB_NO = "MobNo";
	public static final String DLR_EMAIL = "Email";
	/**
	 * Static toggle shared by every Updater: true means the next tick paints the text white, false
	 * means black.
	 */
	static boolean flag = true;
	/**
	 * Drives Updater; created in onCreate and cancelled in onDestroy.
	 */
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, because Android
		// rejects feature requests once content is added; the title layout is filled in right
		// after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dlr_portal_menu);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_menu_title_bar);

		// Has to run before the labels below are set, since it assigns txtDlrcode,
		// textCurrentScore and the other view fields.
		findViewByIDAll();
		// Open the database helper
		databaseHelper = new DatabaseHelper(this,
				"RenewalCustomerInformation", null, DatabaseHelper.DATABASE_VERSION);
		databaseHelper.open();

		sp_bday = getSharedPreferences("DealerBday", Context.MODE_PRIVATE);
		sp_password = getSharedPreferences("DealerPasswordRemember",
				Context.MODE_PRIVATE);
		sp_rewardKey = getSharedPreferences("DealerRewardKeyCount",
				Context.MODE_PRIVATE);
		sp_TotalRewardCount = getSharedPreferences("DealerTotalRewardCount",
				Context.MODE_PRIVATE);
		sp_last_Three_Month_count = getSharedPreferences(
				"LastThreeMonthCount", Context.MODE_PRIVATE);
		sp_last_Three_Month_DayWise_Count = getSharedPreferences(
				"LastThreeMonthDayWiseCount", Context.MODE_PRIVATE);

		// Shows the stored code upper-cased, or an empty label when none is stored.
		txtDlrcode.setText(sp_password.getString("Code", "").toUpperCase());

		sp = getSharedPreferences("DealerInfo", Context.MODE_PRIVATE);
		sp_score = getSharedPreferences("DealerScoreLastSeen",
				Context.MODE_PRIVATE);
		// Shows the score saved by LastSeenData, or "Not Seen Yet" before the first refresh.
		textCurrentScore.setText(sp_score.getString("DlrScore_Last_Seen",
				"Not Seen Yet"));

		dlrCode = sp_password.getString("Code", "").toUpperCase();
		System.out.println("dlrCode :" + dlrCode);
		// Output pattern: two-digit day, short month name and four-digit year, the same pattern
		// LastSeenData writes.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

		try {
			// Parses the stored text with the legacy Date(String) constructor. An empty or
			// unparsable value throws, and the catch then leaves the label blank.
			Date dateGet = new Date(sp_score.getString("Date_Last_Seen", ""));
			txtDateLastseen.setText(df.format(dateGet));
		} catch (Exception e) {

			txtDateLastseen.setText("");
		}
		timer = new Timer();
		// The first tick comes after one second and then every second, so the reward text
		// alternates white and black with a two-second cycle.
		timer.schedule(new Updater(textRewardPoint), 1000, 1000);
		// Once a birthday is stored, the button that opens DealerBdayActivity is hidden.
		if (!sp_bday.getString("Dlr_Bday", "").equals("")) {
			button_Bday.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so Updater no longer posts colour changes to the views of a
		// destroyed activity.
		timer.cancel();
	}

	public void getDlrCodeScore(String url, String code) {
		// When there is no connection it only shows a toast and starts no request.
		if (EPCustomProgressDialog.isInternetAvailable(context)) {
			try {

				// Parameters for DoInBackgroundTask: URL, code, and a password made of fixed
				// pieces around the code's first and third characters. A code shorter than three
				// characters makes charAt throw, the empty catch absorbs it, and nothing is sent.
				String params[] = { url, code,
						"<PWD_PART_1>" + code.charAt(0) + "<PWD_PART_2>"
								+ code.charAt(2) + "<PWD_PART_3>" };
				// execute the task
				if (newTask.getStatus() == AsyncTask.Status.RUNNING) {
					// While a fetch is still running, a second tap only shows the progress bar
					// again instead of starting another request.
					EPCustomProgressDialog.showProgressBar(context,
							"Loading...", false);
				} else {
					// An AsyncTask instance can execute only once, so a finished or pending task
					// is replaced with a fresh one before execute.
					newTask = new DoInBackgroundTask();
					newTask.execute(params);
				}
			} catch (Exception e) {

			}
		} else {
			Toast.makeText(this, "Internet connection is Unavailable",
					Toast.LENGTH_SHORT).show();
		}

	}

	// save last seen data in shared preferences
	public void LastSeenData() {
		/** Last Time Seen Values */
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
		// Saves the score now shown and today's date under the keys onCreate reads, so the next
		// launch shows them; DoInBackgroundTask calls this after writing a "+" reply's score into
		// textCurrentScore.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		Editor editorScore = sp_score.edit();
		editorScore.putString("DlrScore_Last_Seen", textCurrentScore.getText()
				.toString());
		editorScore.putString("Date_Last_Seen", df.format(currentDate));
		// commit writes synchronously, so the read just below sees the new score.
		editorScore.commit();
		// Reads the score back from the preferences, so the label shows exactly what was stored.
		textCurrentScore.setText(sp_score.getString("DlrScore_Last_Seen",
				"Not Seen Yet"));
		try {

			txtDateLastseen.setText(df.format(currentDate));
		} catch (Exception e) {

			txtDateLastseen.setText("");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Creates a fresh task on every start so getDlrCodeScore never finds newTask null. A task
		// still running from before is no longer tracked once this field is overwritten.
		newTask = new DoInBackgroundTask();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count replaces the button text only when positive; otherwise the text from the
		// layout stays.
		if (sp_rewardKey.getInt("rewardKeyCount", 0) > 0) {
			btnViewRewardKey.setText(sp_rewardKey.getInt(
					"rewardKeyCount", 0)
					+ "  ");
		}

		btnViewRewardKey.setTextColor(Color.parseColor("#445383"));
		try {
			SharedPreferences spMonthCount = getSharedPreferences(
					"LastThreeMonthCount", MODE_PRIVATE);
			// Cur_Month is stored as three '-'-joined pieces; for example "JAN-p-12" gives "12". A
			// stored value with fewer than three pieces makes the index throw, the empty catch
			// absorbs it, and the label keeps its old text.
			String current_Month = spMonthCount.getString(Cur_Month, " - - -")
					.split("-")[2];
			btnRenewalCount.setText(current_Month + "  ");
			btnRenewalCount.setTextColor(Color.parseColor("#445383"));
		} catch (Exception e) {

		}

		// The reward-point badge appears only when the count is positive and a password is stored;
		// logout clears that password.
		if (getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE)
				.getInt("rewardKeyCount", 0) > 0) {
			if (!sp_password.getString("Dealer_Password", "").equals("")) {
				textRewardPoint.setVisibility(View.VISIBLE);
				textRewardPoint
						.setText("" + getSharedPreferences(
								"DealerRewardKeyCount", Context.MODE_PRIVATE)
								.getInt("rewardKeyCount", 0));
			}
		}

	}

	// this method use for logout
	public void alertLogout() {

		// Asks for confirmation. Yes clears the stored password and its status flag, then opens
		// registration with CLEAR_TOP; No only closes the dialog.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();
		Button buttonYes = dialog.findViewById(R.id.button_yes);
		Button buttonNo = dialog.findViewById(R.id.button_no);

		buttonYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With the password cleared, onResume no longer shows the reward badge and the
				// reward-point tap does nothing.
				editSharedPreferencePassword("", false);
				Intent in = new Intent(context,
						RegistrationForActivationActivity.class);
				// CLEAR_TOP removes the activities above an existing
				// RegistrationForActivationActivity in the task, if there is one.
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);

			}
		});

		buttonNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * TimerTask that flips one TextView between white and black. Because flag is static, every
	 * Updater instance shares the same phase.
	 */
	private static class Updater extends TimerTask {
		private final TextView subject;

		public Updater(TextView subject) {
			this.subject = subject;
		}

		@Override
		public void run() {
			// run executes on the Timer's thread, so the colour change is posted to the view's UI
			// thread, the only thread allowed to touch views.
			this.subject.post(new Runnable() {
				public void run() {
					if (flag) {
						subject.setTextColor(Color.WHITE);
						flag = false;
					} else {
						flag = true;
						subject.setTextColor(Color.BLACK);
					}
				}
			});
		}

	}

	/**
	 * Binds every view field and attaches listeners directly to three views: the doc tracker, the
	 * reward-point text and scheme keys. The other ids are handled in onClick(View). It must run
	 * after setContentView because findViewById searches the inflated layout.
	 */
	public void findViewByIDAll() {
		buttonProfile = findViewById(R.id.buttonProfile);
		// Forces the profile button visible whatever the layout sets.
		buttonProfile.setVisibility(View.VISIBLE);
		button_Bday = findViewById(R.id.button_Bday);
		btnOnlineBuy = findViewById(R.id.btnOnlineBuy);
		btnDoc_Tracker = findViewById(R.id.btnDoc_Tracker);
		btn_Check_Key_Status = findViewById(R.id.btnCheck_Keys_Status);
		btnTemplates = findViewById(R.id.btnTemplates);
		btnSchemeKeys = findViewById(R.id.btnSchemeKeys);
		textRewardPoint = findViewById(R.id.textRewardPoint);
		txtDateLastseen = findViewById(R.id.txtDateLastseen);
		button_Refresh = findViewById(R.id.button_Refresh);
		btnTopUp = findViewById(R.id.btnDlrTopUp_Menu);
		btnCheckBatch = findViewById(R.id.btnCheckBatch_Menu);
		btnAboutUs = findViewById(R.id.btnAboutUs);
		btnReward_Point_History=findViewById(R.id.btnReward_Point_History);
		btnDlrOffers = findViewById(R.id.btnDlrOffers_Menu);
		btnViewRewardKey = findViewById(R.id.btnDlrRewardKeys_Menu);
		btnRenewalCount = findViewById(R.id.btnRenewalCount_Menu);
		btnAddEnggMobNo = findViewById(R.id.btnAddEnggMobNo_Menu);
		txtDlrcode = findViewById(R.id.txtDlrCode);
		textCurrentScore = findViewById(R.id.textCurrentScore);
		btnLogOut = findViewById(R.id.btnLogOut);
		btnLastActivatedKeys = findViewById(R.id.btnLastActivatedKeys);
		btnViewLocalContactNumber = findViewById(R.id.btnViewLocalContactNumber_Menu);
		btnOrderNPAVPacks=findViewById(R.id.btnOrderNPAVPacks);
		btnReactivateKey = findViewById(R.id.btnReactivateKey);
		btnDealerRequestRemoteSupport=findViewById(R.id.btnDealerRequestRemoteSupport);
		btnView_Customer_Details = findViewById(R.id.btnView_Customer_Details);
		btnGet_Help = findViewById(R.id.btnGet_Help);
		btnDealerPriceList = findViewById(R.id.btnDealerPriceList);
		btnSchemeTemplate = findViewById(R.id.btnSchemeTemplate);

		btnDoc_Tracker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(getApplicationContext(),
						DocTrackerAppActivity.class));

			}
		});

		// Tapping the reward points opens the not-yet-activated reward keys only when online and a
		// password is stored; offline shows a toast, and with no password nothing happens.
		textRewardPoint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (EPCustomProgressDialog
						.isInternetAvailable(DealerPortalMenuActivity.this)) {
					if (!sp_password.getString("Dealer_Password", "").equals(
							"")) {
						Intent intentRewardKeys = new Intent(context,
								DealerRewardKeysNotActivitedActivity.class);
						intentRewardKeys.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentRewardKeys);
					}
				} else {
					Toast.makeText(DealerPortalMenuActivity.this,
							"Internet is UnAvailable", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		btnSchemeKeys.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the same kind of token as getBase64EXOR, but with the scheme key.
				Calendar c = Calendar.getInstance();
				int yy = c.get(Calendar.YEAR);
				int mm = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);

				// The legacy Date constructor takes the year minus 1900 and a zero-based month,
				// giving midnight today; only its day and month are used.
				Date date = new Date(yy - 1900, mm, day);

				// Two-digit, zero-padded day and month, such as "05" and "03".
				String dd = DateFormat.format("dd", date).toString();
				String mm1 = DateFormat.format("MM", date).toString();

				int i = dlrCode.length();
				String xor = dlrCode;
				// Pads codes shorter than eight characters with '#' up to eight, so "AB12" becomes
				// "AB12####"; codes of eight or more are kept whole.
				if (i < 8) {
					StringBuffer sb = new StringBuffer(dlrCode);

					for (i = dlrCode.length(); i <= 7; i++) {
						sb.append("#");
						xor = sb.toString();
					}
				}
				// Wraps the padded code in day and month: day 05, month 03 and code "AB12" give
				// "05AB12####03", twelve characters.
				xor = (dd + xor + mm1);

				byte[] code = new byte[dlrCode.length() * 2];
				byte[] input = xor.getBytes();
				byte[] key = "<XOR_KEY_SCHEME>".getBytes();
				byte[] output = new byte[input.length];
				// XORs each byte with the key byte at k mod key length, so the key repeats
				// cyclically over inputs longer than itself.
				for (int k = 0; k < input.length; k++) {
					output[k] = (byte) (input[k] ^ key[k % key.length]);
				}
				// Base64.DEFAULT inserts line breaks and ends with a newline; the trim before URL
				// encoding removes that trailing newline.
				String outputBase64 = Base64.encodeToString(output,
						Base64.DEFAULT);
				System.out.println("Encode :" + outputBase64);

				// Decodes the Base64 and XORs again with the same key, which undoes the first XOR;
				// the round trip is only printed and its result is not used.
				String resultKey = new String(Base64.decode(outputBase64,
						Base64.DEFAULT));
				System.out.println("Decode :" + resultKey);

				byte[] input1 = new byte[dlrCode.length() * 2];
				input1 = resultKey.getBytes();
				byte[] output1 = new byte[input1.length];
				for (int l = 0; l < input1.length; l++) {
					output1[l] = (byte) (input1[l] ^ key[l % key.length]);
				}
				System.out.println("Decodeed :" + output1);
				String resultKey1 = new String(output1);
				System.out.println("Decodeed :" + resultKey1);

				if (EPCustomProgressDialog
						.isInternetAvailable(DealerPortalMenuActivity.this)) {
					try {
						// The target page is passed through the static NPSocialActivity.url before
						// that activity starts; the token is URL-encoded as the dlrcode query
						// value.
						NPSocialActivity.url = "http://info.dealer-portal.example/scheme/dlrschemewinkeysviewer.aspx?dlrcode="
								+ URLEncoder.encode(outputBase64.trim(), "UTF-8");
						Intent intent = new Intent(
								DealerPortalMenuActivity.this,
								NPSocialActivity.class);
						DealerPortalMenuActivity.this.context
								.startActivity(intent);
						// The menu finishes itself, so it is no longer on the back stack behind
						// the web view.
						DealerPortalMenuActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context,
							"Internet connection is Unavailable.",
							Toast.LENGTH_LONG).show();

				}
			}
		});

	}

	// Method for appinstalled or not
	private boolean appInstalledOrNot(String uri) {
		// Returns whether a package with the given name is installed; getPackageInfo throws
		// NameNotFoundException when it is not.
		PackageManager pm = getPackageManager();

		try {

			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);

			return true;

		} catch (NameNotFoundException e) {

			return false;
		}
	}

	public void xorDlrCode() {
		// Same token steps as getBase64EXOR with a different key; the result goes out as
		// {"DlrCode": token} through makeJsonObjReq. The token is not trimmed here, so any line
		// breaks added by Base64.DEFAULT stay inside the JSON value.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		Date date = new Date(mYear - 1900, mMonth, mDay);
		String dd = DateFormat.format("dd", date).toString();
		String mm1 = DateFormat.format("MM", date).toString();
		int i = dlrCode.length();
		String xor = dlrCode;
		if (i < 8) {
			StringBuffer sb = new StringBuffer(dlrCode);
			for (i = dlrCode.length(); i <= 7; i++) {
				sb.append("#");
				xor = sb.toString();
			}
		}
		xor = (dd + xor + mm1);
		byte[] code = new byte[dlrCode.length() * 2];
		byte[] input = xor.getBytes();
		byte[] key = "<XOR_KEY_FREE_KEY>".getBytes();
		byte[] output = new byte[input.length];
		for (int k = 0; k < input.length; k++) {
			output[k] = (byte) (input[k] ^ key[k % key.length]);
		}
		String dlrEncodeCode = Base64.encodeToString(output, Base64.DEFAULT);
		System.out.println("Encode KeyFree :" + dlrEncodeCode);
		try {
			jsonObject = new JSONObject();
			jsonObject.put("DlrCode", dlrEncodeCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a connection only a toast is shown and no request is queued.
		if (EPCustomProgressDialog.isInternetAvailable(context)) {
			try {
				String url = "https://api.dealer-portal.example/api/srvAnonymous/dpAppFstUsrKeyFree";
				makeJsonObjReq(url, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(context, "Internet connection is Unavailable.",
					Toast.LENGTH_LONG).show();
		}
	}

	private void makeJsonObjReq(String url, JSONObject data) {
		// Sends data as a JSON POST and handles the reply on the main thread. Status "true" shows
		// one reward dialog per element of the Data array; "false" shows a dialog with a fixed key
		// string. Any other status shows nothing, and network errors are only logged.
		final ProgressDialog progressDialog = new ProgressDialog(this);

		// Creates a new request queue on each call instead of reusing one.
		queue = Volley.newRequestQueue(this);

		JsonObjectRequest req = new JsonObjectRequest(Method.POST, url, data,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG1", response.toString());

						JSONObject jObjReply = null;
						try {
							jObjReply = new JSONObject(response.toString());

							// getString returns the text of any value type, so both a boolean true
							// and the string "true" pass the case-insensitive check below.
							String status = jObjReply.getString("Status");
							Log.d("Status", status);

							if (status.equalsIgnoreCase("true")) {
								String message = jObjReply.getString("Message");

								Log.d("Message", message);

								JSONArray jObjreplyData = jObjReply
										.getJSONArray("Data");

								// Each element opens its own dialog, so a reply with several keys
								// stacks several dialogs, and KeyNo ends up holding the last one.
								for (int i = 0; i < jObjreplyData.length(); i++) {
									JSONObject dataObject = jObjreplyData
											.getJSONObject(i);

									KeyNo = dataObject.getString("KeyNo");
									alertReward(KeyNo);
								}
							} else if (status.equalsIgnoreCase("false")) {
								alertReward("L-1234567890");
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TAG2", "Error: " + error.getMessage());
					}
				}) {

			/** Passing some request headers* */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Declares the body as UTF-8 JSON for the server.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}

		};

		// Adding request to volley request queue
		req.setTag("TAG3");
		queue.add(req);

	}

	public void alertReward(final String key) {

		// Untitled dialog showing a trophy, the win text and the given key; the decline button
		// closes it.
		final Dialog dlgReward = new Dialog(context);
		dlgReward.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgReward.setContentView(R.layout.layout_app_install_reward);

		ImageView img = dlgReward.findViewById(R.id.imageView);
		TextView txt = dlgReward.findViewById(R.id.textView);
		TextView textNumber = dlgReward.findViewById(R.id.text_Number);

		img.setImageResource(R.drawable.trophy);

		// Pivots at half the view's own width and height, so the trophy spins about its centre;
		// with no repeat count set it turns once over five seconds.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(5000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		img.startAnimation(rotateAnimation);

		txt.setText("You have WON 1 AV PRO Key");
		textNumber.setText(key);

		dlgReward.show();

		Button declineButton = dlgReward.findViewById(R.id.declineButton);
		// if decline button is clicked
		declineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// close dialog
				dlgReward.dismiss();
			}
		});
	}

	public void onClick(View v) {

		// Dispatches by view id; ids not listed fall through to default and do nothing.
		switch (v.getId()) {

		case R.id.button_Refresh:
			// Refreshes the dealer score from the score page for the stored code.
			getDlrCodeScore(
					"https://score.dealer-portal.example/AndroidDealerActionAPP/dlrscore.aspx",
					dlrCode);
			break;

		case R.id.btnOnlineBuy:
			// With no dealer code stored, the tap does nothing. Otherwise the trimmed, URL-encoded
			// token goes in the d parameter with t=d, and the menu finishes after opening the web
			// view.
			if (!dlrCode.equalsIgnoreCase("")) {
				try {
					NPSocialActivity.url = "http://shop.dealer-portal.example/online/purchase?d="
							+ URLEncoder.encode(getBase64EXOR(dlrCode).trim(), "UTF-8") + "&t=d";
					Intent intent = new Intent(DealerPortalMenuActivity.this,
							NPSocialActivity.class);
					context.startActivity(intent);
					finish();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			break;

		case R.id.btnCheck_Keys_Status:
			Intent intentCheckKeyStatus = new Intent(context,
					CheckKeyActivationStatusActivity.class);
			startActivity(intentCheckKeyStatus);
			break;

		case R.id.buttonProfile:
			Intent intentProfile = new Intent(context, DealerProfileActivity.class);

			startActivity(intentProfile);

			break;

		case R.id.btnTemplates:
			startActivity(new Intent(context, DealerTemplatesActivity.class));
			break;

		case R.id.btnCheckBatch_Menu:
			startActivity(new Intent(context, VerifyDealerBatchActivity.class));
			break;
		case R.id.btnDlrTopUp_Menu:
			// Passes "fromact" = "DlrMenu" to the top-up screen.
			Intent intentTopUp = new Intent(context, DealerPortalTopUpActivity.class);
			intentTopUp.putExtra("fromact", "DlrMenu");
			startActivity(intentTopUp);
			break;
		case R.id.btnDlrOffers_Menu:
			startActivity(new Intent(context, DlrOfferViewerActivity.class));
			break;
		case R.id.btnAboutUs:
			startActivity(new Intent(context, ActivityAbout.class));
			break;
		case R.id.btnReward_Point_History:
			if (EPCustomProgressDialog.isInternetAvailable(DealerPortalMenuActivity.this)) {
				Intent intentHis = new Intent(context, RewardPointHistoryActivity.class);
				// NEW_TASK is added to this intent, as it is for reward keys and engineer numbers.
				intentHis.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentHis);
			} else {
				Toast.makeText(DealerPortalMenuActivity.this,
						"Internet is UnAvailable", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btnDlrRewardKeys_Menu:
			if (EPCustomProgressDialog
					.isInternetAvailable(DealerPortalMenuActivity.this)) {
				Intent intentRewardKeys = new Intent(context,
						DealerRewardKeysNotActivitedActivity.class);
				intentRewardKeys.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentRewardKeys);
			} else {
				Toast.makeText(DealerPortalMenuActivity.this,
						"Internet is UnAvailable", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btnLogOut:
			alertLogout();

			break;
		case R.id.btnAddEnggMobNo_Menu:
			Intent intentAddEngg = new Intent(context,
					AddEnggMobileNumberActivity.class);
			intentAddEngg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentAddEngg);
			break;
		case R.id.btnRenewalCount_Menu:
			// Resets the selected month to index 0 before any renewal screen opens.
			Editor editor = sp_last_Three_Month_count.edit();
			editor.putInt(LAST_SELECTED_MONTH, 0);
			editor.commit();
			// The "aaaa" default keeps substring(0, 3) valid when nothing is stored. If the stored
			// value starts with the current month's abbreviation, for example "JAN" when the month
			// index is 0, the cached counts are shown without a network call.
			if (sp_last_Three_Month_count
					.getString(Cur_Month, "aaaa")
					.substring(0, 3)
					.equalsIgnoreCase(
							month(c.get(Calendar.MONTH)))) {
				Intent intentRenewalCount = new Intent(context,
						DealerRenewalCountLastThreeMonthActivity.class);
				intentRenewalCount.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentRenewalCount);
			} else {
				// The stale-data path clears the month keys in the day-wise file, then fetches new
				// three-month counts.
				Editor editorMonth = sp_last_Three_Month_DayWise_Count.edit();
				editorMonth.putString(Next_Month, "");
				editorMonth.putString(Cur_Month, "");
				editorMonth.putString(Prev_Month, "");
				editorMonth.commit();
				if (EPCustomProgressDialog
						.isInternetAvailable(DealerPortalMenuActivity.this)) {
					// The page URL is the domain_name string resource plus the page name; the
					// stored code and password are sent as form fields.
					new DoGetRenewalCountInBackground()
							.execute(
									getResources().getString(R.string.domain_name) + "DlrRenewal.aspx",
									sp_password.getString("Code", ""),
									sp_password.getString("Dealer_Password",
											""));
				} else {
					Toast.makeText(DealerPortalMenuActivity.this,
							"Internet is UnAvailable", Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;
		case R.id.btnViewLocalContactNumber_Menu:
			startActivity(new Intent(context, LocalContactNumberActivity.class));
			break;
		case R.id.btnLastActivatedKeys:
			if (EPCustomProgressDialog.isInternetAvailable(context)) {
				// Fetches the last activated keys with the same code and password fields as the
				// renewal request.
				new DoGetLastActivatedKeys().execute(getResources().getString(R.string.domain_name) + "DlrActiveKeys.aspx", sp_password.getString("Code",
						""), sp_password.getString("Dealer_Password", ""));
			} else {
				Toast.makeText(DealerPortalMenuActivity.this,
						"Internet is UnAvailable", Toast.LENGTH_SHORT)
						.show();
			}
			
			break;
			
		case R.id.btnOrderNPAVPacks:
			startActivity(new Intent(context, OrderNPAVPacksActivity.class));
			break;
			
		case R.id.btnReactivateKey:
			startActivity(new Intent(context, ReactivateKeyActivity.class));
			break;
		
		case R.id.btnDealerRequestRemoteSupport:
			startActivity(new Intent(context, RequestRemoteSupportActivity.class));
			break;
		case R.id.btnView_Customer_Details:
			startActivity(new Intent(context, ViewCustomerDetailsActivity.class));
			break;
		case R.id.btnSchemeTemplate:
			startActivity(new Intent(context, DealerSchemeTemplateActivity.class));
			break;
		case R.id.btnDealerPriceList:
			startActivity(new Intent(context, DealerPriceListActivity.class));
			break;
		case R.id.button_Bday:
			startActivity(new Intent(context, DealerBdayActivity.class));
			break;

		case R.id.btnGet_Help:
			startActivity(new Intent(context, GetHelpActivity.class));
			break;
		default:
			break;
		}

	}

	public String month(int i) {
		// Valid only for 0 to 11; any other index throws ArrayIndexOutOfBoundsException.
		return months[i];

	}

	public void editSharedPreferencePassword(String dealerPassword,
			boolean dealerPasswordStatus) {
		// Writes the password and its status flag together in one synchronous commit; logout
		// passes "" and false.
		Editor editor_password = sp_password.edit();
		editor_password.putString("Dealer_Password", dealerPassword);
		editor_password.putBoolean("Dealer_Password_Status",
				dealerPasswordStatus);
		editor_password.commit();

	}

	public void showStatusDialog(String message) {

		// Simple message dialog whose OK button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();

	}

	public String getBase64EXOR(String dlrcode) {
		// Builds the online-buy token and returns it untrimmed, so it may end with a newline; the
		// caller in onClick trims it. A null code throws at length().
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		Date date = new Date(mYear - 1900, mMonth, mDay);
		// Day and month come from today's date, so the token changes from day to day.
		String dd = DateFormat.format("dd", date).toString();
		String mm1 = DateFormat.format("MM", date).toString();
		int i = dlrcode.length();
		String xor = dlrcode;
		// Same '#' padding to eight characters as the other two token builders.
		if (i < 8) {
			StringBuffer sb = new StringBuffer(dlrcode);
			for (i = dlrcode.length(); i <= 7; i++) {
				sb.append("#");
				xor = sb.toString();
			}
		}
		xor = (dd + xor + mm1);
		byte[] code = new byte[dlrcode.length() * 2];
		byte[] input = xor.getBytes();
		byte[] key = "<XOR_KEY_ONLINE_BUY>".getBytes();
		byte[] output = new byte[input.length];
		for (int k = 0; k < input.length; k++) {
			// Repeating-key XOR with the online-buy key before Base64 encoding.
			output[k] = (byte) (input[k] ^ key[k % key.length]);
		}
		String outputBase64 = Base64.encodeToString(output, Base64.DEFAULT);
		return outputBase64;
	}

	/**
	 * Background Async Task to get Dlr Score
	 * */
	private class DoInBackgroundTask extends AsyncTask<String, Void, String> {

		/**
		 * Shows the shared progress bar on the UI thread; onPostExecute always dismisses it in its
		 * finally block.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			EPCustomProgressDialog.showProgressBar(
					DealerPortalMenuActivity.this, "Loading...", false);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.

				int socketTimeout = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(params[0]);
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The score page takes the fields "dlrcode" and "password", unlike the renewal and
				// key pages, which use "dlrpwd".
				nameValuePairs.add(new BasicNameValuePair("dlrcode", params[1]));
				nameValuePairs.add(new BasicNameValuePair("password", params[2]));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				HttpResponse response = client.execute(post);

				// Any status other than 200 returns null, which onPostExecute reports as "Couldn't
				// connect to server".
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity());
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
					// Expects replies like "+#87": a "+" first segment puts the second '#'
					// segment, here "87", into the score label and saves it. A "+" with no second
					// segment throws and is reported as a connection failure.
					if (result.split("#")[0].equalsIgnoreCase("+")) {
						textCurrentScore.setText(result.split("#")[1]);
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
				Toast.makeText(getApplicationContext(),
						"Couldn't connect to server", Toast.LENGTH_SHORT)
						.show();
			} finally {
				// The dismiss call is guarded so a failure while closing the bar cannot escape
				// onPostExecute.
				try {
					EPCustomProgressDialog.dismissProgressBar();
				} catch (Exception e) {
				}

			}
		}
	}
	
	/** Background Async Task to Get Renewal Count */
	private class DoGetRenewalCountInBackground extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same progress bar as the score task, dismissed in onPostExecute's finally.
			EPCustomProgressDialog.showProgressBar(DealerPortalMenuActivity.this, "Loading...", false);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = new String();
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				int socketTimeout = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(params[0]);
				// Add your data
				List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
				listNameValuePair.add(new BasicNameValuePair("dlrcode", params[1]));
				listNameValuePair.add(new BasicNameValuePair("dlrpwd", params[2]));
				post.setEntity(new UrlEncodedFormEntity(listNameValuePair));
				// Execute HTTP Post Request
				HttpResponse response = client.execute(post);

				// Any status other than 200 leaves a null result; the initial empty string is
				// returned only for a 200 reply.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity());
					System.out.println("Result:"+result);

				} else {
					result = null;
				}

			} catch (IOException e) {
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Splits the reply on '$', escaped because split takes a regex. Segment 0 "+"
					// means success, and segments 1 to 3 hold the previous, current and next
					// month. Each segment's space-separated words 0, 1 and 3 are joined with '-'
					// and word 2 is dropped, so "JAN p q 12" becomes "JAN-p-12".
					if (result.split("\\$")[0].trim().toString().equals("+")) {
						System.out.println("Renewal :"+result);
						Editor editor = sp_last_Three_Month_count.edit();
						editor.putString(Prev_Month,
								result.split("\\$")[1].split(" ")[0] + "-"
										+ result.split("\\$")[1].split(" ")[1]
										+ "-"
										+ result.split("\\$")[1].split(" ")[3]);
						editor.putString(Cur_Month,
								result.split("\\$")[2].split(" ")[0] + "-"
										+ result.split("\\$")[2].split(" ")[1]
										+ "-"
										+ result.split("\\$")[2].split(" ")[3]);
						editor.putString(Next_Month,
								result.split("\\$")[3].split(" ")[0] + "-"
										+ result.split("\\$")[3].split(" ")[1]
										+ "-"
										+ result.split("\\$")[3].split(" ")[3]);
						editor.commit();

						// After the three months are committed, the renewal screen opens and can
						// read them.
						Intent intentRenewalCount = new Intent(context,
								DealerRenewalCountLastThreeMonthActivity.class);
						intentRenewalCount.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentRenewalCount);
					} else {
						// On failure the second '$' segment is shown as the message; a reply
						// without one throws and is reported as a connection failure.
						Toast.makeText(context, result.split("\\$")[1].toString(), Toast.LENGTH_SHORT).show();
						if (result.contains("Invalid Dlrcode / PassWord")) {
							// finish() only schedules the close, so the password reset and the
							// move to registration below still run.
							finish();
							editSharedPreferencePassword("", false);
							Intent intent = new Intent(context,
									RegistrationForActivationActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} else {
					Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
			} finally {
				try {
					EPCustomProgressDialog.dismissProgressBar();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/** Background Async Task to Get Last Activated Keys */
		private class DoGetLastActivatedKeys extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Same progress handling as the other two tasks.
				EPCustomProgressDialog.showProgressBar(DealerPortalMenuActivity.this, "Loading...", false);
			}
	
			@Override
			protected String doInBackground(String... params) {
				String result = new String();
				try {
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = 3000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
					int socketTimeout = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
					
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost post = new HttpPost(params[0]);
					// Add your data
					List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
					listNameValuePair.add(new BasicNameValuePair("dlrcode", params[1]));
					listNameValuePair.add(new BasicNameValuePair("dlrpwd", params[2]));
					post.setEntity(new UrlEncodedFormEntity(listNameValuePair));
					// Execute HTTP Post Request
					HttpResponse response = client.execute(post);
	
					// Only a 200 reply yields a body; anything else becomes null.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(response.getEntity());
						System.out.println("Result:"+result);
	
					} else {
						result = null;
					}
	
				} catch (IOException e) {
					result = null;
				}
				return result;
			}
	
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result != null) {
						// On "+" the whole raw reply goes to LastActivatedKeysActivity under
						// "LastActivatedKeys" for that screen to parse.
						if (result.split("\\$")[0].trim().equalsIgnoreCase("+")) {
							Intent intentLastActivatedKeys = new Intent(context, LastActivatedKeysActivity.class);
							intentLastActivatedKeys.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentLastActivatedKeys.putExtra("LastActivatedKeys", result);
							startActivity(intentLastActivatedKeys);
							Log.d("Result :", result);
						} else if (result.split("\\$")[0].trim().equalsIgnoreCase("-")) {
							Toast.makeText(context, result.split("\\$")[1], Toast.LENGTH_LONG).show();
							if (result.contains("Invalid Dlrcode / PassWord")) {
								finish();
								editSharedPreferencePassword("", false);
								Intent intent = new Intent(context, RegistrationForActivationActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					} else {
						Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
				} finally {
					try {
						EPCustomProgressDialog.dismissProgressBar();
					} catch (Exception e) {
					}
				}
			}
		}
}
