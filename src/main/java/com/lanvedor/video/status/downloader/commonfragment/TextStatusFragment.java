/*
 * Shows a text section: a bottom bar swaps latest, popular and category lists in one container,
 * and another tab opens the WhatsApp status downloader. onCreateView inflates the layout, makes
 * fresh child lists and wires the bar's listener. It shows a new latest list unless the child
 * manager already holds one. The listener replaces the container through the child fragment
 * manager, and the options menu opens the upload screen. The listener reads the child list fields,
 * so it depends on onCreateView having set them first.
 */
package com.lanvedor.video.status.downloader.commonfragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanvedor.video.status.downloader.BottomNavigationView.BottomNavigationViewNew;
import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.UploadVideoActivity;
import com.lanvedor.video.status.downloader.WhatsappStatusDownload;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.textfragment.LatestTextFragment;
import com.lanvedor.video.status.downloader.textfragment.PopularTextFragment;
import com.lanvedor.video.status.downloader.videofragment.CategoryFragment;

public class TextStatusFragment extends Fragment {
    /**
     * Static, so it holds the bar of whichever TextStatusFragment last created its view; each
     * onCreateView overwrites it.
     */
    public static BottomNavigationViewNew navigation;
    /**
     * Set only in onCreateView and reused by the listener on every tap until the view is made
     * again.
     */
    LatestTextFragment latestFragment;
    PopularTextFragment popularFragment;
    CategoryFragment categoryFragment;
    private GoogleAds googleAds;
    private BottomNavigationViewNew.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationViewNew.OnNavigationItemSelectedListener() {

        // Returning true marks the tapped tab as selected, and false leaves the selection
        // unchanged. Content tabs replace the container through this fragment's child fragment
        // manager and go on its back stack.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentTransaction transaction;

            // For example, tapping navigation_popular_text queues a replace with popularFragment
            // and breaks to the shared commit; an id not listed falls to default and changes
            // nothing.
            switch (item.getItemId()) {
                case R.id.navigation_latest_text:
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragmenttext, latestFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    break;
                case R.id.navigation_popular_text:

                    FragmentManager manager = getChildFragmentManager();
                    manager.beginTransaction();
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.fragmenttext, popularFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    break;

                case R.id.navigation_catgory_text:


                    FragmentManager manager1 = getChildFragmentManager();
                    manager1.beginTransaction();
                    transaction = manager1.beginTransaction();
                    transaction.replace(R.id.fragmenttext, categoryFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    Bundle bundle1 = new Bundle();
                    // Set before the commit below, so the category list has "type" = "text" when
                    // it is created; the GIF and image sections pass "gif" and "dpimage" to the
                    // same class.
                    bundle1.putString("type", "text");
                    categoryFragment.setArguments(bundle1);
                    break;
                case R.id.navigation_whatsappdownloadr:
                    // The permission is requested through the activity with request code 3, so the
                    // activity gets the answer. The downloader opens only if the permission was
                    // already held when the tab was tapped, and the container is left unchanged.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else {
                        final Intent intent = new Intent(getActivity(), WhatsappStatusDownload.class);
                        startActivity(intent);
                    }

                    return true;
                default:
                    return false;
            }


            // Only the three content cases reach here, each with transaction assigned; the other
            // cases have already returned.
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        }
    };

    /**
     * Puts sectionNumber under ARG_SECTION_NUMBERT in a new instance's arguments; this is the only
     * factory in this class.
     */
    public static TextStatusFragment newInstance(String sectionNumber) {
        TextStatusFragment fragment = new TextStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBERT, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_SECTION_NUMBERT = "section_numbert";

    private static final String ARG_SECTION_CATEGORYID = "cid";


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_other, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text, container, false);
        // Without this, onCreateOptionsMenu is not called and the upload item never appears.
        setHasOptionsMenu(true);
        googleAds = new GoogleAds(getActivity());

        latestFragment = new LatestTextFragment();
        popularFragment = new PopularTextFragment();
        categoryFragment = new CategoryFragment();
        navigation = (BottomNavigationViewNew) rootView.findViewById(R.id.navigationnavigationtext);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The first screen is a separate LatestTextFragment, not latestFragment, so the latest tab
        // later shows a different instance. It goes on the child manager's back stack, which Back
        // leaves alone.
        transaction.replace(R.id.fragmenttext, new LatestTextFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        // A recreated view gets back the list that the child manager still holds, so only a
        // section that holds none yet is given its first list.
        if (getChildFragmentManager().findFragmentById(R.id.fragmenttext) == null) {
            transaction.commit();
        }
        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true reports every item as handled, but only menu_videoupload opens a screen.
        if (item.getItemId() == R.id.menu_videoupload) {
            Intent i = new Intent(getActivity(), UploadVideoActivity.class);
            startActivity(i);
        }
        return true;
    }
}
