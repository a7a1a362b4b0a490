package com.lanvedor.video.status.downloader.support;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Listener bound to a single native express view.
 */
class GoogleAds$2 extends AdListener {

    final GoogleAds ads;
    final NativeExpressAdView view;

    GoogleAds$2(GoogleAds ads, NativeExpressAdView view) {
        super();
        this.ads = ads;
        this.view = view;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.e("Google Add", "onAdFailedToLoad  " + errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // 0 is View.VISIBLE, so the view appears only once an ad has loaded.
        this.view.setVisibility(0);
    }
}
