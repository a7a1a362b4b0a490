package com.lanvedor.video.status.downloader.support;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

final class GoogleAds$7 extends AdListener {

    final Activity activity;

    GoogleAds$7(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Shows the load error code to the user as a short toast. Nothing is retried.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        Toast.makeText(this.activity, "Failed to load native ad: " + errorCode, Toast.LENGTH_SHORT).show();
    }
}
