/*
 * Adapter for a grid of day cells, each showing a ColumnsValue's dateRange and count. For every
 * cell, getView opens a DatabaseHelper, asks whether a record exists for that day's key, and if so
 * draws the cell with black text on the offline background. The helper is closed with closeMydb
 * before the view is returned.
 */
package com.zenrarex.npacttooldealer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter{
	
	Context context;
	/**
	 * Cells are read from this list in order; its size is the number of grid cells.
	 */
	ArrayList<ColumnsValue> gridCol;

    public GridAdapter(Context context, ArrayList<ColumnsValue> gridData) {
        this.context = context;
        this.gridCol = gridData;
    }

    @Override
    public int getCount() {
        return gridCol.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, boxed as an Integer, not the ColumnsValue at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call.
        v= inflater.inflate(R.layout.gridview_item,null);
        TextView txtDay=v.findViewById(R.id.txtMonthDay);
        TextView txtCount=v.findViewById(R.id.txtCount);
        LinearLayout griditemLayout=v.findViewById(R.id.griditemLayout);
        
        DatabaseHelper databaseHelper=new DatabaseHelper(context,"RenewalCustomerInformation", null,DatabaseHelper.DATABASE_VERSION);
		databaseHelper.open();
		// Month is the last 8 characters of dateRange, and the day is position+1. For position 4
		// and suffix S the lookup key is "5"+S. So cell i must hold day i+1, and dateRange
		// shorter than 8 characters throws StringIndexOutOfBoundsException.
		String Month=gridCol.get(position).dateRange.substring(gridCol.get(position).dateRange.length()-8,gridCol.get(position).dateRange.length());
		
		// A day found by searchByDate gets the offline styling; other days keep the layout's
		// default colours.
		if (databaseHelper.searchByDate((position+1)+Month)) {
			txtDay.setText(gridCol.get(position).dateRange);
			txtCount.setText(gridCol.get(position).count);
			txtDay.setTextColor(Color.BLACK);
			txtCount.setTextColor(Color.BLACK);
			griditemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grid_item_bg_offline));
		}else {
			txtDay.setText(gridCol.get(position).dateRange);
			txtCount.setText(gridCol.get(position).count);
		}
		databaseHelper.closeMydb();
		
		return v;
		
    }
}
