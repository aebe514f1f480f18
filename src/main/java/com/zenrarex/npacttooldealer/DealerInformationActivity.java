/*
 * Collects a dealer's code, firm name, mobile, email, state, district and city, saves them to the
 * DealerInfo preferences and moves on to RegistrationForActivationActivity, going there directly
 * in onCreate when a code and mobile are already saved. Typing a dealer code or a 10-digit mobile
 * triggers a form POST in DoInBackgroundTask, whose '#'-separated reply fills the remaining fields
 * in onPostExecute. Two flags in the DealerLookup preferences record which lookup last succeeded
 * so that the same lookup is not repeated. State and district suggestions come from two raw text
 * resources, and the district list is rebuilt from the typed state on focus change and on resume.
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
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.apache.http.util.EntityUtils;

public class DealerInformationActivity extends Activity {

	String firebaseRegId;
	EditText txtDlrCode, txtDlrFirmName, txtDlrMob, txtEmail, txtDlrCity;
	AutoCompleteTextView txtDlrState;
	AutoCompleteTextView txtDlrDist;
	Button btnDlrSave, btnExit;
	int duration = Toast.LENGTH_SHORT;
	public static final String KEY_CODE = "Code";
	public static final String KEY_FIRM_NAME = "FirmName";
	public static final String KEY_MOB_NO = "MobNo";
	public static final String KEY_EMAIL = "Email";
	public static final String KEY_CITY = "City";
	public static final String KEY_STATE = "State";
	public static final String KEY_DISTRICT = "District";
	/**
	 * Holds the saved dealer fields under the KEY_ constants; assigned in onCreate.
	 */
	public static SharedPreferences sp;
	/**
	 * These two flags live in sp_lookup and mark which lookup has already filled the form.
	 */
	public static final String KEY_FLAG_MOB = "Flag_Mobile";
	public static final String KEY_FLAG_DLR_CODE = "Flag_DlrCode";
	Intent intent;
	ImageButton btnDlrCodeSearch, btnDlrMobileSearch;
	SharedPreferences sp_lookup;
	TextView buttonRequestForNewDlrCode;
	String[] nameOfStates;
	/**
	 * Accepts the whole inserted span as soon as one of its characters is a digit or a letter A to
	 * F in either case; returning "" drops the span only when none qualifies, while returning null
	 * keeps the input unchanged.
	 */
	public static final InputFilter hexadecimalNumber = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (Character.isDigit(source.charAt(i))
						|| isHexaDecimal(source.charAt(i))) {
					return null;
				}
			}
			return "";
		}
	};
	/**
	 * Same all-or-nothing rule, passing spans that contain a letter, a digit or '-'; it governs
	 * the dealer code until the watcher narrows it.
	 */
	public static final InputFilter digitorletter_Filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (Character.isLetterOrDigit(source.charAt(i))
						|| source.charAt(i) == '-') {
					return null;
				}
			}
			return "";
		}
	};
	/**
	 * Passes a span that contains at least one digit; pasting "a1" is kept whole, while typing "a"
	 * alone is dropped.
	 */
	public static final InputFilter digit_Filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (Character.isDigit(source.charAt(i))) {
					return null;
				}
			}
			return "";
		}
	};

	/**
	 * Passes spans containing a letter or a space character; it is paired with a 50-character
	 * limit for city, state and district.
	 */
	public static final InputFilter letter_filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (Character.isLetter(source.charAt(i))
						|| Character.isSpaceChar(source.charAt(i))) {
					return null;
				}
			}
			return "";
		}
	};
	/**
	 * Only distArrayList starts as an empty list, so the district adapter built in a finally block
	 * has a list even when the district file could not be read; stateArrayList is created in
	 * readStateFile.
	 */
	ArrayList<String> stateArrayList, distArrayList = new ArrayList<String>();
	ArrayAdapter<String> arrayAdapterstate, arrayAdapterdist;
	/**
	 * Lets the anonymous listeners and the background task use the activity as a Context.
	 */
	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dealer_info);
		findAllViewById();
		getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
		firebaseRegId = displayFirebaseRegId();

		// Entering or leaving the state box rebuilds the district suggestions for whatever state
		// is typed; the finally block installs the adapter even when reading fails, keeping any
		// partial list.
		txtDlrState.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				try {
					readDistFile(txtDlrState.getText().toString().trim());
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					arrayAdapterdist = new ArrayAdapter<String>(context,
							android.R.layout.simple_dropdown_item_1line,
							distArrayList);
					txtDlrDist.setAdapter(arrayAdapterdist);
					txtDlrDist.setThreshold(1);
				}
			}
		});

		// Creating shared preferences for dealer information
		sp = getSharedPreferences("DealerInfo", Context.MODE_PRIVATE);

		// Both lookup flags start false on each create, so a fresh screen allows both the
		// dealer-code and the mobile lookup.
		sp_lookup = getSharedPreferences("DealerLookup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor_SP_Lookup = sp_lookup.edit();
		editor_SP_Lookup.putBoolean(KEY_FLAG_MOB, false);
		editor_SP_Lookup.putBoolean(KEY_FLAG_DLR_CODE, false);
		editor_SP_Lookup.commit();

		// A saved code and mobile mean the form was completed before, so the user is sent straight
		// to registration and this screen closes.
		if (!sp.getString(KEY_CODE, "").equals("")
				&& !sp.getString(KEY_MOB_NO, "").equals("")) {
			intent = new Intent(DealerInformationActivity.this,
					RegistrationForActivationActivity.class);
			startActivity(intent);
			DealerInformationActivity.this.finish();
		}

		// The dealer code starts out allowing letters, digits and '-' up to 7 characters.
		InputFilter[] filter = { letter_filter, new InputFilter.LengthFilter(50) };
		txtDlrCode.setFilters(new InputFilter[] { digitorletter_Filter,
				new InputFilter.LengthFilter(7) });
		txtDlrCity.setFilters(filter);
		txtDlrState.setFilters(filter);
		txtDlrMob.setFilters(new InputFilter[] { digit_Filter,
				new InputFilter.LengthFilter(10) });
		txtDlrDist.setFilters(filter);

		// On the first character typed into an empty box, beforeTextChanged sets flag and
		// onTextChanged appends a hyphen, moves the cursor to the end and restricts the rest to
		// digits, 7 characters in all: typing "K" gives "K-" and then up to five digits. The
		// nested setText sees a length of 1 in beforeTextChanged, so it does not set flag again.
		txtDlrCode.addTextChangedListener(new TextWatcher() {
			boolean flag = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (flag == true) {
					flag = false;
					if (txtDlrCode.length() == 1) {
						txtDlrCode.setText(txtDlrCode.getText().toString()
								+ "-");
						int pos = txtDlrCode.length();
						Selection.setSelection(txtDlrCode.getText(), pos);
						txtDlrCode.setFilters(new InputFilter[] {
								digit_Filter, new InputFilter.LengthFilter(7) });
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (txtDlrCode.length() == 0)
					flag = true;
			}

			// Deleting back to a single character, for example from "K-" to "K", clears the box
			// and restores the letter-digit-hyphen filter with a 10-character limit, so the prefix
			// can be chosen again.
			public void afterTextChanged(Editable s) {
				if (txtDlrCode.length() == 1) {
					txtDlrCode.setFilters(new InputFilter[] {
							digitorletter_Filter, new InputFilter.LengthFilter(
									10) });
					txtDlrCode.setText("");
				}
			}
		});

		// The keyboard's Next action runs the code lookup unless an earlier code lookup already
		// filled the form; returning false keeps the default focus move.
		txtDlrCode
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						boolean flag = false;
						if (id == EditorInfo.IME_ACTION_NEXT) {
							if (!sp_lookup.getBoolean(KEY_FLAG_DLR_CODE, flag)) {
								searchByDlrCode();
							}
						}
						return false;
					}
				});
		// Same as for the code box, but keyed on the mobile lookup flag.
		txtDlrMob
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						boolean flag = false;
						if (id == EditorInfo.IME_ACTION_NEXT) {
							if (!sp_lookup.getBoolean(KEY_FLAG_MOB, flag)) {
								searchByMobile();
							}
						}
						return false;
					}
				});

		// flag marks the first digit typed into an empty box; rewriting the same text then moves
		// the cursor to the end and reapplies the digit filter with its 10-digit limit.
		txtDlrMob.addTextChangedListener(new TextWatcher() {
			boolean flag = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (flag == true) {
					flag = false;
					txtDlrMob.setText(txtDlrMob.getText().toString());
					int pos = txtDlrMob.length();
					Selection.setSelection(txtDlrMob.getText(), pos);
					txtDlrMob.setFilters(new InputFilter[] { digit_Filter,
							new InputFilter.LengthFilter(10) });
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (txtDlrMob.length() == 0)
					flag = true;
			}

			public void afterTextChanged(Editable s) {
				if (txtDlrMob.length() == 1) {
					txtDlrMob.setFilters(new InputFilter[] { digit_Filter,
							new InputFilter.LengthFilter(10) });
				}

				// Reaching exactly 10 digits triggers the mobile lookup by itself, but only when
				// the internet check passes and no mobile lookup has succeeded yet.
				if (txtDlrMob.length() == 10) {

					if (EPCustomProgressDialog
							.isInternetAvailable(context)) {
						if (!sp_lookup.getBoolean(KEY_FLAG_MOB, false)) {
							searchByMobile();
						}
					}
				}
			}
		});

		// Losing focus with a non-empty dealer code starts the code lookup under the same internet
		// and flag conditions; gaining focus does nothing.
		txtDlrCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
				} else {
					if (txtDlrCode.length() > 0) {
						if (EPCustomProgressDialog
								.isInternetAvailable(context)) {
							if (!sp_lookup.getBoolean(KEY_FLAG_DLR_CODE, false)) {
								searchByDlrCode();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Time of the last back press that showed the exit hint, in milliseconds.
	 */
	private long mLastPress = 0;

	@Override
	public void onBackPressed() {
		Toast mToast = Toast.makeText(this, R.string.press_once_again_to_exit,
				Toast.LENGTH_SHORT);
		long currentTime = System.currentTimeMillis();
		// Two presses within 2000 ms are needed to leave: a press at 0 shows the hint and one at
		// 1500 exits, but one at 2500 only shows the hint again and restarts the window.
		if (currentTime - mLastPress > 2000) {
			mToast.show();
			mLastPress = currentTime;
		} else {
			mToast.cancel();
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the dealer-code filter when the activity comes back: a value containing "--" is
		// cleared and reopened for a new prefix, and otherwise digits are enforced with a
		// 10-character limit, so "K-123" keeps a digits-only filter.
		if (txtDlrCode.length() >= 2) {
			if (txtDlrCode.getText().toString().contains("--")) {
				txtDlrCode.setFilters(new InputFilter[] { digitorletter_Filter,
						new InputFilter.LengthFilter(10) });
				txtDlrCode.setText("");
			} else {
				txtDlrCode.setFilters(new InputFilter[] { digit_Filter,
						new InputFilter.LengthFilter(10) });
			}
		}

		// The state list is reloaded each time, and the district list only when a state is already
		// typed; the finally block always installs the district adapter, which suggests after one
		// typed character.
		try {
			readStateFile();
			if (txtDlrState.length() > 0)
				readDistFile(txtDlrState.getText().toString());
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			arrayAdapterdist = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, distArrayList);
			txtDlrDist.setAdapter(arrayAdapterdist);
			txtDlrDist.setThreshold(1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {

		// Id 1 builds the saved-data dialog, whose OK closes this screen and opens registration
		// with CLEAR_TOP; other ids go to the default handler.
		case 1:
			// Create an AlertDialog.Builder for the saved-data message
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(" Data Saved Successfully.");
			dialogBuilder.setPositiveButton(
					"OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							DealerInformationActivity.this.finish();
							intent = new Intent(context,
									RegistrationForActivationActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
			return dialogBuilder.create();
		}
		return super.onCreateDialog(id);

	}

	// Fetches firebase registered Id stored in shared preferences.
  private String displayFirebaseRegId() {
    SharedPreferences pref = getApplicationContext()
        .getSharedPreferences("ah_firebase", MODE_PRIVATE);
    String regId = pref.getString("regId", "");
    return regId;
  }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave: {
			// Saving needs every compulsory field and an email that is empty or well formed; the
			// activity closes and registration opens only if commit reports that the write
			// succeeded, and otherwise nothing visible happens.
			if (isAllFieldsFill()) {
				if (isValidEmail(txtEmail.getText().toString())) {
					SharedPreferences.Editor editor_sp = sp.edit();
					txtDlrCode.getText().toString();
					editor_sp.putString(KEY_CODE, txtDlrCode.getText()
							.toString());
					editor_sp.putString(KEY_FIRM_NAME, txtDlrFirmName.getText()
							.toString());
					editor_sp.putString(KEY_MOB_NO, txtDlrMob.getText()
							.toString());
					editor_sp.putString(KEY_EMAIL, txtEmail.getText()
							.toString());
					editor_sp.putString(KEY_STATE, txtDlrState.getText()
							.toString());
					editor_sp.putString(KEY_DISTRICT, txtDlrDist.getText()
							.toString());
					editor_sp.putString(KEY_CITY, txtDlrCity.getText()
							.toString());
					if (editor_sp.commit()) {
						Toast toast_dataSaved = Toast.makeText(
								getApplicationContext(),
								"Data Saved Successfully", duration);
						toast_dataSaved.show();
						finish();
						intent = new Intent(context,
								RegistrationForActivationActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}
			break;
		}

		case R.id.btnExit:
			finish();
			break;

		case R.id.buttonRequestForNewDlrCode:
			Intent i = new Intent(DealerInformationActivity.this,
					RequestForNewDealerCodeActivity.class);
			startActivity(i);
			break;
		}
	}

	/**
	 * Checks city, district, state, firm name, mobile and dealer code in that order and marks each
	 * empty one. Because each failure requests focus, the last failing field in this order keeps
	 * it: with city and mobile empty, focus ends on mobile. The result is false if any check
	 * failed.
	 */
	public boolean isAllFieldsFill() {
		boolean flag = true;
		if (txtDlrCity.length() <= 0) {
			txtDlrCity.setError(Html
					.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtDlrCity.requestFocus();
			flag = false;
		}
		if (txtDlrDist.length() <= 0) {
			txtDlrDist.setError(Html
					.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtDlrDist.requestFocus();
			flag = false;
		}
		if (txtDlrState.length() <= 0) {
			txtDlrState.setError(Html
					.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtDlrState.requestFocus();
			flag = false;
		}
		if (txtDlrFirmName.length() <= 0) {
			txtDlrFirmName.setError(Html
					.fromHtml("<font color=#E91E63>Compulsory</font>"));

			txtDlrFirmName.requestFocus();
			flag = false;
		}

		if (txtDlrMob.length() <= 0) {
			txtDlrMob.setError(Html
					.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtDlrMob.requestFocus();
			flag = false;
		} else if (txtDlrMob.length() < 10) {
			txtDlrMob.setError(Html
					.fromHtml("<font color=#E91E63>Invalid Mobile Number</font>"));
			txtDlrMob.requestFocus();
			int pos = txtDlrMob.length();
			Selection.setSelection(txtDlrMob.getText(), pos);
			flag = false;
		}

		if (txtDlrCode.length() <= 0) {
			txtDlrCode.setError(Html
					.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtDlrCode.requestFocus();
			flag = false;
		}
		return flag;
	}

	public void findAllViewById() {
		btnDlrSave = findViewById(R.id.btnSave);
		btnExit = findViewById(R.id.btnExit);
		buttonRequestForNewDlrCode = findViewById(R.id.buttonRequestForNewDlrCode);

		txtDlrCode = findViewById(R.id.txtDlrCode);

		txtDlrFirmName = findViewById(R.id.txtDlrName);
		txtDlrMob = findViewById(R.id.txtDlrMob);
		txtDlrCity = findViewById(R.id.txtDlrCity);
		txtDlrDist = findViewById(R.id.txtDlrDist);
		txtEmail = findViewById(R.id.txtDlrEmail);
		txtDlrState = findViewById(R.id.txtDlrState);
	}

	/**
	 * An empty email counts as valid, so the field is optional; otherwise the trimmed text must
	 * match the whole of the platform's email pattern, since String.matches anchors both ends, and
	 * a mismatch sets an error on the email box.
	 */
	public boolean isValidEmail(String email) {
		boolean flag = true;
		if (email.length() != 0) {
			String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
			String trimmedEmail = email.trim().toString();
			if (trimmedEmail.matches(emailPattern)) {
				flag = true;
			} else {
				txtEmail.setError(Html
						.fromHtml("<font color=#E91E63>Invalid Email Id</font>"));
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Recognises only the six hex letters in either case; digits are checked separately by the
	 * caller.
	 */
	public static boolean isHexaDecimal(char ch) {
		if (ch == 'A' || ch == 'a' || ch == 'B' || ch == 'b' || ch == 'C'
				|| ch == 'c' || ch == 'D' || ch == 'd' || ch == 'E' || ch == 'e'
				|| ch == 'F' || ch == 'f') {
			return true;
		}
		return false;
	}

	/**
	 * Each line of the state resource, trimmed, becomes one suggestion in file order; the adapter
	 * suggests after one typed character.
	 */
	public void readStateFile() throws IOException, ArrayIndexOutOfBoundsException {
		InputStream inStream = getResources().openRawResource(R.raw.state);
		BufferedReader buffreader = new BufferedReader(new InputStreamReader(
				inStream));
		String textString = buffreader.readLine();
		stateArrayList = new ArrayList<String>();
		while (textString != null) {
			stateArrayList.add(textString.trim().toString());
			textString = buffreader.readLine();
		}
		arrayAdapterstate = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, stateArrayList);
		txtDlrState.setAdapter(arrayAdapterstate);
		txtDlrState.setThreshold(1);

	}

	/**
	 * Each line is split on '='. When a line's second field equals the state, ignoring case, the
	 * count in its third field decides how many following lines are read, and each of those lines
	 * gives a district in its second field. A matching line ending in "=3" adds the next three
	 * names. Every other line, including the districts of other states, is tested as a header. A
	 * line with too few fields throws ArrayIndexOutOfBoundsException, which both callers catch.
	 */
	public void readDistFile(String nameOfState) throws IOException,
			ArrayIndexOutOfBoundsException {
		InputStream inStream = getResources().openRawResource(R.raw.state_dist);
		BufferedReader buffreader = new BufferedReader(new InputStreamReader(
				inStream));
		String textString = buffreader.readLine();
		distArrayList = new ArrayList<String>();
		while (textString != null) {
			// State line: "...=STATE=<number of district lines that follow>"
			if (textString.split("=")[1].equalsIgnoreCase(nameOfState
					.toUpperCase().trim())) {
				int limit_NoOfDist = Integer.parseInt(textString.split("=")[2]);
				for (int i = 0; i < limit_NoOfDist; i++) {
					String distName = buffreader.readLine();
					distArrayList.add(distName.split("=")[1].trim().toString());
				}
			}
			textString = buffreader.readLine();
		}
	}

	/**
	 * Without connectivity no request is sent: a toast is shown and state, district and city are
	 * cleared, plus code and firm name when both are filled.
	 */
	public void searchDealerInfo(String url, EditText txtDlrInfo,
			String URLParameter) {
		if (EPCustomProgressDialog.isInternetAvailable(context)) {
			try {
				String dlrInfo = txtDlrInfo.getText().toString();
				// Password is built from the first and third characters of the entered value
				String dlrTDInfo = "<PASSWORD_PART_1>" + txtDlrInfo.getText().toString().charAt(0) + "<PASSWORD_PART_2>" + txtDlrInfo.getText().toString().charAt(2) + "<PASSWORD_PART_3>";
				// The order url, value, password, parameter name must match the indices read in
				// doInBackground.
				String[] dlrCodeValues = { url, dlrInfo, dlrTDInfo,
						URLParameter };

				new DoInBackgroundTask().execute(dlrCodeValues);
			} catch (Exception e) {

			}
		}

		else {
			Toast.makeText(this, "Internet connection is Unavailable",
					Toast.LENGTH_SHORT).show();
			if (txtDlrFirmName.length() > 0 && txtDlrCode.length() > 0) {
				txtDlrCode.setText("");
				txtDlrFirmName.setText("");
				clearFields();

			} else {
				clearFields();
			}
		}
	}

	/**
	 * Focuses the box and places the cursor after its text.
	 */
	public void setFocus(EditText txtCntrl) {
		txtCntrl.requestFocus();
		int pos = txtCntrl.length();
		Selection.setSelection(txtCntrl.getText(), pos);
	}

	/**
	 * The search-button references are null-checked because findAllViewById does not assign them.
	 */
	public void enabledDlrCode() {
		txtDlrCode.setEnabled(true);
		txtDlrCode.setFocusable(true);
		txtDlrCode.setFocusableInTouchMode(true);
		if (btnDlrCodeSearch != null)
			btnDlrCodeSearch.setEnabled(true);
	}

	/**
	 * Locks the dealer code after a successful code lookup and records that lookup as done, while
	 * re-allowing a mobile lookup.
	 */
	public void disabledDlrCodeSearch() {
		txtDlrCode.setEnabled(false);
		txtDlrCode.setFocusable(false);
		txtDlrCode.setFocusableInTouchMode(false);
		if (btnDlrCodeSearch != null)
			btnDlrCodeSearch.setEnabled(false);
		txtDlrCode.setError(null);
		SharedPreferences.Editor editor_SP_Lookup = sp_lookup.edit();
		editor_SP_Lookup.putBoolean(KEY_FLAG_MOB, false);
		editor_SP_Lookup.putBoolean(KEY_FLAG_DLR_CODE, true);
		editor_SP_Lookup.commit();
	}

	public void enabledDlrMobile() {
		if (btnDlrMobileSearch != null)
			btnDlrMobileSearch.setEnabled(true);
	}

	/**
	 * Records a successful mobile lookup and re-allows the code lookup.
	 */
	public void disabledDlrMobileSearch() {
		if (btnDlrMobileSearch != null)
			btnDlrMobileSearch.setEnabled(false);
		SharedPreferences.Editor editor_SP_Lookup = sp_lookup.edit();
		editor_SP_Lookup.putBoolean(KEY_FLAG_MOB, true);
		editor_SP_Lookup.putBoolean(KEY_FLAG_DLR_CODE, false);
		editor_SP_Lookup.commit();
	}

	/**
	 * Clears only the location fields; callers clear code and firm name themselves when needed.
	 */
	public void clearFields() {
		txtDlrState.setText("");
		txtDlrDist.setText("");
		txtDlrCity.setText("");
	}

	public void searchByMobile() {
		// Only a full 10-digit mobile is looked up; shorter input gets an error instead.
		if (txtDlrMob.length() >= 10) {
			searchDealerInfo(
					"https://activation.dealer.example/AndroidDealerActionAPP/dlrmob.aspx",
					txtDlrMob, "DlrMobile");
		} else {
			txtDlrMob.setError("Invalid Mobile");
		}
	}

	public void searchByDlrCode() {
		// Needs at least 3 characters, which covers the prefix, the hyphen and one digit, as in
		// "K-1".
		if (txtDlrCode.length() >= 3) {
			searchDealerInfo(
					"https://activation.dealer.example/AndroidDealerActionAPP/dlrcode.aspx",
					txtDlrCode, "dlrcode");
		} else {
			txtDlrCode.setError("Invalid Code");
		}
	}

	/**
	 * Runs the lookup POST off the main thread, then applies the reply to the form in
	 * onPostExecute on the main thread.
	 */
	private class DoInBackgroundTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... param) {

			String responseBody = null;
			try {
				// Connection attempts give up after 3000 ms.
				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);

				// Sends a form-encoded body with the looked-up value under the name given in
				// param[3] and the password under "password".
				HttpPost httppost = new HttpPost(param[0]);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(param[3], param[1]));
				nameValuePairs
						.add(new BasicNameValuePair("password", param[2]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);

				// Only a 200 response yields a body; any other status or an IOException returns
				// null, which onPostExecute reports as a connection failure.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					responseBody = EntityUtils.toString(response.getEntity());
					System.out.println("result >> " + responseBody);
					return responseBody;
				}
			} catch (IOException e) {
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Replies are '#'-separated. A first field of "-" marks an error whose message
					// is the third field; the code box is then unlocked and fields are cleared as
					// in the offline case.
					if (result.split("#")[0].trim().equalsIgnoreCase("-")) {
						Toast.makeText(DealerInformationActivity.this.getApplicationContext(),
								"Error : " + result.split("#")[2],
								Toast.LENGTH_SHORT).show();
						enabledDlrCode();
						if (txtDlrFirmName.length() > 0
								&& txtDlrCode.length() > 0) {
							txtDlrCode.setText("");
							txtDlrFirmName.setText("");
							clearFields();
						} else {
							clearFields();
						}

					} else {
						// More than four fields mean a code-lookup reply: fields 1 to 4 fill code,
						// firm, state and district, and a sixth field, when present, fills the
						// city, so "a#b#c#d#e" leaves the city empty. Fewer fields mean a mobile
						// reply, with state, district and city in fields 1 to 3.
						if (result.split("#").length > 4) {
							setFocus(txtEmail);
							txtDlrCode.setText(result.split("#")[1]);
							txtDlrFirmName.setText(result.split("#")[2]);
							txtDlrState.setText(result.split("#")[3]);
							txtDlrDist.setText(result.split("#")[4]);
							txtDlrCity.setText(result.split("#").length > 5 ? result.split("#")[5] : "");
							disabledDlrCodeSearch();
						} else {
							setFocus(txtDlrFirmName);
							txtDlrState.setText(result.split("#")[1]);
							txtDlrDist.setText(result.split("#")[2]);
							txtDlrCity.setText(result.split("#")[3]);
							disabledDlrMobileSearch();
						}
					}
				} else {
					Toast.makeText(DealerInformationActivity.this.getApplicationContext(),
							"Couldn't connect to server",
							Toast.LENGTH_SHORT).show();
					if (txtDlrFirmName.length() > 0 && txtDlrCode.length() > 0) {
						txtDlrCode.setText("");
						txtDlrFirmName.setText("");
						clearFields();

					} else {
						clearFields();
					}
				}
			} catch (Exception e) {
			} finally {
				// Any exception while parsing, such as a reply with too few fields, skips the
				// remaining updates, and the progress dismissal still runs.
				try {
					EPCustomProgressDialog.dismissProgressBar();
				} catch (Exception e) {
				}
			}
		}
	}

}
