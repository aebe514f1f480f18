/*
 * Collects a license key, a five-group installation code and customer details, checks the code's
 * checksum while it is typed, and sends the data for activation either by an HTTP form post or
 * through a share chooser carrying one '$'-separated text. The five code fields act as one code in
 * hexadecimal HR or decimal NN form. Watchers move focus between them and rebuild hrCode and
 * nnCode as a pair before the send paths read them. onCreate schedules a weekly alarm, posts a
 * Firebase token and an app-use count, and starts background reward-key and new-version checks.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenrarex.iniFile.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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
import org.apache.http.util.EntityUtils;

/**
 * Receivers and tasks are tied to the lifecycle: the token receiver is registered in onResume and
 * unregistered in onPause, the version check is cancelled in onPause, and the blink timer is
 * cancelled in onDestroy.
 */
public class RegistrationForActivationActivity extends Activity {
	/**
	 * txtIC1 to txtIC5 hold the five groups of the installation code; setFilterLength caps each
	 * one at 4 characters in HR mode or 5 in NN mode.
	 */
	EditText txtIC1, txtIC2, txtIC3, txtIC4, txtIC5, txtCompany, txtLicense, txtPerson, txtEmail, txtCity, txtCustMob;
	RadioGroup RGUser, RGInstType;
	RadioButton rbtnHome, rbtnOffice, rbtnHr, rbtnNn;
	
	/**
	 * Blink phase for Updater, flipped on every tick; being static, it is shared by every instance
	 * of this activity.
	 */
	static boolean flag = true;
	Button btnOnline, btnSms, btnClear, btnEnggRegistration, btnDlrCodeOnReg, btnDlrScore_popup_window, btnActivationLogs, buttonQRCodeScan;
    
	/**
	 * Static so other screens can read the same preference files once this activity has created
	 * them.
	 */
	public static SharedPreferences sp;
	public static SharedPreferences sp_password;
    
	TextView textViewRewardKeyCount, textViewSmsDaysExtra;
	/**
	 * Each preference file is opened in onCreate, so none of these is usable before it runs.
	 */
	SharedPreferences sp_TotalRewardCount, sp_LastupdateDay, sp_dlr_last_app_used;
    
	AlertDialog.Builder alertBuilder;
	
	ImageView ivHRStatus;
	Calendar c = Calendar.getInstance();
	/**
	 * response1 and result hold the last key-check reply, because the dialog button listeners read
	 * it after the network callback has returned. hrCode and nnCode are the two forms of the same
	 * installation code and are always set together.
	 */
	String response1 = "", result = "", dlrCode = "", firebaseRegId = "", hrCode = "", nnCode = "", activationCode = "";
	SmsManager smsManager;
	SmsDeliveredReceiver smsDeliveredReceiver;
	SmsSendReceiver smsSendReceiver;
	ProgressDialog pd;
	/**
	 * Actions for the PendingIntents that sendSms attaches to each outgoing message.
	 */
	String SMS_SENT = "com.zenrarex.npacttooldealer.SMS_SENT", SMS_DELIVERED = "com.zenrarex.npacttooldealer.SMS_DELIVERED";
	private Context context=this;
	private int Count=0;
	/**
	 * Starts at zero, so the first back press is always more than 2000 ms after it and only shows
	 * the toast.
	 */
	private long mLastPress=0;
	private PendingIntent pendingIntent;

	public static final String DLR_PASSWORD = "Dealer_Password", DLR_PWD_STATUS = "Dealer_Password_Status";
	
	public CheckForNewVersion checkForNewVersion;

	private BroadcastReceiver mRegistrationBroadcastReceiver;
	public PopupWindow mWindow;
	Timer timer;

	/**
	 * Request code matched in onRequestPermissionsResult to recognise this permission request.
	 */
	private static final int REQUEST = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView adds content, so this call
		// must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg_for_act);
		// Every view field is null until this runs, and the lines below use them, starting with
		// the button widths.
		findAllViewById();
		// Runtime permissions exist only from API 23. The request is made only when at least one
		// listed permission is missing, and the user's answer comes back to
		// onRequestPermissionsResult with REQUEST.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] PERMISSIONS = {android.Manifest.permission.CAMERA,
					android.Manifest.permission.INTERNET, android.Manifest.permission.READ_EXTERNAL_STORAGE,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_NETWORK_STATE,
					android.Manifest.permission.VIBRATE, android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.WAKE_LOCK};
			if (!hasPermissions(context, PERMISSIONS)) {
				Log.d("TAG", "@@@ IN IF hasPermissions");
				ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, REQUEST );
			} else {
				Log.d("TAG", "@@@ IN ELSE hasPermissions");
			}
		} else {
			Log.d("TAG", "@@@ IN ELSE  Build.VERSION.SDK_INT >= 23");
		}
		
		// Weekly alarm that triggers the dealer offers receiver
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// DAY_OF_WEEK moves the date to Saturday of the current week. If that time has already
		// passed, AlarmManager fires the alarm at once and then repeats from there.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		// HOUR is the 12-hour field, so the AM/PM half stays the one the current time is in.
		calendar.set(Calendar.HOUR, 10);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Intent intent = new Intent(RegistrationForActivationActivity.this, DlrOffersReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every onCreate.
		// setRepeating with an equal PendingIntent replaces the earlier alarm instead of adding a
		// second one.
		pendingIntent=PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week, which still fits in an int before it
		// is widened to long.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 7 * 24 * 60 * 60 * 1000, pendingIntent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create channel to show notifications.
			String channelId = "100";
			String channelName = "Notification Channel";
			// Channels exist only from API 26. Creating a channel whose id already exists does not
			// add a second channel.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_HIGH));
		}

		// The token arrives asynchronously. On success it is stored in "ah_firebase" and announced
		// by a local "registrationComplete" broadcast, which the receiver below handles only while
		// the activity is between onResume and onPause.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(@NonNull Task<InstanceIdResult> task) {
				if (!task.isSuccessful()) {
					Log.w(AppController.TAG, "getInstanceId failed", task.getException());
					return;
				}

				// Get new Instance ID token
				String regId = task.getResult().getToken();
				storeRegIdInPref(regId);
				// notify local receivers that registration is complete
				Intent registrationComplete = new Intent("registrationComplete");
				registrationComplete.putExtra("token", regId);
				LocalBroadcastManager.getInstance(RegistrationForActivationActivity.this).sendBroadcast(registrationComplete);
			}
		});

		// On "registrationComplete" the app subscribes to the "global" messaging topic, so the
		// subscription happens only after a token has been obtained.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// checking for type intent filter
				if (intent.getAction().equals("registrationComplete")) {
					// Subscribe to notification topic
					FirebaseMessaging.getInstance().subscribeToTopic("global");
				} else if (intent.getAction().equals("pushNotification")) {
					// new push notification is received
					String message = intent.getStringExtra("message");
				}
			}
		};
		SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
		// This reads the token a previous run stored. On a first launch, before the fetch above
		// completes, it is still the empty default, and that is what fbRegId posts further down.
		firebaseRegId = pref.getString("regId", "");
		displayFirebaseRegId();

		// Each of the three buttons is given one third of the display width.
		btnSms.setWidth(getWindowManager().getDefaultDisplay().getWidth()/3);
		btnOnline.setWidth(getWindowManager().getDefaultDisplay().getWidth()/3);
		btnClear.setWidth(getWindowManager().getDefaultDisplay().getWidth()/3);
		
		int txtLicenseLength = txtLicense.length();
		Selection.setSelection(txtLicense.getText(), txtLicenseLength);
	
        //SharedPreferences created to save Dealer Info
        sp = getSharedPreferences("DealerInfo",Context.MODE_PRIVATE);
        sp_password = getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
        sp_TotalRewardCount = getSharedPreferences("DealerTotalRewardCount", Context.MODE_PRIVATE);
        sp_LastupdateDay = getSharedPreferences("LastUpdateDate", Context.MODE_PRIVATE);
        sp_dlr_last_app_used = getSharedPreferences("LastAppUsedTime", Context.MODE_PRIVATE);
        
        // The dealer code is upper-cased once here; the same value is shown on the button and
        // posted by fbRegId.
        btnDlrCodeOnReg.setText(DealerInformationActivity.sp.getString("Code", "").toUpperCase());
        
        dlrCode = DealerInformationActivity.sp.getString("Code", "").toUpperCase();
        
        System.out.println("Dlr Code :"+dlrCode);
        
        txtCity.setText(DealerInformationActivity.sp.getString("City", ""));
        
    	txtLicense.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(12)});

		// Inserts the dash after the first character of the key. Example: the field is empty, so
		// beforeTextChanged sets the flag; the user types "E", and onTextChanged clears the flag
		// and sets "E-".
		txtLicense.addTextChangedListener(new TextWatcher() {
			// Shadows the static flag; it belongs to this watcher only.
			boolean flag = false;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The flag is cleared before setText, because setText fires this watcher again; at
				// that point the length is 1, so the flag is not set a second time and the dash is
				// added only once.
				if(flag){
					flag=false;
					txtLicense.setText(txtLicense.getText().toString()+"-");
					int txtLicenseLength = txtLicense.length();
					Selection.setSelection(txtLicense.getText(), txtLicenseLength);
					txtLicense.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(12)});
				}
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				if(txtLicense.length()==0){
					flag=true;
				}
			}
	
			@Override
			public void afterTextChanged(Editable s) {

				// Only a complete 12-character key is checked. When both index 2 and index 11 are
				// 'A' after trimming and upper-casing, checkKeyDetails asks the server about the
				// key.
				if(txtLicense.length()==12){
					String txtLincens = txtLicense.getText().toString().trim().toUpperCase();
					char secondChar = txtLincens.charAt(2);
					char lastChar = txtLincens.charAt(11);
					
					if (secondChar == 'A' && lastChar == 'A') {
						if (EPCustomProgressDialog.isInternetAvailable(context)) {
							try {
								checkKeyDetails(context, txtLicense.getText().toString().toUpperCase().trim());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}  else {
							Toast.makeText(RegistrationForActivationActivity.this, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
       });
    	
    	// Each group's watcher passes the next group along, so focus moves forward once a group is
    	// full and the whole code is rebuilt and validated when all five are full.
    	txtIC1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nextFocusToEditText(txtIC1 , txtIC2);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	txtIC2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nextFocusToEditText(txtIC2 , txtIC3);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	txtIC3.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nextFocusToEditText(txtIC3 , txtIC4);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	txtIC4.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nextFocusToEditText(txtIC4 , txtIC5);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	txtIC5.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The last group passes itself, so a full code is still rebuilt and validated. The
				// cursor is then kept at the end of this group.
				nextFocusToEditText(txtIC5 , txtIC5);
				int txtCode5Length = txtIC5.length();
				Selection.setSelection(txtIC5.getText(), txtCode5Length);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	// Delete in an empty group moves focus back one group; txtIC1 has no listener because
    	// there is no group before it. Returning false lets the field still handle the key.
    	txtIC2.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_DEL && txtIC2.length()==0){
					prevFocusToEditText(txtIC2, txtIC1);
				}
				return false;
			}
		});
    	txtIC3.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_DEL && txtIC3.length()==0){
					prevFocusToEditText(txtIC3, txtIC2);
				}
				return false;
			}
		});
    	txtIC4.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_DEL && txtIC4.length()==0){
					prevFocusToEditText(txtIC4, txtIC3);
				}
				return false;
			}
		});
    	txtIC5.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_DEL && txtIC5.length()==0){
					prevFocusToEditText(txtIC5, txtIC4);
				}
				return false;
			}
		});
    	
        // The filters come from DealerInformationActivity, each with a length cap: 10 digits for
        // the mobile, 100 letters for the person, 50 for the city.
        txtCustMob.setFilters(new InputFilter[]{DealerInformationActivity.digit_Filter, new InputFilter.LengthFilter(10)});
		txtPerson.setFilters(new InputFilter[]{DealerInformationActivity.letter_filter,new InputFilter.LengthFilter(100)});
		txtCity.setFilters(new InputFilter[]{DealerInformationActivity.letter_filter , new InputFilter.LengthFilter(50)});

		// Switching form changes the group length and input type, then clears all five groups;
		// text typed in the other form would have the wrong length and radix. Clearing fires the
		// watchers with empty groups, and the status icon is also reset to blank.
		RGInstType.setOnCheckedChangeListener(new OnCheckedChangeListener() {		 
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId)
                {
                    // NN groups are 5 decimal digits each.
                    case R.id.radioNN:
                        setFilterLength(5);
         	        	
                    	setInputType(InputType.TYPE_CLASS_NUMBER);
                    	clearICFields();
         	        	txtIC1.requestFocus();
         	       		ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.blank));
                    break;
                    // HR groups are 4 characters each.
                    case R.id.radioHR:
                    	setFilterLength(4);

                    	// 0 selects the hexadecimal input type
                    	setInputType(0);
                    	clearICFields();
         	        	txtIC1.requestFocus();
         	       		ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.blank));
                    break;
                }
            }

        });
		
		// Both reward requests wait 2 seconds and run only when a dealer password is stored and
		// the network is up. They send the stored code and password to pages under the domain_name
		// resource.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!sp_password.getString("Dealer_Password", "").equals("")) {
					if(EPCustomProgressDialog.isInternetAvailable(context)) {
						new GetRewardKeyCount().execute(getResources().getString(R.string.domain_name)+"DlrRewardInfo.aspx",
								sp_password.getString("Code", ""), sp_password.getString("Dealer_Password", ""));
	 				}
				}
			}
		}, 2000);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!sp_password.getString("Dealer_Password", "").equals("")) {
					if(EPCustomProgressDialog.isInternetAvailable(context)) {
						new GetTotalRewardKeyCount().execute(getResources().getString(R.string.domain_name)+"DlrRewardCount.aspx",
								sp_password.getString("Code", ""), sp_password.getString("Dealer_Password", ""));
	 				}
				}
			}
		}, 2000);
		
		// TimerTask runs on the Timer's own thread, so Updater posts its colour change to the
		// view. It first runs after 1 s and then every second until onDestroy cancels the timer.
		timer = new Timer();
		timer.schedule(new Updater(textViewSmsDaysExtra), 1000, 1000);

		// differenceOfLastAppUsedTime returns whole hours, so usage is reported at most once per
		// hour of elapsed time. Example: a stored COUNT of 7 becomes 8, and "8" is posted.
		if (differenceOfLastAppUsedTime() >= 1) {
			Count = sp_dlr_last_app_used.getInt("COUNT", Count);
			Count++;
			String CountStr = String.valueOf(Count);
			System.out.println("Count :"+CountStr);
			// The new time and count are committed before the request is sent, so a failed post
			// still advances both.
			SharedPreferences.Editor editor = sp_dlr_last_app_used.edit();
			SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			String strDate = simpleFormat.format(date);
			editor.putString("UPDATETIME", strDate);
			editor.putInt("COUNT", Count);
			editor.commit();
			if (EPCustomProgressDialog.isInternetAvailable(context)) {
				new PostAppUsedCountInBackground().execute(getResources().getString(R.string.domain_name) + "dlrapplogin.ashx",
						DealerInformationActivity.sp.getString("Code", ""), "" + CountStr);
			} else {
				Toast.makeText(RegistrationForActivationActivity.this, "Internet is UnAvailable", Toast.LENGTH_SHORT).show();
			}
		}

		// Posts the dealer code together with whatever token was read above.
		if (EPCustomProgressDialog.isInternetAvailable(context)) {
			try {
				fbRegId(context, dlrCode, firebaseRegId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
		}
		updateNotification();
	}

	/**
	 * Sends the dealer code as "d" and the token as "f" in a Volley form POST. A new request queue
	 * is built for each call, and errors are shown as a toast.
	 */
	public void fbRegId(Context context, String dlrCode, String regId) {
		RequestQueue queue = Volley.newRequestQueue(context);
		String url = "http://portal.example/dlrfcmreg.aspx?";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("response :" + response);

						// The first character of the reply decides the outcome. Example: for
						// "Y#abc#def", removing "Y#" gives "abc#def", and the first '#' field,
						// "abc", is only printed.
						String result = response.substring(0, 1);
						if (result.equals("Y")) {
							if (response.contains("Y#")) {
								String result2 = response.replace("Y#", "");
								result2 = result2.split("\\#")[0].trim().toString();
								System.out.println("result2 :" + result2);
							}
						} else if(result.equals("N")) {

						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "Error : " + error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("d", dlrCode);
				params.put("f", regId);
				return params;
			}
		};
		queue.add(postRequest);
	}

	/**
	 * Logs the stored token, which is null when none has been saved yet.
	 */
	private void displayFirebaseRegId() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
		String regId = pref.getString("regId", null);

		Log.e(AppController.TAG, "Firebase reg id: " + regId);

		TextUtils.isEmpty(regId);
	}

	/**
	 * Only the first entry of grantResults is checked, and that is CAMERA in the array requested
	 * in onCreate.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("TAG", "@@@ PERMISSIONS grant");
			} else {
				Log.d("TAG", "@@@ PERMISSIONS Denied");
				Toast.makeText(context,"Please allow the PERMISSIONS", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Returns true below API 23 or when context or permissions is null. Otherwise it returns false
	 * at the first permission that is not granted.
	 */
	private static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	private void proceedAfterPermission() {

	}
	
	/**
	 * Registering here pairs with the unregister in onPause. The badge appears only when a
	 * positive count from GetRewardKeyCount is stored and a dealer password exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
		SharedPreferences spRewardKeyCount = getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE);
		if(spRewardKeyCount.getInt("rewardKeyCount", 0) > 0 && !sp_password.getString("Dealer_Password", "").equals("")) {
			textViewRewardKeyCount.setVisibility(View.VISIBLE);
			textViewRewardKeyCount.setText(""+getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE).getInt("rewardKeyCount", 0));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		// cancel(true) interrupts the download; doInBackground checks isCancelled after each chunk
		// and then returns null, so nothing is installed or prompted.
		if (checkForNewVersion != null)	
			checkForNewVersion.cancel(true);
	}

	/**
	 * Stops Updater from posting to a view that belongs to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	/**
	 * Keeps the code pair current as groups fill. Example in HR mode: groups 0001, 0002, 0003,
	 * 0004 and A000 give hrCode "HR-0001-0002-0003-0004-A000" and nnCode
	 * "NN-00001-00002-00003-00004-40960".
	 */
	public void nextFocusToEditText(EditText editText , EditText nextEditText){
		if(rbtnHr.isChecked()) {
			if(isAllIcFieldsFill(4)){
		        hrCode = "HR-"+txtIC1.getText().toString() +"-"
		        		 +txtIC2.getText().toString()+"-"
		        		 +txtIC3.getText().toString()+"-"
		        		 +txtIC4.getText().toString()+"-"
		        		 +txtIC5.getText().toString();
		        // The other form is derived from the typed one, so later code can read either.
		        nnCode = InstCode_HexToDecimal(hrCode);

		        isValidatedHRCode(hrCode);       
	        } else {
	        	// While the code is incomplete the status icon stays blank. Focus moves on only
	        	// when the current group has reached its full length.
	        	ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.blank));
	        	if(editText.length()==4){
			    	nextEditText.requestFocus();
			    	int txtNCodeLength = nextEditText.length();
			    	Selection.setSelection(nextEditText.getText(), txtNCodeLength);
		        }
	        }
		} else if(rbtnNn.isChecked()) {
			// In NN mode the typed decimal code is primary and the HR form is derived from it.
			// Validation always runs on the HR form.
			if(isAllIcFieldsFill(5)){
		        nnCode = "NN-"+txtIC1.getText().toString() +"-"
					 		+txtIC2.getText().toString()+"-"
					 		+txtIC3.getText().toString()+"-"
					 		+txtIC4.getText().toString()+"-"
					 		+txtIC5.getText().toString();
		        hrCode = InstCode_DecimalToHex(nnCode);
		        
		        isValidatedHRCode(hrCode);    
	        } else {
	        	ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.blank));
	        	if(editText.length()==5){
			    	nextEditText.requestFocus();
			    	int txtNCodeLength = nextEditText.length();
			    	Selection.setSelection(nextEditText.getText(), txtNCodeLength);
		        }
	        }
		}
	}



	/**
	 * Called only when the current group is empty, so the length test always passes and focus
	 * moves back with the cursor at the end of the previous group.
	 */
	public void prevFocusToEditText(EditText editText , EditText prevEditText){
		if(rbtnHr.isChecked()) {
			ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.blank));
        	if(editText.length()<4){
		    	prevEditText.requestFocus();
		    	int txtNCodeLength = prevEditText.length();
		        Selection.setSelection(prevEditText.getText(), txtNCodeLength);
	        }
		} else if(rbtnNn.isChecked()) {
			ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.blank));
        	if(editText.length()<5){
		    	prevEditText.requestFocus();
		    	int txtNCodeLength = prevEditText.length();
		        Selection.setSelection(prevEditText.getText(), txtNCodeLength);
	        }
		}
	}
	
	/**
	 * commit writes synchronously, so the token is on disk before the broadcast that follows in
	 * the caller.
	 */
	private void storeRegIdInPref(String token) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				"ah_firebase", MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("regId", token);
		editor.commit();
	}

	/**
	 * Dispatches on the id of the clicked view.
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.btnActivationLogs_popup_window:
			if(mWindow!=null)
				mWindow.dismiss();
			startActivity(new Intent(this, ActivationInformationUsingThisAppActivity.class));
		break;
		
		case R.id.btnDlrScore_popup_window:
			if(mWindow!=null)
				mWindow.dismiss();
			Intent intentDlrScore = new Intent(RegistrationForActivationActivity.this, DealerScoreActivity.class);
			intentDlrScore.putExtra("DlrCode", btnDlrCodeOnReg.getText().toString());
			startActivity(intentDlrScore);
		break;
		// Without a stored password this opens the login screen; otherwise it opens the dealer
		// menu.
		case R.id.btnDlrLogin:
			if(mWindow!=null)
				mWindow.dismiss();
			if(sp_password.getString("Dealer_Password", "").equals(""))
				startActivity(new Intent(context, DealerPortalLoginActivity.class));
			else
				startActivity(new Intent( context, DealerPortalMenuActivity.class));
			
		break;
		
		case R.id.btnClear:
			clearAllFields();
	    break;
	    
		case R.id.btnSms:
			
			// isCompulsoryFieldsFill runs first and rebuilds hrCode and nnCode from the fields, so
			// the checksum test below reads the current code. isValidEmail runs only when the
			// email field is not empty.
			if(isCompulsoryFieldsFill() && ((txtEmail.length() == 0)|| isValidEmail(txtEmail.getText().toString()))){
				// Dialog 1 is built in onCreateDialog; confirming it builds and shares the text
				// message.
				if(isValidatedHRCode(hrCode))  {
					showDialog(1);
				} else {
					setFocusToICFields();
				}
			}
		break;
		
		case R.id.btnOnline:
			if(isCompulsoryFieldsFill() && ((txtEmail.length()== 0) || isValidEmail(txtEmail.getText().toString()))){
				if(isValidatedHRCode(hrCode))  {
					if(EPCustomProgressDialog.isInternetAvailable(context)){
						String url = "http://activation.example/UnlockCode.asp";
			            // The position of each entry must match the index DoInBackgroundTask
			            // reads, from 0 for the URL up to 16 for the "APKONLINE" tag.
			            String[] param ={
			            		url,
			            		txtLicense.getText().toString().toUpperCase(),
			            		hrCode,
			            		nnCode,
			            		txtCompany.getText().toString(),
			            		txtPerson.getText().toString(),
			            		txtCustMob.getText().toString(),
			            		txtEmail.getText().toString(),
			            		"India",
			            		DealerInformationActivity.sp.getString("State", ""),
			            		DealerInformationActivity.sp.getString("District", ""),
			            		txtCity.getText().toString(),
			            		DealerInformationActivity.sp.getString("Code", ""),
			            		DealerInformationActivity.sp.getString("FirmName", ""),
			            		DealerInformationActivity.sp.getString("MobNo", ""),
			            		DealerInformationActivity.sp.getString("Email", ""),
			            		"APKONLINE"
			            };
			            new DoInBackgroundTask().execute(param);
					} else {
						Toast.makeText(RegistrationForActivationActivity.this, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
					}
				} else {
					setFocusToICFields();
				}
			}
		break;
		
		// Request code 0 is what onActivityResult checks to handle the scan result.
		case R.id.buttonQRCodeScan:
			startActivityForResult(new Intent(RegistrationForActivationActivity.this, QrCodeInformationActivity.class), 0);
		break;
			
		// Home mode fixes the company to "Home" and locks the field; clearAllFields leaves it in
		// place.
		case R.id.radio0:
			txtCompany.setText("Home");
			txtCompany.setEnabled(false);
			txtCompany.setFocusable(false);
			txtCompany.setFocusableInTouchMode(false);
			txtPerson.requestFocus();
		break;

		// Office mode clears the company and makes it editable again.
		case R.id.radio1:
			txtCompany.setText("");
			txtCompany.setEnabled(true);
			txtCompany.setFocusable(true);
			txtCompany.setFocusableInTouchMode(true);
			txtCompany.requestFocus();
		break;
		
		case R.id.btnEnggRegistration:
			if(EPCustomProgressDialog.isInternetAvailable(context)) {
				try {
					// The target page is handed over through a static field, which must be set
					// before the activity starts. This screen then finishes.
					NPSocialActivity.url = "https://engineer.example/registration.aspx";
					startActivity(new Intent(RegistrationForActivationActivity.this, NPSocialActivity.class));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "Internet connection is Unavailable", Toast.LENGTH_LONG).show();
			}
			
		break;

		default:
			
		break;
	    }
	}
	
	@Override
	public void onBackPressed() {
        // Exit only when back is pressed twice within two seconds
        Toast toast = Toast.makeText(this, R.string.press_once_again_to_exit, Toast.LENGTH_SHORT);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime-mLastPress;
        // Example: a press 1500 ms after the last one exits; one 2500 ms after it shows the toast
        // again and restarts the window.
        if (diff>2000) {
            toast.show();
            mLastPress=currentTime;
        } else {
            toast.cancel();
            super.onBackPressed();
        }
	}

	/**
	 * Only id 1 is handled. A dialog shown through showDialog is built once here and then reused,
	 * so the listeners read the fields at click time rather than at build time.
	 */
	protected Dialog onCreateDialog(int id){
		switch(id){
		case 1:
			 alertBuilder = new AlertDialog.Builder(this);
			 alertBuilder.setMessage("Do you want to Send SMS?");
			 alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The text is built when YES is pressed, so it reflects the fields at that
					// moment.
					String strQrBody = getQrSMSFormatText();
					
					long milliseconds = System.currentTimeMillis();
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					String dateString = sdf.format(milliseconds);

					// reorder to dd-MM-yyyy
					String dateFormate = dateString.split("-")[2].toString()+"-"+dateString.split("-")[1].toString()+"-"+dateString.split("-")[0].toString();

			            // A failure while recording the activation is swallowed, so the share
			            // still opens.
			            try{
			                ActivationInfoDataSource obj = new ActivationInfoDataSource(context);
			                // Uses the same dd-MM-yyyy form as DoInBackgroundTask, so a key is
			                // recorded at most once per day whichever path sent it.
			                if(!obj.isOnSameDay(dateFormate, txtLicense.getText().toString())){
			                obj.insertActivationInfo( dateFormate , txtLicense.getText().toString() , txtPerson.getText().toString() , txtCustMob.getText().toString() , "SMS");

			                }
			            }catch(Exception e){
			                
			            }
					
							// Hands the text to whichever app the user picks in the chooser,
							// rather than sending it directly.
							Intent emailIntent =new Intent(Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, R.string.app_name);
							emailIntent.putExtra(Intent.EXTRA_TEXT,strQrBody);
							emailIntent.putExtra("address", "9000000001");					
							context.startActivity(Intent.createChooser(emailIntent,"Choose Message :"));
						
						}
			});
			 
			 alertBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			 AlertDialog alert = alertBuilder.create();
			 return alert;
		}
		return super.onCreateDialog(id);
	}
	
	public boolean isCameraAvailable() {
	    return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	
	
	/**
	 * Builds up to 155 characters of '$'-separated fields in this order: code, license, dealer
	 * code, dealer mobile, customer mobile, email, state, district, city, company and person.
	 * Every field but the last, person, ends with '$'.
	 */
	public String getQrSMSFormatText(){

		// Only the prefix changes, from "HR-" to "HR="; the dashes between the groups stay.
		String strQrText = hrCode.replace("HR-", "HR=")+"$";
		strQrText += txtLicense.getText().toString() +"$";
		strQrText += DealerInformationActivity.sp.getString("Code", "")+"$";
		strQrText += DealerInformationActivity.sp.getString("MobNo", "") +"$";
		strQrText += txtCustMob.getText().toString() +"$";
		
		// Email is cut to 35 characters, state and district to 6, and city to 10, so the fixed
		// part has a bounded length.
		if(txtEmail.length()>35){
			strQrText += txtEmail.getText().toString().substring(0, 35) +"$";
		}else{
			strQrText += txtEmail.getText().toString() +"$";
		}
		
		if(DealerInformationActivity.sp.getString("State", "").length()>6){
			strQrText += DealerInformationActivity.sp.getString("State", "").substring(0, 6)+"$";
		}else{
			strQrText += DealerInformationActivity.sp.getString("State", "")+"$";
		}
		
		if(DealerInformationActivity.sp.getString("District", "").length()>6){
			strQrText += DealerInformationActivity.sp.getString("District", "").substring(0, 6)+"$";
		}else{
			strQrText += DealerInformationActivity.sp.getString("District", "")+"$";
		}
		
		if(txtCity.length()>10){
			strQrText += txtCity.getText().toString().substring(0, 10)+"$";
		}else{
			strQrText += txtCity.getText().toString()+"$";
		}
		
		// the SMS text is limited to 155 characters
		int resultSize = 155 - strQrText.length();
		
		// When company and person do not fit, each is cut by about half of the overflow. The -1
		// keeps room for the '$' after the company.
		if(txtCompany.length() + txtPerson.length() >resultSize){
			int size = (txtCompany.length() + txtPerson.length())-resultSize;
			// Example: there is room for 40, company is 30 and person is 20. The overflow is 10,
			// so companySize = 30-1-5 = 24; the person then gets min(15, 20-1-5) = 14, for 154
			// characters in all.
			int companySize = txtCompany.length()-1-(size/2);
			
			// a name shorter than its half of the cut is kept whole and the other name is cut to the room left
			if(companySize < 0){
				companySize = Math.min(txtCompany.length(), resultSize-1);
			}else if(txtPerson.length()-1-(size/2) < 0){
				companySize = Math.max(0, resultSize-1-txtPerson.length());
			}
			strQrText += txtCompany.getText().toString().substring(0, companySize)+"$";
			
			// The room is measured again after the company and its '$' have been added.
			resultSize = 155 - strQrText.length();
			
			// Example with a short company: room 40, company 4, person 60. The company is kept
			// whole ("abcd$", 5 characters), and the person gets min(35, 47) = 35, for exactly
			// 155.
			if(txtPerson.length()>resultSize){
				strQrText += txtPerson.getText().toString().substring(0, Math.max(0, Math.min(resultSize, txtPerson.length()-1-(size/2))));
			}else{
				strQrText += txtPerson.getText().toString();
			}
		}else{
			strQrText += txtCompany.getText().toString()+"$";
			strQrText += txtPerson.getText().toString();
		}
				
		return strQrText;
	}	
	
	/**
	 * Binds every view field. ivHRStatus is bound here as well, before onCreate attaches the
	 * watchers that set its image.
	 */
	public void findAllViewById(){
		RGUser = findViewById(R.id.RGUser);
    	RGInstType = findViewById(R.id.radioGroupInstCode);
    	rbtnHome = findViewById(R.id.radio0);
    	rbtnOffice = findViewById(R.id.radio1);
    	rbtnHr = findViewById(R.id.radioHR);
    	rbtnNn = findViewById(R.id.radioNN);
    	btnOnline = findViewById(R.id.btnOnline);
    	btnSms = findViewById(R.id.btnSms);
    	btnClear = findViewById(R.id.btnClear);
        btnEnggRegistration = findViewById(R.id.btnEnggRegistration);
        btnDlrCodeOnReg = findViewById(R.id.btnDlrCodeOnReg);
        btnDlrScore_popup_window = findViewById(R.id.btnDlrScore_popup_window);
        btnActivationLogs = findViewById(R.id.btnActivationLogs_popup_window);
        buttonQRCodeScan = findViewById(R.id.buttonQRCodeScan);
    	txtIC1 = findViewById(R.id.txtIC1);
    	txtIC2 = findViewById(R.id.txtIC2);
    	txtIC3 = findViewById(R.id.txtIC3);
    	txtIC4 = findViewById(R.id.txtIC4);
    	txtIC5 = findViewById(R.id.txtIC5);
    	txtCompany = findViewById(R.id.txtCompany);
    	txtLicense = findViewById(R.id.txtLicense);
    	txtPerson = findViewById(R.id.txtPerson);
    	txtEmail = findViewById(R.id.txtEmail);
    	txtCity = findViewById(R.id.txtCity);
    	txtCustMob = findViewById(R.id.txtCustMob);
    	textViewRewardKeyCount = findViewById(R.id.textViewRewardKeyCount);
    	textViewSmsDaysExtra = findViewById(R.id.textViewSmsDaysExtra);
    	
    	// Tapping the reward count opens the list of keys not yet activated, but only when online
    	// and logged in.
    	textViewRewardKeyCount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(EPCustomProgressDialog.isInternetAvailable(context)) {
					if(!sp_password.getString("Dealer_Password", "").equals("")) {
						Intent intentDlrRewardKeysNotActivityed = new Intent(context, DealerRewardKeysNotActivitedActivity.class);
	 					intentDlrRewardKeysNotActivityed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 					startActivity(intentDlrRewardKeysNotActivityed);
					}
				} else {
					Toast.makeText(RegistrationForActivationActivity.this, "Internet is UnAvailable", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ivHRStatus = findViewById(R.id.ivHRStatus);
	}
	
	/**
	 * The sent intent carries the number. Both PendingIntents use request code 0 but different
	 * actions, so they stay separate.
	 */
	public void sendSms(String phno,String msg){
		
		Intent sentIntent = new Intent(SMS_SENT);
		sentIntent.putExtra("phoneNumber",phno);
		PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0,sentIntent, 0);
		
		Intent deliveryIntent = new Intent(SMS_DELIVERED);
		PendingIntent deliverPI = PendingIntent.getBroadcast(getApplicationContext(), 0,deliveryIntent, 0);
		
		smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(phno, null, msg, sentPI, deliverPI);
	}
	
	/**
	 * Each setText fires that group's watcher, which blanks the status icon while the code is
	 * incomplete.
	 */
	public void clearICFields(){
		txtIC1.setText("");
    	txtIC2.setText("");
    	txtIC3.setText("");
    	txtIC4.setText("");
    	txtIC5.setText("");
	}
		
	/**
	 * Each field gets its own filter array; both forms use the same hexadecimalNumber filter and
	 * differ only in the length cap.
	 */
	public void setFilterLength(int length) {
		
		txtIC1.setFilters(setMaxLength(length));
		txtIC2.setFilters(setMaxLength(length));
		txtIC3.setFilters(setMaxLength(length));
		txtIC4.setFilters(setMaxLength(length));
		txtIC5.setFilters(setMaxLength(length));
		
	}
	
	/**
	 * Any value other than 0 gives plain numeric entry.
	 */
	public void setInputType(int param){
		if(param==0){
			txtIC1.setInputType(528384);		 
			txtIC2.setInputType(528384);
			txtIC3.setInputType(528384);
			txtIC4.setInputType(528384);
			txtIC5.setInputType(528384);
		} else {
			txtIC1.setInputType(InputType.TYPE_CLASS_NUMBER);		 
			txtIC2.setInputType(InputType.TYPE_CLASS_NUMBER);
			txtIC3.setInputType(InputType.TYPE_CLASS_NUMBER);
			txtIC4.setInputType(InputType.TYPE_CLASS_NUMBER);
			txtIC5.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}
	
	/**
	 * Returns a new array on every call, so the fields never share one filter array.
	 */
	public InputFilter[] setMaxLength(int param){
		return new InputFilter[]{DealerInformationActivity.hexadecimalNumber, new InputFilter.LengthFilter(param)};
	}
	
	// The last group of the HR code is a checksum of the other four groups
	public boolean isValidatedHRCode(String HrCode) {
        // The string is reversed so the last group comes first: its four characters, reversed
        // back, give the typed checksum. The other four groups are read from the reversed string,
        // so their digits are parsed in reverse order.
        String strInput = new StringBuffer(HrCode).reverse().toString().toUpperCase();		
    	String txtChecksumStr = strInput.substring(0, 4); 
    	txtChecksumStr = new StringBuffer(txtChecksumStr).reverse().toString().toUpperCase();
		
	    // For a 27-character code, offsets 5, 10, 15 and 20 skip the reversed dashes. A shorter or
	    // malformed string makes substring throw, and the catch below marks the code as failed.
	    String hwkey=strInput.substring(5, 9);
		String Factor4=strInput.substring(10, 14);
		String Factor3=strInput.substring(15, 19);
		String Factor2=strInput.substring(20, 24);
	    Integer Sum;
		try{
		    // Example: HR-0001-0002-0003-0004-A000 reads its groups as 0x4000, 0x3000, 0x2000 and
		    // 0x1000, which sum to 0xA000, so "A000" matches and the code passes.
		    Sum = Integer.parseInt(hwkey,16)+ Integer.parseInt(Factor2,16)+ Integer.parseInt(Factor3,16)+ Integer.parseInt(Factor4,16);
		    String result = Integer.toHexString(Sum);	
		    // Only the low four hex digits count: 0xFFFF*4 = 0x3FFFC gives "FFFC". A sum below
		    // 0x1000 has fewer than four digits, so substring throws and the code is marked as
		    // failed.
		    String checkSum = result.substring(result.length() - 4).toUpperCase();
		    
		    if(checkSum.equalsIgnoreCase(txtChecksumStr)) {
		    	ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.success));

		    	return true;
		    } else {
		    	ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.failure));

	    		return false;
		    }
		} catch(Exception e) {
			// A non-hex group or an index error ends here, with the failure icon shown.
			ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.failure));

    		return false;
		}
	}

	/**
	 * Converts an NN code to HR form. Example: NN-00001-00002-00003-00004-40960 gives
	 * HR-0001-0002-0003-0004-A000, since 40960 = 0xA000.
	 */
	public String InstCode_DecimalToHex(String NCode) {

		// Returned unchanged when any group fails to parse, because strInstCode is reset only
		// after the conversion loop finishes.
		String strInstCode = "HR-0000-0000-0000-0000-0000";

		try {
			// Index 0 is the "NN" prefix, which the loops skip.
			String[] strNCode = NCode.split("-");
			for (int i = 1; i < strNCode.length; i++)
			{
				// A group above 65535, such as 99999 = 0x1869F, gives five hex digits, so
				// formatToLength_4 turns it into "0000".
				strNCode[i] = String.valueOf(Integer.toHexString(Integer.parseInt(strNCode[i]))); //calls formatToLength_4 to make format to length 4
				strNCode[i] = formatToLength_4(strNCode[i]);
			}
			strInstCode = "HR-";
			for (int i = 1; i < strNCode.length - 1; i++) //loop runs upto strNCode length-1
			{
				strInstCode += strNCode[i]+"-";
			}
			strInstCode += strNCode[strNCode.length-1];
			
			strInstCode = strInstCode.toUpperCase();
		} catch (Exception e) {
			
		}
		
		return strInstCode;
	}

	/**
	 * Pads a string of 1 to 3 characters with leading zeros to 4. An empty string or one of 5 or
	 * more characters becomes "0000".
	 */
	public String formatToLength_4(String instCode) {

		String formatCode = instCode;

		if (formatCode.length() == 4) {
			return formatCode;
		} else if (formatCode.length() == 3) {
			return "0" + formatCode;
		} else if (formatCode.length() == 2) {
			return "00" + formatCode;
		} else if (formatCode.length() == 1) {
			return "000" + formatCode;
		}

		return "0000";
	}
	
	/**
	 * Converts an HR code to NN form. The largest 4-digit group, FFFF, is 65535, which still fits
	 * in five decimal digits.
	 */
	public String InstCode_HexToDecimal(String HRCode) {

		// Returned when a group is not valid hex, for the same reason as the default in
		// InstCode_DecimalToHex.
		String strInstCode = "NN-00001-00001-00001-00001-00000";

		try {
			String[] strHRCode = HRCode.split("-");
			for (int i = 1; i < strHRCode.length; i++)
			{
				strHRCode[i] = String.valueOf(Integer.parseInt(strHRCode[i],16)); //calls formatToLength_5 to make format to length 5
				strHRCode[i] = formatToLength_5(strHRCode[i]);
			}
			strInstCode = "NN-";
			for (int i = 1; i < strHRCode.length - 1; i++) //loop runs upto strHRCode length-1
			{
				strInstCode += strHRCode[i]+"-";
			}
			strInstCode += strHRCode[strHRCode.length-1];
			
			strInstCode = strInstCode.toUpperCase();
		} catch (Exception e) {
			
		}
		
		return strInstCode;
	}
	
	/**
	 * Pads a string of 1 to 4 characters with leading zeros to 5. Any other length becomes
	 * "00000".
	 */
	public String formatToLength_5(String instCode) {
		String formatCode = "" + instCode;

		if (formatCode.length() == 5) {
			return formatCode;
		} else if (formatCode.length() == 4) {
			return "0" + formatCode;
		} else if (formatCode.length() == 3) {
			return "00" + formatCode;
		} else if (formatCode.length() == 2) {
			return "000" + formatCode;
		} else if (formatCode.length() == 1) {
			return "0000" + formatCode;
		}

		return "00000";
	}


	/**
	 * True only when all five groups have exactly the given length.
	 */
	public boolean isAllIcFieldsFill(int length){

		if((txtIC1.length()==length)&&(txtIC2.length()==length)&&(txtIC3.length()==length)&&(txtIC4.length()==length)&&(txtIC5.length()==length)){
			return true;
		}
		return false;
	}
	
	/**
	 * Every check runs even after an earlier one fails, so all errors are marked. Each failure
	 * requests focus, so the last failing field (license, then code, then mobile) ends up focused.
	 */
	public boolean isCompulsoryFieldsFill(){
		
		boolean flag = true;
		
		// An empty mobile counts as missing; 1 to 9 digits count as invalid, since the filter
		// allows at most 10.
		if(txtCustMob.length() <= 0) {
			txtCustMob.setError(Html.fromHtml("<font color=#E91E63>Compulsory</font>"));
			txtCustMob.requestFocus();
			flag=false;
		} else if(txtCustMob.length()<10) {
			txtCustMob.setError(Html.fromHtml("<font color=#E91E63>InValid Mobile Number</font>"));
			txtCustMob.requestFocus();
			flag=false;
			
			int txtCustMobLength = txtCustMob.length();
			Selection.setSelection(txtCustMob.getText(), txtCustMobLength);
		}
		
		// A complete code is rebuilt into hrCode and nnCode here, because the send paths call
		// isValidatedHRCode(hrCode) right after this returns.
		if(rbtnHr.isChecked()) {
			if(!isAllIcFieldsFill(4)) {
				ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.failure));

				setFocusToICFields();
				flag = false;
			}  else {
			     hrCode = "HR-"+txtIC1.getText().toString() +"-"
		        		 +txtIC2.getText().toString()+"-"
		        		 +txtIC3.getText().toString()+"-"
		        		 +txtIC4.getText().toString()+"-"
		        		 +txtIC5.getText().toString();
			     nnCode = InstCode_HexToDecimal(hrCode);
			}
		}  else if(rbtnNn.isChecked()) {
			if(!isAllIcFieldsFill(5)) {
				ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.failure));

				setFocusToICFields();
				flag = false;
			} else {
		        nnCode = "NN-"+txtIC1.getText().toString() +"-"
		        		  +txtIC2.getText().toString()+"-"
		        		  +txtIC3.getText().toString()+"-"
		        		  +txtIC4.getText().toString()+"-"
		        		  +txtIC5.getText().toString();
		        hrCode = InstCode_DecimalToHex(nnCode);
			}
		}
		
		
		// Fewer than 12 characters also covers the bare "E-" prefix that clearAllFields leaves.
		if(txtLicense.length() <= 0){
			txtLicense.setError(Html.fromHtml("<font color=#E91E63>Please Enter Key</font>"));
			txtLicense.requestFocus();
			flag=false;
		}else if(txtLicense.length()<12){
		    txtLicense.setError(Html.fromHtml("<font color=#E91E63>Invalid Key</font>"));
		    txtLicense.requestFocus();
		    flag=false;
		    
			int txtLicenseLength = txtLicense.length();
			Selection.setSelection(txtLicense.getText(), txtLicenseLength);
		}
		
		return flag;
	}
	
	/**
	 * An empty email is accepted. Otherwise the trimmed text must match the whole EMAIL_ADDRESS
	 * pattern, and a mismatch puts an error on the email field.
	 */
	public boolean isValidEmail(String email) {
		if(email.length()==0) {
		   return true;
		}
			
		String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
	   
	    if (email.trim().toString().matches(emailPattern)) {
			return true;
		}
	    
	    txtEmail.setError(Html.fromHtml("<font color=#E91E63>Invalid Email Id</font>"));
		txtLicense.requestFocus();
		return false;
	}
	
	public void clearAllFields(){
		clearICFields();
		
	    // In Home mode the fixed "Home" company is kept.
	    if(rbtnOffice.isChecked()){
	    	txtCompany.setText("");
	    }  
    	// Resetting to "E-" restores the prefix the license watcher would otherwise add. City is
    	// left as it is.
    	txtLicense.setText("E-");
	    txtCustMob.setText("");
	    txtPerson.setText("");
	    txtEmail.setText("");

	    txtLicense.requestFocus();
	    
	    ivHRStatus.setImageDrawable(getResources().getDrawable(R.drawable.blank));
	    
	    int txtLicenseLength = txtLicense.length();
		Selection.setSelection(txtLicense.getText(), txtLicenseLength);
	}
	
	/**
	 * Focuses the first group shorter than the required length, with the cursor at its end.
	 */
	public void setFocusToICFields(){
		if(rbtnHr.isChecked()) {
			if(txtIC1.length()<4){
				txtIC1.requestFocus();
				int txtHRCodeLength = txtIC1.length();
				Selection.setSelection(txtIC1.getText(), txtHRCodeLength);
			}else if(txtIC2.length()<4){
				txtIC2.requestFocus();
				int txtHRCodeLength = txtIC2.length();
				Selection.setSelection(txtIC2.getText(), txtHRCodeLength);
			}else if(txtIC3.length()<4){
				txtIC3.requestFocus();
				int txt3CodeLength = txtIC3.length();
				Selection.setSelection(txtIC3.getText(), txt3CodeLength);
			}else if(txtIC4.length()<4){
				txtIC4.requestFocus();
				int txt4CodeLength = txtIC4.length();
				Selection.setSelection(txtIC4.getText(), txt4CodeLength);
			}else if(txtIC5.length()<=4){
				txtIC5.requestFocus();
				int txt5CodeLength = txtIC5.length();
				Selection.setSelection(txtIC5.getText(), txt5CodeLength);
			}
		} else if(rbtnNn.isChecked()) {
			if(txtIC1.length()<5){
				txtIC1.requestFocus();
				int txtHRCodeLength = txtIC1.length();
				Selection.setSelection(txtIC1.getText(), txtHRCodeLength);
			}else if(txtIC2.length()<5){
				txtIC2.requestFocus();
				int txtHRCodeLength = txtIC2.length();
				Selection.setSelection(txtIC2.getText(), txtHRCodeLength);
			}else if(txtIC3.length()<5){
				txtIC3.requestFocus();
				int txt3CodeLength = txtIC3.length();
				Selection.setSelection(txtIC3.getText(), txt3CodeLength);
			}else if(txtIC4.length()<5){
				txtIC4.requestFocus();
				int txt4CodeLength = txtIC4.length();
				Selection.setSelection(txtIC4.getText(), txt4CodeLength);
			}else if(txtIC5.length()<=5){
				txtIC5.requestFocus();
				int txt5CodeLength = txtIC5.length();
				Selection.setSelection(txtIC5.getText(), txt5CodeLength);
			}
		}
		
	}
	/**
	 * The task is kept in a field so onPause can cancel it.
	 */
	public void updateNotification(){
		if(EPCustomProgressDialog.isInternetAvailable(context)){
			 checkForNewVersion = new CheckForNewVersion();
             checkForNewVersion.execute("http://www.vendor.example/appversion_np_act.bin");
         }

	}
		
    /**
     * Downloads a version file into the app's files directory and returns its text. It returns
     * null on an exception or a cancel, and a status description rather than null when the status
     * is not 200.
     */
    private class CheckForNewVersion extends AsyncTask<String, Void, String> {
          
        @Override
        protected String doInBackground(String... Url) {
        	 int count=0;
        	 URL url = null;
        	 HttpURLConnection connection = null;
        	 String content="";
             FileOutputStream fileOut = null;
             InputStream in = null;
             try {
                  // Only Url[0] is used.
                  url = new URL(Url[0]);
                  
                  connection = (HttpURLConnection) url.openConnection();
                  // The read timeout is 30 s and the connect timeout 3.5 s.
                  connection.setReadTimeout(30000);
                  connection.setConnectTimeout(3500);
                  connection.connect();

                  // expect HTTP 200 OK, so we don't mistakenly save error report
                  // instead of the file
                  
                  if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                     return "Server returned HTTP " + connection.getResponseCode()
                          + " " + connection.getResponseMessage();

                  // might be -1: server did not report the length
                  int fileLength = connection.getContentLength();
                  // download the file
                  in = connection.getInputStream();
                  // The same file name is read back in onPostExecute through IniFile, so the two
                  // must stay the same.
                  File newFile=new File(getFilesDir(), "appversion_np_act.bin");
                  
                  fileOut = new FileOutputStream(newFile);
                  byte data[] = new byte[4096];
                 
                  // Copies in 4096-byte chunks, writing each chunk to the file and adding it to
                  // the returned string.
                  while ((count = in.read(data)) != -1) {
                     // allow canceling with back button
                     if (isCancelled()) {
                        // A cancel from onPause stops the copy after the current chunk.
                        in.close();
                        return null;
                     }
                     
                     fileOut.write(data, 0, count); //write to the file
                     content = content + new String(data, 0, count);
                  }
                  
             } catch (Exception e) {
                  return null;
             } finally {
            	 
                  try {
                     if (fileOut != null)
                     fileOut.close();
                     if (in != null)
                         in.close();
                      
                  } catch (IOException ignored) {
                  }
                 
                  if (connection != null)
                     connection.disconnect();
               }
           
            return content;
           }
          
           @Override
           protected void onPostExecute(String response) {
           	super.onPostExecute(response);
           	// The comparison reads VERSION_CODE from the file and uses "1" when it is missing.
           	if(response!=null){
           		PackageManager manager = RegistrationForActivationActivity.this.getPackageManager();
   				PackageInfo info;
   				try {
   					info = manager.getPackageInfo("com.zenrarex.npacttooldealer", PackageManager.GET_CONFIGURATIONS);
   					
   					// When the file's code is higher than the installed one, a numbered feature
   					// list is built and passed on with the URL_APK value to the download screen.
   					if(Integer.parseInt(IniFile.readString(new File(getFilesDir(), "appversion_np_act.bin"), "VERSION", "VERSION_CODE", "1").toString()) > info.versionCode){
   						Toast.makeText(RegistrationForActivationActivity.this, "New Version is Available", Toast.LENGTH_SHORT).show();
   						String strFeature = "";
  						
  						// Example: COUNT 2 gives "1) first\r\n\r\n2) second\r\n\r\n".
  						for(int i=1; i<=Integer.parseInt(IniFile.readString(new File(getFilesDir(), "appversion_np_act.bin"), "NEW FEATURE", "COUNT", "0").toString()); i++){
  							strFeature = strFeature+i +") "+IniFile.readString(new File(getFilesDir(), "appversion_np_act.bin"), "NEW FEATURE", ""+i, "").toString()+"\r\n\r\n"; 
  						}
  						
   						Intent intent = new Intent(getApplicationContext(), NewUpdateDownloadActivity.class);
   	 					intent.putExtra("response", strFeature);
   	 					intent.putExtra("URL", IniFile.readString(new File(getFilesDir(), "appversion_np_act.bin"), "URL", "URL_APK", "").toString());
   	 					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   	 					
   	 					// The file is deleted before the download screen starts, so the next check
   	 					// downloads it again.
   	 					File file=new File(getFilesDir(), "appversion_np_act.bin");
   						if(file.exists()){
   							 file.delete();
   						}
   						startActivity(intent);
   	 					
   						
   					}else if(Integer.parseInt(IniFile.readString(new File(getFilesDir(), "appversion_np_act.bin"), "VERSION", "VERSION_CODE", "1").toString().toString())  == info.versionCode){
   						// With an equal version, today's date is stored as "yyyy-MM-dd 00:00:00",
   						// with month and day zero-padded; month index 2 becomes "03". c holds the
   						// time captured when the activity was created.
   						ModifyLastUpdateDay(c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1 <= 9? "0"+(c.get(Calendar.MONTH)+1) : (c.get(Calendar.MONTH)+1))+"-"+(c.get(Calendar.DATE) <= 9? "0"+c.get(Calendar.DATE) : c.get(Calendar.DATE) )+" 00:00:00");
   					}
   					
   				} catch (PackageManager.NameNotFoundException e) {
   					e.printStackTrace();
   				}
					
           	}
           }
     }
    
    /**
     * Blinks a text view by switching its colour once per timer tick.
     */
    private class Updater extends TimerTask {
    	private final TextView subject;
    	
    	public Updater(TextView subject){
    		this.subject = subject;
    	}
    	
    	/**
    	 * Runs on the Timer thread; the post moves the colour change onto the view's thread.
    	 */
    	public void run(){
    		
    		// toggle the text colour every tick to make the text blink
    		subject.post(new Runnable(){
    			public void run(){
    				if(flag){
    					subject.setTextColor(getResources().getColor(R.color.text_color));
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
	 * Stores the date that differenceOfDate reads back.
	 */
	public void ModifyLastUpdateDay(String updationDay){
		
		Editor editor = sp_LastupdateDay.edit();
		editor.putString("UPDATEDATE", updationDay);
		editor.commit();
	}
    
    /**
     * Finds a header line whose part before '=' equals App_Name, ignoring case. The number between
     * '=' and ']' says how many following lines to join with '#'.
     */
    public String readFile(String App_Name) throws IOException,FileNotFoundException{
		String strResult = new String();	
		BufferedReader buffRead;
		InputStream  in;
		String strLine;
		/*
		 *  Open the version file on the SD card.
		 */
		File versionFile=new File("/mnt/sdcard/updatefile", "AppVersion.bin");
		in=new FileInputStream(versionFile);
		/*
		 * Read data from stream.
		 */
	    buffRead=new BufferedReader(new InputStreamReader(in));
		/*
		 * Read line and store into Strline
		 */
		while((strLine=buffRead.readLine())!=null){
			
			// Example: a line "APP=3]" followed by a, b and c gives "a#b#c". A later matching
			// header replaces the result.
			if(strLine.toString().split("=")[0].toString().equalsIgnoreCase(App_Name.trim().toString())){
				for(int i=0;i<Integer.parseInt(strLine.toString().split("=")[1].toString().split("]")[0].toString());i++){
					if(i==0){
						strResult = buffRead.readLine().toString();
					}else{
						strResult = strResult+"#"+buffRead.readLine().toString();
					}		
																			
				} 
			}
		}
		
		return strResult;
	}
	
	/**
	 * Whole days since UPDATEDATE, with the stored default used when the key is missing.
	 */
	public long differenceOfDate(){
		long Result=0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		  Date d1 = null;
		  Date d2 = null;
		  String oldDate = sp_LastupdateDay.getString("UPDATEDATE", "2014-07-03 00:00:00");
		  try {

		         d1 = simpleDateFormat .parse(oldDate);
		         d2 = new Date();

		         // Get msec from each, and subtract.
		         long diff = d2.getTime() - d1.getTime();
		         // Integer division truncates: 47 hours gives 1 day. A parse failure leaves the
		         // result at 0.
		         Result = diff / 1000 / 60 / 60 / 24;

		         if(d1.before(d2))
		         {
		             //d1 is smaller
		         }
		         else if(d2.before(d1))
		         {
		              //d2 is smaller
		         }
		         else
		         {
		             //the dates are equal
		         }
		          
		   } catch (ParseException e) {
		         e.printStackTrace();
		   }
		
		return Result;
	}
    /********* BarCode Scanner *************/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		  super.onActivityResult(requestCode, resultCode, intent);
		  // Handles only the QR request made with code 0.
		  if (requestCode == 0) {
		    if (resultCode == RESULT_OK) {
		      String contents = intent.getStringExtra("SCAN_RESULT");
		      String[] strArray;
		      try{
		    	  if(contents.contains("$")){
		    		  // '$' is a regex metacharacter, so it is escaped for split. Fields are read
		    		  // from indexes 0, 1, 4, 5, 8, 9 and 10.
		    		  strArray = contents.split("\\$");
		    	      // Handle successful scan
		    	      
		    	      txtLicense.setText(strArray[1].toString());
		    	      
		    	      // Checking HR fires the radio group listener, which clears the groups and
		    	      // sets 4-character limits. It must come before the groups are filled, or the
		    	      // clear would wipe them.
		    	      rbtnHr.setChecked(true);
		    	      
		    	      // Index 0 must hold a prefix and five groups separated by '-'; each setText
		    	      // fires the group watchers, which validate the code once all five are full.
		    	      txtIC1.setText(strArray[0].toString().split("-")[1]);
		    	      txtIC2.setText(strArray[0].toString().split("-")[2]);
		    	      txtIC3.setText(strArray[0].toString().split("-")[3]);
		    	      txtIC4.setText(strArray[0].toString().split("-")[4]);
		    	      txtIC5.setText(strArray[0].toString().split("-")[5]);
		    	      
		    	      
		    	      txtPerson.setText(strArray[10].toString());
		    	      rbtnOffice.setChecked(true);
		    	      txtCompany.setText(strArray[9].toString());
		    	      txtEmail.setText(strArray[5].toString());
		    	      txtCustMob.setText(strArray[4].toString());
		    	      txtCity.setText(strArray[8].toString());
		    	      
		    	      showDialogQRText("QR Code Scanned Successfully.");
		    	      
		    	  }else{
					  showDialogQRText("Invalid Information."+"\nresult : "+ contents);
		    	  }
		      }catch(Exception e){
				  // Any index or parse error lands here, and the raw scan text is shown.
				  showDialogQRText("Invalid Information."+"\nresult : "+ contents);
		      }

		    } else if (resultCode == RESULT_CANCELED) {
		      // Handle cancel
		      
		      if (intent != null) {
		        // A cancel shows the scanner's error text only when one is present.
		        String error = intent.getStringExtra("ERROR_INFO");
		        if (!TextUtils.isEmpty(error)) {
		          showDialogQRText(error);
		        }
		      }
		    }
		  }
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside tap, only by OK.
	 */
	public void showDialogQRText(String str) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder
		      .setMessage(str)
		      .setCancelable(false)
		      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		          
		         }
		      });
		   
		   final AlertDialog alert = builder.create();
		   alert.show();
	}

	/**
	 * Posts the key to the server. A reply starting with 'Y' opens a dialog asking whether to go
	 * on, and YES may fill the customer fields from the reply.
	 */
	public void checkKeyDetails(final Context context, final String Key) {
		RequestQueue queue = Volley.newRequestQueue(context);
		String url = "http://activation.example/actN/isMulPcsKey.asp";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("response :" + response);

						// Kept in fields because the YES listener reads response1 later, when the
						// button is pressed.
						response1 = response;
						result = response1.substring(0, 1);
						System.out.println("result :" + result);
						if(result.equals("Y"))
						{
							final Dialog dialog = new Dialog(context);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.layout_key_alert);
							TextView txtKeyInfo = dialog.findViewById(R.id.txtKeyInfo);
							Button button_yes = dialog.findViewById(R.id.button_yes);
							Button button_no = dialog.findViewById(R.id.button_no);

							txtKeyInfo.setText("This Key is from Multi-PC set.\nDo you want to continue?");

							dialog.show();

							button_yes.setOnClickListener(new Button.OnClickListener() {
								public void onClick(View v) {
									String freshKey = "";
									// Every "Y#" is removed before the split. Fields are then read
									// by '#' position: index 1 is the marker, and 2, 3, 4, 5 and 9
									// are company, person, email, mobile and city.
									if(response1.contains("Y#")){
										String keyDetails = response1.replace("Y#", "");
										String result2;
										// Example: "Y#x#NF#Co#Per#e#m#a#b#c#Town" becomes
										// "x#NF#Co#Per#e#m#a#b#c#Town", with "NF" at index 1 and
										// "Town" at index 9.
										freshKey = keyDetails.split("\\#")[1].trim().toString();
										System.out.println("freshKey :" + freshKey);

										// "NF" means the key details are already known; fill in the form
										if(freshKey.equals("NF")) {
											result2 = keyDetails.split("\\#")[2].trim().toString();

											txtCompany.setText(result2);

											System.out.println("result2 :" + result2);

											result2 = keyDetails.split("\\#")[3].trim().toString();

											txtPerson.setText(result2);

											System.out.println("result2 :" + result2);

											result2 = keyDetails.split("\\#")[4].trim().toString();

											txtEmail.setText(result2);

											System.out.println("result2 :" + result2);

											result2 = keyDetails.split("\\#")[5].trim().toString();

											txtCustMob.setText(result2);

											System.out.println("result2 :" + result2);

											result2 = keyDetails.split("\\#")[9].trim().toString();

											txtCity.setText(result2);

											System.out.println("result2 :" + result2);

										} else {
											dialog.dismiss();
										}
									}

									dialog.dismiss();
								}
							});

							button_no.setOnClickListener(new Button.OnClickListener() {
								public void onClick(View v) {
									// Resetting to "E-" drops the key. The watcher sees length 2,
									// so no new check starts.
									txtLicense.setText("E-");
									dialog.dismiss();
								}
							});

						} else if(result.equals("N")){
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "Error : "+error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The form parameter name must match what the server expects.
				params.put("sw9qi3q3vzb3x8z", Key);
				return params;
			}
		};
		queue.add(postRequest);
	}

	public void showKeyInfoDialog(String keyInfo) {

	}
	
	/**
	 * Posts the activation form and reads the unlock code out of the returned HTML page.
	 */
	private class DoInBackgroundTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar shown here is always dismissed in onPostExecute's finally block.
			EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
		}
		
		@Override
		protected String doInBackground(String... param) {
			try {
				// Entries are read by index from the array built in onClick, so the two orders
				// must match.
				ArrayList<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
				BasicHttpParams httpParameters = new BasicHttpParams();
				// 3 s to connect and 10 s to wait for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(param[0]);
				
				namevaluepair.add(new BasicNameValuePair("txtLicense", param[1]));
				namevaluepair.add(new BasicNameValuePair("txtIC", param[2]));
				namevaluepair.add(new BasicNameValuePair("txtICNN", param[3]));
				namevaluepair.add(new BasicNameValuePair("txtCompany", param[4]));
				namevaluepair.add(new BasicNameValuePair("txtPerson", param[5]));
				namevaluepair.add(new BasicNameValuePair("txtCustMob", param[6]));
				namevaluepair.add(new BasicNameValuePair("txtEmail", param[7]));
				namevaluepair.add(new BasicNameValuePair("txtNCountry", param[8]));
				namevaluepair.add(new BasicNameValuePair("txtNState", param[9]));
				namevaluepair.add(new BasicNameValuePair("txtNDistrict", param[10]));
				namevaluepair.add(new BasicNameValuePair("txtNCity", param[11]));
				namevaluepair.add(new BasicNameValuePair("txtdlrcode", param[12]));
				namevaluepair.add(new BasicNameValuePair("txtdealer", param[13]));
				namevaluepair.add(new BasicNameValuePair("txtdlrmob", param[14]));
				namevaluepair.add(new BasicNameValuePair("txtaddress", param[15]));
				namevaluepair.add(new BasicNameValuePair("txtAuthoBy", param[16]));
				
				httppost.setEntity(new UrlEncodedFormEntity(namevaluepair));
				HttpResponse response = httpClient.execute(httppost);
				HttpEntity entity = response.getEntity();
				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					InputStream is = entity.getContent();
					BufferedReader bufferedReader;
					StringBuilder stringBuilder = new StringBuilder();
					String str = null;
					bufferedReader = new BufferedReader(new InputStreamReader(is));
					// readLine drops line breaks, so the page comes back as a single line.
					while ((str = bufferedReader.readLine()) != null) {
						stringBuilder = stringBuilder.append(str);
					}
					is.close();
					return stringBuilder.toString();
				}
				// A status other than 200, or an IOException, gives null, which onPostExecute
				// reports as a connection failure.
				return null;
			} catch (IOException ioexception) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result == null) {
					Toast.makeText(getApplicationContext(), "Couldn't connect to server", Toast.LENGTH_LONG).show();
				} else {
					if (!result.equals("")) {
						// the activation code is embedded in the returned HTML page
						String[] strArray = {};
						// The code is the text after the centred paragraph marker, up to the next
						// "</". Without the marker, strArray[1] throws and the catch shows the
						// connection toast.
						strArray = result.split("<p align=\"center\"><font size=4>");
						activationCode = strArray[1];
						activationCode = activationCode.split("</")[0];
						// The server's invalid-key message is shown on the license field instead
						// of opening the result screen.
						if (activationCode.equalsIgnoreCase("Invalid License Code.")) {
							txtLicense.setError("Invalid License Code.");
							txtLicense.requestFocus();

							int txtLicenseLength = txtLicense.length();
							Selection.setSelection(txtLicense.getText(), txtLicenseLength);
						} else {
							long milliseconds = System.currentTimeMillis();

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

							String dateString = sdf.format(milliseconds);

							String dateFormate = dateString.split("-")[2].toString() + "-" + dateString.split("-")[1].toString() + "-" + dateString.split("-")[0].toString();

							// The activation is recorded only once per key per day, tagged
							// "ONLINE".
							ActivationInfoDataSource obj = new ActivationInfoDataSource(context);
							if (!obj.isOnSameDay(dateFormate, txtLicense.getText().toString())) {
								obj.insertActivationInfo(dateFormate, txtLicense.getText().toString(), txtPerson.getText().toString(), txtCustMob.getText().toString(), "ONLINE");
							}
							Intent intent = new Intent(getApplicationContext(), ResposeActivity.class);
							intent.putExtra("response", activationCode);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Couldn't connect to server", Toast.LENGTH_LONG).show();
			} finally {
				try {
					EPCustomProgressDialog.dismissProgressBar();
				} catch (Exception exception) {
				}

			}
		}

	}
	
	/**
	 * Reports the app-use count. Only a failure is shown to the user.
	 */
	private class PostAppUsedCountInBackground extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			String result = new String();
			try {
				HttpPost httppost = new HttpPost(param[0]);
				ArrayList<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
				BasicHttpParams httparams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httparams, 3000);
				HttpConnectionParams.setSoTimeout(httparams, 10000);

				HttpClient httpClient = new DefaultHttpClient(httparams);
				// param[1] is the dealer code and param[2] the count, as passed from onCreate.
				namevaluepair.add(new BasicNameValuePair("dlrcode", param[1]));
				namevaluepair.add(new BasicNameValuePair("count", param[2]));

				httppost.setEntity(new UrlEncodedFormEntity(namevaluepair));

				HttpResponse response = httpClient.execute(httppost);
				HttpEntity entity = response.getEntity();
				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					result = EntityUtils.toString(entity);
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
				if (result == null) {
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
	
	/**
	 * Fetches the keys available to the dealer, then stores and shows how many there are.
	 */
	private class GetRewardKeyCount extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... param) {
			String result = new String();
			try {
				HttpPost httppost = new HttpPost(param[0]);
				ArrayList<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
				
				namevaluepair.add(new BasicNameValuePair("dlrcode", param[1]));
				namevaluepair.add(new BasicNameValuePair("dlrpwd", param[2]));
				
				httppost.setEntity(new UrlEncodedFormEntity(namevaluepair));
				
				BasicHttpParams httparams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httparams, 3000);
				HttpConnectionParams.setSoTimeout(httparams, 10000);

				HttpClient httpClient = new DefaultHttpClient(httparams);
				
				HttpResponse response = httpClient.execute(httppost);
				HttpEntity entity = response.getEntity();
				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					result = EntityUtils.toString(entity);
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
					// "-$message" means no keys; "+$key1$key2..." lists the available keys
					if(result.split("\\$")[0].trim().equalsIgnoreCase("-")) {
						// A "-" reply with the no-keys message hides the badge and stores 0.
						// Invalid credentials only hide it.
						if(result.split("\\$")[1].trim().equalsIgnoreCase("Reward Key Not Available for Activation")) {
							textViewRewardKeyCount.setVisibility(View.GONE);
							
							saveRewardKeyCount(0);
						} else if(result.contains("Invalid Dlrcode / PassWord")) {
							textViewRewardKeyCount.setVisibility(View.GONE);
						}
					} else if(result.split("\\$")[0].trim().equalsIgnoreCase("+")) {
						// split drops trailing empty parts: "+$k1$k2$k3" gives 4 parts, so 3 keys,
						// and "+$" gives 1 part, so 0.
						saveRewardKeyCount(result.split("\\$").length - 1);
						
						textViewRewardKeyCount.setVisibility(View.VISIBLE);
						textViewRewardKeyCount.setText(""+(result.split("\\$").length - 1));
 					}
				}
			} catch (Exception e) {
			}

		}
		
		/**
		 * Written to the same preference file and key that onResume reads to show the badge.
		 */
		public void saveRewardKeyCount(int rewardKeyCount) {
			SharedPreferences spRewardKeyCount = getSharedPreferences("DealerRewardKeyCount", Context.MODE_PRIVATE);
			Editor editor = spRewardKeyCount.edit();
			editor.putInt("rewardKeyCount", rewardKeyCount);
			editor.commit();
		}
	}
	
	/**
	 * Fetches the dealer's total reward count, which is expected as a bare integer.
	 */
	private class GetTotalRewardKeyCount extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... param) {
			String result = new String();
			try {
				HttpPost httppost = new HttpPost(param[0]);
				ArrayList<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();
				
				namevaluepair.add(new BasicNameValuePair("dlrcode", param[1]));
				namevaluepair.add(new BasicNameValuePair("dlrpwd", param[2]));
				
				httppost.setEntity(new UrlEncodedFormEntity(namevaluepair));
				
				BasicHttpParams httparams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httparams, 3000);
				HttpConnectionParams.setSoTimeout(httparams, 10000);

				HttpClient httpClient = new DefaultHttpClient(httparams);
							
				HttpResponse response = httpClient.execute(httppost);
				HttpEntity entity = response.getEntity();
				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					result = EntityUtils.toString(entity);
					System.out.println("result :"+result);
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
					if(!result.contains("Invalid Dlrcode / PassWord")) {
						// A body that is not a number makes parseInt throw; the catch then leaves
						// the stored total unchanged.
						saveTotalRewardKeyCount(Integer.parseInt(result));
					}
				}
			} catch (Exception e) {
			}

		}
		
		public void saveTotalRewardKeyCount(int totalRewardKeyCount) {
			Editor editor = sp_TotalRewardCount.edit();
			editor.putInt("TotalRewardCount", totalRewardKeyCount);
			editor.commit();
		}
	}

	// Hours since the app usage was last reported
	public long differenceOfLastAppUsedTime(){
		// Read at the start of onCreate to decide whether to report app use.
		long Result=0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date d1 = null;
		Date d2 = null;
		// When the key is missing, the stored default is far enough in the past that the first run
		// always reports.
		String oldDate = sp_dlr_last_app_used.getString("UPDATETIME", "2017-07-20 00:00:00");
		try {

			d1 = simpleDateFormat .parse(oldDate);
			d2 = new Date();

			// Get msec from each, and subtract.
			long diff = d2.getTime() - d1.getTime();
			// Truncates to whole hours: 59 minutes gives 0 and 61 minutes gives 1. A parse failure
			// returns 0.
			Result = diff / 1000 / 60 / 60;
			long days = Result / 24;

			if(d1.before(d2))
			{
				//d1 is smaller
			}
			else if(d2.before(d1))
			{
				//d2 is smaller
			}
			else
			{
				//the dates are equal
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return Result;
	}
	
	//Sending SMS In background
	private class SentSmsBackground extends	AsyncTask<String, Void, Void> {
		
		/**
		 * Shows a progress dialog, sends the text to two fixed numbers in the background, then
		 * shows a thank-you dialog.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setMessage("Sending SMS");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		
		@Override
		protected Void doInBackground(String... param) {
			// Both messages carry the same text from param[0].
			sendSms("9000000001",param[0]);
			sendSms("9000000002",param[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The thank-you dialog appears only when the progress dialog exists.
			if(pd!=null){
				if(pd.isShowing()){
					pd.dismiss();
				}
				showDialogQRText("Thank you for choosing Acme Security,\nWe will send unlock code via SMS soon on this mobile number.");
			}
		}
	}
}
