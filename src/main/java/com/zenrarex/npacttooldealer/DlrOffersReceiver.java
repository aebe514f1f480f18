/*
 * On each broadcast, reads the dealer's code, state and district from the "DealerInfo" preferences
 * and, when the network is up, posts them to an offers endpoint on a background task. The JSON
 * reply is walked offer by offer. Each offer whose ID differs from the ID stored in
 * "DealerOfferAlert" is saved there and raised as a text, image or text-and-image notification
 * chosen by its Type. RequestToCheckDlrOffers must run first, since it sets the two preference
 * handles that onPostExecute and saveToSP read.
 */
package com.zenrarex.npacttooldealer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DlrOffersReceiver extends BroadcastReceiver {
	SharedPreferences sp_DealerOfferAlert,sp_DealerInfo;
	/**
	 * These fields are overwritten for every offer in the loop, and they carry that offer's values
	 * to saveToSP and the notification calls.
	 */
	String title = "",id="",type="",info="",imgUrl="",moreUrl = "",startDate = "",endDate = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception raised while starting the check is printed and swallowed, so onReceive
		// itself never throws.
		try{
			
			RequestToCheckDlrOffers(context);
			
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//Check Dealer Offer Image Change
		public void RequestToCheckDlrOffers(Context context)
		{
			sp_DealerOfferAlert = context.getSharedPreferences("DealerOfferAlert",Context.MODE_PRIVATE);
			sp_DealerInfo = context.getSharedPreferences("DealerInfo",Context.MODE_PRIVATE);
			// With no network, no request is made and the stored offer state stays unchanged.
			if(EPCustomProgressDialog.isInternetAvailable(context)==true){
				// The argument order is URL, code, state, district, and doInBackground reads them
				// as args[0] to args[3]. A missing preference is sent as an empty string.
				new CheckDlrOffersImageChange().execute("http://offers.example/GetOffer.aspx",sp_DealerInfo.getString("Code", ""),sp_DealerInfo.getString("State", ""),sp_DealerInfo.getString("District", ""));
			}
		}
		
		private class CheckDlrOffersImageChange extends AsyncTask<String, Void, String>{
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... args) {
				String resultString = new String();
				try{
					HttpParams httpParameters = new BasicHttpParams();
					// Waits 3 s to connect and 10 s for data. A timeout surfaces as an
					// IOException, so the task returns null.
					HttpConnectionParams.setConnectionTimeout(httpParameters,3000);
					HttpConnectionParams.setSoTimeout(httpParameters,10000);
					HttpClient httpclient = new DefaultHttpClient(httpParameters);
					HttpPost httppost =new HttpPost(args[0]);
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("DlrCode",args[1]));
					// State and district are lowercased before sending, for example "Kerala"
					// becomes "kerala".
					params.add(new BasicNameValuePair("State",args[2].toLowerCase().toString()));
					params.add(new BasicNameValuePair("Dist",args[3].toLowerCase().toString()));
					httppost.setEntity(new UrlEncodedFormEntity(params));
					HttpResponse response =httpclient.execute(httppost);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode(); 
					// Only a 200 reply yields a body. Any other status, or an IOException, returns
					// null, and onPostExecute then does nothing.
					if(statusCode == HttpStatus.SC_OK){
						HttpEntity entity = response.getEntity();
						resultString = EntityUtils.toString(entity);
						System.out.println("Result : " + resultString);
						httpclient.getConnectionManager().shutdown();
						return resultString;
					}
					httpclient.getConnectionManager().shutdown();
				}
				catch(IOException e)
				{

				}
				return null;
				
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try{
					if(result !=null)
							{
								try{
									JSONObject json_data = new JSONObject(result);
									JSONArray dealerOffer = json_data.getJSONArray("Dealer Offer");
									for(int i=0; i< dealerOffer.length(); i++){
									JSONObject offerJson = dealerOffer.getJSONObject(i);
									
									    id=offerJson.getString("ID").trim();
									    title=offerJson.getString("Title").trim();
									    startDate=offerJson.getString("StartDate").trim();
									    endDate=offerJson.getString("ExpiryDate").trim();
										info=offerJson.getString("Info").trim();
									    imgUrl=offerJson.getString("ImgURL1").trim();
									    info=offerJson.getString("Info").trim();
									    imgUrl=offerJson.getString("ImgURL1").trim();
									    type=offerJson.getString("Type").trim();
									    moreUrl=offerJson.getString("KnowMore").trim();
									    // Because saveToSP runs inside the loop, each offer is
									    // compared with the ID just saved for the previous offer.
									    // Only the last offer's ID stays stored after the loop.
									    String offer_Id = sp_DealerOfferAlert.getString("Id", "");
									    System.out.println("offer_Id :" + offer_Id);
									   
								    //Notification Method According to Type (1,2,3)
									if(!id.equals(offer_Id))									    
									{
										saveToSP(id,startDate,endDate);
										
										// Type "3" shows text and image, "2" shows image only, and
										// "1" shows text only, each opening
										// DlrSpecialOfferActivity. Any other type is still saved
										// but raises no notification.
										if(type.equals("3")){
											Intent intent = new Intent(MyApplication.getAppContext(),
													DlrSpecialOfferActivity.class);
										Utils.CustomTextImageNotification(MyApplication.getAppContext(),title, intent, info, imgUrl, moreUrl, startDate, endDate, id);
									}
									if(type.equals("2")){
											Intent intent = new Intent(MyApplication.getAppContext(),
													DlrSpecialOfferActivity.class);
										Utils.CustomImageNotification(MyApplication.getAppContext(),title, intent, imgUrl, moreUrl, startDate, endDate,id);
									}
									if(type.equals("1")){
											Intent intent = new Intent(MyApplication.getAppContext(),
													DlrSpecialOfferActivity.class);
										Utils.CustomTextNotification(MyApplication.getAppContext(), title, intent, info, moreUrl, startDate, endDate, id);
									}
									
								}
								  }
									
						}
							catch(JSONException e){				
								
								// A reply lacking "Dealer Offer" or one of its fields is parsed
								// again as an "Error" array, and each Details entry is printed. A
								// JSONException here is caught by the outer handler.
								JSONObject json_data = new JSONObject(result);
								JSONArray errorArray = json_data.getJSONArray("Error");
								for(int i=0; i< errorArray.length(); i++){
								JSONObject errorJson = errorArray.getJSONObject(i);
								
								 String details=errorJson.getString("Details").trim();
								 System.out.println("details :" + details);								
							}	
						}									
					}
				}catch(Exception e){
						e.printStackTrace();
				}
				finally{
					// The progress bar is dismissed on every path, and any error from dismissing
					// it is ignored.
					try{
						EPCustomProgressDialog.dismissProgressBar();
					}catch(Exception e){}
		       }
			}
		}
		//Save to SharedPrefernece
		public void saveToSP(String offer_Id,String sDate,String eDate){
			// Stores the offer ID with its dates, and commit writes them before returning.
			SharedPreferences.Editor edit = sp_DealerOfferAlert.edit();
			edit.putString("Id", offer_Id);
			edit.putString("StartDate", sDate);
			edit.putString("EndDate", eDate);
			edit.commit();
		}

	
}
