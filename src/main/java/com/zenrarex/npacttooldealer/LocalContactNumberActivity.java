/*
 * Screen that shows the dealer code under a custom title bar and offers call buttons and a logout.
 * onCreate loads the layout, finds every view, then fills in the Code saved in the
 * DealerPasswordRemember preferences. onClick dispatches by view id: each call button dials the
 * number shown as its own text, and the logout button opens a confirm dialog whose Yes clears the
 * stored password and returns to RegistrationForActivationActivity. searchForContactNumber
 * separately maps the saved state name to an entry of the nameOfState string array.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class LocalContactNumberActivity extends Activity {

	/**
	 * The field initialiser runs during construction, so it holds this activity for dialogs,
	 * intents and startActivity calls.
	 */
	Context context=this;
	SharedPreferences sp_password;
	Button btnLogOut,btnActivationContactNumber,btnTechnicalContactNumber,btnActivationAlternateContactNumber,
	btnActivationAlternateContactNumber1,btnActivationAlternateContactNumber2,btnTechnicalAlternateContactNumber,btnTechnicalAlternateContactNumber1,
	btnTechnicalAlternateContactNumber2,btnTechnicalAlternateContactNumber3,btnTechnicalAlternateContactNumber4,btnTechnicalAlternateContactNumber5,btnTechnicalAlternateContactNumber6;
	TextView txtDlrCode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, or the window raises an
		// exception; setFeatureInt after it then installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_local_contact_number);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	R.layout.custom_common_title);
		
		sp_password = getSharedPreferences("DealerPasswordRemember",Context.MODE_PRIVATE);
		
		// Must run before the dealer code is shown, since txtDlrCode stays null until it is found
		// here.
		findViewByIDAll();
		
		// A missing Code shows as an empty string; a stored code is shown uppercased.
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		
	}
	
	private void findViewByIDAll() {
		btnLogOut = findViewById(R.id.btnLogOut);
		btnActivationContactNumber=findViewById(R.id.btnActivationContactNumber);
		btnTechnicalContactNumber = findViewById(R.id.btnTechnicalContactNumber);
		btnActivationAlternateContactNumber = findViewById(R.id.btnActivationAlternateContactNumber);
		btnActivationAlternateContactNumber1 = findViewById(R.id.btnActivationAlternateContactNumber1);
		btnActivationAlternateContactNumber2=findViewById(R.id.btnActivationAlternateContactNumber2);
		btnTechnicalAlternateContactNumber=findViewById(R.id.btnTechnicalAlternateContactNumber);
		btnTechnicalAlternateContactNumber1 = findViewById(R.id.btnTechnicalAlternateContactNumber1);
		btnTechnicalAlternateContactNumber2 = findViewById(R.id.btnTechnicalAlternateContactNumber2);
		btnTechnicalAlternateContactNumber3 = findViewById(R.id.btnTechnicalAlternateContactNumber3);
		btnTechnicalAlternateContactNumber4 = findViewById(R.id.btnTechnicalAlternateContactNumber4);
		btnTechnicalAlternateContactNumber5=findViewById(R.id.btnTechnicalAlternateContactNumber5);
		btnTechnicalAlternateContactNumber6 = findViewById(R.id.btnTechnicalAlternateContactNumber6);
		txtDlrCode=findViewById(R.id.txtDlrCode);
	
	}
	
	/**
	 * Reads the saved State (default "Default"), compares it case-insensitively with the part
	 * before the first '#' of each nameOfState entry, and returns the whole matching entry. For an
	 * entry "Alpha # 1 # 2" the trimmed prefix is "Alpha", so a saved "alpha" matches. With no
	 * match the last entry is returned; the array resource must not be empty, or that index
	 * becomes -1 and throws.
	 */
	public String searchForContactNumber() {
		// For Get Searching State Name
		String stateName = DealerInformationActivity.sp.getString("State","Default");

		// For Take All State From Resource String File
		String arrayState[] = getResources().getStringArray(R.array.nameOfState);
		for (int a = 0; a < arrayState.length; a++) {
			String searchState[] = arrayState[a].split("#");
			String trimState = searchState[0].trim().toString();

			// For Comparing State With State In String
			if (trimState.equalsIgnoreCase(stateName)) {
				// The first match wins, so duplicate state names resolve to the earlier entry.
				return arrayState[a];
			}
		}
		// No match: fall back to the last entry
		return arrayState[arrayState.length - 1];
	}
	
	/**
	 * Not registered as a listener in this class; it picks the action from the clicked view's id
	 * and ignores any other id.
	 */
	public void onClick(View view){
		
		switch (view.getId()) {
		case R.id.btnLogOut:
			alertLogout();
			break;
		case R.id.btnActivationContactNumber:
			// Each call button dials its own displayed text, so the number comes from the button,
			// not from this code.
			doCall(btnActivationContactNumber.getText().toString());
			break;
		case R.id.btnTechnicalContactNumber:
			doCall(btnTechnicalContactNumber.getText().toString());
			break;
		case R.id.btnActivationAlternateContactNumber:
			doCall(btnActivationAlternateContactNumber.getText().toString());
			break;
		case R.id.btnActivationAlternateContactNumber1:
			doCall(btnActivationAlternateContactNumber1.getText().toString());
			break;
		case R.id.btnActivationAlternateContactNumber2:
			doCall(btnActivationAlternateContactNumber2.getText().toString());
			break;
		case R.id.btnTechnicalAlternateContactNumber:
			doCall(btnTechnicalAlternateContactNumber.getText().toString());
			break;
		case R.id.btnTechnicalAlternateContactNumber1:
			doCall(btnTechnicalAlternateContactNumber1.getText().toString());
			break;
		case R.id.btnTechnicalAlternateContactNumber2:
			doCall(btnTechnicalAlternateContactNumber2.getText().toString());
			break;
		case R.id.btnTechnicalAlternateContactNumber3:
			doCall(btnTechnicalAlternateContactNumber3.getText().toString());
			break;
		case R.id.btnTechnicalAlternateContactNumber4:
			doCall(btnTechnicalAlternateContactNumber4.getText().toString());
			break;
		case R.id.btnTechnicalAlternateContactNumber5:
			doCall(btnTechnicalAlternateContactNumber5.getText().toString());
			break;
		case R.id.btnTechnicalAlternateContactNumber6:
			doCall(btnTechnicalAlternateContactNumber6.getText().toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
	 * call; unlike the list adapters, no length check is made here.
	 */
	private void doCall(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+number));
		context.startActivity(intent);
	}
	
	/**
	 * commit writes synchronously and its success result is ignored; the logout passes an empty
	 * value and false.
	 */
	public void editSharedPreferencePassword(String value,boolean status) {
		SharedPreferences.Editor editorPassword = sp_password.edit();
		editorPassword.putString("Dealer_Password", value);
		editorPassword.putBoolean("Dealer_Password_Status", status);
		editorPassword.commit();
	}
	
	public void alertLogout() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();
		Button btnYes = dialog.findViewById(R.id.button_yes);
		Button btnNo = dialog.findViewById(R.id.button_no);
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the stored password is cleared and the next screen
				// opens.
				dialog.dismiss();
				editSharedPreferencePassword("", false);
				
				Intent intent=new Intent(context,
						RegistrationForActivationActivity.class);
				// CLEAR_TOP closes any activities above an existing
				// RegistrationForActivationActivity in the task, this one included, and brings
				// that one forward.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
}
