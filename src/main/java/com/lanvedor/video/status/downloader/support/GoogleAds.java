/*
 * Counts ad-triggering actions in stored preferences and calls the interstitial hook once the
 * count reaches clickLimit. It also defines AdListener and video-callback classes that show an ad
 * view after it loads, log or toast load failures, and forward a loaded interstitial to
 * displayInterstitial. The listeners hold their GoogleAds, view or activity in final fields set at
 * construction.
 */
package com.lanvedor.video.status.downloader.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;

public class GoogleAds {

    /**
     * Static and shared by all instances, but reloaded from preferences on each call, so the
     * stored value is what persists.
     */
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
     * Starting from a stored 0, ten calls raise the count to 10 and the eleventh sees 10, resets
     * to 0 and fires, so the hook runs every eleventh call.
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

    /**
     * Reveals the banner view only in onAdLoaded, so the view stays as the layout left it until an
     * ad arrives.
     */
    static class BannerAdListener extends AdListener {

        final GoogleAds ads;

        final AdView view;

        BannerAdListener(GoogleAds ads, AdView view) {
            super();
            this.ads = ads;
            this.view = view;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The view is shown only after an ad loads.
            this.view.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Logs the load error code and reveals the view only after a successful load.
     */
    static class NativeExpressAdListener extends AdListener {

        final GoogleAds ads;
        final NativeExpressAdView view;

        NativeExpressAdListener(GoogleAds ads, NativeExpressAdView view) {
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
            // The view appears only once an ad has loaded.
            this.view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the interstitial as soon as it loads, with no delay or check.
     */
    static class InterstitialAdListener extends AdListener {

        final GoogleAds ads;

        InterstitialAdListener(GoogleAds ads) {
            super();
            this.ads = ads;
        }

        @Override
        public void onAdLoaded() {
            this.ads.displayInterstitial();
        }

    }

    /**
     * Only defers to the superclass when the video ends.
     */
    static final class RefreshAdVideoCallback extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    static final class RefreshAd1VideoCallback extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }

    }

    /**
     * Holds the activity and target layout together for one refresh request.
     */
    static final class RefreshAdTarget {

        final Activity activity;
        final FrameLayout layout;

        RefreshAdTarget(Activity activity, FrameLayout layout) {
            this.activity = activity;
            this.layout = layout;
        }

    }

    /**
     * Shows the raw error code in a short toast on the given activity.
     */
    static final class RefreshAdFailureToast extends AdListener {

        final Activity activity;

        RefreshAdFailureToast(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Toast.makeText(this.activity, "Failed to load native ad: " + errorCode, Toast.LENGTH_SHORT).show();
        }
    }

    static final class RefreshAd1Target {

        final Activity activity;
        final FrameLayout layout;

        RefreshAd1Target(Activity activity, FrameLayout layout) {
            this.activity = activity;
            this.layout = layout;
        }

    }

    static final class RefreshAd1FailureToast extends AdListener {

        final Activity activity;

        RefreshAd1FailureToast(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The error code is shown and nothing is retried.
            Toast.makeText(this.activity, "Failed to load native ad: " + errorCode, Toast.LENGTH_SHORT).show();
        }

    }
}
