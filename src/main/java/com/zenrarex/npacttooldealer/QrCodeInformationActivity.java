/*
 * Shows manual registration or top-up instructions as an image picked with radio buttons, and
 * starts a QR scanner if the device has a camera. Whatever result the scanner returns is passed
 * straight back to this activity's caller, and this screen then closes.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenrarex.npacttooldealer.qrcode.QrScannerActivity;

public class QrCodeInformationActivity extends Activity {

	Button btnStartQrCodeScanning, btnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_qr_code_information);

		btnStartQrCodeScanning = findViewById(R.id.btnStartQrCodeScanning);
		btnBack = findViewById(R.id.btnBackToMain);
		
		
		final RadioGroup radioGroup = findViewById(R.id.radioGroupManualType);
		final RadioButton radioButtonReg = findViewById(R.id.radioButtonReg);
		final RadioButton radioButtonTopup = findViewById(R.id.radioButtonTopup);
		final FrameLayout frameLayoutImage = findViewById(R.id.frameLayoutImage);
		
		// Each choice replaces the frame's background with its instruction image, and any other id
		// leaves the image unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				case R.id.radioButtonReg:
					
					frameLayoutImage.setBackgroundResource(R.drawable.manual_registration_wizard);
					break;
					
	           case R.id.radioButtonTopup:
					
					frameLayoutImage.setBackgroundResource(R.drawable.manual_topup);
					break;

				default:
					break;
				}
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStartQrCodeScanning:
			// FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera
			// gets the toast.
			if (isCameraAvailable()) {
				startActivityForResult(new Intent(QrCodeInformationActivity.this, QrScannerActivity.class),1);

			} else {

				Toast.makeText(QrCodeInformationActivity.this,"Rear Facing Camera Unavailable.", Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.btnBackToMain:
			finish();
			break;

		}
	}

	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, and a cancelled scan is forwarded with its result code
		// just like a success.
		setResult(resultCode,data);
		finish();
	}
}
