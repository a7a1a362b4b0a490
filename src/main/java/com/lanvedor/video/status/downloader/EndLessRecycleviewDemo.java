/*
 * Loads the unfiltered video status feed into a list, fetching the first page in onCreate and each
 * later page when the "see more" button is tapped. serverRequest parses the JSON answer, stores
 * page, total_rec and limit for the button's check, and appends the items, including like and
 * dislike counts, to the list the adapter renders. No loading indicator is shown and every
 * successful answer is appended, in the order the answers arrive.
 */
package com.lanvedor.video.status.downloader;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lanvedor.video.status.downloader.adapter.VideoListAdapter;
import com.lanvedor.video.status.downloader.model.ModelVideoList;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate4;
import com.lanvedor.video.status.downloader.support.RequestListener4;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndLessRecycleviewDemo extends AppCompatActivity {

    private RecyclerView latest_recycler_view;
    private VideoListAdapter videoListAdapter;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    /**
     * fixUrl is the feed URL without a page number; URL holds the last URL sent, built as fixUrl
     * plus &page=N.
     */
    private String fixUrl = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus";
    private String URL = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Copied from each response. The button asks for page + 1 only while total_rec exceeds limit *
     * page; with limit 20 and total_rec 50 it allows pages 2 and 3, then 50 > 60 fails.
     */
    private int page = 0;
    private int total_rec = 0;
    private int limit = 0;
    Button seeMoreButton;

    /**
     * The list is cleared and the first page requested only after the adapter is attached, so the
     * answer's items have a view to appear in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endless);

        fixUrl = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus";
        URL = "http://media-feed.example/feed/api.php?req=statuslist&statustype=videostatus";


        seeMoreButton = (Button) findViewById(R.id.btn_seemore);
        latest_recycler_view = (RecyclerView) findViewById(R.id.latest_recycler_view);
        latest_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        latest_recycler_view.setLayoutManager(mLayoutManager);

        videoListAdapter = new VideoListAdapter(this, modelVideoListList);
        latest_recycler_view.setAdapter(videoListAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        modelVideoListList.clear();
        serverRequest(URL);
        videoListAdapter.notifyDataSetChanged();
        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // page, limit and total_rec start at 0, so 0 > 0 fails and taps do nothing
                    // until the first answer has been parsed.
                    if (total_rec > (limit * page)) {
                        URL = fixUrl + "&page=" + (page + 1);
                        serverRequest(URL);
                    }
            }
        });

    }

    /**
     * Does nothing when the network is unavailable; otherwise it sends the request, and onSuccess
     * parses the answer and appends its items.
     */
    public void serverRequest(String request_url) {
        if (request_url == "") {
            return;
        }

        Helper.getInstance().customeLog("Restorent", request_url);

        if (Helper.getInstance().isNetworkAvailable(EndLessRecycleviewDemo.this)) {
            videoListAdapter.notifyDataSetChanged();

            RequestHandlerUpdate4.getInstance().makeRequest(request_url, new RequestListener4() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response_string) {
                    ArrayList<ModelVideoList> tmpModellist;
                    JSONObject jsonObject = null;
                    JSONArray jsonArray;
                    String id = "", name = "", imgurl = "", videourl = "", tag = "", downloads = "", view = "", share = "", status = "", datetime = "";
                    String like = "", dislike = "";

                    Helper.getInstance().customeLog("Res ", response_string.toString());
                    if (response_string.toString() != "") {
                        try {
                            jsonObject = new JSONObject(response_string);
                            // Stored before the data array is read, so the button's check uses
                            // them even when the page holds no items.
                            page = Integer.parseInt(jsonObject.getString("page"));
                            total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
                            limit = Integer.parseInt(jsonObject.getString("limit"));

                            if (jsonObject.has("data")) {
                                jsonArray = new JSONArray();
                                if (jsonObject.has("data")) {
                                    jsonArray = jsonObject.getJSONArray("data");
                                }

                                tmpModellist = new ArrayList<>();
                                // All twelve fields are reset to empty strings for each item, so a
                                // key missing from one item does not take the previous item's
                                // value.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ModelVideoList modelVideoList = new ModelVideoList();
                                    jsonObject = jsonArray.getJSONObject(i);

                                    id = "";
                                    name = "";
                                    imgurl = "";
                                    videourl = "";
                                    tag = "";
                                    downloads = "";
                                    view = "";
                                    share = "";
                                    status = "";
                                    datetime = "";
                                    like = "";
                                    dislike = "";

                                    if (jsonObject.has("id")) {
                                        id = jsonObject.getString("id");
                                    }

                                    if (jsonObject.has("name")) {
                                        name = jsonObject.getString("name");
                                    }

                                    if (jsonObject.has("imgurl")) {
                                        imgurl = jsonObject.getString("imgurl");
                                    }

                                    if (jsonObject.has("videourl")) {
                                        videourl = jsonObject.getString("videourl");
                                    }

                                    if (jsonObject.has("tag")) {
                                        tag = jsonObject.getString("tag");
                                    }

                                    if (jsonObject.has("downloads")) {
                                        downloads = jsonObject.getString("downloads");
                                    }

                                    if (jsonObject.has("view")) {
                                        view = jsonObject.getString("view");
                                    }

                                    if (jsonObject.has("share")) {
                                        share = jsonObject.getString("share");
                                    }

                                    if (jsonObject.has("status")) {
                                        status = jsonObject.getString("status");
                                    }

                                    if (jsonObject.has("datetime")) {
                                        datetime = jsonObject.getString("datetime");
                                    }
                                    if (jsonObject.has("like")) {
                                        like = jsonObject.getString("like");
                                    }

                                    if (jsonObject.has("dislike")) {
                                        dislike = jsonObject.getString("dislike");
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
                                    modelVideoList.setLike(like);
                                    modelVideoList.setDislike(dislike);

                                    tmpModellist.add(modelVideoList);
                                    Log.d("SSSSSSSSSSSS", "" + imgurl);

                                }

                                // Appended after earlier pages, with the adapter notified once per
                                // page.
                                modelVideoListList.addAll(tmpModellist);
                                videoListAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            // A malformed answer is only logged, and the list keeps its earlier
                            // items.
                            e.printStackTrace();
                        }
                    }


                }
            });
        }


    }
}
