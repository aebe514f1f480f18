/*
 * Lets a logged-in dealer order packs of a chosen product type and log out. The dealer code shown
 * on screen and the password sent with each order both come from the "DealerPasswordRemember"
 * preferences. A popup list writes the chosen pack name onto the pack-type button, and the order
 * button posts that text, the pack count and the comments to the server on a background task. The
 * server's reply text is shown in a dialog, and a reply containing "successfully" clears the count
 * and comment fields when OK is pressed. Logging out blanks the stored password and returns to the
 * registration screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class OrderNPAVPacksActivity extends Activity {
	Button btnPackType , btnOrderNow , btnCancel, btnLogOut ;
	ListView lstPackType;
	PopupWindow mWindow;
	EditText txtNoOfPacks , txtComments;
	SharedPreferences sp_password;
	TextView txtdlrCode ; 
	Context context = this;
	Button button_BuyNow;
	String strArrayPackType[] = {
			"NP Total Security",
			"NP Total Security Pro",
			"NP Z Security",
			"NP Total Security Gold",
			"NP Total Security Gold 3Yr Warranty",
			"NP Server Edition",
			"NP Server 3 Yr Warranty",
			"NP Mobile Security Android",
			"NP Tablet Security Android",
			"NP Remote Support",
			"NP Endpoint Security"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, while the custom title
		// layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_order_npav_packs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);
		// Views must be bound before the dealer code is written into txtdlrCode below.
		findAllViewByID();
		sp_password = getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
		txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		
		// Each of the two buttons gets half the display width, so a 1080-pixel-wide display gives
		// 540 each.
		btnOrderNow.setWidth(this.getWindowManager().getDefaultDisplay().getWidth()/2);
		btnCancel.setWidth(this.getWindowManager().getDefaultDisplay().getWidth()/2);
		
	}
	
	public void findAllViewByID()
	{
		btnPackType = findViewById(R.id.btnPackType);
		btnOrderNow = findViewById(R.id.btnOrderNow);
		btnCancel = findViewById(R.id.btnCancel_order);
		btnLogOut = findViewById(R.id.btnLogOut);
		txtNoOfPacks = findViewById(R.id.txtNoOfPacks);
		txtComments = findViewById(R.id.txtComments);
		txtdlrCode = findViewById(R.id.txtDlrCode);
		
		
		// The filter is built with the bounds 1 and 1000, passed as strings.
		txtNoOfPacks.setFilters(new InputFilter[]{new EPInputFilterMinMax("1", "1000")});
	}
	
	
	/**
	 * Branches on the id of the clicked view, so only the four ids below do anything.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPackType:
			final View viewPopUp;
			// A new popup view and adapter are built on every click, and mWindow is replaced with
			// the new window.
			viewPopUp = getLayoutInflater().inflate(R.layout.popup_npav_pack_type, null);
			lstPackType = viewPopUp.findViewById(R.id.listViewPackType);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this , R.layout.list_item_popup_npav_pack_type, strArrayPackType);
			lstPackType.setAdapter(adapter);

			lstPackType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// This button text is later sent as the pack name, so if nothing is picked the
					// layout's own text is posted.
					btnPackType.setText(lstPackType.getItemAtPosition(position).toString());
					
					if (mWindow != null) {
						mWindow.dismiss();
					}
				}
			});

			mWindow = new PopupWindow(viewPopUp, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
			mWindow.setTouchable(true);
			mWindow.setOutsideTouchable(true);
			mWindow.setFocusable(true);
			// A background drawable is set so that touching outside the popup dismisses it.
			mWindow.setBackgroundDrawable(new BitmapDrawable());
			mWindow.showAsDropDown(btnPackType, 0, 0);

			break;

		case R.id.btnCancel_order:
			finish();
			break;
		case R.id.btnLogOut:
			alertLogout();
			break;

		case R.id.btnOrderNow :
			// Only an empty field is rejected here, because the count's range is left to the input
			// filter.
			if(txtNoOfPacks.length()<=0){
				
				txtNoOfPacks.setError(Html.fromHtml("<font color=#E91E63>Invalid Input</font>"));
				
			}
			else{
				if (EPCustomProgressDialog.isInternetAvailable(context)) {
				// The argument order has to match the params indexes read in doInBackground: 0
				// URL, 1 code, 2 password, 3 pack name, 4 count, 5 comments.
				new DoOrderInBackground().execute(getResources().getString(R.string.domain_name) + "DlrOrderPack.aspx",sp_password.getString("Code", ""),sp_password.getString("Dealer_Password", ""),btnPackType.getText().toString(),txtNoOfPacks.getText().toString(),txtComments.getText().toString());
			
				}
				else {
					
					Toast.makeText(OrderNPAVPacksActivity.this, "Internet is UnAvailable", Toast.LENGTH_SHORT).show();
				}
			}break;
		default:
			break;
		}
	}
	 
	/**
	 * Runs the order request off the UI thread, with a progress bar shown from onPreExecute until
	 * onPostExecute ends.
	 */
	private class DoOrderInBackground extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpParams httpParameters = new BasicHttpParams();
				// The connection times out after 3 seconds and a read after 10 seconds.
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(params[0]);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("dlrcode", params[1]));
				nameValuePairs.add(new BasicNameValuePair("dlrpwd", params[2]));
				nameValuePairs.add(new BasicNameValuePair("dlrpackname", params[3]));
				nameValuePairs.add(new BasicNameValuePair("dlrpack", params[4]));
				nameValuePairs.add(new BasicNameValuePair("dlrcmt",params[5]));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(post);

				StatusLine statusLine = response.getStatusLine();
				// Only an HTTP 200 returns the body; other statuses and an IOException return
				// null, which onPostExecute reports as a failure to connect.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					String body = EntityUtils.toString(response.getEntity());
					httpClient.getConnectionManager().shutdown();
					return body;
				} else {
					httpClient.getConnectionManager().shutdown();
					return null;
				}
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String str_result = "";

			try {

				if (result != null) {

					str_result = result.toString();
					showStatusDialog(str_result);
				} else {
					Toast.makeText(context, "Couldn't connect to server",Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(context, "Couldn't connect to server",Toast.LENGTH_SHORT).show();
			} finally {
				// The progress bar is dismissed in finally, so it closes after both the success
				// and the failure path.
				try {
					EPCustomProgressDialog.dismissProgressBar();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes the password and its status flag together; commit saves them before returning.
	 */
	public void editSharedPreferencePassword(String pass , boolean val)
	{
		SharedPreferences.Editor editpwd = sp_password.edit();
		editpwd.putString("Dealer_Password", pass);
		editpwd.putBoolean("Dealer_Password_Status", val);
		editpwd.commit();
	}

	//ShowStatus Dialog
		
		public void showStatusDialog(final String msg) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(msg);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The substring match is case-sensitive, so a reply with "Successfully" leaves
					// the fields filled.
					if (msg.contains("successfully"))
					{
						txtNoOfPacks.setText("");
						txtComments.setText("");
					}
				}
			}) ;builder.show();

		}

	public void alertLogout()
	{
		// The content view is set before show, and the buttons are looked up from that layout
		// afterwards.
		final Dialog alert_dailog = new Dialog(context);
		alert_dailog.setContentView(R.layout.layout_logout);
		alert_dailog.setTitle("Are you sure to Logout?");
		alert_dailog.show();

		Button button_yes = alert_dailog.findViewById(R.id.button_yes);
		Button button_no = alert_dailog.findViewById(R.id.button_no);

		button_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				alert_dailog.dismiss();
				// The password is blanked and its status set to false before leaving for the
				// registration screen.
				editSharedPreferencePassword("",false);
				Intent intentHomeScreen = new Intent(context, RegistrationForActivationActivity.class);
				// If the registration activity is already in the task, the activities above it are
				// finished.
				intentHomeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentHomeScreen);

			}
		});

		button_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert_dailog.dismiss();
			}
		});
	}
}
