/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics, which no registry here serves.
 * It keeps the two members the app calls and only logs each event.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Only writes the event to the log; the real class records it for Analytics.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "Event " + name + " " + params);
    }
}
