/*
 * Shows a paged list of text statuses, fetched as JSON over HTTP, in a RecyclerView and loads
 * further pages as the user scrolls. onCreateView wires the views, sends the first request and
 * installs the scroll, refresh-button, page-picker and swipe-refresh handlers, all of which go
 * through sendHttpRequest. Each request runs onPreExecute when it starts and then onPostExecute or
 * onError. These three share arrayListStatus with the adapter and add or remove a trailing null
 * entry while a later page loads. The page, total_rec and limit fields are refreshed from each
 * response and decide whether more pages exist and how many the page picker offers.
 */
package com.lanvedor.video.status.downloader.textfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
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
import com.lanvedor.video.status.downloader.adapter.TextStatusAdapter;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.SpecialMethods;
import com.lanvedor.video.status.downloader.support.SpeedyLinearLayoutManager;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestTextFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Base request address. Page requests append "page=N" to it, and a reload from the start sends
     * it with no page parameter at all.
     */
    private String fixUrl = "http://statusapi.example/api/appversion_2/api.php?req=statuslist&statustype=textstatus&";
    /**
     * Address of the most recent request, rebuilt from fixUrl before each page request.
     */
    private String URL = "http://statusapi.example/api/appversion_2/api.php?req=statuslist&statustype=textstatus&";
    private SpecialMethods specialMethods;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    /**
     * page is the last page requested or loaded, total_rec is the server's record count and limit
     * is its page size. All three come from each response and keep their old values if parsing
     * fails.
     */
    private int page = 1, total_rec = 0, limit = 0;
    // Counts the requests sent; only the answer to the latest one changes the list.
    private int lastRequest = 0;
    /**
     * The adapter is built on this same list, so every change here is followed by
     * notifyDataSetChanged. It may end with a null entry while a later page is loading.
     */
    private ArrayList<Object> arrayListStatus;
    private SwipeRefreshLayout swipeRefreshLayout;

    private int totalAdsCount = 0;
    /**
     * Reset to 0 whenever the list is cleared.
     */
    private int lastAdsCheckpoint = 0;
    private ArrayList<Integer> ads;
    private static final int ITEMS_PER_AD = 8;
    private String activityType = "";
    private AlertDialog levelDialog;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private TextStatusAdapter statusAdapter;
    private RelativeLayout rel_screen_loder;
    private Button btnRefresh;
    private FloatingActionButton floatingActionButton;
    private CoordinatorLayout main_content;
    private Animation animFadein;

    /**
     * Needs initObject to have run first, since it uses the recycler view, adapter and loader that
     * initObject found or built.
     */
    private void initData() {
        mLayoutManager = new SpeedyLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(statusAdapter);
        rel_screen_loder.setVisibility(View.GONE);

        ads = new ArrayList<Integer>();
    }

    /**
     * Creates the backing list before the adapter so that both refer to the same list, then looks
     * up the views in the inflated layout.
     */
    private void initObject(View view) {
        arrayListStatus = new ArrayList<Object>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        statusAdapter = new TextStatusAdapter(getActivity(), arrayListStatus);
        rel_screen_loder = (RelativeLayout) view.findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(getActivity());
        btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.VISIBLE);
        main_content = (CoordinatorLayout) view.findViewById(R.id.main_content);
        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

    }

    /**
     * Stores the section number in the argument bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static LatestTextFragment newInstance(String sectionNumber) {
        LatestTextFragment fragment = new LatestTextFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument form, but also stores the category id under the cid key.
     */
    public static LatestTextFragment newInstance(String sectionNumber, String cid) {
        LatestTextFragment fragment = new LatestTextFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYID, cid);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * On the first load the full-screen loader is shown. On later pages a null is appended
     * instead, and onPostExecute or onError takes it off again.
     */
    private void onPreExecute() {
        if (arrayListStatus.size() == 0)
            rel_screen_loder.setVisibility(View.VISIBLE);
        else
            arrayListStatus.add(null);

        statusAdapter.notifyDataSetChanged();
    }

    private void onPostExecute(JSONObject result) {
        floatingActionButton.setVisibility(View.VISIBLE);
        // Undoes onPreExecute: hides the loader when nothing was listed yet, otherwise drops the
        // trailing null.
        if (arrayListStatus.size() == 0)
            rel_screen_loder.setVisibility(View.GONE);
        else
            arrayListStatus.remove(arrayListStatus.size() - 1);

        // If any field is missing or not numeric, the fields after it keep their previous values
        // and the adapter setters are skipped.
        try {
            page = Integer.parseInt(result.getString("page"));
            total_rec = Integer.parseInt(result.getString("total_rec"));
            limit = Integer.parseInt(result.getString("limit"));

            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (Exception e) {

        }
        // The parsed items are appended, so page 2 results follow page 1. Callers that start over
        // clear the list first.
        ArrayList<?> statuses = new JsonParse(getActivity()).parseStatus(result, page, limit);

        // actual remote data
        arrayListStatus.addAll(statuses);
        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);

    }

    /**
     * On a first-load failure only the loader is hidden and page stays as requested. For a later
     * page the decrement lets onLoadMore ask again: a failed page 3 sets page back to 2, and the
     * next scroll requests page 3 once more.
     */
    private void onError() {
        if (arrayListStatus.size() == 0)
            rel_screen_loder.setVisibility(View.GONE);
        else {
            // A later page failed, so page goes back to the last one loaded.
            page--;
            if (arrayListStatus.size() > 5)
                arrayListStatus.remove(arrayListStatus.size() - 1);
        }
        statusAdapter.notifyDataSetChanged();
    }

    /**
     * Each call takes the next number from lastRequest. If page 3 is still in flight when the user
     * refreshes, the refresh gets number n+1 and the page 3 answer, numbered n, is dropped. A new
     * client with a 30 second timeout is built per call.
     */
    private void sendHttpRequest(final String url) {
        final int request = ++lastRequest;

        // default socket factory, so server certificates are verified
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.addHeader("session", "SESSION_KEY_PLACEHOLDER");

        client.setTimeout(30000);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Shows the loading state before the body arrives. The matching cleanup happens in
                // onPostExecute or onError.
                onPreExecute();
                Log.e("REQUESTEDURL", "" + url);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (request != lastRequest) {
                    return; // a later page, refresh or reload replaced this request
                }
                try {
                    String response = new String(responseBody, "UTF-8");
                    // An empty body is handled like unparsable JSON. An unsupported encoding is
                    // only logged, with no call to onError.
                    if (!response.equals("")) {
                        JSONObject jobj = new JSONObject(response);
                        onPostExecute(jobj);
                    } else {
                        onError();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network and HTTP failures of the latest request take the same path as an empty
                // or unparsable body.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views and adapter are set up before any request so that onPreExecute can use them.
        View view = inflater.inflate(R.layout.fragment_latest_popular, container, false);
        initObject(view);
        initData();

        fixUrl = "http://statusapi.example/api/appversion_2/api.php?req=statuslist&statustype=textstatus&";
        URL = "http://statusapi.example/api/appversion_2/api.php?req=statuslist&statustype=textstatus&";

        // The first request carries no page parameter. When offline the list stays empty until a
        // refresh.
        if (specialMethods.isNetworkConnected())
            sendHttpRequest(URL);
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // More pages exist while total_rec exceeds the records covered so far. With
                // total_rec 45 and limit 20, page 2 gives 45 > 40, so page 3 is requested. At page
                // 3, 45 > 60 fails and loading stops. Before the first response both values are 0,
                // so nothing loads.
                if (total_rec > (limit * page)) {
                    page++;
                    URL = fixUrl + "page=" + page;

                    if (specialMethods.isNetworkConnected())
                        sendHttpRequest(URL);
                    else {
                        Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                        // Undoes the increment so that the same page is tried on the next scroll.
                        page--;
                    }
                }
                Log.d("SSSSSSSS", (total_rec >= (limit * (page + 1))) + "");
            }

            @Override
            public void onFirstVisibleItem(int first_visible_item) {
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (specialMethods.isNetworkConnected())
                    reloadFromStart();
                else
                    Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // total_rec is 0 until a response has been parsed, so the picker opens only after
                // a load. totalPage rounds up: 45 records at 20 per page gives ceil(2.25) = 3
                // entries.
                if (total_rec > 0) {
                    final int totalPage = (int) Math.ceil(Double.parseDouble("" + total_rec) / Double.parseDouble("" + limit));

                    final CharSequence[] items = new CharSequence[totalPage];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = "Page " + (i + 1);
                    }


                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            getActivity());
                    alertDialog.setTitle(" Go to Page ");

                    // The current page, shifted to a zero-based index, is preselected.
                    alertDialog.setSingleChoiceItems(items, page - 1, new DialogInterface.OnClickListener() {

                        // Picking a page replaces the list with just that page, so later scrolling
                        // appends pages after it.
                        public void onClick(DialogInterface dialog, int item) {
                            URL = fixUrl + "page=" + (item + 1);
                            page = item + 1;
                            Log.e("url", "" + URL);
                            arrayListStatus.clear();
                            lastAdsCheckpoint = 0;
                            statusAdapter.notifyDataSetChanged();
                            if (specialMethods.isNetworkConnected())
                                sendHttpRequest(URL);

                            levelDialog.dismiss();
                        }
                    });


                    levelDialog = alertDialog.create();
                    levelDialog.show();

                }
            }
        });
        // Swipe-to-refresh is enabled only if the network was up when the view was created.
        swipeRefreshLayout.setEnabled(specialMethods.isNetworkConnected());
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout
                                                .setRefreshing(false);
                                    }
                                }
        );
        return view;
    }

    /**
     * Zeroing total_rec and limit stops onLoadMore until the new first page arrives and sets them
     * again.
     */
    void reloadFromStart() {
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
    public void onDestroy() {
        super.onDestroy();


    }


    /**
     * The list is cleared even when offline, leaving it empty until a later refresh. The spinner
     * is stopped at once, and the page button stays hidden until onPostExecute shows it again.
     */
    @Override
    public void onRefresh() {
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected())
            reloadFromStart();
        else
            Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
        swipeRefreshLayout.setRefreshing(false);
        floatingActionButton.setVisibility(View.INVISIBLE);
    }
}
