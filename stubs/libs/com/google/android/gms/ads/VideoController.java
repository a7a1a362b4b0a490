/*
 * Stand-in for the Google Mobile Ads VideoController (com.google.android.gms.ads), which no registry here
 * serves. The ad service is not rebuilt: no ad video plays, so onVideoEnd is never called; it exists so the
 * app's callbacks compile.
 */
package com.google.android.gms.ads;

public class VideoController {

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
