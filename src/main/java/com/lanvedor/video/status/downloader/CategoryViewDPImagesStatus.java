/*
 * Shows one category's image statuses in a two-column grid, fetched page by page from a JSON list
 * service. The grid is fetched again when the user changes sort order, swipes to refresh, taps
 * retry or picks a page. Every fetch goes through sendHttpRequest, whose callbacks run
 * onPreExecute when the request starts, then onPostExecute on a parsed reply or onError on
 * failure. These three keep the shared arrayListStatus and the full-screen loader in step. Paging
 * numbers (page, limit, total_rec) come from each reply and drive endless scrolling and the
 * go-to-page dialog, while fixUrl holds the current query prefix that page numbers are appended
 * to.
 */
package com.lanvedor.video.status.downloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanvedor.video.status.downloader.adapter.DpImagesStatusAdapter;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.support.SpecialMethods;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as swipeRefreshLayout's listener in onCreate, so a swipe gesture calls onRefresh.
 */
public class CategoryViewDPImagesStatus extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Rows shown by statusAdapter, which is built on this same list, so every change here must be
     * followed by a notify call; a null element is the loading footer added by onPreExecute.
     */
    private ArrayList<Object> arrayListStatus;
    private RecyclerView recyclerView;
    private DpImagesStatusAdapter statusAdapter;
    private int position;
    /**
     * fixUrl is the query prefix ending in '&' that "page=N" is appended to for later pages; URL
     * is the address last built for a request.
     */
    private String fixUrl = "http://api.example/service/appversion_2/api.php?req=statuslist&statustype=imagestatus&",
            URL = "http://api.example/service/appversion_2/api.php?req=statuslist&statustype=imagestatus&";
    private int page = 1;
    // Counts the requests sent; only the answer to the latest one changes the list.
    private int lastRequest = 0;
    private RelativeLayout rel_screen_loder;
    private GridLayoutManager gridLayoutManager;
    /**
     * Filled from each reply; while both are 0, as at start or after reload, the test total_rec >
     * limit * page is false and scrolling fetches nothing.
     */
    private int total_rec = 0, limit = 0;
    private String activityType = "";
    private static final int ITEMS_PER_AD = 8;
    private int totalAdsCount = 0,
            lastAdsCheckpoint = 0;

    private ArrayList<Integer> ads;

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private String catid = "",
            catname = "";

    private SharedPreferences sharedPreferences;

    private AlertDialog levelDialog;
    private String like;
    private Button btnRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SpecialMethods specialMethods;

    private FloatingActionButton floatingActionButton;
    private CoordinatorLayout main_content;


    private GoogleAds googleAds;
    private Animation animFadein;
    private int theme;
    //sort
    private int current_sorting;
    /**
     * Last direction chosen for each sort column; 0 until that column is first tapped, so the
     * first tap picks descending.
     */
    private int last_sort_in_created_at, last_sort_id_download;
    /**
     * Codes stored in current_sorting; its default 0 matches none of them, so toggleSorting then
     * leaves order_by at "created_at".
     */
    private int sort_created_at_asc = 2, sort_created_at_desc = 1;
    private int sort_download_asc = 4, sort_download_desc = 3;
    LinearLayout sortByDownloadLayout, sortByNewAndOldLayout;
    ImageView downloadArrowImage, newAndOldArrowImage;
    TextView sortDownloadText, sortNewAndOldText;
    private String order_by = "created_at";
    private String order_by_type = "desc";
    private String TAG = "CategoryViewDPImagesStatus";


    private void initData() {
        gridLayoutManager = new GridLayoutManager(CategoryViewDPImagesStatus.this, 2);
        // Real items take one of the two columns, while a null footer takes both, so the loading
        // row spans the full width.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (arrayListStatus.get(position) != null) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(statusAdapter);

        rel_screen_loder.setVisibility(View.GONE);

        // ads stays empty here; onPostExecute hands this same list to the adapter after each page.
        ads = new ArrayList<>();

    }

    private void initObject() {
        arrayListStatus = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        statusAdapter = new DpImagesStatusAdapter(CategoryViewDPImagesStatus.this, arrayListStatus);
        statusAdapter.setCategoryID(catid);

        rel_screen_loder = (RelativeLayout) findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(this);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.GONE);
        main_content = (CoordinatorLayout) findViewById(R.id.main_content);


        animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        sortByDownloadLayout = (LinearLayout) findViewById(R.id.layoutSortByDownload);
        sortByNewAndOldLayout = (LinearLayout) findViewById(R.id.layoutSortByNewAndOld);

        downloadArrowImage = (ImageView) findViewById(R.id.imgArrowDownload);
        newAndOldArrowImage = (ImageView) findViewById(R.id.imgArrowNewAndOld);

        sortDownloadText = (TextView) findViewById(R.id.txtSortDownload);
        sortNewAndOldText = (TextView) findViewById(R.id.txtSortNewAndOld);

        sortByDownloadLayout.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(CategoryViewDPImagesStatus.this));
        sortByNewAndOldLayout.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(CategoryViewDPImagesStatus.this));

        toggleSorting();

        sortByDownloadLayout.setOnClickListener(new SortByDownloadClickListener(CategoryViewDPImagesStatus.this));
        sortByNewAndOldLayout.setOnClickListener(new SortByDateClickListener(CategoryViewDPImagesStatus.this));
    }

    private void onError() {
        // With no rows, the failed request was for a first page, which shows the full-screen
        // loader rather than a footer, so only the loader is hidden.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);

        } else {
            // On failure the null footer that onPreExecute appended is removed.
            if (arrayListStatus.get(arrayListStatus.size() - 1) == null) {
                arrayListStatus.remove(arrayListStatus.size() - 1);
                statusAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Handles a parsed reply from the current request: it removes the loading indicator, reads the
     * paging numbers, appends the new rows and refreshes the adapter.
     */
    private void onPostExecute(JSONObject jsonObject) {
        floatingActionButton.setVisibility(View.GONE);
        // A first page was shown with the full-screen loader; any later page had a null footer
        // appended by onPreExecute as the last element, and that element is removed before new
        // rows are added.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }

        // The paging numbers arrive as strings; if one is missing or not a number, it and the
        // fields after it keep their earlier values, and item parsing still goes on.
        try {
            page = Integer.parseInt(jsonObject.getString("page"));
            total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
            limit = Integer.parseInt(jsonObject.getString("limit"));
            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (Exception e) {
        }

        JsonParse jsonParse = new JsonParse(CategoryViewDPImagesStatus.this);
        // New rows are appended after the existing ones, so earlier pages stay on screen;
        // parseStatus receives the page and limit just read.
        arrayListStatus.addAll(jsonParse.parseStatus(jsonObject, page, limit));


        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);


    }

    /**
     * Runs from each request's onStart: an empty list means a first page, shown by the full-screen
     * loader; otherwise a null footer row is added, which onPostExecute or onError later removes.
     */
    private void onPreExecute() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else {
            arrayListStatus.add(null);
        }
        statusAdapter.notifyDataSetChanged();
    }

    private void sendHttpRequest(String URL) {
        // Each call takes a new number, and the callbacks compare it with lastRequest. Example: a
        // sort tap sends request 2 and a scroll then sends request 3, so the reply to request 2 is
        // dropped.
        final int request = ++lastRequest;
        Log.e(TAG, "URL  " + URL);
        // The arguments turn off the library's NoHttpResponse workaround and use ports 80 and 443
        // for HTTP and HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.addHeader("session", "YOUR_SESSION_TOKEN");
        // 30 seconds before the request gives up and onFailure runs.
        client.setTimeout(30000);


        client.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart fires for every request, including ones later superseded, so each one
                // shows the loader or adds a footer.
                onPreExecute();
                Log.e("REQUESTEDURL", "" + URL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (request != lastRequest) {
                    return; // a later sort, page or reload replaced this request
                }
                try {
                    String content = new String(responseBody, "UTF-8");
                    // An empty body, or one that fails JSON parsing, skips onPostExecute and
                    // leaves the list and loader as onStart left them.
                    if (!content.equals("")) {
                        JSONObject jsonResponse = new JSONObject(content);
                        onPostExecute(jsonResponse);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // Failures of superseded requests are ignored, so they cannot strip the footer
                // that belongs to the current request.
                if (request == lastRequest) {
                    onError();
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        theme();
        setContentView(R.layout.activity_category_view_dpimages_status);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both extras are optional; without them catid and catname stay empty strings, and the
        // adapter and URLs get an empty category id.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("catid")) {
                catid = getIntent().getExtras().getString("catid");
            }
        }

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("catname")) {
                catname = getIntent().getExtras().getString("catname");
            }
        }


        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(catname);
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // initObject must run first: it creates the list and adapter and finds the views that
        // initData wires to the grid, and its toggleSorting call sends the first request.
        initObject();
        initData();

        // The first page was requested by the toggleSorting call in initObject. This drops its
        // shorting parameter, so later pages use the server's default order.
        fixUrl = "http://api.example/service/appversion_2/api.php?req=statuslist&statustype=imagestatus&category_id=" + catid + "&";
        URL = "http://api.example/service/appversion_2/api.php?req=statuslist&statustype=imagestatus&category_id=" + catid + "&";

        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {

                // Example: total_rec 45 and limit 20 on page 2 gives 45 > 40, so page 3 is
                // requested; on page 3, 45 > 60 fails and loading stops. page is raised before the
                // request, and onPostExecute later replaces it with the reply's page.
                if (total_rec > limit * page) {

                    page = page + 1;
                    URL = fixUrl + "page=" + page;

                    if (specialMethods.isNetworkConnected()) {
                        sendHttpRequest(URL);
                    } else {
                        Toast.makeText(CategoryViewDPImagesStatus.this, "No Network Present", Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFirstVisibleItem(int firstVisibleItem) {

            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specialMethods.isNetworkConnected()) {
                    reload();
                } else {
                    Toast.makeText(CategoryViewDPImagesStatus.this, "No Network Present", Toast.LENGTH_LONG).show();
                }

            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (total_rec > 0) {
                    // The page count is the ceiling of total_rec / limit; for example, 45 records
                    // at 20 per page give 3 entries, "Page 1" to "Page 3".
                    int totalPage = (int) Math.ceil(Double.parseDouble("" + total_rec)
                            / Double.parseDouble("" + limit));

                    CharSequence[] items = new CharSequence[totalPage];

                    for (int index = 0; index < totalPage; index++) {
                        items[index] = "Page " + (index + 1);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(CategoryViewDPImagesStatus.this);
                    builder.setTitle(" Go to Page ");

                    // The current page, counted from zero, is preselected.
                    builder.setSingleChoiceItems(items, page - 1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            int TotalPg = (int) Math.ceil(Double.parseDouble("" + total_rec)
                                    / Double.parseDouble("" + limit));

                            // Dialog index i requests page i + 1; page holds i only until
                            // onPostExecute reads the reply's page number.
                            URL = fixUrl + "page=" + (item + 1);
                            page = item;
                            Log.e("url", "" + URL);
                            // The grid is emptied so the chosen page replaces the list rather than
                            // extending it, and onPreExecute then shows the full-screen loader for
                            // it.
                            arrayListStatus.clear();
                            lastAdsCheckpoint = 0;
                            statusAdapter.notifyDataSetChanged();
                            if (specialMethods.isNetworkConnected()) {
                                sendHttpRequest(URL);
                            }
                            levelDialog.dismiss();
                        }
                    });

                    levelDialog = builder.create();
                    levelDialog.show();

                }

            }
        });

    /*
     * Sets up a SwipeRefreshLayout.OnRefreshListener that is invoked when the user
     * performs a swipe-to-refresh gesture.
     */

        if (specialMethods.isNetworkConnected()) {
            // Swipe-to-refresh is enabled only if a network was present when the screen was
            // created; nothing shown here checks this again.
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);

        }
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted to the view's queue, so it runs after the view is attached and leaves no refresh
        // spinner showing at start.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
        );


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the grid and starts again from page 1 under the current fixUrl. The spinner is
     * stopped right away; progress is shown by the full-screen loader that onPreExecute displays
     * for an empty list.
     */
    @Override
    public void onRefresh() {
        // Fetching data from server
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected()) {
            reload();
        } else {
            Toast.makeText(CategoryViewDPImagesStatus.this, "No Network Present", Toast.LENGTH_LONG).show();
        }
        swipeRefreshLayout.setRefreshing(false);
        floatingActionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the saved theme number from the "VALUES" preferences, using 3 when none is saved, and
     * passes it to MYPlayerUtility.settingTheme; onCreate calls it before inflating the layout.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }

    /**
     * Applies current_sorting: highlights the chosen column in the dark color and grays the other,
     * flips the arrow with scaleY -1 for ascending, puts the server's shorting code in order_by
     * and shows a toast. With current_sorting 0, as on the first call from initObject, no branch
     * matches: no toast appears and order_by stays "created_at".
     */
    private void toggleSorting() {
        int DP_COLOR = Color.parseColor("#152227");
        int GRAY_COLOR = Color.parseColor("#9fa4a6");
        String msg = null;

        sortDownloadText.setTextColor(GRAY_COLOR);
        sortNewAndOldText.setTextColor(GRAY_COLOR);

        if (current_sorting == sort_download_desc) {

            sortDownloadText.setTextColor(DP_COLOR);
            downloadArrowImage.setColorFilter(DP_COLOR);
            downloadArrowImage.setScaleY(1);


            sortNewAndOldText.setTextColor(GRAY_COLOR);
            newAndOldArrowImage.setColorFilter(GRAY_COLOR);
            order_by = "POD";
            order_by_type = "desc";

            msg = "Most popular";
            Toast.makeText(CategoryViewDPImagesStatus.this, msg, Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_download_asc) {


            sortDownloadText.setTextColor(DP_COLOR);
            downloadArrowImage.setColorFilter(DP_COLOR);
            downloadArrowImage.setScaleY(-1);


            sortNewAndOldText.setTextColor(GRAY_COLOR);
            newAndOldArrowImage.setColorFilter(GRAY_COLOR);

            order_by = "POA";
            order_by_type = "asc";

            msg = "Least popular";
            Toast.makeText(CategoryViewDPImagesStatus.this, msg, Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_created_at_desc) {

            sortNewAndOldText.setText("New to Old");
            sortNewAndOldText.setTextColor(DP_COLOR);
            newAndOldArrowImage.setColorFilter(DP_COLOR);
            newAndOldArrowImage.setScaleY(1);


            sortDownloadText.setTextColor(GRAY_COLOR);
            downloadArrowImage.setColorFilter(GRAY_COLOR);


            msg = "New to Old";

            order_by = "NO";
            order_by_type = "desc";

            Toast.makeText(CategoryViewDPImagesStatus.this, msg, Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_created_at_asc) {

            sortNewAndOldText.setText("Old to New");
            sortNewAndOldText.setTextColor(DP_COLOR);
            newAndOldArrowImage.setColorFilter(DP_COLOR);
            newAndOldArrowImage.setScaleY(-1);


            sortDownloadText.setTextColor(GRAY_COLOR);
            downloadArrowImage.setColorFilter(GRAY_COLOR);

            msg = "Old to New";

            order_by = "ON";
            order_by_type = "asc";

            Toast.makeText(CategoryViewDPImagesStatus.this, msg, Toast.LENGTH_SHORT).show();
        }


        // The old order's rows are dropped so the reply starts a fresh list; page and total_rec
        // keep their values until the reply overwrites them.
        arrayListStatus.clear();
        statusAdapter.notifyDataSetChanged();
        Log.d("fffffffff", "" + order_by);

        // fixUrl ends with '&' so onLoadMore and the page dialog can append page=N; URL, used for
        // this first request, has no page parameter.
        fixUrl = "http://api.example/service/appversion_2/api.php?req=statuslist&statustype=imagestatus&category_id=" + catid + "&shorting=" + order_by + "&";
        URL = "http://api.example/service/appversion_2/api.php?req=statuslist&statustype=imagestatus&category_id=" + catid + "&shorting=" + order_by;

        sendHttpRequest(URL);
    }

    /**
     * Resets paging and clears the grid, then fetches fixUrl with no page parameter. Zeroing
     * total_rec and limit keeps onLoadMore idle until the reply supplies new values. Until a sort
     * is tapped, fixUrl is the one set in onCreate, which has no shorting parameter.
     */
    void reload() {

        page = 1;
        total_rec = 0;
        limit = 0;
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        URL = fixUrl;
        sendHttpRequest(URL);

    }


    /**
     * Alternates the popularity sort between descending (3) and ascending (4), based on this
     * column's last choice; successive taps give 3, 4, 3. The date column's memory is left alone,
     * so going back to it continues its own alternation.
     */
    class SortByDownloadClickListener implements View.OnClickListener {

        private final CategoryViewDPImagesStatus activity;

        SortByDownloadClickListener(CategoryViewDPImagesStatus activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (this.activity.last_sort_id_download == this.activity.sort_download_desc) {
                this.activity.current_sorting = this.activity.sort_download_asc;
            } else {
                this.activity.current_sorting = this.activity.sort_download_desc;
            }

            this.activity.last_sort_id_download = this.activity.current_sorting;
            this.activity.toggleSorting();
        }
    }

    /**
     * The same alternation for the date column, with 1 for new to old and 2 for old to new; the
     * first tap gives 1.
     */
    class SortByDateClickListener implements View.OnClickListener {

        private final CategoryViewDPImagesStatus activity;

        SortByDateClickListener(CategoryViewDPImagesStatus activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (this.activity.last_sort_in_created_at == this.activity.sort_created_at_desc) {
                this.activity.current_sorting = this.activity.sort_created_at_asc;
            } else {
                this.activity.current_sorting = this.activity.sort_created_at_desc;
            }

            this.activity.last_sort_in_created_at = this.activity.current_sorting;
            this.activity.toggleSorting();
        }
    }

}
