/*
 * Lists the dealer's engineers from a single $-separated string passed in the engineerInfo extra.
 * onCreate shows the stored dealer code and splits the extra into records. fillArrayList turns
 * each record after the first into an engineer with a serial number, name, mobile number and id,
 * and an adapter shows them in the list. Logout clears the saved password and returns to the
 * registration screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewEnggMobileNumberActivity extends Activity {
	
	ListView lstEnggInfo;
	Context context = this;
	ListAdapterViewEnggMobileNumber mlistAdapter_ViewEnggMobileNumber;
	String listEnggInfo [];
	ArrayList<ListEngineers> arrayList_EnggInfo;
	TextView txtdlrCode;
	Button btnLogout;
	SharedPreferences sp_password;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_view_engg_mobile_numbers);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_common_title);
		lstEnggInfo = findViewById(R.id.lstEnggInfo);
		txtdlrCode = findViewById(R.id.txtDlrCode);
		btnLogout = findViewById(R.id.btnLogOut);
		sp_password = getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
		txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		
		// If the extras bundle or the engineerInfo string is missing, this line throws a
		// NullPointerException.
		listEnggInfo = new String[getIntent().getExtras().getString("engineerInfo").split("\\$").length];
		listEnggInfo = getIntent().getExtras().getString("engineerInfo").split("\\$");
		
		fillArrayList();
		mlistAdapter_ViewEnggMobileNumber = new ListAdapterViewEnggMobileNumber(this, arrayList_EnggInfo);
		lstEnggInfo.setAdapter(mlistAdapter_ViewEnggMobileNumber);
		
	}
	
	public void onClick(View v)
	{
		switch (v.getId()) {

		case R.id.btnLogOut:
			alertLogout();
			break;

		}
	}
	
	/**
	 * Skips index 0 of the split. Each later record is split on '-' as serial-name-phone-id, and a
	 * record with fewer than four parts throws ArrayIndexOutOfBoundsException. A name of &nbsp;
	 * counts as none, and the non-number text in the phone part then becomes the name.
	 */
	public void fillArrayList(){
		
		ListEngineers engineer;
        
        arrayList_EnggInfo = new ArrayList<ListEngineers>();
        
        for(int i = 1;i < listEnggInfo.length; i++)
        {
        	engineer = new ListEngineers();
        	engineer.setSrNo(listEnggInfo[i].split("-")[0]);
        	
        	if(listEnggInfo[i].split("-")[1].equalsIgnoreCase("&nbsp;")){
        		engineer.setEnggName("");
        	}
        	else{
        		engineer.setEnggName(listEnggInfo[i].split("-")[1]);	
        	}
        	
        	ArrayList<String> strArrayListMobileNumber = getMobileNumber(listEnggInfo[i].split("-")[2]);
        	engineer.setMobileNumber(strArrayListMobileNumber.get(0));
        	if(engineer.getEnggName().length() <= 0){
        		engineer.setEnggName(strArrayListMobileNumber.get(1));
        	}
        	engineer.setEngId(listEnggInfo[i].split("-")[3]);
        	
        	arrayList_EnggInfo.add(engineer);
        }
	}
	
	/**
	 * Collects digits into the number. A non-digit that comes before ten digits have been
	 * collected clears the number and is added to the name; once the number has ten or more
	 * characters, every character is kept in it. Returns [number, name]: "Tech 9876543210" gives
	 * 9876543210 and "Tech ", while "A12B" gives an empty number and the name "AB".
	 */
	public ArrayList<String> getMobileNumber(String enggMobileNumber)
	{
		ArrayList<String> strArrayListMobileNumber = new ArrayList<>();
		
		char[] character = enggMobileNumber.toCharArray();
        String mobileNumber = "";
        String EnggName = "";
        for(int k = 0; k < character.length; k++)
        {
        	if (Character.isDigit(character[k]))
            {
            	mobileNumber += character[k];
            }
            else
            {
            	if(mobileNumber.length() < 10){
            		mobileNumber = "";
            		EnggName += character[k];
            	}
            	else{
            		mobileNumber += character[k];
            	}
            }
        	
        }
		strArrayListMobileNumber.add(mobileNumber);
		strArrayListMobileNumber.add(EnggName);
		
		return strArrayListMobileNumber;
	}
	
	/**
	 * Overwrites the password and its remember flag with a synchronous commit, leaving the Code
	 * entry as it is.
	 */
	public void editSharedPreferencePassword(String Password, boolean Status) {

		SharedPreferences.Editor editor = sp_password.edit();

		editor.putString("Dealer_Password", Password);
		editor.putBoolean("Dealer_Password_Status", Status);
		editor.commit();
	}
	
	/**
	 * Yes closes the dialog, clears the saved password and flag, and opens the registration screen
	 * with FLAG_ACTIVITY_CLEAR_TOP; No only closes the dialog.
	 */
	public void alertLogout() {
		// custom dialog
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();

		Button buttonYes = dialog.findViewById(R.id.button_yes);
		Button buttonNo = dialog.findViewById(R.id.button_no);

		buttonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				editSharedPreferencePassword("", false);
				Intent intentLogOut = new Intent(context,
						RegistrationForActivationActivity.class);
				intentLogOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentLogOut);
			}
		});

		buttonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
