/*
 * Backs a list of customers due for renewal. Each row shows the customer's name, city, ID, mobile
 * number and licence key, with the key masked, plus the last SMS date and the count of SMS and
 * WhatsApp messages already sent. Before a row is shown, it reads per-customer SMS and WhatsApp
 * counters from DealerRenewalCountLastThreeMonthActivity.databaseHelper. Its buttons open the
 * dialer, an SMS share chooser or WhatsApp, and sending is allowed only while a counter is below
 * three. The dealer's firm name and mobile in each message come from DealerInformationActivity.sp.
 */
package com.zenrarex.npacttooldealer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class ListAdapterForRenewalCustomer extends BaseAdapter {

    /**
     * Used both to inflate rows and to start every activity, toast and package lookup in this
     * adapter.
     */
    Context context;
    ArrayList<ListRenewalCustomer> list_Renewal_Cust;

    /**
     * These four fields are shared by all rows and are overwritten by each getView call or button
     * click, so they only hold the most recent row's or click's values.
     */
    String number = "";
    String message = "";
    String cName = "";
    String LicKey = "";


    public ListAdapterForRenewalCustomer(Context context, ArrayList<ListRenewalCustomer> list_Renewal_Cust) {
        this.context = context;
        this.list_Renewal_Cust = list_Renewal_Cust;
    }

    @Override
    public int getCount() {
        return this.list_Renewal_Cust.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so each listener
        // below captures this row's own views and index.
        View view = mInflater.inflate(R.layout.list_item_renewal_cust, null);

        TextView txtRenewalCustomer = view.findViewById(R.id.txtRenewalCustomerName);
        TextView txtSequanceNo = view.findViewById(R.id.txtSequenceNumber);
        final TextView txtKey = view.findViewById(R.id.textLicKey);
        final TextView textLastSmsSentDate = view.findViewById(R.id.textView4);
        final TextView textCity = view.findViewById(R.id.txtRenewalDateForMonth);
        final TextView txtID = view.findViewById(R.id.txtCustID);
        TextView txtLastSmsSendDate = view.findViewById(R.id.txtLastSmsSentDate);
        final TextView textSmsCount = view.findViewById(R.id.txtsmsCount);
        final TextView txtWhatsCount = view.findViewById(R.id.txtWACount);
        TextView txtSmsSentCount = view.findViewById(R.id.textsms);
        Button btnCall = view.findViewById(R.id.btnCall);
        Button btnSendSms = view.findViewById(R.id.btnSendSms);
        Button btnWhatsapp = view.findViewById(R.id.btnWhatsapp);

        txtRenewalCustomer.setText(list_Renewal_Cust.get(index).Cname);
        LicKey = list_Renewal_Cust.get(index).LicKey;
        // Only a 12-character key is shown, as its first 8 characters followed by XXXX; any other
        // length is set but made invisible.
        if (LicKey.length() == 12) {
            txtKey.setText(LicKey.substring(0, 8).concat("XXXX"));
        } else {
            txtKey.setText(LicKey);
            txtKey.setVisibility(View.INVISIBLE);
        }
        // The mobile number is stored as the call button's text, and the click handlers below read
        // it back from there.
        btnCall.setText(list_Renewal_Cust.get(index).Mob);
        textCity.setText(list_Renewal_Cust.get(index).City);
        // The ID is turned into text here and parsed back to an int for every database call below.
        txtID.setText(  list_Renewal_Cust.get(index).ID +"" );
        txtSequanceNo.setText((index+1)+ ") ");

        // A last-SMS date of "N" (any case) means no SMS is recorded, so its label is hidden and
        // the SMS count text is left unset.
        if(list_Renewal_Cust.get(index).lastSmsSendDate.equalsIgnoreCase("N")){
            txtLastSmsSendDate.setText("");
            textLastSmsSentDate.setVisibility(View.INVISIBLE);
        }else {
            txtLastSmsSendDate.setText(list_Renewal_Cust.get(index).lastSmsSendDate);
            txtSmsSentCount.setVisibility(View.VISIBLE);
            textSmsCount.setText("" + list_Renewal_Cust.get(index).smsCount);
        }


        // The table is checked first so the count is not queried before the table exists; a count
        // of 1 or more switches the button to the sent icon.
        if(DealerRenewalCountLastThreeMonthActivity.databaseHelper.checkForTableExists("smsCountForEachCustomer")){
            int count=DealerRenewalCountLastThreeMonthActivity.databaseHelper.getSmsCount(Integer.parseInt(txtID.getText().toString()));
            if(count>=1){
                btnSendSms.setBackgroundResource(R.drawable.ic_send);
            }
        }

        if(DealerRenewalCountLastThreeMonthActivity.databaseHelper.checkForTableExists("whatsappCountForEachCustomer")){
            int count=DealerRenewalCountLastThreeMonthActivity.databaseHelper.getWhatsappCount(Integer.parseInt(txtID.getText().toString()));
            if(count>=1){
                btnWhatsapp.setBackgroundResource(R.drawable.ic_whtasapp_gray);
                txtWhatsCount.setText("Whats App Sent");
            }
        }


        // Tapping the key opens the top-up screen with the full, unmasked key from the list, not
        // the masked text, and marks the caller as "ListAdp".
        txtKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final String licKey = list_Renewal_Cust.get(index).LicKey;

                if (licKey.length() == 12) {

                    Intent intent = new Intent(context, DealerPortalTopUpActivity.class);
                    intent.putExtra("topup_key", licKey);
                    intent.putExtra("fromact", "ListAdp");
                    context.startActivity(intent);

                } else {
                    Toast.makeText(context, "Invalid Licence Key", Toast.LENGTH_SHORT).show();
                }

            }
        });


        btnCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // TextView.length() counts the characters of the button text, so any number with
                // at least 10 characters is dialed as is.
                if (btnCall.length() >= 10) {

                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + btnCall.getText().toString()));
                    context.startActivity(callIntent);

                } else {
                    Toast.makeText(context, "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
                }
            }

        });

        btnSendSms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception in this handler, such as a failed parse of the ID or a missing
                // activity, ends in the failure toast instead of crashing the list.
                try {

                    if (btnCall.length() >= 10) {

                        final int  count = DealerRenewalCountLastThreeMonthActivity.databaseHelper.getSmsCount(Integer.parseInt(txtID.getText().toString()));
                        // At most three sends per customer: counts 0, 1 and 2 pass, and once the
                        // stored count is 3 only the toast is shown.
                        if (count < 3) {

                            int smmsCount;
                            // A count of 0 is taken to mean there is no row yet, so the first send
                            // inserts 1; later sends update the row, so 2 becomes 3.
                            if(DealerRenewalCountLastThreeMonthActivity.databaseHelper.getSmsCount(Integer.parseInt(txtID.getText().toString())) == 0){
                                smmsCount=DealerRenewalCountLastThreeMonthActivity.databaseHelper.getSmsCount(Integer.parseInt(txtID.getText().toString()))+1;
                                DealerRenewalCountLastThreeMonthActivity.databaseHelper.insertDataToSmsCountTable(Integer.parseInt(txtID.getText().toString()),smmsCount);
                                btnSendSms.setBackgroundResource(R.drawable.ic_send);
                            }else {
                                smmsCount=DealerRenewalCountLastThreeMonthActivity.databaseHelper.getSmsCount(Integer.parseInt(txtID.getText().toString()))+1;
                                DealerRenewalCountLastThreeMonthActivity.databaseHelper.updateDataToSmsCountTable(Integer.parseInt(txtID.getText().toString()),smmsCount);
                                btnSendSms.setBackgroundResource(R.drawable.ic_send);
                            }

                            cName = list_Renewal_Cust.get(index).Cname;
                            Log.d("cName :", cName);
                            // The SMS address gets the +91 prefix here, while the WhatsApp path
                            // passes the bare number because shareToOneWhatsAppUser adds the
                            // prefix itself.
                            number = "+91" + btnCall.getText().toString().trim();
                            Log.d("Number :", number);
                            message = "Dear Customer [" + cName + "], \n\n"
                                    + "Your Net Protector AntiVirus Software validity is expiring soon. \n"
                                    + "Renew before expiry and get remaining days plus 15 days extra.\n\n"
                                    + "Please contact\n"
                                    + "Authorised Dealer: " + DealerInformationActivity.sp.getString("FirmName", "") + " \n"
                                    + "Mob: " + DealerInformationActivity.sp.getString("MobNo", "") + "\n\n"
                                    + "Please ignore this message if already activated.";
                            Log.d("message :", message);
                            Intent smsIntent = new Intent(Intent.ACTION_SEND);
                            smsIntent.setType("text/plain");
                            smsIntent.putExtra(Intent.EXTRA_SUBJECT, R.string.app_name);
                            smsIntent.putExtra(Intent.EXTRA_TEXT, message);
                            smsIntent.putExtra("address", number);
                            // The counter has already been raised before the chooser opens, so
                            // cancelling the chooser still uses up one of the three sends.
                            context.startActivity(Intent.createChooser(smsIntent, "Choose Message :"));

                            Calendar c = Calendar.getInstance();
                            int day = c.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH is zero-based, so 1 is added; day and month are not
                            // zero-padded, so day 5 of month index 2 becomes "5/3/" followed by
                            // the year.
                            int month=1+c.get(Calendar.MONTH);
                            int year=c.get(Calendar.YEAR);
                            String date=day+"/"+month+"/"+year;
                            DealerRenewalCountLastThreeMonthActivity.databaseHelper.updateData(date,Integer.parseInt(txtID.getText().toString()));

                        }else {
                            Toast.makeText(context,"Already You Sent Message Three Times,You Can't Send SMS.",Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(context, "Invalid Mobile Number.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(context, "Message failed, Please try again later!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });


        btnWhatsapp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                    try {

                        if (btnCall.length() >= 10) {

                            final int  count = DealerRenewalCountLastThreeMonthActivity.databaseHelper.getWhatsappCount(Integer.parseInt(txtID.getText().toString()));
                            if (count < 3) {

                                int whatsappCount;
                                // Same insert-or-update rule and three-send limit as the SMS
                                // handler, applied to the WhatsApp counter table.
                                if(DealerRenewalCountLastThreeMonthActivity.databaseHelper.getWhatsappCount(Integer.parseInt(txtID.getText().toString())) == 0){
                                    whatsappCount=DealerRenewalCountLastThreeMonthActivity.databaseHelper.getWhatsappCount(Integer.parseInt(txtID.getText().toString()))+1;
                                    DealerRenewalCountLastThreeMonthActivity.databaseHelper.insertDataToWhatsappCountTable(Integer.parseInt(txtID.getText().toString()),whatsappCount);
                                    btnWhatsapp.setBackgroundResource(R.drawable.ic_whtasapp_gray);
                                    txtWhatsCount.setText("Whats App Sent");
                                }else {
                                    whatsappCount=DealerRenewalCountLastThreeMonthActivity.databaseHelper.getWhatsappCount(Integer.parseInt(txtID.getText().toString()))+1;
                                    DealerRenewalCountLastThreeMonthActivity.databaseHelper.updateDataToWhatsappCountTable(Integer.parseInt(txtID.getText().toString()),whatsappCount);
                                    btnWhatsapp.setBackgroundResource(R.drawable.ic_whtasapp_gray);
                                    txtWhatsCount.setText("Whats App Sent");

                                }

                                cName = list_Renewal_Cust.get(index).Cname;
                                Log.d("cName :", cName);
                                number = btnCall.getText().toString().trim();
                                Log.d("Number :", number);
                                message = "Dear Customer [" + cName + "], \n\n"
                                        + "Your Net Protector AntiVirus Software validity is expiring soon.\n"
                                        + "*Renew before expiry and get remaining days plus 15 days extra* \n\n"
                                        + "Please contact\n"
                                        + "Authorised Dealer: " + DealerInformationActivity.sp.getString("FirmName", "") + " \n"
                                        + "Mob: " + DealerInformationActivity.sp.getString("MobNo", "") + "\n\n"
                                        + "Please ignore this message if already activated.";
                                Log.d("message :", message);

                                shareToOneWhatsAppUser(message, number);

                            }else {
                                Toast.makeText(context,"Already You Sent Message Three Times,You Can't Send Whats App Message.",Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(context, "Invalid Mobile Number.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(context, "Please try again later!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
            }
        });


        return view;
    }

    /**
     * Builds an api.whatsapp.com send link with the number after +91 and the URL-encoded message.
     * It sends the link to com.whatsapp if installed, otherwise to com.whatsapp.w4b, and starts it
     * only if some activity resolves it. If nothing resolves, nothing happens and the counter
     * stays raised.
     */
    private void shareToOneWhatsAppUser(String MessageToSend, String number) {

        try {

            Intent shareIntent = new Intent(Intent.ACTION_VIEW);

            if (appInstalledOrNot("com.whatsapp")) {

                String url = "https://api.whatsapp.com/send?phone=" + "+91" + number + "&text=" + URLEncoder.encode(MessageToSend, "UTF-8");

                shareIntent.setPackage("com.whatsapp");

                shareIntent.setData(Uri.parse(url));

                if (shareIntent.resolveActivity(context.getPackageManager()) != null) {

                    context.startActivity(shareIntent);
                }

            } else {

                String url = "https://api.whatsapp.com/send?phone=" + "+91" + number + "&text=" + URLEncoder.encode(MessageToSend, "UTF-8");

                shareIntent.setPackage("com.whatsapp.w4b");

                shareIntent.setData(Uri.parse(url));

                if (shareIntent.resolveActivity(context.getPackageManager()) != null) {

                    context.startActivity(shareIntent);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so the thrown exception
     * is the "not installed" answer.
     */
    private boolean appInstalledOrNot(String packageName) {

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
