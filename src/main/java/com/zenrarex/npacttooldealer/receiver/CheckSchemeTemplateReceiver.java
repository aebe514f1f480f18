/*
 * Refreshes the dealer's scheme template record whenever any broadcast arrives.
 * RequestToCheckScheme loads three preference files, and only if the device is online and a dealer
 * password is saved does it start an AsyncTask. The task posts the dealer code, password, state,
 * district and last-changed date to the server. onPostExecute splits a '$'-separated reply and
 * hands the parts to saveToSP. saveToSP writes through the preference field set in
 * RequestToCheckScheme, so that method must run first.
 */
package com.zenrarex.npacttooldealer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenrarex.npacttooldealer.EPCustomProgressDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class CheckSchemeTemplateReceiver extends BroadcastReceiver {

    /**
     * Assigned on each RequestToCheckScheme call; saveToSP relies on sp_dlr_scheme_template_info
     * already being set there.
     */
    SharedPreferences sp_dlr_scheme_template_info,sp_password,sp_DealerInfo;


    public void onReceive(Context context, Intent intent) {
        RequestToCheckScheme(context);

    }

    /**
     * An empty saved password means no dealer is remembered, so nothing is sent. The
     * lastChangeddate written by the previous successful save is sent back, so each reply moves
     * forward the date the next request reports.
     */
    public void RequestToCheckScheme(Context context) {
        sp_dlr_scheme_template_info = context.getSharedPreferences("DlrSchemeTemplateInfo", Context.MODE_PRIVATE);
        sp_password = context.getSharedPreferences("DealerPasswordRemember", Context.MODE_PRIVATE);
        sp_DealerInfo = context.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE);

        if (EPCustomProgressDialog.isInternetAvailable(context) && !sp_password.getString("Dealer_Password", "").equals("")) {
            // The argument order matters because doInBackground reads them by position, with the
            // URL at 0 and the last-changed date at 5.
            new CheckDlrSchemeTemplateImageChange().execute("https://portal.example/fetchscheme.aspx",
                    sp_password.getString("Code", ""),
                    sp_password.getString("Dealer_Password", ""),
                    sp_DealerInfo.getString("State", ""),
                    sp_DealerInfo.getString("District", ""),
                    sp_dlr_scheme_template_info.getString("lastChangeddate", ""));
        }
    }

    private class CheckDlrSchemeTemplateImageChange extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = new String();
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                // The connection attempt is limited to 3 seconds and waiting for response data to
                // 10 seconds.
                int timeoutValue = 3000;
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutValue);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(params[0]);      // url where the data will be submit
                List<BasicNameValuePair> namevaluepairSend = new ArrayList<BasicNameValuePair>();
                namevaluepairSend.add(new BasicNameValuePair("dlrcode", params[1]));
                namevaluepairSend.add(new BasicNameValuePair("dlrpassword", params[2]));
                // State and district are sent lowercased, whatever case is stored in DealerInfo.
                namevaluepairSend.add(new BasicNameValuePair("state", params[3].toLowerCase().toString()));
                namevaluepairSend.add(new BasicNameValuePair("district", params[4].toLowerCase().toString()));
                namevaluepairSend.add(new BasicNameValuePair("lastfetchdate", params[5]));
                post.setEntity(new UrlEncodedFormEntity(namevaluepairSend));
                HttpResponse response = client.execute(post);

                int responseCode = response.getStatusLine().getStatusCode();
                // A non-200 status and an IOException both produce null, which onPostExecute
                // ignores, so the stored values stay unchanged.
                if (responseCode == HttpStatus.SC_OK) {
                    data = EntityUtils.toString(response.getEntity());
                    // The body is read into a string before shutdown, because shutting down
                    // releases the connection the entity streams from.
                    client.getConnectionManager().shutdown();
                    return data;
                } else {
                    client.getConnectionManager().shutdown();
                    return null;
                }

            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Runs on the main thread after doInBackground finishes, so the preference write happens
         * there.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String[] detail_server;
            // Replies without '$' are ignored. For "img7.png $ 2 $ 9", the parts become
            // "img7.png", "2" and "9" after trimming. The -1 limit keeps a trailing empty part, so
            // "a$b$" still yields an empty third field.
            if (result != null && result.contains("$")) {
                detail_server = result.split("\\$", -1);
                saveToSP(detail_server[0].trim().toString(), detail_server[1].trim().toString(), detail_server[2].trim().toString());
            }
        }
    }

    /**
     * All four values go into one edit and are written together by commit.
     */
    public void saveToSP(String imageName, String lastChangedDate, String endDate) {
        SharedPreferences.Editor edit = sp_dlr_scheme_template_info.edit();

        edit.putString("imageNameDlrPrice", "" + imageName);
        edit.putString("lastChangeddate", lastChangedDate);
        // Records the local time of this save in the pattern yyyy-MM-dd HH:mm:ss, separately from
        // the server-supplied change date.
        edit.putString("lastRequestDate", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        edit.putString("EndDate", endDate);
        edit.commit();
    }
}
