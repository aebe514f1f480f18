/*
 * Shows a single offer opened with intent extras: title, info, image URL, more-info link and
 * dates. The record is inserted into the local database, keyed by the image's file name.
 * DownloadOfferImage fetches the image on a background thread, writes it to app files under that
 * name and displays it when done. A second task posts the dealer code to an offer-view endpoint
 * and reports only failure. A "View More" button opens the link in a browser.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DlrSpecialOfferActivity extends Activity {

	public static final int NOTIFICATION_ID = 1;
	TextView textViewNotificationHeading, textNotification;
	ImageView imageView;
	/**
	 * Static, so it outlives the activity. onCreate shows a bitmap left from an earlier download
	 * at once, until the new one replaces it.
	 */
	private static Bitmap downloadBitmap;
	private static ProgressDialog dialog;
	Button btn_ViewMore;
	ProgressBar progressBarLoadImage;

	int seletedImageIndex = 0;

	public static DatabaseHelper databaseHelper;
	Context context = this;

	/**
	 * Fields start empty, so checks on them are safe when the intent has no extras.
	 */
	String title = "", info = "", imgUrl = "", moreUrl = "", startDate = "",
			endDate = "",img_nameUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dlr_special_offer);

		textViewNotificationHeading = findViewById(R.id.textViewNotificationHeading);
		textNotification = findViewById(R.id.textNotification);
		imageView = findViewById(R.id.imageViewGridItem);
		progressBarLoadImage = findViewById(R.id.progressBarLoadImage);
		btn_ViewMore = findViewById(R.id.btn_ViewMore);

		databaseHelper = new DatabaseHelper(DlrSpecialOfferActivity.this,
				"RenewalCustomerInformation", null, DatabaseHelper.DATABASE_VERSION);
		try {

			Bundle extras = getIntent().getExtras();
			if (extras != null) {

				// get the values passed with the intent
				title = extras.getString("title");
				info = extras.getString("info", "");
				imgUrl = extras.getString("imgUrl", "");
				// The image name is the last path segment: ".../offers/a1.jpg" gives "a1.jpg". An
				// empty imgUrl gives "", because "".split("/") returns a single empty element.
				String[] arrOfStrImgName = imgUrl.split("/");
				img_nameUrl = arrOfStrImgName[arrOfStrImgName.length - 1].toString();
				// These extras have no default and can be null. A missing moreUrl makes the View
				// More check throw, and that exception is logged by the catch below.
				moreUrl = extras.getString("moreUrl");
				startDate = extras.getString("startDate");
				endDate = extras.getString("endDate");
			
				//Saved to the Database
				databaseHelper.insert(img_nameUrl, title, info, startDate,endDate);
				
				// An empty URL skips the download and shows a text message in place of the image.
				if (!imgUrl.equalsIgnoreCase("")) {
					downloadPicture(imgUrl);
				} else {
					progressBarLoadImage.setVisibility(View.INVISIBLE);
					textNotification.setVisibility(View.VISIBLE);
					textNotification.setText("No Offer Image Available.");
				}
				// Runs before the new download finishes, so this shows only a bitmap kept in the
				// static field from an earlier run.
				if (downloadBitmap != null) {
					imageView.setImageBitmap(downloadBitmap);
				}
			}

			// The dealer code comes from the DealerInfo prefs and defaults to an empty
			// string.
			if (EPCustomProgressDialog.isInternetAvailable(context) == true) {
				// The endpoint is the domain_name resource followed by "dlrofferview.ashx". The
				// dealer code is the only form field.
				new CheckOfferViewByDealerInBackground()
						.execute(
								getResources().getString(R.string.domain_name)
										+ "dlrofferview.ashx",
								getSharedPreferences("DealerInfo", MODE_PRIVATE).getString(
										"Code", ""));
			}

			else {
				Toast.makeText(DlrSpecialOfferActivity.this,
						"Internet is UnAvailable", Toast.LENGTH_SHORT).show();
			}

			// The heading shows the info extra, and the title extra is not displayed in this
			// activity.
			textViewNotificationHeading.setText(info);

			// Only the exact text "null", in any case, hides the button. An empty link still shows
			// it.
			if (moreUrl.equalsIgnoreCase("null")) {
				btn_ViewMore.setVisibility(View.INVISIBLE);
			} else {
				btn_ViewMore.setVisibility(View.VISIBLE);
				btn_ViewMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(moreUrl));
						startActivity(intent);
					}
				});
			}

		} catch (Exception e) {
			// Any exception is logged, and the setup steps after it are skipped.
			Log.i("exception", e.toString());
		}

	}

	/**
	 * Shows the progress bar before starting the task, and onPostExecute hides it again.
	 */
	public void downloadPicture(String imgUrl) {
		progressBarLoadImage.setVisibility(View.VISIBLE);
		new DownloadOfferImage().execute(imgUrl);

	}

	public class DownloadOfferImage extends
			AsyncTask<String, String, Bitmap> {
			String fileName = new String("");

		

		@Override
		protected Bitmap doInBackground(String... params) {

			try {
				// The network fetch runs off the main thread, and its result is stored in the
				// shared static field.
				downloadBitmap = downloadBitmap(params[0]);
				if (downloadBitmap != null) {
			
					// Writes to the app's internal files directory as JPEG at quality 100,
					// replacing any file with the same name.
					File imageFile = new File(getApplicationContext()
							.getFilesDir(), img_nameUrl);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(imageFile);
						downloadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {

								e.printStackTrace();

							}
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}

					}
				}

			} catch (IOException e) {
				// An IOException, including a non-200 status, clears the static bitmap, so
				// onPostExecute sets no image.
				downloadBitmap = null;
				e.printStackTrace();
			}

			return downloadBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap downloadBitmap) {
			imageView.setImageBitmap(downloadBitmap);
			if (progressBarLoadImage != null)
				progressBarLoadImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the whole body into memory and decodes it. decodeByteArray returns null for bytes it
	 * cannot decode, so nothing is saved in that case. A non-200 status throws with the code and
	 * reason, for example "404 - Not Found".
	 */
	private static Bitmap downloadBitmap(String url) throws IOException {
		HttpUriRequest request = new HttpGet(url.toString());
		HttpClient httpClient = new DefaultHttpClient();

		HttpResponse response = httpClient.execute(request);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);

			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length);
			return bitmap;
		} else {
			throw new IOException("Download failed, HTTP response code "
					+ statusCode + " - " + statusLine.getReasonPhrase());
		}
	}


	private class CheckOfferViewByDealerInBackground extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultString = new String();
			try {
				HttpPost httpPost = new HttpPost(params[0]);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				nameValuePairs.add(new BasicNameValuePair("dlrcode",params[1]));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					resultString = EntityUtils.toString(entity);
					return resultString;
				}
			} catch (IOException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Any non-null reply is accepted without being read. Only a null result, from a
				// non-200 status or an I/O failure, shows the toast.
				if (result != null) {

				} else {
					Toast.makeText(context, "Couldn't connect to server",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "Couldn't connect to server",
						Toast.LENGTH_SHORT).show();
			}

			finally {
				try {
					EPCustomProgressDialog.dismissProgressBar();
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Hides the progress bar so it is not left visible when the activity goes away.
		if(progressBarLoadImage!=null)
			progressBarLoadImage.setVisibility(View.INVISIBLE);
		super.onDestroy();
	}
}
