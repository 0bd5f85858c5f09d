/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), not the real library:
 * everything goes to android.util.Log under the tag "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String msg) {
        Log.d(TAG, "log: " + msg);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    public void setCustomKey(String key, boolean value) {
        Log.d(TAG, "setCustomKey: " + key + " = " + value);
    }
}
