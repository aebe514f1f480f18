package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Tells of a new version: its new features (extra "response") and a button that opens its download (extra "URL").
 */
public class NewUpdateDownloadActivity extends Activity {

	TextView txtNewFeatures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_update_download);

		txtNewFeatures = findViewById(R.id.txtNewFeatures);
		txtNewFeatures.setText(getIntent().getStringExtra("response"));
	}

	public void onClick(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("URL"))));
		finish();
	}
}
