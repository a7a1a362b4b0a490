/*
 * Checks connectivity through ConnectivityManager, using the Context given at construction.
 */
package com.lanvedor.video.status.downloader.support;

import android.content.Context;
import android.net.ConnectivityManager;

public class SpecialMethods {
    Context context;

    public SpecialMethods(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when any network is active, even one without working internet access.
        return cm.getActiveNetworkInfo() != null;
    }
}
