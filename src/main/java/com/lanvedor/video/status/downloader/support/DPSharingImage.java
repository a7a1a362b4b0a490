/*
 * Sends a stored image to other apps through ACTION_SEND intents that carry a content URI from the
 * app's FileProvider authority and a fixed share text. inilizeOnShare prepares the file: it checks
 * that the status's image decodes in the cache folder and copies it to a name ending in ".jpg",
 * then returns that copy for the share methods. The package-bound share methods show a toast when
 * nothing handles the intent, generalShare lets the system choose, and facebookShare builds a
 * chooser limited to matching activities. Every method but fbmessagnerShare silently swallows
 * other exceptions.
 */
package com.lanvedor.video.status.downloader.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.lanvedor.video.status.downloader.model.GSTextStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DPSharingImage {
    Context context;

    /**
     * Set only when inilizeOnShare finds the image; otherwise it keeps its earlier value, which is
     * what gets logged.
     */
    File cachedImageFile;
    public static final String SHARE_TEXT = "Share Via Vidstatus App :\nhttp://share.example/app";

    public DPSharingImage (Context context) {
        this.context =context;
    }
    public void hikeShare(File file_path) {

        try {
            File sharePath = new File(file_path.toString());

            // FileProvider throws IllegalArgumentException for a file outside the provider's
            // configured paths; the outer catch ignores it, so nothing is shared.
            Uri apkURI = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", sharePath);

            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // Binding the intent to one package makes startActivity throw
            // ActivityNotFoundException when that package is not installed, which the inner catch
            // turns into a toast.
            share.setPackage("com.bsb.hike");
            share.putExtra(Intent.EXTRA_STREAM, apkURI);
            share.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
            try {
                context.startActivity(share);
            }catch ( ActivityNotFoundException ex){
                Toast.makeText(context,"Hike Messagner have not been installed.",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    public void whatsappShare(File file_path) {

        try {
            File sharePath = new File(file_path.toString());

            Uri apkURI = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", sharePath);

            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.setPackage("com.lanvedor");
            share.putExtra(Intent.EXTRA_STREAM, apkURI);
            share.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
            try {
                context.startActivity(share);
            }catch ( ActivityNotFoundException ex){
                Toast.makeText(context,"Whatsapp have not been installed.",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Has no outer try, so an exception from getUriForFile reaches the caller, unlike the other
     * share methods.
     */
    public void fbmessagnerShare(File file_path) {
        File sharePath = new File(file_path.toString());
        Uri apkURI = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", sharePath);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT,SHARE_TEXT);
        intent.putExtra(Intent.EXTRA_STREAM, apkURI);
        intent.setPackage("com.facebook.orca");
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
        }
    }


    public void generalShare(File file_path) {

        try {
            File sharePath = new File(file_path.toString());

            final Intent share = new Intent(Intent.ACTION_SEND);

            Uri apkURI = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", sharePath);
            share.putExtra(Intent.EXTRA_STREAM, apkURI);
            share.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);

            share.setType("image/*");
            // FLAG_ACTIVITY_NEW_TASK lets the intent start even when context is not an Activity.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(share);
        } catch (Exception e) {
        }
    }

    public void facebookShare(File file_path) {

        try {
            File shareImage = new File(file_path.toString());
            Uri apkURI = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", shareImage);

            List<Intent> targetShareIntents = new ArrayList<>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
            // The query uses a text-only JPEG intent, so it lists every activity that accepts that
            // type, not only the wanted ones.
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfos.isEmpty()) {
                for (ResolveInfo resInfo : resInfos) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    // Matches case-insensitively on either the package or the activity class name;
                    // each match gets its own intent with the stream but without the share text.
                    if (resInfo.activityInfo.packageName.toLowerCase().contains("com.facebook") || resInfo.activityInfo.name.toLowerCase().contains("com.facebook")) {
                        intent.putExtra(Intent.EXTRA_STREAM, apkURI);
                        intent.setPackage(resInfo.activityInfo.packageName);
                        targetShareIntents.add(intent);
                    }
                }
                // An empty VmPolicy turns off all StrictMode VM checks for the rest of the
                // process.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                // Throws when no Facebook app was found; the outer catch swallows it
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share Image");
                // The first match becomes the chooser's main intent and the rest go in as initial
                // intents, e.g. three matches give one main intent and two extras.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        } catch (Exception e) {
        }
    }
    public File inilizeOnShare(GSTextStatus status) {
        File des = null;

        // Strips the extension at the last dot, e.g. "abc.png" becomes "abc"; a URL without a dot
        // makes lastIndexOf return -1 and substring throw.
        String imagename = status.getImgurl().substring(0, status.getImgurl().lastIndexOf('.'));
        if (DPImageStorage.checkifImageExists(imagename)) {
            cachedImageFile = new File(Environment.getExternalStorageDirectory(), "Status/image_catch/" +imagename);
            // The copy sits beside the source with ".jpg" added, e.g. "abc" becomes
            // "Status/image_catch/abc.jpg".
            des = new File(Environment.getExternalStorageDirectory(), "Status/image_catch/" + imagename+".jpg");

            try {
                // A failed copy is only logged, and des is still returned even though the file may
                // be missing or partial.
                fileCopy(cachedImageFile, des);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            des =null;
        }
        Log.d("SOURCE", "" + cachedImageFile);
        Log.d("despath", "" + des);

        return des;
    }

    public void fileCopy(File in, File out) throws IOException {

        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);
        byte[] buf = new byte[1024];
        int i = 0;
        // read returns -1 at end of stream, so the loop stops on any non-positive count and writes
        // only the bytes actually read.
        while ((i = fis.read(buf)) > 0) {
            fos.write(buf, 0, i);
        }
        fis.close();
        fos.close();
    }
}
