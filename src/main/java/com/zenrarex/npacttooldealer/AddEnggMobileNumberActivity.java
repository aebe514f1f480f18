/*
 * Lets a logged-in dealer register an engineer's name and mobile number with the server, view the
 * engineers already registered, or log out. Dealer code and password come from the
 * DealerPasswordRemember preferences and are sent with every request. Each server call runs in its
 * own AsyncTask: it shows a progress dialog, posts form fields on a background thread, then
 * interprets the reply on the UI thread. Replies are '$'-separated text whose first field is '+'
 * for success or '-' for failure. A reply naming invalid credentials clears the stored password
 * and sends the user back to registration.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AddEnggMobileNumberActivity extends Activity {

    /**
     * Kept so the dialogs, tasks and intents below can use this activity as their context.
     */
    Context context = this;
    TextView txtAddExtraMobileMsg;
    EditText txtEnggName;
    AutoCompleteTextView txtEnggMobileNumber;
    TextView txtdlrCode;
    /**
     * Read for Code and Dealer_Password. Written for Dealer_Password and Dealer_Password_Status
     * when the user logs out or the server rejects the credentials.
     */
    SharedPreferences sp_password;
    Button btnAddEnggMoNo, btnCancel, btnViewEnggMobNo, pickUpContactbutton, btnLogOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_add_engg_mo_number);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);
        findViewByIdAll();
        // The 10-character cap, together with the length check in onClick, means only a number of
        // exactly 10 characters is sent.
        txtEnggMobileNumber.setFilters(new InputFilter[]{DealerInformationActivity.digit_Filter, new InputFilter.LengthFilter(10)});
        txtEnggName.setFilters(new InputFilter[]{DealerInformationActivity.letter_filter, new InputFilter.LengthFilter(100)});
        sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
        // A missing code shows as an empty label rather than failing.
        txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());
        // Each of the two buttons gets half the display width so they fill one row side by side.
        btnAddEnggMoNo.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
        btnCancel.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
        // Fills the string resource's format placeholder with the stored dealer code, which is not
        // upper-cased here as it is in the label above.
        txtAddExtraMobileMsg.setText(String.format(getResources().getString(R.string.msgAddExtraMobileNumber), sp_password.getString("Code", "")));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddEnggMoNo_add:
                // Task arguments are url, code, password, name and number in that order, matching
                // the params indexes read in doInBackground. Unlike the view action, there is no
                // connectivity check first, so an offline attempt ends in the connection-failure
                // toast.
                if (txtEnggMobileNumber.length() >= 10 && txtEnggName.length() > 0) {
                    new DoAddEnggMobileInBackground().execute(getResources().getString(R.string.domain_name) + "DlrAddEngg.aspx", sp_password.getString("Code", ""),
                            sp_password.getString("Dealer_Password", ""), txtEnggName.getText().toString(), txtEnggMobileNumber.getText().toString());
                } else {
                    // Both checks run independently, so an empty name and a short number are
                    // flagged together and focus goes to the name field.
                    if (txtEnggName.length() <= 0) {
                        txtEnggName.setError(Html.fromHtml("<font color=#E91E63>Engineer Name Is Compulsory</font>"));
                        txtEnggName.requestFocus();
                    }
                    if (txtEnggMobileNumber.length() < 10) {
                        txtEnggMobileNumber.setError(Html.fromHtml("<font color=#E91E63>Invalid Mobile Number</font>"));
                        // Puts the cursor at the end of the number so the user can keep typing.
                        Selection.setSelection(txtEnggMobileNumber.getText(), txtEnggMobileNumber.getText().length());
                    }
                }
                break;
            case R.id.btnCancel_add:
                // Closes only this screen; anything typed is discarded.
                AddEnggMobileNumberActivity.this.finish();
                break;
            case R.id.btnViewEnggMobNo:
                // Checked before the task starts, so no progress dialog appears while offline.
                if (EPCustomProgressDialog.isInternetAvailable(context)) {
                    new DoGetViewEnggsNumberInBackground().execute(getResources().getString(R.string.domain_name) + "DlraddEngg.aspx", sp_password.getString("Code", ""),
                            sp_password.getString("Dealer_Password", ""));
                } else {
                    Toast.makeText(AddEnggMobileNumberActivity.this, "Internet is UnAvailable", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnLogOut:
                alertLogout();
                break;
        }
    }


    public void findViewByIdAll() {
        btnAddEnggMoNo = findViewById(R.id.btnAddEnggMoNo_add);
        btnCancel = findViewById(R.id.btnCancel_add);
        btnViewEnggMobNo = findViewById(R.id.btnViewEnggMobNo);
        pickUpContactbutton = findViewById(R.id.pickUpContactbutton);
        btnLogOut=findViewById(R.id.btnLogOut);
        txtEnggName = findViewById(R.id.txtEnggName);
        txtEnggMobileNumber = findViewById(R.id.txtEnggMobileNumber);
        txtdlrCode = findViewById(R.id.txtDlrCode);
        txtAddExtraMobileMsg=findViewById(R.id.txtAddExtraMobileMsg);
    }

    /**
     * commit writes synchronously, so the cleared password is stored before the registration
     * screen starts. Logout and invalid-credential replies both call this with an empty password
     * and false.
     */
    public void editSharedPreferencePassword(String password, boolean passwordStatus) {
        SharedPreferences.Editor editor = sp_password.edit();
        editor.putString("Dealer_Password", password);
        editor.putBoolean("Dealer_Password_Status", passwordStatus);
        editor.commit();
    }

    /**
     * The OK button only closes the dialog.
     */
    public void showCustomDialog(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * *********************************************************************************************************************************************************************
     * *********************************************************************************************************************************************************************
     * ****************************************
     * ALERT LOGOUT
     * ***************************************
     */
    public void alertLogout() {
        // Yes clears the stored password and its status flag and opens registration; No only
        // dismisses the dialog.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_logout);
        dialog.setTitle("Are you sure to Logout?");
        dialog.show();
        Button btn_yes = dialog.findViewById(R.id.button_yes);
        Button btn_no = dialog.findViewById(R.id.button_no);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editSharedPreferencePassword("", false);
                Intent intent = new Intent(context, RegistrationForActivationActivity.class);
                // If a registration screen is already in the task, CLEAR_TOP finishes the
                // activities above it, including this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    /**
     * *********************************************************************************************************************************************************************
     * *********************************************************************************************************************************************************************
     * *********************************************************************************************************************************************************************
     * ******************************************
     * TO VIEW ENGGS MOBILE NUMBER
     * *************************************************
     */
    private class DoGetViewEnggsNumberInBackground extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request; the finally block in onPostExecute
            // dismisses it whatever the outcome.
            EPCustomProgressDialog.showProgressBar(context, "Loading...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            // params holds the url, dealer code and password in that order.
            String listEnggInfo = new String();
            try {
                HttpPost httppost = new HttpPost(params[0]);
                // Connecting gives up after 3 seconds and reading after 10 seconds without data.
                // Either timeout surfaces as an IOException, which becomes null below.
                int timeoutConnection = 3000;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient client = new DefaultHttpClient(httpParameters);
                List<NameValuePair> namvalpair = new ArrayList<NameValuePair>();
                namvalpair.add(new BasicNameValuePair("dlrcode", params[1]));
                namvalpair.add(new BasicNameValuePair("dlrpwd", params[2]));
                httppost.setEntity(new UrlEncodedFormEntity(namvalpair));
                HttpResponse Response = client.execute(httppost);
                // Only HTTP 200 yields the body. Any other status returns null, which
                // onPostExecute reports as a connection failure.
                if (Response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    listEnggInfo = EntityUtils.toString(Response.getEntity());
                    System.out.println("listEnggInfo :" + listEnggInfo);
                } else {
                    listEnggInfo = null;

                }
                client.getConnectionManager().shutdown();
            } catch (IOException e) {
                listEnggInfo = null;
            }
            return listEnggInfo;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // Replies are split on '$'. For example, "-$Invalid Dealer Code / Password"
                    // splits into "-" and the message; the message is toasted, and because it
                    // contains that text the dealer is logged out.
                    if (result.split("\\$")[0].trim().equalsIgnoreCase("-")) {
                        Toast.makeText(AddEnggMobileNumberActivity.this, result.split("\\$")[1], Toast.LENGTH_LONG).show();
                        if (result.contains("Invalid Dealer Code / Password")) {
                            // finish takes effect after this callback returns, so the password is
                            // still cleared and registration still started below.
                            AddEnggMobileNumberActivity.this.finish();
                            editSharedPreferencePassword("", false);
                            Intent intent = new Intent(context, RegistrationForActivationActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else if (result.split("\\$")[0].trim().equalsIgnoreCase("+")) {
                        Intent intent = new Intent(context, ViewEnggMobileNumberActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("engineerInfo", result);
                        startActivity(intent);
                    }
                } else {
                    // null covers both a non-200 status and a network error.
                    Toast.makeText(AddEnggMobileNumberActivity.this, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(AddEnggMobileNumberActivity.this, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    // Any exception from dismissing is swallowed so it cannot escape the callback.
                    EPCustomProgressDialog.dismissProgressBar();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * *********************************************************************************************************************************************************************
     * *********************************************************************************************************************************************************************
     * *********************************************************************************************************************************************************************
     * ************************************************
     * TO ADD ENGG MOBILE NUMBER
     * *****************************************
     */
    private class DoAddEnggMobileInBackground extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EPCustomProgressDialog.showProgressBar(context, "Adding Mobile Number...", false);
        }

        @Override
        protected String doInBackground(String... params) {
            // params holds the url, dealer code, password, engineer name and mobile number; the
            // last two are posted as dlrengg and DlrEnggMOb.
            String result = new String();
            try {
                HttpPost httppost = new HttpPost(params[0]);
                int timeoutConnection = 3000;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient client = new DefaultHttpClient(httpParameters);
                List<NameValuePair> namvalpair = new ArrayList<NameValuePair>();
                namvalpair.add(new BasicNameValuePair("dlrcode", params[1]));
                namvalpair.add(new BasicNameValuePair("dlrpwd", params[2]));
                namvalpair.add(new BasicNameValuePair("dlrengg", params[3]));
                namvalpair.add(new BasicNameValuePair("DlrEnggMOb", params[4]));
                httppost.setEntity(new UrlEncodedFormEntity(namvalpair));
                HttpResponse Response = client.execute(httppost);
                // Same status and timeout handling as the view task: a non-200 status or an
                // IOException gives null.
                if (Response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    result = EntityUtils.toString(Response.getEntity());
                } else {
                    result = null;
                }
                client.getConnectionManager().shutdown();
            } catch (IOException e) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // For example, "+$Mobile Number Already Exists!" shows that message in a
                    // dialog and keeps the number in place for correction. Any other '+' message
                    // counts as a successful add and clears both fields for the next entry.
                    if (result.split("\\$")[0].toString().equalsIgnoreCase("+")) {
                        showCustomDialog(result.split("\\$")[1].toString());
                        if (result.split("\\$")[1].toString().equalsIgnoreCase("Mobile Number Already Exists!")) {
                            txtEnggMobileNumber.requestFocus();
                            Selection.setSelection(txtEnggMobileNumber.getText(), txtEnggMobileNumber.getText().length());
                        } else {
                            txtEnggMobileNumber.setText("");
                            txtEnggName.setText("");
                            txtEnggName.requestFocus();
                        }
                    } else {
                        // For replies not starting with '+', the text after the first '$' is
                        // toasted, or the whole reply if it has no '$'.
                        Toast.makeText(AddEnggMobileNumberActivity.this, result.contains("$") ? result.split("\\$")[1] : result, Toast.LENGTH_LONG).show();
                        // Same forced logout as the view task when the server rejects the
                        // credentials.
                        if (result.contains("Invalid Dealer Code / Password")) {
                            AddEnggMobileNumberActivity.this.finish();
                            editSharedPreferencePassword("", false);
                            Intent intent = new Intent(context, RegistrationForActivationActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(AddEnggMobileNumberActivity.this, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // A '+' reply with no message field fails at index 1 and ends up here as a
                // connection-failure toast.
                Toast.makeText(AddEnggMobileNumberActivity.this, "Couldn't connect to server", Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    EPCustomProgressDialog.dismissProgressBar();
                } catch (Exception e) {
                }
            }
        }
    }
}
