/*
 * Shows an image section: a bottom bar swaps latest, popular and category lists in one container,
 * and another tab opens the WhatsApp status downloader. onCreateView reads "like" and "position"
 * from the arguments and makes fresh child lists. It passes those two values to both the first
 * latest list and the one the tab reuses. It wires the bar's listener and commits the first list
 * only when the child manager holds none. The listener replaces the container through the child
 * fragment manager, and the options menu opens the upload screen.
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
import com.lanvedor.video.status.downloader.dpimagefragment.LatestDpImagesFragment;
import com.lanvedor.video.status.downloader.dpimagefragment.PopularDpImagesFragment;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.videofragment.CategoryFragment;

public class ImageStatusFragment extends Fragment {
    /**
     * Static, so it holds the bar of whichever ImageStatusFragment last created its view; each
     * onCreateView overwrites it.
     */
    public static BottomNavigationViewNew navigation;
    /**
     * Set only in onCreateView; the listener reuses these instances on every tap, and
     * latestFragment gets the same "position" and "like" as the first screen.
     */
    LatestDpImagesFragment latestFragment;
    PopularDpImagesFragment popularFragment;
    CategoryFragment categoryFragment;

    private GoogleAds googleAds;
    /**
     * Built along with the fragment, before any view exists; it reads the tab fields only when a
     * tab is tapped.
     */
    private BottomNavigationViewNew.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationViewNew.OnNavigationItemSelectedListener() {

        // Returning true marks the tapped tab as selected, and false leaves the selection
        // unchanged. Each content tab replaces the container through this fragment's child
        // fragment manager and goes on its back stack.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentTransaction transaction;

            // For example, tapping navigation_catgory_dpimage queues a replace with
            // categoryFragment, gives it its "type" argument and breaks to the shared commit; an
            // id not listed falls to default and changes nothing.
            switch (item.getItemId()) {
                case R.id.navigation_latest_dpimage:
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragmentdpimage, latestFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    break;
                case R.id.navigation_popular_dpimage:

                    FragmentManager manager = getChildFragmentManager();
                    manager.beginTransaction();
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.fragmentdpimage, popularFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    break;
                case R.id.navigation_catgory_dpimage:
                    FragmentManager manager1 = getChildFragmentManager();
                    manager1.beginTransaction();
                    transaction = manager1.beginTransaction();
                    transaction.replace(R.id.fragmentdpimage, categoryFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    Bundle bundle = new Bundle();
                    // Set before the commit below, so the category list has "type" = "dpimage"
                    // when it is created; the GIF and text sections pass "gif" and "text" to the
                    // same class.
                    bundle.putString("type", "dpimage");
                    categoryFragment.setArguments(bundle);

                    break;
                case R.id.navigation_whatsappdownloadr:

                    // The permission is requested through the activity with request code 3, so the
                    // activity gets the answer. The downloader opens only if the permission was
                    // already held at this tap, and the container stays as it was either way.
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
     * Puts sectionNumber under ARG_SECTION_NUMBERI in a new instance's arguments.
     */
    public static ImageStatusFragment newInstance(String sectionNumber) {
        ImageStatusFragment fragment = new ImageStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBERI, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_SECTION_NUMBERI = "section_numberI";

    /**
     * Same as the one-argument factory, and also stores cid under ARG_SECTION_CATEGORYIDI.
     */
    public static ImageStatusFragment newInstance(String sectionNumber, String cid) {

        ImageStatusFragment fragment = new ImageStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBERI, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYIDI, cid);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_SECTION_CATEGORYIDI = "cidi";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_other, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        // Without this, onCreateOptionsMenu is not called and the upload item never appears.
        setHasOptionsMenu(true);
        // getArguments() must not be null here, so this fragment needs arguments; both factories
        // set them. A Bundle without "like" returns null and one without "position" returns 0, so
        // after either factory alone the lists get null and 0.
        String like = getArguments().getString("like");
        int position = getArguments().getInt("position");
        googleAds = new GoogleAds(getActivity());

        latestFragment = new LatestDpImagesFragment();
        popularFragment = new PopularDpImagesFragment();
        categoryFragment = new CategoryFragment();
        navigation = (BottomNavigationViewNew) rootView.findViewById(R.id.navigationnavigationdpimage);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The first screen is a separate instance; it and latestFragment, used by the tab, both
        // carry "position" and "like", which LatestDpImagesFragment reads.
        Fragment fragment1 = new LatestDpImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("like", like);
        fragment1.setArguments(bundle);
        latestFragment.setArguments(bundle);
        transaction.replace(R.id.fragmentdpimage, fragment1);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // This is on the child manager's back stack, which Back leaves alone, so Back leaves the
        // screen.
        transaction.addToBackStack(null);
        // A recreated view gets back the list that the child manager still holds, so only a
        // section that holds none yet is given its first list.
        if (getChildFragmentManager().findFragmentById(R.id.fragmentdpimage) == null) {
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
