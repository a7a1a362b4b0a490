package com.lanvedor.video.status.downloader.support;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * The click count is kept in Preferance, so the cadence survives restarts.
 */
public class GoogleAds {

    static int count;
    static int clickLimit = 10;
    Context context;

    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-/";


    public GoogleAds(Context context) {
        this.context = context;
    }

    public static void refreshAd(final Activity activity, final FrameLayout layout) {
    }

    public static void refreshAd1(final Activity activity, final FrameLayout layout) {
    }



    /**
     * Each call counts one click. When the stored count equals clickLimit it resets to 0 and calls
     * intersial. With 10, the eleventh call from zero triggers.
     */
    public void caclulateIntersialAds() {
        count = Preferance.getAdsClickCount(context);
        if (count == clickLimit) {
            count = 0;
            Preferance.saveAdsClickCount(context, count);
            intersial();

        } else {
            count++;
            Preferance.saveAdsClickCount(context, count);
        }
    }


    public void intersial() {
    }

    public void displayInterstitial() {
    }
}
