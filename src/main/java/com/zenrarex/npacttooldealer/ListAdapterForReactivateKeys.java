/*
 * Binds reactivation key records to a ListView, inflating a new row on each call. Each row shows
 * the record's serial number, customer name, masked key, mobile number and date.
 */
package com.zenrarex.npacttooldealer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

//////Adapter for listView_ReactivateKeys.......

public class ListAdapterForReactivateKeys extends BaseAdapter{
	
	ArrayList<ListReactivateKey> listReactivateKey;
	
	Context context;
	
	/**
	 * Holds the key of the row bound most recently and is reassigned on each getView call.
	 */
	String LicKey = "";
	
	public ListAdapterForReactivateKeys(Context context , ArrayList<ListReactivateKey> listReactivateKey) {
		this.context = context;
		this.listReactivateKey = listReactivateKey;
		
	}

	@Override
	public int getCount() {
		return listReactivateKey.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = layoutInflater.inflate(R.layout.list_item_reactivate_keys, null);
		
		TextView SrNo = convertView.findViewById(R.id.txtSrNo_listItem);
		TextView Key = convertView.findViewById(R.id.txtKey_listItem);		
		TextView Name = convertView.findViewById(R.id.txtCust_item);
		TextView Date = convertView.findViewById(R.id.txtDate_ListItem);
		TextView Mobile = convertView.findViewById(R.id.txtPoint_listItem);
		
		// Numbers start at one with no suffix, so position 0 shows "1".
		SrNo.setText(""+ (position+1));
		Name.setText(listReactivateKey.get(position).name);	
		
		LicKey = listReactivateKey.get(position).key;	
		// Twelve-character keys show their first eight characters followed by four asterisks, so
		// "ABCD1234WXYZ" shows "ABCD1234****". Any other length hides the key view with INVISIBLE,
		// which keeps its space in the row.
		if(LicKey.length() == 12){
			CharSequence baseKey = LicKey.substring(0, 8);
			String ExBase = baseKey.toString();
			Key.setText(ExBase.concat("****"));
		}else{
			Key.setText(LicKey);	
			Key.setVisibility(View.INVISIBLE);
		}
		Mobile.setText(listReactivateKey.get(position).mobile);
		Date.setText(listReactivateKey.get(position).date);
		
		return convertView;
	}

}
