/*
 * Lists the customers due for renewal, parsed from a "renewalcust" intent extra, and builds SMS
 * recipient lists for them. The extra is split on "$" into records, and each record on "#" into
 * the eight values of a ListRenewalCustomer. Both send buttons call customersToSendSms, which
 * reads and updates each customer's SMS count through the static databaseHelper of
 * DealerRenewalCountLastThreeMonthActivity. The resulting ";"-joined numbers then go to a share
 * chooser, with a body that includes the firm name and mobile from DealerInformationActivity's
 * static preferences. Logout works as on the reactivation screen.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class RenewalCustomerInformationActivity extends Activity{
	ArrayList<ListRenewalCustomer> arrayList_Renewal_Custs;
	ListAdapterForRenewalCustomer listAdapter_Renewal_Customer;
	ListView lst_Renewal_Customer_Info;
	TextView txtRenewal_Date,txtDlrCode;
	SharedPreferences sp_password;
	Button btnLogout,btnSendRemaining,btnSendAll;
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.renewal_customer_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);
		findViewByIDAll();

		// Requires the launching intent to carry extras with "renewalcust" and "renewalDate".
		String renewalCustomers = getIntent().getExtras().getString("renewalcust");
		// "$" is a regex anchor, so it is escaped to split on the literal character.
		String[] customerRecords = renewalCustomers.split("\\$");
		// For password
		sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		// List view and Adaptor
		arrayList_Renewal_Custs = new ArrayList<ListRenewalCustomer>();
		// "&nbsp;" in the first three fields becomes an empty string. For example,
		// "x$A#B#&nbsp;#D#1#F#2#H" yields one customer whose third field is "".
		for (int i = 1; i < customerRecords.length; i++) {
			// Each record needs at least eight "#" fields, and fields 4 and 6 must parse as
			// integers; otherwise the exception ends onCreate. The loop starts at 1, so any text
			// before the first "$" is skipped.
			ListRenewalCustomer listRenewalCustomer = new ListRenewalCustomer(
					customerRecords[i].split("#")[0].equalsIgnoreCase("&nbsp;")?"":customerRecords[i].split("#")[0],
					customerRecords[i].split("#")[1].equalsIgnoreCase("&nbsp;")?"":customerRecords[i].split("#")[1],
					customerRecords[i].split("#")[2].equalsIgnoreCase("&nbsp;")?"":customerRecords[i].split("#")[2],
					customerRecords[i].split("#")[3],
					Integer.parseInt(customerRecords[i].split("#")[4]),
					customerRecords[i].split("#")[5],
					Integer.parseInt(customerRecords[i].split("#")[6]),
					customerRecords[i].split("#")[7]

			);
			arrayList_Renewal_Custs.add(listRenewalCustomer);
		}
		listAdapter_Renewal_Customer = new ListAdapterForRenewalCustomer(this, arrayList_Renewal_Custs);
		lst_Renewal_Customer_Info.setAdapter(listAdapter_Renewal_Customer);
		// String concatenation shows "null" if the date extra is missing.
		txtRenewal_Date.setText(""+getIntent().getExtras().getString("renewalDate"));
	}

	public void findViewByIDAll(){
		lst_Renewal_Customer_Info=findViewById(R.id.lstRenewal_Customer_Info);
		txtRenewal_Date=findViewById(R.id.txtRenewalDate);
		txtDlrCode=findViewById(R.id.txtDlrCode);
		btnLogout=findViewById(R.id.btnLogOut);
		btnSendAll=findViewById(R.id.btnSendAll);
		btnSendRemaining=findViewById(R.id.btnSendRemaining);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogOut:
			alertLogout();
			break;
		case R.id.btnSendRemaining:
			String customerSendRemaining = customersToSendSms(true);
			// An empty string means no customer passed the checks in customersToSendSms.
			if (customerSendRemaining.equalsIgnoreCase("")) {
				Toast.makeText(this, "Already You Sent Sms To All Customer",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The numbers go in the "address" extra and the text in "sms_body"; a text/plain
				// ACTION_SEND lets the user pick the app that sends them.
				intent.putExtra("address", customerSendRemaining);
				intent.putExtra(
						"sms_body",
						getResources().getString(R.string.messagebody)
								+ DealerInformationActivity.sp.getString("FirmName", "")
								+ " Mobile:"
								+ DealerInformationActivity.sp.getString("MobNo", "")
								+ "\n\nPlease ignore this message if already activated.");
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "Choose Message :"));
			}
			break;
		case R.id.btnSendAll:
			String customerSendAll = customersToSendSms(false);
			if (customerSendAll.equalsIgnoreCase("")) {
				Toast.makeText(this,
						"Already You Sent SMS Three Times To All Customer",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra("address", customerSendAll);
				intent.putExtra(
						"sms_body",
						getResources().getString(R.string.messagebody)
								+ DealerInformationActivity.sp.getString("FirmName", "")
								+ " Mobile:"
								+ DealerInformationActivity.sp.getString("MobNo", "")
								+ "\n\nPlease ignore message if already activated of ShieldAV.");
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "Choose Message :"));
			}
			break;
		}
	}

	/**
	 * A customer qualifies when isSmsAlreadySend(ID, remaining) is true, the mobile has at least
	 * 10 characters and the stored count is below 3. Each qualifying customer's count and
	 * last-send date are updated while the list is built, before any message is actually sent. For
	 * example, a customer at count 2 moves to 3 and is excluded on every later call.
	 */
	private String customersToSendSms(boolean remaining) {
		String customerSendMessage = "";
		// At most the first 100 customers are considered, whatever the list size.
		for (int i = 0; i < arrayList_Renewal_Custs.size() && i < 100; i++) {
			 boolean b =
			 DealerRenewalCountLastThreeMonthActivity.databaseHelper.isSmsAlreadySend(arrayList_Renewal_Custs.get(i).ID,
			 remaining);

			if (b && arrayList_Renewal_Custs.get(i).Mob.length() >= 10
					&& DealerRenewalCountLastThreeMonthActivity.databaseHelper.getSmsCount(arrayList_Renewal_Custs.get(i).ID) < 3) {
				// A count of 0 means there is no row yet, so the row is inserted with 1; otherwise
				// the existing row is set to count + 1.
				if (DealerRenewalCountLastThreeMonthActivity.databaseHelper.getSmsCount(arrayList_Renewal_Custs.get(i).ID) == 0) {
					DealerRenewalCountLastThreeMonthActivity.databaseHelper.insertDataToSmsCountTable(arrayList_Renewal_Custs.get(i).ID, DealerRenewalCountLastThreeMonthActivity.databaseHelper.getSmsCount(arrayList_Renewal_Custs.get(i).ID) + 1);
				} else {
					DealerRenewalCountLastThreeMonthActivity.databaseHelper.updateDataToSmsCountTable(arrayList_Renewal_Custs.get(i).ID, DealerRenewalCountLastThreeMonthActivity.databaseHelper.getSmsCount(arrayList_Renewal_Custs.get(i).ID) + 1);
				}
				// a customer may have several comma-separated mobile numbers
				if (arrayList_Renewal_Custs.get(i).Mob.contains(",")) {
					try {
						for (int k = 0; k < arrayList_Renewal_Custs.get(i).Mob.split(",").length; k++) {
							// Only parts with at least 10 characters after trimming are kept, so
							// "1234567890, 12" adds just "1234567890;".
							if (arrayList_Renewal_Custs.get(i).Mob.split(",")[k].trim().length() >= 10) {
								customerSendMessage += arrayList_Renewal_Custs.get(i).Mob.split(",")[k].trim()+";";
							}
						}
					} catch (Exception e) {
					}
				} else {
					// A single number is appended untrimmed.
					customerSendMessage += arrayList_Renewal_Custs.get(i).Mob+";";
				}
				 Calendar now = Calendar.getInstance();
				 // The date is stored as day/month/year without zero padding; Calendar months
				 // start at 0, hence the +1.
				 DealerRenewalCountLastThreeMonthActivity.databaseHelper.updateData((now.get(Calendar.DATE))+ "/"+ (now.get(Calendar.MONTH) + 1)+"/"+ now.get(Calendar.YEAR),arrayList_Renewal_Custs.get(i).ID);
			}
		}
		// Every number ends with ";", including the last one.
		return customerSendMessage;
	}
	/**
	 * Clears or sets the remembered password in the shared "DealerPasswordRemember" preferences;
	 * commit writes synchronously.
	 */
	public void editSharedPreferencePassword(String dealerPass,boolean dealerPassStatus) {
		SharedPreferences.Editor editor = sp_password.edit();
		editor.putString("Dealer_Password", dealerPass);
		editor.putBoolean("Dealer_Password_Status", dealerPassStatus);
		editor.commit();
	}

	public void alertLogout(){
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");
		dialog.show();
		Button yesButton = dialog.findViewById(R.id.button_yes);
		Button noButton = dialog.findViewById(R.id.button_no);

		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Here the next screen starts before the dialog is dismissed; the effect is the
				// same as on the reactivation screen.
				editSharedPreferencePassword("",false);
				Intent intent = new Intent(context,RegistrationForActivationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
