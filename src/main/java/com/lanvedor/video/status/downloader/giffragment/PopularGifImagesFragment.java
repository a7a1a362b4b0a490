/*
 * Shows a two-column grid of GIF statuses fetched page by page from a JSON endpoint, with
 * pull-to-refresh, a refresh button and a page-picker dialog. onCreateView wires the views and
 * sends the first request. Each request goes through sendHttpRequest, whose callbacks run
 * onPreExecute on start, then onPostExecute on a parsed body or onError on failure. The fields
 * page, total_rec and limit are set from each response and decide whether endless scrolling asks
 * for another page and how many pages the picker lists. arrayListStatus is the same list the
 * adapter shows, and a null entry in it stands for a full-width loading footer.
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
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.SpecialMethods;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularGifImagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private static final int ITEMS_PER_AD = 8;

    private RecyclerView recyclerView;
    /**
     * Same list instance handed to the adapter, so every change here must be followed by a notify
     * call; it holds parsed status items plus a null footer while a later page is loading.
     */
    private ArrayList<Object> arrayListStatus;
    private GIFImagesStatusAdapter statusAdapter;
    private RelativeLayout rel_screen_loder;
    private SpecialMethods specialMethods;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager gridLayoutManager;

    private Button btnRefresh;
    private FloatingActionButton floatingActionButton;

    private Animation animFadein;
    private CoordinatorLayout main_content;
    /**
     * fixUrl is the base query without a page; URL is the last one requested, built as fixUrl plus
     * "page=N".
     */
    private String fixUrl = "http://api.example/appversion_2/api.php?req=popularstatus&statustype=gifstatus&";
    private String URL = "http://api.example/appversion_2/api.php?req=popularstatus&statustype=gifstatus&";
    /**
     * page is the current page, total_rec the total record count and limit the page size, all
     * taken from the last response; they stay zero until the first response, so scrolling asks for
     * no further page before then.
     */
    private int page = 1, total_rec = 0, limit = 0, lastAdsCheckpoint;

    private String activityType = "";
    private AlertDialog levelDialog;

    private GoogleAds googleAds;
    private ArrayList<Integer> ads;
    private int totalAdsCount= 0;

    public PopularGifImagesFragment() {
    }

    /**
     * Finds the views in the inflated layout and builds the adapter on the empty list; must run
     * before initData, which uses recyclerView and the adapter.
     */
    private void initObject(View rootView) {

        arrayListStatus = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        statusAdapter = new GIFImagesStatusAdapter(getActivity(), arrayListStatus);
        rel_screen_loder = (RelativeLayout) rootView.findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(getActivity());
        btnRefresh = (Button) rootView.findViewById(R.id.btnRefresh);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.VISIBLE);

        main_content = (CoordinatorLayout) rootView.findViewById(R.id.main_content);

        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    }

    private void initData() {

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Null entries are footers and take both columns (span 2); real items take one
                // column each.
                return arrayListStatus.get(position) != null ? 1 : 2;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(statusAdapter);
        // Hidden here; onPreExecute shows it while the first page loads.
        rel_screen_loder.setVisibility(View.GONE);

        ads = new ArrayList<>();

    }

    public static PopularGifImagesFragment newInstance(String sectionNumber) {
        PopularGifImagesFragment fragment = new PopularGifImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public static PopularGifImagesFragment newInstance(String sectionNumber, String categoryId) {
        PopularGifImagesFragment fragment = new PopularGifImagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);

        args.putString(ARG_SECTION_CATEGORYID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fires an asynchronous GET with a 30 second timeout; the callbacks below hand the outcome to
     * onPreExecute, onPostExecute and onError.
     */
    private void sendHttpRequest(String url) {
        // Default SSL handling: certificates and host names are verified
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        client.addHeader("session", "SESSION_TOKEN");

        client.setTimeout(30000);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                onPreExecute();
                Log.e("REQUESTEDURL", "" + url);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8 and parsed as one JSON object; an empty body is
                    // ignored and bad JSON is only logged, and in both cases onPostExecute is not
                    // called.
                    String response = new String(responseBody, "UTF-8");
                    if (!response.equals("")) {
                        JSONObject jObj = new JSONObject(response);
                        onPostExecute(jObj);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                onError();
            }
        });
    }

    /**
     * An empty list means a first-page load, shown by the full-screen loader; otherwise a null
     * entry is appended as the footer that onPostExecute or onError later removes.
     */
    private void onPreExecute() {

        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else {
            arrayListStatus.add(null);
        }
        statusAdapter.notifyDataSetChanged();

    }

    private void onPostExecute(JSONObject jsonObject) {

        floatingActionButton.setVisibility(View.VISIBLE);

        // Undoes onPreExecute: hides the loader, or drops the footer it appended as the last
        // entry.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }

        // If page, total_rec or limit is missing or not an integer, the exception is swallowed;
        // fields parsed before the failing one are already updated and the rest keep their
        // previous values.
        try {

            page = Integer.parseInt(jsonObject.getString("page"));
            total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
            limit = Integer.parseInt(jsonObject.getString("limit"));
            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (final Exception e) {
        }
        JsonParse jsonParse = new JsonParse(getActivity());
        // Parsed with the page and limit just read and appended after the items already shown.
        ArrayList<?> statuses = jsonParse.parseStatus(jsonObject, page, limit);
        arrayListStatus.addAll(statuses);
        Log.d("tag","gif size :: "+arrayListStatus.size());
        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);

    }

    private void onError() {
        // On a first-page failure the list stays empty and only the loader is hidden.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            // A null last entry is the footer of a failed next page: it is removed and the page
            // that onLoadMore advanced to is given back.
            if (arrayListStatus.get(arrayListStatus.size() - 1) == null) {
                arrayListStatus.remove(arrayListStatus.size() - 1);
                page = page - 1;
            }

        }
        statusAdapter.notifyDataSetChanged();

    }

    /**
     * Resets paging, the list and the ad checkpoint, then requests fixUrl, which carries no page
     * parameter.
     */
    void reloadFirstPage() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest_popular, container, false);

        initObject(rootView);
        initData();
        googleAds = new GoogleAds(getActivity());
        fixUrl = "http://api.example/appversion_2/api.php?req=popularstatus&statustype=gifstatus&";
        URL = "http://api.example/appversion_2/api.php?req=popularstatus&statustype=gifstatus&";
        // The first page is requested only when a network is present; otherwise the grid stays
        // empty until a refresh.
        if (specialMethods.isNetworkConnected()) {
            sendHttpRequest(URL);
        }

        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads the next page only while records remain past the pages counted so far:
                // with total_rec 50 and limit 20, page 2 gives 50 > 40, so page 3 is requested; at
                // page 3, 50 > 60 fails and loading stops. page is advanced before the request so
                // the URL names the new page.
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

            @Override
            public void onFirstVisibleItem(int pos) {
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
                // The picker opens only after a response has set total_rec.
                if (total_rec > 0) {
                    // Page count rounds up: total_rec 50 and limit 20 give ceil(2.5) = 3 entries,
                    // "Page 1" to "Page 3", with the current page preselected at index page - 1.
                    int totalPages = (int) Math.ceil(Double.parseDouble("" + total_rec) / Double.parseDouble("" + limit));
                    CharSequence[] items = new CharSequence[totalPages];
                    for (int i = 0; i < totalPages; i++) {
                        items[i] = "Page " + (i + 1);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(" Go to Page ");
                    builder.setSingleChoiceItems(items, page - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The request asks for page i + 1, the page shown from now on. The
                            // "page" field in the response then overwrites it in onPostExecute.
                            URL = fixUrl + "page=" + (i + 1);
                            page = i + 1;
                            Log.e("url", "" + URL);

                            // The list is cleared so the chosen page replaces what is shown and
                            // onPreExecute shows the full-screen loader instead of a footer.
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

        // Swipe-to-refresh is enabled only if a network was present when the view was created; it
        // is not rechecked later.
        swipeRefreshLayout.setEnabled(specialMethods.isNetworkConnected());
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the indicator is reset once the layout is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {

        // The indicator is stopped at once rather than when the response arrives, and the page
        // button stays hidden until onPostExecute shows it again.
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();

        if (specialMethods.isNetworkConnected()) {
            reloadFirstPage();
        } else {
            Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
        }
        swipeRefreshLayout.setRefreshing(false);
        floatingActionButton.setVisibility(View.INVISIBLE);
    }
}
