/*
 * Shows one animated GIF: the URL from the argument bundle is loaded by Glide as a GIF into the
 * image view, with a placeholder until it arrives and the original download kept in the disk
 * cache.
 */
package com.lanvedor.video.status.downloader.giffragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanvedor.video.status.downloader.R;

public class SingleGifIMAGEFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static SingleGifIMAGEFragment newInstance(String url) {
        SingleGifIMAGEFragment fragment = new SingleGifIMAGEFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable but read back in onCreateView with getString, which works
        // because the stored value is still a String.
        args.putSerializable(ARG_SECTION_NUMBER, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_fragment_single_dp_image, container, false);
        String url = getArguments().getString(ARG_SECTION_NUMBER);
        ImageView txtGifImages = (ImageView) rootView.findViewById(R.id.txtSMSDPimages);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar4);
        Glide.with(getActivity())
                .load(url)
                .asGif()
                .placeholder(R.drawable.ic_thumb_placeholder)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(txtGifImages);

        return rootView;
    }
}
