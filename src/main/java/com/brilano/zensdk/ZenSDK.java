/*
 * Static holder of the game activity and a main-thread Handler, plus lookups of device facts. init
 * must run before any other call, because each one reads s_activity or s_uiHandler, and both are
 * null until then. The Async methods post runnables to the main looper, so the runnables run on
 * the UI thread whichever thread calls them.
 */
package com.brilano.zensdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The activity the SDK layer works in, its UI thread, and facts about the device.
 */
public class ZenSDK {
    private static String TAG = "ZenSDK";

    private static Activity s_activity = null;
    private static Handler s_uiHandler = null;

    public static void init(Activity activity) {
        s_activity = activity;
        s_uiHandler = new Handler(Looper.getMainLooper());
    }

    public static Activity getActivity() {
        return s_activity;
    }

    /**
     * Returns the same object as getActivity, typed as Context.
     */
    public static Context getmContext() {
        return s_activity;
    }

    public static void AsyncRunOnUiThread(Runnable runnable) {
        s_uiHandler.post(runnable);
    }

    public static void AsyncRunOnUiThreadDelayed(Runnable runnable, int delayMillis) {
        // delayMillis is in milliseconds. The interstitial retry passes 1000 times its seconds, so
        // 30 s becomes 30000.
        s_uiHandler.postDelayed(runnable, delayMillis);
    }

    public static String getAppPackageName() {
        return s_activity.getPackageName();
    }

    /**
     * The first IPv4 address of the device that is not a loopback one, "" if there is none.
     */
    public static String getIp() {
        try {
            // Interfaces and addresses are taken in the order the system lists them, and the first
            // match wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // getNetworkInterfaces can throw SocketException, which ends in the empty result
            // below.
            ZenLog.print(TAG, "getIp: " + e.getMessage());
        }
        return "";
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(s_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The advertising id, "" when Play services can't give one.
     */
    public static String getGaid() {
        try {
            // Any exception from the lookup, such as Play services being absent, gives "" instead
            // of reaching the caller.
            return AdvertisingIdClient.getAdvertisingIdInfo(s_activity).getId();
        } catch (Exception e) {
            ZenLog.print(TAG, "getGaid: " + e.getMessage());
            return "";
        }
    }

    /**
     * Bytes of memory the device has, as text.
     */
    public static String getTotalMemory() {
        ActivityManager activityManager = (ActivityManager) s_activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes and is returned as decimal text.
        return Long.toString(memoryInfo.totalMem);
    }

    /**
     * Bytes of the data partition, as text.
     */
    public static String getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return Long.toString(statFs.getTotalBytes());
    }
}
