/*
 * Shows a list of other apps fetched from the server, each row with icon, name, rate and size and
 * a button that opens the app's store page. onCreate applies the saved theme, sets up the toolbar
 * and list, checks connectivity and then calls loadMoreApps once. loadMoreApps parses the JSON
 * response into GSMoreApp objects and appends them to arrayMoreApps, the same list DataAdapter
 * reads. It then refreshes the adapter, and the progress bar is shown while the request runs.
 */
package com.lanvedor.video.status.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppActivity extends AppCompatActivity {
    /**
     * adapter is a DataAdapter over arrayMoreApps. loadMoreApps fills that list and calls
     * notifyDataSetChanged on this adapter.
     */
    private RecyclerView.Adapter adapter;
    private ArrayList<GSMoreApp> arrayMoreApps;
    private ProgressBar progress;
    private RecyclerView recyclerViewMoreApp;
    private SharedPreferences sharedPreferences;
    private int theme;
    private String tag = "";

    /**
     * Returns true when an active network exists and is connected or still connecting. A null
     * network info means no network is active, and the method returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Requests the app list at url and appends every parsed entry to arrayMoreApps. The list is
     * never cleared here, so each call adds to what is shown.
     */
    void loadMoreApps(String url) {
        // default certificate and hostname checks stay in place
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);
        // Every request from this client carries a fixed session header.
        asyncHttpClient.addHeader("session", "SESSION_TOKEN_PLACEHOLDER");
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            public void onRetry(int retryNo) {
            }

            public void onStart() {
                // The bar stays up until success or failure hides it.
                MoreAppActivity.this.progress.setVisibility(View.VISIBLE);
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MoreAppActivity.this.progress.setVisibility(View.GONE);
                try {
                    // The body is decoded as UTF-8 before it is parsed as JSON.
                    String response = new String(responseBody, "UTF-8");
                    try {
                        JSONArray apps = new JSONObject(response).getJSONArray("data");
                        for (int i = 0; i < apps.length(); i++) {
                            JSONObject app = apps.getJSONObject(i);
                            // Every key is read with getString, so an entry missing any of the
                            // seven keys throws. The catch below still refreshes the list, keeping
                            // the entries added before that one and dropping the rest.
                            String name = app.getString("name");
                            String appUrl = app.getString("url");
                            String packageName = app.getString("package");
                            String rate = app.getString("rate");
                            String devname = app.getString("devname");
                            String size = app.getString("size");
                            String img = app.getString("img");
                            GSMoreApp moreApp = new GSMoreApp(name, appUrl, packageName, rate, devname, size, img);
                            MoreAppActivity.this.arrayMoreApps.add(moreApp);
                        }
                        MoreAppActivity.this.adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        MoreAppActivity.this.adapter.notifyDataSetChanged();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // On failure only the bar is hidden. The list stays as it was and no message is shown.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MoreAppActivity.this.progress.setVisibility(View.GONE);
            }
        });
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        theme();
        setContentView(R.layout.activity_more_app);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle("More apps");
        this.progress = (ProgressBar) findViewById(R.id.progressBar);
        this.recyclerViewMoreApp = (RecyclerView) findViewById(R.id.recyclerViewMoreApp);
        if (!isOnline()) {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
            finish();
        }
        this.recyclerViewMoreApp.setVisibility(View.VISIBLE);
        this.recyclerViewMoreApp.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        this.recyclerViewMoreApp.setLayoutManager(linearLayoutManager);
        // The list is created before the adapter, so the adapter and loadMoreApps share the same
        // instance.
        this.arrayMoreApps = new ArrayList<>();
        this.adapter = new DataAdapter(this.arrayMoreApps);
        this.recyclerViewMoreApp.setAdapter(this.adapter);
        loadMoreApps("https://api-host.example/app/appversion_2/api.php?req=moreapp");
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow, enabled above, closes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void theme() {
        // This uses the same VALUES file and THEME key as InputTypeActivity, with default 3.
        this.sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        this.theme = this.sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, this.theme);
    }

    /**
     * Holds the seven strings of one app entry. The constructor takes them in the order name, url,
     * package, rate, devname, size, img, which matches the order loadMoreApps reads them.
     */
    class GSMoreApp {
        String devname;
        String img;
        String name;
        String packageName;
        String rate;
        String size;
        String url;

        public GSMoreApp(String name, String url, String packageName, String rate, String devname, String size, String img) {
            this.name = name;
            this.url = url;
            this.packageName = packageName;
            this.rate = rate;
            this.devname = devname;
            this.size = size;
            this.img = img;
        }

        public String getDevname() {
            return this.devname;
        }

        public String getImg() {
            return this.img;
        }

        public String getName() {
            return this.name;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public String getRate() {
            return this.rate;
        }

        public String getSize() {
            return this.size;
        }

        public String getUrl() {
            return this.url;
        }

        public void setDevname(String devname) {
            this.devname = devname;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Binds each GSMoreApp to a row: name, rate and size as text, the icon loaded by Picasso, and
     * a store button.
     */
    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
        private ArrayList<GSMoreApp> moreApp;

        public int getItemCount() {
            return this.moreApp.size();
        }

        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final GSMoreApp app = this.moreApp.get(position);
            viewHolder.txtAppName.setText(app.getName());
            // The rate is shown in txtCompanyName and the size in txtSizeAndRate. devname and url
            // are not displayed.
            viewHolder.txtCompanyName.setText(app.getRate());
            viewHolder.txtSizeAndRate.setText(app.getSize());
            // fit() scales the image to the ImageView's size, and the dark card colour is shown
            // until loading finishes.
            Picasso.with(MoreAppActivity.this.getApplicationContext()).load(app.getImg()).fit().placeholder(R.color.cardview_dark_background).into(viewHolder.imgIcon);
            // The button opens the store details page through a market: address built from this
            // row's package name. The entry is captured as a final local, so each button keeps its
            // own app.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MoreAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())));
                }
            });
        }

        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_more_app_list, viewGroup, false));
        }

        public DataAdapter(ArrayList<GSMoreApp> moreApp) {
            this.moreApp = moreApp;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            Button actionButton;
            private ImageView imgIcon;
            private TextView txtAppName;
            private TextView txtCompanyName;
            private TextView txtSizeAndRate;

            /**
             * Each view is looked up once per holder and reused on every bind. The store button is
             * the view with id button3.
             */
            public ViewHolder(View view) {
                super(view);
                this.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                this.txtAppName = (TextView) view.findViewById(R.id.txtAppName);
                this.txtCompanyName = (TextView) view.findViewById(R.id.txtCompanyName);
                this.txtSizeAndRate = (TextView) view.findViewById(R.id.txtSizeAndRate);
                this.actionButton = (Button) view.findViewById(R.id.button3);
            }
        }
    }
}
