/*
 * Shows one image from the URL held in its arguments, loaded with Picasso into a fitted ImageView,
 * with a progress bar visible until the load ends either way.
 */
package com.lanvedor.video.status.downloader.dpimagefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.lanvedor.video.status.downloader.R;
import com.lanvedor.video.status.downloader.support.ImageLoadedCallback;

public class SingleDPIMAGEFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static SingleDPIMAGEFragment newInstance(String sectionNumber) {

        SingleDPIMAGEFragment fragment = new SingleDPIMAGEFragment();

        Bundle args = new Bundle();

        // Stored with putSerializable but read back with getString at creation; this works because
        // the stored value is a String.
        args.putSerializable(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_fragment_single_dp_image, container, false);

        // Arguments are set only when the fragment comes from newInstance.
        String rootSRC = getArguments().getString(ARG_SECTION_NUMBER);
        final ImageView viewStatus = (ImageView) rootView.findViewById(R.id.txtSMSDPimages);

        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar4);
        progressBar.setVisibility(View.VISIBLE);

        Picasso.with(getActivity()).load(rootSRC)
                .fit().placeholder(R.drawable.ic_thumb_placeholder)
                .error(R.drawable.ic_thumb_placeholder)
                .into(viewStatus, new ImageLoadedCallback(progressBar) {

                @Override
                    public void onError() {
                // Hides the progress bar on a failed load, then hands on to ImageLoadedCallback's
                // own onError.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onError();
            }

            @Override
            public void onSuccess() {
                // Success only hides the progress bar and, unlike onError, does not call through
                // to ImageLoadedCallback.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }
}
