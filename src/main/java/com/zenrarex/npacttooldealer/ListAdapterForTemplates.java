/*
 * Fills each row of a template list with a blog name and a fixed underlined "Blog Link" label, and
 * attaches three tap actions to the row. Tapping the row opens that row's BlogLink with
 * ACTION_VIEW. The share icon starts a DownloadImage task on the row's GenFile address, and that
 * task passes the decoded bitmap to shareImageTemplate, which stores it and sends it as an image.
 * The other icon builds a text from the saved FirmName and the blog link, then passes it to
 * shareToOneWhatsAppUser. The handlers write the clicked row's values into shared adapter fields
 * just before using them, so each tap overwrites the values of the previous tap.
 */
package com.zenrarex.npacttooldealer;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ListAdapterForTemplates extends BaseAdapter
{
    /**
     * Used to inflate rows, read preferences, show toasts, start activities and own each
     * download's progress dialog.
     */
    Context context;
    ArrayList<ListTemplates> listTemplates;

    /**
     * Reassigned from the "DealerInfo" preferences on every message-icon tap rather than once.
     */
    public static SharedPreferences sp;
    public static DatabaseHelper databaseHelper;

    /**
     * Scratch values set by the click handlers right before use; they always hold the last tapped
     * row's data, never a per-row state.
     */
    String imgUrl;
    String dlrFirmName = "";
    String bLink = "";
    String TemplateName = "";

    public ListAdapterForTemplates(Context context, ArrayList<ListTemplates> listTemplates)
    {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show up when the list
        // view redraws.
        this.listTemplates = listTemplates;
    }

    @Override
    public int getCount()
    {
        return listTemplates.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Rows read their data straight from listTemplates by position, so this returns null and
        // getItemId returns 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is, and every text and listener below is set again, so a
        // reused view never keeps handlers bound to another position.
        if(convertView==null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_templates, null);
        }

        ImageView imgShare = convertView.findViewById(R.id.img_Share);
        // position is final so each listener reads the row it was bound for when it is tapped.
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    imgUrl = listTemplates.get(position).GenFile;
                    TemplateName = listTemplates.get(position).TemplateName;

                    // A GenFile holding the text "null", in any letter case, counts as no template
                    // yet, and no download is started.
                    if(imgUrl.equalsIgnoreCase("null"))
                    {
                        Toast.makeText(context, "Template coming soon...", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Connectivity is checked before each download; every tap that passes
                        // starts a new task with its own spinner.
                        if(EPCustomProgressDialog.isInternetAvailable(context))
                        {
                            try
                            {
                                new DownloadImage().execute(imgUrl);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Toast.makeText(context, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        TextView tBlogName = convertView.findViewById(R.id.textBlogName);
        tBlogName.setText(listTemplates.get(position).BlogName);

        TextView tLink = convertView.findViewById(R.id.textLink);
        SpannableString spannableString  =  new  SpannableString ("Blog Link");
        // The underline spans the whole label, from index 0 to its length of 9 characters.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        tLink.setText(spannableString);

        // If no app can open BlogLink, startActivity throws and the inner catch only prints the
        // trace, so the user sees nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if(EPCustomProgressDialog.isInternetAvailable(context))
                    {
                        try
                        {
                            bLink = listTemplates.get(position).BlogLink;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(bLink));
                            context.startActivity(intent);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(context, "Internet connection is Unavailable.", Toast.LENGTH_LONG).show();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        ImageView imgWhatsapp = convertView.findViewById(R.id.img_Whatsapp);
        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Preferences are read again on each tap, so a changed firm name is used at
                    // once; a missing FirmName gives an empty line in the message.
                    sp = context.getSharedPreferences("DealerInfo", Context.MODE_PRIVATE);
                    dlrFirmName = sp.getString("FirmName","").toUpperCase();
                    bLink = listTemplates.get(position).BlogLink;
                    Log.d("bLink :", bLink);
                    // The message is the fixed header line, a blank line, the firm name in upper
                    // case, a blank line and the blog link; for firm "abc" and link L it reads
                    // "...Partner:\n\nABC\n\nL".
                    String whatsAppMessage = "Authorised NPAV Partner:\n\n"+dlrFirmName + "\n\n" + bLink;
                    Log.d("whatsAppMessage", whatsAppMessage);
                    shareToOneWhatsAppUser(whatsAppMessage);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    private void shareImageTemplate(Drawable drawable)
    {
        // The cast requires a BitmapDrawable; onPostExecute is the only caller, and it always
        // passes one.
        Bitmap templateBitmap = ((BitmapDrawable)drawable).getBitmap();
        // insertImage stores the bitmap as a new entry in the shared image store, titled
        // "Whatsapp", and returns its content URI as a string, or null when the store refuses it.
        // Every share adds another entry.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), templateBitmap, "Whatsapp", null);
        if(path == null)
        {
            Toast.makeText(context, "Template could not be shared.", Toast.LENGTH_LONG).show();
            return;
        }
        Uri imageUri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // Limiting the send to the com.whatsapp package means the chooser offers only that app's
        // share targets.
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    private void shareToOneWhatsAppUser(String message)
    {
        try
        {
            // com.whatsapp is tried first; if it is not installed, the same text is sent to
            // com.whatsapp.w4b, and a failed launch in either case ends in a short toast.
            if(appInstalledOrNot("com.whatsapp"))
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_TEXT, message);

                try
                {
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage("com.whatsapp.w4b");
                intent.putExtra(Intent.EXTRA_TEXT, message);

                try
                {
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch(Exception e)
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
            // getPackageInfo throws NameNotFoundException for a package that is absent, and that
            // exception is the only "not installed" signal used here.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker. Each task
     * keeps its own spinner in mProgressDialog.
     */
    public class DownloadImage extends AsyncTask<String, String, Bitmap>
    {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so the spinner stays up for the
         * whole download.
         */
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle("Downloading...");
            mProgressDialog.setMessage("Please wait, we are downloading your template...");
            mProgressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... URL)
        {
            Bitmap bitmap = null;
            try
            {
                // Only the first argument is used; a bad address, a network error or unreadable
                // image data all end with a null bitmap.
                URL imageURL = new URL(URL[0]);
                InputStream input = imageURL.openStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            mProgressDialog.dismiss();
            // On a null bitmap the spinner is closed and nothing else happens, with no message to
            // the user.
            if(bitmap!=null)
            {
                Drawable dr = new BitmapDrawable(bitmap);
                shareImageTemplate(dr);
            }
        }
    }
}
