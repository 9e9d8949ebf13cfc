// Stand-in for the Adjust SDK (not served here): logs each call as one line and keeps an install
// id in SharedPreferences.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    static final String TAG = "Adjust";

    private static AdjustConfig sConfig;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig config) {
        if (config == null) {
            Log.d(TAG, "onCreate config=null");
            return;
        }
        Log.d(TAG, "onCreate token=" + config.getAppToken() + " environment=" + config.getEnvironment()
                + " secret=" + (config.getSecretId() != null ? "set" : "none"));
        sConfig = config;
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        Log.d(TAG, "appWillOpenUrl " + url);
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.d(TAG, "trackAdRevenue " + adRevenue);
    }

    public static synchronized String getAdid() {
        if (sConfig == null || sConfig.getContext() == null) {
            Log.d(TAG, "getAdid null");
            return null;
        }
        SharedPreferences prefs = sConfig.getContext().getSharedPreferences("adjust", Context.MODE_PRIVATE);
        String adid = prefs.getString("adid", null);
        if (adid == null) {
            // Unlike the Adjust SDK, which receives the adid from its servers, this stub makes up
            // a random id and keeps it in SharedPreferences.
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).commit();
        }
        Log.d(TAG, "getAdid " + adid);
        return adid;
    }
}
