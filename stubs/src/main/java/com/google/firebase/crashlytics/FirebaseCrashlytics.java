// Stand-in for Firebase Crashlytics (a Google service not available here): while collection is on,
// records go to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean enabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void recordException(Throwable throwable) {
        // Nothing is reported anywhere; Crashlytics itself queues a non-fatal report for upload.
        if (enabled) Log.e(TAG, "Recorded exception", throwable);
    }

    public void log(String message) {
        if (enabled) Log.i(TAG, message);
    }
}
