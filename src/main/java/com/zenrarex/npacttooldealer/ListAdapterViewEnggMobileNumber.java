/*
 * Builds list rows from ListEngineers records and lets the user dial or delete an engineer. Each
 * row shows serial number, name and mobile number; tapping the number opens the dialer, and
 * long-pressing the row stores that engineer's id in the EngId field and shows a Yes/No dialog.
 * Yes reads the dealer code and password from other activities' static preferences and, when a
 * connection is available, starts a background task that posts code, password and EngId to
 * DlrDeleteEngg.aspx and shows the reply as a toast. The long press must come first, since the Yes
 * handler only reads EngId.
 */
package com.zenrarex.npacttooldealer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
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

public class ListAdapterViewEnggMobileNumber extends BaseAdapter {

	SharedPreferences sp_password;
	String dlrCode="",dlrPassword="";
	/**
	 * Shared between the long-press listener that sets it and the delete dialog that sends it;
	 * each long press overwrites it.
	 */
	String EngId;
	Context context;
	ArrayList<ListEngineers> list_Engineers;
	
	public ListAdapterViewEnggMobileNumber(Context context,
			ArrayList<ListEngineers> list_Engineers) {
		this.context = context;
		this.list_Engineers = list_Engineers;
	}

	@Override
	public int getCount() {
		return list_Engineers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the record; read list_Engineers directly for row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		View viewForEnggNumber = null;/* For Setting Text In & From TextView */
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewForEnggNumber = inflater.inflate(
				R.layout.list_item_view_engg_info, null);

		TextView txtSrNo_View_Engg = viewForEnggNumber.findViewById(R.id.txtSrNo_View_Engg);
		TextView txtEnggName_View_Engg = viewForEnggNumber.findViewById(R.id.txtEnggName_View_Engg);
		TextView txtMobileNo_View_Engg = viewForEnggNumber.findViewById(R.id.txtMobileNo_View_Engg);
		
		txtSrNo_View_Engg.setText(list_Engineers.get(index).getSrNo());
		txtEnggName_View_Engg.setText(list_Engineers.get(index).getEnggName());
		txtMobileNo_View_Engg.setText(list_Engineers.get(index).getMobileNumber());
	
		
		txtMobileNo_View_Engg.setOnClickListener(new View.OnClickListener() {

			// Read once when the listener is made, so the dial uses the number the row was built
			// with.
			String MobileNumber = list_Engineers.get(index).getMobileNumber();

			@Override
			public void onClick(View v) {
				// Ten or more characters opens the dialer; a shorter value, for example 8
				// characters, only shows the toast.
				if (MobileNumber.length() >= 10) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MobileNumber));
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "Invalid Mobile Number",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		viewForEnggNumber.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Stored in the field rather than passed along, because showDeleteDialog only
				// takes the message text.
				EngId = list_Engineers.get(index).getEngId();
				
				String EngNumber = list_Engineers.get(index).getMobileNumber();
				
				System.out.println("EngId :" + EngId);
				showDeleteDialog("Do you want to delete below Engineer Number?\n"+ EngNumber);
				// Returning false leaves the long click unconsumed, so the view's default
				// long-click handling, such as a context menu, can still run.
				return false;
			}
		});
		
		return viewForEnggNumber;
	}

	public void showDeleteDialog(String message) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.layout_delete);

		final TextView txtMsg = (TextView) dialog
				.findViewById(R.id.txtKeyInfo);
		final Button btnYes = (Button) dialog
				.findViewById(R.id.button_yes);
		Button btnNo = dialog.findViewById(R.id.button_no);

		txtMsg.setText(message);

		dialog.show();

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sp_password = getSharedPreferences("DealerPasswordRemember",Context.MODE_PRIVATE);
				// The dealer code is uppercased; both values fall back to an empty string when the
				// key is absent, and are read again on each Yes press.
				dlrCode = DealerInformationActivity.sp.getString("Code", "").toUpperCase();
				dlrPassword = RegistrationForActivationActivity.sp_password.getString("Dealer_Password", "");
				
				if (EPCustomProgressDialog.isInternetAvailable(context)) {
					// Argument order must match doInBackground: the URL built from the domain_name
					// string resource plus the page name, then code, password and engineer id as
					// params[1] to params[3].
					new DeleteEnggsNumberInBackground().execute(context.getResources().getString(
									R.string.domain_name)
									+ "DlrDeleteEngg.aspx", dlrCode, dlrPassword, EngId);
				} else {
					Toast.makeText(context, "Internet is UnAvailable",Toast.LENGTH_SHORT).show();
				}

				// The dialog closes whether or not the request was started.
				dialog.dismiss();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/* Stub; always returns null */
	private SharedPreferences getSharedPreferences(String name, int mode) {
		return null;
	}
	
	/* For Deleting Engineers Numbers In Background */
	
		private class DeleteEnggsNumberInBackground extends AsyncTask<String, Void, String> {
									// <ParamsPass To DoInBackground(),Progress In 		OnProgressUpdate(),ReturnDataIn OnPostExecute()> 

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the UI thread before doInBackground; onPostExecute dismisses the same
				// progress bar.
				EPCustomProgressDialog.showProgressBar(context, "Loading...",false);
			}

			@Override
			protected String doInBackground(String... params) {
				// Only the 200 branch returns this value; every other outcome ends at the null
				// return below.
				String responseBody = new String();

				try {
					HttpPost httpPost = new HttpPost(params[0]);
					
					HttpParams httpParams = new BasicHttpParams();/* For Time Out */
					HttpConnectionParams.setConnectionTimeout(httpParams,3000);/* Set Connection Time out 3 Second */
					HttpConnectionParams.setSoTimeout(httpParams, 10000); /* Set Socket Time out 10 Second */

					HttpClient httpClient = new DefaultHttpClient(httpParams);

					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

					postParameters.add(new BasicNameValuePair("DlrCode",params[1]));/* Key,Value Pair */
					postParameters.add(new BasicNameValuePair("DlrPwd",params[2]));
					postParameters.add(new BasicNameValuePair("DlrEngId", params[3]));
					
					// The three pairs are sent URL-encoded as the POST form body.
					httpPost.setEntity(new UrlEncodedFormEntity(postParameters));
					HttpResponse Response = httpClient.execute(httpPost);/* Execute Webpage With Perameter */
					StatusLine stat = Response.getStatusLine();

					// A non-200 status skips the body, shuts the client down and returns null.
					if (stat.getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = Response.getEntity();
						responseBody = EntityUtils.toString(entity);
						System.out.println("EnggInfo :" + responseBody);
						httpClient.getConnectionManager().shutdown();
						return responseBody;
					}
					httpClient.getConnectionManager().shutdown();

				} catch (IOException e) {

				}
				// Null reaches onPostExecute and is shown as a connection failure; an IOException
				// also ends here.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					if (result != null) {
						// The server's reply text is shown as is, so whatever it sends, success or
						// error, becomes the toast.
						Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
				} finally {
					try {
						// Runs in finally so the progress bar closes on every path; errors from
						// dismissing it are ignored.
						EPCustomProgressDialog.dismissProgressBar();
					} catch (Exception e) {

					}
				}
			}
		}
	
}
