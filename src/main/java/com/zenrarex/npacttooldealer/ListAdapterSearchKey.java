/*
 * Turns a list of ListActivatedSearchkeys records into list rows that show each record's customer
 * name, key, date-time and expiry date, with the mobile number as the text of a button. getCount
 * and getView read the list the caller passed in, by index. Pressing a row's button opens the
 * phone dialer with that number when its text is at least ten characters long, and shows a short
 * toast otherwise.
 */
package com.zenrarex.npacttooldealer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ListAdapterSearchKey extends BaseAdapter {

	String number="",message="",key="";
	Context context;
	/**
	 * The caller's list is kept by reference, so each getView call shows whatever that list holds
	 * at that moment.
	 */
	ArrayList<ListActivatedSearchkeys> array_ListActivatedSearchkeys;
	
	public ListAdapterSearchKey(Context context,
			ArrayList<ListActivatedSearchkeys> array_ListActivatedSearchkeys) {
		this.context = context;
		this.array_ListActivatedSearchkeys = array_ListActivatedSearchkeys;
	}

	@Override
	public int getCount() {
		return array_ListActivatedSearchkeys.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the record; read the list directly to get row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call and convertView is not reused, so every row gets
		// new views and a new click listener.
		v = inflater.inflate(R.layout.list_item_search_key, null);
		
		TextView txtSequenceNumber=v.findViewById(R.id.txtSequenceNumber);
		TextView txtCustomerName=v.findViewById(R.id.txtCustomerName);
		TextView txtActivatedKey=v.findViewById(R.id.txtActivatedKey);
		TextView txtDateTime=v.findViewById(R.id.txtDateTime);
		TextView txtExpirayDateTime=v.findViewById(R.id.txtExpDateTime);
		final Button btnCallCustomer=v.findViewById(R.id.btnCallCustMobile);
		
		txtExpirayDateTime.setText(array_ListActivatedSearchkeys.get(position).expDate);
		btnCallCustomer.setText(array_ListActivatedSearchkeys.get(position).mobileNumber);
		txtCustomerName.setText(array_ListActivatedSearchkeys.get(position).Cname);
		txtActivatedKey.setText(array_ListActivatedSearchkeys.get(position).Key);
		txtDateTime.setText(array_ListActivatedSearchkeys.get(position).DateTime);
		
		btnCallCustomer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// length() counts the characters of the button text, which getView set to the
				// record's mobileNumber; a text of 10 or more characters dials, while 9 characters
				// falls to the toast.
				if(btnCallCustomer.length()>=10){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+btnCallCustomer.getText().toString()));
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return v;
	}
}
