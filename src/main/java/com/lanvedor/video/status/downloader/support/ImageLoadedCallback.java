/*
 * Picasso load callback that stores a ProgressBar; its success and error handlers take no action.
 */
package com.lanvedor.video.status.downloader.support;

import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public class ImageLoadedCallback implements Callback {

    ProgressBar progressBar;

    public ImageLoadedCallback(ProgressBar progBar){
        progressBar = progBar;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {

    }

}
