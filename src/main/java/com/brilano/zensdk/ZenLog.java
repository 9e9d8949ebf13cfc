package com.brilano.zensdk;

import android.util.Log;

/**
 * Debug log of the SDK layer.
 */
public class ZenLog {
    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
