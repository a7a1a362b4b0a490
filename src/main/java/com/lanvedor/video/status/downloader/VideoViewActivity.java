/*
 * Shows one video status in a player screen, lets the user like or dislike it, download it to
 * external storage, share the downloaded file through several apps, and browse related videos in a
 * horizontal list. onCreate reads the video model from the intent, derives the local file name,
 * wires every button and starts the related-videos request. Downloads go through ManagerDW, whose
 * single static status listener this activity claims in onCreate and onResume and releases in
 * onDestroy. A share tap either shares the existing file at once or records the target in
 * imageAction and starts a download, and the listener's completion callback reads imageAction to
 * finish that share. Like, dislike, share and download taps also report to the server, and the
 * like response's counts are cached through Preferance so updateLikeState can show them on the
 * next visit.
 */
package com.lanvedor.video.status.downloader;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZUserAction;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.danikula.videocache.CacheListener;
import com.squareup.picasso.Picasso;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.lanvedor.video.status.downloader.database.Database;
import com.lanvedor.video.status.downloader.model.ModelVideoList;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.ImageStorage;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.support.ManagerDW;
import com.lanvedor.video.status.downloader.support.Preferance;
import com.lanvedor.video.status.downloader.support.RequestHandlerNew;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate4;
import com.lanvedor.video.status.downloader.support.RequestListener4;
import com.lanvedor.video.status.downloader.support.RequestListenerNew;
import com.lanvedor.video.status.downloader.support.RequestListenerUpdate;
import com.lanvedor.video.status.downloader.support.RoundedTransformation;
import com.lanvedor.video.status.downloader.support.SharingImage;
import com.lanvedor.video.status.downloader.support.SingleMediaScanner;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the video cache's CacheListener and ThinDownloadManager's DownloadStatusListener. The
 * class-level download callbacks below do nothing; progress reaches the screen through the
 * anonymous listener in downloadFileDownloadManager and through the ManagerDW listener set in
 * registerDownloadListener.
 */
public class VideoViewActivity extends AppCompatActivity implements CacheListener, DownloadStatusListener {
    /**
     * Relative folder joined with the platform separator, which gives Video/Video Status App on
     * Android; the download paths used in this class are built separately under Status/VidStatus.
     */
    public static final String DIRECTORY_DOWNLOAD = "Video" + File.separator + "Video Status App";
    /**
     * Request code sent with every WRITE_EXTERNAL_STORAGE request in this screen and matched again
     * in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;
    ImageView playButton;
    ImageView downloadButton, whatsappShareButton;
    /**
     * Deserialized from the "array" intent extra in onCreate; nearly every handler reads its id,
     * name, tag or URLs, so it must be set before any of them runs.
     */
    ModelVideoList currentVideo;
    TextView titleText;
    SharingImage sharingImage;
    ImageView whatsappActionButton, instagramActionButton, facebookActionButton;
    ImageView messengerActionButton, hikeActionButton, shareActionButton;
    ProgressBar relatedProgressBar;
    Database database;
    TextView noNetworkText;
    LinearLayout progressLayout;
    RelativeLayout shareDownloadLayout;
    NumberProgressBar downloadProgressBar;
    ImageView cancelDownloadButton;
    int actionBarPopupThemeRes;
    LinearLayout dislikeLayout;
    LinearLayout likeLayout;
    TextView dislikeCountText, likeCountText;
    ImageView dislikeIcon, likeIcon;
    LinearLayout scrollContainer;
    /**
     * Holds the id returned by ThinDownloadManager.add when downloadFileDownloadManager queues a
     * request.
     */
    int downloadId1;
    /**
     * Passed by reference to the adapter, so serverRequest only has to append to it and call
     * notifyDataSetChanged for new rows to appear.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    /**
     * 1 means the last sensor reading was portrait and 0 landscape; as an int field it starts at
     * 0, so the first portrait reading counts as a change from landscape.
     */
    private int savedOrientation;
    private OrientationEventListener mOrEventListener;
    /**
     * Kept so onDestroy can compare identities and clear ManagerDW's static listener only while it
     * is still this screen's own.
     */
    private ManagerDW.DownloadStatusIndication downloadListener;
    private String imagePath = "";
    /**
     * Share target chosen by the last share button that had to start a download; the ManagerDW
     * completion callback reads it to decide which share call to make, and an empty value shares
     * nothing.
     */
    private String imageAction = "";
    private RecyclerView recyclerViewRelated;
    private RelatedVideoListAdapter relatedVideoListAdapter;
    /**
     * Local file name of the download, built in onCreate from the video name plus the URL's
     * extension; it stays empty if that derivation throws, and every path and existence check
     * below depends on it.
     */
    private String downloadImageFileName = "", TAG = "VideoViewActivity";
    private LinearLayoutManager mLayoutManager;
    private JZVideoPlayerStandard jzVideoPlayer;
    private View layoutHeaderContainer;
    private SharedPreferences sharedPreferences;
    /**
     * Theme index read in theme(); it also indexes colors when tinting the like and dislike icons,
     * so it has to fall in 0 to 10.
     */
    private int theme;
    private GoogleAds googleAds;
    /**
     * Set to true by updateDownloadState when the downloaded file is found.
     */
    boolean downloaded = false;
    /**
     * Tint color resources indexed by the theme number, so the theme stored in preferences picks
     * the like and dislike highlight color.
     */
    int[] colors = new int[]{0, R.color.theme1, R.color.theme2, R.color.theme3, R.color.theme4, R.color.theme5, R.color.theme6, R.color.theme7, R.color.theme8, R.color.theme9, R.color.theme10};

    /**
     * Asks the cache proxy from App.getProxy whether the whole URL is cached and passes the answer
     * on to setCachedState.
     */
    private void checkCachedState(String url) {
        boolean fullyCached = App.getProxy(this).isCached(url);
        setCachedState(fullyCached);
    }

    /**
     * Switches between the download and play buttons depending on whether the file named
     * downloadImageFileName is already present in the download folder. The URL check comes first:
     * if getFileName finds no name, neither view's visibility is changed. Any exception is caught
     * and ignored, so a failed lookup leaves the buttons as they were.
     */
    void updateDownloadState(ImageView downImage, ImageView playbutton) {
        try {
            if (!getFileName(currentVideo.getVideourl()).equals("")) {
                // File absent: hide play and show download, so the user can only start a download.
                if (!ImageStorage.checkifImageExistsInDownload(downloadImageFileName)) {
                    playbutton.setVisibility(View.GONE);
                    downImage.setVisibility(View.VISIBLE);

                } else {
                    playbutton.setVisibility(View.VISIBLE);
                    downImage.setVisibility(View.GONE);
                    downloaded = true;
                    // Runs every time the file is found, so reopening a downloaded video passes it
                    // to the database again.
                    database.addFavouriteStatus(currentVideo);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Restores this video's like and dislike display from Preferance: the tint shows which choice
     * the user made, and the counts come from the last server response cached per video id.
     */
    void updateLikeState() {

        if (Preferance.getLike(this, currentVideo.getId())) {
            // MULTIPLY blends the icon with the theme color picked by the current theme index; the
            // unselected state uses the dark color instead.
            likeIcon.setColorFilter(ContextCompat.getColor(this, colors[theme]), PorterDuff.Mode.MULTIPLY);
        } else {
            likeIcon.setColorFilter(ContextCompat.getColor(this, R.color.dark), PorterDuff.Mode.MULTIPLY);
        }

        if (Preferance.getdisLike(this, currentVideo.getId())) {
            dislikeIcon.setColorFilter(ContextCompat.getColor(this, colors[theme]), PorterDuff.Mode.MULTIPLY);
        } else {
            dislikeIcon.setColorFilter(ContextCompat.getColor(this, R.color.dark), PorterDuff.Mode.MULTIPLY);
        }

        // A cached count other than "0" replaces the count from the intent, so the newer value
        // from a previous like request wins; a cached "0" keeps the intent's value.
        if (!Preferance.getLastLike(this, currentVideo.getId()).equals("0")) {
            likeCountText.setText(Preferance.getLastLike(this, currentVideo.getId()));
        }
        if (!Preferance.getLastDisLike(this, currentVideo.getId()).equals("0")) {
            dislikeCountText.setText(Preferance.getLastDisLike(this, currentVideo.getId()));
        }
    }

    /**
     * Installs one listener object in ManagerDW's static slot, replacing whatever listener another
     * screen had set, so progress and completion for the current video drive this screen's
     * layouts. It is called from onCreate and again from onResume, so returning to this activity
     * reclaims the slot.
     */
    void registerDownloadListener() {
        ManagerDW.getInstance();
        ManagerDW.setDownloadStatusIndicationInterface(downloadListener = new ManagerDW.DownloadStatusIndication() {
            @Override
            public void onDownloadComplete(String id, String filePath) {
                // Same path that ImageStorage is checked against and that the play button opens:
                // external storage, then Status/VidStatus, then the derived file name.
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/Status/VidStatus/" + downloadImageFileName);
                // Asks the media scanner to index the new file so gallery and player apps can see
                // it.
                new SingleMediaScanner(VideoViewActivity.this, file);
                // ManagerDW reports downloads by video id; events for other videos are ignored so
                // a download started from another screen can't change this one.
                if (id.equals(currentVideo.getId())) {
                    updateDownloadState(downloadButton, playButton);
                    progressLayout.setVisibility(View.GONE);
                    shareDownloadLayout.setVisibility(View.VISIBLE);
                    whatsappShareButton.setEnabled(true);
                    downloadButton.setEnabled(true);
                    playButton.setEnabled(true);
                    // The pending share runs only if the file really exists; the branch taken
                    // follows the last value written to imageAction by a share button.
                    if (file.exists()) {
                        if (imageAction.equals("share")) {
                            sharingImage.generalShare(ImageStorage.getDownloadedImage(downloadImageFileName));
                        } else if (imageAction.equals("whatsapp")) {
                            sharingImage.whatsappShare(ImageStorage.getDownloadedImage(downloadImageFileName));
                        } else if (imageAction.equals("hike")) {
                            sharingImage.hikeShare(ImageStorage.getDownloadedImage(downloadImageFileName));
                        } else if (imageAction.equals("messagner")) {
                            sharingImage.fbmessagnerShare(ImageStorage.getDownloadedImage(downloadImageFileName));
                        } else if (imageAction.equals("instagram")) {
                            sharingImage.instagramShare(ImageStorage.getDownloadedImage(downloadImageFileName));
                        } else if (imageAction.equals("facebook")) {
                            sharingImage.facebookShare(ImageStorage.getDownloadedImage(downloadImageFileName));
                        }
                    }
                }
            }

            @Override
            public void onDownloadUpdate(String id, String filePath, int progress) {
                // While this video downloads, the progress row replaces the share row and the
                // share, download and play buttons are disabled until completion or cancel
                // re-enables them.
                if (id.equals(currentVideo.getId())) {
                    progressLayout.setVisibility(View.VISIBLE);
                    shareDownloadLayout.setVisibility(View.GONE);
                    whatsappShareButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                    playButton.setEnabled(false);
                    // Progress arrives as a percentage, so the bar is scaled 0 to 100; for example
                    // progress 42 fills 42 of 100.
                    downloadProgressBar.setMax(100);
                    downloadProgressBar.setProgress(progress);
                    downloadProgressBar.getProgress();
                }
            }
        });

    }

    @Override
    public void onCacheAvailable(File file, String url, int percents) {
        // The cache library reports percentages; only exactly 100 counts as fully cached.
        boolean fullyCached = percents == 100;
        setCachedState(fullyCached);
        Log.d("Log", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percents, file, url));
    }

    private void setCachedState(boolean cached) {
    }

    /**
     * Converts pixels to density-independent pixels by dividing by densityDpi over 160. For
     * example 300 px at 480 dpi gives 300 / (480 / 160) = 300 / 3 = 100 dp; the cast truncates any
     * fraction.
     */
    public static int convertPixelsToDp(int px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int dp = (int) (px / (metrics.densityDpi / 160f));
        return dp;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("myOri", "" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Fullscreen is cleared and FORCE_NOT_FULLSCREEN set so the status bar returns after
            // landscape.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams();
            // Height is width divided by 1.78, close to 16:9; for a 1080 px wide screen that is
            // 1080 / 1.78 = 606.7, truncated to 606 px.
            layoutParams.height = (int) (((double) displayMetrics.widthPixels) / 1.78);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams();
            Log.d("myOri", "sizeeee 2:");
            // Both dimensions set to MATCH_PARENT so the header with the player fills the
            // fullscreen window.
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a theme applied after inflation does not restyle
        // the views that already exist.
        theme();
        setContentView(R.layout.activity_video_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Reads the actionBarPopupTheme attribute from the current theme, defaulting to black; the
        // TypedArray is recycled right after, as the platform requires.
        TypedArray a = VideoViewActivity.this.obtainStyledAttributes(new int[]{R.attr.actionBarPopupTheme});
        actionBarPopupThemeRes = a.getResourceId(0, android.R.color.black);
        a.recycle();
        dislikeLayout = (LinearLayout) findViewById(R.id.LLdislike);
        likeLayout = (LinearLayout) findViewById(R.id.LLlike);
        dislikeCountText = (TextView) findViewById(R.id.txtdisliketext);
        likeCountText = (TextView) findViewById(R.id.txtliketext);
        dislikeIcon = (ImageView) findViewById(R.id.imgdislike);
        likeIcon = (ImageView) findViewById(R.id.imglike);
        scrollContainer = (LinearLayout) findViewById(R.id.layoutScrollContainer);
        // If any step in this block throws, the remaining setup is skipped silently, while
        // registerDownloadListener after the block still runs.
        try {
            noNetworkText = (TextView) findViewById(R.id.textView2);
            // NETWORK CHECKING
            noNetworkText.setVisibility(isNetworkConnected() ? View.GONE : View.VISIBLE);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            database = new Database(this);
            // The caller must put a ModelVideoList under "array"; without it the next line throws
            // and the rest of the setup inside the try is skipped.
            currentVideo = (ModelVideoList) getIntent().getSerializableExtra("array");
            likeCountText.setText(currentVideo.getLike());
            dislikeCountText.setText(currentVideo.getDislike());
            // Runs after the intent counts are set, so cached counts from an earlier like request
            // can override them.
            updateLikeState();
            try {
                String urlFileName = getFileName(currentVideo.getVideourl());
                // The extension is everything from the URL's last dot. For a video URL ending in
                // clip.mp4 and a name Song/One this gives .mp4 and then Song_One.mp4. A URL with
                // no dot throws here, which leaves downloadImageFileName empty.
                String extension = urlFileName.substring(urlFileName.lastIndexOf("."));
                // Slashes and backslashes in the name are replaced by underscores so the name
                // can't create subfolders under the download folder.
                downloadImageFileName = currentVideo.getName().replace('/', '_').replace('\\', '_') + extension;
            } catch (Exception e) {
            }


            sharingImage = new SharingImage(this);
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

            recyclerViewRelated = (RecyclerView) findViewById(R.id.recyclerViewRelated);
            recyclerViewRelated.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            // The related list scrolls horizontally; the vertical mLayoutManager built above is
            // not the one attached.
            recyclerViewRelated.setLayoutManager(horizontalLayoutManagaer);
            relatedVideoListAdapter = new RelatedVideoListAdapter(this, modelVideoListList);
            recyclerViewRelated.setAdapter(relatedVideoListAdapter);

            progressLayout = (LinearLayout) findViewById(R.id.layoutProgress);
            shareDownloadLayout = (RelativeLayout) findViewById(R.id.RRsharedownload);
            downloadProgressBar = (NumberProgressBar) findViewById(R.id.progressBarDownloadNumber);
            cancelDownloadButton = (ImageView) findViewById(R.id.imgCancelDownload);

            // On Lollipop and later the status bar color only takes effect when the window draws
            // system bar backgrounds and the translucent status flag is cleared, so both flags are
            // set before the color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            layoutHeaderContainer = findViewById(R.id.layoutHeaderContainer);

            downloadButton = (ImageView) findViewById(R.id.imgDownloadVideoDetails);
            playButton = (ImageView) findViewById(R.id.imgdownloadview);
            whatsappShareButton = (ImageView) findViewById(R.id.imgShareWhatsandroid);


            // Needs downloadImageFileName, so it comes after the file name is derived; it sets the
            // initial choice between download and play.
            updateDownloadState(downloadButton, playButton);
            jzVideoPlayer = (JZVideoPlayerStandard) findViewById(R.id.jzVideoPlayer);
            titleText = (TextView) findViewById(R.id.txtVideoTitleDetails);
            titleText.setText(currentVideo.getName().replace("_", " "));
            whatsappActionButton = (ImageView) findViewById(R.id.imgWhtasandroidAction);
            instagramActionButton = (ImageView) findViewById(R.id.imgInstragramAction);
            facebookActionButton = (ImageView) findViewById(R.id.imgFacebookAction);
            messengerActionButton = (ImageView) findViewById(R.id.imgMessengerAction);
            hikeActionButton = (ImageView) findViewById(R.id.imgHikeAction);
            shareActionButton = (ImageView) findViewById(R.id.imgShareAction);
            relatedProgressBar = (ProgressBar) findViewById(R.id.progressBarRelatednew);

            // Posting defers the measurement until the container has been laid out, so
            // getLocationOnScreen returns real coordinates.
            scrollContainer.post(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    int location[] = new int[2];
                    int y = 0;

                    scrollContainer.getLocationOnScreen(location);

                    y = location[1];
                    // Space from the container's top to the screen bottom; for a 1920 px tall
                    // display with the container at y 800 that is 1120 px, logged as 373 dp at 480
                    // dpi.
                    int height = displayMetrics.heightPixels - y;
                    Log.d("myDp", "" + convertPixelsToDp(height, getApplicationContext()));
                }
            });


            // NETWORK CHECKING
            relatedProgressBar.setVisibility(isNetworkConnected() ? View.VISIBLE : View.GONE);
            // Asks the server for statuses related by this video's tag and id; serverRequest
            // parses the reply into the related list.
            String url = "http://media.example/api/appversion_2/api.php?req=relatedstatus&statustype=videostatus&tag=" + currentVideo.getTag() + "&id=" + currentVideo.getId();
            serverRequest(url);

            cancelDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Delete
                    File fdelete = new File(Environment.getExternalStorageDirectory(), "Status/VidStatus/" + downloadImageFileName);
                    // Removes any partial file first, so updateDownloadState then shows the
                    // download button again.
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }
                    updateDownloadState(downloadButton, playButton);
                    // Preferance keeps the ManagerDW download id for each video id; 0 means no id
                    // was recorded, and then only the file is deleted and the layouts are not
                    // restored.
                    int downloadFileID = Preferance.getDownloadFileValue(VideoViewActivity.this, currentVideo.getId());
                    if (downloadFileID != 0)
                    {
                        ManagerDW.getInstance().cancleSpecifiedFile(downloadFileID);
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The notification id is the numeric video id, the same id the completion
                        // notification in downloadFileDownloadManager uses; a non-numeric id makes
                        // parseInt throw.
                        manager.cancel(Integer.parseInt(currentVideo.getId()));
                        Handler mHandler = new Handler();
                        // The layouts are restored 200 ms later on the main thread. If an
                        // onDownloadUpdate for this video is handled within that window it hides
                        // the share row again, and this runnable then shows it back.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                shareDownloadLayout.setVisibility(View.VISIBLE);
                                whatsappShareButton.setEnabled(true);
                                downloadButton.setEnabled(true);
                                playButton.setEnabled(true);
                            }
                        }, 200);
                    }
                }
            });


            // Spaces are encoded as %20 before the URLs go to the player and Picasso; other
            // characters are passed as they are.
            String imageUrl = currentVideo.getImgurl().replace(" ", "%20");
            String downloadableUrl = currentVideo.getVideourl().replace(" ", "%20");
            Log.e("getVideourl", downloadableUrl);
            // Sets the stream in normal windowed mode with an empty title; the Picasso call then
            // fills the player's thumbnail view, using the placeholder while loading and on error.
            jzVideoPlayer.setUp(downloadableUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            Picasso.with(this).load(imageUrl).fit().placeholder(R.drawable.video_placeholder).error(R.drawable.video_placeholder).into(jzVideoPlayer.thumbImageView);

            // Drives fullscreen from the sensor angle, but only when the system auto-rotate
            // setting is on. Going from portrait to landscape while a video plays enters
            // fullscreen; going back to portrait leaves it through JZVideoPlayer.backPress.
            // savedOrientation records the last side so each switch fires once.
            mOrEventListener = new OrientationEventListener(getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    //rotation lock is, setting in device is on or off
                    int rotation = 0;
                    try {
                        // Settings.System.ACCELEROMETER_ROTATION is 1 when auto-rotate is on; if
                        // the setting can't be read, rotation stays 0 and the listener does
                        // nothing.
                        rotation = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    //if rotation is on only
                    if (rotation == 1) {
                        // isPortrait treats angles below 45 or above 315 as portrait; for example
                        // 90 counts as landscape and 330 as portrait.
                        boolean currentOrientation = isPortrait(orientation);
                        if (currentOrientation == false && savedOrientation == 1) {// if landscape from portrait
                            savedOrientation = 0;

                            //check video view is playing and not already fullscreen
                            if (jzVideoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING && jzVideoPlayer.currentScreen != JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN) {
                                jzVideoPlayer.onEvent(JZUserAction.ON_ENTER_FULLSCREEN);
                                jzVideoPlayer.startWindowFullscreen();
                            }
                        } else if (currentOrientation == true && savedOrientation == 0) {// if portrait from landscape
                            savedOrientation = 1;
                            // Also runs on the first portrait reading after creation, since
                            // savedOrientation starts at 0.
                            JZVideoPlayer.backPress(); //return from full screen
                        }
                    }
                }
            };

            // Devices without an orientation sensor report false here and never get automatic
            // fullscreen.
            if (mOrEventListener.canDetectOrientation()) {
                mOrEventListener.enable();
            }
            // Shares through a specific app: without the storage permission it only asks for it,
            // and the tap must be repeated after granting. With permission it reports the share to
            // the server, prepares the share helper, then shares the file at once if it is already
            // downloaded, or records the target and starts a download whose completion callback
            // finishes the share.
            whatsappShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    } else {
                        sharingImage.inilizeOnShare(currentVideo);
                        String url1 = "http://media.example/api/appversion_2/api.php?req=sharestatus&statustype=videostatus&id=" + currentVideo.getId();
                        serverRequestVideoView(url1);

                        if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {

                            // ImageStorage looks for downloadImageFileName in the download folder;
                            // a file already there skips any new download.
                            if (ImageStorage.checkifImageExistsInDownload(downloadImageFileName)) {
                                sharingImage.whatsappShare(ImageStorage.getDownloadedImage(downloadImageFileName));


                            } else {
                                // This string must equal the one compared in the ManagerDW
                                // completion callback, or the download finishes without any share.
                                imageAction = "whatsapp";
                                String downloadableUrl = currentVideo.getVideourl();
                                downloadableUrl = downloadableUrl.replace(" ", "%20");
                                ManagerDW.getInstance().callDownload(VideoViewActivity.this, currentVideo.getId(), downloadableUrl, downloadImageFileName, currentVideo);


                            }
                        } else {
                            ActivityCompat.requestPermissions(VideoViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    }
                }

            });
            // Same flow as the share button above, reporting to the server before preparing the
            // share helper.
            whatsappActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    } else {
                        String url1 = "http://media.example/api/appversion_2/api.php?req=sharestatus&statustype=videostatus&id=" + currentVideo.getId();
                        serverRequestVideoView(url1);
                        sharingImage.inilizeOnShare(currentVideo);

                        if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {

                            if (ImageStorage.checkifImageExistsInDownload(downloadImageFileName)) {
                                sharingImage.whatsappShare(ImageStorage.getDownloadedImage(downloadImageFileName));


                            } else {
                                imageAction = "whatsapp";
                                String downloadableUrl = currentVideo.getVideourl();
                                downloadableUrl = downloadableUrl.replace(" ", "%20");
                                ManagerDW.getInstance().callDownload(VideoViewActivity.this, currentVideo.getId(), downloadableUrl, downloadImageFileName, currentVideo);

                            }
                        } else {
                            ActivityCompat.requestPermissions(VideoViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    }
                }

            });
            // Same permission-check, report, share-or-download flow, with the whole handler inside
            // a try so any exception is dropped and the tap simply does nothing.
            instagramActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VideoViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                        } else {

                            String url1 = "http://media.example/api/appversion_2/api.php?req=sharestatus&statustype=videostatus&id=" + currentVideo.getId();
                            serverRequestVideoView(url1);
                            sharingImage.inilizeOnShare(currentVideo);

                            if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                if (ImageStorage.checkifImageExistsInDownload(downloadImageFileName)) {
                                    sharingImage.instagramShare(ImageStorage.getDownloadedImage(downloadImageFileName));


                                } else {
                                    // The target string is read back when the download completes;
                                    // it must match the comparison in registerDownloadListener
                                    // exactly.
                                    imageAction = "instagram";
                                    String downloadableUrl = currentVideo.getVideourl();
                                    downloadableUrl = downloadableUrl.replace(" ", "%20");
                                    ManagerDW.getInstance().callDownload(VideoViewActivity.this, currentVideo.getId(), downloadableUrl, downloadImageFileName, currentVideo);

                                }
                            } else {
                                ActivityCompat.requestPermissions(VideoViewActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }

                        }
                    } catch (Exception e) {

                    }
                }

            });
            // Same flow for another share target, with a different target string stored in
            // imageAction when a download is needed.
            facebookActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VideoViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                        } else {
                            String url1 = "http://media.example/api/appversion_2/api.php?req=sharestatus&statustype=videostatus&id=" + currentVideo.getId();
                            serverRequestVideoView(url1);
                            sharingImage.inilizeOnShare(currentVideo);

                            if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                if (ImageStorage.checkifImageExistsInDownload(downloadImageFileName)) {
                                    sharingImage.facebookShare(ImageStorage.getDownloadedImage(downloadImageFileName));


                                } else {
                                    imageAction = "facebook";
                                    String downloadableUrl = currentVideo.getVideourl();
                                    downloadableUrl = downloadableUrl.replace(" ", "%20");
                                    ManagerDW.getInstance().callDownload(VideoViewActivity.this, currentVideo.getId(), downloadableUrl, downloadImageFileName, currentVideo);

                                }
                            } else {
                                ActivityCompat.requestPermissions(VideoViewActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }

                        }

                    } catch (Exception e) {

                    }
                }

            });
            // Same flow; the stored target string has to stay identical to the one compared in the
            // completion callback, spelling included.
            messengerActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VideoViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                        } else {
                            String url1 = "http://media.example/api/appversion_2/api.php?req=sharestatus&statustype=videostatus&id=" + currentVideo.getId();
                            serverRequestVideoView(url1);

                            sharingImage.inilizeOnShare(currentVideo);

                            if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                if (ImageStorage.checkifImageExistsInDownload(downloadImageFileName)) {
                                    sharingImage.fbmessagnerShare(ImageStorage.getDownloadedImage(downloadImageFileName));


                                } else {

                                    imageAction = "messagner";
                                    String downloadableUrl = currentVideo.getVideourl();
                                    downloadableUrl = downloadableUrl.replace(" ", "%20");
                                    ManagerDW.getInstance().callDownload(VideoViewActivity.this, currentVideo.getId(), downloadableUrl, downloadImageFileName, currentVideo);

                                }
                            } else {
                                ActivityCompat.requestPermissions(VideoViewActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }


                        }
                    } catch (Exception e) {

                    }
                }

            });
            // Same flow for another share target, wrapped in a try like the handlers above.
            hikeActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VideoViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                        } else {

                            String url1 = "http://media.example/api/appversion_2/api.php?req=sharestatus&statustype=videostatus&id=" + currentVideo.getId();
                            serverRequestVideoView(url1);
                            sharingImage.inilizeOnShare(currentVideo);

                            if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                if (ImageStorage.checkifImageExistsInDownload(downloadImageFileName)) {
                                    sharingImage.hikeShare(ImageStorage.getDownloadedImage(downloadImageFileName));


                                } else {
                                    imageAction = "hike";
                                    String downloadableUrl = currentVideo.getVideourl();
                                    downloadableUrl = downloadableUrl.replace(" ", "%20");
                                    ManagerDW.getInstance().callDownload(VideoViewActivity.this, currentVideo.getId(), downloadableUrl, downloadImageFileName, currentVideo);

                                }
                            } else {
                                ActivityCompat.requestPermissions(VideoViewActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }


                        }

                    } catch (Exception e) {

                    }
                }

            });
            // Same flow, but the share target is the generic share helper call, and the stored
            // string is "share".
            shareActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VideoViewActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                        } else {

                            String url1 = "http://media.example/api/appversion_2/api.php?req=sharestatus&statustype=videostatus&id=" + currentVideo.getId();
                            serverRequestVideoView(url1);
                            sharingImage.inilizeOnShare(currentVideo);

                            if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                if (ImageStorage.checkifImageExistsInDownload(downloadImageFileName)) {
                                    sharingImage.generalShare(ImageStorage.getDownloadedImage(downloadImageFileName));


                                } else {
                                    imageAction = "share";
                                    String downloadableUrl = currentVideo.getVideourl();
                                    downloadableUrl = downloadableUrl.replace(" ", "%20");
                                    ManagerDW.getInstance().callDownload(VideoViewActivity.this, currentVideo.getId(), downloadableUrl, downloadImageFileName, currentVideo);

                                }
                            } else {
                                ActivityCompat.requestPermissions(VideoViewActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }

                        }

                    } catch (Exception e) {

                    }
                }

            });

            // Without the storage permission this only asks for it. With it, the tap reports a
            // download to the server and, if the file is not already saved and a network is
            // available, shows the progress row, disables the buttons and starts a ManagerDW
            // download.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(VideoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VideoViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    } else {

                        // This report uses the download request type, not the share type sent by
                        // the share buttons.
                        String url1 = "http://media.example/api/appversion_2/api.php?req=downlodsstatus&statustype=videostatus&id=" + currentVideo.getId();
                        serverRequestVideoView(url1);
                        sharingImage.inilizeOnShare(currentVideo);

                        // An existing file skips the download, but the request above and the toast
                        // below still happen.
                        if (!ImageStorage.checkifImageExistsInDownload(downloadImageFileName)) {

                            // NETWORK CHECKING
                            if (isNetworkConnected()) {
                                progressLayout.setVisibility(View.VISIBLE);
                                shareDownloadLayout.setVisibility(View.GONE);
                                whatsappShareButton.setEnabled(false);
                                downloadButton.setEnabled(false);
                                playButton.setEnabled(false);
                                ManagerDW.getInstance().callDownload(VideoViewActivity.this, currentVideo.getId(), currentVideo.getVideourl().replace(" ", "%20"), downloadImageFileName, currentVideo);

                            } else
                                Toast.makeText(VideoViewActivity.this, "No Network Present", Toast.LENGTH_LONG).show();
                        }

                        // Shown on every permitted tap, including when the file already exists or
                        // when there is no network.
                        Toast.makeText(VideoViewActivity.this, "Download Process", Toast.LENGTH_SHORT).show();

                    }


                }

            });
            // Opens the downloaded file in another app through a content URI from FileProvider,
            // since the file path itself is not handed to the other app.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent();

                        File file = new File(Environment.getExternalStorageDirectory()
                                , "/Status/VidStatus/" + downloadImageFileName);

                        File newFile = new File(file.toString());
                        // The authority string has to match a provider declared for this package,
                        // otherwise getUriForFile throws and the outer catch drops the tap.
                        Uri outputFileUri = FileProvider.getUriForFile(getApplicationContext(),
                                "com.lanvedor.video.status.downloader.provider",
                                newFile);
                        intent.setAction(Intent.ACTION_VIEW);
                        // Grants the receiving app read access to the content URI; without it the
                        // player app could not open the file.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The type is always video/mp4, whatever extension the downloaded file
                        // has.
                        intent.setDataAndType(outputFileUri, "video/mp4");

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // zero apps can handle the Intent
                            Toast.makeText(VideoViewActivity.this, "No any suitable app found to play video", Toast.LENGTH_LONG).show();
                        }

                        Log.d("ddddddddddd", file + "");
                    } catch (Exception e) {

                    }
                }

            });
            // Recomputes the download and play buttons after all listeners are set, using the same
            // file check as before.
            updateDownloadState(downloadButton, playButton);
            // Toggles the dislike. Removing a dislike sends dislike -1 and like 0. Adding one
            // sends dislike 1, and if the video was liked it also clears that like and sends like
            // -1. The server's reply then updates the counts.
            dislikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Defaults describe adding a dislike with no like change; the branches below
                    // overwrite them for the other cases.
                    int dislike = 1, like = 0;
                    Log.e(TAG, "theme no : " + theme);
                    if (Preferance.getdisLike(VideoViewActivity.this, currentVideo.getId())) {
                        Preferance.setDisLike(VideoViewActivity.this, currentVideo.getId(), false);
                        dislikeIcon.setColorFilter(ContextCompat.getColor(VideoViewActivity.this, R.color.dark), PorterDuff.Mode.MULTIPLY);
                        dislike = -1;
                    } else {
                        Preferance.setDisLike(VideoViewActivity.this, currentVideo.getId(), true);
                        dislikeIcon.setColorFilter(ContextCompat.getColor(VideoViewActivity.this, colors[theme]), PorterDuff.Mode.MULTIPLY);
                        if (Preferance.getLike(VideoViewActivity.this, currentVideo.getId())) {
                            Preferance.setLike(VideoViewActivity.this, currentVideo.getId(), false);
                            likeIcon.setColorFilter(ContextCompat.getColor(VideoViewActivity.this, R.color.dark), PorterDuff.Mode.MULTIPLY);
                            like = -1;
                        }

                    }
                    // The deltas go in the query string; for example adding a dislike to a liked
                    // video sends like -1 and dislike 1.
                    String urlLike = "http://media.example/api/appversion_2/api.php?req=statuslike&id=" + currentVideo.getId() + "&like=" + like + "&dislike=" + dislike;
                    serverRequestLike(urlLike);
                }
            });

            // Mirror of the dislike handler: removing a like sends like -1, adding one sends like
            // 1, and adding clears an existing dislike with dislike -1.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: the video is disliked and the user taps like, so like stays 1 and
                    // the inner branch sets dislike to -1, both flags flip, and both icons are
                    // retinted.
                    int dislike = 0, like = 1;
                    if (Preferance.getLike(VideoViewActivity.this, currentVideo.getId())) {
                        Preferance.setLike(VideoViewActivity.this, currentVideo.getId(), false);
                        likeIcon.setColorFilter(ContextCompat.getColor(VideoViewActivity.this, R.color.dark), PorterDuff.Mode.MULTIPLY);
                        like = -1;
                    } else {
                        Preferance.setLike(VideoViewActivity.this, currentVideo.getId(), true);
                        likeIcon.setColorFilter(ContextCompat.getColor(VideoViewActivity.this, colors[theme]), PorterDuff.Mode.MULTIPLY);
                        if (Preferance.getdisLike(VideoViewActivity.this, currentVideo.getId())) {
                            Preferance.setDisLike(VideoViewActivity.this, currentVideo.getId(), false);
                            dislikeIcon.setColorFilter(ContextCompat.getColor(VideoViewActivity.this, R.color.dark), PorterDuff.Mode.MULTIPLY);
                            dislike = -1;
                        }

                    }
                    String urlLike = "http://media.example/api/appversion_2/api.php?req=statuslike&id=" + currentVideo.getId() + "&like=" + like + "&dislike=" + dislike;
                    serverRequestLike(urlLike);
                }
            });

        } catch (Exception e) {

        }
        // Outside the try so the listener is registered even when part of the setup failed.
        registerDownloadListener();
    }

    /**
     * The sensor angle runs from 0 to 359 degrees; portrait is the 90-degree band around 0, with
     * 44 and 316 counted as portrait and 45 and 315 as landscape.
     */
    private boolean isPortrait(int angleInDegrees) {
        return (angleInDegrees < 45 || angleInDegrees > 315);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.clearSavedProgress(getApplicationContext(), null);
        if (mOrEventListener != null) {
            mOrEventListener.disable();
        }
        // Another screen may have set its own listener since; only this screen's is cleared.
        if (ManagerDW.downloadStatusIndicationInterface == downloadListener) {
            // Clearing the slot stops ManagerDW from calling into a destroyed activity's views.
            ManagerDW.setDownloadStatusIndicationInterface(null);
        }
    }

    @Override
    public void onPause() {
        // Releases every player when the screen leaves the foreground, so playback stops.
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDownloadComplete(int id) {
    }

    @Override
    public void onDownloadFailed(int id, int errorCode, String errorMessage) {

    }

    @Override
    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
    }

    //to check network connection
    private boolean isNetworkConnected() {
        // Only checks that an active network exists; it says nothing about whether the server is
        // reachable.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Returns the text after the last slash, or an empty string for URLs of 4 characters or fewer.
     * A URL ending in videos/clip.mp4 gives clip.mp4; a string with no slash is returned whole,
     * since lastIndexOf gives -1 and the substring starts at 0.
     */
    String getFileName(String url) {
        String fName = "";
        if (url.length() > 4)
            try {
                fName = url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
            }

        return fName;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerDownloadListener();
    }

    /**
     * Downloads the video straight through ThinDownloadManager instead of ManagerDW, showing a
     * progress notification, the in-screen progress row, and a completion notification that
     * reopens this video. Completion performs the pending share from imageAction and refreshes the
     * download and play buttons.
     */
    private void downloadFileDownloadManager(String urlToDownload) {

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyBuilder = new NotificationCompat.Builder(this);
        mNotifyBuilder.setContentTitle("Picture Download")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.image_roteate);
        // Creates the download folder through ImageStorage before the request is queued.
        ImageStorage.createDir();

        progressLayout.setVisibility(View.VISIBLE);
        shareDownloadLayout.setVisibility(View.GONE);
        whatsappShareButton.setEnabled(false);
        downloadButton.setEnabled(false);
        playButton.setEnabled(false);
        Uri downloadUri = Uri.parse(urlToDownload);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
        File filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/Status/VidStatus/");

        // The destination is the folder path plus the derived file name, the same location the
        // other handlers check.
        Uri destinationUri = Uri.parse(filepath + "/" + downloadImageFileName);

        // The video id goes in as download context, the retry policy is the library default, and
        // the priority is low.
        DownloadRequest request = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.LOW)
                .setRetryPolicy(retryPolicy)
                .setDownloadContext(currentVideo.getId()) //Optional
                .setDownloadListener(new DownloadStatusListener() {

                    @Override
                    public void onDownloadComplete(int i) {
                        // Restores the share row and buttons, then resets the bar to 0 so the next
                        // download starts empty.
                        progressLayout.setVisibility(View.GONE);
                        shareDownloadLayout.setVisibility(View.VISIBLE);
                        downloadProgressBar.setMax(0);
                        downloadProgressBar.setProgress(0);
                        whatsappShareButton.setEnabled(true);
                        downloadButton.setEnabled(true);
                        playButton.setEnabled(true);


                        File file = new File(Environment.getExternalStorageDirectory()
                                + "/Status/VidStatus/" + downloadImageFileName);
                        new SingleMediaScanner(VideoViewActivity.this, file);
                        // The pending share here looks up the file by the URL's own file name, not
                        // by downloadImageFileName as the ManagerDW callback does.
                        String urlFileName = getFileName(currentVideo.getVideourl());

                        if (ImageStorage.checkifImageExistsInDownload(urlFileName)) {
                            if (imageAction.equals("share")) {
                                sharingImage.generalShare(ImageStorage.getDownloadedImage(urlFileName));
                            } else if (imageAction.equals("whatsapp")) {
                                sharingImage.whatsappShare(ImageStorage.getDownloadedImage(urlFileName));
                            } else if (imageAction.equals("hike")) {
                                sharingImage.hikeShare(ImageStorage.getDownloadedImage(urlFileName));
                            } else if (imageAction.equals("messagner")) {
                                sharingImage.fbmessagnerShare(ImageStorage.getDownloadedImage(urlFileName));
                            } else if (imageAction.equals("instagram")) {
                                sharingImage.instagramShare(ImageStorage.getDownloadedImage(urlFileName));
                            } else if (imageAction.equals("facebook")) {
                                sharingImage.facebookShare(ImageStorage.getDownloadedImage(urlFileName));
                            }
                        }
                        // The current time makes the action, the data and the request code unique,
                        // so each completion notification gets its own PendingIntent instead of
                        // reusing an earlier one.
                        long when = System.currentTimeMillis();
                        Intent intent = new Intent(VideoViewActivity.this, VideoViewActivity.class);
                        intent.setAction("myString" + when);
                        intent.setData(Uri.parse("mystring" + when));
                        intent.putExtra("array", currentVideo);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Removes this app's notifications, including the progress notification
                        // posted with id 0, before the completion notice is shown.
                        mNotifyManager.cancelAll();
                        // FLAG_UPDATE_CURRENT puts the current video extras into the
                        // PendingIntent; tapping it reopens this video's screen.
                        final PendingIntent pIntent = PendingIntent.getActivity(VideoViewActivity.this, (int) when, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(VideoViewActivity.this);
                        builder.setContentTitle("" + currentVideo.getName())
                                .setContentText("Download complete")
                                .setSmallIcon(R.drawable.ic_notication)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                .setContentIntent(pIntent)
                                .setProgress(0, 0, false)
                                .setAutoCancel(true);
                        NotificationManager notificationManager1 =
                                (NotificationManager)
                                        getSystemService(Context.NOTIFICATION_SERVICE);
                        // Uses the numeric video id as the notification id, so the cancel button
                        // can remove it with the same id.
                        notificationManager1.notify(Integer.parseInt(currentVideo.getId()), builder.build());
                        updateDownloadState(downloadButton, playButton);
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes,
                                           int progress) {
                        // Mirrors the percentage in the in-screen bar and in the progress
                        // notification, which always uses id 0.
                        downloadProgressBar.setMax(100);
                        downloadProgressBar.setProgress(progress);
                        downloadProgressBar.getProgress();
                        mNotifyBuilder.setProgress(100, progress, false);
                        mNotifyManager.notify(0, mNotifyBuilder.build());
                    }
                });

        // A new manager with a pool of 10 threads is created on every call.
        ThinDownloadManager downloadManager1 = new ThinDownloadManager(10);
        // The request is queued only when the manager reports no download under the numeric video
        // id.
        if (downloadManager1.query(Integer.parseInt(currentVideo.getId())) == ThinDownloadManager.STATUS_NOT_FOUND) {
            downloadId1 = downloadManager1.add(request);
        }
    }

    /**
     * Reads the saved theme index from the "VALUES" preferences, defaulting to 3, and hands it to
     * MYPlayerUtility.settingTheme; onCreate calls it before setContentView.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);

        MYPlayerUtility.settingTheme(VideoViewActivity.this, theme);

    }

    /**
     * Receives the result of the storage permission requests made by the buttons. A grant does
     * nothing further, so the user repeats the tap; a denial or an empty result shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty result array happens when the request is interrupted; it is treated
                // like a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {

                    Toast.makeText(this, "We Need Permission to this action", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Loads related videos. It returns early when Helper reports no network, shows the spinner,
     * and on success parses a JSON object whose "data" array becomes ModelVideoList rows appended
     * to the adapter's list.
     */
    public void serverRequest(String url) {

        try {
            if (url == "")
                return;

            Helper.getInstance().customeLog("Restorent", url);

            // Helper's network check runs before the spinner is shown, so an offline device leaves
            // the spinner as onCreate set it.
            if (!Helper.getInstance().isNetworkAvailable(this))
                return;

            if (isNetworkConnected()) {
                relatedProgressBar.setVisibility(View.VISIBLE);
            }

            RequestHandlerUpdate4.getInstance().makeRequest(url, new RequestListener4() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {

                    // The spinner is hidden as soon as any reply arrives, whether or not it has
                    // data.
                    relatedProgressBar.setVisibility(View.GONE);

                    Helper.getInstance().customeLog("Res ", res.toString());

                    if (res.toString() == "") {
                        return;
                    }
                    try {
                        JSONArray dataArray = null;
                        // Invalid JSON throws here; the exception is caught below and logged, and
                        // no rows are added.
                        JSONObject resObject = new JSONObject(res);
                        if (resObject.has("data")) {
                            dataArray = new JSONArray();
                            if (resObject.has("data")) {
                                dataArray = resObject.getJSONArray("data");
                            }
                            ArrayList<ModelVideoList> videoLists = new ArrayList<ModelVideoList>();

                            for (int i = 0; i < dataArray.length(); i++) {
                                ModelVideoList video = new ModelVideoList();
                                JSONObject object = dataArray.getJSONObject(i);

                                String id = "";
                                String name = "";
                                String imgurl = "";
                                String videourl = "";
                                String tag = "";
                                String downloads = "";
                                String view = "";
                                String share = "";
                                String status = "";
                                String datetime = "";
                                String like = "";
                                String dislike = "";

                                // Each field defaults to an empty string when its key is missing,
                                // so a partial object still yields a row.
                                if (object.has("id"))
                                    id = object.getString("id");
                                if (object.has("name"))
                                    name = object.getString("name");
                                if (object.has("imgurl"))
                                    imgurl = object.getString("imgurl");
                                if (object.has("videourl"))
                                    videourl = object.getString("videourl");
                                if (object.has("tag"))
                                    tag = object.getString("tag");
                                if (object.has("downloads"))
                                    downloads = object.getString("downloads");
                                if (object.has("view"))
                                    view = object.getString("view");
                                if (object.has("share"))
                                    share = object.getString("share");
                                if (object.has("status"))
                                    status = object.getString("status");
                                if (object.has("datetime"))
                                    datetime = object.getString("datetime");
                                if (object.has("like"))
                                    like = object.getString("like");
                                if (object.has("dislike"))
                                    dislike = object.getString("dislike");

                                video.setId(id);
                                video.setName(name);
                                video.setImgurl(imgurl);
                                video.setVideourl(videourl);
                                video.setTag(tag);
                                video.setDownloads(downloads);
                                video.setView(view);
                                video.setShare(share);
                                video.setStatus(status);
                                video.setDatetime(datetime);
                                video.setLike(like);
                                video.setDislike(dislike);
                                videoLists.add(video);
                            }
                            // Rows are appended, never replaced, and the adapter refresh shows
                            // them.
                            modelVideoListList.addAll(videoLists);
                            relatedVideoListAdapter.notifyDataSetChanged();

                            // After an empty "data" array the list is still empty, so the user
                            // gets a toast saying no related videos were found.
                            if (modelVideoListList.isEmpty()) {
                                relatedProgressBar.setVisibility(View.GONE);
                                Toast.makeText(VideoViewActivity.this, "No any related videos", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sends a like or dislike change and applies the counts returned by the server to the labels,
     * the current model and the per-video cache in Preferance.
     */
    public void serverRequestLike(String url) {

        if (url == "")
            return;

        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please Wait...");

        // Without a network the request is never sent, while the icon and preference changes
        // already made by the tap stay.
        if (!Helper.getInstance().isNetworkAvailable(this))
            return;


        RequestHandlerNew.getInstance().makeRequest(url, new RequestListenerNew() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {

                if (res.toString() == "") {
                    return;
                } else {
                    try {
                        // Reading the "sucess" key makes a reply without it throw, so the counts
                        // below are applied only when it is present.
                        res.getString("sucess");
                        String likeCount = res.getString("like_count");
                        String dislikeCount = res.getString("dislike_count");

                        likeCountText.setText(likeCount);
                        dislikeCountText.setText(dislikeCount);

                        // The model is updated too, so the counts match what a later screen
                        // receives from it.
                        currentVideo.setLike(likeCount);
                        currentVideo.setDislike(dislikeCount);

                        // These cached counts are what updateLikeState shows the next time this
                        // video is opened.
                        Preferance.setLastDisLike(VideoViewActivity.this, currentVideo.getId(), dislikeCount);
                        Preferance.setLastLike(VideoViewActivity.this, currentVideo.getId(), likeCount);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reports a view, share or download to the server; the reply is only logged and read for its
     * "sucess" key, so nothing on screen changes.
     */
    public void serverRequestVideoView(String url) {


        try {
            if (url == "")
                return;

            Helper.getInstance().customeLog("REGISTER", url);
            if (!Helper.getInstance().isNetworkAvailable(this))
                return;
            RequestHandlerUpdate.getInstance().makeRequest(url, new RequestListenerUpdate() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {

                    Helper.getInstance().customeLog("Res ", "Data" + res.toString());

                    if (res.toString() == "") {
                        return;
                    } else {
                        try {

                            // A missing key throws and is logged; the caller is never told.
                            res.getString("sucess");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Adapter for the horizontal related list. A null entry shows a progress row and every other
     * entry a thumbnail card that opens either an external link or a new VideoViewActivity.
     */
    public class RelatedVideoListAdapter extends RecyclerView.Adapter<RelatedVideoListAdapter.MainViewHolder> {

        Activity activity;
        private ArrayList<ModelVideoList> modelVideoLists;
        private Context mContext;
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        /**
         * The context must be an Activity because it is cast here and later used to inflate rows
         * and start activities.
         */
        public RelatedVideoListAdapter(Context mContext, ArrayList<ModelVideoList> modelVideoLists) {
            this.activity = (Activity) mContext;
            this.modelVideoLists = modelVideoLists;
        }

        /**
         * Takes the text after the last slash. Unlike the activity's getFileName it has no length
         * check, and a null URL is caught and gives an empty string.
         */
        String getFileName(String url) {
            String fName = "";
            try {
                fName = url.substring(url.lastIndexOf('/') + 1);

            } catch (Exception e) {

            }
            return fName;
        }

        /**
         * Keeps everything up to and including the last slash; img/a.jpg gives img/, and a string
         * with no slash gives an empty prefix.
         */
        String getUrlPrefix(String url) {
            String prefix = "";
            try {
                prefix = url.substring(0, url.lastIndexOf('/') + 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return prefix;
        }

        /**
         * Null entries count as progress rows, so adding null to the list shows a spinner cell.
         */
        @Override
        public int getItemViewType(int position) {
            ModelVideoList item = modelVideoLists.get(position);
            return item != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public RelatedVideoListAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int i) {

            RecyclerView.ViewHolder viewHolder = null;

            switch (i) {
                case VIEW_PROG:
                    viewHolder = new ProgressViewHolder(LayoutInflater.from(activity).inflate(R.layout.spical_screen_progress, parent, false));
                    break;
                case VIEW_ITEM:
                    viewHolder = new ItemViewHeader(LayoutInflater.from(activity).inflate(R.layout.list_item_grid_video, parent, false));
                    break;
            }

            // Both holder types extend MainViewHolder, so the cast works for both view types.
            return (RelatedVideoListAdapter.MainViewHolder) viewHolder;
        }

        @Override
        public void onBindViewHolder(RelatedVideoListAdapter.MainViewHolder viewHolder, final int position) {

            // Progress rows need no binding; only item rows get a title, thumbnail and click
            // handler.
            if (viewHolder.getItemViewType() == VIEW_ITEM) {
                final ModelVideoList video = modelVideoLists.get(position);
                ItemViewHeader myholder = (ItemViewHeader) viewHolder;

                myholder.txtVideoTitle.setText(video.getName().replace("_", " "));
                RoundedTransformation transformation = new RoundedTransformation(15, 5);

                // The thumbnail name is built from the encoded URL. A URL ending in img/a b.jpg
                // becomes img/a%20b.jpg and then img/200x200_a%20b.jpg, with rounded corners
                // applied by RoundedTransformation.
                String thumbnailUrl = video.getImgurl().replace(" ", "%20");
                // load the 200x200 thumbnail stored next to the original image
                try {
                    Picasso.with(activity).load(getUrlPrefix(thumbnailUrl) + "200x200_" + getFileName(thumbnailUrl))
                            .placeholder(R.drawable.video_placeholder).error(R.drawable.video_placeholder).fit()
                            .transform(transformation).into(myholder.thumbnailView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                myholder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status "3" marks an entry whose tag holds a link. The tap reports a
                        // download for that id and opens the tag with ACTION_VIEW in another app
                        // instead of this screen.
                        if (video.getStatus().equals("3")) {

                            String url = "http://media.example/api/appversion_2/api.php?req=downlodsstatus&statustype=videostatus&id=" + video.getId();
                            serverRequestVideoView(url);
                            String findUrl = video.getTag();
                            Intent implicit = new Intent(Intent.ACTION_VIEW);
                            implicit.setData(Uri.parse(findUrl));
                            activity.startActivity(implicit);

                        } else {
                            // Any other status opens this same activity for the chosen video,
                            // passing the model under "array" and its list position.
                            Intent intent = new Intent(activity, VideoViewActivity.class);
                            intent.putExtra("array", modelVideoLists.get(position));
                            intent.putExtra("position", position);
                            activity.startActivity(intent);
                        }
                        activity.overridePendingTransition(-300, -300);

                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return modelVideoLists.size();
        }

        /**
         * Common base type so onCreateViewHolder can return either holder kind.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {

            public MainViewHolder(View view) {
                super(view);
            }
        }


        /**
         * Holds the title, thumbnail and clickable container of one related-video card.
         */
        public class ItemViewHeader extends RelatedVideoListAdapter.MainViewHolder {
            public TextView txtVideoTitle;
            ImageView thumbnailView;
            LinearLayout itemLayout;


            public ItemViewHeader(View view) {
                super(view);

                this.txtVideoTitle = (TextView) view.findViewById(R.id.txtVideoTitle);
                this.thumbnailView = (ImageView) view.findViewById(R.id.imgThumbVideo);
                this.itemLayout = (LinearLayout) view.findViewById(R.id.layoutItemClicked);
            }
        }

        /**
         * Holder for the spinner row shown for null entries.
         */
        public class ProgressViewHolder extends RelatedVideoListAdapter.MainViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View view) {
                super(view);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }

    }


}
