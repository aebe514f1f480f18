/*
 * About screen that shows the installed app version and sends the user outward. The targets are
 * social profile pages, a share sheet carrying the store listing, and the store listing itself for
 * rating or updates. Views are looked up once in onCreate and the version label is refreshed in
 * onResume. One onClick handler dispatches on the clicked view's id.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityAbout extends Activity {

	TextView textView_Version;
	Button buttonCheckForUpdates,buttonRateUs;
	ImageView 	button_Share,imageTwitter,imageFacebook,imageLinkedin,imageInstagram;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		textView_Version=findViewById(R.id.textView_AppVersion);
		buttonCheckForUpdates=findViewById(R.id.buttonCheckForUpdates);
		buttonRateUs=findViewById(R.id.buttonRateUs);
		button_Share=findViewById(R.id.button_Share);

		imageFacebook=findViewById(R.id.imageFacebook);
		imageTwitter=findViewById(R.id.imageTwitter);
		imageLinkedin=findViewById(R.id.imageLinkedin);
		imageInstagram=findViewById(R.id.imageInstagram);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looks up this app's own package by its fixed name. If the lookup throws, the stack trace
		// is printed and the version label keeps whatever text the layout gave it.
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo("com.zenrarex.npacttooldealer", PackageManager.GET_CONFIGURATIONS);
			String version = pi.versionName;
			textView_Version.setText("Version : "+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Nothing in this class registers it with setOnClickListener, so it runs only for views the
	 * layout binds to it. Ids without a matching case do nothing.
	 */
	public void onClick(View view)
	{
		Intent intent;
			switch (view.getId()) 
			{
				
			// Each profile icon opens its page with ACTION_VIEW, leaving the choice of browser or
			// app to the system.
			case R.id.imageTwitter:
					Uri uriTwitter = Uri.parse("https://twitter.com/examplevendor/");
				    intent= new Intent(Intent.ACTION_VIEW, uriTwitter);
					startActivity(intent);
					break;
					
			case R.id.imageFacebook:
				Uri uriFb = Uri.parse("https://www.facebook.com/ExampleVendor/");
				intent= new Intent(Intent.ACTION_VIEW, uriFb);
				startActivity(intent);
				break;
				
			case R.id.imageLinkedin:
				Uri uriLinkedin = Uri.parse("https://in.linkedin.com/company/examplevendor");
				intent= new Intent(Intent.ACTION_VIEW, uriLinkedin);
				startActivity(intent);
				break;
				
			case R.id.imageInstagram:
				Uri uriInsta = Uri.parse("https://www.instagram.com/examplevendor/");
				intent= new Intent(Intent.ACTION_VIEW, uriInsta);
				startActivity(intent);
				break;
			case R.id.button_Share:
				  // Builds a plain-text share with a subject line and the store address as body.
				  // It is wrapped in a chooser so the user picks the target app each time.
				  Intent shareIntent = new Intent(Intent.ACTION_SEND);
				  shareIntent.setType("text/plain");
				  shareIntent.putExtra(Intent.EXTRA_SUBJECT,"ExampleVendor Dealer Portal App");
				  shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.zenrarex.npacttooldealer");
				  ActivityAbout.this.startActivity(Intent.createChooser(shareIntent, "Share via"));
				break;
			// Rate and check-for-updates open the same store page; whether an update is offered is
			// left to the store.
			case R.id.buttonRateUs:
				Uri uriPlayStore = Uri.parse("https://play.google.com/store/apps/details?id=com.zenrarex.npacttooldealer");
			    intent= new Intent(Intent.ACTION_VIEW, uriPlayStore);
				startActivity(intent);
				break;
				
			case R.id.buttonCheckForUpdates:
							Uri uriCheckUpdate = Uri.parse("https://play.google.com/store/apps/details?id=com.zenrarex.npacttooldealer");
						    intent = new Intent(Intent.ACTION_VIEW, uriCheckUpdate);
							startActivity(intent);
							break;
			}
	}

}
