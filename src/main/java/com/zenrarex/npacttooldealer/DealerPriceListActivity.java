/*
 * Shows a dealer's price list image, kept as a cached file in the app's files directory and
 * refreshed from the server when enough days have passed. onCreate draws the cached file named in
 * the "DlrPriceListInfo" preferences. onResume either posts the dealer's credentials and location
 * through CheckDlrPriceImageChange or, when offline, warns that the list is missing or old. A
 * usable reply is recorded by saveToSP, and DownloadImage then fetches, shows and re-caches the
 * image. The keys imageNameDlrPrice, lastChangeddate and lastRequestDate are the state these steps
 * share, and a logout dialog clears the stored password.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrarex.npacttooldealer.touchimageview.TouchImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class DealerPriceListActivity extends Activity {

	TextView txtdlrCode, textViewWarningMsg;
	Button btnLogOut, btnSendScheme;
	/**
	 * Held so the anonymous listeners and fileInFilesDir can reach the activity as a Context.
	 */
	Context context = this;
	ImageView imageViewDlrPrice;
	ProgressBar progressBarLoadImage;
	/**
	 * Set only when onCreate loads the cached file; DownloadImage shows its bitmap through a local
	 * drawable and leaves this field unchanged.
	 */
	Drawable bg;
	SharedPreferences sp_password, sp_DealerInfo,sp_dlr_price_list_info;
	TouchImageView touchImageview;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt can only place
		// the custom title layout after the content is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dealer_price_list_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);
		btnLogOut=findViewById(R.id.btnLogOut);
		btnSendScheme=findViewById(R.id.btnSendScheme);	
		btnSendScheme.setVisibility(View.GONE);
		txtdlrCode=findViewById(R.id.txtDlrCode);
		textViewWarningMsg=findViewById(R.id.textViewWarningMsg);
		imageViewDlrPrice=findViewById(R.id.frameLayoutImage);
		touchImageview=findViewById(R.id.touchImageview);
		progressBarLoadImage=findViewById(R.id.progressBarLoadImage);
		sp_password=getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
		sp_DealerInfo = getSharedPreferences("DealerInfo", MODE_PRIVATE);
		sp_dlr_price_list_info = getSharedPreferences("DlrPriceListInfo", MODE_PRIVATE);
		// Shows the stored dealer code upper-cased, or nothing if none is saved.
		txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());
		
		FileInputStream fis = null;
		
		try{
			String imageName=sp_dlr_price_list_info.getString("imageNameDlrPrice", "");
			if(imageName.equals("")){
				btnSendScheme.setVisibility(View.GONE);
			}else{
				// Stored names may hold "%20"; turning it into a space matches the name
				// DownloadImage used when it wrote the file. fileInFilesDir throws for a name that
				// resolves outside the files directory.
				File imgFile=fileInFilesDir(imageName.replaceAll("%20", " "));
				fis=new FileInputStream(imgFile);
				BufferedInputStream bis = new BufferedInputStream(fis);
				// The drawable decodes the whole stream here, so the stream can be closed in
				// finally once the views hold the image.
				bg = new BitmapDrawable(bis);
				imageViewDlrPrice.setBackgroundDrawable(bg);
				touchImageview.setImageDrawable(bg);	
				btnSendScheme.setVisibility(View.GONE);
			}
		}catch(Exception e){			
				System.out.println("exception");
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {				
					e.printStackTrace();
				}
			}	
		}
		
		btnSendScheme.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Shares the image loaded in onCreate, not one downloaded later in this session.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) bg;
              	 Bitmap bitmap = bitmapDrawable.getBitmap();
              	 
                  // insertImage writes the bitmap to the shared image store and returns its
                  // content URI as a string, or null if the write fails.
                  String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,"Whatsapp", null);
                  if (path == null) {
                	  Toast.makeText(context, "Price list could not be shared.", Toast.LENGTH_LONG).show();
                	  return;
                  }
                  Uri imageUri = Uri.parse(path);

                  Intent share = new Intent(Intent.ACTION_SEND);
                  share.setType("image/jpeg");
                  // setPackage limits the send to that one package, and the chooser wraps the
                  // intent with a title.
                  share.setPackage("com.whatsapp");
                  share.putExtra(Intent.EXTRA_STREAM, imageUri);
                  startActivity(Intent.createChooser(share, "Share"));
			}
		});
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Fetches only when at least 10 whole days have passed. lastRequestDate is updated only by
		// saveToSP, so failed or rejected requests leave the timer unchanged and the next resume
		// retries; a failed image download removes it, so that case retries too.
		if(differenceOfLastRequestDate()>=10){
			boolean isInternetAvailable = EPCustomProgressDialog.isInternetAvailable(DealerPriceListActivity.this);
			
		if(isInternetAvailable){	
			CheckDlrPriceImageChange obj = new CheckDlrPriceImageChange();
			// Arguments are read by position in doInBackground: URL, code, password, state,
			// district, then the last change date, which is empty before any saved reply.
			obj.execute(getResources().getString(R.string.domain_name)+"fetchdlrpricelist.aspx",sp_password.getString("Code", ""),sp_password.getString("Dealer_Password", ""),sp_DealerInfo.getString("State", ""),sp_DealerInfo.getString("District", ""),sp_dlr_price_list_info.getString("lastChangeddate", ""));			
		}else{
			progressBarLoadImage.setVisibility(View.INVISIBLE);			
	        if (sp_dlr_price_list_info.getString("imageNameDlrPrice", "").equalsIgnoreCase("")) {
	        	textViewWarningMsg.setVisibility(View.VISIBLE);
	        	textViewWarningMsg.setText("Warning : Need to connect internet to fetch dealer price list.");
	        	Toast.makeText(DealerPriceListActivity.this, "Warning : Need to connect internet to fetch dealer price list.", Toast.LENGTH_LONG).show();	        	
	        } else {

	            // Builds the path directly rather than through fileInFilesDir, and only checks
	            // that the file exists.
	            String destFilePath = context.getFilesDir()+ File.separator + (sp_dlr_price_list_info.getString("imageNameDlrPrice", "").replaceAll("%20", " "));
	            File destFile = new File(destFilePath);

	            if (destFile.exists()) {
	            	
	                String dateString = sp_dlr_price_list_info.getString("lastRequestDate", "");
	                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
	                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                Date date = null;
	                
		            try {
		            	// lastRequestDate uses the same pattern saveToSP writes. After a failed
		            	// download the key is removed, so parsing the default fails, date stays
		            	// null and no warning is shown.
		            	date = formatter.parse(dateString);
		            } catch (ParseException e) {
		                e.printStackTrace();
		            }	            
		            
					if(date!=null){
						textViewWarningMsg.setVisibility(View.VISIBLE);
	        			// The request date is shown reformatted as day, short month name and year.
	        			textViewWarningMsg.setText("Warning : This is old-price list.Kindly connect to internet to get new/updated price list."+sdf.format(date));
						Toast.makeText(DealerPriceListActivity.this, "Warning : This is old-price list.Kindly connect to internet to get new/updated price list."+sdf.format(date), Toast.LENGTH_LONG).show();
					}					
				} else {
					textViewWarningMsg.setVisibility(View.VISIBLE);
	        		textViewWarningMsg.setText("Warning : Need to connect internet to fetch dealer price list.");
	        		Toast.makeText(DealerPriceListActivity.this, "Warning : Need to connect internet to fetch dealer price list.",Toast.LENGTH_LONG).show();	        					
	        	} 
	        }	
		  }
	    }else{
	    	// Fewer than 10 days since the last saved request: nothing is fetched and the image
	    	// drawn in onCreate stays.
	    	progressBarLoadImage.setVisibility(View.INVISIBLE);
	    }
	}
	
	/**
	 * Posts the dealer's details to the price list endpoint and hands the raw reply body to the UI
	 * thread, or null on a non-200 status or an I/O error.
	 */
	private class CheckDlrPriceImageChange extends AsyncTask<String, Void, String> {
		
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarLoadImage.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) {
			String result = new String();
			HttpResponse response = null;

			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Waits 3 seconds to connect and 10 seconds for data, so an unreachable server
				// fails quickly and the task returns null.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(params[0]);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("dlrcode",params[1]));
				nameValuePairs.add(new BasicNameValuePair("dlrpassword",params[2]));
				// State and district are sent lower-cased; a missing value becomes an empty field.
				nameValuePairs.add(new BasicNameValuePair("state",params[3].toLowerCase().toString()));
				nameValuePairs.add(new BasicNameValuePair("district",params[4].toLowerCase().toString()));
				nameValuePairs.add(new BasicNameValuePair("lastfetchdate",params[5]));
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httpPost);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					result = EntityUtils.toString(entity);
				} else {
					result = null;
				}
				httpclient.getConnectionManager().shutdown();

			} catch (IOException e) {
				result=null;
			}
			return result;
		}
		
		protected void onPostExecute(String sResult) {
		       super.onPostExecute(sResult);
		       
		       if(progressBarLoadImage!=null){
		    	progressBarLoadImage.setVisibility(View.INVISIBLE);  
		       }
		       
                // A null result shows nothing and saves nothing, so lastRequestDate is unchanged
                // and the next resume tries again.
                if (sResult!=null) {
                
                	if(sResult.contains("$")){
                	
							// "$" is escaped because split takes a regex. "a.jpg$x" gives fileName
							// "a.jpg" and lastChDate "x"; the limit -1 keeps an empty date after "$".
							String priceArr[] = sResult.split("\\$", -1);
							String fileName = priceArr[0];
							// Only the first two pieces are used: "a.jpg$x$y" gives fileName
							// "a.jpg" and lastChDate "x".
							String lastChDate = priceArr[1];
							
							saveToSP(fileName.trim().toString(),lastChDate.trim().toString());
							
							DownloadImage downloadImage = new DownloadImage();	
							// The URL reads the name back from preferences, which commit has
							// already written synchronously, so it is the trimmed name just saved.
							downloadImage.execute(getResources().getString(R.string.domain_name)+"dlrpricelist/"+sp_dlr_price_list_info.getString("imageNameDlrPrice", ""));
							
					}else if(sResult.trim().toString().toLowerCase().equals("default.png")){
						
							saveToSP(sResult.trim().toString(),"");
							
							DownloadImage downloadImage = new DownloadImage();	
							downloadImage.execute(getResources().getString(R.string.domain_name)+"dlrpricelist/"+sp_dlr_price_list_info.getString("imageNameDlrPrice", ""));
							
							textViewWarningMsg.setVisibility(View.VISIBLE);
		        			textViewWarningMsg.setText("Please enter correct state.This image price list is default to All dealers.");
					}else{
						// Any other reply, such as an error message, is shown as is, and no
						// request date is saved.
						Toast.makeText(context, ""+sResult, Toast.LENGTH_LONG).show();
					}
				}
            }
		}
	
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
		
		/**
		 * Filled in doInBackground from the same preference the URL was built from, so the cached
		 * file gets that name.
		 */
		String fileName = new String("");
		
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarLoadImage.setVisibility(View.VISIBLE);
		}

		/**
		 * Returns null when the stream cannot be opened or the data is not an image, because
		 * decodeStream returns null and exceptions are swallowed.
		 */
		protected Bitmap doInBackground(String... URL) {
		 
		         String imageURL = URL[0];
		         fileName = sp_dlr_price_list_info.getString("imageNameDlrPrice", "");
		         Bitmap bitmap = null;
		         try {
		               // Download Image from URL
		               InputStream input = new java.net.URL(imageURL).openStream();
		               // Decode Bitmap
		               bitmap = BitmapFactory.decodeStream(input);
		               input.close();
		         } catch (Exception e) {
		              e.printStackTrace();
		         }
		         return bitmap;
	  }

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			if(progressBarLoadImage!=null){
				progressBarLoadImage.setVisibility(View.INVISIBLE);  
			}
			
			if(result!=null){
				Drawable b = new BitmapDrawable(result);
				imageViewDlrPrice.setBackgroundDrawable(b);
				touchImageview.setImageDrawable(b);
				FileOutputStream fos = null;
				
				try{
					// The same "%20" to space mapping as onCreate, so both read and write the same
					// file.
					fileName = fileName.replaceAll("%20", " ");
					fos=new FileOutputStream(fileInFilesDir(fileName));
					// Always written as JPEG at quality 100, whatever extension the name has;
					// onCreate decodes by content, so the name's extension does not matter.
					result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(fos!=null){
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}	
				} 
			}else{
				// No image was stored: forget the request so the next resume asks again.
				sp_dlr_price_list_info.edit().remove("lastRequestDate").remove("lastChangeddate").commit();
			}
		}
  }
	
	/**
	 * Canonicalizes both paths before the prefix check, so a name like "../x" resolves above the
	 * files directory and throws IOException instead of returning a file there.
	 */
	private File fileInFilesDir(String name) throws IOException {
		File base = context.getFilesDir().getCanonicalFile();
		File file = new File(base, name).getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
	
	/**
	 * Logout calls this with an empty password and false to clear the remembered login.
	 */
	public void editSharedPreferencePassword(String password,boolean status){
		Editor editor = sp_password.edit();
		editor.putString("Dealer_Password",password);
		editor.putBoolean("Dealer_Password_Status",status);
		editor.commit();
	}
	
	/**
	 * Only "yes" logs out; "no" just closes the dialog and keeps the stored password.
	 */
	public void alertLogout() {
		
		final Dialog dialog = new Dialog(context);
		  dialog.setContentView(R.layout.layout_logout);
		  dialog.setTitle("Are you sure to Logout?");  
		  dialog.show();
		    
		  Button yesBtn = dialog.findViewById(R.id.button_yes);
		  Button noBtn = dialog.findViewById(R.id.button_no);
		  yesBtn.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   dialog.dismiss();
				   editSharedPreferencePassword("",false);
				   
					Intent intent = new Intent(context,RegistrationForActivationActivity.class);
					// CLEAR_TOP drops the activities above RegistrationForActivationActivity when
					// it is already in the task, so back does not return here.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
			   }
		   });
		    
		  noBtn.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(View v) {
		    dialog.dismiss();
		   }
		  });
	}
		
	/**
	 * Only the logout button's id triggers anything; other views are ignored.
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.btnLogOut){
			alertLogout();
		}
	}
	
	/**
	 * Called only after the server gives a usable reply, so it alone starts the 10-day wait;
	 * commit writes synchronously so later reads see the new values.
	 */
	public void saveToSP(String imageNameDlrPrice,String lastchangedDate){
		Editor editor = sp_dlr_price_list_info.edit();
		editor.putString("imageNameDlrPrice", ""+imageNameDlrPrice);
		editor.putString("lastChangeddate", lastchangedDate);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
		// Local time in the same pattern differenceOfLastRequestDate parses.
		String currentDate = sdf.format(new Date(System.currentTimeMillis()));	
		
		editor.putString("lastRequestDate", currentDate);
		editor.commit();
   }
	
	// Whole days elapsed since the last price list request
	public long differenceOfLastRequestDate(){
				
	    // With no saved request date, the fixed past default makes the difference far above 10, so
	    // the first resume always fetches.
	    String dateString = sp_dlr_price_list_info.getString("lastRequestDate", "2015-07-01 00:00:00");
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date date = null;
	    long diff=0;
	    
		try {
			date = formatter.parse(dateString);
			Date currentDate = new Date();
			// Integer division drops partial days: 9 days and 23 hours gives 9, so no fetch yet. A
			// future stored date gives a negative value, and a parse failure leaves 0; neither
			// fetches.
			diff=(currentDate.getTime() - date.getTime())/1000/60/60/24;
			date.before(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return diff;
	}
}
