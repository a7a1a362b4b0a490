/*
 * Shows a paged two-column grid of image statuses fetched as JSON from a remote list endpoint.
 * onCreateView builds the views and sends the first request; initObject must run before initData,
 * because initData wires up the list and adapter that initObject creates. sendHttpRequest routes
 * each response through onPreExecute, onPostExecute or onError, and all three change
 * arrayListStatus, which the adapter shares. Scrolling to the end, the page picker on the floating
 * button, the refresh button and swipe-to-refresh each change the page and send the request again.
 */
package com.lanvedor.video.status.downloader.dpimagefragment;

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
import com.lanvedor.video.status.downloader.adapter.DpImagesStatusAdapter;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListenerNewGrid;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.SpecialMethods;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestDpImagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    /**
     * Current page, overwritten from each response. onLoadMore and the page picker change it
     * before they send a request.
     */
    private int page = 1;
    private int totalAdsCount = 0, lastAdsCheckpoint = 0;
    private String like;
    private RelativeLayout rel_screen_loder;
    private ArrayList<Integer> ads;
    String categoryID = "0";
    private RecyclerView recyclerView;
    private Button btnRefresh;
    private DpImagesStatusAdapter statusAdapter;
    /**
     * The adapter holds this same list, so changes made here appear after notifyDataSetChanged.
     */
    private ArrayList<Object> arrayListStatus;
    private SpecialMethods specialMethods;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CoordinatorLayout main_content;
    private GoogleAds googleAds;
    private Animation animFadein;
    private GridLayoutManager gridLayoutManager;
    private int position;
    private FloatingActionButton floatingActionButton;

    /**
     * Base URL ending in '&' so that 'page=N' can be appended. The first request and
     * reloadFromStart send it with no page parameter.
     */
    private String fixUrl = "https://api.example/status/appversion_2/api.php?req=statuslist&statustype=imagestatus&";
    private String URL = "https://api.example/status/appversion_2/api.php?req=statuslist&statustype=imagestatus&";
    /**
     * Both are set from each response and start at 0, which keeps onLoadMore from firing before
     * the first page arrives.
     */
    private int total_rec = 0, limit = 0;

    private String activityType = "";
    /**
     * Kept in a field so the choice listener inside the dialog can dismiss it.
     */
    private AlertDialog levelDialog;


    private static final int ITEMS_PER_AD = 8;

    private void initData() {
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // A status item takes one of the two columns. The null footer takes both, so it spans the
        // whole row.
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
        ads = new ArrayList<>();
    }


    private void initObject(View v) {
        arrayListStatus = new ArrayList<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_viewdpimages);
        statusAdapter = new DpImagesStatusAdapter(getActivity(), arrayListStatus);
        rel_screen_loder = (RelativeLayout) v.findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(getActivity());
        btnRefresh = (Button) v.findViewById(R.id.btnRefresh);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layoutdpimages);
        floatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.VISIBLE);
        main_content = (CoordinatorLayout) v.findViewById(R.id.main_content);
        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static LatestDpImagesFragment newInstance(String sectionNumber) {
        LatestDpImagesFragment fragment = new LatestDpImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static LatestDpImagesFragment newInstance(String sectionNumber, String cID) {
        LatestDpImagesFragment fragment = new LatestDpImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYID, cID);
        fragment.setArguments(args);
        return fragment;
    }


    private void onError() {
        // An empty list means the first page failed, so only the full-screen loader is hidden.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // A null last entry is the footer of a failed next page; the page onLoadMore advanced
            // to is given back.
            if (arrayListStatus.get(arrayListStatus.size() - 1) == null) {
                arrayListStatus.remove(arrayListStatus.size() - 1);
                page = page - 1;
            }
        }
        statusAdapter.notifyDataSetChanged();
    }

    private void onPostExecute(JSONObject response) {
        floatingActionButton.setVisibility(View.VISIBLE);
        // When items are present, the last entry is the null footer added by onPreExecute, so it
        // is removed before the new page is appended.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }

        try {
            // The three counts arrive as strings. If one is missing or not a number, the exception
            // is swallowed, the earlier values stay, and the adapter setters after the failing
            // line are skipped.
            page = Integer.parseInt(response.getString("page"));
            total_rec = Integer.parseInt(response.getString("total_rec"));
            limit = Integer.parseInt(response.getString("limit"));

            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);

        } catch (Exception e) {
        }

        JsonParse jsonParse = new JsonParse(getActivity());
        // Parsing gets the page and limit just read, and its results are added after the existing
        // items.
        arrayListStatus.addAll(jsonParse.parseStatus(response, page, limit));

        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);
    }

    private void onPreExecute() {
        // For the first page the full-screen loader is shown; for later pages a null footer is
        // appended instead.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else
            arrayListStatus.add(null);

        statusAdapter.notifyDataSetChanged();
    }


    private void sendHttpRequest(String url) {
        // The false argument turns off the no-response workaround; 80 and 443 are the HTTP and
        // HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.addHeader("session", "YOUR_SESSION_TOKEN");

        client.setTimeout(30000); // 30 secs

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                onPreExecute();
                Log.e("REQUESTEDURL", "" + url);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    // An empty body is not parsed, so onPostExecute is not called; a body that is
                    // not valid JSON is only logged.
                    String response = new String(responseBody, "UTF-8");
                    if (!response.equals("")) {
                        JSONObject mainJson = new JSONObject(response);
                        onPostExecute(mainJson);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure, including a timeout, goes to onError.
                onError();

            }

        });
    }


    void reloadFromStart() {

        // Resets paging so the next response fills the grid again from page 1.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latest_popular_dpimages, container, false);
        // Bundle.getInt gives 0 when "position" was not stored.
        like = getArguments().getString("like");
        position = getArguments().getInt("position");
        initObject(rootView);
        initData();
        googleAds = new GoogleAds(getActivity());

        fixUrl = "https://api.example/status/appversion_2/api.php?req=statuslist&statustype=imagestatus&";
        URL = "https://api.example/status/appversion_2/api.php?req=statuslist&statustype=imagestatus&";

        // With no network, no first request is made; the refresh button or a swipe can load the
        // list later.
        if (specialMethods.isNetworkConnected()) {
            sendHttpRequest(URL);
        }


        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListenerNewGrid(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads only while records remain. With total_rec 50 and limit 20, page 2 gives 50
                // > 40 and page 3 is requested; then page 3 gives 50 > 60, which is false, so
                // loading stops.
                if (total_rec > (limit * page)) {
                    page = page + 1;
                    URL = fixUrl + "page=" + page;

                    if (specialMethods.isNetworkConnected()) {
                        sendHttpRequest(URL);
                    } else {
                        Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specialMethods.isNetworkConnected()) {
                    reloadFromStart();
                } else {
                    Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                }
            }
        });


        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A response must have arrived first, because total_rec stays 0 until then.
                if (total_rec > 0) {
                    // The page count rounds up: 50 records at 20 per page gives ceil(2.5) = 3
                    // entries, Page 1 to Page 3.
                    final double total_page = Math.ceil(Double.parseDouble("" + total_rec) / Double.parseDouble("" + limit));
                    final CharSequence[] items = new CharSequence[(int) total_page];
                    for (int i = 0; i < total_page; i++) {
                        items[i] = "Page " + (i + 1);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(" Go to Page ");

                    // The current page, converted to a zero-based index, is preselected.
                    builder.setSingleChoiceItems(items, page - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is zero based, so the request and the page field use which + 1.
                            // The page field is set again from the response in onPostExecute.
                            URL = fixUrl + "page=" + (which + 1);
                            page = which + 1;
                            Log.e("url", "" + URL);
                            // Clearing the list first makes onPreExecute treat the jump as a first
                            // page and show the full-screen loader.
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


        // Swipe is enabled only if a network is present when the view is created.
        swipeRefreshLayout.setEnabled(specialMethods.isNetworkConnected());
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted so it runs after layout, which ensures no refresh spinner shows at start.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout
                                                .setRefreshing(false);
                                    }
                                }
        );
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {

        // The list is cleared here and again in reloadFromStart; with no network it stays empty.
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();

        if (specialMethods.isNetworkConnected()) {
            reloadFromStart();
        } else {
            Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
        }
        swipeRefreshLayout.setRefreshing(false);
        // The button stays hidden until onPostExecute shows it again when the new response
        // arrives.
        floatingActionButton.setVisibility(View.INVISIBLE);
    }

}
