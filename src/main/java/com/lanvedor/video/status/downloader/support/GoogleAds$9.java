package com.lanvedor.video.status.downloader.support;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

final class GoogleAds$9 extends AdListener {

    final Activity activity;

    GoogleAds$9(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // 0 is Toast.LENGTH_SHORT. The error code is shown and nothing is retried.
        Toast.makeText(this.activity, "Failed to load native ad: " + errorCode, 0).show();
    }

}
