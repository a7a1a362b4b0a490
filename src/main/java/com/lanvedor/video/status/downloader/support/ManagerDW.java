/*
 * Queues file downloads through one shared download manager and reflects each download's progress
 * in a status-bar notification and an optional listener. callDownload builds a request with the
 * inner DownloadFile class, adds it to the manager and stores the returned id in preferences under
 * the caller's key; cancleSpecifiedFile takes such an id. getInstance must run before
 * callDownload, and before the cancel methods can do anything, because it is what creates the
 * static manager and retry policy. The listener is one static slot shared by all downloads.
 */
package com.lanvedor.video.status.downloader.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;
import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.VideoViewActivity;
import com.lanvedor.video.status.downloader.model.ModelVideoList;

import java.io.File;

public class ManagerDW {

    // making this class singleton
    private static volatile ManagerDW Instance = null;


    public int downloadId1;

    public static ThinDownloadManager downloadManager;

    public static DownloadStatusIndication downloadStatusIndicationInterface;

    public static RetryPolicy retryPolicy;

    /**
     * Double-checked locking on a volatile field: the unsynchronized read skips the lock once the
     * instance exists, and the second read inside the lock stops two threads that both saw null
     * from each building a manager.
     */
    public static ManagerDW getInstance() {
        ManagerDW localInstance = Instance;
        if (localInstance == null) {
            synchronized (ManagerDW.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new ManagerDW();
                    // These statics are assigned only here, so before the first getInstance call
                    // downloadManager is null and both cancel methods do nothing.
                    downloadManager = new ThinDownloadManager(10);
                    retryPolicy = new DefaultRetryPolicy();
                }
            }
        } return localInstance;
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks, which the null checks in
     * the download listener allow for.
     */
    public static void setDownloadStatusIndicationInterface(DownloadStatusIndication downloadStatusIndication) {
        downloadStatusIndicationInterface = downloadStatusIndication;
    }

    public interface DownloadStatusIndication{
        void onDownloadComplete(String key,String value);
        void onDownloadUpdate(String key,String value,int progress);
    }

    public void callDownload(Context context, String key, String url,
                             String fileName, ModelVideoList downloadObject) {

        ImageStorage.createDir();
        int downloadId = downloadManager.add(new DownloadFile().DownloadFile(context,key,url,fileName, downloadObject));
        // The id returned by add is saved under key, so a later cancel for this key can look it
        // up.
        Preferance.saveDownloadFileValue(context,key,downloadId);
    }

    public class DownloadFile{
        /**
         * Only builds the request; nothing downloads until it is added to the manager. The model's
         * id must parse as a decimal int, because it serves as the notification id for progress,
         * completion and failure, so each update replaces the same notification.
         */
        public DownloadRequest DownloadFile(final Context context,
                                            final String key, String url, final String fileName,
                                            final ModelVideoList model) {
            final NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(fileName)
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.image_roteate);
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Status/VidStatus/");
            Uri downloadUri = Uri.parse(url);
            Uri destinationUri = Uri.parse(file +"/"+ fileName);
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.LOW)
                    .setRetryPolicy(retryPolicy)
                    .setDownloadContext("Download1"+key)
                    .setDownloadListener(new DownloadStatusListener() {
                        @Override
                        public void onDownloadComplete(int downloadId) {
                            if (downloadStatusIndicationInterface!= null) {
                                downloadStatusIndicationInterface.onDownloadComplete(key, key);
                            }

                            long when = System.currentTimeMillis();
                            Intent launchIntent = new Intent(context, VideoViewActivity.class);

                            // The action and data carry the current time so each completion intent
                            // differs by Intent equality. Otherwise FLAG_UPDATE_CURRENT would
                            // reuse an earlier pending intent and overwrite its extras, so older
                            // notifications would open the newest model.
                            launchIntent.setAction("myString" + when);
                            launchIntent.setData(Uri.parse("mystring" + when));
                            launchIntent.putExtra("array", model);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The progress notification is cancelled before the completion
                            // notification is posted under the same id.
                            notificationManager.cancel(Integer.parseInt(model.getId()));
                            // The request code is the millisecond time cast to int, which keeps
                            // only its low 32 bits.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) when, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder completeBuilder = new NotificationCompat.Builder(context);
                            // setProgress(0, 0, false) posts the completion notification without a
                            // progress bar, and auto-cancel removes it once it is tapped.
                            completeBuilder.setContentTitle("" + fileName)
                                    .setContentText("Download complete")
                                    .setSmallIcon(R.drawable.ic_notication)
                                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
                                    .setContentIntent(contentIntent)
                                    .setProgress(0, 0, false).setAutoCancel(true);

                            NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationmanager.notify(Integer.parseInt(model.getId()), completeBuilder.build());

                        }

                        @Override
                        public void onDownloadFailed(int downloadId, int errorCode, String errorMessage) {
                            // On failure only the progress notification is removed; the status
                            // listener gets no callback.
                            notificationManager.cancel(Integer.parseInt(model.getId()));
                        }

                        @Override
                        public void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress) {
                            if (downloadStatusIndicationInterface!= null) {
                                downloadStatusIndicationInterface.onDownloadUpdate(key, key, progress);
                            }
                            // Progress is shown as a value out of 100 on the shared builder, which
                            // is reposted under the same id on every update.
                            builder.setProgress(100, progress, false);
                            notificationManager.notify(Integer.parseInt(model.getId()),builder.build());

                        }
                    });

            return downloadRequest;
        }

    }

    /**
     * id is a value returned by add in callDownload.
     */
    public void cancleSpecifiedFile(int id){
        if (downloadManager!= null)
            downloadManager.cancel(id);
    }

    void cancelAllDownloads(){
        if (downloadManager != null)
            downloadManager.cancelAll();
    }



}
