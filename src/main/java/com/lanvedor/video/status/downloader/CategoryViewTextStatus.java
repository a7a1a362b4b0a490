/*
 * Shows one category's text statuses in a paged, sortable list that is fetched as JSON from a
 * remote feed. onCreate reads the category id and name from the intent extras, builds the views
 * through initObject and initData, and sends the first request. Scrolling near the end, the two
 * sort toggles, the page dialog, the refresh button and swipe-to-refresh each set URL and call
 * sendHttpRequest. Each request's start, success and failure callbacks feed onPreExecute,
 * onPostExecute and onError, which share arrayListStatus with TextStatusAdapter and use a trailing
 * null entry as a loading row. The counters page, total_rec and limit come from each response and
 * decide whether more pages exist.
 */
package com.lanvedor.video.status.downloader;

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
import android.support.v7.widget.LinearLayoutManager;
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
import com.lanvedor.video.status.downloader.adapter.TextStatusAdapter;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.support.SpecialMethods;
import com.lanvedor.video.status.downloader.support.SpeedyLinearLayoutManager;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryViewTextStatus extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String TAG = "CategoryViewTextStatus";

    private TextStatusAdapter statusAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout rel_screen_loder;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Filled from the "catid" and "catname" intent extras in onCreate; they stay empty when an
     * extra is absent, and the request URL then carries an empty category_id.
     */
    private String catid = "", catname = "";
    /**
     * fixUrl is the base query for the current category and sort, ending in '&' so that "page=N"
     * can be appended; URL holds the exact address of the latest request. onCreate and
     * toggleSorting replace both.
     */
    private String fixUrl = "http://content.example/feed/v2/api.php?req=statuslist&statustype=textstatus&";
    private String URL = "http://content.example/feed/v2/api.php?req=statuslist&statustype=textstatus&";
    /**
     * Backing list shared with TextStatusAdapter; a null entry at its end marks the row shown
     * while the next page loads.
     */
    private ArrayList<Object> arrayListStatus;

    /**
     * Paging state copied from the last parsed response: the page number, the total record count
     * and the page size. onLoadMore asks for another page only while total_rec exceeds limit *
     * page.
     */
    private int page = 1;
    private int total_rec = 0;
    private int limit = 0;
    // Counts the requests sent; only the answer to the latest one changes the list.
    private int lastRequest = 0;
    private LinearLayoutManager mLayoutManager;
    private Button btnRefresh;
    private FloatingActionButton floatingActionButton;
    private CoordinatorLayout main_content;
    private Animation animFadein;

    private AlertDialog levelDialog;

    private SpecialMethods specialMethods;

    private static final String ARG_SECTION_CATEGORYID = "cid";
    private static final String ARG_SECTION_NUMBER = "section_number";

    private String activityType = "";
    private ArrayList<Integer> ads;
    private static final int ITEMS_PER_AD = 8;
    private int totalAdsCount = 0;
    private GoogleAds googleAds;
    private int lastAdsCheckpoint = 0;


    /**
     * Sort codes: 1 New to Old, 2 Old to New, 3 Most popular, 4 Least popular. current_sorting
     * holds the active code, and the two last_ fields remember each toggle's previous direction so
     * that a repeat click flips it.
     */
    private int sort_created_at_asc = 2, sort_created_at_desc = 1, sort_download_asc = 4, sort_download_desc = 3,current_sorting=0, last_sort_id_download=0, last_sort_in_created_at = 0;
    /**
     * order_by is the value toggleSorting sends as the shorting query parameter.
     */
    private String order_by = "created_at", order_by_type = "desc";
    LinearLayout sortNewAndOldLayout,sortDownloadLayout;
    TextView sortDownloadText,sortNewAndOldText;
    ImageView sortDownloadArrow,sortNewAndOldArrow;


    /**
     * Must run after initObject, which creates the recycler view, adapter and loader used here.
     * The full-screen loader stays hidden until the first request starts.
     */
    private void initData() {
        mLayoutManager = new SpeedyLinearLayoutManager(CategoryViewTextStatus.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(statusAdapter);

        rel_screen_loder.setVisibility(View.GONE);

        ads = new ArrayList<>();
    }

    /**
     * Reads catid, so onCreate must set it from the extras before calling this. The active sort
     * and the last date direction both start as New to Old, so the first tap on the date toggle
     * switches to Old to New.
     */
    private void initObject() {
        arrayListStatus = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        statusAdapter = new TextStatusAdapter(CategoryViewTextStatus.this,arrayListStatus);
        statusAdapter.setCategoryID(catid);
        rel_screen_loder = (RelativeLayout) findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(CategoryViewTextStatus.this);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.GONE);
        main_content = (CoordinatorLayout) findViewById(R.id.main_content);
        animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        current_sorting = sort_created_at_desc;
        last_sort_in_created_at = sort_created_at_desc;

        sortDownloadLayout = (LinearLayout)findViewById(R.id.layoutSortByDownload);
        sortNewAndOldLayout = (LinearLayout)findViewById(R.id.layoutSortByNewAndOld);

        sortDownloadText = (TextView)findViewById(R.id.txtSortDownload);
        sortNewAndOldText = (TextView)findViewById(R.id.txtSortNewAndOld);

        sortDownloadArrow = (ImageView) findViewById(R.id.imgArrowDownload);
        sortNewAndOldArrow = (ImageView) findViewById(R.id.imgArrowNewAndOld);

        sortDownloadLayout.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        sortNewAndOldLayout.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));

        sortDownloadLayout.setOnClickListener(new SortDownloadClickListener(this));
        sortNewAndOldLayout.setOnClickListener(new SortNewAndOldClickListener(this));
    }

    /**
     * An empty list only hides the loader. Otherwise the placeholder row that onPreExecute added is
     * dropped.
     */
    private void onError() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // Only a trailing null is removed, so a failure after the loading row is already gone
            // leaves the real items untouched.
            if (arrayListStatus.get(arrayListStatus.size() - 1) == null) {
                arrayListStatus.remove(arrayListStatus.size() - 1);
                statusAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reached only for the latest request. Mirrors onPreExecute: with an empty list it hides the
     * loader; otherwise it drops the last entry, which is the null loading row added at start.
     */
    private void onPostExecute(JSONObject jsonObj) {
        floatingActionButton.setVisibility(View.GONE);
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }

        // Any parse failure is swallowed and the earlier values are kept. Parsing stops at the
        // first bad field, so a bad total_rec also leaves limit unchanged.
        try {
            page = Integer.parseInt(jsonObj.getString("page"));
            total_rec = Integer.parseInt(jsonObj.getString("total_rec"));
            limit = Integer.parseInt(jsonObj.getString("limit"));
            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (Exception e) {

        }

        // JsonParse turns the response into rows for this page using page and limit. The chunk is
        // appended, so pages pile up in order until something clears the list.
        JsonParse jsonParse = new JsonParse(CategoryViewTextStatus.this);
        ArrayList<?> arrayListStatusChunk = jsonParse.parseStatus(jsonObj,page,limit);
        arrayListStatus.addAll(arrayListStatusChunk);
        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);
    }

    /**
     * An empty list means a first or reset load, so the full-screen loader is shown instead of a
     * loading row.
     */
    private void onPreExecute() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else {
            // placeholder row while the next page loads
            arrayListStatus.add(null);
        }
        statusAdapter.notifyDataSetChanged();
    }

    /**
     * Takes a fresh number from lastRequest before sending. The callbacks compare it later, so
     * calling this again makes the earlier request's success and failure be ignored.
     */
    private void sendHttpRequest(String url) {

        final int request = ++lastRequest;
        Log.e(TAG, "URL  " + url);

        // The loopj client is built with its no-HTTP-response workaround off and ports 80 and 443.
        // The timeout of 30000 ms is 30 seconds.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.addHeader("session","YOUR_SESSION_TOKEN");
        client.setTimeout(30000);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                onPreExecute();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // called when response HTTP status is "200 OK"
                if (request != lastRequest) {
                    return; // a later sort, page or reload replaced this request
                }
                String s = null;
                try {
                    // The bytes are decoded as UTF-8. An empty body is skipped and leaves the list
                    // as it was, including any loading row. Decoding and JSON errors are only
                    // printed.
                    s = new String(bytes, "UTF-8");
                    if (!s.equals("")) {
                        JSONObject jsonObject = new JSONObject(s);
                        onPostExecute(jsonObject);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if (request == lastRequest) {
                    onError();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The saved theme is applied before setContentView, so it is in place before the layout is
        // inflated.
        theme();
        setContentView(R.layout.activity_category_view_text_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catid")) {
            catid = getIntent().getExtras().getString("catid");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catname")) {
            catname = getIntent().getExtras().getString("catname");
        }

        // initObject must come first, because initData needs the recycler view and adapter it
        // creates.
        initObject();
        initData();

        final ActionBar ab = getSupportActionBar();
        ab.setTitle(catname);
        ab.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both URLs are rebuilt now that catid is known; the field initializers carry no
        // category_id.
        fixUrl = "http://content.example/feed/v2/api.php?req=statuslist&statustype=textstatus&category_id="+catid+"&";
        URL = "http://content.example/feed/v2/api.php?req=statuslist&statustype=textstatus&category_id="+catid+"&";

        // With no network at start nothing is requested, and the list stays empty until a refresh.
        if (specialMethods.isNetworkConnected()) {
            sendHttpRequest(URL);
        }

        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                // Uses the activity's own page counter, not current_page. Example: with total_rec
                // 45 and limit 20, at page 2 the check 45 > 40 holds, so page 3 is requested; at
                // page 3 the check 45 > 60 fails and loading stops.
                if (total_rec > (limit * page)) {
                    page++;
                    URL = fixUrl + "page=" + page;

                    if (specialMethods.isNetworkConnected()) {
                        sendHttpRequest(URL);
                    } else {
                        Toast.makeText(CategoryViewTextStatus.this, "No Network Present", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFirstVisibleItem(int itemPosition) {
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specialMethods.isNetworkConnected()) {
                    resetAndReload();
                } else {
                    Toast.makeText(CategoryViewTextStatus.this, "No Network Present", Toast.LENGTH_LONG).show();
                }
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total_rec > 0) {
                    // The page count rounds up: total_rec 45 with limit 20 gives ceil(2.25) = 3,
                    // listing Page 1 to Page 3.
                    int total_pages = (int) Math.ceil(Double.parseDouble(total_rec + "") / Double.parseDouble(limit + ""));
                    CharSequence opt[] = new CharSequence[total_pages];
                    for (int i = 0; i < total_pages; i++) {
                        opt[i] = "Page " + (i + 1);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(CategoryViewTextStatus.this);
                    builder.setTitle(" Go to Page ");

                    // Choice index item maps to page item + 1 in the request, so picking "Page 3"
                    // (item 2) asks for page=3. The list is cleared first so the reply replaces
                    // it, and onPostExecute then resets page from the response's own "page" field.
                    builder.setSingleChoiceItems(opt, page, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            int total_pages = (int) Math.ceil(Double.parseDouble(total_rec + "") / Double.parseDouble(limit + ""));
                            URL = fixUrl + "page=" + (item + 1);
                            page = item;
                            Log.e("url", "" + URL);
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

        // Swipe-to-refresh is enabled only if a network was present when the screen opened; the
        // check is not repeated here later.
        if (specialMethods.isNetworkConnected()) {
            swipeRefreshLayout.setEnabled(true);
        } else {

            swipeRefreshLayout.setEnabled(false);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so that it runs after layout and no refresh spinner shows when the screen opens.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Cleared at once, so the old rows disappear even when there is no network and no reload
        // starts.
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();

        if (specialMethods.isNetworkConnected()) {
            resetAndReload();
        } else {
            Toast.makeText(CategoryViewTextStatus.this, "No Network Present", Toast.LENGTH_LONG).show();
        }

        // The spinner stops straight away; loading progress shows through the full-screen loader
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        floatingActionButton.setVisibility(View.INVISIBLE);

    }

    private SharedPreferences sharedPreferences;
    private int theme;

    /**
     * Reads the stored "THEME" int from the "VALUES" preferences, with a default of 3, and passes
     * it to MYPlayerUtility.settingTheme for this activity.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this,theme);
    }

    /**
     * Reads current_sorting and recolors both toggles so that only the active one uses the
     * selected color. For ascending codes it flips that arrow with scaleY -1, then sets order_by
     * and shows a toast. It then clears the list and rebuilds fixUrl and URL with the shorting
     * parameter and no page, so the first page is fetched. Unlike resetAndReload, it leaves page,
     * total_rec and limit as they are until the response replaces them.
     */
    private void toggleSorting() {

        int selectedColor = Color.parseColor("#152227");
        int unSelectedColor =  Color.parseColor("#9fa4a6");

        sortDownloadText.setTextColor(unSelectedColor);
        sortNewAndOldText.setTextColor(unSelectedColor);
        String text = "";

        if (current_sorting == sort_download_desc) {
            sortDownloadText.setTextColor(selectedColor);
            sortDownloadArrow.setColorFilter(selectedColor);
            sortDownloadArrow.setScaleY(1f);

            sortNewAndOldText.setTextColor(unSelectedColor);
            sortNewAndOldArrow.setColorFilter(unSelectedColor);

            text = "Most popular";
            order_by = "POD";
            order_by_type = "desc";
            Toast.makeText(CategoryViewTextStatus.this, text, Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_download_asc) {
            sortDownloadText.setTextColor(selectedColor);
            sortDownloadArrow.setColorFilter(selectedColor);
            sortDownloadArrow.setScaleY(-1f);

            sortNewAndOldText.setTextColor(unSelectedColor);
            sortNewAndOldArrow.setColorFilter(unSelectedColor);

            text = "Least popular";
            order_by = "POA";
            order_by_type = "asc";
            Toast.makeText(CategoryViewTextStatus.this, text, Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_created_at_desc) {
            sortNewAndOldText.setText("New to Old");
            sortNewAndOldText.setTextColor(selectedColor);
            sortNewAndOldArrow.setColorFilter(selectedColor);
            sortNewAndOldArrow.setScaleY(1f);

            sortDownloadText.setTextColor(unSelectedColor);
            sortDownloadArrow.setColorFilter(unSelectedColor);

            text = "New to Old";
            order_by = "NO";
            order_by_type = "desc";
            Toast.makeText(CategoryViewTextStatus.this, text, Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_created_at_asc) {
            sortNewAndOldText.setText("Old to New");
            sortNewAndOldText.setTextColor(selectedColor);
            sortNewAndOldArrow.setColorFilter(selectedColor);
            sortNewAndOldArrow.setScaleY(-1f);

            sortDownloadText.setTextColor(unSelectedColor);
            sortDownloadArrow.setColorFilter(unSelectedColor);

            text = "Old to New";
            order_by = "ON";
            order_by_type = "asc";
            Toast.makeText(CategoryViewTextStatus.this, text, Toast.LENGTH_SHORT).show();
        }

        arrayListStatus.clear();
        statusAdapter.notifyDataSetChanged();

        Log.d("fffffffff",  order_by+"");
        fixUrl = "http://content.example/feed/v2/api.php?req=statuslist&statustype=textstatus&category_id="+catid+"&shorting="+order_by+"&";
        URL = "http://content.example/feed/v2/api.php?req=statuslist&statustype=textstatus&category_id="+catid+"&shorting="+order_by+"&";
        sendHttpRequest(URL);
    }

    /**
     * Alternates between the two download codes. last_sort_id_download starts at 0, which is not
     * the descending code, so the first tap picks Most popular (3), the next Least popular (4),
     * and so on.
     */
    class SortDownloadClickListener implements View.OnClickListener {
        final CategoryViewTextStatus activity;

        SortDownloadClickListener(CategoryViewTextStatus activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.current_sorting = activity.last_sort_id_download == activity.sort_download_desc ? activity.sort_download_asc : activity.sort_download_desc;
            activity.last_sort_id_download = activity.current_sorting;
            activity.toggleSorting();
        }
    }

    /**
     * The same flip for the date toggle. Because initObject set the last date sort to descending,
     * the first tap gives Old to New (2).
     */
    class SortNewAndOldClickListener implements View.OnClickListener {
        final CategoryViewTextStatus activity;

        SortNewAndOldClickListener(CategoryViewTextStatus activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.current_sorting = activity.last_sort_in_created_at == activity.sort_created_at_desc ? activity.sort_created_at_asc : activity.sort_created_at_desc;
            activity.last_sort_in_created_at = activity.current_sorting;
            activity.toggleSorting();
        }
    }

    /**
     * Puts the paging counters back to their start and fetches the first page from fixUrl, which
     * keeps the current category and sort. Both callers check the network before calling this.
     */
    void resetAndReload(){
        page = 1;
        total_rec = 0;
        limit = 0;
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        URL = fixUrl;
        sendHttpRequest(URL);
    }
}
