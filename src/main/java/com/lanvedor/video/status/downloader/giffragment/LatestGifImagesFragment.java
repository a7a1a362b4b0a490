/*
 * Shows GIF statuses in a two-column grid that loads page by page from a JSON endpoint and appends
 * each page to one shared list backing the adapter. onCreateView wires everything up and starts
 * loading page 1. sendHttpRequest calls onPreExecute when the request starts, then onPostExecute
 * on success or onError on failure. A null entry in the list marks the loading footer at the end
 * of the grid. The fields page, total_rec and limit are rewritten from each response and drive the
 * scroll pager and the page picker on the floating button; reloadFirstPage and onRefresh reset
 * them.
 */
package com.lanvedor.video.status.downloader.giffragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.adapter.GIFImagesStatusAdapter;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListenerNewGrid;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.SpecialMethods;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestGifImagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final static int ITEMS_PER_AD = 8;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton floatingActionButton;

    private RelativeLayout rel_screen_loder;
    private Button btnRefresh;
    private CoordinatorLayout main_content;

    private SpecialMethods specialMethods;

    private ArrayList<Object> arrayListStatus;
    private ArrayList<Integer> ads;
    private GIFImagesStatusAdapter statusAdapter;
    private GoogleAds googleAds;
    private AlertDialog levelDialog;

    private Animation animFadein;
    private GridLayoutManager gridLayoutManager;

    /**
     * Base query without a page parameter; each paged URL is built by appending "page=N" to it.
     */
    private String fixUrl = "https://status-api.example/api/appversion_2/api.php?req=statuslist&statustype=gifstatus&";
    /**
     * The URL of the most recent request, rebuilt before every send.
     */
    private String URL = "https://status-api.example/api/appversion_2/api.php?req=statuslist&statustype=gifstatus&";
    /**
     * Current page, 1-based; it is also set from the server's "page" field after each response.
     */
    private int page = 1;
    /**
     * total_rec and limit stay 0 until the first successful response, so the pager guard and the
     * page dialog do nothing before then.
     */
    private int total_rec = 0;
    private int limit = 0;

    private String activityType = "";

    private int totalAdsCount = 0;
    private int lastAdsCheckpoint = 0;

    /**
     * Must run after initObject, because it uses the list, adapter and views that initObject
     * creates.
     */
    private void initData() {

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Real items fill one of the two columns, and the null loading footer spans the
                // whole row.
                return arrayListStatus.get(position) != null ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(statusAdapter);

        rel_screen_loder.setVisibility(View.GONE);

        // Starts empty and is handed to the adapter after every page.
        ads = new ArrayList<>();

    }

    /**
     * Creates the backing list and binds the adapter to that same instance, so later clear/add
     * calls on arrayListStatus are what the grid displays.
     */
    private void initObject(View view) {

        arrayListStatus = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_viewdpimages);
        statusAdapter = new GIFImagesStatusAdapter(getActivity(), arrayListStatus);

        rel_screen_loder = (RelativeLayout) view.findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(getActivity());

        btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layoutdpimages);

        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.VISIBLE);

        main_content = (CoordinatorLayout) view.findViewById(R.id.main_content);

        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

    }

    public LatestGifImagesFragment() {
    }

    public static LatestGifImagesFragment newInstance(String sectionNumber) {
        LatestGifImagesFragment fragment = new LatestGifImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static LatestGifImagesFragment newInstance(String sectionNumber, String catID) {
        LatestGifImagesFragment fragment = new LatestGifImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYID, catID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest_popular_gifimages, container, false);

        initObject(rootView);

        initData();

        googleAds = new GoogleAds(getActivity());

        fixUrl = "https://status-api.example/api/appversion_2/api.php?req=statuslist&statustype=gifstatus&";
        URL = "https://status-api.example/api/appversion_2/api.php?req=statuslist&statustype=gifstatus&";

        // The first page loads only if a network is present when the view is created; otherwise
        // the list stays empty until a refresh.
        if (specialMethods.isNetworkConnected()) sendHttpRequest(URL);


        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListenerNewGrid(gridLayoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                // Loads another page only while more records remain, e.g. total_rec 50, limit 20:
                // on page 2, 50 > 40 so page 3 is requested; on page 3, 50 > 60 fails and loading
                // stops.
                if (total_rec > (limit * page)) {
                    page += 1;
                    URL = fixUrl + "page=" + page;
                    if (specialMethods.isNetworkConnected()) sendHttpRequest(URL);
                    else Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specialMethods.isNetworkConnected()) {
                    reloadFirstPage();
                } else {
                    Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                }
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (total_rec > 0) {
                    // Number of pages, rounded up: total_rec 50 with limit 20 gives ceil(2.5) = 3
                    // entries, "Page 1" to "Page 3".
                    int totalPages = (int) Math.ceil(Double.parseDouble("" + total_rec) / Double.parseDouble("" + limit));
                    CharSequence[] items = new CharSequence[totalPages];
                    for (int i = 0; i < totalPages; i++) {
                        items[i] = "Page " + (i + 1);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(" Go to Page ");
                    // page - 1 preselects the page currently shown, since the dialog's index is
                    // 0-based.
                    builder.setSingleChoiceItems(items, page - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            URL = fixUrl + "page=" + (which + 1);
                            page = which + 1;
                            Log.e("url", "" + URL);
                            // Jumping replaces the list instead of appending to it, so the list is
                            // emptied first and the request then shows the full-screen loader
                            // rather than a footer.
                            arrayListStatus.clear();
                            lastAdsCheckpoint = 0;
                            statusAdapter.notifyDataSetChanged();
                            if (specialMethods.isNetworkConnected()) sendHttpRequest(URL);
                            levelDialog.dismiss();
                        }
                    });
                    levelDialog = builder.create();
                    levelDialog.show();
                }
            }
        });

        // Pull-to-refresh is enabled or disabled once, according to connectivity when the view is
        // created.
        swipeRefreshLayout.setEnabled(specialMethods.isNetworkConnected());
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so that it runs after the layout pass and clears any refresh spinner left from
        // creation.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    /**
     * An empty list means a first load, so the full-screen loader is shown; otherwise a null
     * footer is appended, which the span lookup turns into a full-width row.
     */
    private void onPreExecute() {
        if (arrayListStatus.size() == 0)
            rel_screen_loder.setVisibility(View.VISIBLE);
        else arrayListStatus.add(null);
        statusAdapter.notifyDataSetChanged();
    }

    /**
     * Reverses onPreExecute: it hides the loader for a first load, or removes the footer.
     */
    private void onError() {
        if (arrayListStatus.size() == 0)
            rel_screen_loder.setVisibility(View.GONE);
        else
        if(arrayListStatus.get(arrayListStatus.size() - 1) == null) {
            // The footer of a failed next page; the page onLoadMore advanced to is given back.
            arrayListStatus.remove(arrayListStatus.size() - 1);
            page = page - 1;
        }
        statusAdapter.notifyDataSetChanged();
    }

    // check the response & set that response to listing:
    private void onPostExecute(JSONObject jsonObject) {
        Log.d("tag", "gif response :: " + jsonObject.toString());
        floatingActionButton.setVisibility(View.VISIBLE);
        // Assumes onPreExecute ran for this request, so for a non-empty list the last entry is the
        // null footer added then.
        if (arrayListStatus.size() == 0)
            rel_screen_loder.setVisibility(View.GONE);
        else
            arrayListStatus.remove(arrayListStatus.size() - 1);

        // Paging values are replaced by the server's; if any field is missing or not a number, the
        // fields assigned before the failure keep their new values and the rest keep their old
        // ones.
        try {
            page = Integer.parseInt(jsonObject.getString("page"));
            total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
            limit = Integer.parseInt(jsonObject.getString("limit"));
            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (Exception e) {
        }

        // The parsed items are appended after the footer is removed, so a new page continues the
        // existing grid.
        ArrayList<?> statuses = new JsonParse(getActivity()).parseStatus(jsonObject, page, limit);
        arrayListStatus.addAll(statuses);
        statusAdapter.notifyDataSetChanged();

        statusAdapter.setAds(ads);
    }

    /**
     * Each call builds a new client, so overlapping requests are not cancelled or merged.
     */
    private void sendHttpRequest(final String url) {
        AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
        client.addHeader("session", "YOUR_SESSION_TOKEN");

        // verify server certificates and host names
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());

        // Timeout in milliseconds, i.e. 30 seconds.
        client.setTimeout(30000);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                onPreExecute();
                Log.e("REQUESTEDURL gif", "" + url);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");

                    // An empty body is skipped without calling onPostExecute.
                    if (!response.equals("")) {
                        JSONObject jsonObject = new JSONObject(response);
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
                onError();
            }
        });
    }

    /**
     * Resets paging so that the pager and dialog guards stay inactive until the first page
     * arrives; it does not check the network itself, so callers must.
     */
    void reloadFirstPage() {
        page = 1;
        total_rec = 0;
        limit = 0;
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        // Page 1 is requested without a page parameter, using the base URL as is.
        URL = fixUrl;
        sendHttpRequest(URL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Clears the list before checking the network, so the grid is emptied even when offline.
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected()) reloadFirstPage();
        else Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
        // The spinner is stopped at once; load progress is shown by the full-screen loader
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        // The page button stays hidden until onPostExecute shows it again after a successful load.
        floatingActionButton.setVisibility(View.INVISIBLE);
    }

}
