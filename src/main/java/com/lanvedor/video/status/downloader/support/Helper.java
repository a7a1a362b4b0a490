/*
 * Lazily created singleton that offers a toast, debug logging under a prefixed tag, and a
 * connectivity check that toasts when offline.
 */
package com.lanvedor.video.status.downloader.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class Helper {


    /**
     * volatile is required for the double-checked locking below, so other threads never see a
     * partly built instance.
     */
    private volatile static Helper Instance = null;

    public static Helper getInstance() {

        // The local copy avoids a second volatile read on the fast path, and the check repeats
        // under the lock so racing threads create only one instance.
        Helper helper = Instance;
        if (helper == null) {
            synchronized (Helper.class) {
                helper = Instance;
                if (helper == null) {
                    helper = new Helper();
                    Instance = helper;
                }
            }
        }

        return helper;
    }



    public void customeToast(Context context, String message) {
        Toast.makeText(context, message + "", Toast.LENGTH_LONG).show();
    }

    public void customeLog(String tag, String message) {
        // Every tag gets the same fixed prefix, so one log filter catches all of these messages.
        Log.d("OMSHANTI" + tag, message);
    }


    /**
     * Returns true only for an active, connected network; otherwise it returns false and shows its
     * own toast, so callers need not show one.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        Boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        if (connected) {
            return connected;
        } else {
            this.customeToast(context, "No Network Present");
            return false;
        }
    }


}
