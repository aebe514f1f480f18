/*
 * Shows a dealer's scheme image and keeps it in step with a server, using the
 * DlrSchemeTemplateInfo preferences as the state shared by every step. onCreate loads the image
 * saved in the app's files directory under the stored name. onResume uses the stored end date and
 * a connectivity check to decide whether to post the dealer's code, password, state, district and
 * last change date to the scheme endpoint. A reply with '$'-separated fields is saved by saveToSP
 * and starts DownloadImage, which shows the new image and writes it under the same stored name so
 * the next onCreate finds it. Logging out clears the saved password and returns to the
 * registration screen.
 */
package com.zenrarex.npacttooldealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrarex.npacttooldealer.touchimageview.TouchImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DealerSchemeTemplateActivity extends Activity {


    /**
     * A field initializer, so it holds this activity instance; the dialog, toasts, intents and
     * fileInFilesDir all use it.
     */
    Context context = this;
    ImageView imageViewDlrSchemeTemplate;
    TouchImageView touchImageview;
    ProgressBar progressBarLoadImage;
    TextView txtdlrCode;
    TextView textViewWarningMsg;
    Button btnLogOut, btnSendScheme;
    SharedPreferences sp_password, sp_DealerInfo, sp_dlr_scheme_template_info;
    /**
     * Set only when onCreate loads a stored image, and read later by the send button's listener.
     * It stays null when no file name is stored, but the send button is hidden in that case, so
     * the listener cannot reach the cast.
     */
    Drawable bg;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.dealer_price_list_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_common_title);
        btnLogOut = findViewById(R.id.btnLogOut);
        btnSendScheme = findViewById(R.id.btnSendScheme);
        txtdlrCode = findViewById(R.id.txtDlrCode);
        textViewWarningMsg = findViewById(R.id.textViewWarningMsg);
        imageViewDlrSchemeTemplate = findViewById(R.id.frameLayoutImage);
        touchImageview = findViewById(R.id.touchImageview);
        progressBarLoadImage = findViewById(R.id.progressBarLoadImage);

        sp_password = getSharedPreferences("DealerPasswordRemember", MODE_PRIVATE);
        sp_DealerInfo = getSharedPreferences("DealerInfo", MODE_PRIVATE);
        sp_dlr_scheme_template_info = getSharedPreferences("DlrSchemeTemplateInfo", MODE_PRIVATE);
        // The dealer code is only upper-cased for display; the request in onResume sends the
        // stored value unchanged.
        txtdlrCode.setText(sp_password.getString("Code", "").toUpperCase());

        FileInputStream fileInputStream = null;
        try {
            // An empty name means nothing has been downloaded yet, so there is nothing to share
            // and the send button is hidden.
            String fileName = sp_dlr_scheme_template_info.getString("imageNameDlrPrice", "");
            if(fileName.equals("")){
                btnSendScheme.setVisibility(View.GONE);
            }else {
                // The stored name may carry %20 for spaces. DownloadImage writes the file with %20
                // turned into spaces, so the same replacement here finds that file.
                fileInputStream = new FileInputStream(fileInFilesDir(fileName.replaceAll("%20", " ")));
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                // The BitmapDrawable stream constructor decodes the bitmap at construction, which
                // is why the stream can be closed in the finally block right after.
                bg = new BitmapDrawable(bufferedInputStream);
                imageViewDlrSchemeTemplate.setBackgroundDrawable(bg);
                touchImageview.setImageDrawable(bg);
                btnSendScheme.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Reached when the file is missing (FileNotFoundException) or fileInFilesDir rejects
            // the name. Either way the screen falls back to the no-scheme message.
            textViewWarningMsg.setVisibility(View.VISIBLE);
            textViewWarningMsg.setText("No Scheme is available.");
            System.out.println("Exception");
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        btnSendScheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is taken from the drawable loaded in onCreate, not from a later
                // download.
                Bitmap image = ((BitmapDrawable) bg).getBitmap();
                // insertImage writes the bitmap to the shared media store and returns its content
                // URI as a string, or null when the store refuses it.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), image, "Whatsapp", null);
                if (path == null) {
                    Toast.makeText(context, "Scheme could not be shared.", Toast.LENGTH_LONG).show();
                    return;
                }
                Uri uri = Uri.parse(path);
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("image/jpeg");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(whatsappIntent, "Share"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no end date stored (first run, after a failed download, or after a default.png
        // reply), the server is always asked when a connection is available.
        if(sp_dlr_scheme_template_info.getString("EndDate", "").equals("")){/*EndDate is Blank*/
            if (EPCustomProgressDialog.isInternetAvailable(this)) {
                CheckDlrSchemeTemplateImageChange checkDlrSchemeTemplateImageChange = new CheckDlrSchemeTemplateImageChange();
                // The argument order is fixed: doInBackground reads params[0] as the URL and
                // params[1] to params[5] as code, password, state, district and last change date.
                checkDlrSchemeTemplateImageChange
                        .execute(
                                getResources().getString(
                                        R.string.domain_name)
                                        + "fetchscheme.aspx",
                                sp_password.getString("Code", ""),
                                sp_password.getString("Dealer_Password", ""),
                                sp_DealerInfo.getString("State", ""),
                                sp_DealerInfo.getString("District", ""),
                                sp_dlr_scheme_template_info.getString("lastChangeddate", ""));
            } else {
                progressBarLoadImage.setVisibility(View.INVISIBLE);
                textViewWarningMsg.setVisibility(View.VISIBLE);
                textViewWarningMsg.setText("Warning : Need to connect internet to check dealer scheme template.");
                Toast.makeText(this, "Warning : Need to connect internet to check dealer scheme template.", Toast.LENGTH_LONG).show();
            }
        }else{
            // This pattern must match the end date as the server sends it. hh with 'a' is a
            // 12-hour clock, and the server's AM/PM markers are English whatever the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            Date endDate;
            try {
                // The fallback literal is never used, because this branch runs only when EndDate
                // is non-empty.
                endDate = dateFormat.parse(sp_dlr_scheme_template_info.getString("EndDate", "6/18/2015 12:00:00 AM"));
                Date currentDate = new Date();
                // While the scheme is still running, no request is made; only the remaining-day
                // count is shown.
                if(currentDate.before(endDate)){
                    progressBarLoadImage.setVisibility(View.INVISIBLE);
                    showRemainingDaysIntoTextView();
                }else{
                    progressBarLoadImage.setVisibility(View.INVISIBLE);
                    textViewWarningMsg.setVisibility(View.VISIBLE);
                    textViewWarningMsg.setText("Warning : Scheme has ended on Date : " + sp_dlr_scheme_template_info.getString("EndDate", ""));
                    Toast.makeText(this, "Warning : Scheme has ended on Date : " + sp_dlr_scheme_template_info.getString("EndDate", ""), Toast.LENGTH_LONG).show();

                    // After the end date, the server is asked again for a newer scheme whenever a
                    // connection is available.
                    if (EPCustomProgressDialog.isInternetAvailable(this)) {
                        CheckDlrSchemeTemplateImageChange checkDlrSchemeTemplateImageChange = new CheckDlrSchemeTemplateImageChange();
                        checkDlrSchemeTemplateImageChange
                                .execute(
                                        getResources().getString(
                                                R.string.domain_name)
                                                + "fetchscheme.aspx",
                                        sp_password.getString("Code", ""),
                                        sp_password.getString("Dealer_Password", ""),
                                        sp_DealerInfo.getString("State", ""),
                                        sp_DealerInfo.getString("District", ""),
                                        sp_dlr_scheme_template_info.getString("lastChangeddate", ""));
                    } else {
                        // Offline, the stored image is reloaded only once more than 10 whole days
                        // have passed since the end date, as counted by differenceOfExpiryDate.
                        if(differenceOfExpiryDate() > 10){
                            FileInputStream fileInputStream = null;
                            try {
                                String fileName = sp_dlr_scheme_template_info.getString("imageNameDlrPrice", "");
                                if(fileName.equals("")){

                                }else {
                                    fileInputStream = new FileInputStream(fileInFilesDir(fileName.replaceAll("%20", " ")));
                                    BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                                    // This drawable is local, so the bg field read by the send
                                    // button keeps the one from onCreate.
                                    Drawable bg = new BitmapDrawable(bufferedInputStream);
                                    imageViewDlrSchemeTemplate.setBackgroundDrawable(bg);
                                    touchImageview.setImageDrawable(bg);
                                }
                            } catch (Exception e) {
                                textViewWarningMsg.setVisibility(View.VISIBLE);
                                textViewWarningMsg.setText("No Scheme is available.");
                                System.out.println("Exception");
                            } finally {
                                if (fileInputStream != null) {
                                    try {
                                        fileInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
                progressBarLoadImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Canonicalizes both the files directory and the joined path, then requires the result to lie
     * strictly inside the directory. A name such as "../other/x" resolves outside, and a name that
     * resolves to the directory itself lacks the trailing separator; both throw IOException.
     * Callers treat that the same as a missing file.
     */
    private File fileInFilesDir(String name) throws IOException {
        File base = context.getFilesDir().getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        // Appending the separator makes a sibling directory whose name merely starts with the
        // files directory's name fail the prefix test.
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private void showRemainingDaysIntoTextView() {
        // differenceOfExpiryDate is negative before the end date and truncates toward zero. With
        // 3.5 days left it gives -3, so this shows -(-3)+1 = 4 and counts the partly elapsed
        // current day.
        textViewWarningMsg.setText("Remaining Days : " + ((-differenceOfExpiryDate()) + 1));
        textViewWarningMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Logout calls this with an empty password and false. commit writes synchronously, so the
     * cleared values are stored before the registration screen starts.
     */
    public void editSharedPreferencePassword(String pass, boolean status) {
        SharedPreferences sp = sp_password;
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString("Dealer_Password", pass);
        spEdit.putBoolean("Dealer_Password_Status", status);
        spEdit.commit();
    }

    //Dialog asking the user to confirm logout
    public void alertLogout() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_logout);
        dialog.setTitle("Are you sure to Logout?");
        dialog.show();

        Button btnLogoutYes = dialog.findViewById(R.id.button_yes);
        Button btnLogoutNo = dialog.findViewById(R.id.button_no);
        btnLogoutYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editSharedPreferencePassword("", false);
                Intent i = new Intent(context, RegistrationForActivationActivity.class);
                // CLEAR_TOP removes activities above an existing registration screen in the task
                // and brings that screen back.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        btnLogoutNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Handles only the logout button id; a click from any other view does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogOut:
                alertLogout();
                break;
        }
    }

    /**
     * Stores the image name, the server's change date and end date, and the local request time in
     * one commit. An empty DateToDisplay makes the next onResume ask the server again.
     */
    public void saveToSP(String imageNameDlrPrice, String lastChangeddate, String DateToDisplay) {
        SharedPreferences sp = sp_dlr_scheme_template_info;
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString("imageNameDlrPrice", "" + imageNameDlrPrice);
        spEdit.putString("lastChangeddate", lastChangeddate);
        // Written with the default locale and time zone in 24-hour form;
        // differenceOfLastRequestDate parses it back with the same pattern.
        String mydate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis()));
        spEdit.putString("lastRequestDate", mydate);
        spEdit.putString("EndDate", DateToDisplay);
        spEdit.commit();
    }

    /**
     * Returns whole days elapsed since lastRequestDate, truncated toward zero. It returns 0 when
     * the stored text cannot be parsed.
     */
    public long differenceOfLastRequestDate() {
        String oldDateString = sp_dlr_scheme_template_info.getString("lastRequestDate", "2015-07-01 00:00:00");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date oldDate;
        Date currentDate;
        long diff;
        long days = 0;
        try {
            oldDate = sdf.parse(oldDateString);
            currentDate = new Date();
            diff = currentDate.getTime() - oldDate.getTime();
            long seconds = diff / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            days = hours / 24;
            if (oldDate.before(currentDate)) {
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Returns whole days from the stored end date to now: positive after it, negative before it.
     * Long division truncates, so 36 hours past gives 1 and 36 hours ahead gives -1. A parse
     * failure returns 0, which fails both the > 10 and > 15 tests used elsewhere.
     */
    public long differenceOfExpiryDate() {
        String oldDateString = sp_dlr_scheme_template_info.getString("EndDate", "6/8/2015 12:00:01 AM");
        // Uses the same pattern and locale as onResume, so both read the end date string the
        // server sent the same way.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        Date oldDate;
        Date currentDate;
        long diff;
        long days = 0;
        try {
            oldDate = sdf.parse(oldDateString);
            System.out.println(oldDate);
            currentDate = new Date();
            diff = currentDate.getTime() - oldDate.getTime();
            long seconds = diff / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            days = hours / 24;
            if (oldDate.before(currentDate)) {
                Log.e("oldDate", "is previous date");
                Log.e("Difference: ", " seconds: " + seconds + " minutes: " + minutes + " hours: " + hours + " days: " + days);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    private class CheckDlrSchemeTemplateImageChange extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarLoadImage.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the response body on HTTP 200. Any other status, or an IOException such as a
            // timeout, yields null, which onPostExecute ignores.
            String result = new String();
            try {
                HttpParams myParams = new BasicHttpParams();
                // Connection setup is limited to 3 seconds and waiting for data to 10 seconds, in
                // milliseconds.
                HttpConnectionParams.setConnectionTimeout(myParams, 3000);
                HttpConnectionParams.setSoTimeout(myParams, 10000);

                HttpClient httpClient = new DefaultHttpClient(myParams);
                HttpPost httpPost = new HttpPost(params[0]);
                ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

                parameters.add(new BasicNameValuePair("dlrcode", params[1]));
                parameters.add(new BasicNameValuePair("dlrpassword", params[2]));
                // State and district are lower-cased before sending; code, password and date are
                // sent as stored.
                parameters.add(new BasicNameValuePair("state", params[3].toLowerCase().toString()));
                parameters.add(new BasicNameValuePair("district", params[4].toLowerCase().toString()));
                parameters.add(new BasicNameValuePair("lastfetchdate", params[5]));
                httpPost.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    // The body must be read into a string before the connection manager is shut
                    // down, because shutting down releases the connection the entity streams from.
                    result = EntityUtils.toString(entity);
                    httpClient.getConnectionManager().shutdown();
                    System.out.println("result :" + result);
                    return result;
                }
                httpClient.getConnectionManager().shutdown();

            } catch (IOException ioEx) {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Runs on the UI thread after the request, so the views can be touched here.
            if (progressBarLoadImage != null) {
                progressBarLoadImage.setVisibility(View.INVISIBLE);
            }
            if (response != null) {
                if (response.contains("$")) {
                    String delimiter = "\\$";
                    // A limit of -1 keeps empty trailing fields. For "a.jpg$x$y" this gives
                    // ["a.jpg", "x", "y"]: the image name, the change date and the end date, in
                    // that order.
                    String[] replyFields = response.split(delimiter, -1);
                    saveToSP(replyFields[0].trim().toString(), replyFields[1].trim().toString(), replyFields[2].trim().toString());

                    DownloadImage downloadImage = new DownloadImage();
                    // Built from the preference just written by saveToSP, so it fetches the new
                    // image name, not the old one.
                    downloadImage.execute(getResources().getString(R.string.domain_name) + "dlrscheme/" + sp_dlr_scheme_template_info.getString("imageNameDlrPrice", ""));
                    // Runs right after saveToSP, so the count uses the new end date even before
                    // the download finishes.
                    showRemainingDaysIntoTextView();
                } else if (response.trim().toString().toLowerCase().equals("default.png")
                        && (differenceOfExpiryDate() > 15)) {
                    try {
                        fileInFilesDir(sp_dlr_scheme_template_info.getString("imageNameDlrPrice", "").replaceAll("%20", " ")).delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Saving empty dates clears EndDate, so each later resume with a connection
                    // asks the server again.
                    saveToSP(response.trim().toString(), "", "");
                    textViewWarningMsg.setVisibility(View.VISIBLE);
                    textViewWarningMsg.setText("No Scheme is available.");
                }
            }
        }
    }

    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        /**
         * Filled from preferences in doInBackground and used in onPostExecute, so the saved file
         * name is the one stored when the download began.
         */
        String fileName = new String("");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarLoadImage.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... URL) {
            String imageURL = URL[0];
            fileName = sp_dlr_scheme_template_info.getString("imageNameDlrPrice", "");
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new java.net.URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (progressBarLoadImage != null) {
                progressBarLoadImage.setVisibility(View.INVISIBLE);
            }
            if (result != null) {
                // The new image is shown before it is saved, so it still appears if the write
                // fails.
                Drawable d = new BitmapDrawable(result);
                imageViewDlrSchemeTemplate.setBackgroundDrawable(d);
                touchImageview.setImageDrawable(d);
                FileOutputStream fileOutputStream = null;
                try {
                    fileName = fileName.replaceAll("%20", " ");
                    fileOutputStream =
                            new FileOutputStream(fileInFilesDir(fileName));
                    // Stored as JPEG at quality 100, whatever format the server sent. onCreate and
                    // onResume decode this file on the next launch.
                    result.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // No image was stored: drop the end date so the next resume asks again.
                sp_dlr_scheme_template_info.edit().remove("EndDate").remove("lastChangeddate").commit();
            }
        }
    }

    /**
     * Scales with filtering to the exact size given, ignoring aspect ratio. Any exception, such as
     * a non-positive size, is printed and null is returned.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int newWidth, int newHeight) {
        try {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
            return resizedBitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
