/*
 * Lists the dealer's reward keys that are not yet activated. onCreate shows the stored dealer code
 * and starts DoGetRewardKeyInBackground, which posts the stored code and password to the
 * "DlrRewardInfo.aspx" page under the domain_name resource. The reply is split on "$", and its
 * first segment, "+" or "-", decides what happens. On "+", fillArrayList turns the remaining
 * segments into ListRewardKeys rows for the list, and the key count is saved to the
 * "DealerRewardKeyCount" preferences. On "-", a message is shown, and invalid credentials also
 * clear the stored password and close the screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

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

public class DealerRewardKeysNotActivitedActivity extends Activity{

	ListView lstRewardKeysNotAct;
	Context context =this;
	/**
	 * Holds the raw "$" segments of the last "+" response and is read by fillArrayList.
	 */
	String[]listRewardKeys;

	TextView txtdlrCode,textViewNoRewardKey;
	Button btnLogout;
	SharedPreferences sp_password;

	ArrayList<ListRewardKeys> arrayList_RewardKeys;
	ListAdapterForRewardKey mlistAdapter_Reward_Key;

	LinearLayout llProgressBarRewardKeys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title is requested before setContentView, and its layout is applied with
		// setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dlr_reward_keys_not_activited);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);
		lstRewardKeysNotAct = findViewById(R.id.lstRewardKeyNotActivated);
		txtdlrCode =findViewById(R.id.txtDlrCode);
		btnLogout =findViewById(R.id.btnLogOut);

		textViewNoRewardKey =findViewById(R.id.textViewNoRewardKey);
		llProgressBarRewardKeys =findViewById(R.id.llProgressBarRewardKeys);

		sp_password = getSharedPreferences("DealerPasswordRemember",Context.MODE_PRIVATE);

		txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());

		// The argument order is URL, code, password; doInBackground reads them as params[0],
		// params[1] and params[2].
		new DoGetRewardKeyInBackground().execute(getResources().getString(R.string.domain_name)+"DlrRewardInfo.aspx",sp_password.getString("Code", ""),sp_password.getString("Dealer_Password", ""));
	}

	public void onClick(View v){
		switch(v.getId()){
		case R.id.btnLogOut:alertLogout();
		break;
		default:break;
		}
	}

	/**
	 * For "+$A#B#C$D#E#F" this builds two rows, (A,B,C) and (D,E,F); fields after the third are
	 * ignored. A segment with fewer than two "#" throws ArrayIndexOutOfBoundsException, which
	 * onPostExecute's catch shows as "Couldn't connect to server".
	 */
	public void fillArrayList(){


		arrayList_RewardKeys = new ArrayList<ListRewardKeys>();

		// entry 0 is the status marker; each further entry is "field#field#field"
		for (int iCount = 1; iCount < listRewardKeys.length; iCount++) 
		{
			arrayList_RewardKeys.add(new ListRewardKeys(""+listRewardKeys[iCount].split("#")[0],""+listRewardKeys[iCount].split("#")[1],""+listRewardKeys[iCount].split("#")[2]));
		}	
	}

	public void alertLogout(){

		final Dialog logoutDialog = new Dialog(context);

		logoutDialog.setContentView(R.layout.layout_logout);
		logoutDialog.setTitle("Are you sure to Logout?");

		logoutDialog.show();		

		Button button_yes = logoutDialog.findViewById(R.id.button_yes);
		Button button_no = logoutDialog.findViewById(R.id.button_no);

		button_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Here the password is cleared before the dialog is dismissed, then the activation
				// screen opens with CLEAR_TOP.
				editSharedPreferencePassword("",false);
				logoutDialog.dismiss();
				Intent intent = new Intent(DealerRewardKeysNotActivitedActivity.this.context, RegistrationForActivationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		button_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
			}
		});
	}

	private class DoGetRewardKeyInBackground extends AsyncTask<String, Void, String >{

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Shown on the UI thread before the request and hidden in onPostExecute's finally
			// block.
			llProgressBarRewardKeys.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String resultStr = new String();
			try {

				HttpParams httpparams = new BasicHttpParams();
				// Three seconds to connect and ten seconds of socket inactivity before the request
				// gives up.
				int Timeout = 3000;
				int So_Timeout = 10000;
				HttpConnectionParams.setConnectionTimeout(httpparams, Timeout);
				HttpConnectionParams.setSoTimeout(httpparams, So_Timeout);

				HttpClient httpClient = new DefaultHttpClient(httpparams);

				HttpPost httpPost = new HttpPost(params[0]);

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("dlrcode", params[1]));
				nameValuePairs.add(new BasicNameValuePair("dlrpwd",params[2]));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				// A non-200 status returns null, the same as an IOException, so both end as
				// "Couldn't connect to server".
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String Result = EntityUtils.toString(httpResponse.getEntity());
					httpClient.getConnectionManager().shutdown();
					System.out.println("Result :"+Result);
					return Result;
				}
				httpClient.getConnectionManager().shutdown();
				return null;

			} catch (IOException e) {
				return null;

			}
		}	

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				if (result != null) {


					// For example, "-$Reward Key Not Available for Activation" shows the
					// empty-list text and saves a count of 0; any other "-" message is toasted.
					if (result.split("\\$")[0].trim().equalsIgnoreCase("-")) {

						if (result.split("\\$")[1].trim().equalsIgnoreCase("Reward Key Not Available for Activation")) {

							textViewNoRewardKey.setVisibility(View.VISIBLE);
							lstRewardKeysNotAct.setVisibility(View.GONE);
							saveRewardKeyCount(0);


						}else {
							// Invalid credentials finish the activity and clear the stored
							// password; the toast below still shows the message.
							if (result.contains("Invalid Dlrcode / PassWord")) {
								DealerRewardKeysNotActivitedActivity.this.finish();
								editSharedPreferencePassword("", false);
								textViewNoRewardKey.setVisibility(View.VISIBLE);
								textViewNoRewardKey.setText(""+result);
								lstRewardKeysNotAct.setVisibility(View.GONE);
							}
							Toast.makeText(DealerRewardKeysNotActivitedActivity.this.context, result.split("\\$")[1],Toast.LENGTH_LONG).show();
						}

					}else if (result.split("\\$")[0].trim().equalsIgnoreCase("+")) {

						// The count excludes the marker segment: "+$a#b#c$d#e#f" splits into 3
						// segments, so 2 is saved.
						saveRewardKeyCount(result.split("\\$").length -1);

						lstRewardKeysNotAct.setVisibility(View.VISIBLE);
						textViewNoRewardKey.setVisibility(View.GONE);

						listRewardKeys = new String[result.split("\\$").length];

						listRewardKeys = result.split("\\$");

						fillArrayList();


						mlistAdapter_Reward_Key = new ListAdapterForRewardKey(DealerRewardKeysNotActivitedActivity.this,arrayList_RewardKeys);
						lstRewardKeysNotAct.setAdapter(mlistAdapter_Reward_Key);
					}


				} else {
					textViewNoRewardKey.setVisibility(View.VISIBLE);
					textViewNoRewardKey.setText("Couldn't connect to server");
					lstRewardKeysNotAct.setVisibility(View.GONE);
				}


			} catch (Exception e) {
				textViewNoRewardKey.setVisibility(View.VISIBLE);
				textViewNoRewardKey.setText("Couldn't connect to server");
				lstRewardKeysNotAct.setVisibility(View.GONE);
			}finally{
				try{
					llProgressBarRewardKeys.setVisibility(View.GONE);
				}catch(Exception e){

				}
			}


		}
	}

	/**
	 * Stored under "rewardKeyCount" only on the "+" path and the "not available" path; errors and
	 * invalid credentials leave the previous value.
	 */
	public void saveRewardKeyCount(int rewardKeyCount){

		SharedPreferences sp = getSharedPreferences("DealerRewardKeyCount",MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("rewardKeyCount", rewardKeyCount);
		editor.commit();

	}

	public void editSharedPreferencePassword(String password,boolean status){
		SharedPreferences.Editor editor = sp_password.edit();
		editor.putString("Dealer_Password", password);
		editor.putBoolean("Dealer_Password_Status", status);

		editor.commit();
	}
}
