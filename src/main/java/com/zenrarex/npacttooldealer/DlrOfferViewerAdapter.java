/*
 * Binds a list of ImageInfo records to rows of a list view. getCount sizes the list from
 * imageInfos, and getView reuses or inflates a row, then fills five text fields from the record at
 * that position. The adapter keeps the caller's list object rather than a copy.
 */
package com.zenrarex.npacttooldealer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DlrOfferViewerAdapter extends BaseAdapter {

	Context context;
	public static DatabaseHelper databaseHelper;
	ArrayList<ImageInfo> imageInfos;
	
	/**
	 * The context is kept so that getView can reach the layout inflater. imageInfos must not be
	 * null, because getCount calls size() on it.
	 */
	public DlrOfferViewerAdapter(Context context, ArrayList<ImageInfo> imageInfos)
	{
		this.context = context;
		this.imageInfos = imageInfos;
	}

	@Override
	public int getCount() {
		return imageInfos.size();
	
	}

	@Override
	public Object getItem(int position) {
		// Returns the position number itself rather than the ImageInfo, so a caller that needs the
		// record has to index imageInfos.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		View view = convertView;
		
		// A recycled row from the list is reused as-is; image_item_list is inflated only when no
		// row is supplied.
		if(view == null){
		    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    view = vi.inflate(R.layout.image_item_list, null);
		}
		
		// All five fields are looked up and set on every call, so a recycled row never keeps text
		// from the position it showed before.
		TextView textView = (TextView) view
				.findViewById(R.id.textImageName);
		textView.setText(imageInfos.get(position).imageName);
		
		TextView textViewTitle = (TextView) view
				.findViewById(R.id.textViewTitle);
		textViewTitle.setText(imageInfos.get(position).offerTitle);
		
		
		TextView textViewInfo = (TextView) view
				.findViewById(R.id.textDealerInfo);
		textViewInfo.setText(imageInfos.get(position).dealerInfo);
		
		TextView textViewStartDate = (TextView) view
				.findViewById(R.id.txtStartDate);
		textViewStartDate.setText(imageInfos.get(position).startDate);
		
		TextView textViewEndDate = (TextView) view
				.findViewById(R.id.txtEndDate);
		textViewEndDate.setText(imageInfos.get(position).endDate);
		
		return view;

	}
}
