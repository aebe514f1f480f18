/*
 * Lets a signed-in dealer send remote-support login details as a text share aimed at a fixed
 * contact, and lets the dealer log out. The header shows the stored dealer code from the
 * "DealerPasswordRemember" preferences. The support message is built from
 * DealerInformationActivity.sp instead. Logging out clears the remembered password in the same
 * preference file and returns to RegistrationForActivationActivity.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class RequestRemoteSupportActivity extends Activity {

	Button btnCancel,btnSendSms,btnLogOut;
	SharedPreferences sp_password;
	EditText txtRemotePassword, txtRemoteID;
	TextView txtdlrCode;

	public Context context=this;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_request_remote_support);
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);

		findAllViewById();
		sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);

		txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());

		// Each of the two buttons takes half the display width.
		btnSendSms.setWidth(getWindowManager().getDefaultDisplay().getWidth()/2);
		btnCancel.setWidth(getWindowManager().getDefaultDisplay().getWidth()/2);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnCancel_Request_Remote:
			finish();
			break;

		case R.id.btnSendSmsToSupport:

			// The remote ID must be exactly 10 characters and the password exactly 4. Anything
			// else shows a toast and sends nothing.
			if (txtRemoteID.length() > 0 && txtRemoteID.length() == 10 && txtRemotePassword.length() > 0 && txtRemotePassword.length() == 4) {
				// Builds a comma-separated message: dealer code, mobile, city, then "ID : <id>"
				// and "Pwd : <password> (For Remote)". Missing preferences become empty strings.
				String message = DealerInformationActivity.sp.getString("Code", "") + "," + 
						DealerInformationActivity.sp.getString("MobNo", "") + "," +
						DealerInformationActivity.sp.getString("City", "") + "," +
						"ID : " + txtRemoteID.getText().toString() + "," + "Pwd : " + txtRemotePassword.getText().toString() +
						" (For Remote)";

				shareToOneWhatsAppUser(message);

			} else {
				Toast.makeText(this, "Invalid Remote Id " +"OR "+ "Password", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.btnLogOut:
			alertLogout();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds an ACTION_SEND plain-text intent limited to one app package, with a "jid" extra
	 * naming the recipient number. If no installed app can handle it, a toast is shown instead of
	 * launching.
	 */
	private void shareToOneWhatsAppUser(String message) {

		// Create the Intent from our Share action
		Intent share = new Intent(android.content.Intent.ACTION_SEND);

		// Set the MIME type
		share.setType("text/plain");

		// Send directly to WhatsApp
		share.setPackage("com.whatsapp");

		// Set the data
		share.putExtra(Intent.EXTRA_TEXT, message);

		String toNumber = "910000000000"; // Mobile phone number without +Sign or leading zeros.
		share.putExtra("jid", toNumber + "@s.whatsapp.net"); //phone number without "+" prefix

		if (share.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, "Whatsapp not installed.", Toast.LENGTH_SHORT).show();
		}else{
			startActivity(share);
		}
	}

	public void findAllViewById() {

		btnLogOut = findViewById(R.id.btnLogOut);
		txtdlrCode = findViewById(R.id.txtDlrCode);
		btnSendSms = findViewById(R.id.btnSendSmsToSupport);
		btnCancel=findViewById(R.id.btnCancel_Request_Remote);
		txtRemoteID = findViewById(R.id.txtRemoteID);
		txtRemotePassword = findViewById(R.id.txtRemotePassword);
	}

	/**
	 * Overwrites the stored password and its flag. commit writes synchronously, so the values are
	 * saved before logout navigation starts.
	 */
	public void editSharedPreferencePassword(String dealerpassword,
			boolean passwordStatus) {
		SharedPreferences.Editor editor = sp_password.edit();
		editor.putString("Dealer_Password", dealerpassword);
		editor.putBoolean("Dealer_Password_Status", passwordStatus);
		editor.commit();
	}

	public void alertLogout()
	{
		// Yes clears the remembered password and opens the registration screen with CLEAR_TOP,
		// which removes activities above it if it is already in the stack. No only dismisses the
		// dialog.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.layout_logout);
		dialog.setTitle("Are you sure to Logout?");

		dialog.show();

		Button btnYes = dialog.findViewById(R.id.button_yes);
		Button btnNo = dialog.findViewById(R.id.button_no);

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				editSharedPreferencePassword("", false);
				Intent intent = new Intent(context, RegistrationForActivationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Dialog id 1 confirms a sent message and clears both input fields when OK is pressed.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:

			AlertDialog.Builder alertdailogbuilder = new AlertDialog.Builder(
					RequestRemoteSupportActivity.this);
			alertdailogbuilder
			.setMessage("SMS sent successfully.");

			alertdailogbuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					txtRemoteID.setText("");
					txtRemotePassword.setText("");
				}
			});
			return alertdailogbuilder.create();
		default:
			break;
		}
		return super.onCreateDialog(id);
	}
}
