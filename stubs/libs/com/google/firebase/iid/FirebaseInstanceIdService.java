/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), which no registry here serves.
 * The push service is not rebuilt: a plain Service that nothing binds to. No token ever arrives here, so
 * nothing here calls onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
