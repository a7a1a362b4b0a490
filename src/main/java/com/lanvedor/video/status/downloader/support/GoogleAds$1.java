package com.lanvedor.video.status.downloader.support;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Listener bound to a single banner view.
 */
class GoogleAds$1 extends AdListener {

    final GoogleAds ads;

    final AdView view;

    GoogleAds$1(GoogleAds ads, AdView view) {
        super();
        this.ads = ads;
        this.view = view;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // 0 is View.VISIBLE, so the view is shown only after an ad loads.
        this.view.setVisibility(0);
    }


}
