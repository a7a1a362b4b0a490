/*
 * Shows a swipeable pager of GIF statuses handed in by the launching intent, with buttons to step,
 * like, share, download and view the current one. onCreate applies the theme and layout, builds
 * the pager over arrayListSMS in initialize, then restores total_rec, page, limit, categoryID and
 * position from the intent extras. The button actions find the current status through the shared
 * position field. When the user swipes onto the last loaded item and the server reports more
 * records, loadPage fetches the next page and appends it, and the adapter grows with the list.
 * Sharing and downloading both go through DownloadFile, which saves the image under external
 * storage and then runs whatever share imageAction names.
 */
package com.lanvedor.video.status.downloader;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.lanvedor.video.status.downloader.giffragment.SingleGifIMAGEFragment;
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
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleGifImagesView extends AppCompatActivity implements View.OnClickListener {

    /**
     * Carries out each kind of share; inilizeOnShare is called with the status before any of its
     * share methods.
     */
    DPSharingImage sharingImage;
    /**
     * page and limit are the server's page number and page size, and total_rec is its record
     * count; position is the index of the shown item in arrayListSMS and is kept in step with the
     * pager.
     */
    private int page = 0, total_rec = 0, limit = 0, position = 0;
    /**
     * "0" means no category, and then no category_id parameter is added to the page URL.
     */
    private String categoryID = "0";
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private ImageButton ibtnpriv, ibtnfavourite, ibtnlike, ibtnnext, ibtnengigernalshare, ibtnengwhatsup, ibtnengimessanger, ibfacebook, imgdownload, imgdownloadview;
    /**
     * Overwritten with the full request URL each time a further page is requested; fixUrl is the
     * base it is built from.
     */
    private String URL = "http://feedhost.example/api/v2/api.php?req=statuslist&statustype=gifstatus&";
    /**
     * Set before a download starts and read by DownloadFile.onPostExecute. imageAction names the
     * share to run once the file exists ("share", "whatsapp", "fbmessanger" or "facebook"), and an
     * empty value means save only.
     */
    private String imagePath = "", imageAction = "";
    private TextView txtlike, txtpos, txttotal;

    /**
     * Backing list for the pager; it starts as the intent's list and only grows as pages are
     * appended.
     */
    private ArrayList<GSTextStatus> arrayListSMS;
    private SessionManager sessionManager;

    /**
     * Created anew in onPreExecute for each page request and dismissed by the response handlers.
     */
    private ProgressDialog pDialog;
    private String fixUrl = "http://feedhost.example/api/v2/api.php?req=statuslist&statustype=gifstatus&";

    private GoogleAds googleAds;
    private SharedPreferences sharedPreferences;
    private int theme;

    /**
     * Request code passed with each storage-permission request made by the share and download
     * buttons.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;


    /**
     * Called from onCreate after setContentView, because it looks up views. The showStatus call at
     * its end uses position 0 and a total_rec of 0, since onCreate reads the extras only
     * afterwards and then shows the status again.
     */
    private void initialize() {


        sessionManager = new SessionManager(SingleGifImagesView.this);
        arrayListSMS = new ArrayList<>();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // The launching intent must supply this list, and the position extra indexes into it.
        ArrayList<GSTextStatus> arrayList = (ArrayList<GSTextStatus>) getIntent().getSerializableExtra("arraystatus");
        arrayListSMS.addAll(arrayList);
        Log.d("tag", "gif size :: " + arrayListSMS.size());
        // Tells the adapter the list now has items, since the adapter was attached while the list
        // was still empty.
        mSectionsPagerAdapter.notifyDataSetChanged();

        ibtnpriv = findViewById(R.id.ibtnpriv);
        ibtnfavourite = findViewById(R.id.ibtnfavourite);
        ibtnlike = findViewById(R.id.ibtnlike);
        ibtnnext = findViewById(R.id.ibtnnext);
        ibtnengigernalshare = findViewById(R.id.ibtnengigernalshare);
        ibtnengwhatsup = findViewById(R.id.ibtnengwhatsup);
        ibtnengimessanger = findViewById(R.id.ibtnengimessanger);
        ibfacebook = findViewById(R.id.ibfacebook);
        imgdownload = findViewById(R.id.imgdownload);
        imgdownloadview = findViewById(R.id.imgdownloadview);
        txtlike = findViewById(R.id.txtlike);
        txtpos = findViewById(R.id.txtpos);
        txttotal = findViewById(R.id.txttotal);
        ibtnpriv.setOnClickListener(SingleGifImagesView.this);
        ibtnfavourite.setOnClickListener(SingleGifImagesView.this);
        ibtnlike.setOnClickListener(SingleGifImagesView.this);
        ibtnnext.setOnClickListener(SingleGifImagesView.this);
        ibtnengigernalshare.setOnClickListener(SingleGifImagesView.this);
        ibtnengwhatsup.setOnClickListener(SingleGifImagesView.this);
        ibtnengimessanger.setOnClickListener(SingleGifImagesView.this);
        ibfacebook.setOnClickListener(SingleGifImagesView.this);
        imgdownload.setOnClickListener(SingleGifImagesView.this);
        imgdownloadview.setOnClickListener(SingleGifImagesView.this);

        showStatus(arrayListSMS.get(position));


    }

    /**
     * Runs on a JSON reply to a page request. The three counters arrive as strings and are parsed
     * in order; if a key is missing or not numeric, the catch keeps the values already parsed and
     * leaves the rest as they were. Example:
     * {"current_page":"3","total_quotes":"45","quote_par_page":"20"} sets page 3, total_rec 45 and
     * limit 20 before the parser runs, so the parser sees the server's numbers.
     */
    private void onPostExecute(JSONObject jsonObject) {
        if (pDialog.isShowing())
            pDialog.dismiss();

        try {

            page = Integer.valueOf(jsonObject.getString("current_page"));
            total_rec = Integer.valueOf(jsonObject.getString("total_quotes"));
            limit = Integer.valueOf(jsonObject.getString("quote_par_page"));

        } catch (Exception e) {

        }

        JsonParse jsonParse = new JsonParse(SingleGifImagesView.this);
        ArrayList<GSTextStatus> stlist_new = jsonParse.parseStatus(jsonObject, page, limit);

        // Appending rather than replacing keeps the indexes of pages already shown, so position
        // stays valid.
        arrayListSMS.addAll(stlist_new);

        mSectionsPagerAdapter.notifyDataSetChanged();


    }

    /**
     * Called from the HTTP handler's onStart, so pDialog exists before a success or failure
     * callback dismisses it.
     */
    private void onPreExecute() {
        pDialog = new ProgressDialog(SingleGifImagesView.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Shows exactly one of the download and view buttons for the current item, depending on
     * whether its file is already in the download folder. If the URL yields no file name, both
     * buttons keep their visibility.
     */
    void updateDownloadButtons(ImageView downloadButton, ImageView viewButton) {
        GSTextStatus status = arrayListSMS.get(position);
        if (!getFileName(status.getImgurl()).equals("")) {
            boolean downloaded = DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()));
            if (!downloaded) {
                viewButton.setVisibility(View.INVISIBLE);
                downloadButton.setVisibility(View.VISIBLE);

            } else {
                viewButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refreshes the counters and the like and download buttons for one status. Callers pass
     * arrayListSMS.get(position), and updateDownloadButtons reads position itself, so the two must
     * agree.
     */
    void showStatus(GSTextStatus status) {
        txttotal.setText(total_rec + "");

        txtpos.setText(status.getS_count() + "");

        txtlike.setText(status.getView() + " Liked");

        // setLike only reads the stored flag and never changes it.
        setLike(status.getId());
        recordView(status.getId());
        updateDownloadButtons(imgdownload, imgdownloadview);
        Log.d("page", "page :" + page);
        Log.d("page", "limit :" + limit);
        Log.d("page : ", "position" + position);
        Log.d("page : ", "position" + status.getView());
    }

    /**
     * Only a JSON answer leads to onPostExecute. The dialog shown from onStart is dismissed there,
     * on an answer that is not JSON, or in onFailure.
     */
    void loadPage(String url) {


        // A new client is made per call, so the session header goes with this request only.
        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("session", "SESSION_TOKEN");


        Log.d("RequestedURL", "" + url);

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"

                try {

                    String temp = null;

                    try {
                        // The body is decoded as UTF-8 before JSON parsing. A body that is not a
                        // JSON object is logged, closes the dialog, and the list stays unchanged.
                        temp = new String(responseBody, "UTF-8");
                        Log.e("Convert ", "decode : " + temp);
                        JSONObject jsonObject = new JSONObject(temp);
                        onPostExecute(jsonObject);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                    // The page was not loaded, so reaching the last item asks for it again.
                    page--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // called when the request fails
                pDialog.dismiss();
                page--;
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                // called before request is started
                onPreExecute();
            }


        });


    }

    /**
     * Empty; showStatus calls it for every status shown, so anything added here runs on each page
     * change and each button step.
     */
    void recordView(String id) {

    }


    String getFileName(String imagePath) {

        String filname = "";

        try {
            filname = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        } catch (Exception e) {
        }

        return filname;
    }


    @Override
    public void onClick(View view) {
        // Read once for every button; the like branch changes and stores this same object.
        GSTextStatus status = arrayListSMS.get(position);
        switch (view.getId()) {
            case R.id.ibtnpriv:

                // setCurrentItem fires the page-change listener, which sets position to the new
                // page, so showStatus then reads the updated position.
                if (position > 0) {
                    mViewPager.setCurrentItem(position - 1);
                    showStatus(arrayListSMS.get(position));
                }
                break;

            case R.id.ibtnfavourite:
                break;
            // The like flag is kept in the session preferences under "LIKED" plus the id, 1 for
            // liked and 0 otherwise, so it survives leaving the screen. Liking sends the
            // viewstatus request through a throwaway WebView and adds one to the local view count;
            // unliking only lowers the local count and sends nothing. Example: a view value of
            // "12" becomes "13" on a like and returns to "12" on an unlike.
            case R.id.ibtnlike:
                Log.d("tag", "what :: " + sessionManager.getIntPreferences("LIKED" + status.getId(), 0));


                if (sessionManager.getIntPreferences("LIKED" + status.getId(), 0) == 0) {
                    ibtnlike.setImageResource(R.drawable.ic_liked);
                    sessionManager.setIntPreferences("LIKED" + status.getId(), 1);
                    WebView webView = new WebView(getApplicationContext());
                    webView.loadUrl("http://feedhost.example/api/v2/api.php?req=viewstatus&id=" + status.getId());
                    txtlike.setText((Integer.parseInt(status.getView().toString()) + 1) + " likes");
                    Toast toast = Toast.makeText(getApplicationContext(), "Thanks for Liked this Status", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    status.setView(Integer.parseInt(status.getView().toString()) + 1 + "");

                } else {
                    sessionManager.setIntPreferences("LIKED" + status.getId(), 0);
                    ibtnlike.setImageResource(R.drawable.ic_like);
                    txtlike.setText((Integer.parseInt(status.getView().toString()) - 1) + " likes");
                    status.setView(Integer.parseInt(status.getView().toString()) - 1 + "");

                }

                // Writes the status back and redraws the like icon from the preference just
                // stored.
                arrayListSMS.set(position, status);
                setLike(status.getId());


                break;


            // On the last item the pager stays on its last page, since it limits the requested
            // index to its item count.
            case R.id.ibtnnext:

                if (position <= arrayListSMS.size() - 1) {
                    mViewPager.setCurrentItem(position + 1);
                    showStatus(arrayListSMS.get(position));
                }
                break;

            // Each share button takes the same steps. It reports the download to the server and
            // hands the status to sharingImage. Without storage permission it only asks for it, so
            // the user must tap again once permission is granted. With permission, a file already
            // saved is shared at once; otherwise imageAction and imagePath record the wanted
            // share, and DownloadFile shares the file after saving it.
            case R.id.ibtnengigernalshare:

                serverRequestVideoView("http://feedhost.example/api/v2/api.php?req=downlodsstatus&statustype=videostatus&id=" + status.getId());
                sharingImage.inilizeOnShare(status);
                //Internal Share code
                if (ContextCompat.checkSelfPermission(SingleGifImagesView.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SingleGifImagesView.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                } else {

                    boolean exist = DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()));
                    if (exist) {
                        sharingImage.generalShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                    } else {
                        imageAction = "share";
                        imagePath = status.getImgurl();
                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing",  imgdownload, imgdownloadview);
                        downloadFile.execute(imagePath);

                    }


                }
                break;
            // Same steps as the general share, with the share kind "whatsapp".
            case R.id.ibtnengwhatsup:

                serverRequestVideoView("http://feedhost.example/api/v2/api.php?req=downlodsstatus&statustype=videostatus&id=" + status.getId());
                sharingImage.inilizeOnShare(status);
                //Internal Share code
                if (ContextCompat.checkSelfPermission(SingleGifImagesView.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SingleGifImagesView.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                } else {

                    boolean exist = DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()));
                    if (exist) {
                        sharingImage.whatsappShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                    } else {
                        imageAction = "whatsapp";
                        imagePath = status.getImgurl();
                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing",  imgdownload, imgdownloadview);
                        downloadFile.execute(imagePath);

                    }


                }


                break;
            // Same steps as the general share, with the share kind "fbmessanger".
            case R.id.ibtnengimessanger:
                serverRequestVideoView("http://feedhost.example/api/v2/api.php?req=downlodsstatus&statustype=videostatus&id=" + status.getId());
                sharingImage.inilizeOnShare(status);
                //Internal Share code
                if (ContextCompat.checkSelfPermission(SingleGifImagesView.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SingleGifImagesView.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                } else {

                    boolean exist = DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()));
                    if (exist) {
                        sharingImage.fbmessagnerShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                    } else {
                        imageAction = "fbmessanger";
                        imagePath = status.getImgurl();
                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing",  imgdownload, imgdownloadview);
                        downloadFile.execute(imagePath);

                    }


                }


                break;
            // Same steps as the general share, with the share kind "facebook".
            case R.id.ibfacebook:

                serverRequestVideoView("http://feedhost.example/api/v2/api.php?req=downlodsstatus&statustype=videostatus&id=" + status.getId());
                sharingImage.inilizeOnShare(status);
                //Internal Share code
                if (ContextCompat.checkSelfPermission(SingleGifImagesView.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SingleGifImagesView.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                } else {

                    boolean exist = DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()));
                    if (exist) {
                        sharingImage.facebookShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                    } else {
                        imageAction = "facebook";
                        imagePath = status.getImgurl();
                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing",  imgdownload, imgdownloadview);
                        downloadFile.execute(imagePath);

                    }


                }

                break;
            // Saves without sharing. If the file is already there nothing happens, because the
            // view button is the one shown then.
            case R.id.imgdownload:

                serverRequestVideoView("http://feedhost.example/api/v2/api.php?req=downlodsstatus&statustype=videostatus&id=" + status.getId());
                sharingImage.inilizeOnShare(status);
                if (ContextCompat.checkSelfPermission(SingleGifImagesView.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SingleGifImagesView.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                } else {

                    boolean exist = DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()));
                    if (!exist) {

                        // A plain download shares nothing, whatever an earlier share left here.
                        imageAction = "";
                        imagePath = status.getImgurl();
                        DownloadFile downloadFile = new DownloadFile(getFileName(status.getImgurl()), "Preparing for sharing",  imgdownload, imgdownloadview);
                        downloadFile.execute(imagePath);

                    }


                }


                break;

            // Opens the saved file in an outside viewer through a content URI from the app's
            // FileProvider authority; the read-grant flag lets the receiving app open it. The path
            // matches the one DownloadFile writes to.
            case R.id.imgdownloadview:

                File sdcard = new File(Environment.getExternalStorageDirectory(), "Status/DP Images/" + getFileName(status.getImgurl()));

                Intent intent = new Intent();
                Uri uri = FileProvider.getUriForFile(SingleGifImagesView.this, "com.lanvedor.video.status.downloader.provider", new File(sdcard.toString()));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                break;


        }

    }

    /**
     * The steps run in order: theme, layout and toolbar, then initialize builds the pager from the
     * intent's list, then the extras overwrite the paging fields and position. Reading the extras
     * after initialize is why the status is shown a second time once position is known.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView, the point by which an activity's theme has to be in place
        // for its layout.
        theme();
        setContentView(R.layout.activity_single_gifimages_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sharingImage = new DPSharingImage(SingleGifImagesView.this);
        initialize();
        ActionBar ab = getSupportActionBar();
        ab.setTitle("");
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each extra is optional, and a missing key keeps the field's default (0, or "0" for
        // categoryID).
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("total_rec"))
                total_rec = getIntent().getExtras().getInt("total_rec");
        }
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("page"))
                page = getIntent().getExtras().getInt("page");
        }
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("limit"))
                limit = getIntent().getExtras().getInt("limit");
        }
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("categoryID"))
                categoryID = getIntent().getExtras().getString("categoryID");
        }

        if (getIntent().getExtras() != null) {
            // position must be a valid index into the intent's list. The status is shown again now
            // that total_rec holds the passed count.
            if (getIntent().getExtras().containsKey("position")) {
                position = getIntent().getExtras().getInt("position");
                showStatus(arrayListSMS.get(position));
            }
        }
        mViewPager.setCurrentItem(position);


        // The listener is added after the initial setCurrentItem, so moving to the start position
        // does not itself start a page load.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {

                // Example: with limit 20, page 2 and total_rec 45, reaching index 39 of a 40-item
                // list gives 45 > 40, so page becomes 3 and that page is requested. With total_rec
                // 40, nothing more is asked for. The new items arrive later, so the showStatus
                // below still shows the item just reached.
                position = pos;
                // load the next page when the last loaded item is reached
                if (position == arrayListSMS.size() - 1) {
                    if (total_rec > (limit * page)) {
                        page++;
                        // fixUrl already ends in "&", so the request URL contains
                        // "&category_id=C&page=", or "&&page=" outside a category.
                        URL = fixUrl + (categoryID.equals("0") ? "" : "category_id=" + categoryID) + "&page=" + page;
                        loadPage(URL);
                    }
                }

                showStatus(arrayListSMS.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    /**
     * Sends a download report for a status as a request through RequestHandlerUpdate, only when
     * Helper finds a network. The reply is only logged and its "sucess" value read, with a missing
     * key printed as a stack trace. Any exception from the whole call is caught, so sharing and
     * downloading carry on.
     */
    public void serverRequestVideoView(String url) {

        try {


            if (url == "") {
                return;
            }


            Helper.getInstance().customeLog("REGISTER", url);


            if (Helper.getInstance().isNetworkAvailable(SingleGifImagesView.this)) {

                RequestHandlerUpdate.getInstance().makeRequest(url, new RequestListenerUpdate() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Helper.getInstance().customeLog("Res ", "Data" + response.toString());

                        if (response.toString() != "") {

                            try {
                                response.getString("sucess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    }
                });
            }


        } catch (Exception e) {

        }

    }

    /**
     * Sets the like icon from the stored flag for this id. A missing key reads as 0, which shows
     * as not liked.
     */
    void setLike(String id) {
        Log.d("tag", "what :: " + sessionManager.getIntPreferences("LIKED" + id, 0));
        if (sessionManager.getIntPreferences("LIKED" + id, 0) == 0) {
            ibtnlike.setImageResource(R.drawable.ic_like);
        } else {
            ibtnlike.setImageResource(R.drawable.ic_liked);
        }
    }


    /**
     * Saves one image to "Status/DP Images" under external storage. When done, it refreshes the
     * buttons, hands the file to the media scanner and runs the share named in imageAction. It is
     * created on the UI thread from onClick, and execute takes the image URL.
     */
    class DownloadFile extends AsyncTask<String, Integer, String> {


        private ImageView downloadButton, viewButton;
        private String imagename_;
        ProgressDialog mProgressDialog;
        /**
         * Captured when the task is created, so the end step checks the file of the item that was
         * current then, even if the user swipes meanwhile.
         */
        GSTextStatus status = arrayListSMS.get(position);

        /**
         * The dialog is shown here, before execute, and cannot be cancelled, so the user cannot
         * act again until onPostExecute dismisses it. createDir makes the target folder first so
         * the output stream can open.
         */
        private DownloadFile(String imagename, String description, ImageView download, ImageView downloadview) {
            imagename_ = imagename;
            downloadButton = download;
            viewButton = downloadview;
            DPImageStorage.createDir();
            mProgressDialog = new ProgressDialog(SingleGifImagesView.this);
            mProgressDialog.setMessage(description);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

        }


        /**
         * Copies the URL body 1 KB at a time into the file named by imagename_. It returns null in
         * every case, so callers go by the file on disk, not the result.
         */
        protected String doInBackground(String... strings) {
            String result = null;

            try {
                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                int lenghtOfFile = connection.getContentLength();

                String PATH = Environment.getExternalStorageDirectory().getPath();

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(PATH + "/Status/DP Images/" + imagename_);
                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {

                    total += count;
                    // Percent of bytes copied so far: with a reported length of 4096, the first
                    // 1024 bytes give 25.
                    publishProgress((int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {

                Log.e("Error", e.getMessage());
                e.printStackTrace();
                // A part-written file would count as downloaded, so it is removed.
                new File(Environment.getExternalStorageDirectory().getPath() + "/Status/DP Images/" + imagename_).delete();
            }
            return result;
        }

        /**
         * The first update switches the dialog from an open-ended spinner to a 0 to 100 bar.
         */
        protected void onProgressUpdate(Integer... progress) {

            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
            super.onProgressUpdate(progress);

        }

        /**
         * Runs on the UI thread after the copy, whether or not it succeeded; the file check below
         * decides whether a share follows. imageAction is read at this point, so it holds the last
         * value any button set.
         */
        protected void onPostExecute(String path) {
            mProgressDialog.dismiss();

            updateDownloadButtons(downloadButton, viewButton);

            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Status/DP Images/" + getFileName(status.getImgurl()));
            new SingleMediaScanner(SingleGifImagesView.this, file);

            boolean exist = DPImageStorage.checkifImageExistsInDownload(getFileName(status.getImgurl()));
            if (exist) {

                if (imageAction.equals("share")) {
                    sharingImage.generalShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                } else if (imageAction.equals("whatsapp")) {
                    sharingImage.whatsappShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                } else if (imageAction.equals("fbmessanger")) {
                    sharingImage.fbmessagnerShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                } else if (imageAction.equals("facebook")) {
                    sharingImage.facebookShare(DPImageStorage.getDownloadedImage(getFileName(status.getImgurl())));
                }
            }
            super.onPostExecute(path);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page is a fragment built from the status's image URL. As a state adapter, it may
         * drop off-screen pages and rebuild them from their saved state.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return SingleGifIMAGEFragment.newInstance(arrayListSMS.get(position).getImgurl());
        }

        /**
         * Follows the list size, so appended items become pages after notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return arrayListSMS.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }


    /**
     * Reads the theme number from the "VALUES" preferences, 3 when none is stored, and applies it
     * through MYPlayerUtility; the preferences and the number are also kept in fields.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(SingleGifImagesView.this, theme);
    }

}
