/*
 * Stand-in for the Google Mobile Ads AdView (com.google.android.gms.ads), which no registry here serves.
 * The ad service is not rebuilt: a plain View that never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
