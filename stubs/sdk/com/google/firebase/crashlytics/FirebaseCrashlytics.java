// Stand-in for Firebase Crashlytics: each exception goes to android.util.Log under this class's name.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    public static FirebaseCrashlytics getInstance() {
        // Returns a new object on each call, unlike Firebase, which shares one.
        return new FirebaseCrashlytics();
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recordException", throwable);
    }
}
