/*
 * Posts one tap-to-open notification drawn from the customnotification layout, in three variants
 * that differ only in which values they copy into the caller's intent and which views they fill.
 * Each call writes the extras into the intent and wraps it in a PendingIntent. It then builds the
 * notification around a RemoteViews and posts it under id 0, so a later call from any variant
 * replaces the notification already shown. The static manager field keeps the NotificationManager
 * from the most recent call.
 */
package com.zenrarex.npacttooldealer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class Utils
{
    /**
     * Null until the first notification is posted; after that it holds the manager fetched by
     * whichever method ran last.
     */
    public static NotificationManager mManager;

    /**
     * Full variant: both title and info appear in the layout, and every argument goes into the
     * intent. The left image is the title_icon drawable, not anything fetched from imgUrl, which
     * only travels as an extra.
     */
    public static void CustomTextImageNotification(Context con, String title, Intent intent, String info,
    String imgUrl, String moreUrl, String startDate, String endDate, String id)
    {
        RemoteViews mContentView = new RemoteViews(con.getPackageName(), R.layout.customnotification);

        // These extras are written into the caller's own Intent object, so the caller sees them
        // afterwards and any extras it had set under the same names are overwritten.
        intent.putExtra("title",title);
        intent.putExtra("info",info);
        intent.putExtra("imgUrl",imgUrl);
        intent.putExtra("moreUrl",moreUrl);
        intent.putExtra("startDate",startDate);
        intent.putExtra("endDate",endDate);
        intent.putExtra("id",id);

        // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent from an earlier
        // call is reused but gets these new extras. FLAG_IMMUTABLE keeps whoever fires it from
        // changing them.
        PendingIntent contentIntent = PendingIntent.getActivity(con, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        // Built on channel id "100"; auto-cancel removes the notification once its content is
        // tapped.
        mNotifyBuilder = new NotificationCompat.Builder(con, "100")
                .setSmallIcon(R.drawable.ic_icons).setTicker("Shield Suite").setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContent(mContentView);

        // The builder holds this same RemoteViews object, so filling it after setContent still
        // reaches the posted notification, as long as it happens before build().
        mContentView.setImageViewResource(R.id.imagenotileft, R.drawable.title_icon);

        mContentView.setTextViewText(R.id.title, title);
        mContentView.setTextViewText(R.id.text, info);

        mNotificationManager = (NotificationManager) con .getSystemService(Context.NOTIFICATION_SERVICE);
        mManager = mNotificationManager;

        // Every variant posts under id 0, so each call replaces whatever notification any of them
        // posted before.
        mNotificationManager.notify(0 , mNotifyBuilder.build());
    }

    /**
     * Same flow as the full variant, but without the imgUrl extra and with ic_icons as the left
     * image.
     */
    public static void CustomTextNotification(Context con, String title, Intent intent, String info,
                                          String moreUrl, String startDate, String endDate, String id)
    {
        RemoteViews mContentView = new RemoteViews(con.getPackageName(), R.layout.customnotification);

        intent.putExtra("title",title);
        intent.putExtra("info",info);
        intent.putExtra("moreUrl",moreUrl);
        intent.putExtra("startDate",startDate);
        intent.putExtra("endDate",endDate);
        intent.putExtra("id",id);

        PendingIntent contentIntent = PendingIntent.getActivity(con, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(con, "100")
                .setSmallIcon(R.drawable.ic_icons).setTicker("Shield Suite").setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContent(mContentView);

        mContentView.setImageViewResource(R.id.imagenotileft, R.drawable.ic_icons);

        mContentView.setTextViewText(R.id.title, title);
        mContentView.setTextViewText(R.id.text, info);

        mNotificationManager = (NotificationManager) con .getSystemService(Context.NOTIFICATION_SERVICE);
        mManager = mNotificationManager;
        mNotificationManager.notify(0 , mNotifyBuilder.build());
    }

    /**
     * Image variant: it takes no info, so only the title view is filled and the text view keeps
     * its layout default. imgUrl is passed on only as an intent extra.
     */
    public static void CustomImageNotification(Context con, String title, Intent intent,
                                           String imgUrl, String moreUrl, String startDate, String endDate, String id)
    {
        RemoteViews mContentView = new RemoteViews(con.getPackageName(), R.layout.customnotification);

        intent.putExtra("title",title);
        intent.putExtra("imgUrl",imgUrl);
        intent.putExtra("moreUrl",moreUrl);
        intent.putExtra("startDate",startDate);
        intent.putExtra("endDate",endDate);
        intent.putExtra("id",id);

        PendingIntent contentIntent = PendingIntent.getActivity(con, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(con, "100")
                .setSmallIcon(R.drawable.ic_icons).setTicker("Shield Suite").setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContent(mContentView);

        mContentView.setImageViewResource(R.id.imagenotileft, R.drawable.ic_icons);

        mContentView.setTextViewText(R.id.title, title);

        mNotificationManager = (NotificationManager) con .getSystemService(Context.NOTIFICATION_SERVICE);
        mManager = mNotificationManager;

        mNotificationManager.notify(0 , mNotifyBuilder.build());
    }

}
