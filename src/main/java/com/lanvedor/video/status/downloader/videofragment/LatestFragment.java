/*
 * Fetches a paged list of video statuses from a remote JSON API and shows it with pull-to-refresh,
 * endless scrolling and a go-to-top button. onCreateView wires up the views and sends the first
 * request. The scroll listener asks for the next page while the server's page, total_rec and limit
 * show that records remain, and onRefresh clears the list and starts again. serverRequest shares
 * modelVideoListList with VideoListAdapter. An empty list shows the full-screen loader; otherwise
 * a null placeholder is appended. The response handler then hides the loader or removes the
 * placeholder before appending the parsed items.
 */
package com.lanvedor.video.status.downloader.videofragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.adapter.VideoListAdapter;
import com.lanvedor.video.status.downloader.model.ModelVideoList;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate4;
import com.lanvedor.video.status.downloader.support.RequestListener4;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private RecyclerView latest_recycler_view;
    private VideoListAdapter videoListAdapter;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Paging state copied from each response: the page just returned, the total records on the
     * server and the records per page. All three start at 0, so onLoadMore requests nothing before
     * the first response arrives (0 > 0 is false).
     */
    private int page = 0, total_rec = 0, limit = 0;
    RelativeLayout rel_screen_loder;
    FloatingActionButton goToTopButton;
    /**
     * Base query without a page parameter; next-page URLs are built by appending "&page=N" to it.
     */
    private String fixUrl = "http://status-api.example/appversion_2/api.php?req=statuslist&statustype=videostatus";
    /**
     * URL of the latest request; rewritten for each new page and reset on refresh.
     */
    private String URL = "http://status-api.example/appversion_2/api.php?req=statuslist&statustype=videostatus";
    /**
     * Set during a pull-to-refresh so serverRequest does not append a null placeholder; cleared
     * when a response arrives while the list is empty.
     */
    private boolean isPullRefresh = false;
    private String TAG = "LatestFragment";
    /**
     * Index of the first visible row from which the go-to-top button is shown.
     */
    public static final int goToTopFirstRow = 3;
    private SearchView.SearchAutoComplete mSearchAutoComplete;


    public static LatestFragment newInstance(String sectionNumber) {
        LatestFragment fragment = new LatestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Counts any active network as connected; no reachability check is made.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        rel_screen_loder = (RelativeLayout) rootView.findViewById(R.id.rel_screen_loder);
        fixUrl = "http://status-api.example/appversion_2/api.php?req=statuslist&statustype=videostatus";
        URL = "http://status-api.example/appversion_2/api.php?req=statuslist&statustype=videostatus";
        latest_recycler_view = (RecyclerView) rootView.findViewById(R.id.latest_recycler_view);


        latest_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());

        latest_recycler_view.setLayoutManager(mLayoutManager);
        videoListAdapter = new VideoListAdapter(getActivity(), modelVideoListList);

        latest_recycler_view.setAdapter(videoListAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        goToTopButton = (FloatingActionButton) rootView.findViewById(R.id.fabGoToTop);

        goToTopButton.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs after the current layout pass, so the refresh indicator starts hidden.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Scroller used by the go-to-top button. SNAP_TO_START aligns row 0 with the top of the
        // list, and the button is hidden whenever the scroller asks for its snap preference.
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override public int getVerticalSnapPreference() {
                goToTopButton.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        goToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                smoothScroller.setTargetPosition(0);
                mLayoutManager.startSmoothScroll(smoothScroller);
            }
        });

        latest_recycler_view.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {

                // Requests more only while records remain. With total_rec 45 and limit 20, page 3
                // is requested after page 2 (45 > 40), and requests stop after page 3 (45 > 60 is
                // false). The page number comes from the last response, not from current_page.
                if (total_rec > (limit * page)) {

                    URL = fixUrl + "&page=" + (page + 1);
                    serverRequest(URL);
                }
            }

            @Override
            public void onFirstVisibleItem(int firstVisibleItem) {

                // The button is visible from the fourth row onward (index 3) and hidden near the
                // top.
                if (firstVisibleItem >= goToTopFirstRow) {
                    goToTopButton.setVisibility(View.VISIBLE);
                } else {
                    goToTopButton.setVisibility(View.GONE);
                }
            }
        });


        // Clears leftovers from a previous view, so the first request takes the empty-list path
        // and shows the full-screen loader.
        modelVideoListList.clear();
        serverRequest(URL);
        videoListAdapter.notifyDataSetChanged();

        return rootView;
    }


    @Override
    public void onRefresh() {

        // With a network, the list is emptied so serverRequest shows the full-screen loader and
        // reloads from the base URL without a page parameter. Without a network, the list is
        // emptied and a toast is shown.
        if (isNetworkConnected()) {

            modelVideoListList.clear();
            videoListAdapter.notifyDataSetChanged();
            URL = "http://status-api.example/appversion_2/api.php?req=statuslist&statustype=videostatus";
            serverRequest(URL);
            swipeRefreshLayout.setRefreshing(true);

            isPullRefresh = true;
        } else {
            modelVideoListList.clear();
            videoListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }


        // Runs on both branches, so the swipe indicator is hidden right after the request starts;
        // the full-screen loader shows progress from then on.
        swipeRefreshLayout.setRefreshing(false);
    }


    public void serverRequest(String url) {
        if (url == "") return;
        Log.e(TAG, "serverRequest  " + url);
        Helper.getInstance().customeLog("Restorent", url);
        // When offline, nothing happens: no loader, no placeholder and no request.
        if (Helper.getInstance().isNetworkAvailable(getActivity())) {
            // An empty list means a first load or a refresh, shown with the full-screen loader.
            // Otherwise a null placeholder row is appended for the page being fetched, unless a
            // pull-to-refresh is in progress.
            if (modelVideoListList.size() == 0) {

                swipeRefreshLayout.setRefreshing(false);
                rel_screen_loder.setVisibility(View.VISIBLE);

            }else {
                if (!isPullRefresh) {
                    modelVideoListList.add(null);
                }
            }
            videoListAdapter.notifyDataSetChanged();
            RequestHandlerUpdate4.getInstance().makeRequest(url, new RequestListener4() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {

                    // Undoes what serverRequest set up. An empty list means the loader was shown,
                    // so it is hidden. Otherwise the last entry is taken to be the placeholder and
                    // is removed before new items are added.
                    if (modelVideoListList.size() == 0) {
                        isPullRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        rel_screen_loder.setVisibility(View.GONE);
                    }else {
                        modelVideoListList.remove(modelVideoListList.size() - 1);
                        videoListAdapter.notifyDataSetChanged();
                    }

                    Log.e(TAG, "top  response  " + response);
                    Helper.getInstance().customeLog("Res ", response.toString());

                    if (response.toString() != "") {
                        try {
                            Log.e(TAG, "response  " + response);
                            JSONObject jsonObj = new JSONObject(response);

                            // The server sends page, total_rec and limit as strings, and they
                            // drive onLoadMore. A missing key throws JSONException, which is
                            // logged, and no items are added.
                            page = Integer.parseInt(jsonObj.getString("page"));
                            total_rec = Integer.parseInt(jsonObj.getString("total_rec"));
                            limit = Integer.parseInt(jsonObj.getString("limit"));

                            //getting JSON array node
                            if (jsonObj.has("data")) {
                                JSONArray array = new JSONArray();
                                if (jsonObj.has("data")) {
                                    array = jsonObj.getJSONArray("data");

                                }
                                // Collects this page's items before they are appended to the
                                // shared list in one step.
                                ArrayList<ModelVideoList> modelVideoLists = new ArrayList<>();

                                for (int i = 0; i < array.length(); i++) {
                                    ModelVideoList modelVideoList = new ModelVideoList();
                                    JSONObject object = array.getJSONObject(i);

                                    String id = "";
                                    String name = "";
                                    String imgurl = "";
                                    String videourl = "";
                                    String tag = "";
                                    String downloads = "";
                                    String view = "";
                                    String share = "";
                                    String status = "";
                                    String datetime = "";
                                    String like = "";
                                    String dislike = "";

                                    // Each field defaults to "" when its key is absent, so a
                                    // partial record still becomes an item.
                                    if (object.has("id"))
                                        id = object.getString("id");
                                    if (object.has("name"))
                                        name = object.getString("name");
                                    if (object.has("imgurl"))
                                        imgurl = object.getString("imgurl");
                                    if (object.has("videourl"))
                                        videourl = object.getString("videourl");

                                    if (object.has("tag"))
                                        tag = object.getString("tag");

                                    if (object.has("downloads"))
                                        downloads = object.getString("downloads");

                                    if (object.has("view"))
                                        view = object.getString("view");

                                    if (object.has("share"))
                                        share = object.getString("share");

                                    if (object.has("status"))
                                        status = object.getString("status");

                                    if (object.has("datetime"))
                                        datetime = object.getString("datetime");
                                    if (object.has("like"))
                                        like = object.getString("like");

                                    if (object.has("dislike"))
                                        dislike = object.getString("dislike");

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
                                    modelVideoList.setLike(like);
                                    modelVideoList.setDislike(dislike);
                                    modelVideoLists.add(modelVideoList);

                                    Log.d("SSSSSSSSSSSS", imgurl + "");

                                }

                                // New items go after the existing rows. When the response reports
                                // page 1, the whole list is shuffled, so the first page's order
                                // differs on each load or refresh.
                                modelVideoListList.addAll(modelVideoLists);
                                if (page == 1) {

                                    Collections.shuffle(modelVideoListList);
                                }
                                videoListAdapter.notifyDataSetChanged();

                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException  " + e);
                            e.printStackTrace();
                        }


                    }

                }
            });
        }

    }

}
