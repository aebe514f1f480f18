/*
 * Shows a dealer's reward key history fetched from a web service. On creation it reads the saved
 * dealer code from the "DealerPasswordRemember" preferences. If the device is online, jsonObj
 * builds an encoded request body into the shared jObject field, and makeJsonObj posts it with
 * Volley. The response listener turns each entry of the returned Data array into a
 * ListRewardPointHistory row and shows the rows in the list, or shows the empty-state text when
 * there are none. A logout button clears the stored password and returns to the registration
 * screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardPointHistoryActivity extends Activity {

    RequestQueue queue;
    DatabaseHelper databaseHelper;
    /**
     * The activity serves as its own Context for dialogs, the list adapter and the connectivity
     * check.
     */
    Context context = this;
    ListView lstRewardKeyHistory;
    JSONObject jObject;
    ListRewardPointHistory listRewardPointHistory;
    /**
     * Only the response listener adds to this list, and it only appends; nothing in this class
     * empties it.
     */
    private ArrayList<ListRewardPointHistory> arrayList_RewardPointHistory = new ArrayList<ListRewardPointHistory>();
    TextView txtdlrCode;
    Button btnLogout;
    /**
     * Holds the upper-cased, trimmed dealer code; jsonObj reads it, so it must be set before
     * jsonObj is called.
     */
    String dlrCode = "";
    SharedPreferences sp_password;
    private int mYear, mMonth, mDay;
    TextView textViewNoRewardKeyHistory;
    LinearLayout llProgressBarRewardKeysHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_reward_point_history);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);

        lstRewardKeyHistory = findViewById(R.id.lstRewardKeyHistory);
        txtdlrCode = findViewById(R.id.txtDlrCode);
        btnLogout = findViewById(R.id.btnLogOut);
        textViewNoRewardKeyHistory = findViewById(R.id.textViewNoRewardKeyHistory);
        llProgressBarRewardKeysHistory = findViewById(R.id.llProgressBarRewardKeysHistory);

        // The helper is opened here and closed in onDestroy; the history itself comes from the
        // network, not from this database.
        databaseHelper = new DatabaseHelper(RewardPointHistoryActivity.this, "RenewalCustomerInformation", null, DatabaseHelper.DATABASE_VERSION);
        databaseHelper.open();
        sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
        // A missing code falls back to an empty string, which jsonObj then pads to eight '#'
        // characters.
        txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());
        dlrCode = txtdlrCode.getText().toString().toUpperCase().trim();

        // Without a connection only a toast is shown, no request is made and queue stays null,
        // which onDestroy allows for.
        if (EPCustomProgressDialog.isInternetAvailable(context)) {
            try {
                // jsonObj must run first because it fills jObject, which the next call sends as
                // the body.
                jsonObj();
                String Url = "https://api.dealer-portal.example/api/keypiostatus";
                makeJsonObj(Url, jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Internet Is Not Available.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        databaseHelper.close();
        // queue is created only when a request is made, so it can be null here.
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }

    /**
     * Builds the request body {"DlrCode": encoded} in jObject. The plain text is the two-digit
     * day, then the dealer code padded with '#' to at least eight characters, then the two-digit
     * month. Each byte is XOR-ed with a repeating key and the result is Base64-encoded.
     */
    public void jsonObj() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Date takes years since 1900 and a zero-based month, the same base that Calendar.MONTH
        // uses, so formatting with "MM" yields the calendar month: for March, mMonth is 2 and
        // Month is "03".
        Date currentTime = new Date(mYear - 1900, mMonth, mDay);
        String Dates = DateFormat.format("dd", currentTime).toString();
        String Month = DateFormat.format("MM", currentTime).toString();
        int size = dlrCode.length();
        String DlrCode = dlrCode;

        // Pad the dealer code with '#' up to 8 characters
        if (size < 8) {
            StringBuffer stringBuffer = new StringBuffer(dlrCode);
            // Appends one '#' for each index from the code length up to 7, so "AB12" becomes
            // "AB12####"; codes of eight or more characters are left unchanged.
            for (int i = dlrCode.length(); i <= 7; i++) {
                stringBuffer.append("#");
                DlrCode = stringBuffer.toString();
            }
        }
        // For "AB12" on 5 March this gives "05AB12####03", twelve characters.
        String code = Dates + DlrCode + Month;

        byte result[] = new byte[size * 2];
        byte srccode[] = code.getBytes();
        byte keycode[] = "n6a0pi".getBytes();
        int j = 0;
        byte encode[] = new byte[srccode.length];
        // j cycles through the key bytes, so byte i is XOR-ed with key byte i mod key length; the
        // output has the same length as the input.
        for (int i = 0; i < srccode.length; i++) {
            encode[i] = (byte) (srccode[i] ^ keycode[j++ % keycode.length]);
        }
        // The DEFAULT flags wrap long output and end it with a newline, and the text is sent with
        // that newline included.
        String resultStr = Base64.encodeToString(encode, Base64.DEFAULT);
        try {
            jObject = new JSONObject();
            jObject.put("DlrCode", resultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches clicks by view id; only the logout button is handled, and any other id does
     * nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogOut:
                alertLogout();
                break;
        }
    }

    /**
     * Writes to the same preferences the dealer code is read from; commit writes synchronously
     * before logout goes on.
     */
    public void editSharedPreferencePassword(String password, boolean status) {
        SharedPreferences.Editor ed = sp_password.edit();
        ed.putString("Dealer_Password", password);
        ed.putBoolean("Dealer_Password_Status", status);
        ed.commit();
    }

    /**
     * Shows a confirmation dialog built from layout_logout. Yes clears the saved password and
     * opens the registration screen; No only closes the dialog.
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
                // Sets an empty password with status false; the stored dealer code key is left in
                // place.
                editSharedPreferencePassword("", false);
                dialog.dismiss();
                Intent intent = new Intent(context, RegistrationForActivationActivity.class);
                // With CLEAR_TOP, if a registration screen already exists in the task, the
                // activities above it are finished instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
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
     * Volley
     **/
    private void makeJsonObj(String url, JSONObject requestBody) {
        // The progress bar is shown before the request is queued and is dismissed in both the
        // success and the error listener.
        EPCustomProgressDialog.showProgressBar(RewardPointHistoryActivity.this, "Please wait...", false);
        // Creates a new queue for each call; onDestroy stops it, so any pending request is dropped
        // when the screen closes.
        queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject responses) {
                        Log.d("TAG1", responses.toString());
                        EPCustomProgressDialog.dismissProgressBar();
                        try {
                            JSONObject jsonObject = new JSONObject(responses.toString());
                            // getString throws JSONException when Status is absent; control then
                            // goes to the catch below, which shows the exception text.
                            String status = jsonObject.getString("Status");
                            // Only "true" or "false", in any letter case, is acted on; any other
                            // status leaves the screen as it is, apart from closing the progress
                            // bar.
                            if (status.equalsIgnoreCase("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject historyItem = jsonArray.getJSONObject(i);
                                    String DlrCode = historyItem.getString("DlrCode").trim();
                                    String KeyNo = historyItem.getString("KeyNo").trim();
                                    String Score = historyItem.getString("Score").trim();
                                    String ActDate = historyItem.getString("ActDate").trim();
                                    String CustName = historyItem.getString("CustName").trim();

                                    // A missing field in any entry throws, which skips the adapter
                                    // update below.
                                    listRewardPointHistory = new ListRewardPointHistory(KeyNo, Score, ActDate, CustName);
                                    arrayList_RewardPointHistory.add(listRewardPointHistory);
                                }

                                // An empty Data array shows the no-history text and hides the
                                // list; INVISIBLE keeps the hidden view's space in the layout.
                                if (arrayList_RewardPointHistory.size() > 0) {
                                    ListAdapterForRewardPointHistory listAdapterForRewardPointHistory = new ListAdapterForRewardPointHistory(context, arrayList_RewardPointHistory);
                                    lstRewardKeyHistory.setAdapter(listAdapterForRewardPointHistory);
                                    lstRewardKeyHistory.setVisibility(View.VISIBLE);
                                    textViewNoRewardKeyHistory.setVisibility(View.INVISIBLE);
                                } else {
                                    textViewNoRewardKeyHistory.setVisibility(View.VISIBLE);
                                    lstRewardKeyHistory.setVisibility(View.INVISIBLE);

                                }

                            } else if (status.equalsIgnoreCase("false")) {
                                // On failure the server's Message is shown as a long toast.
                                String message = jsonObject.getString("Message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The empty-string prefix turns a null exception message into the text
                            // "null".
                            Toast.makeText(getApplicationContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the user sees the progress bar close
                // with no message.
                VolleyLog.d("TAG2", "Error: " + error.getMessage());
                EPCustomProgressDialog.dismissProgressBar();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

// Adding request to request queue
        jsonObjReq.setTag("TAG3");
        // Volley runs the request off the main thread and calls the listeners above on the main
        // thread.
        queue.add(jsonObjReq);
    }
}
