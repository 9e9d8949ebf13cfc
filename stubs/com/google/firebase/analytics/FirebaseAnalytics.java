// Stand-in for Firebase Analytics (not served here): logs each event and user property as one
// line.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Events and user properties are only written to the debug log with keys sorted; nothing is
 * uploaded.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> entries = new TreeMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet()) {
                entries.put(key, params.get(key));
            }
        }
        Log.d(TAG, "logEvent " + name + " " + entries);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }
}
