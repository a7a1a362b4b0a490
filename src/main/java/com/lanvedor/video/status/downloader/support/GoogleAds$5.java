package com.lanvedor.video.status.downloader.support;

import com.google.android.gms.ads.VideoController;

/**
 * Video-end callback that only defers to the base class behaviour.
 */
final class GoogleAds$5 extends VideoController.VideoLifecycleCallbacks {

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }

}
