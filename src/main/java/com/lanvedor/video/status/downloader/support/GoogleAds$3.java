package com.lanvedor.video.status.downloader.support;

import com.google.android.gms.ads.AdListener;

class GoogleAds$3 extends AdListener {

    final GoogleAds ads;

    GoogleAds$3(GoogleAds ads) {
        super();
        this.ads = ads;
    }

    /**
     * Shows the interstitial as soon as it loads. super is not called.
     */
    @Override
    public void onAdLoaded() {
        this.ads.displayInterstitial();
    }

}
