/*
 * Signs a dealer into the portal and asks the server to send a forgotten password, using the
 * dealer code held in DealerInformationActivity's shared preferences. Taps reach onClick, which
 * checks connectivity through EPCustomProgressDialog and starts one of two AsyncTasks. Each task
 * posts a form to a page under the domain_name string resource, shows a progress bar before the
 * request and dismisses it afterwards. A successful login opens DealerPortalMenuActivity and
 * records the code, typed password and a status flag in the "DealerPasswordRemember" preferences,
 * while a failure shows the server's message and clears the field.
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
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class DealerPortalLoginActivity extends Activity {
	/**
	 * These views are looked up in onCreate, so they are null until it has run.
	 */
	Button btnLogin,btnCancel,btnForgotPassword,btnShowHidePassword;
	EditText txtDlrPortalPassword;
	/**
	 * The activity itself, used by the tasks and dialog listeners for toasts, dialogs and the
	 * progress bar.
	 */
	Context context=this;
	TextView txtDlrCode;
	/******************** Password Save variable****************************/
	public static String strSavePassword="";
	
	/******************** AlertDailog****************************/
	 AlertDialog.Builder alertBuilder;
	
	String Local_Date="";
	/********************* SharedPreference Getting Password **********************/
	 SharedPreferences sp_password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dlrportal_login);
		// Field lookups must follow setContentView, since findViewById searches the layout it
		// inflates.
		btnLogin=findViewById(R.id.btnLogin);
		btnCancel=findViewById(R.id.btnCancel);
		btnForgotPassword=findViewById(R.id.btnForgotPassword);
		txtDlrPortalPassword=findViewById(R.id.txtdlrPortalPassword);
		txtDlrCode=findViewById(R.id.txtdlrCode_login);
		
		/**********************Button Show/Hide Password**********************/
		btnShowHidePassword=findViewById(R.id.btnShowHidePassword);
		/*************************SharedPreference*****************************/
		sp_password=getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
		
		/**********************Button Width 50% of the screen**********************/
		btnLogin.setWidth(getWindowManager().getDefaultDisplay().getWidth()/2);
		// Each button gets half the default display width in pixels, so on a display 1080 pixels
		// wide each is set to 540.
		btnCancel.setWidth(getWindowManager().getDefaultDisplay().getWidth()/2);
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every return to the activity, so the label follows the stored code; a missing
		// key gives "", and the uppercasing is for display only because requests send the stored
		// value unchanged.
		txtDlrCode.setText(DealerInformationActivity.sp.getString("Code", "").toUpperCase());
   
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the only dialog built here and is requested by the forgot-password button
		// through showDialog(0); other ids fall through to the default.
		switch (id) {
		case 0:
			/************************* AlertDialog For Getting Password ********************************/
			alertBuilder=new AlertDialog.Builder(DealerPortalLoginActivity.this);
			
			alertBuilder.setMessage("To Get Password on your Registered EMAIL-ID and MOBILE NUMBER Click on OK button");
			alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Connectivity is checked when OK is tapped, not when the dialog opens.
					if(EPCustomProgressDialog.isInternetAvailable(context))
					{
						// The task reads the URL from the first parameter and the dealer code from
						// the second.
						new DoGetPasswordInBackground().execute(getResources().getString(R.string.domain_name)+"DlrLoginDetails.aspx",DealerInformationActivity.sp.getString("Code", ""));			
					}
					else
					{
						Toast.makeText(context, "Internet is UnAvailable", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The empty listener still closes the dialog, since the dialog dismisses itself on a
			// button tap.
			alertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			AlertDialog alertDialog=alertBuilder.create();
			
			return alertDialog;
		}
		return super.onCreateDialog(id);
	}
	public void onClick(View v)
	{
		switch (v.getId()) {
		// The password is trimmed and kept in the static strSavePassword before the task starts,
		// so the login result handler saves the same value that was sent.
		case R.id.btnLogin:
			if(EPCustomProgressDialog.isInternetAvailable(context))
			{
				strSavePassword=txtDlrPortalPassword.getText().toString().trim();
                // Parameter order matters: URL, dealer code, then password, matching the indexes
                // read in doInBackground.
                new DoGetLoginStatusInBackground().execute(getResources().getString(R.string.domain_name)+"DlrRenewal.aspx",DealerInformationActivity.sp.getString("Code", ""),strSavePassword);
               
				
			}
			else
			{
				Toast.makeText(this, "Internet is UnAvailable", Toast.LENGTH_SHORT).show();
			}
		
			
			break;
       case R.id.btnCancel:
			finish();
			break;
       case R.id.btnForgotPassword:
			showDialog(0);
			break;
       case R.id.btnShowHidePassword:
		  // The current button label decides the mode: "Show" unmasks the text and relabels to
		  // "Hide", "Hide" masks it again and relabels to "Show".
		  if(btnShowHidePassword.getText().toString().equalsIgnoreCase("Show"))
		  {
			txtDlrPortalPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			btnShowHidePassword.setText("Hide");
			int pos = txtDlrPortalPassword.length();
			// Puts the cursor back at the end of the text after the transformation changes.
			Selection.setSelection(txtDlrPortalPassword.getText(), pos);
		  }
		  else if(btnShowHidePassword.getText().toString().equalsIgnoreCase("Hide"))
		  {
			txtDlrPortalPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			btnShowHidePassword.setText("Show");
			int pos = txtDlrPortalPassword.length();
			Selection.setSelection(txtDlrPortalPassword.getText(), pos);
		  }
		  else
		  {
			  // A label matching neither word lands here: the text is unmasked and the label set
			  // to "Show".
			  txtDlrPortalPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			  btnShowHidePassword.setText("Show");
			  int pos = txtDlrPortalPassword.length();
				Selection.setSelection(txtDlrPortalPassword.getText(), pos);
		  }
			break;
		
		}
	}
	/************************************** Alert Dialog For showing Status ******************************************/
	public void showStatusDialog(String strStatus)
	{
		// A new builder is made for each call; the OK button only closes the dialog.
		AlertDialog.Builder alert=new AlertDialog.Builder(context);
		alert.setMessage(strStatus);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		alert.show();
		
	}
	/**
	 * Sends the dealer code to the password page and returns the response body on HTTP 200, or
	 * null on any other status or an IOException.
	 */
	private class DoGetPasswordInBackground extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			EPCustomProgressDialog.showProgressBar(context, "Sending...", false);
			
		}
		@Override
		protected String doInBackground(String... param) {
			String responseString=new String();
			HttpResponse response;
			
			try
			{
				HttpPost httpPost =new HttpPost(param[0]);
				List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>();
				
				BasicHttpParams httpParameters = new BasicHttpParams();
				
				// Set the timeout in milliseconds until a connection is established.
				// The default value is zero, that means the timeout is not used.
				int timeoutConnection = 3000;
				// Both tasks use the same limits: 3 seconds to connect and 10 seconds waiting for
				// data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				DefaultHttpClient httpClient=new DefaultHttpClient(httpParameters);
				

				nameValuePair.add(new BasicNameValuePair("dlrcode",param[1]));
				

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				response = httpClient.execute(httpPost);

				// On any status other than 200 the body is not read and null is returned; the
				// connection manager is shut down on both paths.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{

					responseString = EntityUtils.toString(response.getEntity());
					httpClient.getConnectionManager().shutdown();
					return responseString;
				}
				httpClient.getConnectionManager().shutdown();
				return null;
				
			}catch(IOException e)
			{
				// Timeouts surface as IOExceptions, so they also yield null and the "Couldn't
				// connect to server" toast.
				return null;
			}
				
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try
			{
			
				if(result!=null)
				{
					// The server's reply text is shown as it is, without parsing.
					showStatusDialog(result.toString());
				}else
				{
					Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e)
			{
				Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
			}
			finally
			{
				// Dismissal has its own try so a failure there cannot mask the message already
				// shown.
				try
				{
					EPCustomProgressDialog.dismissProgressBar();
				}catch(Exception e)
				{
					
				}
				
			}
		}
		
		
	}
	/**
	 * Posts the dealer code and password to the renewal page; the result is the response body on
	 * HTTP 200, otherwise null.
	 */
	private class DoGetLoginStatusInBackground extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			EPCustomProgressDialog.showProgressBar(context, "Authenticating...", false);
			
		}
		@Override
		protected String doInBackground(String... param) {
			HttpResponse response=null;
			// Stays null unless a 200 response is read, which is how doInBackground reports
			// failure.
			String result=null;
			try{
				
			       HttpPost httpPost =new HttpPost(param[0]);
			       BasicHttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is established.
					// The default value is zero, that means the timeout is not used.
					int timeoutConnection = 3000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT) 
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			       List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>();
			       nameValuePair.add(new BasicNameValuePair("dlrcode",param[1]));
			       nameValuePair.add(new BasicNameValuePair("dlrpwd",param[2]));
 
			       httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			       response = httpClient.execute(httpPost);
			       System.out.println("response:"+response);
				   
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

						result = EntityUtils.toString(response.getEntity());
						System.out.println("result:"+result);
						
					}
					httpClient.getConnectionManager().shutdown();
					return result;
				}
				catch(IOException e){
					return result;
				}
				
			}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try
			{
			
				// Null means no usable response; an empty body gets a separate message asking to
				// check the connection.
				if(result!=null)
				{
					if(!result.equals(""))
					{
						// Reply is "<status>$<message>"; status "+" means login succeeded
						if(result.split("\\$")[0].trim().toString().equals("+"))
						{
						
							// For a reply of "+$Welcome" the split gives ["+", "Welcome"], the
							// first part equals "+", and the menu is started with NEW_TASK before
							// the code, password and a true status flag are committed
							// synchronously.
							Intent intent=new Intent(context,DealerPortalMenuActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);	
							SharedPreferences.Editor sp_Editor;
							sp_Editor=sp_password.edit();
							sp_Editor.putString("Code", DealerInformationActivity.sp.getString("Code", ""));
							sp_Editor.putString("Dealer_Password", strSavePassword);
							sp_Editor.putBoolean("Dealer_Password_Status", true);
							sp_Editor.commit();
							
							
						}					
						else
						{
							// The message is the part after the first "$", so "-$Invalid password"
							// shows "Invalid password"; a reply with no "$" makes index 1 throw,
							// which the catch below turns into "Couldn't connect to server".
							if(sp_password.getBoolean("Dealer_Password_Status", false))
							{
								// When an earlier login set the flag, only the field is cleared
								// and the stored password is kept.
								Toast.makeText(context, result.split("\\$")[1].toString(), Toast.LENGTH_LONG).show();
								txtDlrPortalPassword.setText("");
							}
							else
							{
								Toast.makeText(context, result.split("\\$")[1].toString(), Toast.LENGTH_LONG).show();
								
								SharedPreferences.Editor sp_Editor;
								sp_Editor=sp_password.edit();
								txtDlrPortalPassword.setText("");
								// Without that flag, the stored password is emptied and the flag
								// written as false along with the current code.
								sp_Editor.putString("Dealer_Password","");
								sp_Editor.putString("Code", DealerInformationActivity.sp.getString("Code", ""));
								sp_Editor.putBoolean("Dealer_Password_Status", false);
								sp_Editor.commit();
							
							}
						}	
					}
					else
					{
						Toast.makeText(context, "Please check internet connection.", Toast.LENGTH_SHORT).show();	
					}
					
				}else
				{
					Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e)
			{
				// Any exception while parsing the reply or starting the activity ends here with
				// the same toast as a missing response.
				Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
			}
			finally
			{
				try
				{
					EPCustomProgressDialog.dismissProgressBar();
				}catch(Exception e)
				{
					
				}
				
			}
		}
		}		
}
