/*
 * Hosts a bottom navigation bar that swaps child screens into the R.id.fragment container through
 * this fragment's child fragment manager, plus an options menu that starts the search and upload
 * activities. The listener field is built when the fragment is constructed, but the four tab
 * fragments it swaps in are created in onCreateView, so tab switches rely on onCreateView having
 * run first. serverRequest is separate from navigation: it fetches a URL, records the response's
 * page and limit, and appends each returned item's name to mStrings.
 */
package com.lanvedor.video.status.downloader.commonfragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanvedor.video.status.downloader.BottomNavigationView.BottomNavigationViewNew;
import com.lanvedor.video.status.downloader.InputTypeActivity;
import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.UploadVideoActivity;
import com.lanvedor.video.status.downloader.WhatsappStatusDownload;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.support.Helper;
import com.lanvedor.video.status.downloader.support.RequestHandlerUpdate4;
import com.lanvedor.video.status.downloader.support.RequestListener4;
import com.lanvedor.video.status.downloader.videofragment.CategoryFragment;
import com.lanvedor.video.status.downloader.videofragment.DownloadFragment;
import com.lanvedor.video.status.downloader.videofragment.LatestFragment;
import com.lanvedor.video.status.downloader.videofragment.PopularFragment;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoStatusFragment extends android.support.v4.app.Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_CATEGORYID = "cid";
    private String TAG = VideoStatusFragment.class.getSimpleName();

    LatestFragment latestFragment;
    PopularFragment popularFragment;
    DownloadFragment downloadFragment;
    CategoryFragment categoryFragment;
    BottomNavigationViewNew navigation;
    SearchView searchView;
    private GoogleAds googleAds;

    public VideoStatusFragment() {

    }


    /**
     * Puts sectionNumber into the arguments bundle under ARG_SECTION_NUMBER; arguments set this
     * way are kept when the system recreates the fragment, which a constructor parameter would not
     * be.
     */
    public static VideoStatusFragment newInstance(String sectionNumber) {
        VideoStatusFragment fragment = new VideoStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void openUpdateDialog()
    {
        Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Controlling width and height.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.setCancelable(true);

        dialog.show();

    }
    private void setDropdownWidthHeight(){
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
    }


    /**
     * The menu_video items are added only because onCreateView calls setHasOptionsMenu(true);
     * without that call neither this method nor onOptionsItemSelected would run.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_video, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each call builds fresh instances of the four tab fragments, so after the view is recreated
     * the tabs swap in new objects rather than the ones the child manager restored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        setHasOptionsMenu(true);

        googleAds = new GoogleAds(getActivity());

        latestFragment = new LatestFragment();
        popularFragment = new PopularFragment();
        downloadFragment = new DownloadFragment();
        categoryFragment = new CategoryFragment();

        // mOnNavigationItemSelectedListener is set by a field initializer, so it is already
        // assigned when this runs; its cases use the fragments created just above.
        navigation = (BottomNavigationViewNew) rootView.findViewById(R.id.navigationnavigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);



        // Uses this fragment's child fragment manager, so R.id.fragment is looked up in this
        // fragment's view. Like every tab switch below, it is pushed on that manager's back stack,
        // which Back leaves alone.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The first screen is a separate LatestFragment instance, not latestFragment, so choosing
        // the Latest tab later replaces it with the instance kept in the field.
        fragmentTransaction.replace(R.id.fragment, new LatestFragment());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        // A recreated view gets back the list that the child manager still holds, so only a
        // section that holds none yet is given its first list.
        if (getChildFragmentManager().findFragmentById(R.id.fragment) == null) {
            fragmentTransaction.commit();
        }

        return rootView;
    }


    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {

            case R.id.menu_search:
                Intent intent = new Intent(getActivity(), InputTypeActivity.class);
                startActivity(intent);
                // Called right after startActivity so that the slide animations apply to that
                // launch.
                getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                break;


            case R.id.menu_videoupload:

                Intent intent1 = new Intent(getActivity(), UploadVideoActivity.class);
                startActivity(intent1);
                break;

        }
        // Every id reaches this return, so the menu event is reported as handled even for items
        // that match neither case.
        return true;
    }


    /**
     * Every tab case replaces whatever fills R.id.fragment with one of the instances kept in
     * fields, adds the swap to the back stack and returns true; an id outside these cases returns
     * false.
     */
    private BottomNavigationViewNew.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationViewNew.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId())
            {
                case R.id.navigation_catgory:
                    FragmentManager fmVideoSub = getChildFragmentManager();
                    FragmentTransaction fragmentTransactionVideoSub = fmVideoSub.beginTransaction();
                    fragmentTransactionVideoSub = fmVideoSub.beginTransaction();
                    fragmentTransactionVideoSub.replace(R.id.fragment, categoryFragment);
                    fragmentTransactionVideoSub.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Category is the only tab given arguments; the bundle with type "video" is
                    // set again on each selection, before the committed transaction runs.
                    Bundle bundle = new Bundle();
                    bundle.putString("type","video");
                    categoryFragment.setArguments(bundle);
                    fragmentTransactionVideoSub.addToBackStack(null);
                    fragmentTransactionVideoSub.commit();
                    return true;

                case R.id.navigation_latest:
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment, latestFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Each tap adds one back stack entry, so tapping Latest, Popular, then Latest
                    // leaves three entries on top of the first screen's.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    return true;
                case R.id.navigation_popular:
                    FragmentManager fmVideo= getChildFragmentManager();
                    FragmentTransaction fragmentTransactionVideo = fmVideo.beginTransaction();
                    fragmentTransactionVideo = fmVideo.beginTransaction();
                    fragmentTransactionVideo.replace(R.id.fragment, popularFragment);
                    fragmentTransactionVideo.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransactionVideo.addToBackStack(null);
                    fragmentTransactionVideo.commit();
                    return true;
                case R.id.navigation_download:
                    FragmentManager fmDownloadVideo= getChildFragmentManager();
                    FragmentTransaction fragmentTransactionDownloadVideo = fmDownloadVideo.beginTransaction();
                    fragmentTransactionDownloadVideo = fmDownloadVideo.beginTransaction();
                    fragmentTransactionDownloadVideo.replace(R.id.fragment, downloadFragment);
                    fragmentTransactionDownloadVideo.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransactionDownloadVideo.addToBackStack(null);
                    fragmentTransactionDownloadVideo.commit();
                    return true;
                case R.id.navigation_whatsappdownloadr:
                    // WhatsappStatusDownload opens only once WRITE_EXTERNAL_STORAGE is granted.
                    // Otherwise the request goes through the activity, so its answer reaches the
                    // activity's permission callback under request code 3, not this fragment, and
                    // this tap starts nothing.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else {
                        Intent intent1 = new Intent(getActivity(), WhatsappStatusDownload.class);
                        startActivity(intent1);
                    }

                    // Returns true in both branches, so the tap counts as handled whether or not
                    // the screen opened.
                    return true;
            }
            return false;
        }
    };

    /**
     * Filled only by serverRequest. Each successful response appends its names and nothing here
     * clears the list, so two calls that return the same items leave each of those names in it
     * twice.
     */
    ArrayList<String> mStrings = new ArrayList<>();

    private String URL = "http://statusapi.example/appversion_2/api.php?req=searchstatus&statustype=videostatus";

    /**
     * page and limit are overwritten from each parsed response and stay 0 until one arrives.
     */
    private int page = 0;
    private int total_rec = 0;
    private int limit = 0;

    /**
     * url is the full request URL. An empty string, or no network, returns without a
     * request and without notice.
     */
    public void serverRequest(String url)
    {
        // Logged before the empty check, so an empty url is logged too.
        Log.e(TAG,"URL   "+url);


        if ("".equals(url))
            return;
        Helper.getInstance().customeLog("Restorent", url);
        if (Helper.getInstance().isNetworkAvailable(getActivity()))
        {
            // Only onSuccess is overridden here; mStrings, page and limit change only through it.
            RequestHandlerUpdate4.getInstance().makeRequest(url, new RequestListener4() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Helper.getInstance().customeLog("Res ", response.toString());
                    if (response.toString() != "") {
                        try
                        {
                            // page and limit are required: each is read as a string and parsed,
                            // and a missing key throws JSONException into the catch below, so
                            // nothing from that response is added.
                            JSONObject obj = new JSONObject(response);
                            page = Integer.parseInt(obj.getString("page"));
                            limit = Integer.parseInt(obj.getString("limit"));
                            // data is optional; without it the page and limit just read are kept,
                            // but no names are added.
                            if (obj.has("data"))
                            {
                                JSONArray jsonArray = new JSONArray();
                                if (obj.has("data"))
                                {
                                    jsonArray = obj.getJSONArray("data");
                                }

                                ArrayList<String> arrayList = new ArrayList<String>();
                                // For data [{"name":"a"},{"id":1},{"name":"b"}] this appends "a"
                                // and "b"; an element without name is skipped.
                                for (int j = 0; j < jsonArray.length(); j++)
                                {
                                    // An element that is not an object throws JSONException and
                                    // ends the loop; names appended before it stay in mStrings.
                                    JSONObject itemJson = jsonArray.getJSONObject(j);
                                    if (itemJson.has("name"))
                                        mStrings.add(""+ itemJson.getString("name"));
                                }

                                Log.e(TAG,"mStrings...  "+mStrings);
                            }

                        } catch (JSONException ex)
                        {
                            // The exception is only logged, so whatever was assigned or appended
                            // before the failure is kept.
                            Log.e(TAG,"Ex    "+ex);
                            ex.printStackTrace();
                        }
                    }

                }



            });


        }
    }
}
