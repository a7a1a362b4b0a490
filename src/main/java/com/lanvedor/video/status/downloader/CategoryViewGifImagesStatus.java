/*
 * Shows the GIF statuses of one category in a two-column grid, loading them page by page from a
 * JSON list API; the category comes from the intent extras "catid" and "catname". Every fetch goes
 * through sendHttpRequest. Its handler calls onPreExecute, which shows a full-screen loader or
 * appends a null footer row. On success it calls onPostExecute, which drops that footer, stores
 * the server's page, total_rec and limit, and appends the parsed items. Scrolling to the end, the
 * page dialog, pull-to-refresh and the two sort toggles each set URL or fixUrl and start a new
 * request. The request counter lastRequest makes the responses and failures of replaced requests
 * be ignored.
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
import com.lanvedor.video.status.downloader.adapter.GIFImagesStatusAdapter;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.support.SpecialMethods;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryViewGifImagesStatus extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int theme;
    private SharedPreferences sharedPreferences;
    /**
     * Base for follow-up pages: onLoadMore appends "page=N", so it must end with "&". onCreate
     * rebuilds it with the category id, and toggleSorting also adds the shorting code.
     */
    private String fixUrl = "http://statusfeed.example/app/appversion_2/api.php?req=statuslist&statustype=gifstatus&";
    /**
     * Holds the URL of the most recent request built by the paging, sorting and reload paths.
     */
    private String URL = "http://statusfeed.example/app/appversion_2/api.php?req=statuslist&statustype=gifstatus&";
    /**
     * Overwritten from each successful response, and all zero until the first one. More pages
     * exist while total_rec > limit * page, so onLoadMore and the page dialog do nothing before
     * any data arrives.
     */
    private int page = 1, total_rec = 0, limit = 0;
    // Counts the requests sent; only the answer to the latest one changes the list.
    private int lastRequest = 0;
    private String activityType = "";
    private ArrayList<Object> arrayListStatus;
    private CoordinatorLayout main_content;
    private RecyclerView recyclerView;
    private RelativeLayout rel_screen_loder;
    private SpecialMethods specialMethods;
    private AlertDialog levelDialog;
    private Button btnRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton floatingActionButton;
    private Animation animFadein;


    private GoogleAds googleAds;
    private static final int ITEMS_PER_AD = 8;
    private int totalAdsCount = 0;
    private ArrayList<Integer> ads;
    /**
     * Reset to 0 each time the list is emptied for a fresh first page or a page jump.
     */
    private int lastAdsCheckpoint = 0;

    private String catid = "";
    private String catname = "";
    LinearLayout downloadSortLayout, newOldSortLayout;

    /**
     * Holds one of the four sort codes below. It starts at 0, which matches none of them, so the
     * toggleSorting call in initObject leaves order_by at "created_at".
     */
    private int current_sorting;
    /**
     * Last direction picked on the popularity toggle, so the next click reverses it; 0 before the
     * first click.
     */
    private int last_sort_id_download;
    /**
     * Last direction picked on the date toggle; 0 before the first click, so the first click picks
     * descending.
     */
    private int last_sort_in_created_at;

    private int sort_created_at_asc = 2;      //     ON  Order By Oldest to Newest
    private int sort_created_at_desc = 1;    //     NO  Order By Newest to Oldest

    private int sort_download_asc = 4;        //     POA  Sort By Download (popularity) Of Status Ascending
    private int sort_download_desc = 3;       //     POD  Sort By Download (popularity) Of Status Descending

    /**
     * Sent as the "shorting" query parameter; toggleSorting sets it to POD, POA, NO or ON.
     */
    private String order_by = "created_at";
    private String order_by_type = "desc";

    ImageView downloadArrow, newOldArrow;
    TextView downloadSortText, newOldSortText;
    private GridLayoutManager gridLayoutManager;
    private GIFImagesStatusAdapter statusAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved theme is applied before setContentView inflates the layout.
        theme();
        setContentView(R.layout.activity_category_view_gifimages_status);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Extras are read before initObject, because the adapter and the first sorted request
        // built there use catid.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catid")) {
            catid = getIntent().getExtras().getString("catid");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catname")) {
            catname = getIntent().getExtras().getString("catname");
        }
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle(catname);
        actionbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initObject already starts the first request through toggleSorting. initData then
        // attaches the layout manager and adapter, and the response is handled asynchronously by
        // the client's handler.
        initObject();
        initData();

        // Replaces the URLs that toggleSorting built and drops the shorting parameter. Later pages
        // and reloads use this category-only base until a sort toggle is clicked.
        fixUrl = "http://statusfeed.example/app/appversion_2/api.php?req=statuslist&statustype=gifstatus&category_id="
                + catid + "&";
        URL = "http://statusfeed.example/app/appversion_2/api.php?req=statuslist&statustype=gifstatus&category_id="
                + catid + "&";


        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Example: total_rec 50, limit 20 and page 2 give 50 > 40, so page 3 is requested.
                // At page 3, 50 > 60 fails and loading stops.
                if (total_rec > (limit * page)) {
                    page++;
                    URL = fixUrl + "page=" + page;
                    if (specialMethods.isNetworkConnected()) {
                        sendHttpRequest(URL);
                    } else {
                        Toast.makeText(CategoryViewGifImagesStatus.this, "No Network Present", Toast.LENGTH_LONG).show();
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
                    Toast.makeText(CategoryViewGifImagesStatus.this, "No Network Present", Toast.LENGTH_LONG).show();
                }
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page list is offered only after a response has reported records.
                if (total_rec > 0) {
                    // Pages are rounded up: 50 records at 20 a page give ceil(2.5) = 3 entries,
                    // "Page 1" to "Page 3".
                    int last_page = (int) Math.ceil(Double.parseDouble("" + total_rec) / Double.parseDouble("" + limit));
                    CharSequence[] sequences = new CharSequence[last_page];
                    for (int i = 0; i < last_page; i++) {
                        sequences[i] = "Page " + (i + 1);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(CategoryViewGifImagesStatus.this);
                    builder.setTitle(" Go to Page ");
                    // The dialog's entries are 0-based while page is 1-based, hence page - 1 as
                    // the preselected entry.
                    builder.setSingleChoiceItems(sequences, page - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            int pagecount = (int) Math.ceil(Double.parseDouble("" + total_rec) / Double.parseDouble("" + limit));
                            // item is 0-based, so page item + 1 is requested. page itself holds
                            // item until the response overwrites it with the server's value.
                            URL = fixUrl + "page=" + (item + 1);
                            page = item;
                            Log.e("url", "" + URL);
                            // Emptying the list first makes onPreExecute show the full-screen
                            // loader instead of a footer, and the chosen page replaces the grid
                            // rather than extending it.
                            arrayListStatus.clear();
                            lastAdsCheckpoint = 0;
                            statusAdapter.notifyDataSetChanged();
                            // When offline, the list stays empty and the dialog just closes.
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
        // Pull-to-refresh is enabled or disabled from connectivity at creation; this code does not
        // check it again later.
        if (specialMethods.isNetworkConnected()) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's queue, so it runs after onCreate returns and leaves the spinner off
        // at start.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initData() {
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // A normal item takes one of the two columns. The null placeholder that
                // onPreExecute appends spans both, so it forms a full-width footer row.
                if (arrayListStatus.get(i) != null) {
                    return 1;
                } else {
                    return 2; // null placeholder row spans the full width
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(statusAdapter);
        rel_screen_loder.setVisibility(View.GONE);
        ads = new ArrayList<Integer>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initObject() {
        // The adapter is given this same list instance. Every add, remove or clear in this
        // activity is followed by notifyDataSetChanged so the grid matches it.
        arrayListStatus = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        statusAdapter = new GIFImagesStatusAdapter(this, arrayListStatus);
        statusAdapter.setCategoryID(catid);
        rel_screen_loder = (RelativeLayout) findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(this);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.GONE);
        main_content = (CoordinatorLayout) findViewById(R.id.main_content);
        animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        downloadSortLayout = (LinearLayout) findViewById(R.id.layoutSortByDownload);
        newOldSortLayout = (LinearLayout) findViewById(R.id.layoutSortByNewAndOld);
        downloadArrow = (ImageView) findViewById(R.id.imgArrowDownload);
        newOldArrow = (ImageView) findViewById(R.id.imgArrowNewAndOld);
        downloadSortText = (TextView) findViewById(R.id.txtSortDownload);
        newOldSortText = (TextView) findViewById(R.id.txtSortNewAndOld);

        downloadSortLayout.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        newOldSortLayout.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));

        // Must come after the views and adapter are set up, because it recolors the sort labels,
        // clears the list and sends the first request.
        toggleSorting();
        downloadSortLayout.setOnClickListener(new SortByDownloadClickListener(this));
        newOldSortLayout.setOnClickListener(new SortByNewAndOldClickListener(this));

    }

    /**
     * Undoes onPreExecute after a failed request. With an empty list it hides the full-screen
     * loader; otherwise it removes the trailing null footer if there is one and keeps the loaded
     * items.
     */
    private void onError() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            if (arrayListStatus.get(arrayListStatus.size() - 1) == null) {
                arrayListStatus.remove(arrayListStatus.size() - 1);
                statusAdapter.notifyDataSetChanged();
            }
        }

    }

    private void onPostExecute(JSONObject jsonObject) {

        floatingActionButton.setVisibility(View.GONE);
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // The last element is taken to be the null footer that onPreExecute appended for a
            // non-empty list, and it is removed before the new items are added.
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }
        try {
            // The values arrive as strings. A missing key or a non-number throws and is swallowed:
            // fields parsed before the failure keep their new values, the rest keep their old
            // ones, and the adapter setters are skipped.
            page = Integer.parseInt(jsonObject.getString("page"));
            total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
            limit = Integer.parseInt(jsonObject.getString("limit"));

            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (Exception ignored) {
        }
        // Parsing uses the page and limit just stored, and the resulting chunk is appended after
        // any items already shown.
        ArrayList<?> arrayListStatusChunk = new JsonParse(this).parseStatus(jsonObject, page, limit);
        arrayListStatus.addAll(arrayListStatusChunk);

        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);
    }

    /**
     * For a first page the grid is empty, so the full-screen loader shows. For later pages a null
     * item is appended, which the span lookup draws as a full-width footer.
     */
    private void onPreExecute() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else {
            arrayListStatus.add(null);
        }

        statusAdapter.notifyDataSetChanged();
    }

    private void sendHttpRequest(final String url) {
        // Pre-increment gives each call a new id, and the callbacks compare it with lastRequest.
        // Example: a sort click sends request 2 while page request 1 is pending. When request 1
        // answers, lastRequest is 2, so its result is dropped.
        final int request = ++lastRequest;
        // The library's arguments are: no NoHttpResponseException workaround, port 80 for http and
        // port 443 for https.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        try {
            client.addHeader("session", "YOUR_SESSION_TOKEN");
            // No key store: the platform's trusted certificates, and host names are verified
            SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
            client.setSSLSocketFactory(sf);

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Requests give up after 30,000 milliseconds.
        client.setTimeout(30000);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                // called before request is started
                onPreExecute();
                Log.e("REQUESTEDURL", "" + url);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (request != lastRequest) {
                    return; // a later sort, page or reload replaced this request
                }
                try {
                    String jstring = new String(response, "UTF-8");
                    // An empty body changes nothing in the list.
                    if (!jstring.equals("")) {
                        JSONObject jsonObject = new JSONObject(jstring);
                        onPostExecute(jsonObject);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Only the latest request's failure undoes its loading state.
                if (request == lastRequest) {
                    onError();
                }

            }
        });
    }

    /**
     * Applies current_sorting. It greys both labels, highlights the chosen toggle, and mirrors its
     * arrow (scaleY -1) for ascending. It then sets order_by, clears the list and requests the
     * first page with the shorting parameter.
     */
    private void toggleSorting() {
        int selectedColor = Color.parseColor("#152227");
        int greyColor = Color.parseColor("#9fa4a6");

        downloadSortText.setTextColor(greyColor);
        newOldSortText.setTextColor(greyColor);

        // Codes map to server values: 3 → POD, 4 → POA, 1 → NO, 2 → ON. Any other value, such as
        // the initial 0, changes only the grey colors and keeps the previous order_by.
        if (current_sorting == sort_download_desc) {
            downloadSortText.setTextColor(selectedColor);
            downloadArrow.setColorFilter(selectedColor);
            downloadArrow.setScaleY(1);
            newOldSortText.setTextColor(greyColor);
            newOldArrow.setColorFilter(greyColor);
            order_by = "POD";
            order_by_type = "desc";
            Toast.makeText(this, "Most popular", Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_download_asc) {
            downloadSortText.setTextColor(selectedColor);
            downloadArrow.setColorFilter(selectedColor);
            downloadArrow.setScaleY(-1);
            newOldSortText.setTextColor(greyColor);
            newOldArrow.setColorFilter(greyColor);
            order_by = "POA";
            order_by_type = "asc";
            Toast.makeText(this, "Least popular", Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_created_at_desc

                ) {
            newOldSortText.setText("New to Old");
            newOldSortText.setTextColor(selectedColor);
            newOldArrow.setColorFilter(selectedColor);
            newOldArrow.setScaleY(1);
            downloadSortText.setTextColor(greyColor);
            downloadArrow.setColorFilter(greyColor);
            order_by = "NO";
            order_by_type = "desc";
            Toast.makeText(this, "New to Old", Toast.LENGTH_SHORT).show();
        } else if (current_sorting == sort_created_at_asc) {
            newOldSortText.setText("Old to New");
            newOldSortText.setTextColor(selectedColor);
            newOldArrow.setColorFilter(selectedColor);
            newOldArrow.setScaleY(-1);
            downloadSortText.setTextColor(greyColor);
            downloadArrow.setColorFilter(greyColor);
            order_by = "ON";
            order_by_type = "asc";
            Toast.makeText(this, "Old to New", Toast.LENGTH_SHORT).show();
        }
        arrayListStatus.clear();
        statusAdapter.notifyDataSetChanged();
        Log.d("fffffffff", "" + order_by);
        // fixUrl keeps a trailing "&" so onLoadMore can append "page=N". The first request's URL
        // carries no page parameter.
        fixUrl = "http://statusfeed.example/app/appversion_2/api.php?req=statuslist&statustype=gifstatus&category_id="
                + catid + "&shorting=" + order_by + "&";
        URL = "http://statusfeed.example/app/appversion_2/api.php?req=statuslist&statustype=gifstatus&category_id="
                + catid + "&shorting=" + order_by;

        sendHttpRequest(URL);
    }

    /**
     * Returns the paging counters to their start state, which disables onLoadMore until a response
     * arrives. It then fetches fixUrl with no page parameter.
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


    @Override
    public void onRefresh() {
        // The list is cleared before the connectivity check, so a refresh while offline leaves an
        // empty grid and a toast.
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected()) {
            reload();
        } else {
            Toast.makeText(this, "No Network Present", Toast.LENGTH_LONG).show();
        }
        // The swipe spinner stops at once; progress is shown by onPreExecute's loader instead.
        swipeRefreshLayout.setRefreshing(false);
        floatingActionButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Alternates the popularity sort. The first click gives descending (last is 0, not 3), the
     * second ascending (4), the third descending again.
     */
    class SortByDownloadClickListener implements View.OnClickListener {
        final CategoryViewGifImagesStatus activity;

        SortByDownloadClickListener(CategoryViewGifImagesStatus categoryViewGifImagesStatus) {
            activity = categoryViewGifImagesStatus;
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
     * Alternates the date sort in the same way: the first click gives New to Old (1), the next Old
     * to New (2), and so on.
     */
    class SortByNewAndOldClickListener implements View.OnClickListener {
        final CategoryViewGifImagesStatus activity;

        SortByNewAndOldClickListener(CategoryViewGifImagesStatus categoryViewGifImagesStatus) {
            activity = categoryViewGifImagesStatus;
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
     * Reads the int "THEME" from the "VALUES" preferences, defaulting to 3, and passes it to
     * MYPlayerUtility.settingTheme. onCreate calls this before setContentView.
     */
    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", Context.MODE_PRIVATE);

        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(CategoryViewGifImagesStatus.this, theme);

    }
}
