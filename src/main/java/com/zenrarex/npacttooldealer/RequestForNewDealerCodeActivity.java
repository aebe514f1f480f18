/*
 * Collects a prospective dealer's details, validates them and posts them as a URL-encoded form to
 * a remote endpoint to request a new dealer code. State suggestions come from a raw text resource
 * that is read on every resume. District suggestions are rebuilt from a second resource whenever
 * the state field gains or loses focus. On submit, the typed state is mapped by list position to a
 * fixed "name#numbers" string, and the request runs on a background task. That task shows a
 * progress dialog, then either a failure toast or a thank-you dialog whose OK button closes the
 * screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

public class RequestForNewDealerCodeActivity extends Activity  {

	EditText txtCompanyName, txtOwnerName, txtDlrMob,txtDlrCity, txtRMonthlyQty,txtEmail;
	AutoCompleteTextView txtDlrState, txtDlrDist;
	Context ctx=this;
	Button btnRNewDlrCode, btnback;
	ArrayAdapter<String> arrayAdapter,arrayAdapterdist,arrayAdapterstate;
	String[] nameOfStates;
	/**
	 * District suggestions for the current state. Each readDistFile call replaces this with a new
	 * list, so adapters built earlier keep showing the old list.
	 */
	ArrayList<String> distArrayList = new ArrayList<String>();
	/**
	 * State names in raw-resource order. getStateValueAndWmsNumber depends on this order matching
	 * stateListWithWmsIDNumbers. The field is null until readStateFile runs in onResume.
	 */
	ArrayList<String> stateArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.request_for_new_dealer_code_activity);
		findViewByItsId();

		// The listener fires both when the state field gains focus and when it loses it, so
		// district suggestions are recomputed on entering and on leaving the field.
		txtDlrState.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				try {
					readDistFile(txtDlrState.getText().toString().trim());
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				finally{

					// Built in finally so the district field always gets a fresh adapter, even if
					// parsing threw part way; the list then holds whatever readDistFile had
					// gathered.
					arrayAdapterdist=new ArrayAdapter<String>(RequestForNewDealerCodeActivity.this, android.R.layout.simple_dropdown_item_1line,distArrayList); 
					txtDlrDist.setAdapter(arrayAdapterdist);
					txtDlrDist.setThreshold(1);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Runs on every resume, so the state list and its adapter are rebuilt each time.
			readStateFile();

			// Restores district suggestions for a state that is already typed, for example after
			// returning to this screen.
			if (txtDlrState.length()>0) {
				readDistFile(txtDlrState.getText().toString());
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally{

			arrayAdapterdist=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,distArrayList); 
			txtDlrDist.setAdapter(arrayAdapterdist);
			txtDlrDist.setThreshold(1);
		}
	}

	/**
	 * Dialog id 0 is shown by onPostExecute after a successful request; its OK button finishes the
	 * activity.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:

			AlertDialog.Builder alertdailogbuilder = new AlertDialog.Builder(
					RequestForNewDealerCodeActivity.this);
			alertdailogbuilder
			.setMessage("Thank you\nWe thank you for spending your valuable time for us.\nYour Dealer Code will be given to you soon. \nWe will contact you soon with the Dealer Code.");

			alertdailogbuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					finish();
				}
			});
			return alertdailogbuilder.create();
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Handles the submit and back buttons by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRNewDlrCode:

			// The compulsory-field checks run first. Because of &&, the email is only validated
			// once they pass.
			if (isAllCopulsoryFieldsFill() && isValidEmail(txtEmail.getText().toString())) {

				String value = getStateValueAndWmsNumber(txtDlrState.getText().toString());
				// "Other" appears only in the fallback returned for a state not found in the list.
				// In that case the typed state text is sent as the extra txtState field; for a
				// listed state, that field is sent empty. For example, an unlisted state yields
				// cmbState "Other#122,162" with txtState holding the typed text.
				if (value.contains("Other")) {
					// The argument order must match the indices read in doInBackground: 0 URL, 1
					// company, 2 owner, 3 mobile, 4 email, 5 mapped state, 6 district, 7 city, 8
					// monthly quantity, 9 typed state or empty.
					new RequestForNewDlrCode().execute(
							"https://www.dealer-codes.example/dlrcode/dbRqst.asp", 
							txtCompanyName.getText().toString(),
							txtOwnerName.getText().toString(),
							txtDlrMob.getText().toString(),
							txtEmail.getText().toString(),
							getStateValueAndWmsNumber(txtDlrState.getText().toString()),
							txtDlrDist.getText().toString(),
							txtDlrCity.getText().toString(),
							txtRMonthlyQty.getText().toString(),txtDlrState.getText().toString()); 
				}else{
					new RequestForNewDlrCode().execute(
							"https://www.dealer-codes.example/dlrcode/dbRqst.asp", 
							txtCompanyName.getText().toString(),
							txtOwnerName.getText().toString(),
							txtDlrMob.getText().toString(),
							txtEmail.getText().toString(),
							getStateValueAndWmsNumber(txtDlrState.getText().toString()),
							txtDlrDist.getText().toString(),
							txtDlrCity.getText().toString(),
							txtRMonthlyQty.getText().toString(),""); 
				}

			}

			break;

		case R.id.btnRequestBack:
			finish();
			break;

		default:
			break;
		}

	}


	public void findViewByItsId()
	{
		txtCompanyName =  findViewById(R.id.txtRCompanyName);
		txtOwnerName = findViewById(R.id.txtROwnerName);

		txtDlrMob = findViewById(R.id.txtRDlrMob);

		txtDlrCity = findViewById(R.id.txtRDlrCity);
		txtDlrDist = findViewById(R.id.txtRDlrDist);
		txtDlrState = findViewById(R.id.txtRDlrState);
		txtEmail = findViewById(R.id.txtRDlrEmail);

		txtRMonthlyQty = findViewById(R.id.txtRMonthlyQty);

		btnRNewDlrCode= findViewById(R.id.btnRNewDlrCode);

		btnback=findViewById(R.id.btnRequestBack);
	}

	// Validation for Email Field
	public boolean isValidEmail(String captured_emailID) {

		// An empty address passes, so email is optional. A non-empty one is trimmed and matched
		// against the platform email pattern.
		if (captured_emailID.length()==0) {
			return true;
		}
		else if (captured_emailID.trim().toString().matches(Patterns.EMAIL_ADDRESS.pattern())) {

			return true;
		}
		else {
			txtEmail.setError("Invalid Email ID.");
			return false;
		}
	}


	/**
	 * Reads one trimmed state name per line and binds them as suggestions that appear after one
	 * typed character. This must run before getStateValueAndWmsNumber, which indexes
	 * stateArrayList.
	 */
	public void readStateFile() throws IOException,  ArrayIndexOutOfBoundsException{

		InputStream in=getResources().openRawResource(R.raw.state);

		BufferedReader reader=new BufferedReader(new InputStreamReader(in));
		String line=reader.readLine();
		stateArrayList=new ArrayList<String>();

		while(line!=null){
			stateArrayList.add(line.trim().toString());
			line=reader.readLine();
		}

		arrayAdapterstate=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,stateArrayList); 
		txtDlrState.setAdapter(arrayAdapterstate);
		txtDlrState.setThreshold(1);

	}

	/**
	 * Scans the resource for a header line whose second "="-separated field equals the state,
	 * ignoring case. The header's third field gives how many following lines hold districts, and
	 * each of those lines contributes its second field. For example, a matching header whose third
	 * field is 3 makes the next three lines' second fields the suggestions. A line with no "="
	 * throws ArrayIndexOutOfBoundsException, which both callers catch.
	 */
	public void readDistFile(String whichState) throws IOException,  ArrayIndexOutOfBoundsException{

		InputStream in=getResources().openRawResource(R.raw.state_dist);

		BufferedReader reader=new BufferedReader(new InputStreamReader(in));
		String line=reader.readLine();
		distArrayList=new ArrayList<String>();

		while(line!=null){
			if (line.split("=")[1].equalsIgnoreCase(whichState.toUpperCase().trim())) {
				int districtCount=Integer.parseInt(line.split("=")[2]);
				// District lines are read straight from the reader, so the outer loop resumes
				// after the block.
				for (int a = 0; a < districtCount; a++) {
					String district = reader.readLine().split("=")[1].trim().toString();
					distArrayList.add(district);
				}
			}
			line=reader.readLine();
		}
	}

	/**
	 * Moves focus to the field and places the cursor after its last character.
	 */
	public void setFocus(EditText editText)
	{
		editText.requestFocus();
		Selection.setSelection(editText.getText(), editText.length());
	}

	// Validate all fields.
	public boolean isAllCopulsoryFieldsFill()
	{
		// Every field is checked without stopping early, so all errors show at once. Focus ends on
		// the last failing field.
		boolean allFilled = true;

		if (txtCompanyName.length()>0) {

		}
		else {
			txtCompanyName.setError("Compulsory.");
			txtCompanyName.requestFocus();
			allFilled = false;
		}

		if (txtOwnerName.length()>0) {
		}
		else {
			txtOwnerName.setError("Compulsory.");
			txtOwnerName.requestFocus();
			allFilled = false;
		}

		if (txtDlrMob.length()>0) {

			// Only the length is checked: 10 or more characters pass, while 9 digits fail.
			if(txtDlrMob.length()>=10){
			}
			else{
				txtDlrMob.setError("InValid Mobile Number."); 
				setFocus(txtDlrMob);
				allFilled = false;
			}
		}
		else {
			txtDlrMob.setError("Compulsory.");
			txtDlrMob.requestFocus();
			allFilled = false;
		}
		return allFilled;
	}

	/**
	 * Positions must line up with the lines of the state resource, because the entry at index i is
	 * returned for the state at index i. The trailing comments name the territory each repeated
	 * slot stands for.
	 */
	public ArrayList<String> stateListWithWmsIDNumbers() {
		ArrayList<String> stateList = new ArrayList<String>();
		stateList.add("Union Territories#138,159"); //Andaman/Nicobar
		stateList.add("Andhra Pradesh#94");
		stateList.add("Arunachal Pradesh#126");
		stateList.add("Assam#126");
		stateList.add("Bihar#206,171");
		stateList.add("Union Territories#138,159"); //Chandigarh
		stateList.add("Chhattisgarh#104,175");
		stateList.add("Union Territories#138,159");//dadra
		stateList.add("Union Territories#138,159"); //Daman Diu
		stateList.add("Union Territories#138,159"); //Delhi
		stateList.add("Goa#138");
		stateList.add("Gujarat#114,146");
		stateList.add("Haryana#138,159");
		stateList.add("Himachal Pradesh#138,159");
		stateList.add("Jammu & Kashmir#138,159");
		stateList.add("Jharkhand#206,171");
		stateList.add("Karnataka#42,101");
		stateList.add("Kerala#154");
		stateList.add("Union Territories#138,159"); //Lakshadweep
		stateList.add("Madhya Pradesh#245,246,164");
		stateList.add("Maharashtra#122,162");
		stateList.add("Manipur#126");
		stateList.add("Meghalaya#126");
		stateList.add("Mizoram#126");
		stateList.add("Nagaland#126");
		stateList.add("Orissa#126,184");
		stateList.add("Union Territories#138,159");//Pondicherry
		stateList.add("Punjab#138,159");
		stateList.add("Rajasthan#105,186");
		stateList.add("Sikkim#12");
		stateList.add("Tamilnadu#154");
		stateList.add("Tripura#126");
		stateList.add("Uttar Pradesh#140");
		stateList.add("Uttaranchal#138,159");
		stateList.add("West Bengal#126");
		return stateList;
	}

	/**
	 * Finds the typed state's index in stateArrayList, ignoring case and surrounding spaces, and
	 * returns the entry at the same index of the fixed list. A state that is not found gives
	 * "Other#122,162".
	 */
	public String getStateValueAndWmsNumber(String state){
		ArrayList<String> stateListWithWmsIDNumbers = stateListWithWmsIDNumbers();
		String tempValue="";
		for (int a = 0; a < stateArrayList.size(); a++) {

			if (state.trim().toString().equalsIgnoreCase(stateArrayList.get(a).trim().toString())) {
				tempValue = stateListWithWmsIDNumbers.get(a).trim().toString();
				return tempValue;
			}
		}

		return "Other#122,162";
	}

	// Async Class for send request for New dealer code.
	private class RequestForNewDlrCode extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request starts and dismissed in onPostExecute whatever the outcome.
			EPCustomProgressDialog.showProgressBar(ctx, "Requesting for New dealer code...",false);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Sets a 3000 ms connection timeout and a 10000 ms socket read timeout.
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						3000);
				HttpConnectionParams.setSoTimeout(httpParams,
						10000);

				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost httpPost = new HttpPost(params[0]);

				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				httpPost.setHeader("Accept", "text/html");

				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

				pairs.add(new BasicNameValuePair(
						"txtComp", params[1]));
				pairs.add(new BasicNameValuePair(
						"txtCP", params[2]));
				pairs.add(new BasicNameValuePair(
						"txtMobile", params[3])); 
				pairs.add(new BasicNameValuePair(
						"txtEmailId", params[4])); 
				pairs.add(new BasicNameValuePair(
						"cmbState", params[5])); 
				pairs.add(new BasicNameValuePair(
						"txtDistrict", params[6])); 
				pairs.add(new BasicNameValuePair(
						"txtCity", params[7])); 
				pairs.add(new BasicNameValuePair(
						"txtMNp", params[8])); 
				pairs.add(new BasicNameValuePair(
						"txtState", params[9])); 


				httpPost.setEntity(new UrlEncodedFormEntity(pairs));

				HttpResponse response = httpClient.execute(httpPost);
				// Any status other than 200 is treated like a network error: returning null makes
				// onPostExecute show the failure toast.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				}
				HttpEntity httpEntity = response.getEntity();
				// The body is returned, but onPostExecute only checks it for null, so any 200
				// response counts as success.
				return EntityUtils.toString(httpEntity);

			} 
			catch (IOException e){
				return null;
			}
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			EPCustomProgressDialog.dismissProgressBar();

			if (result == null) {
				Toast.makeText(ctx, "Couldn't connect to server", Toast.LENGTH_LONG).show();
			} else {
				RequestForNewDealerCodeActivity.this.showDialog(0);
			}
		}
	}
}
