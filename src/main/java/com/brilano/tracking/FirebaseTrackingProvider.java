/*
 * Sends generic JSON events and ad revenue to Firebase Analytics and derives extra revenue events
 * from stored totals. onCreate obtains the FirebaseAnalytics instance that every later logging
 * method uses, so it must run first. onPaidEvent copies the revenue payload into a Bundle and
 * batches small revenues in the SharedPreferences file "data" until their sum exceeds 0.01. It
 * then passes each raw value to RevenueLog, which keeps a per-day total and calls
 * LogTaichiTcpaFirebaseAdRevenueEvent to log an event for each ZenAdManager threshold that total
 * crosses. The purchase, login and level callbacks do nothing here.
 */
package com.brilano.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brilano.ad.ZenAdManager;
import com.brilano.zensdk.ZenLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONObject;

public class FirebaseTrackingProvider extends ZenTrackingProviderBase  {
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    private static String kProviderName = "firebase";

    /**
     * Used only as the log tag for the revenue and threshold messages.
     */
    private static String revenueThreshold = "ADRevenueThreshold";

    public static final long MILLIS_IN_DAY = 86400000;
    public static final int SECONDS_IN_DAY = 86400;
    /**
     * True when both times fall on the same calendar day in the device's default time zone. The
     * interval check first rejects pairs a day or more apart, then the day indexes are compared.
     * For example, 00:30 and 23:30 of one local day are 23 hours apart and share an index.
     */
    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        final long interval = ms1 - ms2;
        return interval < MILLIS_IN_DAY
                && interval > -1 * MILLIS_IN_DAY
                && toDay(ms1) == toDay(ms2);
    }


    /**
     * Shifts the UTC time by the zone's offset at that instant, then divides by the day length to
     * get a local day index. With a +8 h offset, 20:00 UTC on day N becomes 04:00 local and lands
     * in index N+1.
     */
    private static long toDay(long ms) {
        return (ms + TimeZone.getDefault().getOffset(ms)) / MILLIS_IN_DAY;
    }

    /**
     * packageName is not kept. Only the context is used, for Firebase and for SharedPreferences.
     */
    public FirebaseTrackingProvider(
            Context context,
            String packageName) {
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        ZenLog.print(TAG, "FirebaseTrackingProvider.onCreate");

        try {
            // If this fails, mFirebaseAnalytics stays null. Later logging calls then throw
            // NullPointerException inside their own catch blocks, and nothing is sent.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setExistingUser(boolean isExistingUser) {
    }

    @Override
    public void onPause(){
        
    }
    
    @Override
    public void onResume() {
        
    }

    @Override
    public void onEventSocialLogin(String socialUserId, String udid) {
        
    }

    @Override
    public void onEventPurchase(String productId, String orderId, float price,
            String currencyCode, String socialUserId, String udid) {
        
    }

    @Override
    public void onEventLevelRecord(String levelID, String socialUserId,
            String udid) {
        
    }

    @Override
    public void onEventCommon(String eventName, HashMap<String, String> mapEventInfo) {
        
    }

    @Override
    public void onStart() {
        ZenLog.print(TAG, "FirebaseTrackingProvider.onStart");
        
    }

    @Override
    public void onStop() {
        ZenLog.print(TAG, "FirebaseTrackingProvider.onStop");

    }

    @Override
    public void onEventCommonNew(String providerName, String eventName, String mapEventInfo) {
        // Only calls addressed to "firebase" are handled, because the manager broadcasts this
        // method to every provider.
        if (!providerName.equals(kProviderName)) {
            return;
        }
        try {
            String debugPrint =  String.format("Firebase begin log event, eventName is %s, data is %s",
                    eventName, mapEventInfo);
            ZenLog.print(TAG, debugPrint);
            JSONObject item = new JSONObject(mapEventInfo);
            Bundle bundle = new Bundle();
            // Copies only String, Integer, Double, Boolean, Long and Float values. Nested objects,
            // arrays and JSONObject.NULL are left out of the bundle without error.
            Iterator<String> iter = item.keys();
            while(iter.hasNext()){
                String key = iter.next();
                Object value = item.get(key);
                if (value instanceof String) {
                    bundle.putString(key, item.getString(key));
                }
                else if (value instanceof Integer) {
                    bundle.putInt(key, item.getInt(key));
                }
                else if (value instanceof Double) {
                    bundle.putDouble(key, item.getDouble(key));
                }
                else if (value instanceof Boolean) {
                    bundle.putBoolean(key, item.getBoolean(key));
                }
                else if (value instanceof Long) {
                    bundle.putLong(key, item.getLong(key));
                }
                else if (value instanceof Float) {
                    bundle.putFloat(key, (float) item.getDouble(key));
                }
            }
            debugPrint = String.format("Firebase end log event, eventName is %s",
                    eventName);
            ZenLog.print(TAG, debugPrint);
            mFirebaseAnalytics.logEvent(eventName, bundle);
            debugPrint = String.format("Firebase log event sent, eventName is %s",
                    eventName);
            ZenLog.print(TAG, debugPrint);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setProperty(String key, String value) {
        try {
            // Reached through ZenTrackingManager.setProperty only when the name given there is
            // "firebase".
            mFirebaseAnalytics.setUserProperty(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaidEvent(JSONObject mapEventInfo) {
        try {
            // The bundle is built from every supported field before the country check, so this
            // copy is discarded when no country code is known.
            Bundle bundle = new Bundle();
            Iterator<String> iter = mapEventInfo.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = mapEventInfo.get(key);
                if (value instanceof String) {
                    bundle.putString(key, mapEventInfo.getString(key));
                } else if (value instanceof Integer) {
                    bundle.putInt(key, mapEventInfo.getInt(key));
                } else if (value instanceof Double) {
                    bundle.putDouble(key, mapEventInfo.getDouble(key));
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, mapEventInfo.getBoolean(key));
                } else if (value instanceof Long) {
                    bundle.putLong(key, mapEventInfo.getLong(key));
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (float) mapEventInfo.getDouble(key));
                }
            }

            // While ZenAdManager has no country code, nothing is logged or accumulated and
            // RevenueLog is not called.
            if (ZenAdManager.getInstance().getmCountryCode() == null || ZenAdManager.getInstance().getmCountryCode().isEmpty()) {
                ZenLog.print("CountryCode", "国家编号为空不发送log");
            } else {
                ZenLog.print("CountryCode", "国家编号为" + ZenAdManager.getInstance().getmCountryCode());
                String debugPrint = String.format("Firebase end log event, eventName is %s",
                        "Ad_Impression_Revenue");
                ZenLog.print(TAG, debugPrint);

                SharedPreferences sharedPreferences=mContext.getSharedPreferences("data",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                // Holds the carry-over of revenues too small to report so far, stored as a float
                // under TaichitCPAdRevenueCache.
                float cache = sharedPreferences.getFloat("TaichitCPAdRevenueCache", 0);
                ZenLog.print(revenueThreshold, String.format("缓存广告价值为 %f", cache));
                // getDouble throws when "value" is missing or not numeric. The catch below then
                // skips all logging and storing for this call.
                double value = mapEventInfo.getDouble("value");
                value += cache;
                ZenLog.print(revenueThreshold, String.format("加上当前广告缓存广告价值为 %f", value));
                // Revenue is accumulated locally until it exceeds 0.01 before being reported
                if (value > 0.01) {
                    // The accumulated sum replaces the original value. For example, a cache of
                    // 0.004 plus a value of 0.007 gives 0.011, so both events carry 0.011 and the
                    // cache is reset to 0. A value of 0.003 would instead give 0.007, which is
                    // stored and nothing is logged.
                    bundle.remove("value");
                    bundle.putDouble("value", value);
                    ZenLog.print(revenueThreshold, String.format("刷新bundle中广告数据 %f", bundle.getDouble("value")));
                    mFirebaseAnalytics.logEvent("Ad_Impression_Revenue_New", bundle);
                    Bundle param = new Bundle();
                    param.putDouble("value", value);
                    param.putString("currency", "USD");
                    // The second event carries only the sum and a fixed USD currency, whatever the
                    // payload's currency field says.
                    mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", param);
                    editor.putFloat("TaichitCPAdRevenueCache", 0);
                    // commit writes synchronously and returns only after the value is stored.
                    editor.commit();
                    debugPrint = String.format("Firebase log event sent, eventName is %s",
                            "Ad_Impression_Revenue_New");
                    ZenLog.print(revenueThreshold, debugPrint);
                } else {
                    editor.putFloat("TaichitCPAdRevenueCache", (float) value);
                    editor.commit();
                    ZenLog.print(revenueThreshold, "没有累积到0.01不发送广告收入日志");
                }
                // The daily total uses this impression's own value, not the batched sum, so it
                // grows on every impression regardless of the 0.01 batching.
                RevenueLog(mapEventInfo.getDouble("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one impression's revenue to the running total for the current local day and passes the
     * totals before and after to the threshold check. It returns without touching storage unless
     * ZenAdManager supplies at least five thresholds.
     */
    private void RevenueLog(double revenue) {
        ZenLog.print(revenueThreshold, String.format("本次广告价值 %f", revenue));
        if (ZenAdManager.getInstance().getThreshold() == null || ZenAdManager.getInstance().getThreshold().length < 5) {
            return;
        }

        SharedPreferences sharedPreferences=mContext.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        float cache = sharedPreferences.getFloat("TaichitCPAOnedayAdRevenueCache", 0);
        ZenLog.print(revenueThreshold, String.format("阀值缓存广告价值为 %f", cache));
        // Time at which the current day's total was started. It is rewritten only when a new total
        // begins, so "same day" is judged against the first impression of the day.
        long timestamp = sharedPreferences.getLong("timestamp", 0);
        long now = System.currentTimeMillis();
        boolean isNewDay = true;
        if (timestamp != 0) {
           isNewDay = !isSameDayOfMillis(timestamp, now);
        }
        // Daily revenue is reset on first use or when a new day starts
        if (timestamp == 0 || isNewDay) {
            ZenLog.print(revenueThreshold, "第一次或者已经超过一天重新累积广告价值");
            cache = 0;
            editor.putLong("timestamp", now);
        }
        // lastCache is the total before this impression. For example, it is 0.04 when the total
        // becomes 0.06 after adding 0.02.
        float lastCache = cache;
        cache += revenue;
        ZenLog.print(revenueThreshold, String.format("本次累积后今日广告价值 %f", cache));
        editor.putFloat("TaichitCPAOnedayAdRevenueCache", cache);
        editor.commit();
        LogTaichiTcpaFirebaseAdRevenueEvent(lastCache, cache);
    }

    /**
     * Logs one event for each threshold the total crossed in this update, meaning it was below the
     * threshold before and is at or above it now. Thresholds are checked in array order, and any
     * number of them may fire at once.
     */
    private void LogTaichiTcpaFirebaseAdRevenueEvent(float lastCache, float cache) {
        // This check only prints a message; the return comes from the next condition.
        if (ZenAdManager.getInstance().getThreshold() == null) {
            ZenLog.print(revenueThreshold, "没有获取到该国家的阀值信息，不发送阀值日志");
        }

        if (ZenAdManager.getInstance().getThreshold() == null || ZenAdManager.getInstance().getThreshold().length < 5) {
            return;
        }

        double[] threshold = ZenAdManager.getInstance().getThreshold();

        ZenLog.print(revenueThreshold, String.format("该国家阀值为 %s", Arrays.toString(threshold)));

        // Log an event for each threshold crossed by this revenue update
        for (int i = 0; i < threshold.length; i++) {
            // Example: with thresholds {0.05, 0.08, 0.1, 0.2, 0.5}, lastCache 0.04 and cache 0.09
            // cross indexes 0 and 1, which logs Top50Percent and Top40Percent with values 0.05 and
            // 0.08. A threshold already passed earlier the same day does not fire again.
            if (lastCache < threshold[i] && cache >= threshold[i]) {
                Bundle param = new Bundle();
                param.putDouble("value", threshold[i]);
                param.putString("currency", "USD");

                String eventName;
                switch (i) {
                    case 0:
                        eventName = "AdLTV_OneDay_Top50Percent";
                        break;
                    case 1:
                        eventName = "AdLTV_OneDay_Top40Percent";
                        break;
                    case 2:
                        eventName = "AdLTV_OneDay_Top30Percent";
                        break;
                    case 3:
                        eventName = "AdLTV_OneDay_Top20Percent";
                        break;
                    case 4:
                    // Index 4 and any later entries all use the Top10Percent name.
                    default:
                        eventName = "AdLTV_OneDay_Top10Percent";
                        break;
                }

                ZenLog.print(revenueThreshold, String.format("满足阀值要求 打印日志%s", eventName));
                mFirebaseAnalytics.logEvent(eventName, param);
            }
        }
    }


    @Override
    public String getName() {
        return kProviderName;
    }
}
