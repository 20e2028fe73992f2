// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics: no served version initialises
// without a Firebase project, so messages go to android.util.Log instead of crash reports.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Logs the message. */
    public void log(String message) {
        Log.i(TAG, message);
    }
}
