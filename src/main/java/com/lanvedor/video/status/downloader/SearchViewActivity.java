/*
 * Searches video statuses for the "searchtext" intent extra and shows the results in a paged
 * RecyclerView. onCreate builds a base query with the URL-encoded search text, fires the first
 * request, and registers an endless-scroll listener that asks for the next page while total_rec
 * exceeds limit*page. serverRequest shows either a full-screen loader (empty list) or a null
 * footer row. On success it removes that placeholder, updates the paging fields from the response,
 * and appends the parsed ModelVideoList items to the list shared with SearchVideoListAdapter.
 */
package com.lanvedor.video.status.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvedor.video.status.downloader.adapter.SearchVideoListAdapter;
import com.lanvedor.video.status.downloader.model.ModelVideoList;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate4;
import com.lanvedor.video.status.downloader.support.RequestListener4;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewActivity extends AppCompatActivity{
    private RecyclerView search_recycler_view;

    /**
     * Backing list shared with videoListAdapter; while a later page is loading, its last entry is
     * a null placeholder.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * Paging state from the last response: the current page, the total matching records and the
     * page size. All are 0 before the first reply, so 0 > 0 fails and onLoadMore requests nothing
     * until then.
     */
    private int page=0,total_rec=0,limit=0;
    /**
     * Base query without a page parameter; onCreate appends the encoded tag, and onLoadMore
     * appends "&page=" to it.
     */
    private String fixUrl="http://mediahub.example/feed/appversion_2/api.php?req=searchstatus&statustype=videostatus";
    /**
     * The URL most recently requested; it starts as the base query and is replaced by a paged one
     * on each scroll load.
     */
    private String URL = "http://mediahub.example/feed/appversion_2/api.php?req=searchstatus&statustype=videostatus";
    private SearchVideoListAdapter videoListAdapter;
    private String TAG="SearchViewActivity";
    RelativeLayout rel_screen_loder;
    private int theme;
    private SharedPreferences sharedPreferences;
    private GoogleAds googleAds;

    /**
     * True when the system reports an active network.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the theme applies to the inflated layout.
        theme();
        setContentView(R.layout.activity_search_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getIntent().getStringExtra("searchtext"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rel_screen_loder= (RelativeLayout) findViewById(R.id.rel_screen_loder);
        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into '+'; for example, "love song" becomes "tag=love+song".
        fixUrl="http://mediahub.example/feed/appversion_2/api.php?req=searchstatus&statustype=videostatus&tag="+ URLEncoder.encode(getIntent().getStringExtra("searchtext"));
        URL="http://mediahub.example/feed/appversion_2/api.php?req=searchstatus&statustype=videostatus&tag="+ URLEncoder.encode(getIntent().getStringExtra("searchtext"));
        search_recycler_view = (RecyclerView)findViewById(R.id.search_recycler_view);
        search_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        search_recycler_view.setLayoutManager(mLayoutManager);

        videoListAdapter=new SearchVideoListAdapter(this,modelVideoListList);
        search_recycler_view.setAdapter(videoListAdapter);
        search_recycler_view.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Example: after a reply with page=1, limit=20 and total_rec=45, 45 > 20, so page
                // 2 is requested. After the page=3 reply, 45 > 60 fails and loading stops.
                if(total_rec>(limit*page)){
                    URL=fixUrl+"&page="+(page+1);
                    serverRequest(URL);
                }
            }

            @Override
            public void onFirstVisibleItem(int firstVisibleItemPosition) {
            }
        });

        // The first request has no page parameter; its reply sets page, limit and total_rec.
        serverRequest(URL);
        videoListAdapter.notifyDataSetChanged();

    }


    public void serverRequest(String url){
        // An empty url sends nothing and changes no state.
        if("".equals(url)){
            return;
        }
        Log.e(TAG,"Search URL "+url);
        Helper.getInstance().customeLog("Restorent",url);
        // When offline, no placeholder is added and no request is made.
        if (Helper.getInstance().isNetworkAvailable(this)) {

            // An empty list means the first page is loading, so the full-screen loader is used
            // instead of a footer row.
            if (modelVideoListList.size() == 0) {
                rel_screen_loder.setVisibility(View.VISIBLE);
            } else {
                // placeholder item for the loading footer
                modelVideoListList.add(null);
            }
            videoListAdapter.notifyDataSetChanged();
            // The request goes through the shared RequestHandlerUpdate4 instance, and the reply is
            // handled in onSuccess below.
            RequestHandlerUpdate4.getInstance().makeRequest(url, new RequestListener4() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    // Mirrors the check made before the request: the list is still empty only if
                    // no footer null was added, so its size tells which placeholder to remove.
                    if (modelVideoListList.size() == 0) {
                        rel_screen_loder.setVisibility(View.GONE);
                    } else {
                        // removing progress bar
                        modelVideoListList.remove(modelVideoListList.size() - 1);
                    }

                    Log.e(TAG,"searcg Res "+res);

                    Helper.getInstance().customeLog("Res ", res.toString());
                    // An empty body leaves the list and the paging fields unchanged.
                    if (!"".equals(res.toString())) {
                        int i;
                        try {
                            JSONObject responseObj = new JSONObject(res);
                            // Paging values arrive as strings and are set before any item is read.
                            // A missing key jumps straight to the JSONException handler, with
                            // nothing appended.
                            page=Integer.parseInt(responseObj.getString("page"));
                            total_rec=Integer.parseInt(responseObj.getString("total_rec"));
                            limit=Integer.parseInt(responseObj.getString("limit"));
                            // Without "data", the paging fields are still updated but no items are
                            // added.
                            if (responseObj.has("data")) {
                                JSONArray itemArray = new JSONArray();

                                if (responseObj.has("data")) {
                                    itemArray = responseObj.getJSONArray("data");
                                }

                                // Items are collected first and then appended with a single
                                // addAll, so the adapter is refreshed once per page.
                                ArrayList<ModelVideoList> videolistlist = new ArrayList<>();

                                for (i = 0; i < itemArray.length(); i++) {
                                    ModelVideoList modelVideoList = new ModelVideoList();
                                    JSONObject itemJson = itemArray.getJSONObject(i);
                                    // Any key missing from an item leaves that field as an empty
                                    // string, never null.
                                    String id="",name="",imgurl="",videourl="",tag="",downloads="",view="",share="",status="",datetime="";
                                    if (itemJson.has("id")) {
                                        id = itemJson.getString("id");
                                    }
                                    if (itemJson.has("name")) {
                                        name = itemJson.getString("name");
                                    }
                                    if (itemJson.has("imgurl")) {
                                        imgurl = itemJson.getString("imgurl");
                                    }
                                    if (itemJson.has("videourl")) {
                                        videourl = itemJson.getString("videourl");
                                    }
                                    if (itemJson.has("tag")) {
                                        tag = itemJson.getString("tag");
                                    }
                                    if (itemJson.has("downloads")) {
                                        downloads = itemJson.getString("downloads");
                                    }
                                    if (itemJson.has("view")) {
                                        view = itemJson.getString("view");
                                    }
                                    if (itemJson.has("share")) {
                                        share = itemJson.getString("share");
                                    }
                                    if (itemJson.has("status")) {
                                        status = itemJson.getString("status");
                                    }
                                    if (itemJson.has("datetime")) {
                                        datetime = itemJson.getString("datetime");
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


                                    videolistlist.add(modelVideoList);
                                }

                                modelVideoListList.addAll(videolistlist);
                                videoListAdapter.notifyDataSetChanged();
                                // This can only be true when the first page returned no items,
                                // because earlier pages stay in the list.
                                if(modelVideoListList.isEmpty()){
                                    Toast.makeText(SearchViewActivity.this,"No record found modified your search criteria",Toast.LENGTH_SHORT).show();
                                }

                            }

                        } catch (JSONException e) {
                            // Parse errors are only logged; the placeholder was already removed
                            // above, so the list holds no stray null.
                            Log.e(TAG,"searcg ex "+e);
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    /**
     * Same lookup as the other screens: the "THEME" index from "VALUES", default 3, applied before
     * the layout is inflated.
     */
    public  void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }
}
