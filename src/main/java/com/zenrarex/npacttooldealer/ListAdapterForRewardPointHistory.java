/*
 * Lists the reward-point history, one row per entry with a position-based serial number, the
 * customer name, a masked licence key, the points and the date. Each call to getView inflates a
 * new row and fills it from the entry at that position.
 */
package com.zenrarex.npacttooldealer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterForRewardPointHistory extends BaseAdapter {

    Context context;
    ArrayList<ListRewardPointHistory> listRewardPointHistory;

    /**
     * Shared by all rows and overwritten on each getView call, so it only holds the key of the row
     * built last.
     */
    String LicKey = "";

    public ListAdapterForRewardPointHistory(Context context, ArrayList<ListRewardPointHistory> listRewardPointHistory) {

        this.context = context;
        this.listRewardPointHistory = listRewardPointHistory;
    }

    @Override
    public int getCount() {
        return this.listRewardPointHistory.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the ListRewardPointHistory entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.list_item_reward_point_history, null);

        TextView txtSrNo = view.findViewById(R.id.txtSrNo_listItem);
        TextView txtKey = view.findViewById(R.id.txtKey_listItem);
        TextView txtCust = view.findViewById(R.id.txtCust_item);
        TextView txtDate = view.findViewById(R.id.txtDate_ListItem);
        TextView txtPoint = view.findViewById(R.id.txtPoint_listItem);

        // Serial numbers start at 1, so position 0 shows "1".
        txtSrNo.setText((i + 1) + "");
        txtCust.setText(listRewardPointHistory.get(i).CustName);
        LicKey = listRewardPointHistory.get(i).Key;
        // A 12-character key shows its first 8 characters followed by ****; keys of any other
        // length are set but hidden.
        if (LicKey.length() == 12) {
            txtKey.setText(LicKey.substring(0, 8).concat("****"));
        } else {
            txtKey.setText(LicKey);
            txtKey.setVisibility(View.INVISIBLE);
        }
        // Point is passed straight to setText, so it must be text; an int would be taken as a
        // string resource ID.
        txtPoint.setText(listRewardPointHistory.get(i).Point);
        txtDate.setText(listRewardPointHistory.get(i).Date);

        return view;
    }
}
