/*
 * Builds ACTION_SEND intents that hand a video file to other apps, either through a chooser, a
 * plain share sheet or a fixed target package. Each share method turns the given File into a
 * content Uri through the FileProvider authority, attaches SHARE_TEXT and starts the activity from
 * the stored Context. Failures are caught and ignored, and when a fixed target package has no
 * matching activity a Toast is shown instead. inilizeOnShare prepares the file to share by using
 * fileCopy to copy a cached download to the same name with an .mp4 extension.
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

import com.lanvedor.video.status.downloader.model.ModelVideoList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SharingImage {
    Context context;
    /**
     * Source file last chosen by inilizeOnShare; it stays set between calls.
     */
    File cachedImageFile;
    public static final String SHARE_TEXT = "Download Videos for WhatsApp Status\n" + "http://app-link.example/download";

    public SharingImage(Context context) {
        this.context = context;
    }

    public void facebookShare(File s) {
        try {
            File myfile = new File(s.toString());
            // The authority must match the provider declared for the app, otherwise getUriForFile
            // throws IllegalArgumentException and the outer catch silently drops the share.
            final Uri path = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", myfile);
            final List<Intent> target = new ArrayList<Intent>();
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
            // This probe intent carries no stream; it only lists every activity that accepts a
            // video/mp4 send.
            final List<ResolveInfo> aplist = context.getPackageManager().queryIntentActivities(intent, 0);

            if (!aplist.isEmpty()) {
                for (final ResolveInfo resInfo : aplist) {
                    final Intent tmpIntent = new Intent(Intent.ACTION_SEND);
                    tmpIntent.setType("video/*");
                    // Only activities whose package or class name contains the fixed id get an
                    // intent with the stream and a pinned package; all others are skipped.
                    if (resInfo.activityInfo.packageName.toLowerCase().contains("com.facebook.katana") ||
                            resInfo.activityInfo.name.toLowerCase().contains("com.facebook.katana")) {
                        tmpIntent.putExtra(Intent.EXTRA_STREAM, path);
                        tmpIntent.setPackage(resInfo.activityInfo.packageName);
                        target.add(tmpIntent);
                    }
                }

                // Installs a fresh VmPolicy with no detections, replacing any VM policy set
                // earlier in the process.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // The first matching intent becomes the chooser's base and any others go in as
                // initial intents. With no match, remove(0) throws IndexOutOfBoundsException,
                // which the catch swallows, so nothing opens.
                final Intent chooserIntent = Intent.createChooser(target.remove(0), "Share Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, target.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        } catch (Exception e) {

        }
    }

    public void fbmessagnerShare(File s) {
        try {
            File myfile = new File(s.toString());
            Uri path = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", myfile);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
            intent.putExtra(Intent.EXTRA_STREAM, path);
            // Grants the receiving app read access to the content Uri; without it the target
            // cannot open the file.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage("com.facebook.orca");
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies source into dest in 1024-byte chunks until read returns -1. Any error is swallowed,
     * which can leave dest partial or absent.
     */
    public void fileCopy(File source, File dest) {
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        } catch (Exception e) {
        }

    }

    public void generalShare(File s) {
        try {
            File myfile = new File(s.toString());
            Uri path = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", myfile);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, path);
            sendIntent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
            sendIntent.setType("video/mp4");
            // Starts the share with no explicit target; NEW_TASK lets it launch from a Context
            // that is not an activity.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
        } catch (Exception e) {
        }
    }

    public void hikeShare(File s) {
        try {
            File myfile = new File(s.toString());
            Uri path = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", myfile);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
            intent.setPackage("com.bsb.hike");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, path);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, "Hike Messanger have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Derives the cached name from the video url, copies that cache file to the same name plus
     * .mp4, and returns the copy, or null when the cache check fails.
     */
    public File inilizeOnShare(ModelVideoList videosFile) {

        File destination = null;

        // Example: a url of "my clip.mp4" gives name "my clip" and s "my%20clip", so the copy is
        // image_catch/my%20clip.mp4. A url with no dot makes substring(0, -1) throw.
        String name = videosFile.getVideourl().substring(0, videosFile.getVideourl().lastIndexOf('.'));
        String s = name.replace(" ", "%20");
        if (ImageStorage.checkifImageExists(s)) {
            cachedImageFile = new File(Environment.getExternalStorageDirectory(), "Status/VidStatus/image_catch/" + s);
            destination = new File(Environment.getExternalStorageDirectory(), "Status/VidStatus/image_catch/" + s + ".mp4");
            try {

                // fileCopy catches its own exceptions, so a failed copy still returns the
                // destination path.
                fileCopy(cachedImageFile, destination);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("SOURCE", cachedImageFile + "");
        Log.d("despath", destination + "");
        return destination;
    }

    public void instagramShare(File s) {
        try {
            File myfile = new File(s.toString());
            Uri path = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", myfile);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
            intent.setPackage("com.instagram.android");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, path);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    public void whatsappShare(File s) {
        try {
            File myfile = new File(s.toString());
            Uri path = FileProvider.getUriForFile(context, "com.lanvedor.video.status.downloader.provider", myfile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.lanvedor");
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, path);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }
}
