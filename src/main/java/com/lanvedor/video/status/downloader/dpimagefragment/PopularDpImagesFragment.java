/*
 * Shows popular image statuses from a paged JSON API in a two-column grid, with endless scrolling,
 * a page picker, a refresh button and pull-to-refresh. Each load goes through sendHttpRequest,
 * whose callbacks run onPreExecute first (show the full-screen loader or append a null footer),
 * then onPostExecute on success or onError on failure. The fields page, total_rec and limit hold
 * the paging state the server last reported, and the scroll listener and the page picker both read
 * them to build the next URL from fixUrl. Starting a new list clears arrayListStatus before the
 * request, so that load shows the full-screen loader instead of a footer.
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
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.SpecialMethods;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularDpImagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private GoogleAds googleAds;
    /**
     * Shared with the adapter, which is built on this same list; a null entry stands for the
     * loading footer and takes the full grid width.
     */
    private ArrayList<Object> arrayListStatus;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private DpImagesStatusAdapter statusAdapter;
    private RelativeLayout rel_screen_loder;
    private Button btnRefresh;

    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton floatingActionButton;

    private SpecialMethods specialMethods;

    /**
     * Base that page numbers are appended to; onCreateView replaces it, and URL, before the first
     * request, so this initial value is never requested.
     */
    private String fixUrl = "http://statusserver.example/api/appversion_2/api.php?req=popularstatus&statustype=gifstatus&";

    /**
     * URL of the most recent request, reassigned before each send.
     */
    private String URL = "http://statusserver.example/api/appversion_2/api.php?req=popularstatus&statustype=gifstatus&";
    private String like;
    private int position;

    /**
     * Paging state as last parsed from a response; total_rec starts at 0, which keeps onLoadMore
     * and the page picker idle until data arrives.
     */
    private int page = 1;
    private int total_rec = 0;
    private int limit = 0;
    private AlertDialog levelDialog;

    private CoordinatorLayout main_content;

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";

    private String activityType = "";
    private Animation animFadein;

    /************************* ADS ******************************/
    private ArrayList<Integer> ads;
    private static final int ITEMS_PER_AD = 8;
    private int totalAdsCount = 0;
    private int lastAdsCheckpoint = 0;

    /**
     * Sets up the grid layout manager and attaches the adapter
     */
    private void initData() {
        // A real status takes one of the two columns, while a null footer spans both, so the
        // footer always sits on a full row of its own below the items.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (arrayListStatus.get(position) != null ? 1 : 2);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(statusAdapter);

        rel_screen_loder.setVisibility(View.GONE);

        ads = new ArrayList<>();
    }

    /**
     * Objects, declarations, defines
     *
     * @param rootView instance of the fragment view
     */
    private void initObject(View rootView) {
        // The adapter gets this exact list instance, so later adds and removals only need a notify
        // call to appear.
        arrayListStatus = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        statusAdapter = new DpImagesStatusAdapter(getActivity(), arrayListStatus);
        rel_screen_loder = (RelativeLayout) rootView.findViewById(R.id.rel_screen_loder);
        specialMethods = new SpecialMethods(getActivity());

        btnRefresh = (Button) rootView.findViewById(R.id.btnRefresh);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.VISIBLE);
        main_content = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    }

    /**
     * @param sectionNumber used to set value to fragment argument
     * @return fragment which is to be attached to viewpager
     */
    public static PopularDpImagesFragment newInstance(String sectionNumber) {
        PopularDpImagesFragment fragment = new PopularDpImagesFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * @param sectionNumber    used to set value to fragment argument
     * @param categorypassedId passed categoryId which will be used to set fragment argument
     * @return fragment which is to be attached to viewpager
     */
    public static PopularDpImagesFragment newInstance(String sectionNumber, String categorypassedId) {
        PopularDpImagesFragment fragment = new PopularDpImagesFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYID, categorypassedId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called when the request fails. Hides the loader, or drops the loading item from the list
     */
    private void onError() {
        // With nothing listed it was the first page that failed, so only the full-screen loader is
        // hidden and page is left as it was.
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

    /**
     * Called on request complete
     *
     * @param resultJsonStatus resultant json from server
     */
    private void onPostExecute(JSONObject resultJsonStatus) {
        floatingActionButton.setVisibility(View.VISIBLE);
        // The first response hides the full-screen loader; later ones drop the last entry, which
        // is the null footer onPreExecute appended.
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.GONE);
        } else {
            arrayListStatus.remove(arrayListStatus.size() - 1);
        }

        // Paging numbers arrive as strings; if one is missing or not numeric the exception is
        // swallowed, fields set before it keep their new values and the rest keep their old ones.
        try {
            page = Integer.parseInt(resultJsonStatus.getString("page"));
            total_rec = Integer.parseInt(resultJsonStatus.getString("total_rec"));
            limit = Integer.parseInt(resultJsonStatus.getString("limit"));

            statusAdapter.setTotalRecord(total_rec);
            statusAdapter.setPage(page);
            statusAdapter.setLimit(limit);
        } catch (Exception e) {
        }

        // Parsed items are appended after the footer is removed, so the list stays in page order
        // with no null inside it.
        arrayListStatus.addAll(new JsonParse(getActivity()).parseStatus(resultJsonStatus, page, limit));
        statusAdapter.notifyDataSetChanged();
        statusAdapter.setAds(ads);
    }

    /**
     * Called on request start. If arraylist is empty show the loader, else add a loading item
     */
    private void onPreExecute() {
        if (arrayListStatus.size() == 0) {
            rel_screen_loder.setVisibility(View.VISIBLE);
        } else {
            arrayListStatus.add(null);
        }
        statusAdapter.notifyDataSetChanged();
    }

    private void sendHttpRequest(String url) {
        // A new client is made for each request, using ports 80 and 443 and the 30-second timeout
        // set below.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.addHeader("session", "YOUR_SESSION_KEY");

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
                    String response = new String(responseBody, "UTF-8");
                    // An empty body skips onPostExecute, leaving the list and paging fields
                    // untouched; bad JSON is only printed.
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onError();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Reloads the first page
     */
    void reloadFirstPage() {
        // Prepare the URL to be requested and call
        page = 1;
        // The list and paging state are reset so onPreExecute sees an empty list and shows the
        // full-screen loader; the request URL carries no page parameter.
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

        // These replace the initial field values before any request is sent, so every later URL is
        // built on this base.
        fixUrl = "http://statusserver.example/api/appversion_2/api.php?req=popularstatus&statustype=imagestatus&";
        URL = "http://statusserver.example/api/appversion_2/api.php?req=popularstatus&statustype=imagestatus&";

        // Without a network at creation nothing loads until the refresh button or pull-to-refresh
        // is used.
        if (specialMethods.isNetworkConnected())
            sendHttpRequest(URL);

        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // More pages exist while total_rec exceeds the items covered so far: with
                // total_rec 45 and limit 20, page 2 gives 45 > 40 so page 3 is requested, and at
                // page 3 the check 45 > 60 fails and loading stops.
                if (total_rec > (limit * page)) {
                    // page is advanced before sending; onError gives it back if the request fails.
                    page += 1;
                    URL = fixUrl + "page=" + page;
                    if (specialMethods.isNetworkConnected()) {
                        sendHttpRequest(URL);
                    } else {
                        Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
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
                    reloadFirstPage();
                } else {
                    Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
                }
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // total_rec is 0 until a response reports records, so the picker opens only after
                // data has loaded.
                if (total_rec > 0) {
                    // The page count rounds up: total_rec 45 and limit 20 give ceil(2.25) = 3,
                    // listed as Page 1 to Page 3, with the current page preselected at index page
                    // - 1.
                    int totalPages = (int) (Math.ceil(Double.parseDouble("" + total_rec)
                            / Double.parseDouble("" + limit)));

                    final CharSequence[] items = new CharSequence[totalPages];

                    for (int i = 0; i < totalPages; i++) {
                        items[i] = "Page " + (i + 1);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(" Go to Page ");
                    builder.setSingleChoiceItems(items, page - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The chosen zero-based index is turned back into a 1-based page
                            // number for the request and the page field.
                            URL = fixUrl + "page=" + (item + 1);
                            page = item + 1;

                            Log.e("url", "" + URL);
                            // The list is cleared first so the chosen page replaces the grid and
                            // onPreExecute shows the full-screen loader.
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

        // Pull-to-refresh is enabled only if the network was up when the view was created; this is
        // not checked again later.
        swipeRefreshLayout.setEnabled(specialMethods.isNetworkConnected());

        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted so it runs once the view is attached, making sure the refresh spinner starts out
        // hidden.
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
        // Clearing here as well as in reloadFirstPage empties the grid even when there is no
        // network.
        arrayListStatus.clear();
        lastAdsCheckpoint = 0;
        statusAdapter.notifyDataSetChanged();
        if (specialMethods.isNetworkConnected()) {
            reloadFirstPage();
        } else {
            Toast.makeText(getActivity(), "No Network Present", Toast.LENGTH_LONG).show();
        }
        // The spinner stops at once instead of waiting for the response; the action button hidden
        // here becomes visible again when onPostExecute runs.
        swipeRefreshLayout.setRefreshing(false);
        floatingActionButton.setVisibility(View.INVISIBLE);
    }

}
