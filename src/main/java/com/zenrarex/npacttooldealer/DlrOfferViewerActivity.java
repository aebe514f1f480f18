/*
 * Lists dealer offers stored in the local database and shows an offer's image in a dialog when its
 * row is tapped. onCreate fills the list through dealerOffersList before it attaches the tap
 * listener. A tap records seletedImageIndex, opens the row's image file from the app's internal
 * files directory and passes the decoded bitmap to showDialog. Closing the dialog rebinds the list
 * with a new adapter. A logout dialog clears the stored password and opens the registration
 * screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DlrOfferViewerActivity extends Activity {
	/**
	 * Static and created anew in each onCreate; dealerOffersList closes it once the offers have
	 * been read.
	 */
	public static DatabaseHelper databaseHelper;
	Button btnLogOut;
	TextView txtDlrCode, textViewNooffers;
	SharedPreferences sp_password;
	ArrayList<ImageInfo> arrayListImageInfo;
	ListView listViewImageList;
	Context context = this;
	/**
	 * Position of the last tapped row. showDialog reads it for the dialog title, so it must be set
	 * before that call.
	 */
	int seletedImageIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dlr_offer_viewer);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_common_title);

		txtDlrCode = findViewById(R.id.txtDlrCode);
		textViewNooffers = findViewById(R.id.textViewNooffers);
		btnLogOut = findViewById(R.id.btnLogOut);
		sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);

		txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		databaseHelper = new DatabaseHelper(this, "RenewalCustomerInformation",
				null, DatabaseHelper.DATABASE_VERSION);
		listViewImageList = findViewById(R.id.listViewImageList);
		arrayListImageInfo = new ArrayList<ImageInfo>();
		// Replaces the list created just above and binds it before any tap can arrive.
		dealerOffersList();
		listViewImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				seletedImageIndex = position;
				
				// Rows with an empty image name open nothing. Other names are resolved against
				// getFilesDir(); a missing file is logged and no dialog is shown.
				if(!arrayListImageInfo.get(seletedImageIndex).getImageName()
                        .equals("")){
                        FileInputStream fis;
                        try {
                                fis = new FileInputStream(new File(getApplicationContext().getFilesDir(), arrayListImageInfo.get(seletedImageIndex).getImageName()));
                                
                                InputStream in = new BufferedInputStream(fis);
                                // The bitmap is fully decoded before showDialog is called, so
                                // closing the streams afterwards does not affect the image.
                                showDialog(DlrOfferViewerActivity.this, (arrayListImageInfo.get(seletedImageIndex).getImageName()), BitmapFactory.decodeStream(in));
                                in.close();
                                fis.close();
                        } catch (FileNotFoundException e) {
                                e.printStackTrace();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                  }
				
			}
		});

	}

	/**
	 * Builds one ImageInfo per offer row in cursor order, then closes the cursor and the helper.
	 * Then it shows either the list or the "no offers" text, never both.
	 */
	private void dealerOffersList() {
		arrayListImageInfo = new ArrayList<ImageInfo>();
		Cursor cr = databaseHelper.getOfferDetails();
		cr.moveToFirst();

		// For an empty cursor isAfterLast is true at once, so the list stays empty and the "no
		// offers" text is shown.
		while (!cr.isAfterLast() && cr != null) {
			String offerTitle = cr.getString(cr
					.getColumnIndex("OfferTitle"));
			String imageName = cr.getString(cr
					.getColumnIndex("ImageName"));
			String dealerInfo = cr.getString(cr
					.getColumnIndex("DealerInfo"));
			String startDate = cr.getString(cr
					.getColumnIndex("OfferStartDate"));
			String endDate = cr.getString(cr
					.getColumnIndex("OfferEndDate"));

			ImageInfo imageInfo = new ImageInfo(offerTitle, imageName, dealerInfo, startDate, endDate);
			arrayListImageInfo.add(imageInfo);
			cr.moveToNext();
		}
		cr.close();
		databaseHelper.close();
		if (arrayListImageInfo.size() > 0) {
			DlrOfferViewerAdapter listAdapterForOfferViewer = new DlrOfferViewerAdapter(
					this, arrayListImageInfo);
			listViewImageList.setAdapter(listAdapterForOfferViewer);
			listViewImageList.setVisibility(View.VISIBLE);
			textViewNooffers.setVisibility(View.INVISIBLE);
		} else {
			textViewNooffers.setVisibility(View.VISIBLE);
			listViewImageList.setVisibility(View.INVISIBLE);
		}
	}

	// ---------------Onclick Dealer Offers--------------//
	public void onClick(View v) {
		// Only btnLogOut is handled; any other view does nothing.
		switch (v.getId()) {
		case R.id.btnLogOut:
			alertLogout();
			break;
		}
	}

	// ----------Edit SharedPreference------------------//
	public void editSharedPreferencePassword(String pass, boolean stat) {
		SharedPreferences.Editor editor = sp_password.edit();
		editor.putString("Dealer_Password", pass);
		editor.putBoolean("Dealer_Password_Status", stat);
		editor.commit();
	}

	public void alertLogout() {

		final Dialog logoutDialog = new Dialog(context);
		logoutDialog.setContentView(R.layout.layout_logout);
		logoutDialog.setTitle("Are you sure to Logout?");
		logoutDialog.show();

		Button yesButton = logoutDialog.findViewById(R.id.button_yes);
		Button noButton = logoutDialog.findViewById(R.id.button_no);

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				logoutDialog.dismiss();
				// -------clearing Shared Preferences-------//
				editSharedPreferencePassword("", false);

				// redirect to RegistrationForActivationActivity
				Intent intent = new Intent(context,
						RegistrationForActivationActivity.class);
				// CLEAR_TOP removes any activities above an existing instance of the registration
				// screen in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				logoutDialog.dismiss();
			}
		});
	}

	/**
	 * Builds the dialog from the grid_view_image_item layout. The title comes from the selected
	 * row's image name, not from the imageName parameter. The close button dismisses the dialog.
	 */
	public void showDialog(Context context, String imageName, final Bitmap bitmap) {
        final Dialog imageDialog = new Dialog(context);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(imageName.equals(""))
                imageName = "";
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.grid_view_image_item, null);
        TextView textViewGridItemTitle = (TextView) view
                        .findViewById(R.id.textViewImageName);
        ImageView imageViewImageThumbnail = (ImageView) view
                        .findViewById(R.id.imageViewGridItem);
        textViewGridItemTitle.setText(arrayListImageInfo.get(seletedImageIndex).getImageName());
        Button buttonClose = view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                        if(imageDialog != null)
                                imageDialog.dismiss();
                 }
           });
        // The bitmap is set as the view's background, so it is stretched to fill the view's
        // bounds.
        imageViewImageThumbnail.setBackgroundDrawable(new BitmapDrawable(bitmap));
        imageDialog.setContentView(view);
        // When the dialog closes, a new adapter is made over the same list, so every row is drawn
        // again.
        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                        DlrOfferViewerAdapter listAdapterForOfferViewer = new DlrOfferViewerAdapter(DlrOfferViewerActivity.this, arrayListImageInfo);
                        listViewImageList.setAdapter(listAdapterForOfferViewer);
                } 
        });
        imageDialog.show();
}
}
