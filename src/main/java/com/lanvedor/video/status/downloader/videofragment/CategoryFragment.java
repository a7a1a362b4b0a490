/*
 * Shows a list of categories for one status type ("video", "text", "dpimage" or "gif") taken from
 * the fragment arguments, and opens a screen for that type when a row is tapped. onCreateView
 * picks the type's endpoint and clears all four cached lists when the saved date is not today. It
 * then either fills gsCategories from the cache or calls serverRequest. serverRequest parses the
 * JSON "data" array, swaps the result into gsCategories, stores it in the type's cache and
 * notifies CategoryAdapter, which holds that same list object. onRefresh empties the list and
 * requests it again when a network is active.
 */
package com.lanvedor.video.status.downloader.videofragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lanvedor.video.status.downloader.CategoryViewDPImagesStatus;
import com.lanvedor.video.status.downloader.CategoryViewGifImagesStatus;
import com.lanvedor.video.status.downloader.CategoryViewTextStatus;
import com.lanvedor.video.status.downloader.CategoryViewVideoStatus;
import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.model.GSCategory;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.Preferance;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate4;
import com.lanvedor.video.status.downloader.support.RequestListener4;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the swipe layout's refresh listener in onCreateView, so a pull gesture calls
 * onRefresh.
 */
public class CategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private RecyclerView category_recycler_view;
    private CategoryAdapter categoryAdapter;

    /**
     * The adapter stores this same object, so the code only clears and refills it and never
     * assigns a new list. A new list here would leave the adapter showing the old one.
     */
    private ArrayList<GSCategory> gsCategories = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;



    /**
     * Full-screen loader, made visible only when a request starts on an empty list and hidden in
     * onSuccess when the list is still empty.
     */
    RelativeLayout rel_screen_loder;

    /**
     * Read from the "type" argument. The four known values choose the endpoint, the cache slot and
     * the screen a tap opens. Any other value leaves URL empty and makes row taps do nothing.
     */
    String statusType = "";
    /**
     * Stays the empty literal when statusType matches no case, and serverRequest then returns
     * without sending anything.
     */
    private String URL = "";

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set after onRefresh starts a request. While true, serverRequest appends no placeholder to a
     * non-empty list. onSuccess clears it only when the list is empty at answer time.
     */
    private boolean isPullRefresh = false;

    private String TAG = "CategoryGifFragment";
    public CategoryFragment() {
    }

    /**
     * onCreateView reads the "type" argument through getArguments(), so a fragment built with the
     * bare constructor and no arguments has nothing to read there.
     */
    public static CategoryFragment newInstance(String type) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reports only that some active network is known, not that the server can be reached. It needs
     * an attached activity to get the system service.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        getActivity().setTitle("Category");

        statusType = getArguments().getString("type");


        Log.e(TAG, "strtext   " + statusType);

        // Formatting to day, month and year makes the string change once per calendar day in the
        // device's default time zone. The compare below is therefore against the day, not the
        // time.
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String dateString = sdf.format(date);


        // Cached category lists are kept for one day only
        if (!Preferance.getsaveCurrentDate(getActivity()).equalsIgnoreCase(dateString)) {
            // All four lists are cleared, not just the current type's, because one saved date is
            // shared by every type.
            Preferance.clearVideoCategoryList(getActivity());
            Preferance.clearTextCategoryList(getActivity());
            Preferance.clearImageCategoryList(getActivity());
            Preferance.clearGifCategoryList(getActivity());
        }
        rel_screen_loder = (RelativeLayout) rootView.findViewById(R.id.rel_screen_loder);

        // The four endpoints differ only in the statustype query value.
        switch (statusType) {
            case "video":
                URL = "http://category-api.example/v2/api.php?req=cactegory&statustype=videostatus";
                break;
            case "text":
                URL = "http://category-api.example/v2/api.php?req=cactegory&statustype=textstatus";
                break;
            case "dpimage":
                URL = "http://category-api.example/v2/api.php?req=cactegory&statustype=imagestatus";
                break;
            case "gif":
                URL = "http://category-api.example/v2/api.php?req=cactegory&statustype=gifstatus";
                break;
        }

        category_recycler_view = (RecyclerView) rootView.findViewById(R.id.category_recycler_view);


        category_recycler_view.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(getActivity());
        category_recycler_view.setLayoutManager(mLayoutManager);




        // Found before the cache switch because serverRequest, called inside it, uses
        // swipeRefreshLayout.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // Use the cached list when present, otherwise load it from the server
        switch (statusType) {
            case "video":
                if (Preferance.listVideo(getActivity()) != null) {

                    // The cached list is copied into gsCategories, which the adapter shows, so a
                    // pull to refresh replaces it. No request is made.
                    gsCategories.clear();
                    gsCategories.addAll(Preferance.listVideo(getActivity()));
                    categoryAdapter = new CategoryAdapter(getActivity(), gsCategories);
                    category_recycler_view.setAdapter(categoryAdapter);

                } else {

                    // The adapter must be attached before serverRequest, which calls
                    // categoryAdapter.notifyDataSetChanged. Today's date is saved before the
                    // request, so the list cached on success counts as fresh until the day
                    // changes.
                    categoryAdapter = new CategoryAdapter(getActivity(), gsCategories);
                    category_recycler_view.setAdapter(categoryAdapter);
                    Preferance.saveCurrentDate(getActivity(), dateString);
                    gsCategories.clear();
                    serverRequest(URL);
                }
                // Runs after either branch so the view shows the cached entries or the
                // just-cleared list.
                categoryAdapter.notifyDataSetChanged();
                break;
            case "text":
                if (Preferance.listText(getActivity()) != null) {

                    gsCategories.clear();
                    gsCategories.addAll(Preferance.listText(getActivity()));
                    categoryAdapter = new CategoryAdapter(getActivity(), gsCategories);
                    category_recycler_view.setAdapter(categoryAdapter);

                } else {

                    categoryAdapter = new CategoryAdapter(getActivity(), gsCategories);
                    category_recycler_view.setAdapter(categoryAdapter);
                    Preferance.saveCurrentDate(getActivity(), dateString);
                    gsCategories.clear();
                    serverRequest(URL);
                }
                categoryAdapter.notifyDataSetChanged();
                break;
            case "dpimage":
                if (Preferance.listImage(getActivity()) != null) {

                    gsCategories.clear();
                    gsCategories.addAll(Preferance.listImage(getActivity()));
                    categoryAdapter = new CategoryAdapter(getActivity(), gsCategories);
                    category_recycler_view.setAdapter(categoryAdapter);

                } else {

                    categoryAdapter = new CategoryAdapter(getActivity(), gsCategories);
                    category_recycler_view.setAdapter(categoryAdapter);
                    Preferance.saveCurrentDate(getActivity(), dateString);
                    gsCategories.clear();
                    serverRequest(URL);
                }
                categoryAdapter.notifyDataSetChanged();
                break;
            case "gif":
                if (Preferance.listGIF(getActivity()) != null) {

                    gsCategories.clear();
                    gsCategories.addAll(Preferance.listGIF(getActivity()));
                    categoryAdapter = new CategoryAdapter(getActivity(), gsCategories);
                    category_recycler_view.setAdapter(categoryAdapter);

                } else {

                    categoryAdapter = new CategoryAdapter(getActivity(), gsCategories);
                    category_recycler_view.setAdapter(categoryAdapter);
                    Preferance.saveCurrentDate(getActivity(), dateString);
                    gsCategories.clear();
                    serverRequest(URL);
                }
                categoryAdapter.notifyDataSetChanged();
                break;
        }

        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted so it runs once the view is attached, making sure the refresh spinner starts off.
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

        // Without a network the list is emptied on screen, but the cached copy is left as it is.
        if (!isNetworkConnected()) {
            gsCategories.clear();
            categoryAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();

        } else {
            gsCategories.clear();
            categoryAdapter.notifyDataSetChanged();
            // Chooses the endpoint from statusType again, the same mapping onCreateView uses.
            switch (statusType) {
                case "video":
                    URL = "http://category-api.example/v2/api.php?req=cactegory&statustype=videostatus";
                    break;
                case "text":
                    URL = "http://category-api.example/v2/api.php?req=cactegory&statustype=textstatus";
                    break;
                case "dpimage":
                    URL = "http://category-api.example/v2/api.php?req=cactegory&statustype=imagestatus";
                    break;
                case "gif":
                    URL = "http://category-api.example/v2/api.php?req=cactegory&statustype=gifstatus";
                    break;
            }
            serverRequest(URL);
            swipeRefreshLayout.setRefreshing(true);
            isPullRefresh = true;

        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Inner, non-static class, so onClick reads the enclosing fragment's current statusType to
     * choose which screen to open.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

        private ArrayList<GSCategory> categoryList;
        private GoogleAds googleAds;
        private Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView textCategoryName, textCountWallpaper;
            LinearLayout categoryClickLayout;
            CircleImageView categoryImage;

            public MyViewHolder(View view) {
                super(view);

                textCategoryName = (TextView) view.findViewById(R.id.textCategoryName);
                textCountWallpaper = (TextView) view.findViewById(R.id.textCountWallpaper);
                categoryClickLayout = (LinearLayout) view.findViewById(R.id.LLcatclick);
                categoryImage = (CircleImageView) view.findViewById(R.id.imgcategory);
            }
        }


        /**
         * Keeps the caller's list by reference, not a copy, so changes made by the fragment show
         * after a notify call.
         */
        public CategoryAdapter(Context context, ArrayList<GSCategory> categoryList) {
            this.categoryList = categoryList;
            this.mContext = context;
            googleAds = new GoogleAds(mContext);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // position is captured as final and used again in onClick, so a click reads whatever
            // entry sits at that index when it fires.
            final GSCategory category = categoryList.get(position);
            holder.textCategoryName.setText(category.getCategory_name());
            // fit() scales the image to the view's bounds. Placeholder and error use the same
            // drawable, so a failed or slow load shows the default art.
            Picasso.with(mContext)
                    .load(category.getCategory_image())
                    .fit()
                    .placeholder(R.drawable.bg_default_album_art_empity)
                    .error(R.drawable.bg_default_album_art_empity)
                    .into(holder.categoryImage);
            Log.d("FFFFFFFFFFFF", category.getCategory_image() + "");
            // Each known type maps to its own category screen. An unknown type returns before any
            // intent is built.
            holder.categoryClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GSCategory cat = null;
                    Intent intent = null;
                    if (statusType.equals("video")) {
                        cat = categoryList.get(position);
                        intent = new Intent(mContext, CategoryViewVideoStatus.class);
                    } else if (statusType.equals("text")) {
                        cat = categoryList.get(position);
                        intent = new Intent(mContext, CategoryViewTextStatus.class);
                    } else if (statusType.equals("dpimage")) {
                        cat = categoryList.get(position);
                        intent = new Intent(mContext, CategoryViewDPImagesStatus.class);
                    } else if (statusType.equals("gif")) {
                        cat = categoryList.get(position);
                        intent = new Intent(mContext, CategoryViewGifImagesStatus.class);
                    } else {
                        return;
                    }
                    // The tapped category travels to the next screen as the extras "catname" and
                    // "catid".
                    intent.putExtra("catname", cat.getCategory_name());
                    intent.putExtra("catid", cat.getCategory_id());
                    mContext.startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Follows the size of the shared list, so every change to gsCategories followed by a
            // notify call changes what is shown.
            return categoryList.size();
        }
    }

    /**
     * Fetches categories for statusType, puts them in gsCategories in place of its entries, then
     * caches the whole list for that type. When Helper reports no network, nothing is shown and no
     * callback runs.
     */
    public void serverRequest(String url) {
        // Catches the empty default URL left when statusType matched no case.
        if (url == "")
            return;

        Log.e(TAG, "category URL " + url);

        Helper.getInstance().customeLog("Restorent", url);
        if (Helper.getInstance().isNetworkAvailable(getActivity())) {

            // An empty list means nothing is shown yet, so the full-screen loader is used and the
            // swipe spinner is stopped.
            if (gsCategories.size() == 0) {
                swipeRefreshLayout.setRefreshing(false);
                rel_screen_loder.setVisibility(View.VISIBLE);
            } else {
                // Placeholder item shown while more data loads
                if (!isPullRefresh) {
                    gsCategories.add(null);
                }
            }

            categoryAdapter.notifyDataSetChanged();

            // The answer may come after the screen has closed, when getActivity() is null.
            final Context context = getActivity().getApplicationContext();
            // The request is asynchronous. Everything inside onSuccess runs later and works on the
            // fragment's shared fields, not on values captured at call time.
            RequestHandlerUpdate4.getInstance().makeRequest(url, new RequestListener4() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {

                    // When the list is empty, the loader is hidden and the pull flag reset.
                    // Otherwise the last entry is removed, which is the null appended before the
                    // request. For example, 5 categories plus that null give size 6, and index 5
                    // is removed.
                    if (gsCategories.size() == 0) {
                        isPullRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        rel_screen_loder.setVisibility(View.GONE);
                    } else {
                        gsCategories.remove(gsCategories.size() - 1);
                    }


                    Helper.getInstance().customeLog("Res ", res.toString());

                    if (res.toString() != "") {
                        try {
                            JSONObject jsonObject = new JSONObject(res);

                            // An answer without a "data" key changes neither the list nor the
                            // cache, and no notify follows.
                            if (jsonObject.has("data")) {

                                JSONArray categoryArray = new JSONArray();
                                if (jsonObject.has("data")) {
                                    categoryArray = jsonObject.getJSONArray("data");
                                }

                                ArrayList<GSCategory> gsCategoryArrayList = new ArrayList<>();

                                // Each field is copied only when its key is present, so a missing
                                // key leaves that GSCategory field at its default. getString also
                                // turns numeric JSON values into strings.
                                for (int j = 0; j < categoryArray.length(); j++) {
                                    GSCategory gsCategory = new GSCategory();
                                    JSONObject categoryJson = categoryArray.getJSONObject(j);

                                    if (categoryJson.has("category_id")) {
                                        gsCategory.setCategory_id(categoryJson.getString("category_id"));
                                    }
                                    if (categoryJson.has("category_name")) {
                                        gsCategory.setCategory_name(categoryJson.getString("category_name"));
                                    }

                                    if (categoryJson.has("category_image")) {
                                        gsCategory.setCategory_image(categoryJson.getString("category_image"));
                                    }

                                    if (categoryJson.has("category_order")) {
                                        gsCategory.setCategory_order(categoryJson.getString("category_order"));
                                    }

                                    if (categoryJson.has("category_status")) {
                                        gsCategory.setCategory_status(categoryJson.getString("category_status"));
                                    }
                                    // Objects are added in array order, so the list keeps the
                                    // server's order.
                                    gsCategoryArrayList.add(gsCategory);
                                }

                                // Results replace the list: the server sends it whole, so an
                                // answer to an earlier refresh still in flight adds no copy.
                                gsCategories.clear();
                                gsCategories.addAll(gsCategoryArrayList);


                                Log.e(TAG, "gsCategories   " + gsCategories.size());

                                // The type is matched ignoring case here, but the switches above
                                // match it exactly. The whole new list overwrites the type's
                                // cached copy.
                                if (statusType.equalsIgnoreCase("video")) {
                                    Preferance.saveVideoCategoryList(context, gsCategories);
                                } else if (statusType.equalsIgnoreCase("text")) {
                                    Preferance.saveTextCategoryList(context, gsCategories);
                                } else if (statusType.equalsIgnoreCase("dpimage")) {
                                    Preferance.saveImageCategoryList(context, gsCategories);
                                } else if (statusType.equalsIgnoreCase("gif")) {
                                    Preferance.saveGifCategoryList(context, gsCategories);
                                }

                                // Runs only after a parsed "data" array. A malformed answer skips
                                // it and is only logged below.
                                categoryAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // After a parse failure the list stays as it was once the placeholder
                            // was removed, and the cache is not written.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
