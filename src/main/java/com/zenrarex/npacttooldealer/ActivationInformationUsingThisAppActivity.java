/*
 * Shows the activation log stored on this device as a list. It reloads the log from
 * ActivationInfoDataSource every time the screen resumes, so rows logged on other screens appear
 * on return. When the log is empty the list is hidden and a no-log message is shown in its place.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class ActivationInformationUsingThisAppActivity extends Activity  {

	ListAdapterForActivationInformationThisApp adapterForActivationInformationThisApp;
	ListView listViewActivationInformation;
	TextView textViewNoLogToView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activation_information_this_app);
		listViewActivationInformation = findViewById(R.id.listViewActivationInformation);
		textViewNoLogToView = findViewById(R.id.textViewNoLogToView);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new data source is made on each resume; it opens and closes the database inside the
		// call, so nothing needs releasing here.
		ActivationInfoDataSource activationInfoDataSource=new ActivationInfoDataSource(ActivationInformationUsingThisAppActivity.this);
		ArrayList<ListActivationInformationThisApp> listActivationInformationThisAppsList=activationInfoDataSource.getAllActivationInformation();
		// Reverses the row order returned by the unordered query before it reaches the adapter.
		Collections.reverse(listActivationInformationThisAppsList);
		// Both views get their visibility set in each branch because a later resume can switch
		// between the empty and non-empty states.
		if(listActivationInformationThisAppsList.size()>0){
			adapterForActivationInformationThisApp = new ListAdapterForActivationInformationThisApp(ActivationInformationUsingThisAppActivity.this, listActivationInformationThisAppsList);
			listViewActivationInformation.setAdapter(adapterForActivationInformationThisApp);
			listViewActivationInformation.setVisibility(View.VISIBLE);
			textViewNoLogToView.setVisibility(View.INVISIBLE);		
		}else{
			textViewNoLogToView.setVisibility(View.VISIBLE);		
			listViewActivationInformation.setVisibility(View.INVISIBLE);
		}
	}
	
}
