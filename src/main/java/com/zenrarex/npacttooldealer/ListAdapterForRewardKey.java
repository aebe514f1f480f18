/*
 * Shows one row per not-yet-activated reward key, with its serial number, key and date, and a long
 * press on the key copies it to the clipboard.
 */
package com.zenrarex.npacttooldealer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ListAdapterForRewardKey extends BaseAdapter {

    Context context;
    ArrayList<ListRewardKeys> list_RewardKeys;

    public ListAdapterForRewardKey(Context context, ArrayList<ListRewardKeys> list_RewardKeys){

        this.context = context;
        this.list_RewardKeys = list_RewardKeys;
    }

    @Override
    public int getCount() {
        return this.list_RewardKeys.size();
    }

    /**
     * Returns the position itself, not the ListRewardKeys element.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.list_item_reward_keys_not_activated, null);

        TextView txtSrNo = view.findViewById(R.id.txtSrNo_listItem);
        final TextView txtKey = view.findViewById(R.id.txtKey_listItem);
        txtKey.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Uses the older android.text.ClipboardManager, whose setText replaces the whole
                // clipboard with the key text.
                ClipboardManager cManager =(ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                cManager.setText(txtKey.getText().toString());
                Toast.makeText(context, txtKey.getText().toString() + " Licence Key Copied." , Toast.LENGTH_LONG).show();
                // Returning false does not consume the long press, so other long-click handling on
                // the view can still run.
                return false;
            }
        });
        TextView txtDate = view.findViewById(R.id.txtDate_ListItem);

        // The serial number comes from the data's srNo, not from the row position.
        txtSrNo.setText( list_RewardKeys.get(i).srNo);
        txtKey.setText( list_RewardKeys.get(i).key);
        txtDate.setText( list_RewardKeys.get(i).date);

        return view;
    }
}
