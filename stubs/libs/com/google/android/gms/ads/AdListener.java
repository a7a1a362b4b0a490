/*
 * Stand-in for the Google Mobile Ads AdListener (com.google.android.gms.ads), which no registry here serves.
 * The ad service is not rebuilt: nothing loads ads, so these callbacks are never called; they exist so the
 * app's listeners compile.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
