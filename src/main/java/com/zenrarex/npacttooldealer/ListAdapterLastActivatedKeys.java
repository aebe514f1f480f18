/*
 * Shows each recently activated key as a row with a sequence number, the customer name, the key
 * underlined, the activation and expiry dates, and a button labelled with the customer's mobile
 * number. Tapping the key posts {"KeyNo": key} through makeJsonObjReqForKeyDetails. Its response
 * handler copies each returned Data element into the adapter's detail fields and then calls
 * showKeyDetailsDialog, which reads only those fields, so they must be filled before the dialog is
 * built. The mobile button opens the dialer. The other button composes an activation message with
 * the dealer's FirmName and MobNo and opens a chat for that number through shareToOneWhatsAppUser.
 */
package com.zenrarex.npacttooldealer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapterLastActivatedKeys extends BaseAdapter
{
    Context context;
    ArrayList<ListLastActivatedkeys> array_list_last_activated_keys;

    /**
     * Scratch values for the last message-button tap, overwritten on every tap.
     */
    String number = "";
    String message = "";
    String cName = "";

    /**
     * Written by the key-details response and read by showKeyDetailsDialog; they hold the last
     * element parsed, from whichever key was tapped last.
     */
    String KeyNo = "";
    String BatchNo = "";
    String ActDate = "";
    String ActivatedDlrCode = "";
    String ActivatedDistrict = "";
    String ActivatedState = "";
    String IsBenifitGiven = "";
    String BenefitGivenDate = "";
    String BenefitGivenReason = "";
    String PointsGiven = "";
    /**
     * The key of the last tapped row, sent as KeyNo.
     */
    String key = "";

    /**
     * Created lazily on the first key-details request and then reused.
     */
    RequestQueue requestQueue;

    public ListAdapterLastActivatedKeys(Context context, ArrayList<ListLastActivatedkeys> array_list_last_activated_keys)
    {
        this.context = context;
        this.array_list_last_activated_keys = array_list_last_activated_keys;
    }

    @Override
    public int getCount()
    {
        return array_list_last_activated_keys.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int index, final View view, ViewGroup parent)
    {
        // The recycled view parameter is not used: every call inflates a new row and attaches new
        // listeners.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(R.layout.list_item_last_activated_keys, null);

        TextView tSequenceNumber = convertView.findViewById(R.id.txtSequenceNumber);
        TextView tCustomerName = convertView.findViewById(R.id.txtCustomerName);
        TextView tActivatedKey = convertView.findViewById(R.id.txtActivatedKey);
        TextView tDateTime = convertView.findViewById(R.id.txtDateTime);

        TextView tExpDateTime = convertView.findViewById(R.id.txtExpDateTime);
        TextView tPoint = convertView.findViewById(R.id.txtPoint);

        tExpDateTime.setText(array_list_last_activated_keys.get(index).expDate);

        Button btnWhatsapp = convertView.findViewById(R.id.btnWhatsapp);
        Button btnCallCustomer = convertView.findViewById(R.id.btnCallCustMobile);

        tCustomerName.setText(array_list_last_activated_keys.get(index).Cname);

        SpannableString spannableString  =  new  SpannableString (array_list_last_activated_keys.get(index).Key);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        tActivatedKey.setText(spannableString);

        tDateTime.setText(array_list_last_activated_keys.get(index).DateTime);

        tActivatedKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The key is read from the list when tapped, not when bound, so it follows the
                // list's current content at that index.
                key = array_list_last_activated_keys.get(index).getKey();

                if (EPCustomProgressDialog.isInternetAvailable(context))
                {
                    try
                    {
                        JSONObject jsonObjForKeyDetails = new JSONObject();

                        jsonObjForKeyDetails.put("KeyNo", key);

                        makeJsonObjReqForKeyDetails("https://portal.example/api/srvAnonymous/GetDlrKeyActDetails", jsonObjForKeyDetails);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(context, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
                }

            }
        });



        btnCallCustomer.setText(array_list_last_activated_keys.get(index).mobileNumber);
        // Numbering starts at 1: index 0 shows "1) " and index 4 shows "5) ".
        tSequenceNumber.setText( (index +1) + ") ");

        btnCallCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // length() counts the characters of the button's label, so "12345" (5 characters)
                // is rejected; ACTION_DIAL only opens the dialer with the number filled in and
                // places no call.
                if(btnCallCustomer.length()>=10)
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+btnCallCustomer.getText().toString()));
                    context.startActivity(intent);
                }
                else
                {
                    Toast.makeText(context, "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {

                // The same 10-character check as the call button guards the message, and the label
                // is trimmed before use.
                if(btnCallCustomer.length()>=10)
                {
                    cName = array_list_last_activated_keys.get(index).Cname;
                    Log.d("cName :", cName);

                    number = btnCallCustomer.getText().toString().trim();
                    Log.d("Number :", number);

                    // The dealer's FirmName and MobNo come from DealerInformationActivity.sp,
                    // which must be set before this tap; any exception in this handler ends in the
                    // "Please try again later!" toast.
                    message = "Dear Customer ["+cName+"], " + "\nYour Net Protector AntiVirus Software is *Activated*. \n" +
                            "If any query, Please contact \n" +
                            "\nAuthorised Dealer: " + DealerInformationActivity.sp.getString("FirmName", "") +
                            " \nMob: " + DealerInformationActivity.sp.getString("MobNo", "");
                    Log.d("message :", message);

                    shareToOneWhatsAppUser(message, number);
                }
                else
                {
                    Toast.makeText(context, "Invalid Mobile Number.", Toast.LENGTH_SHORT).show();
                }
                }
                catch(Exception e)
                {
                    Toast.makeText(context, "Please try again later!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    /**
     * Opens a chat link rather than a share sheet: the number gets a "+91" prefix and the message
     * is form-encoded, so "Hi there" becomes "Hi+there". If no activity resolves the link, nothing
     * happens and no message is shown.
     */
    private void shareToOneWhatsAppUser(String message, String number)
    {
        try
        {
            Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW);
            String shareText;

            // com.whatsapp is used when installed, otherwise com.whatsapp.w4b; both branches build
            // the same link.
            if (appInstalledOrNot("com.whatsapp"))
            {
                shareText = "https://api.whatsapp.com/send?phone=+91" + number + "&text=" + URLEncoder.encode(message,"UTF-8");
                whatsAppIntent.setPackage("com.whatsapp");
                whatsAppIntent.setData(Uri.parse(shareText));
                if (whatsAppIntent.resolveActivity(context.getPackageManager()) != null)
                {
                    context.startActivity(whatsAppIntent);
                }
            }
            else
            {
                shareText = "https://api.whatsapp.com/send?phone=+91" + number + "&text=" + URLEncoder.encode(message,"UTF-8");
                whatsAppIntent.setPackage("com.whatsapp.w4b");
                whatsAppIntent.setData(Uri.parse(shareText));
                if (whatsAppIntent.resolveActivity(context.getPackageManager()) != null)
                {
                    context.startActivity(whatsAppIntent);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private boolean appInstalledOrNot(String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try
        {
            // Presence is judged only by whether getPackageInfo throws NameNotFoundException.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    private void makeJsonObjReqForKeyDetails(String postUrl, JSONObject jsonObjKey)
    {
        // The progress bar is shown before queuing, and both the success and the error listener
        // dismiss it.
        EPCustomProgressDialog.showProgressBar(context, "Loading...", false);

        // One request queue serves every call of this adapter.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, postUrl, jsonObjKey, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                Log.d("TAG1", jsonObject.toString());
                EPCustomProgressDialog.dismissProgressBar();

                try
                {
                    // Parsing the object again from its own text yields the same values as the
                    // received object.
                    JSONObject jsonObj = new JSONObject(jsonObject.toString());

                    String status = jsonObj.getString("Status");
                    Log.d("Status", status);

                    // Status is compared without regard to letter case; "false" and any other
                    // value only close the progress bar.
                    if(status.equalsIgnoreCase("true"))
                    {
                        String message = jsonObj.getString("Message");
                        Log.d("Message", message);

                        JSONArray jsonArray = jsonObj.getJSONArray("Data");

                        // Each Data element overwrites the detail fields and then opens its own
                        // dialog, so three elements stack three dialogs and an empty array opens
                        // none. A missing key throws JSONException, which stops the loop and keeps
                        // the values already parsed.
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject mJson = jsonArray.getJSONObject(i);

                            KeyNo = mJson.getString("KeyNo");
                            BatchNo = mJson.getString("BatchNo");
                            ActDate = mJson.getString("ActDate");
                            ActivatedDlrCode = mJson.getString("ActivatedDlrCode");
                            ActivatedDistrict = mJson.getString("ActivatedDistrict");
                            ActivatedState = mJson.getString("ActivatedState");
                            IsBenifitGiven = mJson.getString("IsBenifitGiven");
                            BenefitGivenDate = mJson.getString("BenefitGivenDate");
                            BenefitGivenReason = mJson.getString("BenefitGivenReason");
                            PointsGiven = mJson.getString("PointsGiven");

                            showKeyDetailsDialog();
                        }

                    }
                    else if(status.equalsIgnoreCase("false"))
                    {

                    }


                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // A network or server error is only logged, with no message to the user.
                VolleyLog.d("TAG2", "Error: " + volleyError.getMessage());
                EPCustomProgressDialog.dismissProgressBar();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String,String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The first attempt waits up to 30000 ms, and Volley's default retry count and backoff
        // multiplier apply after that.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        objectRequest.setTag("TAG3");
        requestQueue.add(objectRequest);
    }

    public void showKeyDetailsDialog()
    {
        final Dialog dialog = new Dialog(context);
        // The title bar is removed before setContentView, as Dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_key_act_details);

        ImageView imageControlPoints = dialog.findViewById(R.id.imageView);

        TextView txtKeyNo = dialog.findViewById(R.id.txtKeyNo);
        TextView txtBatchNo = dialog.findViewById(R.id.txtBatchNo);
        TextView txtActDate = dialog.findViewById(R.id.txtActDate);
        TextView txtActivatedDlrCode = dialog.findViewById(R.id.txtActivatedDlrCode);
        TextView txtActivatedDistrict = dialog.findViewById(R.id.txtActivatedDistrict);
        TextView txtActivatedState = dialog.findViewById(R.id.txtActivatedState);
        TextView txtIsBenifitGiven = dialog.findViewById(R.id.txtIsBenifitGiven);
        TextView txtBenefitGivenDate = dialog.findViewById(R.id.txtBenefitGivenDate);
        TextView txtBenefitGivenReason = dialog.findViewById(R.id.txtBenefitGivenReason);
        TextView txtPointsGiven = dialog.findViewById(R.id.txtPointsGiven);
        TextView txtPoint = dialog.findViewById(R.id.txtPoint);

        // The six basic fields are always shown; the benefit fields are set only in the "true" and
        // "false" branches below.
        txtKeyNo.setText(KeyNo);
        txtBatchNo.setText(BatchNo);
        txtActDate.setText(ActDate);
        txtActivatedDlrCode.setText(ActivatedDlrCode);
        txtActivatedDistrict.setText(ActivatedDistrict);
        txtActivatedState.setText(ActivatedState);

        if(IsBenifitGiven.equalsIgnoreCase("true"))
        {
            imageControlPoints.setImageResource(R.drawable.tick_green);

            // When a benefit was given, a PointsGiven of "0" overrides the green tick with the
            // yellow icon and a red reason background; any other value keeps the tick and uses
            // green.
            if(PointsGiven.equalsIgnoreCase("0"))
            {
                txtBenefitGivenReason.setBackgroundColor(Color.parseColor("#FF0000"));
                imageControlPoints.setImageResource(R.drawable.exmlation_yellow);
            }
            else
            {
                txtBenefitGivenReason.setBackgroundColor(Color.parseColor("#008B45"));
                imageControlPoints.setImageResource(R.drawable.tick_green);
            }

            // An empty reason is replaced with a placeholder. Otherwise the server's reason is shown.
            if(BenefitGivenReason.isEmpty() || BenefitGivenReason==null)
            {
                txtBenefitGivenReason.setText("NO REASON AVAILABLE");
            }
            else
            {
                txtBenefitGivenReason.setText(BenefitGivenReason);
            }

            txtBenefitGivenDate.setText(BenefitGivenDate);
            txtPointsGiven.setText(PointsGiven);
            // Only this branch fills the date, the points and the " (Points)" suffix; an
            // IsBenifitGiven value other than "true" or "false" leaves all benefit views at their
            // layout defaults.
            txtPoint.setText(" (Points)");
        }
        else if(IsBenifitGiven.equalsIgnoreCase("false"))
        {
            imageControlPoints.setImageResource(R.drawable.exmlation_yellow);
            txtBenefitGivenReason.setText("Currently this KeyNo. doesn't have any Rewards");
            txtBenefitGivenReason.setBackgroundColor(Color.parseColor("#FF0000"));
        }

        dialog.show();

        // The listener is attached after show(); the decline button only closes this dialog, not
        // others opened by the same response.
        dialog.findViewById(R.id.declineButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }
}
