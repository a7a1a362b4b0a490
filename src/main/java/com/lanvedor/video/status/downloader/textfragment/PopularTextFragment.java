/*
 * Shows a paged list of popular text statuses fetched from a web API in a RecyclerView. The list
 * grows as the user scrolls, and the user can also jump to a page, pull to refresh or tap a
 * refresh button. Every load goes through sendHttpRequest, whose callbacks call onPreExecute as
 * the request starts, then onPostExecute with the parsed JSON or onError. The fields page,
 * total_rec and limit hold the server's paging state, are updated from each response and decide
 * whether scrolling may fetch another page. The first load into an empty list shows a full-screen
 * loader, while later pages append a null row as a loading marker that onPostExecute removes.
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

/**
 * Implements OnRefreshListener so that the swipe layout calls onRefresh on a pull-down gesture.
 */
public class PopularTextFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Rows handed to the adapter; a trailing null entry marks a page that is still loading.
     */
    private ArrayList<Object> arrayListStatus;
    private Button btnRefresh;
    private RecyclerView recyclerView;
    private RelativeLayout rel_screen_loder;
    private AlertDialog levelDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;

    private static final int ITEMS_PER_AD = 8;
    private SpecialMethods specialMethods;
    private TextStatusAdapter statusAdapter;
    /**
     * Base request address without a page parameter; page numbers are appended to it as page=N to
     * build URL.
     */
    private String fixUrl = "http://statusapi.example/api/appversion_2/api.php?req=popularstatus&statustype=textstatus&";
    private FloatingActionButton floatingActionButton;
    private CoordinatorLayout main_content;
    private Animation animFadein;
    /**
     * Address of the most recent request, either fixUrl itself or fixUrl followed by a page
     * number.
     */
    private String URL = "http://statusapi.example/api/appversion_2/api.php?req=popularstatus&statustype=textstatus&";
    /**
     * One-based page last loaded or being loaded, overwritten by the server's page field after
     * each response.
     */
    private int page = 1;
    // Counts the requests sent; only the answer to the latest one changes the list.
    private int lastRequest = 0;
    /**
     * total_rec and limit stay 0 until a response carries them, which keeps both the page dialog
     * and scroll loading from starting.
     */
    private int total_rec = 0;
    private int limit = 0;
    /**
     * Handed to the adapter with setAds each time a page of rows is added.
     */
    private ArrayList<Integer> ads;
    private String activityType = "";
    private int totalAdsCount = 0;
    private int lastAdsCheckpoint = 0;

    /**
     * Must run after initObject, since it uses the recycler view, adapter and loader layout
     * created there.
     */
    private void initData() {
        mLayoutManager = new SpeedyLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(statusAdapter);
        rel_screen_loder.setVisibility(View.GONE);
        ads = new ArrayList<>();
    }

    /**
     * Finds the views in the inflated layout and builds the adapter over the new, empty status
     * list; the FAB starts out visible.
     */
    private void initObject(View view) {
        arrayListStatus = new ArrayList<>();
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
     * Stores only the section number in the arguments.
     */
    public static PopularTextFragment newInstance(String sectionNumber) {
        PopularTextFragment fragment = new PopularTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument version, but also stores a category id under the cid key.
     */
    public static PopularTextFragment newInstance(String sectionNumber, String cId) {
        PopularTextFragment fragment = new PopularTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYID, cId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles an empty, unparseable or failed response to the latest request.
     */
    private void onError() {
        // Nothing was shown yet, so only the full-screen loader is hidden and the list stays
        // empty.
        if (this.arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // A later page failed, so page goes back to the last one loaded.
            this.page = this.page - 1;
            // The last row, normally the loading placeholder, is removed only when more than five
            // rows are present.
            if (this.arrayListStatus.size() > 5) {
                this.arrayListStatus.remove(this.arrayListStatus.size() - 1);
            }
        }
        this.statusAdapter.notifyDataSetChanged();
    }

    private void onPostExecute(JSONObject jsonObject) {
        // Brings back the FAB that onRefresh hides.
        floatingActionButton.setVisibility(View.VISIBLE);
        // An empty list means this was a first load, shown with the full-screen loader rather than
        // a placeholder row.
        if (this.arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // drop the loading placeholder added in onPreExecute
            this.arrayListStatus.remove(this.arrayListStatus.size() - 1);
        }
        try {
            // The paging values arrive as strings and are parsed in order. If one is missing or
            // not a number, the exception is swallowed. Values parsed before it are kept, the rest
            // keep their old values, and all are still used below.
            this.page = Integer.parseInt(jsonObject.getString("page"));
            this.total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
            this.limit = Integer.parseInt(jsonObject.getString("limit"));
            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (Exception e) {

        }
        // New rows are appended after the existing ones; parseStatus receives whatever page and
        // limit are now in effect.
        arrayListStatus.addAll(new JsonParse(getActivity()).parseStatus(jsonObject, page, limit));
        this.statusAdapter.notifyDataSetChanged();
        this.statusAdapter.setAds(ads);

    }

    /**
     * Runs as each request starts. A first load shows the full-screen loader; later loads append a
     * null row as the loading marker.
     */
    private void onPreExecute() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else {
            arrayListStatus.add(null);
        }
        this.statusAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a GET for url and routes the outcome to onPreExecute, onPostExecute or onError.
     */
    private void sendHttpRequest(final String url) {
        final int request = ++lastRequest;

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.addHeader("session", "YOUR_SESSION_TOKEN");
        // Thirty seconds before the request gives up and onFailure is called.
        client.setTimeout(30000);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart fires for every request, including one that a later request will make
                // stale.
                onPreExecute();
                Log.e("REQUESTEDURL", "" + url);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (request != lastRequest) {
                    return; // a later page, refresh or reload replaced this request
                }
                try {
                    // UTF-8 is a charset every Java platform must support, so the encoding catch
                    // below is not expected to run.
                    String response = new String(responseBody, "UTF-8");
                    // An empty body is not handed to JSONObject; like a body that is not JSON, it
                    // goes to onError.
                    if (!response.equals("")) {
                        JSONObject json_response = new JSONObject(response);
                        onPostExecute(json_response);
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failures of stale requests are ignored, so they cannot roll back page or remove
                // rows belonging to a newer load.
                if (request == lastRequest) {
                    onError();
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Starts over from page one with the base URL. It sends without a network check, so callers
     * check connectivity first.
     */
    void resetAndReload() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest_popular, container, false);
        initObject(rootView);
        initData();
        // Both addresses are set again each time the view is created, so a recreated view starts
        // from the base address.
        fixUrl = "http://statusapi.example/api/appversion_2/api.php?req=popularstatus&statustype=textstatus&";
        URL = "http://statusapi.example/api/appversion_2/api.php?req=popularstatus&statustype=textstatus&";
        // With no network the first load is skipped, and the screen stays empty until a refresh.
        if (specialMethods.isNetworkConnected()) {
            sendHttpRequest(URL);
        }
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads another page only while the server reports more records than the loaded
                // pages cover. With total_rec 45 and limit 20, page 2 gives 45 > 40 and requests
                // page 3; page 3 gives 45 > 60, so loading stops.
                if (total_rec > (limit * page)) {
                    page = page + 1;
                    URL = fixUrl + "page=" + page;
                    if (specialMethods.isNetworkConnected()) {
                        sendHttpRequest(URL);
                    } else {
                        Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                        // Undoes the increment, so the same page is requested on the next scroll.
                        page = page - 1;
                    }
                }
            }

            @Override
            public void onFirstVisibleItem(int itemPosition) {
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (specialMethods.isNetworkConnected()) {
                    resetAndReload();
                } else {
                    Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                }
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offered only once a response has supplied both values, which also keeps the
                // division below away from zero.
                if (total_rec > 0 && limit > 0) {
                    // The page count rounds up: total_rec 45 and limit 20 give 2.25, so 3 pages.
                    int total_pages = (int) Math.ceil(Double.parseDouble("" + total_rec) / Double.parseDouble("" + limit));
                    CharSequence[] items = new CharSequence[total_pages];
                    for (int j = 0; j < total_pages; j++) {
                        items[j] = "Page " + (j + 1);
                    }
                    AlertDialog.Builder levelDialogBuilder = new AlertDialog.Builder(getActivity());
                    levelDialogBuilder.setTitle(" Go to Page ");
                    // Preselects the current page; dialog items are zero-based while pages are
                    // one-based.
                    levelDialogBuilder.setSingleChoiceItems(items, page - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            URL = fixUrl + "page=" + (item + 1);
                            page = item + 1;
                            Log.e("url", "" + URL);
                            // Emptying the list first makes onPreExecute show the full-screen
                            // loader instead of a placeholder row.
                            arrayListStatus.clear();
                            lastAdsCheckpoint = 0;
                            statusAdapter.notifyDataSetChanged();
                            if (specialMethods.isNetworkConnected()) {
                                sendHttpRequest(URL);
                            }
                            levelDialog.dismiss();
                        }
                    });
                    levelDialog = levelDialogBuilder.create();
                    levelDialog.show();
                }
            }
        });
        // Pull-to-refresh is enabled only if the network was up when the view was created; it is
        // not checked again later.
        swipeRefreshLayout.setEnabled(specialMethods.isNetworkConnected());
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's message queue, so it runs after the rest of this setup finishes.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(false);

                                    }
                                }
        );
        return rootView;
    }

    @Override
    public void onRefresh() {
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected()) {
            resetAndReload();
        } else {
            Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
        }
        // The spinner stops right away rather than when the response arrives; the FAB stays hidden
        // until onPostExecute shows it.
        swipeRefreshLayout.setRefreshing(false);
        floatingActionButton.setVisibility(View.INVISIBLE);
    }
}
