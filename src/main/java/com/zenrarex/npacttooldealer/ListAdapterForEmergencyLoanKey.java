/*
 * Shows emergency loan key rows and lets the dealer act on each one. getView fills the row, copies
 * the key to the clipboard on a long press, and reacts to a tap on the status icon. A status of
 * "0" loads the dealer code into a field, checks for a network connection and calls getWebView.
 * getWebView encodes the current time and the padded dealer code with XOR and Base64, then opens a
 * payment page in the browser. A status of "1" shows the paid image. dlrCode is shared between the
 * click handler and getWebView, so it must be set before getWebView runs.
 */
package com.zenrarex.npacttooldealer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ListAdapterForEmergencyLoanKey extends BaseAdapter{
	
	ArrayList<ListForEmergencyLoanKey> array_list_Emergency_Loan_Key;
	
	Context context;
	public static DatabaseHelper databaseHelper;
	
	/**
	 * Overwritten with the current row's status on every getView call, so it holds the last bound
	 * row's value.
	 */
	String loan_Status = "";
	
	String dlrCode = "";
	String dlrPassword = "";
	SharedPreferences sp_password;
	
	public ListAdapterForEmergencyLoanKey(Context context , ArrayList<ListForEmergencyLoanKey> array_list_Emergency_Loan_Key) {
		this.context = context;
		this.array_list_Emergency_Loan_Key = array_list_Emergency_Loan_Key;
		
	}

	@Override
	public int getCount() {
		return array_list_Emergency_Loan_Key.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Only a null convertView triggers inflation; a recycled row keeps its old content until
		// every field and listener below is reset for the new position.
		if(convertView == null){
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = layoutInflater.inflate(R.layout.list_item_emergency_loan_keys, null);
		}
		
		TextView srNo_List = convertView.findViewById(R.id.txtSrNo_list);
		srNo_List.setText(array_list_Emergency_Loan_Key.get(position)._id);
		
		final TextView key_List = convertView.findViewById(R.id.txtKey_list);
		// Each bind replaces the earlier listener. The handler reads the text shown at press time,
		// and returning false leaves the long press unconsumed.
		key_List.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(key_List.getText().toString());
				Toast.makeText(context,key_List.getText().toString()+" Text copied.", Toast.LENGTH_LONG).show();
				return false;
			}
		});
		key_List.setText(array_list_Emergency_Loan_Key.get(position).loan_Key);
		
		TextView date_List = convertView.findViewById(R.id.txtDate_List);
		date_List.setText(array_list_Emergency_Loan_Key.get(position).send_date);
		
		final ImageView status_List = convertView.findViewById(R.id.txtstatus_list);
		loan_Status = array_list_Emergency_Loan_Key.get(position).loan_Status;
		// Status of this row, kept for its click handler
		final String rowLoanStatus = loan_Status;
		status_List.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rowLoanStatus.equals("0")){		
					sp_password = getSharedPreferences("DealerPasswordRemember", 0);
				 	dlrCode = DealerInformationActivity.sp.getString("Code", "").toUpperCase();
				 	dlrPassword = RegistrationForActivationActivity.sp_password.getString("Dealer_Password", "");
				 	String lastText = dlrCode +"$";
				 	lastText.concat(dlrPassword);
				 	boolean internetAvailability = EPCustomProgressDialog.isInternetAvailable(context);
					// Without a connection only a toast is shown. Exceptions from getWebView are
					// printed and do not propagate out of onClick.
					if(internetAvailability == true){
						try {
							getWebView();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(context, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
					}
				}else if(rowLoanStatus.equals("1")){
					status_List.setClickable(false);
					status_List.setImageResource(R.drawable.success);
					Toast.makeText(context, "Payment Done !!!", Toast.LENGTH_LONG).show();
				}
			}

		});
		return convertView;
	}

	// Builds the XOR/Base64 encoded dealer code and opens the payment page in the browser
	
	private void getWebView() {
				
		Calendar now = Calendar.getInstance();
		// Date takes years since 1900 and a zero-based month, and Calendar.MONTH is already
		// zero-based, so only the year is adjusted.
		Date date = new Date(now.get(Calendar.YEAR)-1900, now.get(Calendar.MONTH), now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY),
				             now.get(Calendar.MINUTE), now.get(Calendar.SECOND));		   
		
		String sd= DateFormat.format("dd", date).toString();
		String sm = DateFormat.format("MM", date).toString();
		String sy = DateFormat.format("yyyy", date).toString();
		String sh = DateFormat.format("HH", date).toString(); 
	    String smi = DateFormat.format("mm", date).toString();
	    // Concatenated as yyyyMMddHHmm, twelve digits since each part is zero-padded.
	    String strDate = sy+sm+sd+sh+smi;
	    
		System.out.println("Date :"+strDate);
		String str = "";
		// Codes shorter than seven characters are padded with '#' to seven. For example, "AB12"
		// runs i = 4, 5, 6 and becomes "AB12###". Longer codes leave str empty, so finalCode is
		// the date alone.
		if(dlrCode.length()<7){
		    StringBuffer wordStrB = new StringBuffer(dlrCode) ;
		    for(int i= dlrCode.length(); i<=6; i++){
		    	wordStrB.append("#");
		    	str = String.valueOf(wordStrB);
		    }
		 }
		String finalCode = strDate+str;	
		   int strDLC = dlrCode.length();		   
        	   int length = strDLC*2;
					
			   byte[] finalStr = new byte[length];
				byte[] finalDlrStr = finalCode.getBytes();				
				System.out.println("finalCode : "+finalCode); 
				
				String key = "1a9v9i2";
				byte[] byteKey = key.getBytes();				
				System.out.println("arrays to string dlr code : "+Arrays.toString(finalDlrStr));
								
				System.out.println("key : " +byteKey);	
				System.out.println("Key length :"+ byteKey.length);	
							
				byte[] encryptionByte = new byte[finalDlrStr.length];
				for (int i = 0; i < finalDlrStr.length; i++) {
					// Byte i is XORed with the key byte at i mod the key length, so byte 7 reuses
					// key byte 0.
					encryptionByte[i] = (byte) (finalDlrStr[i] ^ byteKey[i % byteKey.length]);
				}			
				
				String s = Base64.encodeToString(encryptionByte, Base64.DEFAULT);	
				System.out.println("Encode :"+s);
				
				// XORing the decoded bytes again with the same key bytes restores the originals,
				// since XOR with one value twice cancels.
				String ds= new String(Base64.decode(s, Base64.DEFAULT));
				System.out.println("Decode :"+ds);		
				  
				byte[] finalstr2 = new byte[length];
				byte[] dds = ds.getBytes();	
				System.out.println("Decode array ::"+Arrays.toString(dds));
				byte[] decryptionBytes = new byte[dds.length];
				for (int i = 0; i < dds.length; i++) {
					decryptionBytes[i] = (byte) (dds[i] ^ byteKey[i % byteKey.length]);
				}			
				
				String decry = new String(decryptionBytes);
				System.out.println("Decodeed :"+decry);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.dealer-portal.example/dsad8sd1sds2dasdd56gfg345rfr956wert40fgf22fs326san31072018.asp" ));
				context.startActivity(intent);
									
			}

	private SharedPreferences getSharedPreferences(String name, int mode) {
		return null;
	}
	
}
