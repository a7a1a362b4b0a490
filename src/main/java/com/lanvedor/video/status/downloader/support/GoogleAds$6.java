package com.lanvedor.video.status.downloader.support;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Holds the activity and layout passed in and has no behaviour of its own.
 */
final class GoogleAds$6 {

    final Activity activity;
    final FrameLayout layout;

    GoogleAds$6(Activity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

}
