// Stand-in for the Helpshift SDK (not served here): shows a plain "FAQs" dialog listing the
// custom metadata.
package com.helpshift.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * showFAQs shows only a plain AlertDialog listing metadata entries sorted by key, not the
 * Helpshift FAQ screen.
 */
public class Support {
    private static final String TAG = "Support";

    private Support() {
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        Map<String, Object> entries = new TreeMap<String, Object>();
        if (config != null && config.getCustomMetadata() != null) {
            entries.putAll(config.getCustomMetadata().getData());
        }
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(e.getKey()).append(": ").append(e.getValue());
        }
        Log.d(TAG, "showFAQs " + entries);
        new AlertDialog.Builder(activity)
                .setTitle("FAQs")
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
