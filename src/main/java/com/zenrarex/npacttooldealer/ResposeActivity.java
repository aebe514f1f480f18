/*
 * Shows the text passed in the "response" extra and copies it to the clipboard on a long press. It
 * also offers ways to close the screen or to restart at registration.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ResposeActivity extends Activity {

	TextView txtActNo;
	Context ctx=this;
	Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_response);

		txtActNo = findViewById(R.id.txtActNo);
		btnBack = findViewById(R.id.btnBack);

		// The launching intent must carry extras, since getExtras() returns null otherwise.
		txtActNo.setText(getIntent().getExtras().getString("response"));
		
		txtActNo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clip = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(txtActNo.getText().toString());
				Toast.makeText(ctx, "" +txtActNo.getText().toString()+" "+"Text copied.", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long click unconsumed by this listener.
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// finish() is called, and the key event is still passed on to the default handler.
		if (KeyEvent.KEYCODE_BACK== keyCode) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// YES finishes this screen and opens RegistrationForActivationActivity with CLEAR_TOP; NO
		// only finishes.
		case 0:
			AlertDialog.Builder alertdailogbuilder = new AlertDialog.Builder(
					ResposeActivity.this);
			alertdailogbuilder
			.setMessage("Do you want to Clear All Fields?");

			alertdailogbuilder.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					finish();
					Intent intent = new Intent(getApplicationContext(), RegistrationForActivationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			alertdailogbuilder.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					finish();
				}
			});
			return alertdailogbuilder.create();
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The back button closes the screen; other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}
}
