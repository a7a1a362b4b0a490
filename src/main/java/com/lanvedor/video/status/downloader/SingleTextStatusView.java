/*
 * Shows text statuses one per page in a swipeable pager and lets the user like, copy or share the
 * status on screen. It starts from the list and paging values passed in the launching intent.
 * arrayListSMS is the single list behind both the pager adapter and the action buttons, and
 * position is the index of the selected page in it. When the last loaded item is selected and
 * total_rec exceeds limit*page, onPageSelected builds the next page URL and loadPage fetches it;
 * onPostExecute then parses the reply, updates the paging values and appends the new items. Likes
 * are kept per status id as 0/1 flags in SessionManager, and every share or copy also reports the
 * status id through serverRequestVideoView.
 */
package com.lanvedor.video.status.downloader;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanvedor.video.status.downloader.model.GSTextStatus;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.JsonParse;
import com.lanvedor.video.status.downloader.support.MYPlayerUtility;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate;
import com.lanvedor.video.status.downloader.support.RequestListenerUpdate;
import com.lanvedor.video.status.downloader.support.SessionManager;
import com.lanvedor.video.status.downloader.textfragment.SingleTextFragment;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleTextStatusView extends AppCompatActivity implements View.OnClickListener{
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Base query for the status list; onPageSelected appends an optional category_id and the page
     * number to it.
     */
    private String fixUrl = "http://statusserver.example/app/appversion_2/api.php?req=statuslist&statustype=textstatus&";
    private ProgressDialog pDialog;
    private ArrayList<GSTextStatus> arrayListSMS;
    /**
     * Each of these buttons uses this activity as its click listener, so onClick tells them apart
     * by view id.
     */
    private ImageButton ibtnpriv,ibtnfavourite,ibtnlike,ibtnnext,ibtnengigernalshare,ibtnengwhatsup,ibtnengimessanger,
            ibtnengcopy,ibthike;
    private TextView txtlike,txttotal,txtpos;

    /**
     * Number of the last page requested or loaded; together with limit it decides whether another
     * page is fetched.
     */
    private int page=0;
    /**
     * Total number of statuses on the server, shown in txttotal; set from the intent and later
     * from each page reply.
     */
    private int total_rec =0;
    /**
     * Items per server page; limit*page is the count the app assumes it has already loaded.
     */
    private int limit=0;
    /**
     * Index into arrayListSMS of the page on screen; onPageSelected keeps it in step with the
     * pager, and onClick reads the item from here.
     */
    private int position = 0;
    private SharedPreferences sharedPreferences;
    private GoogleAds googleAds;
    private SessionManager sessionManager;
    /**
     * categoryID "0" means no category filter when building the next page URL; URL holds the last
     * page URL built.
     */
    private String categoryID="0",URL="http://statusserver.example/app/appversion_2/api.php?req=statuslist&statustype=textstatus&";
    private int theme;
    /**
     * Needs the layout set first, and the intent must carry a non-empty "arraystatus" list,
     * because the item at position 0 is shown at the end. The adapter is notified after the list
     * is filled so the pager count matches.
     */
    private void initialize()
    {
        sessionManager = new SessionManager(this);
        arrayListSMS = new ArrayList<>();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Statuses the caller already loaded; they become the first pages of the pager, so the
        // indexes the caller passes stay valid here.
        ArrayList<GSTextStatus> arrayListStory = (ArrayList<GSTextStatus>) getIntent().getSerializableExtra("arraystatus");
        arrayListSMS.addAll(arrayListStory);
        mSectionsPagerAdapter.notifyDataSetChanged();
        ibtnpriv=(ImageButton)findViewById(R.id.ibtnpriv);
        ibtnfavourite=(ImageButton)findViewById(R.id.ibtnfavourite);
        ibtnlike=(ImageButton)findViewById(R.id.ibtnlike);
        ibtnnext=(ImageButton)findViewById(R.id.ibtnnext);
        ibtnengigernalshare=(ImageButton)findViewById(R.id.ibtnengigernalshare);
        ibtnengwhatsup=(ImageButton)findViewById(R.id.ibtnengwhatsup);
        ibtnengimessanger=(ImageButton)findViewById(R.id.ibtnengimessanger);
        ibtnengcopy=(ImageButton)findViewById(R.id.ibtnengcopy);
        ibthike=(ImageButton)findViewById(R.id.ibthike);
        txtlike=(TextView)findViewById(R.id.txtlike);
        txtpos=(TextView)findViewById(R.id.txtpos);
        txttotal=(TextView)findViewById(R.id.txttotal);

        ibtnpriv.setOnClickListener(this);
        ibtnfavourite.setOnClickListener(this);
        ibtnlike.setOnClickListener(this);
        ibtnnext.setOnClickListener(this);
        ibtnengigernalshare.setOnClickListener(this);
        ibtnengwhatsup.setOnClickListener(this);
        ibtnengimessanger.setOnClickListener(this);
        ibtnengcopy.setOnClickListener(this);
        ibthike.setOnClickListener(this);


        // position is still 0 here; onCreate reads the "position" extra afterwards and shows that
        // item again.
        showStatus(arrayListSMS.get(position));


    }

    /**
     * Runs from loadPage's success handler with the decoded reply. If any paging field is missing
     * or not a number, the empty catch keeps the earlier page, total_rec and limit values. The
     * parsed items are appended, never inserted, so indexes of pages already shown do not shift.
     */
    private void onPostExecute(JSONObject result) {

        // The dialog was opened by onPreExecute from the request's onStart callback.
        if (pDialog.isShowing())
            pDialog.dismiss();

        /***** Parsing All Details ****/
        try {
            page = Integer.parseInt(result.getString("current_page"));
            total_rec = Integer.parseInt(result.getString("total_quotes"));
            limit = Integer.parseInt(result.getString("quote_par_page"));
        }
        catch (Exception ex)
        {
        }
        // JsonParse turns the reply into status objects, given the page number and page size just
        // read.
        ArrayList<GSTextStatus> arrayListStory = new JsonParse(SingleTextStatusView.this).parseStatus(result,page,limit);
        arrayListSMS.addAll(arrayListStory);
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog cannot be cancelled, so input is blocked until onPostExecute, or a failed or
     * unreadable answer, dismisses it.
     */
    private void onPreExecute() {
        pDialog=new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Refreshes the counters for one status: the server total, the status's own s_count as its
     * position text, and its like count. setLike then sets the like icon from the stored flag.
     * refreshLikeState has an empty body, so it changes nothing.
     */
    void showStatus(GSTextStatus tstatus)
    {
        txttotal.setText(total_rec+"");
        txtpos.setText(tstatus.getS_count()+"");
        txtlike.setText(tstatus.getView()+" Liked");
        setLike(tstatus.getId());
        refreshLikeState(tstatus.getId());
        Log.d("page","page :"+page);
        Log.d("page","limit :"+limit);
        Log.d("page : ","position"+position);
    }

    /**
     * Starts an asynchronous GET for one page of statuses. The progress dialog is opened in
     * onStart, and the result is passed on through onPostExecute.
     */
    void loadPage(String url)
    {
        /***Starting Async HTTP Client ****/
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);

        // Every request from this client carries a "session" header.
        client.addHeader("session", "SESSION_TOKEN_PLACEHOLDER");

        Log.d("RequestedURL",""+url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The body is read as UTF-8 and must be one JSON object; any other body falls
                    // into the JSONException branch.
                    String decode = new String(response, "UTF-8");
                    Log.e("Convert ","decode : "+decode);
                    JSONObject object = new JSONObject(decode);
                    onPostExecute(object);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                    // The page was not loaded, so reaching the last item asks for it again.
                    page--;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request closes the dialog and steps page back, so the same page is
                // asked for again when the last item is selected next time.
                pDialog.dismiss();
                page--;
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                // Opens the blocking progress dialog before the request is sent.
                onPreExecute();
            }
        });

    }

    void refreshLikeState(String ID)
    {
    }

    @Override
    public void onClick(View v)
    {
        // The item at the current position is read once, and the like branch works on this object.
        GSTextStatus status = arrayListSMS.get(position);
        switch (v.getId())
        {

            case R.id.ibtnpriv:
                // The position > 0 check keeps the pager from being asked for a page before the
                // first one.
                if(position>0) {
                    mViewPager.setCurrentItem(position - 1);
                    showStatus(arrayListSMS.get(position));
                }
                break;

            case R.id.ibtnfavourite:
                break;

            case R.id.ibtnlike:
                Log.d("tag", "what :: " + sessionManager.getIntPreferences("LIKED" + status.getId(), 0));
                // Toggles the like for this status under key "LIKED"+id, where 0 means not liked.
                // Liking stores 1, reports the id through the viewstatus URL and adds one to the
                // view string. For example, a view of "12" shows "13 likes" and stores "13".
                // Unliking stores 0 and subtracts one, and it makes no request.
                if (sessionManager.getIntPreferences("LIKED" + status.getId(), 0) == 0) {


                    ibtnlike.setImageResource(R.drawable.ic_liked);
                    sessionManager.setIntPreferences("LIKED" + status.getId(), 1);
                    // An off-screen WebView that is never added to a layout; loading the URL is
                    // what sends the report.
                    WebView webView=new WebView(getApplicationContext());
                    webView.loadUrl("http://statusserver.example/app/appversion_2/api.php?req=viewstatus&id=" +status.getId());
                    // The view counter must be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    txtlike.setText((Integer.parseInt(status.getView().toString())+1)+" likes");
                    Toast toast = Toast.makeText(getApplicationContext(), "Thanks for Liked this Status", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    status.setView((Integer.parseInt(status.getView().toString()) + 1)+"");
                    arrayListSMS.set(position, status);
                    setLike(status.getId());

                } else {
                    // Unliking only changes the local flag and count; nothing is sent to the
                    // server.
                    sessionManager.setIntPreferences("LIKED" + status.getId(), 0);
                    ibtnlike.setImageResource(R.drawable.ic_like);
                    txtlike.setText((Integer.parseInt(status.getView().toString())-1)+" likes");
                    status.setView((Integer.parseInt(status.getView().toString()) - 1) + "");
                    arrayListSMS.set(position, status);
                    setLike(status.getId());
                }
                break;

            case R.id.ibtnnext:
                if(position<=(arrayListSMS.size()-1))
                {
                    // Moving the pager runs onPageSelected, which may start loading the next
                    // server page when the new item is the last one loaded.
                    mViewPager.setCurrentItem(position+1);
                    showStatus(arrayListSMS.get(position));
                }
                break;

            // Shares the status text as text/plain through the system chooser, then reports the
            // share with the item id.
            case R.id.ibtnengigernalshare:
                TextView texte = new TextView(SingleTextStatusView.this);
                texte.setText(arrayListSMS.get(position).getTextstatus());
                Intent sharingInte = new Intent();
                sharingInte.setAction(Intent.ACTION_SEND);
                sharingInte.putExtra(Intent.EXTRA_TEXT, arrayListSMS.get(position).getTextstatus());
                sharingInte.setType("text/plain");
                // Installs a VM policy built with no settings, which replaces any policy set
                // earlier with one that detects nothing.
                StrictMode.VmPolicy.Builder builderEngi = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builderEngi.build());
                startActivity(Intent.createChooser(sharingInte, "Share via"));

                serverRequestVideoView("http://statusserver.example/app/appversion_2/api.php?req=sharestatus&statustype=videostatus&id="+arrayListSMS.get(position).getId());
                break;


            // setPackage limits the share intent to a single app package instead of showing a
            // chooser.
            case R.id.ibtnengwhatsup:
                TextView texte2 = new TextView(SingleTextStatusView.this);
                texte2.setText(arrayListSMS.get(position).getTextstatus());
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, texte2.getText().toString());
                sharingIntent.setType("text/plain");
                sharingIntent.setPackage("com.lanvedor");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(sharingIntent);
                serverRequestVideoView("http://statusserver.example/app/appversion_2/api.php?req=sharestatus&statustype=videostatus&id="+arrayListSMS.get(position).getId());
                break;


            case R.id.ibtnengimessanger:
                TextView texte3 = new TextView(SingleTextStatusView.this);
                texte3.setText(arrayListSMS.get(position).getTextstatus());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, texte3.getText().toString());
                intent.setType("text/plain");
                intent.setPackage("com.facebook.orca");
                // If the target app is not installed, startActivity throws
                // ActivityNotFoundException and a toast is shown; the share report below is still
                // sent.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                }
                serverRequestVideoView("http://statusserver.example/app/appversion_2/api.php?req=sharestatus&statustype=videostatus&id="+arrayListSMS.get(position).getId());
                break;

            case R.id.ibtnengcopy:
                TextView texte4 = new TextView(SingleTextStatusView.this);
                texte4.setText(texte4.getText().toString());
                // Before Honeycomb the clipboard is set as plain text through
                // android.text.ClipboardManager. Newer versions set a ClipData primary clip
                // labelled "label".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                    clipboard.setText(arrayListSMS.get(position).getTextstatus());

                }
                else
                {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("label", arrayListSMS.get(position).getTextstatus());
                    clipboard.setPrimaryClip(clip);
                }
                Toast toast = Toast.makeText(getApplicationContext(), "Copied Status Succesfully", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                serverRequestVideoView("http://statusserver.example/app/appversion_2/api.php?req=sharestatus&statustype=videostatus&id="+arrayListSMS.get(position).getId());
                break;



            // Same pattern as the messenger case, with another target package and its own install
            // hint.
            case R.id.ibthike:
                TextView texte0 = new TextView(SingleTextStatusView.this);
                texte0.setText(arrayListSMS.get(position).getTextstatus());
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_SEND);
                intent1.putExtra(Intent.EXTRA_TEXT, texte0.getText().toString());
                intent1.setType("text/plain");
                intent1.setPackage("com.bsb.hike");
                try {
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Please Install Hike Messenger", Toast.LENGTH_LONG).show();
                }

                serverRequestVideoView("http://statusserver.example/app/appversion_2/api.php?req=sharestatus&statustype=videostatus&id="+arrayListSMS.get(position).getId());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout is inflated with it.
        theme();
        setContentView(R.layout.activity_single_text_status_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after the toolbar is set because it looks up views in the inflated layout. At this
        // point total_rec is still 0, so the first showStatus prints 0.
        initialize();

        ActionBar ab = getSupportActionBar();
        ab.setTitle("");
        ab.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each extra overrides its default only when present; missing keys leave page, limit and
        // total_rec at 0 and categoryID at "0".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("total_rec")) {

            total_rec = getIntent().getExtras().getInt("total_rec");

        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("page")) {

            page = getIntent().getExtras().getInt("page");

        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("limit")) {

            limit = getIntent().getExtras().getInt("limit");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("categoryID")) {
            categoryID = getIntent().getExtras().getString("categoryID");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("position")) {
            position = getIntent().getExtras().getInt("position");
            // Shown again here because total_rec has now been read from the extras and position
            // may differ from 0.
            showStatus(arrayListSMS.get(position));
        }
        // The listener is registered after this call, so this initial move does not trigger a page
        // load.
        mViewPager.setCurrentItem(position);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SingleTextStatusView.this.position = position;
                // More pages are fetched only from the last loaded item, and only while the server
                // total exceeds limit*page. For example, with total 45, limit 20 and page 2, 45 >
                // 40, so page 3 is requested; after that, 45 > 60 is false and loading stops.
                if(SingleTextStatusView.this.position == arrayListSMS.size()-1 && total_rec>(limit*page)) {
                    // page is advanced before the response arrives. onPostExecute then overwrites
                    // it with the server's current_page, and a failed answer takes it back.
                    page++;
                    // fixUrl already ends in "&", so page 3 gives "...textstatus&&page=3", or
                    // "...textstatus&category_id=C&page=3" in a category.
                    URL = fixUrl + (categoryID.equals("0") ? "" : "category_id=" + categoryID) + "&page=" + page;
                    loadPage(URL);

                }
                // Shows the new item at once, even while a page load is still in progress.
                showStatus(arrayListSMS.get(SingleTextStatusView.this.position));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });





    }

    /**this is class bind fragment*/

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Pages are built from arrayListSMS on demand, so appending items and calling
         * notifyDataSetChanged adds pages without rebuilding those already shown.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return SingleTextFragment.newInstance(arrayListSMS.get(position).getTextstatus());

        }

        @Override
        public int getCount() {
            return arrayListSMS.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position gets an empty title.
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";

            }
            return "";
        }
    }

    /**
     * Sends a share report for one status; the reply is only logged. The request is skipped when
     * no network is available, and any exception is swallowed so it never reaches onClick.
     */
    public void serverRequestVideoView(String url)  {
        try {
            if(url=="")
                return;
            Helper.getInstance().customeLog("REGISTER",url);

            if (Helper.getInstance().isNetworkAvailable(this)) {

                RequestHandlerUpdate.getInstance().makeRequest(url, new RequestListenerUpdate() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                        Helper.getInstance().customeLog("Res ", "Data" + object.toString());
                        if(!object.toString().equals(""))
                        {
                            try {
                                // Reading "sucess" throws JSONException when the key is absent;
                                // the exception is logged and ignored.
                                object.getString("sucess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * The like icon mirrors the stored flag; any value other than 0 counts as liked.
     */
    void setLike(String ID)
    {
        Log.d("tag", "what :: " + sessionManager.getIntPreferences("LIKED"+ID, 0));
        if (sessionManager.getIntPreferences("LIKED"+ID, 0) == 0) {

            ibtnlike.setImageResource(R.drawable.ic_like);
        }
        else
            ibtnlike.setImageResource(R.drawable.ic_liked);

    }

    /**Theme**/
    public void theme() {
        // The theme number is read from the "VALUES" preferences under "THEME", with 3 as the
        // default, and applied through MYPlayerUtility.
        sharedPreferences = this.getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }
}
