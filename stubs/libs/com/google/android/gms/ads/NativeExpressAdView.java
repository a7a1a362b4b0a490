/*
 * Stand-in for the Google Mobile Ads NativeExpressAdView (com.google.android.gms.ads), which no registry here
 * serves. The ad service is not rebuilt: a plain View that never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
