/*
 * Shows the video statuses of one category as a scrolling list that loads page by page from a JSON
 * feed. The category comes from the launching intent's "catid" and "catname" extras. onCreate
 * wires the list, an endless-scroll listener and two sort toggles, then calls toggleSorting, which
 * restyles the toggles and starts the first load. serverRequest appends each page's items to
 * modelVideoListList, the list the adapter renders, and stores page, total_rec and limit, which
 * the scroll listener reads to decide whether another page exists. A sort change clears the list
 * and restarts from the first page, and lastRequest makes the screen ignore answers to requests
 * that a later one has replaced.
 */
package com.lanvedor.video.status.downloader;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedor.video.status.downloader.adapter.VideoListAdapter;
import com.lanvedor.video.status.downloader.model.ModelVideoList;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate4;
import com.lanvedor.video.status.downloader.support.RequestListener4;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryViewVideoStatus extends AppCompatActivity {

    /**
     * Full-screen loader, shown only while the first page of an empty list is loading.
     */
    RelativeLayout rel_screen_loder;

    /**
     * Both stay empty when the intent lacks the extra, so the title is blank and the feed URL ends
     * with an empty category_id.
     */
    private String catid = "", catname = "";
    private RecyclerView category_recycler_view;
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private VideoListAdapter videoListAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Paging state copied from each response: page is the last page received, total_rec the
     * server's total count and limit the page size; onLoadMore asks for more only while total_rec
     * > limit * page.
     */
    private int page = 0;
    private int total_rec = 0;
    private int limit = 0;
    // Counts the requests sent; only the answer to the latest one changes the list.
    private int lastRequest = 0;
    private GoogleAds googleAds;

    /**
     * fixUrl is the base URL for the current category and sort, without a page; URL is the last
     * URL requested. Both are rebuilt in onCreate and again in toggleSorting, which sets their
     * final form before any request is sent.
     */
    private String fixUrl = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus";
    private String URL = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus";

    private SharedPreferences sharedPreferences;
    private int theme;

    LinearLayout downloadSortLayout;
    LinearLayout newToOldSortLayout;
    TextView downloadSortText;
    TextView newToOldSortText;
    ImageView downloadArrowImage;
    ImageView newToOldArrowImage;

    /**
     * current_sorting holds one of the four codes below, and each last_sort field keeps its own
     * toggle's last direction so that a tap flips it. last_sort_id_download starts at 0, which
     * matches neither download code, so the first tap on the download toggle picks descending.
     */
    private int current_sorting;
    private int last_sort_id_download;
    private int last_sort_in_created_at;
    private int sort_created_at_asc = 2;
    private int sort_created_at_desc = 1;
    private int sort_download_asc = 4;
    private int sort_download_desc = 3;
    /**
     * Set by toggleSorting from current_sorting; order_by is sent as the shorting query parameter.
     */
    private String order_by = "created_at", order_by_type = "desc";


    /**
     * Applies the saved theme before setContentView so the layout is inflated with it. It then
     * reads the category from the extras, builds the list and its listeners, and ends by selecting
     * newest-first sorting, whose toggleSorting call sends the first request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme();
        setContentView(R.layout.activity_category_view_video_status);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catid")) {
            catid = getIntent().getExtras().getString("catid");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catname")) {
            catname = getIntent().getExtras().getString("catname");
        }

        final ActionBar ab = getSupportActionBar();
        ab.setTitle(catname);
        ab.setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow just closes this screen and returns to whatever started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rel_screen_loder = (RelativeLayout) findViewById(R.id.rel_screen_loder);
        fixUrl = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus&category_id=" + catid;
        URL = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus&category_id=" + catid;

        category_recycler_view = (RecyclerView) findViewById(R.id.category_recycler_view);

        category_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        category_recycler_view.setLayoutManager(mLayoutManager);

        videoListAdapter = new VideoListAdapter(this, modelVideoListList);
        category_recycler_view.setAdapter(videoListAdapter);
        category_recycler_view.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onFirstVisibleItem(int position) {
            }

            @Override
            public void onLoadMore(int current_page) {
                // Example with limit 10 and total_rec 25: after page 1, 25 > 10 asks for page 2;
                // after page 2, 25 > 20 asks for page 3; after page 3, 25 > 30 fails and loading
                // stops. The listener's current_page argument is not used; the server's page
                // decides.
                if (total_rec > (limit * page)) {
                    URL = fixUrl + "&page=" + (page + 1);
                    serverRequest(URL);
                }
            }
        });

        videoListAdapter.notifyDataSetChanged();

        //Sorting

        current_sorting = sort_created_at_desc;
        // Seeding the date toggle's memory with descending means the first tap on it switches to
        // oldest first.
        last_sort_in_created_at = current_sorting;

        downloadSortLayout = (LinearLayout) findViewById(R.id.layoutSortByDownload);
        newToOldSortLayout = (LinearLayout) findViewById(R.id.layoutSortByNewAndOld);
        downloadSortText = (TextView) findViewById(R.id.txtSortDownload);
        newToOldSortText = (TextView) findViewById(R.id.txtSortNewAndOld);
        downloadArrowImage = (ImageView) findViewById(R.id.imgArrowDownload);
        newToOldArrowImage = (ImageView) findViewById(R.id.imgArrowNewAndOld);

        downloadSortLayout.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        newToOldSortLayout.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));

        // Must run after the views above are found and the adapter is set, because it restyles
        // those views, clears the adapter's list and sends the first request.
        toggleSorting();

        downloadSortLayout.setOnClickListener(new DownloadSortClickListener(this));
        newToOldSortLayout.setOnClickListener(new CreatedAtSortClickListener(this));
    }

    /**
     * Flips the download toggle between descending (code 3) and ascending (code 4). It decides
     * from its own last direction rather than from current_sorting, so coming back from the date
     * toggle reverses the download direction it last had.
     */
    class DownloadSortClickListener implements View.OnClickListener {

        final CategoryViewVideoStatus activity;

        DownloadSortClickListener(CategoryViewVideoStatus activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            if (activity.last_sort_id_download == activity.sort_download_desc) {
                activity.current_sorting = activity.sort_download_asc;
            } else {
                activity.current_sorting = activity.sort_download_desc;
            }

            activity.last_sort_id_download = activity.current_sorting;

            activity.toggleSorting();
        }
    }

    /**
     * Same scheme for the date toggle, with codes 1 (newest first) and 2 (oldest first).
     */
    class CreatedAtSortClickListener implements View.OnClickListener {

        final CategoryViewVideoStatus activity;

        CreatedAtSortClickListener(CategoryViewVideoStatus activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            if (activity.last_sort_in_created_at == activity.sort_created_at_desc) {
                activity.current_sorting = activity.sort_created_at_asc;
            } else {
                activity.current_sorting = activity.sort_created_at_desc;
            }

            activity.last_sort_in_created_at = activity.current_sorting;

            activity.toggleSorting();
        }
    }


    /**
     * Maps current_sorting to the toggle styling and the shorting code, then reloads from scratch.
     * Both labels are first reset to the inactive colour so that only the chosen toggle stays
     * highlighted, and the arrow is flipped vertically with scaleY -1 for ascending orders.
     * Clearing the list before serverRequest sends it down the empty-list path, which shows the
     * full-screen loader and puts the new first page in place of the old items.
     */
    private void toggleSorting() {
        int activeColor = Color.parseColor("#152227");
        int normalColor = Color.parseColor("#9fa4a6");

        downloadSortText.setTextColor(normalColor);
        newToOldSortText.setTextColor(normalColor);

        if (current_sorting == sort_download_desc) {
            downloadSortText.setTextColor(activeColor);
            downloadArrowImage.setColorFilter(activeColor);
            downloadArrowImage.setScaleY(1f);
            newToOldSortText.setTextColor(normalColor);
            newToOldArrowImage.setColorFilter(normalColor);
            order_by = "POD";
            order_by_type = "desc";
            Toast.makeText(this, "Most popular", Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_download_asc) {
            downloadSortText.setTextColor(activeColor);
            downloadArrowImage.setColorFilter(activeColor);
            downloadArrowImage.setScaleY(-1f);
            newToOldSortText.setTextColor(normalColor);
            newToOldArrowImage.setColorFilter(normalColor);
            order_by = "POA";
            order_by_type = "asc";
            Toast.makeText(this, "Least popular", Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_created_at_desc) {
            newToOldSortText.setText("New to Old");
            newToOldSortText.setTextColor(activeColor);
            newToOldArrowImage.setColorFilter(activeColor);
            newToOldArrowImage.setScaleY(1f);
            downloadSortText.setTextColor(normalColor);
            downloadArrowImage.setColorFilter(normalColor);
            order_by = "NO";
            order_by_type = "desc";
            Toast.makeText(this, "New to Old", Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_created_at_asc) {
            newToOldSortText.setText("Old to New");
            newToOldSortText.setTextColor(activeColor);
            newToOldArrowImage.setColorFilter(activeColor);
            newToOldArrowImage.setScaleY(-1f);
            downloadSortText.setTextColor(normalColor);
            downloadArrowImage.setColorFilter(normalColor);
            order_by = "ON";
            order_by_type = "asc";
            Toast.makeText(this, "Old to New", Toast.LENGTH_SHORT).show();
        }

        modelVideoListList.clear();
        videoListAdapter.notifyDataSetChanged();

        Log.d("fffffffff", "" + order_by);
        // fixUrl has no page parameter here; onLoadMore appends &page=N to it.
        this.fixUrl = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus" + "&category_id=" + catid + "&shorting=" + order_by;
        this.URL = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus" + "&category_id=" + catid + "&shorting=" + order_by;
        serverRequest(URL);
    }


    /**
     * True when the system reports any active network, without checking whether that network is
     * connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Sends one feed request and merges its answer into the list, and does nothing when the
     * network is unavailable. Before sending, an empty list shows the full-screen loader, while a
     * non-empty list gets a trailing null entry for the pending page. onSuccess undoes whichever
     * of these was done before it adds items.
     */
    public void serverRequest(String request_url) {
        if (request_url == "") {
            return;
        }

        Helper.getInstance().customeLog("Restorent", request_url);

        if (Helper.getInstance().isNetworkAvailable(CategoryViewVideoStatus.this)) {
            if (modelVideoListList.size() == 0){
                rel_screen_loder.setVisibility(View.VISIBLE);
            }
            else
                modelVideoListList.add(null);

            videoListAdapter.notifyDataSetChanged();

            // Each call takes a new number; a sort change while a page is loading raises
            // lastRequest, so the answer for that older page is dropped.
            final int request = ++lastRequest;
            RequestHandlerUpdate4.getInstance().makeRequest(request_url, new RequestListener4() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response_string) {
                    if (request != lastRequest) {
                        return; // a later sort or page replaced this request
                    }
                    // A list still empty here means the loader was shown; otherwise its last
                    // element is the null added before the request, and it is removed first.
                    if (modelVideoListList.size() == 0){
                        rel_screen_loder.setVisibility(View.GONE);
                    }
                    else
                        modelVideoListList.remove(modelVideoListList.size() - 1);
                    videoListAdapter.notifyDataSetChanged();
                    ArrayList<ModelVideoList> tmpModellist;
                    JSONObject jsonObject = null;
                    JSONArray jsonArray;
                    String id = "", name = "", imgurl = "", videourl = "", tag = "", downloads = "", view = "", share = "", status = "", datetime = "";

                    Helper.getInstance().customeLog("Res ", response_string.toString());
                    if (response_string.toString() != "") {
                        try {
                            jsonObject = new JSONObject(response_string);
                            // The three counters are read as strings and parsed, and they are
                            // stored before the data array is read, so the next onLoadMore sees
                            // them even when no items follow.
                            page = Integer.parseInt(jsonObject.getString("page"));
                            total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
                            limit = Integer.parseInt(jsonObject.getString("limit"));

                            if (jsonObject.has("data")) {
                                jsonArray = new JSONArray();
                                if (jsonObject.has("data")) {
                                    jsonArray = jsonObject.getJSONArray("data");
                                }

                                tmpModellist = new ArrayList<>();
                                // All ten fields are reset each pass, so a key missing from one
                                // item stays an empty string instead of taking the previous item's
                                // value.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ModelVideoList modelVideoList = new ModelVideoList();
                                    jsonObject = jsonArray.getJSONObject(i);

                                    id = "";
                                    name = "";
                                    imgurl = "";
                                    videourl = "";
                                    tag = "";
                                    downloads = "";
                                    view = "";
                                    share = "";
                                    status = "";
                                    datetime = "";

                                    if (jsonObject.has("id")) {
                                        id = jsonObject.getString("id");
                                    }

                                    if (jsonObject.has("name")) {
                                        name = jsonObject.getString("name");
                                    }

                                    if (jsonObject.has("imgurl")) {
                                        imgurl = jsonObject.getString("imgurl");
                                    }

                                    if (jsonObject.has("videourl")) {
                                        videourl = jsonObject.getString("videourl");
                                    }

                                    if (jsonObject.has("tag")) {
                                        tag = jsonObject.getString("tag");
                                    }

                                    if (jsonObject.has("downloads")) {
                                        downloads = jsonObject.getString("downloads");
                                    }

                                    if (jsonObject.has("view")) {
                                        view = jsonObject.getString("view");
                                    }

                                    if (jsonObject.has("share")) {
                                        share = jsonObject.getString("share");
                                    }

                                    if (jsonObject.has("status")) {
                                        status = jsonObject.getString("status");
                                    }

                                    if (jsonObject.has("datetime")) {
                                        datetime = jsonObject.getString("datetime");
                                    }

                                    modelVideoList.setId(id);
                                    modelVideoList.setName(name);
                                    modelVideoList.setImgurl(imgurl);
                                    modelVideoList.setVideourl(videourl);
                                    modelVideoList.setTag(tag);
                                    modelVideoList.setDownloads(downloads);
                                    modelVideoList.setView(view);
                                    modelVideoList.setShare(share);
                                    modelVideoList.setStatus(status);
                                    modelVideoList.setDatetime(datetime);


                                    tmpModellist.add(modelVideoList);

                                }

                                // Items are gathered in tmpModellist and appended in one step
                                // after any earlier pages, so the adapter is notified once per
                                // page.
                                modelVideoListList.addAll(tmpModellist);

                                videoListAdapter.notifyDataSetChanged();

                                // The toast appears only when the list is still empty after
                                // appending, that is, when the first page held no items.
                                if (modelVideoListList.isEmpty()) {
                                    Toast.makeText(CategoryViewVideoStatus.this, "No record found", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged; the loader or placeholder was
                            // already removed, so the list stays as it was.
                            e.printStackTrace();
                        }
                    }


                }
            });
        }


    }

    /**
     * Reads the theme number saved under "THEME" in the private "VALUES" preferences, defaulting
     * to 3, and applies it through MYPlayerUtility.settingTheme; onCreate calls this before
     * setContentView.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(CategoryViewVideoStatus.this, theme);
    }
}
