/*
 * Lets the user search video statuses by text and pick a suggested name. Each keystroke rebuilds
 * the search address with the encoded text as its tag and calls serverRequest. That method fetches
 * one page and writes the returned names into the shared list API.mStrings. The adapter is built
 * on that same list, so notifyDataSetChanged shows the new names. Scrolling to the end asks for
 * the next page while page, limit and total_rec from the last response show that more records
 * exist. Pressing search on the keyboard or tapping a row opens SearchViewActivity with the chosen
 * text and mode "search".
 */
package com.lanvedor.video.status.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedor.video.status.downloader.model.ModelVideoList;
import com.lanvedor.video.status.downloader.support.API;
import com.lanvedor.video.status.downloader.support.EndlessRecyclerOnScrollListener;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate4;
import com.lanvedor.video.status.downloader.support.RequestListener4;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputTypeActivity extends AppCompatActivity {

    LinearLayout searchLayout;
    RecyclerView recyclerView;
    CategoryAdapter categoryAdapter;
    List<String> searchResults = new ArrayList<>();
    private ImageView iv_back;
    /**
     * page, total_rec and limit hold the values from the most recent parsed response. All start at
     * zero, so onLoadMore asks for no next page before the first response has been parsed.
     */
    private int page = 0;
    private int total_rec = 0;
    private int success = 0;
    private int limit = 0;
    private LinearLayoutManager mLayoutManager;
    private SharedPreferences sharedPreferences;
    /**
     * fixUrl is the address for the current text without any page parameter. Next-page addresses
     * are built by appending to it, and serverRequest treats an address without "&page=" as a
     * first page.
     */
    private String fixUrl = "http://api-host.example/app/appversion_2/api.php?req=searchstatus&statustype=videostatus";
    /**
     * URL holds the address most recently built and passed to serverRequest.
     */
    private String URL = "http://api-host.example/app/appversion_2/api.php?req=searchstatus&statustype=videostatus";
    private String TAG = InputTypeActivity.class.getSimpleName();
    private EditText et_search;
    int startPage = 1;
    private int theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved theme is applied here, before setContentView inflates the layout.
        theme();
        setContentView(R.layout.activity_input_type);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchLayout = (LinearLayout) findViewById(R.id.serch);
        setSupportActionBar(toolbar);
        iv_back = (ImageView) findViewById(R.id.back);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.requestFocus();
        // The back image is the way out of this screen: it opens MainActivity and finishes this
        // activity, since onBackPressed below is left empty.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InputTypeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text triggers a request. Clearing the box sends nothing, so the
                // list keeps the last results.
                if (s.length() != 0) {
                    // Both addresses are reset so later pages are built from the new text; the
                    // text goes into the query encoded.
                    fixUrl = "http://api-host.example/app/appversion_2/api.php?req=searchstatus&statustype=videostatus&tag=" + Uri.encode(s.toString());
                    URL = "http://api-host.example/app/appversion_2/api.php?req=searchstatus&statustype=videostatus&tag=" + Uri.encode(s.toString());
                    serverRequest(URL);

                    // This refresh redraws the list as it stands; serverRequest refreshes again
                    // after it has parsed a response.
                    categoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //set listner for query manually
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // By Java precedence the && terms bind first. The search action always matches,
                // while the done action matches only when a key event is present and its key is
                // Enter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE && event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    Intent intent = new Intent(InputTypeActivity.this, SearchViewActivity.class);
                    // The text is trimmed before it is passed on. finish is not called, so this
                    // screen stays behind the opened one.
                    intent.putExtra("searchtext", et_search.getText().toString().trim());
                    intent.putExtra("mode", "search");
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.rv_search);
        recyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // Both lists given to the adapter are API.mStrings itself, so every change serverRequest
        // makes to that list is what the adapter shows.
        categoryAdapter = new CategoryAdapter(InputTypeActivity.this, API.mStrings, API.mStrings);
        recyclerView.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();


        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A next page exists while the total exceeds the records covered so far. With
                // total_rec 45 and limit 20, page 2 gives 45 > 40 and page 3 is requested. After
                // page 3, 45 > 60 fails and loading stops.
                if (total_rec > limit * page) {
                    // The page number is appended to fixUrl rather than to URL, so page parameters
                    // never pile up from one page to the next.
                    URL = fixUrl + "&page=" + (page + 1);
                    serverRequest(URL);
                }
            }

            @Override
            public void onFirstVisibleItem(int index) {
            }
        });

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Fetches one page for the given address; a first page replaces API.mStrings with the names it
     * returns, a next page adds them. Does nothing when there is no network.
     */
    public void serverRequest(String url) {

        if (url == "")
            return;
        Log.e(TAG, "search URL  " + url);
        Helper.getInstance().customeLog("Restorent", url);
        boolean isConnect = Helper.getInstance().isNetworkAvailable(this);
        if (isConnect) {
            categoryAdapter.notifyDataSetChanged();
            RequestHandlerUpdate4.getInstance().makeRequest(url, new RequestListener4() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // For a first page (no page parameter) the list is cleared before parsing, so
                    // it replaces the previous results, and one that fails to parse leaves the
                    // list empty. A next page's names are added to the list.
                    if (!url.contains("&page=")) {
                        API.mStrings.clear();
                    }
                    Helper.getInstance().customeLog("Res ", response.toString());
                    if (response.toString() != "") {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // page, total_rec and limit arrive as strings and are parsed into the
                            // fields that onLoadMore compares.
                            page = Integer.parseInt(jsonObject.getString("page"));
                            total_rec = Integer.parseInt(jsonObject.getString("total_rec"));
                            limit = Integer.parseInt(jsonObject.getString("limit"));

                            // Without a data key nothing is added. For a first page the list was
                            // already cleared above, so it stays empty and no toast is shown.
                            if (jsonObject.has("data")) {
                                JSONArray array = new JSONArray();
                                if (jsonObject.has("data")) {
                                    array = jsonObject.getJSONArray("data");
                                }
                                List<ModelVideoList> modelVideoLists = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    ModelVideoList modelVideoList = new ModelVideoList();
                                    // Every field defaults to the empty string when its key is
                                    // absent. Note that the view count is read from the key
                                    // "view". Of these values, only the name is added to the list.
                                    String id = "", name = "", imgurl = "", videourl = "", tag = "", downloads = "", views = "", share = "", status = "", datetime = "";
                                    JSONObject obj = array.getJSONObject(i);
                                    if (obj.has("id")) {
                                        id = obj.getString("id");
                                    }
                                    if (obj.has("name")) {
                                        name = obj.getString("name");
                                    }
                                    if (obj.has("imgurl")) {
                                        imgurl = obj.getString("imgurl");
                                    }
                                    if (obj.has("videourl")) {
                                        videourl = obj.getString("videourl");
                                    }
                                    if (obj.has("tag")) {
                                        tag = obj.getString("tag");
                                    }
                                    if (obj.has("downloads")) {
                                        downloads = obj.getString("downloads");
                                    }
                                    if (obj.has("view")) {
                                        views = obj.getString("view");
                                    }
                                    if (obj.has("share")) {
                                        share = obj.getString("share");
                                    }
                                    if (obj.has("status")) {
                                        status = obj.getString("status");
                                    }
                                    if (obj.has("datetime")) {
                                        datetime = obj.getString("datetime");
                                    }
                                    API.mStrings.add(name);
                                }

                                categoryAdapter.notifyDataSetChanged();

                                // This check runs after any page. For a next page it fires only
                                // when the earlier pages also added nothing.
                                if (API.mStrings.isEmpty() == true) {
                                    Toast.makeText(InputTypeActivity.this, "No record found modified your search criteria", Toast.LENGTH_SHORT).show();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * Shows each string of categoryList as a row and starts a search for the tapped one.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        private ArrayList<String> categoryList;
        private Context mContext;
        private ArrayList<String> unfilteredList;
        private GoogleAds googleAds;

        /**
         * categoryList is what is displayed and unfilteredList is what the filter searches.
         * RecordFilter later replaces categoryList with its result.
         */
        public CategoryAdapter(Context context, ArrayList<String> categoryList, ArrayList<String> unfilteredList) {
            this.categoryList = categoryList;
            this.unfilteredList = unfilteredList;
            this.mContext = context;
            this.googleAds = new GoogleAds(context);
        }

        /**
         * The filter is created on the first call and the same instance is returned after that.
         */
        public Filter getFilter() {
            if (fRecords == null)
                fRecords = new RecordFilter();
            return fRecords;
        }

        private Filter fRecords;

        public int getItemCount() {
            return this.categoryList.size();
        }

        public CategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false));
        }

        public void onBindViewHolder(CategoryAdapter.MyViewHolder holder, final int position) {
            String categoryTitle = this.categoryList.get(position);
            holder.textCategoryName.setText(categoryTitle);


            holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The name is read again from categoryList at tap time, using the position
                    // captured when the row was bound.
                    String textSearCh = categoryList.get(position);
                    Intent intent = new Intent(InputTypeActivity.this, SearchViewActivity.class);
                    intent.putExtra("searchtext", textSearCh);
                    intent.putExtra("mode", "search");
                    startActivity(intent);
                }
            });
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView textCategoryName;
            public TextView textCountWallpaper;
            LinearLayout categoryLayout;
            CircleImageView categoryImage;

            public MyViewHolder(View view) {
                super(view);
                this.textCategoryName = (TextView) view.findViewById(R.id.textCategoryName);
                this.textCountWallpaper = (TextView) view.findViewById(R.id.textCountWallpaper);
                this.categoryLayout = (LinearLayout) view.findViewById(R.id.LLcatclick);
                this.categoryImage = (CircleImageView) view.findViewById(R.id.imgcategory);
            }
        }


        /**
         * Filters unfilteredList into categoryList.
         */
        class RecordFilter extends Filter {
            private RecordFilter() {
            }

            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                System.out.println("filter text====" + constraint);
                // An empty query restores unfilteredList itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    System.out.println("---------No need for filter--------");
                    List<String> list = unfilteredList;
                    results.values = list;
                    results.count = list.size();
                } else {
                    List<String> arrayList = new ArrayList<>();
                    for (String category : unfilteredList) {
                        // Matching is a case-insensitive substring test done by upper-casing both
                        // sides. For example, "love" keeps "LOVELY STATUS" and drops "Sad".
                        // Entries keep their unfiltered order.
                        if (category.toUpperCase().contains(constraint.toString().toUpperCase())) {
                            arrayList.add(category);
                        }
                    }
                    results.values = arrayList;
                    results.count = arrayList.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                if (filterResults.count == 0) {
                    System.out.println("if results.count == 0");
                } else {
                    System.out.println("else results.count == 0");
                }
                // The result list becomes the displayed list. With an empty query it is
                // unfilteredList again, so the adapter is back on the shared list.
                categoryList = (ArrayList<String>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    //theme settings
    public void theme() {

        // The theme number comes from the private VALUES preferences under the key THEME,
        // defaulting to 3, and is passed to MYPlayerUtility.settingTheme. onCreate calls this
        // before setContentView.
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(InputTypeActivity.this, theme);
    }
}
