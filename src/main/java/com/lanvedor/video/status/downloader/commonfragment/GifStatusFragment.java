/*
 * Shows a GIF section: a bottom bar swaps latest, popular and category lists in one container, and
 * another tab opens the WhatsApp status downloader. onCreateView inflates the layout and makes
 * fresh child lists. It then wires the bar's listener and puts the latest list in the container
 * unless the child manager already holds one. The listener replaces the container through the
 * child fragment manager, and the options menu opens the upload screen. The listener reads the
 * child list fields, so it depends on onCreateView having set them, which happens before the bar
 * exists to be tapped.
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
import com.lanvedor.video.status.downloader.giffragment.LatestGifImagesFragment;
import com.lanvedor.video.status.downloader.giffragment.PopularGifImagesFragment;
import com.lanvedor.video.status.downloader.support.GoogleAds;
import com.lanvedor.video.status.downloader.videofragment.CategoryFragment;

public class GifStatusFragment extends Fragment {

    /**
     * Static, so it holds the bar of whichever GifStatusFragment last created its view; each
     * onCreateView overwrites it.
     */
    public static BottomNavigationViewNew navigation;
    /**
     * The three tab lists are set only in onCreateView, and the listener reuses these same
     * instances on every tap until the view is made again.
     */
    LatestGifImagesFragment latestFragment;
    PopularGifImagesFragment popularFragment;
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
        // fragment manager and goes on its back stack, which Back leaves alone.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentTransaction transaction;
            // For example, tapping navigation_popular_dpimage builds a replace with
            // popularFragment, leaves the switch by break and is committed below; an id not listed
            // falls to default and changes nothing.
            switch (item.getItemId()) {
                case R.id.navigation_latest_dpimage:
                    transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragmentgifimage, latestFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    break;
                case R.id.navigation_popular_dpimage:
                    FragmentManager manager = getChildFragmentManager();
                    manager.beginTransaction();
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.fragmentgifimage, popularFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    break;
                case R.id.navigation_catgory_dpimage:
                    FragmentManager manager1 = getChildFragmentManager();
                    manager1.beginTransaction();
                    transaction = manager1.beginTransaction();
                    transaction.replace(R.id.fragmentgifimage, categoryFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    Bundle bundle = new Bundle();
                    // The arguments are set before the commit below runs, so the category list
                    // already has "type" = "gif" when it is created; the image and text sections
                    // pass "dpimage" and "text" to the same class.
                    bundle.putString("type", "gif");
                    categoryFragment.setArguments(bundle);
                    break;

                case R.id.navigation_whatsappdownloadr:
                    // The permission is requested through the activity with request code 3, so the
                    // activity gets the answer. The downloader opens only if the permission was
                    // already held when the tab was tapped, and the container is not changed in
                    // either case.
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


            // Only the three content cases reach this point, each with transaction assigned; the
            // downloader and default cases return before it.
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        }
    };

    /**
     * Puts sectionNumber under ARG_SECTION_NUMBERG in a new instance's arguments; a static final
     * constant may be used above its declaration.
     */
    public static GifStatusFragment newInstance(String sectionNumber) {
        GifStatusFragment fragment = new GifStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBERG, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_SECTION_NUMBERG = "section_numberg";

    /**
     * Same as the one-argument factory, and also stores cid under ARG_SECTION_CATEGORYIDG.
     */
    public static GifStatusFragment newInstance(String sectionNumber, String cid) {

        GifStatusFragment fragment = new GifStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBERG, sectionNumber);
        args.putString(ARG_SECTION_CATEGORYIDG, cid);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_SECTION_CATEGORYIDG = "cidg";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_other, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gif, container, false);
        // Without this, onCreateOptionsMenu is not called and the upload item never appears.
        setHasOptionsMenu(true);
        googleAds = new GoogleAds(getActivity());
        // New child instances are made on every view creation, and the tabs show them.
        latestFragment = new LatestGifImagesFragment();
        popularFragment = new PopularGifImagesFragment();
        categoryFragment = new CategoryFragment();
        // The listener is attached before the first list is committed; later tab changes all go
        // through it.
        navigation = (BottomNavigationViewNew) rootView.findViewById(R.id.navigationnavigationgifimage);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Shows the latest tab first. It goes on the child manager's back stack, so Back leaves
        // the screen rather than popping it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentgifimage, latestFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        // A recreated view gets back the list that the child manager still holds, so only a
        // section that holds none yet is given its first list.
        if (getChildFragmentManager().findFragmentById(R.id.fragmentgifimage) == null) {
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
