/*
 * Binds each top-up entry to a row showing the customer name, mobile number, new key, local date
 * and server status, and turns the Local_Status code into a label. Rows are recycled through
 * convertView, and each field is set again every time a row is bound.
 */
package com.zenrarex.npacttooldealer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterForTopupStatus extends BaseAdapter
{
    Context context;
    ArrayList<ListForTopupStatus> array_list_last_topup_keys;

    public static DatabaseHelper databaseHelper;
    Cursor reminderCursor1;

    public ListAdapterForTopupStatus(Context context, ArrayList<ListForTopupStatus> sorted_list_last_topup_keys)
    {
        this.context = context;
        this.array_list_last_topup_keys = sorted_list_last_topup_keys;
    }

    @Override
    public int getCount() {
        return array_list_last_topup_keys.size();
    }

    @Override
    public Object getItem(int position)
    {
        // The position itself, boxed as an Integer, serves as both the item and its id.
        return position;
    }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView==null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_topup_status, null);
        }

        TextView tTopupCustomerName = convertView.findViewById(R.id.txtTopupCustomerName);
        tTopupCustomerName.setText(array_list_last_topup_keys.get(position).Cust_Name);

        TextView tNewMobile = convertView.findViewById(R.id.txtMobile);
        tNewMobile.setText(array_list_last_topup_keys.get(position).Mob_Number);

        TextView tNewTopupKey = convertView.findViewById(R.id.txtNewKey);
        tNewTopupKey.setText(array_list_last_topup_keys.get(position).New_Key);

        TextView tStatus = convertView.findViewById(R.id.txtStatus);
        // "0" maps to "Top-up Pending" and "1" maps to "Top-up Added", and both use the same
        // colour; any other code leaves tStatus untouched, so a recycled row keeps its earlier
        // label and colour.
        if(array_list_last_topup_keys.get(position).Local_Status.equals("0"))
        {
            tStatus.setText("Top-up Pending");
            tStatus.setTextColor(Color.parseColor("#445383"));
        }
        else if(array_list_last_topup_keys.get(position).Local_Status.equals("1"))
        {
            tStatus.setText("Top-up Added");
            tStatus.setTextColor(Color.parseColor("#445383"));
        }

        TextView tDateTime = convertView.findViewById(R.id.txtDateTime);
        tDateTime.setText(array_list_last_topup_keys.get(position).Local_Date);

        TextView tServerStatus = convertView.findViewById(R.id.txtServerStatus);
        tServerStatus.setText(array_list_last_topup_keys.get(position).Server_Status);
        // Server status text is always shown in green, whatever it says.
        tServerStatus.setTextColor(Color.GREEN);

        return convertView;
    }
}
