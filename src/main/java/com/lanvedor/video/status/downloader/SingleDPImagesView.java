/*
 * Shows image statuses one per page in a swipeable pager, and lets the user like, download, view
 * and share each one. The list arrives in the intent as "arraystatus" and backs the pager adapter.
 * Paging fields from the extras decide when reaching the last loaded item fetches the next server
 * page, whose items are appended to the same list. The field position follows the pager and is
 * read by the button handlers and by DownloadFile. A share button stores its target in imageAction
 * before starting a download, and the download's completion step reads it to run that share.
 */
package com.lanvedor.video.status.downloader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanvedor.video.status.downloader.dpimagefragment.SingleDPIMAGEFragment;
import com.lanvedor.video.status.downloader.model.GSTextStatus;
import com.lanvedor.video.status.downloader.support.DPImageStorage;
import com.lanvedor.video.status.downloader.support.DPSharingImage;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate;
import com.lanvedor.video.status.downloader.support.RequestListenerUpdate;
import com.lanvedor.video.status.downloader.support.SessionManager;
import com.lanvedor.video.status.downloader.support.SingleMediaScanner;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for all ten buttons wired in initialize; onClick tells them
 * apart by view id and acts on the status at the current position.
 */
public class SingleDPImagesView extends AppCompatActivity implements View.OnClickListener {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * "0" means no category, and the paging URL then carries no category_id value.
     */
    private String categoryID = "0";
    /**
     * page, total_rec and limit start from the intent extras and are replaced by each server
     * response; more items are fetched only while total_rec > limit * page.
     */
    private int page = 0;
    private int total_rec = 0;
    private int limit = 0;
    /**
     * Index into arrayListSMS of the page on screen, set from the "position" extra and then by
     * onPageSelected.
     */
    private int position = 0;

    /**
     * Fixed prefix; URL is rebuilt from it on every fetch, so parameters from an earlier page
     * never pile up.
     */
    private String fixUrl = "https://api.example/status/appversion_2/api.php?req=statuslist&statustype=imagestatus&";

    private String URL = "https://api.example/status/appversion_2/api.php?req=statuslist&statustype=imagestatus&";

    private ProgressDialog pDialog;
    /**
     * Backs SectionsPagerAdapter; items are only ever appended, so indexes already shown stay
     * valid.
     */
    private ArrayList<GSTextStatus> arrayListSMS;
    private SessionManager sessionManager;

    /**
     * Image URL handed to the DownloadFile task started by the latest button tap.
     */
    private String imagePath = "";
    /**
     * One of "share", "whatsapp", "fbmessanger" or "facebook", or "" for a plain download. It
     * tells onDownloadComplete which share to run once the file is on disk.
     */
    private String imageAction = "";


    private ImageButton ibtnpriv,ibtnfavourite,ibtnlike,ibtnnext,ibtnengigernalshare,ibtnengwhatsup,ibtnengimessanger,ibfacebook;
    private TextView txtlike,txtpos,txttotal;
    private ImageButton imgdownload,imgdownloadview;
    /**
     * Created in onCreate; every share and download branch calls inilizeOnShare on it with the
     * current status before sharing.
     */
    DPSharingImage shareHelper;
private String TAG="SingleDPImagesView";

    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String Position = "Positionkey";

    private SharedPreferences sharedPreference;
    public static final String Like = "LikeKey";

    private String count_like;
private GoogleAds googleAds;

    private SharedPreferences sharedPreferences;
    /* Int Theme */
    private int theme;

    /**
     * Must run after setContentView, because it looks up views. The intent must carry a non-empty
     * "arraystatus" list: addAll of null throws, and so does get(position) on an empty list.
     */
    private void initialize() {
        sessionManager = new SessionManager(SingleDPImagesView.this);
        arrayListSMS = new ArrayList<>();

        // The adapter reads arrayListSMS through getCount, so it can be attached while the list is
        // still empty.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        ArrayList<GSTextStatus> getList=(ArrayList<GSTextStatus>)getIntent().getSerializableExtra("arraystatus");

        arrayListSMS.addAll(getList);

        // Without this call the pager would still report the count it had when the list was empty.
        mSectionsPagerAdapter.notifyDataSetChanged();

        ibtnpriv = (ImageButton) findViewById(R.id.ibtnpriv);
        ibtnfavourite = (ImageButton) findViewById(R.id.ibtnfavourite);
        ibtnlike = (ImageButton) findViewById(R.id.ibtnlike);
        ibtnnext = (ImageButton) findViewById(R.id.ibtnnext);
        ibtnengigernalshare = (ImageButton) findViewById(R.id.ibtnengigernalshare);
        ibtnengwhatsup = (ImageButton) findViewById(R.id.ibtnengwhatsup);
        ibtnengimessanger = (ImageButton) findViewById(R.id.ibtnengimessanger);
        ibfacebook = (ImageButton) findViewById(R.id.ibfacebook);

        imgdownload = (ImageButton) findViewById(R.id.imgdownload);
        imgdownloadview = (ImageButton) findViewById(R.id.imgdownloadview);

        txtlike = (TextView) findViewById(R.id.txtlike);
        txtpos = (TextView) findViewById(R.id.txtpos);
        txttotal = (TextView) findViewById(R.id.txttotal);

        ibtnpriv.setOnClickListener(SingleDPImagesView.this);
        ibtnfavourite.setOnClickListener(this);
        ibtnlike.setOnClickListener(this);
        ibtnnext.setOnClickListener(this);
        ibtnengigernalshare.setOnClickListener(this);
        ibtnengwhatsup.setOnClickListener(this);
        ibtnengimessanger.setOnClickListener(this);
        ibfacebook.setOnClickListener(this);
        imgdownload.setOnClickListener(this);
        imgdownloadview.setOnClickListener(this);

        // position is still 0 here; onCreate reads the "position" extra afterwards and shows that
        // item again.
        showStatus(arrayListSMS.get(position));

    }

    /**
     * Refreshes the counters, like icon and download buttons for one status. updateDownloadState
     * looks the item up by position rather than using the argument, so position must already point
     * at it. txtpos shows the item's own s_count, not its index.
     */
    void showStatus(GSTextStatus gsTextStatus){
        Log.e(TAG,"gsTextStatus.getView() "+gsTextStatus.getView());
        txttotal.setText("" + total_rec);
        txtpos.setText("" + gsTextStatus.getS_count());
        txtlike.setText(gsTextStatus.getView() + " Liked");
        setLike(gsTextStatus.getId());
        markViewed(gsTextStatus.getId());
        updateDownloadState(imgdownload, imgdownloadview);
        Log.d("page","page :"+page);
        Log.d("page","limit :"+limit);
        Log.d("page : ","position"+position);

    }

    /**
     * Asynchronous GET of one page of statuses. onStart shows the blocking dialog, success parses
     * the body as JSON and hands it to onPostExecute, and failure dismisses the dialog and rolls
     * page back.
     */
    void fetchPage(String url) {
        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("session", "YOUR_SESSION_TOKEN");
        Log.d("RequestedURL",""+url);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                SingleDPImagesView.this.onPreExecute();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // UTF-8 is always supported by Java, so the encoding catch below is not reached in
                // practice.
                String decode = null;
                try {
                    decode = new String(responseBody, "UTF-8");
                    Log.e("Convert ", "decode : " + decode);
                        JSONObject result = new JSONObject(decode);
                        SingleDPImagesView.this.onPostExecute(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                    // The page was not loaded, so reaching the last item asks for it again.
                    page--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pDialog.dismiss();
                // page was raised in onPageSelected before this request; undoing it lets the next
                // visit to the last item ask for the same page.
                page--;

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * A new dialog is created for every request. onPostExecute, or a failed or unreadable answer,
     * dismisses it.
     */
    private void onPreExecute() {
        pDialog = new ProgressDialog(SingleDPImagesView.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Runs on the UI thread from the success callback. The three paging numbers are parsed in
     * order, so if one is missing or not numeric, it and the ones after it keep their earlier
     * values. The new items are then appended and the adapter is told to recount.
     */
    private void onPostExecute(JSONObject response) {

        if (pDialog.isShowing())
            pDialog.dismiss();

        try {
            // The server sends these numbers as strings. For example, "3", "55" and "20" set page
            // 3, total 55 and 20 per page.
            page = Integer.parseInt(response.getString("current_page"));
            total_rec = Integer.parseInt(response.getString("total_quotes"));
            limit = Integer.parseInt(response.getString("quote_par_page"));
        } catch (Exception ex) {
        }

        // JsonParse receives page and limit, so the item numbering it produces follows the page
        // just loaded.
        arrayListSMS.addAll(new JsonParse(SingleDPImagesView.this).parseStatus(response, page, limit));

        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    String getFileName(String imageUrl) {
        String filename = "";
        try {
            filename = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        } catch (Exception e) {

        }

        return filename;
    }

    /**
     * Shows exactly one of the two buttons: view when the file is already on disk, download
     * otherwise. An empty file name leaves both as they were.
     */
    void updateDownloadState(ImageView download, ImageView downloadview) {
        GSTextStatus currentStatus = arrayListSMS.get(position);
        if (!getFileName(currentStatus.getImgurl()).equals("")) {
            if (DPImageStorage.checkifImageExistsInDownload(getFileName(currentStatus.getImgurl()))) {
                download.setVisibility(View.INVISIBLE);
                downloadview.setVisibility(View.VISIBLE);

            } else {
                downloadview.setVisibility(View.INVISIBLE);
                download.setVisibility(View.VISIBLE);
            }
        }
    }

    void markViewed(String statusID){
    }

    @Override
    public void onClick(View v) {
        // Read before the switch. The navigation cases re-read the list after the pager moves,
        // because position changes.
        GSTextStatus status = arrayListSMS.get(position);

        switch (v.getId()) {
            case R.id.ibtnpriv:
                // setCurrentItem moves the pager, and the page-change listener from onCreate
                // updates position before showStatus reads it.
                if (position > 0) {
                    mViewPager.setCurrentItem(position - 1);
                    showStatus(arrayListSMS.get(position));
                }
                break;

            case R.id.ibtnfavourite:
                break;

            case R.id.ibtnlike:
                Log.e(TAG,"gssmsList.getId()  "+status.getId());

                // Like state is kept per status id as an int preference "LIKED"+id, with 0 meaning
                // not liked and 1 meaning liked, so it survives restarts.
                if(sessionManager.getIntPreferences("LIKED"+status.getId(), 0) == 0) {
                    ibtnlike.setImageResource(R.drawable.ic_liked);
                    sessionManager.setIntPreferences("LIKED"+status.getId(), 1);
                    // A throwaway WebView requests the server's count endpoint for this id; its
                    // response is not read.
                    WebView webView = new WebView(getApplicationContext());
                    Log.e(TAG," gssmsList.getId()     "+status.getId());

                    webView.loadUrl("https://api.example/status/appversion_2/api.php?req=viewstatus&id=" + status.getId());
                    // The count is stored as a numeric string and must parse as an int. For
                    // example, a view of "12" shows "13 likes" and is saved back as "13".
                    txtlike.setText( Integer.parseInt(status.getView().toString()) + 1 + " likes");

                    Toast toast = Toast.makeText(getApplicationContext(),"Thanks for Liked this Status",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    status.setView((Integer.parseInt(status.getView().toString()) + 1)+"");
                }else{
                    sessionManager.setIntPreferences("LIKED"+status.getId(), 0);
                    ibtnlike.setImageResource(R.drawable.ic_like);
                    txtlike.setText( Integer.parseInt(status.getView().toString()) - 1 + " likes");
                    status.setView((Integer.parseInt(status.getView().toString()) - 1)+"");
                }

                arrayListSMS.set(position, status);

                // Resyncs the icon from the preference just written, so both branches end
                // consistent.
                setLike(status.getId());


                break;
            case R.id.ibtnnext:
                if (position <= arrayListSMS.size() - 1) {
                    mViewPager.setCurrentItem(position + 1);
                    showStatus(arrayListSMS.get(position));
                }
                break;


            case R.id.ibtnengigernalshare:
                // Each share and download tap first reports the status to the server, then
                // prepares shareHelper with the current item.
                serverRequestVideoView("http://api.example/status/appversion_2/api.php?req=downlodsstatus&statustype=videostatus&id="+status.getId());
                shareHelper.inilizeOnShare(arrayListSMS.get(position));
                // Without storage permission, this tap only asks for it and ends; the share needs
                // a later tap once permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    // A file already on disk is shared at once; otherwise imageAction records the
                    // target so onDownloadComplete shares after the download finishes.
                    if (DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()))) {
                        shareHelper.generalShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                    } else {
                        imageAction = "share";
                        imagePath = status.getImgurl();

                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing", imgdownload, imgdownloadview);

                        downloadFile.execute(imagePath);
                    }
                }
                break;

            // Same flow as the general share, with the WhatsApp target stored as "whatsapp".
            case R.id.ibtnengwhatsup:
                serverRequestVideoView("http://api.example/status/appversion_2/api.php?req=downlodsstatus&statustype=videostatus&id="+status.getId());
                shareHelper.inilizeOnShare(arrayListSMS.get(position));
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    if (DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()))) {
                        shareHelper.whatsappShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                    } else {
                        imageAction = "whatsapp";
                        imagePath = status.getImgurl();

                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing", imgdownload, imgdownloadview);
                        downloadFile.execute(imagePath);

                    }
                }
                break;

            // Same flow again, for shareHelper.fbmessagnerShare and the action "fbmessanger".
            case R.id.ibtnengimessanger:

                serverRequestVideoView("http://api.example/status/appversion_2/api.php?req=downlodsstatus&statustype=videostatus&id="+status.getId());
                shareHelper.inilizeOnShare(arrayListSMS.get(position));
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    if (DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()))) {
                        shareHelper.fbmessagnerShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                    } else {
                        imageAction = "fbmessanger";
                        imagePath = status.getImgurl();

                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing", imgdownload, imgdownloadview);
                        downloadFile.execute(imagePath);
                    }
                }
                break;
            // Same flow again, for shareHelper.facebookShare and the action "facebook".
            case R.id.ibfacebook:

                serverRequestVideoView("http://api.example/status/appversion_2/api.php?req=downlodsstatus&statustype=videostatus&id="+status.getId());
                shareHelper.inilizeOnShare(arrayListSMS.get(position));
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    if (DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()))) {
                        shareHelper.facebookShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                    } else {
                        imageAction = "facebook";
                        imagePath = status.getImgurl();
                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing", imgdownload, imgdownloadview);
                        downloadFile.execute(imagePath);

                    }
                }
                break;

            // Downloads only when the file is missing. When it is already there, this button is
            // normally hidden by updateDownloadState.
            case R.id.imgdownload:

                serverRequestVideoView("http://api.example/status/appversion_2/api.php?req=downlodsstatus&statustype=videostatus&id="+status.getId());
                shareHelper.inilizeOnShare(arrayListSMS.get(position));

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    if (!DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()))) {
                        // A plain download shares nothing, whatever an earlier share left here.
                        imageAction = "";
                        imagePath = status.getImgurl();

                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing", imgdownload, imgdownloadview);
                        downloadFile.execute(imagePath);

                    }
                }
                break;
            case R.id.imgdownloadview:

                // The path must match the folder DownloadFile writes into, or the viewer gets a
                // missing file.
                File file = new File(Environment.getExternalStorageDirectory(), "Status/DP Images/" + getFileName(status.getImgurl()));
                Intent target = new Intent();

                // A FileProvider content URI with a read grant lets the viewer app open a file in
                // this app's storage path. The authority string must match the provider declared
                // for the app.
                Uri imageUri = FileProvider.getUriForFile(
                        SingleDPImagesView.this,
                        "com.lanvedor.video.status.downloader.provider", new File(file.toString()));
                target.setAction(Intent.ACTION_VIEW);
                target.setDataAndType(imageUri, "image/*");
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(target);
                break;

        }

    }

    /**
     * Request code passed with each storage permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    /**
     * Order matters: theme() runs before the layout is inflated, and initialize needs the inflated
     * views. The extras are read after initialize, so it first shows item 0, and the chosen item
     * is shown again below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        theme();
        setContentView(R.layout.activity_single_dpimages_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        shareHelper = new DPSharingImage(this);
        initialize();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing key leaves the field at its default: 0, or "0" for categoryID.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("total_rec")) {
            total_rec = getIntent().getExtras().getInt("total_rec");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("page")) {
            page = getIntent().getExtras().getInt("page");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("limit")) {
            limit = getIntent().getExtras().getInt("limit");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("categoryID")) {
            categoryID = getIntent().getExtras().getString("categoryID");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("position")) {
            position = getIntent().getExtras().getInt("position");
            showStatus(arrayListSMS.get(position));

        }

        // The listener is added only after this call, so the initial jump does not reach
        // onPageSelected or its paging check.
        mViewPager.setCurrentItem(position);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                position = i;

                // Load the next page when the last loaded item is reached
                if (position == arrayListSMS.size() - 1 && total_rec > limit * page) {
                    // page is raised before the request; the failure paths in fetchPage lower it
                    // again.
                    page++;
                    // fixUrl already ends in "&", so the request carries "&category_id=C&page=N", or
                    // "&&page=N" outside a category.
                    URL = fixUrl + (categoryID.equals("0") ? "" : "category_id=" + categoryID) + "&page=" + page;
                    fetchPage(URL);
                }
                showStatus(arrayListSMS.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Downloads one image to external storage off the UI thread. The dialog is created and shown
     * in the constructor, on the calling thread, before execute is called.
     */
    class DownloadFile extends AsyncTask<String, Integer, String> {

        ProgressDialog mProgressDialog;
        private String imagename_;
        private ImageView downloadButton;
        private ImageView viewButton;
        /**
         * Field initializers run before the constructor body, so this captures the item shown at
         * the tap. The completion step shares that item even if position changes later.
         */
        GSTextStatus currentStatus = arrayListSMS.get(position);

        private DownloadFile(String imagename_, String progressText, ImageView downloadButton, ImageView viewButton) {
            this.imagename_ = imagename_;
            this.downloadButton = downloadButton;
            this.viewButton = viewButton;
            // Makes sure the target folder exists before doInBackground opens a file inside it.
            DPImageStorage.createDir();
            mProgressDialog = new ProgressDialog(SingleDPImagesView.this);
            mProgressDialog.setMessage(progressText);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadImage(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadComplete(result);
        }

        /**
         * Opens one connection to read the content length, then streams the body through
         * url.openStream into the download folder under imagename_. It returns null on every path,
         * so success is judged afterwards by checking whether the file exists.
         */
        protected String downloadImage(String... params) {
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();

                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                String PATH = Environment.getExternalStorageDirectory().getPath();
                InputStream input = new BufferedInputStream(url.openStream());
                FileOutputStream output = new FileOutputStream(PATH + "/Status/DP Images/" + imagename_);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Progress is the percentage of bytes read. For example, a 2048-byte file reports
                // 50 after the first 1024 bytes. A reported length of 0 makes the division throw,
                // so the catch deletes the file.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress((int) (total * 100 / fileLength));
                    //writing data to file
                    output.write(data, 0, count);
                }
                //flushing output
                output.flush();

                //closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                // A part-written file would count as downloaded, so it is removed.
                new File(Environment.getExternalStorageDirectory().getPath() + "/Status/DP Images/" + imagename_).delete();
            }

            return null;
        }


        /**
         * The first update switches the dialog from indeterminate to a 0–100 bar.
         */
        protected void updateProgress(Integer... progress) {
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the UI thread after doInBackground. The buttons are refreshed for the current
         * position, and the media scanner is pointed at the file. A share runs only if the file
         * exists, so a failed download, whose file was deleted, shares nothing, and an empty
         * imageAction only saves the file.
         */
        protected void onDownloadComplete(String result) {
            mProgressDialog.dismiss();

            updateDownloadState(downloadButton, viewButton);

            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Status/DP Images/" + getFileName(currentStatus.getImgurl()));

            new SingleMediaScanner(SingleDPImagesView.this, file);
            if (DPImageStorage.checkifImageExistsInDownload(getFileName(currentStatus.getImgurl()))) {

                if (imageAction.equals("share")) {
                    shareHelper.generalShare(DPImageStorage.getDownloadedImage(getFileName(currentStatus.getImgurl())));
                } else if (imageAction.equals("whatsapp")) {
                    shareHelper.whatsappShare(DPImageStorage.getDownloadedImage(getFileName(currentStatus.getImgurl())));
                } else if (imageAction.equals("fbmessanger")) {
                    shareHelper.fbmessagnerShare(DPImageStorage.getDownloadedImage(getFileName(currentStatus.getImgurl())));
                } else if (imageAction.equals("facebook")) {
                    shareHelper.facebookShare(DPImageStorage.getDownloadedImage(getFileName(currentStatus.getImgurl())));
                }
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Builds one fragment per status from its image URL. getCount reads the live list, which is
     * why every append is followed by notifyDataSetChanged.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }


        @Override
        public int getCount() {
            return arrayListSMS.size();

        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter keeps and restores fragments by index, so this only builds
            // an item when the pager needs it.
            return SingleDPIMAGEFragment.newInstance(arrayListSMS.get(position).getImgurl());
        }


    }



    /**
     * Sends a fire-and-forget request when a network is available. The response is only logged and
     * read, and any exception here is swallowed, so a failed report never blocks the share or
     * download that follows.
     */
    public void serverRequestVideoView(String urlString) {

        try {
            if (urlString == "") {
                return;
            }

            Helper.getInstance().customeLog("REGISTER", urlString);
            if (Helper.getInstance().isNetworkAvailable(this)) {
                RequestHandlerUpdate.getInstance().makeRequest(urlString, new RequestListenerUpdate() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject serverResponse) {

                        Helper.getInstance().customeLog("Res ", "Data" + serverResponse.toString());
                        if (serverResponse.toString() != "") {

                            try {
                                serverResponse.getString("sucess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception c) {
        }
    }

    /**
     * Sets the like icon from the stored "LIKED"+id preference; a missing preference reads as 0,
     * which shows the not-liked icon.
     */
    void setLike(String ID){
        if(sessionManager.getIntPreferences("LIKED"+ID, 0) == 0) {
            ibtnlike.setImageResource(R.drawable.ic_like);

        }else{
            ibtnlike.setImageResource(R.drawable.ic_liked);

        }
    }


    /**
     * Reads the saved "THEME" int from the "VALUES" preferences, defaulting to 3 when none is
     * saved, and passes it to MYPlayerUtility.settingTheme for this activity.
     */
    public void theme() {
        /* Get theme status */
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        /* Get theme status */
        theme = sharedPreferences.getInt("THEME", 3);
        /* Set theme status */
        MYPlayerUtility.settingTheme(this, theme);
    }
}
