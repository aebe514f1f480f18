/*
 * Home screen that shows the remembered dealer code and routes button clicks. Three buttons each
 * launch a companion app if it is installed, or else open its store page. The log-out button asks
 * for confirmation, then clears the saved password state and returns to the registration screen.
 * No click listener is set on these buttons in this class; onClick takes the clicked View and
 * switches on its id.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DocTrackerAppActivity extends Activity {

	TextView txtdlrCode; 
	Button btnDukanApp,btnDocTracker,btnPio,btnLogOut;
	SharedPreferences sp_password;
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_doc_tracker_app);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);
		
		btnLogOut =findViewById(R.id.btnLogOut);
		btnDukanApp =findViewById(R.id.btnDukanApp);
		btnDocTracker =findViewById(R.id.btnDocTracker);
		btnPio =findViewById(R.id.btnPio);
		
		txtdlrCode = findViewById(R.id.txtDlrCode);
		// The code is read from "DealerPasswordRemember" and uppercased. If the key is absent, the
		// label shows an empty string.
		sp_password=this.getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);

		String code = sp_password.getString("Code", "").toUpperCase();
		txtdlrCode.setText(code);
	}
	
	//Check whether application is Installed Or Not
	private boolean appInstalledOrNot(String uri) {
        // getPackageInfo throws NameNotFoundException when the package is not installed, and that
        // exception is turned into false.
        PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        return false;
    }
	
	public void onClick(View v )
	{
		switch(v.getId())
		{
			case R.id.btnDocTracker:
				if(appInstalledOrNot("com.zenrarex.npavdoclocker")){
		        	// When the app is installed, its launcher intent is started directly.
		        	Intent mainintent = getPackageManager().getLaunchIntentForPackage("com.zenrarex.npavdoclocker");
		        	startActivity(mainintent);
		        }
				else{
					try {
					
						// The market: scheme opens the store app. If no app handles it,
						// ActivityNotFoundException falls back to the Google Play web page for the
						// same package.
						Uri uri = Uri.parse("market://details?id=com.zenrarex.npavdoclocker");
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
				    }
				    catch (ActivityNotFoundException anfe) {
				        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.zenrarex.npavdoclocker");
				        startActivity(new Intent(Intent.ACTION_VIEW, uri));
				    }
				}
				break;
				
			case R.id.btnDukanApp:
				// Same install check, launch and store fallback as above, for a different package.
				if(appInstalledOrNot("com.zenrarex.keybank")){
		        	Intent mainintent = getPackageManager().getLaunchIntentForPackage("com.zenrarex.keybank");
		        	startActivity(mainintent);
		        }
				else{
					try {
					
						Uri uri = Uri.parse("market://details?id=com.zenrarex.keybank");
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
				    }
				    catch (ActivityNotFoundException anfe) {
				        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.zenrarex.keybank");
				        startActivity(new Intent(Intent.ACTION_VIEW, uri));
				    }
				}
				break;
			case R.id.btnPio:
				// Same pattern again for the third package.
				if(appInstalledOrNot("com.zenrarex.pio")){
		        	Intent mainintent = getPackageManager().getLaunchIntentForPackage("com.zenrarex.pio");
		        	startActivity(mainintent);
		        }
				else{
					try {
					
						Uri uri = Uri.parse("market://details?id=com.zenrarex.pio");
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
				    }
				    catch (ActivityNotFoundException anfe) {
				        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.zenrarex.pio");
				        startActivity(new Intent(Intent.ACTION_VIEW, uri));
				    }
				}
				break;
			case R.id.btnLogOut:
				alertLogout();
			break;
		}
	}
	
	public  void alertLogout(){
		// A new dialog is built on each log-out request, and its buttons are looked up only after
		// show().
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();
		Button button_yes =dialog.findViewById(R.id.button_yes);
		Button button_no =dialog.findViewById(R.id.button_no);
		
		button_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Resets only the password and its status flag. The stored dealer code is kept, so
				// it still shows on the next visit.
				editSharedPreferencePassword("",false);
				Intent intent = new Intent(context,RegistrationForActivationActivity.class);
				// With CLEAR_TOP, if the registration screen is already in the back stack, the
				// activities above it are finished; otherwise a new instance starts.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		button_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	//Reset SharedPreferences of Dealer_Password
	public void editSharedPreferencePassword(String password,boolean passwordStatus){
   		// Writes only the Dealer_Password and Dealer_Password_Status keys, and commit finishes the
   		// write before returning.
   		SharedPreferences.Editor edit = sp_password.edit();
   		edit.putString("Dealer_Password", password);
   		edit.putBoolean("Dealer_Password_Status", passwordStatus);
   		edit.commit();
   	}
}
