/*
 * Lets a logged-in dealer check whether a 12-character activation key is valid and activated, and
 * lets them log out. onCreate loads the dealer code from the "DealerPasswordRemember" preferences.
 * onClick dispatches by view id: a key of exactly 12 characters goes to checkKeyStatus, which
 * posts it with Volley and passes the parsed '$'-prefixed reply to showKeyStatusDialog. Logout
 * goes through alertLogout, which clears the stored password via editSharedPreferencePassword and
 * then returns to RegistrationForActivationActivity.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class CheckKeyActivationStatusActivity extends Activity  {

	TextView txtDlrCode;
	Button btnLogOut, btn_Add, btn_CheckKeyStatus;
	SharedPreferences sp_password;
	LinearLayout layoutLinear1;
	/**
	 * ed holds the comma-joined text of the four fields that btn_Add creates, and dlrCode holds
	 * the upper-cased stored code.
	 */
	String dlrCode="", ed ="";
	EditText txtCheckKey;
	/**
	 * This activity is the context used for the dialogs, the toasts and the request queue.
	 */
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
		// the custom title layout to apply.
		requestWindowFeature(getWindow().FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_check_key_activation_status);
		getWindow().setFeatureInt(getWindow().FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);

		txtDlrCode = findViewById(R.id.txtDlrCode);
		btnLogOut = findViewById(R.id.btnLogOut);
		btn_Add = findViewById(R.id.btn_Add);
		layoutLinear1 = findViewById(R.id.layoutLinear1);
		btn_CheckKeyStatus = findViewById(R.id.btn_CheckKeyStatus);
		txtCheckKey = findViewById(R.id.txtCheckKey);

		sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
		// A missing "Code" entry falls back to an empty string, so toUpperCase always gets a
		// non-null value.
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		dlrCode = sp_password.getString("Code", "").toUpperCase();
	}

	public void onClick(View v){
		switch(v.getId())
		{
		case R.id.btnLogOut:
			alertLogout();
			break;
		case R.id.btn_Add:
			final EditText edittext = new EditText(context);
		    edittext.setText("");
		    // Each field is capped at 12 characters, which is the key length the status check
		    // requires.
		    edittext.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
		    edittext.setBackgroundResource(R.drawable.rounded_edittext);
			layoutLinear1.addView(edittext);
		    final EditText edittext1 = new EditText(context);
		    edittext1.setText("");
		    edittext1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
		    edittext1.setBackgroundResource(R.drawable.rounded_edittext);
			layoutLinear1.addView(edittext1);
		    final EditText edittext2 = new EditText(context);
		    edittext2.setText("");
		    edittext2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
		    edittext2.setBackgroundResource(R.drawable.rounded_edittext);
			layoutLinear1.addView(edittext2);
		    final EditText edittext3 = new EditText(context);
		    edittext3.setText("");
		    edittext3.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
		    edittext3.setBackgroundResource(R.drawable.rounded_edittext);
			layoutLinear1.addView(edittext3);
			
			ed = edittext.getText().toString()+","+edittext1.getText().toString()+","+edittext2.getText().toString()+","+edittext3.getText().toString();
			System.out.println("Keys :"+ed);
			break;

		case R.id.btn_CheckKeyStatus:
			// The length is taken before trim, so surrounding spaces count. An 11-character entry
			// shows the error and moves focus back to the field.
			if (txtCheckKey.length()==12)
			{
				if(EPCustomProgressDialog.isInternetAvailable(context))
				{

					try {
						// The key is upper-cased and trimmed before it is sent.
						checkKeyStatus(context ,  txtCheckKey.getText().toString().toUpperCase().trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					Toast.makeText(context, "Internet connection is Unavailable", Toast.LENGTH_LONG).show();
				}
			}
			else{
				txtCheckKey.setError(Html.fromHtml("<font color=#E91E63>Invalid Key Length !</font>"));
				txtCheckKey.requestFocus();
			}
			break;
		}
	}
    public void checkKeyStatus(final Context context, final String Key) {
    	// Each call builds a new request queue.
    	RequestQueue queue = Volley.newRequestQueue(context);
    	StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://activation.keyservice.example/actn/iskeyvalid.asp" , 
            new Response.Listener<String>() {
        @Override 
        public void onResponse(String response) { 
        	System.out.println("response :"+response);

    		String[] splited_Key;
    		
    		// A reply that does not start with '$' is only printed, and no dialog appears.
    		if (response.startsWith("$")) {
				// The last three '#'-separated fields are key, validity flag and expiry/status
				response = response.replace("$", "");
				// replace strips every '$', not just the first. For example, "$A#B#KEY#Y#N" splits
				// into [A,B,KEY,Y,N], which gives key KEY, valid Y and endDate N, so the dialog
				// shows "Valid Key".
				splited_Key = response.split("\\#");

				String responseClient = splited_Key[splited_Key.length -3];
				Log.d("Key", "" + responseClient);
				String valid = splited_Key[splited_Key.length -2];
				Log.d("validOrnot", "" + valid);
				String endDate = splited_Key[splited_Key.length -1].trim();
				Log.d("Status", "" + endDate);
				
				// Only three combinations open a dialog. A valid value of "N" paired with an
				// endDate other than "N" shows nothing.
				if(valid.equals("N") && endDate.equals("N"))
				{
					showKeyStatusDialog(responseClient, "N","N");
				}else if(valid.equals("Y") && endDate.equals("N"))
				{
					showKeyStatusDialog(responseClient, "Y","N");
				}
				else if(valid.equals("Y"))
				{
					showKeyStatusDialog(responseClient, "Y",endDate);
				}
	        }
		}
		  
    }, new Response.ErrorListener() {
       @Override
       public void onErrorResponse(VolleyError error) {
			// Network or server failures show a short toast with Volley's error message instead of
			// a dialog.
			Toast.makeText(context, "Error : " + error.getMessage(), Toast.LENGTH_SHORT).show();
       }
       
		
    }) {

           @Override
           protected Map<String, String> getParams() { 
               Map<String, String> params = new HashMap<String, String>();
               params.put("p", "YOUR_API_PASSWORD");
               params.put("k", Key);
		
               
               return params;

           }
       };
       queue.add(postRequest);
   
    }

    /**
     * IsActivated holds either "N" or the expiry text, which is shown after "Expire On : ".
     */
    public void showKeyStatusDialog(String Key,String IsValid,String IsActivated)
    {
    	final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_key_status);

		TextView txtKey = dialog.findViewById(R.id.txtKey);
		TextView textStatus = dialog.findViewById(R.id.textStatus);
		TextView text_Date = dialog.findViewById(R.id.text_Date);
		ImageView imageView = dialog.findViewById(R.id.imageView);
        Button declineButton = dialog.findViewById(R.id.declineButton);


		// These branches follow the same order as onResponse, so each combination sent there gets
		// its own icon and text.
		if(IsValid.equals("N") && IsActivated.equals("N"))
		{
			txtKey.setText(Key);
			imageView.setImageResource(R.drawable.cross_red);
			textStatus.setText("Not Valid Key");
			text_Date.setText("Key Digits Are Wrong");
			text_Date.setTextColor(Color.RED);
		}else if(IsValid.equals("Y") && IsActivated.equals("N"))
		{
			txtKey.setText(Key);
			imageView.setImageResource(R.drawable.success);
			textStatus.setText("Valid Key");
			text_Date.setText("New Key, Not Activated Yet");
			text_Date.setTextColor(Color.BLUE);
		}
		else if(IsValid.equals("Y"))
		{
			txtKey.setText(Key);
			imageView.setImageResource(R.drawable.ic_act);
			textStatus.setText("Valid Key, Already Activated");
			text_Date.setText("Expire On : "+IsActivated);
			text_Date.setTextColor(Color.BLUE);
		}
        
        dialog.show();
        
		// The listener is attached after show, which still works because dismiss only happens on a
		// later click.
		declineButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

    }
	public void alertLogout(){
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
        dialog.setTitle("Are you sure to Logout?");

        dialog.show();
        Button button_yes = dialog.findViewById(R.id.button_yes);
        Button button_no = dialog.findViewById(R.id.button_no);
        button_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only the password and its status flag are cleared; the stored dealer "Code"
				// stays.
				editSharedPreferencePassword("", false);
				Intent intentLogOut = new Intent(context, RegistrationForActivationActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
				// RegistrationForActivationActivity in the back stack instead of stacking a new
				// one on top.
				intentLogOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentLogOut);
			}
		});

        button_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	  public void editSharedPreferencePassword(String password, boolean passwordStatus) {
	    	SharedPreferences.Editor editor = sp_password.edit();
	    	editor.putString("Dealer_Password",password);
	    	editor. putBoolean("Dealer_Password_Status",  passwordStatus);
	    	// commit writes synchronously, so the cleared values are saved before the next screen
	    	// reads them.
	    	editor.commit();
	    }

	
}
