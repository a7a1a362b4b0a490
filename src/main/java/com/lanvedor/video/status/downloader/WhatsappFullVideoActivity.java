/*
 * Plays one local video and offers saving it and sharing it to several apps. onCreate reads the
 * "url" (a file path) and "filename" extras, wires six image buttons to onClick, starts the JZ
 * player on the path, and sets the save icon from isFilePresent. onClick dispatches by view
 * identity: save copies the bytes into VidStatusWhatsappDownload unless a file of that name exists
 * there. Each share method wraps the path in a FileProvider content Uri under the app's provider
 * authority and sends ACTION_SEND, either to a set package or through a chooser. onPause releases
 * every player.
 */
package com.lanvedor.video.status.downloader;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;

import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WhatsappFullVideoActivity extends AppCompatActivity implements View.OnClickListener {

    String videoUrl, filename;
    ImageView whatsappShareButton, instagramShareButton, facebookShareButton, messengerShareButton, saveButton, generalShareButton;
    private GoogleAds googleAds;
    private SharedPreferences sharedPreferences;
    private int theme;
    private JZVideoPlayerStandard jzVideoPlayer;
    private String TAG = "WhatsappFullVideoActivity";
    /**
     * True for angles within 45 degrees of zero: 30 or 330 gives true, 200 gives false.
     */
    private boolean isPortrait(int orientation) {
        return orientation < 45 || orientation > 315;
    }

    /**
     * Copies the source bytes unchanged into VidStatusWhatsappDownload under name, replacing a
     * file of that name. Without write permission it only requests it (code 3) and returns. A
     * failure, such as a missing source path, is logged, with no toast, and an unfinished copy is
     * removed so that a later tap saves again.
     */
    private void saveVideo(String name, String videoUrl) {

        // Managing the Permissions
        if (ContextCompat.checkSelfPermission(WhatsappFullVideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            // These are declared outside the try so the catch can close whatever was opened and
            // delete the partial copy.
            FileInputStream in = null;
            OutputStream out = null;
            File savedFile = null;
            try {

                in = getContentResolver().openAssetFileDescriptor(Uri.fromFile(new File(videoUrl)), "r").createInputStream();

                File sdCard = Environment.getExternalStorageDirectory();
                File myDir = new File(sdCard.getAbsolutePath() + "/VidStatusWhatsappDownload");

                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                // The copy is named by the filename extra, not by the source file's own name,
                // which matches what isFilePresent checks.
                savedFile = new File(myDir, name);
                if (savedFile.exists()) {
                    savedFile.delete();
                }

                /*Create a new file output stream*/
                out = new FileOutputStream(savedFile);

                /*Create a buffer of size 1024 bytes*/
                byte[] buffer = new byte[1024];

                /*read from the input stream into buffer*/
                int length = in.read(buffer);

                // read returns -1 at end of stream. A 2500-byte file is written as 1024, 1024 and
                // 452 bytes, and then the loop stops.
                while (length > 0) {
                    /*Write the buffer into output stream */
                    out.write(buffer, 0, length);
                    length = in.read(buffer);
                }

                /*Close the streams */
                in.close();
                out.close();
                Log.e("", "Copy file successful.");
                // The completed icon is set only after both streams close without error.
                saveButton.setImageResource(R.mipmap.ic_download_complete);
                Toast.makeText(this, "Video saved...", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Log.e("", "Exception.... " + e);
                e.printStackTrace();
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (Exception ignored) {
                }
                if (savedFile != null) savedFile.delete();
            }

        }
    }

    public void facebookShare(File myFile) {

        try {
            Uri videoUri = FileProvider.getUriForFile(WhatsappFullVideoActivity.this, "com.lanvedor.video.status.downloader.provider", new File(myFile.toString()));
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("video/mp4");
            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(
                    shareIntent, 0);
            if (!resInfos.isEmpty()) {
                for (ResolveInfo resInfo : resInfos) {
                    Intent targetShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    targetShareIntent.setType("video/*");
                    if (resInfo.activityInfo.packageName.toLowerCase().contains("com.facebook.katana") ||
                            resInfo.activityInfo.name.toLowerCase().contains("com.facebook.katana")) {
                        targetShareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

                        targetShareIntent.setPackage(resInfo.activityInfo.packageName);
                        targetShareIntents.add(targetShareIntent);
                    }
                }
                // Same process-wide empty VmPolicy as in the image screen, set before any intent
                // is started.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));

                startActivity(chooserIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends straight to com.facebook.orca with a read grant on the content Uri. A toast covers the
     * missing app; any other failure is silent, including getUriForFile rejecting a path outside
     * the provider's configured roots.
     */
    public void fbmessagnerShare(File myFile) {

        try {
            Uri videoUri = FileProvider.getUriForFile(WhatsappFullVideoActivity.this, "com.lanvedor.video.status.downloader.provider", new File(myFile.toString()));

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("video/mp4");
            sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setPackage("com.facebook.orca");

            try {
                startActivity(sendIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * No target package and no chooser: the system resolves the intent. NEW_TASK lets it start
     * even from a non-activity context. A missing handler ends in the silent catch.
     */
    public void generalShare(File myFile) {

        try {

            Uri videoUri = FileProvider.getUriForFile(WhatsappFullVideoActivity.this, "com.lanvedor.video.status.downloader.provider", new File(myFile.toString()));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.setType("video/mp4");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);


        } catch (Exception e) {
        }
    }


    /**
     * Targets com.instagram.android with a read grant; the toast covers only the case where no
     * matching activity is found.
     */
    public void instagramShare(File file) {

        try {
            Uri uri = FileProvider.getUriForFile(WhatsappFullVideoActivity.this, "com.lanvedor.video.status.downloader.provider", new File(file.toString()));
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("video/mp4");
            sendIntent.setPackage("com.instagram.android");
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(WhatsappFullVideoActivity.this, "Instagram have not been " + "installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks the same folder and name scheme that saveVideo writes to, so a saved copy turns this
     * true.
     */
    public boolean isFilePresent(String name) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VidStatusWhatsappDownload/" + name;
        Log.e(TAG, "path... " + path);
        File file = new File(path);
        return file.exists();
    }

    @Override
    public void onClick(View v) {
        // A failed save deletes its partial file, so tapping again tries the copy again rather
        // than reporting "already saved".
        if (v == saveButton) {
            if (!isFilePresent(filename)) {
                saveVideo(filename, videoUrl);
            } else {
                Toast.makeText(this, "Video Already saved.", Toast.LENGTH_SHORT).show();
            }
        }

        // Each share path builds a fresh File from videoUrl, so sharing always sends the source
        // file, not the saved copy.
        if (v == whatsappShareButton) {
            whatsappShare(new File(videoUrl));
        }
        if (v == instagramShareButton) {
            instagramShare(new File(videoUrl));
        }
        if (v == facebookShareButton) {
            facebookShare(new File(videoUrl));
        }
        if (v == messengerShareButton) {
            fbmessagnerShare(new File(videoUrl));
        }
        if (v == generalShareButton) {
            generalShare(new File(videoUrl));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme();
        setContentView(R.layout.activity_whatsappfullvideo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // videoUrl serves as the player source and also as a plain file path for copying and
        // sharing, so it must name a local file.
        videoUrl = getIntent().getStringExtra("url");
        filename = getIntent().getStringExtra("filename");
        Log.e(TAG, "videoUrl.... " + videoUrl);

        whatsappShareButton = (ImageView) findViewById(R.id.imgWhtasandroidAction);
        instagramShareButton = (ImageView) findViewById(R.id.imgInstragramAction);
        facebookShareButton = (ImageView) findViewById(R.id.imgFacebookAction);
        messengerShareButton = (ImageView) findViewById(R.id.imgMessengerAction);
        saveButton = (ImageView) findViewById(R.id.imgSaveAction);
        generalShareButton = (ImageView) findViewById(R.id.imgShareAction);
        jzVideoPlayer = (JZVideoPlayerStandard) findViewById(R.id.jzVideoPlayer);

        whatsappShareButton.setOnClickListener(this);
        instagramShareButton.setOnClickListener(this);
        facebookShareButton.setOnClickListener(this);
        messengerShareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        generalShareButton.setOnClickListener(this);

        final ActionBar ab = getSupportActionBar();
        ab.setTitle("");
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A setup or start failure is only logged; the save and share buttons still work.
        try {

            jzVideoPlayer.setUp(videoUrl, JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
            jzVideoPlayer.startVideo();

        } catch (Exception e) {
            Log.e(TAG, "Exception.... " + e);
        }

        // The icon set here uses different drawables from the one saveVideo sets after a save.
        boolean saved = isFilePresent(filename);
        if (saved) {
            saveButton.setImageResource(R.drawable.ic_white_complete);
        } else {
            saveButton.setImageResource(R.drawable.ic_white_download);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is released whenever the activity pauses, and onResume does not restart it, so
        // the player stays stopped after returning.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
       }

    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(WhatsappFullVideoActivity.this, theme);
    }

    /**
     * Targets the package set on the next line with a read grant; when no activity there handles
     * the intent, a toast says Whatsapp is not installed.
     */
    public void whatsappShare(File file) {

        try {
            Uri uri = FileProvider.getUriForFile(WhatsappFullVideoActivity.this, "com.lanvedor.video.status.downloader.provider", new File(file.toString()));
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage("com.lanvedor");
            sendIntent.setType("video/mp4");
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(WhatsappFullVideoActivity.this, "Whatsapp have not been " + "installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }
}
