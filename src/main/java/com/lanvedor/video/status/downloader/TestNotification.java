/*
 * Posts a notification with a custom layout when the single button is tapped; tapping the
 * notification opens SplashScreen. The notification uses two bundled bitmaps and a fixed title.
 * showBigNotification splits on SDK level. On O and above it registers a channel and builds with
 * custom content views. Below O it assigns the legacy contentView and bigContentView fields and
 * posts under a random id. getBitmapFromURL is a separate blocking image download.
 */
package com.lanvedor.video.status.downloader;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.util.Random;

public class TestNotification extends Activity {
    /**
     * Channel id, name and importance are used only on the O-and-above branch.
     */
    String channelId = "Event";
    CharSequence channelName = "Event Notifications";
    int importance = NotificationManager.IMPORTANCE_HIGH;

    /**
     * Request code of the PendingIntent on the O-and-above branch.
     */
    public static final int ID_SMALL_NOTIFICATION = 235;
    /**
     * Never assigned, so it keeps Java's default of 0. Each post on O and above therefore uses tag
     * "Heyooooo" with id 0 and replaces the previous one.
     */
    private int uniqueId;

    /**
     * The placeholder bitmap goes in as the small image and the launcher icon as the large one.
     */
    private void generatenotification() {
        Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.video_placeholder);
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(getApplicationContext(), SplashScreen.class);
        showBigNotification(getApplicationContext(), placeholder, launcherIcon, "helloooo","hii msg",notificationIntent, when);
    }
    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size with an identity matrix, then
     * places that copy on the RemoteViews.
     */
    private void setBitmap(RemoteViews views, int idView,
                           Bitmap bitmap) {
        Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Matrix mMatrix = new Matrix();
        mCanvas.drawBitmap(bitmap, mMatrix, null);
        views.setImageViewBitmap(idView, mBitmap);

    }
    private void showBigNotification(Context context, Bitmap smallimg, Bitmap bigimg,String title,  String message, Intent intent,long when)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the
            // same request code.
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    ID_SMALL_NOTIFICATION, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            RemoteViews expandedView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_large);
            RemoteViews smallView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_small);


            //    API level 26 or greater to support Notification Channels
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                Notification.Builder notification = new Notification.Builder(context)
                        .setContentIntent(contentIntent);
            notification.setSmallIcon(R.drawable.app_icon);
            notification.setCustomBigContentView(expandedView);
            notification.setCustomContentView(smallView);
            setBitmap(expandedView, R.id.imageView_large, bigimg);
            setBitmap(expandedView, R.id.imageView, smallimg);
            expandedView.setTextViewText(R.id.txtName,title);
            smallView.setTextViewText(R.id.txtName,title);
            notification.setChannelId(channelId);
            mNotificationManager.createNotificationChannel(mChannel);

            String id = "Heyooooo";

            // Posting with the same tag and id updates the notification already shown instead of
            // adding a new one.
            mNotificationManager.notify(id, uniqueId, notification.build());
        }

        else {


            // The legacy branch uses request code 0.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            RemoteViews expandedView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_large);
            RemoteViews smallView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_small);

            android.app.Notification notification;
            notification = new android.app.Notification.Builder(context)
                    .setContentIntent(contentIntent)
                    .setContentText("Slide down on note to expand Slide down on note to expandSlide down on note to expandSlide down on note to expandSlide down on note to expandSlide down on note to expandSlide down on note to expand")

                    .setSmallIcon(R.drawable.ic_notication).build();

            // The custom views are assigned to the legacy fields after build, and the RemoteViews
            // are filled in afterwards.
            notification.bigContentView = expandedView;
            notification.contentView = smallView;
            setBitmap(expandedView,R.id.imageView_large,bigimg);
            setBitmap(expandedView,R.id.imageView,smallimg);
            expandedView.setTextViewText(R.id.txtName,title);
            smallView.setTextViewText(R.id.txtName,title);
            setBitmap(smallView,R.id.imageView,smallimg);
            notification.flags += Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Adds the default sound to this notification.
            notification.defaults |= Notification.DEFAULT_SOUND;

            // Use the NotificationManager to show the
            // notification
            Random random = new Random();
            // A random id from 0 to 9999 makes successive posts usually appear as separate
            // notifications instead of replacing each other.
            int notificationId = random.nextInt(10000);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, notification);
        }


    }

    /**
     * Synchronous download, so Android rejects it on the main thread. The body is buffered fully
     * in memory before decoding. Returns null when the request fails or the bytes do not decode as
     * an image.
     */
    public Bitmap getBitmapFromURL(String link) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet(link);
        Bitmap toShow = null;
        try {
            HttpEntity httpEntity = httpclient.execute(request).getEntity();
            HttpEntity bufferedEntity = new BufferedHttpEntity(httpEntity);
            toShow = BitmapFactory.decodeStream(bufferedEntity.getContent());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return toShow;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.testnoti);

        Button btn = (Button) findViewById(R.id.button5);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap posts a new notification.
                generatenotification();
            }
        });




    }
}
