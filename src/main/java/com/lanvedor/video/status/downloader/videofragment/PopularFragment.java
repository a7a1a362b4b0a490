/*
 * Shows a paged, endlessly scrolling list of popular video statuses fetched as JSON from a remote
 * endpoint, with pull-to-refresh and a go-to-top button. onCreateView wires the RecyclerView,
 * adapter, scroll listener and refresh listener, then issues the first request. onLoadMore and
 * onRefresh call serverRequest again with a page URL or the base URL. serverRequest and its
 * success callback share modelVideoListList with the adapter: before a follow-up page is loaded, a
 * null entry is appended as a placeholder row, and it is removed when the response arrives. The
 * page, total_rec and limit fields are overwritten from each response and decide whether more
 * pages are requested.
 */
package com.lanvedor.video.status.downloader.videofragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private static final String ARG_SECTION_NUMBER = "section_number";
    FloatingActionButton goToTopButton;
    RelativeLayout rel_screen_loder;
    private RecyclerView popular_recycler_view;
    private LinearLayoutManager mLayoutManager;
    private VideoListAdapter videoListAdapter;
    /**
     * Backing list handed to the adapter by reference, so each change here is followed by
     * notifyDataSetChanged to keep the view in step. A trailing null marks a page load in
     * progress.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;

    public PopularFragment() {
    }
    /**
     * Stores params under the section-number key; onCreateView does not read it back.
     */
    public static PopularFragment newInstance(String params)
    {
        PopularFragment fragment = new PopularFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true whenever the system reports an active network, without inspecting that
     * network's connection state.
     */
    public boolean isNetworkConnected()
    {
        NetworkInfo networkInfo=((ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (networkInfo!=null);
    }

    /**
     * Paging state copied from the last response. onLoadMore fetches page+1 while total_rec >
     * limit*page: with total 45 and limit 20, page 2 gives 45 > 40, so page 3 is fetched, and at
     * page 3, 45 > 60 fails and loading stops. All three start at zero, so 0 > 0 blocks paging
     * until the first response arrives.
     */
    private int page = 0;
    private int total_rec = 0;
    private int limit = 0;

    /**
     * fixUrl is the base endpoint that page parameters are appended to, while URL holds the
     * address last passed to serverRequest.
     */
    private String fixUrl = "http://api.example/appversion_2/api.php?req=popularstatus&statustype=videostatus";
    private String URL = "http://api.example/appversion_2/api.php?req=popularstatus&statustype=videostatus";
    /**
     * While true, serverRequest does not append the null placeholder row. It is cleared in the
     * success callback when the list is empty at that moment.
     */
    private boolean isPullRefresh = false;

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstaneState)
    {
        final View view = inflater.inflate(R.layout.fragment_popular,container,false);
        getActivity().setTitle("Trending");

        rel_screen_loder=(RelativeLayout)view.findViewById(R.id.rel_screen_loder);


        // Resets both addresses each time the view is created, so a recreated view starts again
        // from the first page rather than from the last paged URL.
        fixUrl = "http://api.example/appversion_2/api.php?req=popularstatus&statustype=videostatus";
        URL = "http://api.example/appversion_2/api.php?req=popularstatus&statustype=videostatus";


        popular_recycler_view = (RecyclerView)view.findViewById(R.id.popular_recycler_view);
        popular_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        popular_recycler_view.setLayoutManager(mLayoutManager);
        videoListAdapter = new VideoListAdapter(getActivity(),modelVideoListList);
        popular_recycler_view.setAdapter(videoListAdapter);

        goToTopButton = (FloatingActionButton) view.findViewById(R.id.fabGoToToppopular);
        goToTopButton.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's message queue, so the refresh spinner is turned off once the layout
        // is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The scroller snaps its target item to the top of the list. Its snap-preference override
        // also hides the go-to-top button as soon as such a scroll runs.
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {

            @Override public int getVerticalSnapPreference() {
                goToTopButton.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };


        goToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call your smooth scroller
                smoothScroller.setTargetPosition(0);
                mLayoutManager.startSmoothScroll(smoothScroller);
            }
        });

        popular_recycler_view.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onFirstVisibleItem(int firstVisibleItem)
            {
                // The button appears once the fourth item (index 3) or any later item is the first
                // one visible.
                if(firstVisibleItem>=3)
                    goToTopButton.setVisibility(View.VISIBLE);
                else
                    goToTopButton.setVisibility(View.GONE);
            }
            @Override
            public void onLoadMore(int current_page)
            {
                // Ignores current_page and derives the next page from the server-reported page, so
                // paging follows the server's counters rather than the listener's own count.
                if(total_rec > limit*page)
                {
                    URL = fixUrl+"&page="+(page+1);
                    serverRequest(URL);
                }
            }
        });

        // Empty list before the first request, so serverRequest shows the full-screen loader
        // instead of appending a placeholder row.
        modelVideoListList.clear();
        serverRequest(URL);
        videoListAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onRefresh()
    {
        // Both branches clear the list. Only the connected branch reloads, restarting from the
        // base URL, which the server answers with its first page.
        if(isNetworkConnected())
        {
            modelVideoListList.clear();
            videoListAdapter.notifyDataSetChanged();

            URL = "http://api.example/appversion_2/api.php?req=popularstatus&statustype=videostatus";
            serverRequest(URL);

            swipeRefreshLayout.setRefreshing(true);
            // Raised after the request has been issued, so it affects later calls. It keeps
            // load-more requests from adding the placeholder row until a response arrives while
            // the list is empty.
            isPullRefresh = true;
        }
        else
        {
            modelVideoListList.clear();
            videoListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        swipeRefreshLayout.setRefreshing(false);
    }



    /**
     * Returns without showing any loading indicator when url is empty or no network is available.
     * In those cases the list and adapter are left untouched.
     */
    public void serverRequest(String url)
    {
        if(url=="")
            return;

        Helper.getInstance().customeLog("Restorent",url);

        if(!Helper.getInstance().isNetworkAvailable(getActivity()))
        {
            return;
        }

        // An empty list means a first page, which is shown with the full-screen loader. Later
        // pages instead get a null row at the end of the list as an inline placeholder.
        if (modelVideoListList.size() == 0)
        {
            swipeRefreshLayout.setRefreshing(false);
            rel_screen_loder.setVisibility(View.VISIBLE);
        }
        else
        {
            if (!isPullRefresh)
                modelVideoListList.add(null);
        }

        videoListAdapter.notifyDataSetChanged();


        RequestHandlerUpdate4.getInstance().makeRequest(url, new RequestListener4() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response)
            {
                    // Undoes whichever indicator was shown. With an empty list it hides the loader
                    // and clears the pull flag; otherwise it removes the last element, expected to
                    // be the null placeholder.
                    if (modelVideoListList.size()==0)
                    {
                        isPullRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        rel_screen_loder.setVisibility(View.GONE);
                    }
                    else
                    {
                        modelVideoListList.remove(modelVideoListList.size() - 1);
                        videoListAdapter.notifyDataSetChanged();
                    }

                Helper.getInstance().customeLog("Res ",response.toString());
                if(response.toString()!="")
                {

                    try
                    {
                        // page, total_rec and limit are required and sent as strings that are
                        // parsed to ints. A missing key throws JSONException and the whole page is
                        // skipped, while a non-numeric value raises NumberFormatException, which
                        // this block does not catch.
                        JSONObject object = new JSONObject(response);
                        page = Integer.parseInt(object.getString("page"));
                        total_rec = Integer.parseInt(object.getString("total_rec"));
                        limit = Integer.parseInt(object.getString("limit"));


                        if (object.has("data")) {

                            JSONArray jsonArray = new JSONArray();
                            if (object.has("data"))
                                jsonArray = object.getJSONArray("data");

                            // Items are gathered into pageItems and appended with one addAll, so
                            // the adapter is notified once per page. Any field absent from an item
                            // is stored as an empty string.
                            List<ModelVideoList> pageItems = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ModelVideoList modelVideoList = new ModelVideoList();

                                JSONObject itemJson;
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
                                itemJson = jsonArray.getJSONObject(i);
                                if (itemJson.has("id"))
                                    id = itemJson.getString("id");
                                if (itemJson.has("name"))
                                    name = itemJson.getString("name");
                                if (itemJson.has("imgurl"))
                                    imgurl = itemJson.getString("imgurl");
                                if (itemJson.has("videourl"))
                                    videourl = itemJson.getString("videourl");
                                if (itemJson.has("tag"))
                                    tag = itemJson.getString("tag");
                                if (itemJson.has("downloads"))
                                    downloads = itemJson.getString("downloads");
                                if (itemJson.has("view"))
                                    view = itemJson.getString("view");
                                if (itemJson.has("share"))
                                    share = itemJson.getString("share");
                                if (itemJson.has("status"))
                                    status = itemJson.getString("status");
                                if (itemJson.has("datetime"))
                                    datetime = itemJson.getString("datetime");
                                if (itemJson.has("like"))
                                    like = itemJson.getString("like");
                                if (itemJson.has("dislike"))
                                    dislike = itemJson.getString("dislike");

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


                                pageItems.add(modelVideoList);
                            }
                            modelVideoListList.addAll(pageItems);
                            videoListAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON is only printed. The placeholder has already been
                        // removed, so the list stays as it was before the request.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
