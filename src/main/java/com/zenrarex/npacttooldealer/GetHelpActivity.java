/*
 * Dealer feedback screen that shows the dealer's state, district and code and collects a feedback
 * message with four dropdown choices. onCreate fills the dealer fields from shared preferences,
 * and each spinner listener copies its chosen label into a String field. On submit, onClick checks
 * for a non-blank description and an internet connection, then calls jsonObj followed by
 * makeJsonObjReq. That order matters, because jsonObj rebuilds the mainJsonObjForServer field that
 * makeJsonObjReq posts with Volley. A successful reply's message is shown as a toast. Logout
 * clears the remembered password and opens the registration screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHelpActivity extends Activity {
	
	TextView txtDistrict,txtState,txtDlrCode;
	Button btnLogout,btnSubmit;
	SharedPreferences sp;
	SharedPreferences sp_password;
	RequestQueue queue;
	
	EditText txtIssue_Title,txtIssue_Description;
	
	private Spinner spinner_Issue_Severity,spinner_Issue_Type,spinner_Assign_Team,spinner_Partner_Type;
	
	
	/**
	 * Filled once in onCreate from preferences; code, state and district are uppercased before
	 * they go into the request, while the mobile number is kept as stored.
	 */
	String dlrCode="",dlrMobile="",dlrState="",dlrDistrict="";
	
	Context context=this;
	
	/**
	 * Rebuilt on every jsonObj call, so each submit sends only the current form values.
	 */
	JSONObject mainJsonObjForServer;
	JSONObject helpObject;
	
	/**
	 * Spinner labels; the text at the selected index is what ends up in the Priority, MessageType,
	 * MessageTeam and Partner fields of the request.
	 */
	String [] strArraySeverity={"Critical","High","Moderate","Low"};
	String [] strArrayIssueType={"Feedback","Suggestions","Issue / Problem" };
	String [] strArrayIssueTeam={"Dealer Portal App","NPAV Technical Support","Order / Sales Query" };
	String [] strArrayPartnerType={"T3","T2","T1","Others" };
	
	/**
	 * Each holds the label of its spinner's last selected item and stays "" until that spinner's
	 * listener has fired.
	 */
	String Severity="",IssueType="",IssueTeam="",PartnerType="";
	
	public static DatabaseHelper databaseHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_get_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title); 
	   
		findViewAllById();
		
		
		// Kept in a public static field, replaced each time onCreate runs and closed in
		// onDestroy.
		databaseHelper = new DatabaseHelper(this,
				"RenewalCustomerInformation", null,
				DatabaseHelper.DATABASE_VERSION);
		databaseHelper.open();
		
		sp=getSharedPreferences("DealerInfo",MODE_PRIVATE);
		sp_password=getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
		
		// The on-screen state and district come from DealerInformationActivity's static
		// preferences and are not uppercased. The values sent to the server come from this
		// screen's own "DealerInfo" preferences on the lines below.
		txtState.setText(DealerInformationActivity.sp.getString("State", ""));
		txtDistrict.setText(DealerInformationActivity.sp.getString("District", ""));
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		
		dlrState=sp.getString("State","").toUpperCase();
		dlrDistrict=sp.getString("District","").toUpperCase();
		dlrCode=sp_password.getString("Code","").toUpperCase();
		dlrMobile=sp.getString("MobNo", "");
		
		
		//Spinner Issue_Severity
		
		ArrayAdapter<String> severityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,strArraySeverity);
		
		spinner_Issue_Severity.setAdapter(severityAdapter);
		spinner_Issue_Severity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position branches assign the same labels the array holds at indices 0 to 3,
				// so Severity ends up as the shown item text; for example, position 2 gives
				// "Moderate".
				Severity=parent.getItemAtPosition(position).toString();
				
				if (position==0){
					Severity="Critical";
				}else if(position==1){
					Severity="High";
				}else if(position==2){
					Severity="Moderate";
				}else if(position==3){
					Severity="Low";
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		//Spinner Issue_Type
		
		ArrayAdapter<String> issueTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,strArrayIssueType);
		
		spinner_Issue_Type.setAdapter(issueTypeAdapter);
		spinner_Issue_Type.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected label is stored as shown, e.g. "Issue / Problem", and sent as
				// MessageType.
				IssueType=parent.getItemAtPosition(position).toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//Spinner Assign Team
		
		ArrayAdapter<String> teamAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,strArrayIssueTeam);
		
		spinner_Assign_Team.setAdapter(teamAdapter);
		spinner_Assign_Team.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				IssueTeam=parent.getItemAtPosition(position).toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		//Spinner Spinner_Partner_Type
		
		ArrayAdapter<String> partnerTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,strArrayPartnerType);
		
		spinner_Partner_Type.setAdapter(partnerTypeAdapter);
		spinner_Partner_Type.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				PartnerType=parent.getItemAtPosition(position).toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Must run right after setContentView and before any field is used, since every view reference
	 * used later in onCreate, onClick and jsonObj is assigned here.
	 */
	public void findViewAllById(){
		txtDistrict=findViewById(R.id.txtDistrict);
		txtState=findViewById(R.id.txtState);
		txtDlrCode=findViewById(R.id.txtDlrCode);
		
		btnLogout=findViewById(R.id.btnLogOut);
		btnSubmit=findViewById(R.id.btnSubmit);
		
		txtIssue_Title=findViewById(R.id.txtIssue_Title);
		txtIssue_Description=findViewById(R.id.txtIssue_Description);
		
		spinner_Issue_Severity=findViewById(R.id.spinner_Issue_Severity);
		spinner_Issue_Type=findViewById(R.id.spinner_Issue_Type);
		spinner_Assign_Team=findViewById(R.id.spinner_Assign_Team);
		spinner_Partner_Type=findViewById(R.id.spinner_Partner_Type);
		
	}
	
	/**
	 * btnSubmit sends feedback and btnLogOut asks for logout confirmation; ids not listed fall
	 * through with no action.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {	
		case R.id.btnSubmit:
			// The description is trimmed first, so text made only of spaces counts as empty and
			// shows the "Please Give Some Feedback" toast instead of sending.
			if (txtIssue_Description.getText().toString().trim().length()>0) {
				if (txtIssue_Description.length()>0) {
					// With no connection, nothing is built or queued; only the toast appears.
					if (EPCustomProgressDialog.isInternetAvailable(context)) {
						// Any exception while building or queueing is printed to the log, and the
						// user gets no message for it.
						try
						{
			    			jsonObj();
			    			makeJsonObjReq(" https://srv12.feedback-server.example/FFAPPTOSERV/api/DealerFeedback/SendFeedback", mainJsonObjForServer);
			    			
			    		}
						catch(Exception e)
			    		{
			    			e.printStackTrace();
			    		}
				
					}else{
						Toast.makeText(context, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(context, "Please Give Some Feedback",Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(context, "Please Give Some Feedback",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnLogOut:
			alertLogout();			
			break;
		}
	}

	/**
	 * Overwrites the remembered password and its status flag. commit writes synchronously, so the
	 * cleared values are stored before the logout code starts the next activity.
	 */
	public void editSharedPreferencePassword(String Dealer_Password,boolean Status){
		SharedPreferences.Editor editor=sp_password.edit();
		
		editor.putString("Dealer_Password", Dealer_Password);
		editor.putBoolean("Dealer_Password_Status", Status);
		editor.commit();
	}
	
	/**
	 * Only the Yes button changes state. It empties the stored password, sets its flag to false
	 * and starts RegistrationForActivationActivity with FLAG_ACTIVITY_CLEAR_TOP. If that activity
	 * already runs in this task, the flag removes the activities stacked above it. No removes only
	 * the dialog.
	 */
	public  void alertLogout(){
		
		final Dialog dialog=new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();
		
		Button buttonYes=dialog.findViewById(R.id.button_yes);
		Button buttonNo=dialog.findViewById(R.id.button_no);
		
		buttonYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				editSharedPreferencePassword("", false);
				Intent intent = new Intent(context, RegistrationForActivationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				GetHelpActivity.this.startActivity(intent);

			}
		});
		
		buttonNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	}
	
	//METHOD FOR CREATE JSON OBJECT
		public void jsonObj(){
			// The result has the shape {"FeedbackDetails":[{...}]}: a single feedback object
			// wrapped in a one-element array.
			mainJsonObjForServer=new JSONObject();
			JSONArray feedbackDetailsArray=new JSONArray();
			
			
			try{
				// helpObject is a field, so the last built payload stays readable after the call.
				helpObject=new JSONObject();
				
				// GroupName is fixed, and Message is the trimmed description. If a put throws, the
				// fields added so far are kept and the partly filled object is still sent.
				helpObject.put("GroupName", "Dealer Portal App");
				helpObject.put("DealerCode", dlrCode);
				helpObject.put("DealerMobile", dlrMobile);
				helpObject.put("MessageType", IssueType);
				helpObject.put("Message", txtIssue_Description.getText().toString().trim());
				helpObject.put("Priority", Severity);
				helpObject.put("Partner", PartnerType);
				helpObject.put("District", dlrDistrict);
				helpObject.put("State", dlrState);
				helpObject.put("MessageTeam", IssueTeam);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			
			feedbackDetailsArray.put(helpObject);
			try {
				mainJsonObjForServer.put("FeedbackDetails", feedbackDetailsArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Shows a progress dialog, which both the success and error listeners dismiss. The
		 * RequestQueue is created on the first call and kept for the screen.
		 */
		private void makeJsonObjReq(String url,JSONObject mainJsonObjForServer) { 
			 
			 final ProgressDialog pDialog = new ProgressDialog(this);
			 pDialog.setMessage("Loading...");
			 pDialog.setIcon(R.drawable.npav_progress_icon);
			 pDialog.show();
			 
			 if (queue == null)
				 queue = Volley.newRequestQueue(this);
				
			 // The JSON body is posted as given. The two listeners run once the request finishes,
			 // and each of them dismisses pDialog.
			 JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, mainJsonObjForServer, new Response.Listener<JSONObject>() {
				    @Override
				    public void onResponse(JSONObject response) {
				         Log.d("TAG1",response.toString());
				         pDialog.dismiss();
				         
				         try {
							
				        	 // The reply must contain a "ResposeStatus" object, spelled exactly
				        	 // that way, holding string fields Message and Status. If either is
				        	 // missing, a JSONException is logged, no toast is shown and the
				        	 // description text stays in place.
				        	 JSONObject jsonResult=new JSONObject(response.toString());
				        	 JSONObject mainResultJSONObj = jsonResult.getJSONObject("ResposeStatus");
				        	 String str_Message=mainResultJSONObj.getString("Message");
				        	 String str_Status=mainResultJSONObj.getString("Status");
				        	 
				        	 Log.d("Message", str_Message);
			        		 Log.d("Status", str_Status);
				        	 
				        	 Toast.makeText(getApplicationContext(), str_Message, Toast.LENGTH_LONG).show();
				        	 
				        	 // The description is cleared only after a parseable reply, so the
				        	 // user can resend after a network error.
				        	 txtIssue_Description.setText("");
				         } catch (JSONException e) {
							e.printStackTrace();
						}

				    }
				}, new Response.ErrorListener() {
				    @Override
				    public void onErrorResponse(VolleyError error) {
				        // Errors are logged and shown; the description is kept.
				        VolleyLog.d("TAG2", "Error: " + error.getMessage());
				        pDialog.dismiss();
				        Toast.makeText(context, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
				    }
				}) {

			            @Override
			            public Map<String, String> getHeaders() throws AuthFailureError{
			 
			                Map<String, String> params = new HashMap<String, String>();
			                params.put("Content-Type","application/json; charset=utf-8");
			                return params;
			            }
			        };
			        
			        // The tag lets the queue find this request again through cancelAll with the
			        // same tag.
			        jsObjRequest.setTag("TAG3");
				    queue.add(jsObjRequest);
		 }

	@Override
	protected void onDestroy() {
		// Closes the helper that the static field currently points to, which is the one this
		// onCreate created unless another instance has replaced it since.
		databaseHelper.close();
		super.onDestroy();
	}

}
