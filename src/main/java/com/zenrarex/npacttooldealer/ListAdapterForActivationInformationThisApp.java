/*
 * Binds a list of customer activation records to a ListView, one row per record. getCount sizes
 * the list from the backing ArrayList, and getView fills five text fields of a newly inflated row
 * from the record at that position.
 */
package com.zenrarex.npacttooldealer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

///Adapetr for set data in listView..........

public class ListAdapterForActivationInformationThisApp extends BaseAdapter{
	
	Context context;
	/**
	 * Backing list held by reference from the constructor; getCount and getView read it on every
	 * call, so changes to it show after the list view refreshes.
	 */
	ArrayList<ListActivationInformationThisApp> list_ActivationInfoCustomer;
	
	public ListAdapterForActivationInformationThisApp(	Context context, ArrayList<ListActivationInformationThisApp> 
														list_ActivationInfoCustomer) {
		this.context = context;
		this.list_ActivationInfoCustomer = list_ActivationInfoCustomer;
	}

	@Override
	public int getCount() {
		return list_ActivationInfoCustomer.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the record, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so any recycled convertView passed in is
		// replaced.
		convertView = layoutInflater.inflate(R.layout.list_item_activation_information, null);
		
		TextView txtSrNo = convertView.findViewById(R.id.textViewSrNo);
		TextView txtCustomerName = convertView.findViewById(R.id.textViewCustomer_name);
		TextView txtMobileNo = convertView.findViewById(R.id.textViewMobileNumber);
		TextView txtType = convertView.findViewById(R.id.textViewType);
		TextView txtDate = convertView.findViewById(R.id.textViewDateActivated);
		
		// Serial numbers are one-based: position 0 shows "1) ".
		txtSrNo.setText(""+ (position+1) +") ");
		txtCustomerName.setText(list_ActivationInfoCustomer.get(position).getCustName());
		txtMobileNo.setText(list_ActivationInfoCustomer.get(position).getMobNumber());
		txtType.setText(list_ActivationInfoCustomer.get(position).getType());
		txtDate.setText(list_ActivationInfoCustomer.get(position).getDate());
		
		return convertView;
	}

}
