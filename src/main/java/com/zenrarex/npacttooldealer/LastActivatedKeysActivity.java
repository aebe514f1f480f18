/*
 * Shows the dealer's recently activated keys, parsed from the "LastActivatedKeys" intent extra
 * into a list bound to a ListView. A search dialog lets the user pick Name, Key or Mobile from a
 * popup and enter text. searchBySelection then filters the full list into a new one and rebinds
 * the adapter. Refresh rebinds the full list, and logout clears the stored password and opens the
 * registration screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class LastActivatedKeysActivity extends Activity{

	Button btnLogOut,button_searchByKey,button_Refresh;
	SharedPreferences sp_password;  
	TextView txtdlrCode;
	ListView listViewSelectGroup,lstLastActivatedKeys;
	/**
	 * Holds the most recent search-field popup so that picking an item can dismiss it.
	 */
	PopupWindow mWindow;
	
	Context context=this;
	
	JSONObject searchObject;
	
	/**
	 * dlrCode is the uppercased code shown in txtdlrCode and is read by searchJsonObj.
	 */
	String dlrCode="",dlrPassword="";
	String inst_Code="";
	
	/**
	 * allActivatedKeys is the unfiltered list. arrayList_lastActivatedkeys is whatever list is
	 * currently bound, either that same list or a filtered copy.
	 */
	ArrayList<ListLastActivatedkeys> arrayList_lastActivatedkeys,allActivatedKeys;
	ListAdapterLastActivatedKeys listAdapter_lastActivatedKeys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_last_activated_keys);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title); 
		
		btnLogOut=findViewById(R.id.btnLogOut);
		button_searchByKey=findViewById(R.id.button_SearchByKey);
		button_Refresh=findViewById(R.id.button_Refresh);
		txtdlrCode=findViewById(R.id.txtDlrCode);
		lstLastActivatedKeys=findViewById(R.id.lstLastActivatedKeys);
		
		sp_password=getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
		
		txtdlrCode.setText(sp_password.getString("Code", ""));
		dlrPassword=sp_password.getString("Dealer_Password", "");
		dlrCode=txtdlrCode.getText().toString().toUpperCase();
		
		// The activity needs this extra; without it, getExtras or split throws.
		String lastActivatedKeys=getIntent().getExtras().getString("LastActivatedKeys");
		// The "$" is escaped because split takes a regex. For "H$a#b#c#d#e$f#g#h#i#j", index 0
		// ("H") is skipped by the loop starting at 1, and each later record is split on "#". A
		// record with fewer than five fields throws ArrayIndexOutOfBoundsException.
		String[] keyRecords=lastActivatedKeys.split("\\$");
		arrayList_lastActivatedkeys=new ArrayList<ListLastActivatedkeys>();
		
		for (int i = 1; i < keyRecords.length; i++) {
			ListLastActivatedkeys listItem=new ListLastActivatedkeys(keyRecords[i].split("#")[0].toString(),keyRecords[i].split("#")[1].toString(),keyRecords[i].split("#")[2].toString(),keyRecords[i].split("#")[3].toString(),keyRecords[i].split("#")[4].toString());
			arrayList_lastActivatedkeys.add(listItem);
		}
		
		allActivatedKeys=new ArrayList<ListLastActivatedkeys>();
		// After this line both fields refer to the same list. The full list stays intact only
		// because searchBySelection fills a new ArrayList rather than changing this one.
		allActivatedKeys=arrayList_lastActivatedkeys;        
        
        listAdapter_lastActivatedKeys=new ListAdapterLastActivatedKeys(LastActivatedKeysActivity.this, arrayList_lastActivatedkeys);
		lstLastActivatedKeys.setAdapter(listAdapter_lastActivatedKeys);
		
		
	}
	
	public void onClick(View v){
		int id = v.getId();
		switch (id) {
		case R.id.btnLogOut:
			alertLogout();
			break;
		case R.id.button_SearchByKey:
			showCustomAlertDialog(context, "SEARCH");
			break;
		case R.id.button_Refresh:
			// Restores the unfiltered list by binding a new adapter over allActivatedKeys.
			arrayList_lastActivatedkeys=allActivatedKeys;	        
			listAdapter_lastActivatedKeys=new ListAdapterLastActivatedKeys(LastActivatedKeysActivity.this, arrayList_lastActivatedkeys);
			lstLastActivatedKeys.setAdapter(listAdapter_lastActivatedKeys);
			break;			
		default:
			break;
		}
	}
	
	public void editSharedPreferencePassword(String Dealer_Password,boolean Status){
		SharedPreferences.Editor editor=sp_password.edit();
		
		editor.putString("Dealer_Password", Dealer_Password);
		editor.putBoolean("Dealer_Password_Status", Status);
		editor.commit();
	}
	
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
				LastActivatedKeysActivity.this.startActivity(intent);

			}
		});
		
		buttonNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	}
	
	/**
	 * Lists three search fields. Picking one writes its name onto button_search, and
	 * searchBySelection later reads that button text to decide which field to match.
	 */
	public void showPopupForSearchItem(final Button button_search) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_select_group, null, false);
		
		listViewSelectGroup = popupView.findViewById(R.id.listViewSelectGroup);
		
		String[] searchArray = new String[] { "Name", "Key", "Mobile" };
		
		// Defined Array values to show in ListView
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.list_item_popup_select_group, searchArray);		
		// Assign adapter to ListView
		listViewSelectGroup.setAdapter(adapter);
		
		listViewSelectGroup.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				button_search.setText(listViewSelectGroup.getItemAtPosition(position).toString());
				if (mWindow != null) {
					mWindow.dismiss();					
				}
			}
		});
		
		mWindow = new PopupWindow(popupView, (int)getResources().getDimension(R.dimen.popup_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setTouchable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.showAsDropDown(button_search);
	}
	
	//METHOD FOR CREATE JSON OBJECT
	public void searchJsonObj(){
		
		searchObject=new JSONObject();
		
		try{
			searchObject.put("Dlrcode", dlrCode);
			searchObject.put("Instcode", inst_Code);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
				
	}
	
	/**
	 * Matching is a case-insensitive substring test. For example, text "98" with field Mobile
	 * keeps every record whose mobileNumber contains "98". If the button text is none of the three
	 * field names, no record matches.
	 */
	public void searchBySelection(EditText editTextSearchText,Button button_search){
		arrayList_lastActivatedkeys=new ArrayList<ListLastActivatedkeys>();
		if (editTextSearchText.length()>0) {
			for (ListLastActivatedkeys activatedKey : allActivatedKeys) {
				if (button_search.getText().toString().equalsIgnoreCase("Name")) {				
					if (activatedKey.Cname.toLowerCase().contains(editTextSearchText.getText().toString().toLowerCase())) {
						arrayList_lastActivatedkeys.add(activatedKey);
					}
				}else if (button_search.getText().toString().equalsIgnoreCase("Key")) {		
					if (activatedKey.Key.toLowerCase().contains(editTextSearchText.getText().toString().toLowerCase())) {
						arrayList_lastActivatedkeys.add(activatedKey);
					}
				}else if (button_search.getText().toString().equalsIgnoreCase("Mobile")) {		
					if (activatedKey.mobileNumber.toLowerCase().contains(editTextSearchText.getText().toString().toLowerCase())) {
						arrayList_lastActivatedkeys.add(activatedKey);
					}
				}				
			}	
			
			// When nothing matches, the previous adapter stays on screen, but
			// arrayList_lastActivatedkeys now refers to the empty filtered list.
			if (arrayList_lastActivatedkeys.size()>0) {
				listAdapter_lastActivatedKeys=new ListAdapterLastActivatedKeys(context, arrayList_lastActivatedkeys);			
		        lstLastActivatedKeys.setAdapter(listAdapter_lastActivatedKeys);
			}else {
				Toast.makeText(context, "No Record found.", Toast.LENGTH_LONG).show();
			}			
		}else {
			// The empty-text branch shows the full list.
			arrayList_lastActivatedkeys=allActivatedKeys;	        
			listAdapter_lastActivatedKeys=new ListAdapterLastActivatedKeys(context, arrayList_lastActivatedkeys);
			lstLastActivatedKeys.setAdapter(listAdapter_lastActivatedKeys);
		}   	
    }
	
	
	/**
	 * titleMessage becomes the dialog title. Search refuses empty text with a toast. Otherwise it
	 * filters, clears the input and closes the dialog, and Cancel only closes it.
	 */
	void showCustomAlertDialog(final Context con,String titleMessage) {
		final Dialog dialog = new Dialog(con);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_search);
		// set the custom dialog components - text and button
		Button buttonCancel = dialog.findViewById(R.id.button_01);
		Button buttonSearch = dialog.findViewById(R.id.button_02);
		TextView dialogTitle = dialog.findViewById(R.id.textView_Title_Dialog);
		final EditText editTextSearchText=dialog.findViewById(R.id.editTextSearchText);
		
		final Button button_SearchByMenuName=dialog.findViewById(R.id.button_SearchByMenuName);
		button_SearchByMenuName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupForSearchItem(button_SearchByMenuName);
			}
		});
		
		buttonSearch.setText("SEARCH");   
		buttonCancel.setText("CANCEL");  		

		// if button is clicked, close the custom dialog
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}			    
			}
		});
		
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (editTextSearchText.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(con, "Please enter search text.", Toast.LENGTH_LONG).show();
				}else {
					searchBySelection(editTextSearchText,button_SearchByMenuName);
					
					editTextSearchText.setText("");
					if (dialog != null) {
						dialog.dismiss();
					}					
				}
			}
		});
		
		dialogTitle.setText(titleMessage);
		dialog.show();
	}

}
