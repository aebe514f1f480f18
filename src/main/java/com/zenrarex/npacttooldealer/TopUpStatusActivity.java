/*
 * Lists locally stored key top-ups and refreshes their server status. onCreate fills the list from
 * the database. sendDataToServer then collects every old/new key pair into one '$'-separated
 * string and hands it to DoGetTopupStatusInBackground, which posts it off the main thread. When
 * the reply begins with "#NPAV#", each record's status is written back against its new key and the
 * list is rebuilt from the database. The Refresh button repeats the same two steps, and logout
 * clears the stored password.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class TopUpStatusActivity extends Activity {

    public static final String TABLE_NAME_TOPUP_CUST = "TopupCust";
    ArrayList<ListLastActivatedkeys> arrayList_lastActivatedkeys;
    /**
     * Static, so every instance of this screen shares it; onPostExecute reopens it before each
     * status update.
     */
    public static DatabaseHelper databaseHelper;
    Button btnLogOut, button_searchByKey, button_Refresh;
    ListView lstTopupStatus;
    SQLiteDatabase db;
    SharedPreferences sp_time_count, sp_password;
    static boolean flag = true;
    TextView txtDlrCode;
    public static SharedPreferences sp;
    /**
     * These scratch fields are overwritten on each loop pass, so afterwards they hold only the
     * last row's or record's values.
     */
    String New_Key = "", Old_Key = "", oldKey = "", newKey = "", newServerKey = "", strToServer = "", serverStatus = "", Status = "";
    ArrayList<ListForTopupStatus> arrayList_values;
    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_top_up_status);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);
        btnLogOut = findViewById(R.id.btnLogOut);
        txtDlrCode = findViewById(R.id.txtDlrCode);
        button_searchByKey = findViewById(R.id.button_SearchByKey);
        button_Refresh = findViewById(R.id.button_Refresh);
        lstTopupStatus = findViewById(R.id.lstTopupStatus);

        databaseHelper = new DatabaseHelper(TopUpStatusActivity.this, "RenewalCustomerInformation", null, DatabaseHelper.DATABASE_VERSION);
        databaseHelper.open();

        sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
        sp_time_count = getSharedPreferences("TimeCount", MODE_PRIVATE);
        txtDlrCode.setText(sp_password.getString("Code", "").toUpperCase());
        // Local rows are shown first so the list has content while the request runs; the server
        // results later rebuild it.
        topupStatusList();
        sendDataToServer();

    }

    /**
     * Joins every row from getKeys as "old,new$". Keys A1/B1 and A2/B2 give "A1,B1$A2,B2$"; with
     * no rows the string is empty and is still sent.
     */
    private void sendDataToServer() {
        strToServer = "";
        Cursor cursor = databaseHelper.getKeys();
        cursor.moveToFirst();
        while (!cursor.isAfterLast() && cursor != null) {
            oldKey = cursor.getString(cursor.getColumnIndex("Old_Key"));
            newKey = cursor.getString(cursor.getColumnIndex("New_Key"));
            strToServer = strToServer + oldKey + "," + newKey + "$";
            cursor.moveToNext();
        }
        cursor.close();
        databaseHelper.close();

        if (EPCustomProgressDialog.isInternetAvailable(context)) {
            final String serverURL = "https://srv10.dealer-portal.example/dlrrenewal/Android/AapKeyStatus.aspx";
            // params[0] is the URL and params[1] is the key string.
            new DoGetTopupStatusInBackground().execute(serverURL, strToServer);
        } else {
            Toast.makeText(getBaseContext(), "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the key string and turns the reply into status updates. Only the network call runs in
     * doInBackground; the progress bar and all database and UI work run in onPreExecute and
     * onPostExecute on the main thread.
     */
    private class DoGetTopupStatusInBackground extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                BasicHttpParams basicHttpParameters = new BasicHttpParams();
                // Gives up after 3 s without connecting or 10 s without data; a timeout is an
                // IOException and yields null.
                HttpConnectionParams.setConnectionTimeout(basicHttpParameters, 3000);
                HttpConnectionParams.setSoTimeout(basicHttpParameters, 10000);
                HttpClient httpClient = new DefaultHttpClient(basicHttpParameters);
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                String str = params[1];
                // Sent as a URL-encoded form field named Param.
                nameValuePairs.add(new BasicNameValuePair("Param", str));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Any status other than 200 returns null, which onPostExecute reports as a failure
                // to connect.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream responseStream = httpEntity.getContent();
                    StringBuilder responseStringBuilder = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    // Lines are joined without separators, so a multi-line reply becomes one
                    // string.
                    while ((line = bufferedReader.readLine()) != null)
                        responseStringBuilder.append(line);
                    responseStream.close();
                    responseString = responseStringBuilder.toString();
                    System.out.println("Server RESULT :" + responseString);
                    return responseString;
                }

            } catch (IOException e) {
                responseString = null;

            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null) {
                    // A reply that does not start with the marker is treated as having no keys to
                    // report.
                    if (result.startsWith("#NPAV#")) {
                        // String.split drops trailing empty strings, so a final '$' adds no empty
                        // record. "#NPAV#A1,B1,Active$A2,B2,Pending" gives two records; the marker
                        // stays on the first record, but only its last two fields are read.
                        String[] keyStatusRecords = result.split("\\$");
                        for (String eachOld_NewKey : keyStatusRecords) {
                            String[] old_NewKey = eachOld_NewKey.split("\\,");
                            // The last comma field is the status and the one before it is the new
                            // key, so "A2,B2,Pending" gives "Pending" and "B2". A record with
                            // fewer than two fields throws, and the catch below handles it.
                            serverStatus = old_NewKey[old_NewKey.length - 1];
                            newServerKey = old_NewKey[old_NewKey.length - 2].trim();
                            Log.d("NEWKEY", "" + newServerKey);
                            // The record has already been split on '$', so this split returns it
                            // whole; the trim is the part that changes it.
                            String[] statusParts = serverStatus.split("\\$");
                            Status = statusParts[statusParts.length - 1].trim();
                            Log.d("Status", "" + Status);
                            // The helper is opened and closed around each single update.
                            databaseHelper.open();
                            databaseHelper.UpdateStatus(newServerKey, Status);
                            databaseHelper.close();

                        }
                        // Rebuilds the list from the database so the updated statuses appear.
                        topupStatusList();
                    } else {

                        Toast.makeText(getApplicationContext(), "No Key Available For TopUp Status", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Couldn't connect to server", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Every exception here, including a malformed record, ends in this same toast;
                // updates already written stay in the database.
                Toast.makeText(getApplicationContext(), "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
            } finally {

                try {
                    EPCustomProgressDialog.dismissProgressBar();
                } catch (Exception e) {

                }
            }
            EPCustomProgressDialog.dismissProgressBar();
        }
    }

    /**
     * Reads every row from getFieldDetails into ListForTopupStatus entries, sets a new adapter on
     * the list and closes the helper.
     */
    private void topupStatusList() {

        arrayList_values = new ArrayList<>();
        Cursor cursor = databaseHelper.getFieldDetails();
        cursor.moveToFirst();
        while (!cursor.isAfterLast() && cursor != null) {
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            String custName = cursor.getString(cursor.getColumnIndex("Cust_Name"));
            String mobNo = cursor.getString(cursor.getColumnIndex("Mob_Number"));
            Old_Key = cursor.getString(cursor.getColumnIndex("Old_Key"));
            New_Key = cursor.getString(cursor.getColumnIndex("New_Key"));
            String localStatus = cursor.getString(cursor.getColumnIndex("Local_Status"));
            String localDate = cursor.getString(cursor.getColumnIndex("Local_Date"));
            // This local variable shadows the field of the same name, so the field is not changed.
            String serverStatus = cursor.getString(cursor.getColumnIndex("Server_Status"));
            ListForTopupStatus listForTopupStatus = new ListForTopupStatus(_id, Old_Key, New_Key, localDate, custName, localStatus, serverStatus, mobNo);
            arrayList_values.add(listForTopupStatus);

            cursor.moveToNext();
        }
        cursor.close();
        databaseHelper.close();

        ListAdapterForTopupStatus listAdapterForTopupStatus = new ListAdapterForTopupStatus(this, arrayList_values);
        lstTopupStatus.setAdapter(listAdapterForTopupStatus);

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogOut:
                alertLogout();
                break;
            // Refresh reloads the local rows first and then requests new statuses, in the same
            // order as onCreate.
            case R.id.button_Refresh:
                topupStatusList();
                sendDataToServer();

                break;

        }
    }

    public void editSharedPreferencePassword(String password, boolean status) {
        SharedPreferences.Editor ed = sp_password.edit();
        ed.putString("Dealer_Password", password);
        ed.putBoolean("Dealer_Password_Status", status);
        ed.commit();
    }

    /**
     * Alert Dialog for Logout
     */

    public void alertLogout() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_logout);
        dialog.setTitle("Are you sure to Logout?");
        dialog.show();
        Button buttonYes = dialog.findViewById(R.id.button_yes);
        Button buttonNo = dialog.findViewById(R.id.button_no);
        buttonYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears only the password and its flag; the dealer code stays stored.
                editSharedPreferencePassword("", false);
                Intent intent = new Intent(context, RegistrationForActivationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Show Custom Dialog message
     */
    public void showCustomDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(message);
        // The listener is empty; an AlertDialog button closes the dialog by itself.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Stores the current time of day as "HH:mm:ss" under "Minutes" in the TimeCount preferences;
     * no date part is kept.
     */
    public void saveRefreshTime() {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String currentTime = sdf.format(new Date());
        System.out.println("LocalDateTime:" + currentTime);

        SharedPreferences.Editor ed = sp_time_count.edit();
        ed.putString("Minutes", currentTime);
        ed.commit();
    }

    public long differenceOfLastRefresh() {

        long difference_In_Minutes = 0;
        // The fallback value is used when nothing has been saved under "Minutes".
        String lastRefreshTime = sp_time_count.getString("Minutes", "2016-08-06 00:00:00");

        // The stored string must match this pattern; if it does not parse, a ParseException is
        // raised and the method returns 0.
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date lastRefresh = outputFormat.parse(lastRefreshTime); //Convert String in lastRefresh variable
            Date now = new Date();


            //Last DateTime and current DateTime calculation
            long difference = (now.getTime() - lastRefresh.getTime());
            // Integer division truncates to whole minutes: 150,000 ms is 150 s, which gives 2.
            difference_In_Minutes = (difference / 1000) / 60;
            System.out.println("Minutes:" + difference_In_Minutes);
            lastRefresh.before(now);
        } catch (ParseException p) {
            p.printStackTrace();
        }
        return difference_In_Minutes;
    }

}
