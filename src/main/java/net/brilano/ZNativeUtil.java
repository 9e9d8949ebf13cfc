/*
 * Exposes device details, ad and attribution settings, notification scheduling, email, Helpshift
 * FAQs, orientation and clipboard through static methods. Most calls go to the running SolitaireJS
 * activity or context, or to ZenSDK and ZenAdManager. Notifications follow a fixed order:
 * beginScheduleNotification empties the shared buffer, each add call appends to it, and
 * endScheduleNotification cancels earlier alarms, schedules the buffered entries and empties the
 * buffer again. The deep-link URL and the launch notification are kept in static fields until the
 * next setter call replaces them.
 */
package net.brilano;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.brilano.ad.ZenAdManager;
import com.brilano.zensdk.ZenSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ZNativeUtil {
    final static String TAG = "ZNativeUtil";

    /**
     * Rebuilt by helpShift. Every getString runs before clear, so when any key is missing the map
     * keeps the previous call's values and those are sent instead.
     */
    private static HashMap<String,Object> mMetaData = new HashMap<>();


    /**
     * One buffered notification. seconds and intervalSeconds go straight to AlarmHelper, and
     * addNotification stores an interval of 0.
     */
    static class NotifyRec {
        public int id;
        public int seconds;
        public String  title;
        public String   text;
        public int    intervalSeconds;
    };

    /**
     * Filled only between beginScheduleNotification and endScheduleNotification. It is a plain
     * ArrayList, so calls are expected to come from one thread.
     */
    static List<NotifyRec> notifyList = new ArrayList<NotifyRec>();

    /**
     * Every method that starts activities, shows toasts or changes orientation goes through this,
     * so SolitaireJS.app must already be set.
     */
    static private SolitaireJS getGameActivity () {
        return SolitaireJS.app;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID directly instead of going through ZenSDK, as GetAndroidId
     * does.
     */
    final static public String  getUUID() {
        return  Settings.Secure.getString(SolitaireJS.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String deepLinkUrl = "";
    private static String notifications = "";

    public static void setCountryCode(String countryCode) {
        ZenAdManager.getInstance().setmCountryCode(countryCode);
    }

    public static void setThreshold(String threshold){
        ZenAdManager.getInstance().setThreshold(threshold);
    }

    public static String getAdjustId(){
        // Adjust returns null until it has an id, and that null is turned into an empty string.
        String adId = Adjust.getAdid();
        if(adId != null){
            return adId;
        }
        return "";
    }

    final public static boolean isInterfaceLandscape() {
        return SolitaireJS.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static final void sendEmail(String address,final String subject,final String body )
    {
        try {
            // The app's versionCode is appended to the subject, so "Help" with versionCode 42
            // becomes "Help(Android 42)". A failed package lookup jumps to the outer catch and
            // ends at the toast.
            String subjectArgs = subject + "(Android " + getGameActivity().getPackageManager().getPackageInfo(getGameActivity().getPackageName(), 0).versionCode + ")";

            // ACTION_SENDTO with a bare mailto URI resolves only to email handlers, and the
            // recipient travels in EXTRA_EMAIL as a one-element array.
            Intent intent = new Intent(Intent.ACTION_SENDTO)
                    .setData(new Uri.Builder().scheme("mailto").build())
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{address})
                    .putExtra(Intent.EXTRA_SUBJECT, subjectArgs)
                    .putExtra(Intent.EXTRA_TEXT, body);

            ComponentName defaultApp = intent.resolveActivity(getGameActivity().getPackageManager());
            // When resolveActivity returns this fallback component, the email is not sent and the
            // toast is shown.
            ComponentName systemDialog = ComponentName.unflattenFromString("com.android.fallback/.Fallback");

            // Only open the chooser when a real mail app handles the intent
            if(defaultApp != null && !defaultApp.equals(systemDialog))
            {
                // A failed startActivity is swallowed here so that control falls through to the
                // toast, the same as when no mail app resolves.
                try {
                    Intent openInChooser = Intent.createChooser(intent, "Send email with");
                    getGameActivity().startActivity(openInChooser);
                    return;
                } catch (Exception ignored) {
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Reached on every path except a successful chooser launch.
        Toast.makeText(getGameActivity(),"Couldn't find an email app and account", Toast.LENGTH_LONG).show();
    }

    public static final void rateApp() {
        getGameActivity().rateApp();
    }

    public static final void beginScheduleNotification() {
        // Drops any entries left from an unfinished batch, so only the adds after this call are
        // scheduled.
        notifyList.clear();
    };
    public static final void addNotification(int id, int seconds, String title, String text) {
        Log.e(TAG, "addNotification");
        // A one-shot notification is stored as a repeat with an interval of 0.
        addRepeatNotification(id, seconds, title, text, 0);
    };

    public static final void addRepeatNotification(int id, int seconds, String title, String text,int intervalSeconds) {
        Log.e(TAG, "addRepeatNotification");
        NotifyRec rec = new NotifyRec();
        rec.id = id;
        rec.seconds = seconds;
        rec.title = title;
        rec.text  = text;
        rec.intervalSeconds = intervalSeconds;
        notifyList.add(rec);
    };

    public static final void endScheduleNotification() {
        try {
            AlarmHelper alarm = new AlarmHelper(getGameActivity());
            // Cancels previously scheduled alarms before adding the new batch, so notifications
            // missing from this batch stop firing.
            alarm.unScheduleNotification();

            for(NotifyRec rec : notifyList) {
                Log.e(TAG,"alarm.scheduleNotification" + rec.id + "," + rec.title + "," + rec.intervalSeconds);
                // The interval arrives in seconds and is passed on in milliseconds, so 3600
                // becomes 3,600,000. It is multiplied as a long, so a 30-day repeat does not
                // overflow.
                alarm.scheduleNotification(rec.id, rec.title, rec.text, rec.seconds, rec.intervalSeconds * 1000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The buffer is emptied even when scheduling threw partway, so the next batch never
        // reschedules entries from this one.
        notifyList.clear();
    }


    public static final void goUpdate(String url) {
        // The URL can be a web page or a store link; whatever resolves ACTION_VIEW opens it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getGameActivity().startActivity(intent);
    }

    public static final void setDeepLinkUrl(String url) {
        // Holds the value until the next call. getDeepLinkUrl returns "" before the first set.
        deepLinkUrl = url;
    }

    public static final String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public static final String getSystemUpTime() {
        // Milliseconds since boot, including deep sleep, returned as a decimal string, for example
        // "123456".
        return Long.toString(SystemClock.elapsedRealtime());
    }

    public static String getCountryCode() {
        // Locale.getCountry returns "" when the default locale has no region.
        return Locale.getDefault().getCountry();
    }

    public static final void setLaunchNotification(String notification) {
        // Same pattern as deepLinkUrl: stored as given, with "" before the first call.
        notifications = notification;
    }

    public static String getLaunchNotification() {
        return notifications;
    }

    public static String getAppPackageName(){
        return ZenSDK.getAppPackageName();
    }

    public static String getIP(){
        return ZenSDK.getIp();
    }

    public static String GetDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceCode() {
        return Build.MODEL;
    }

    public static String GetOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String GetLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String GetExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String GetAndroidId() {
        return ZenSDK.getAndroidId();
    }

    public static String getGaid() {
        return ZenSDK.getGaid();
    }

    public static String getTotalMemory(){
        return ZenSDK.getTotalMemory();
    }

    public static String getTotalStorage(){
        return ZenSDK.getTotalStorage();
    }

    public static void initAD() {
    }

    public static void initBanner(String adId) {
    }

    public static void addAdFloor(String adId , int floor) {
    }

    public static void initBannerAdFloor() {
    }

    public static void addBannerAdFloor(String platform , int floor){
    }

    public static void setLockScreenEnabled(boolean isEnabled) {
        GameApplication.setLockScreenEnabled(isEnabled);
    }

    public static boolean isLockScreenConfigValid() {
        return GameApplication.isLockScreenConfigValid();
    }

    public static void showLockScreenSetting() {
        GameApplication.showLockScreenSetting();
    }

    public static final String getDeployPlatform() {
        // A fixed value that does not depend on the device.
        return "googleplay";
    }

    public static void helpShift(String metaData){
        try {
            // All six keys are required. A missing key throws JSONException, which is only
            // printed, and the FAQs still open with the map's earlier contents.
            JSONObject jsonObject = new JSONObject(metaData);
            String userId = jsonObject.getString("userId");
            String gameVersion = jsonObject.getString("gameVersion");
            String isNative = jsonObject.getString("native");
            String device = jsonObject.getString("device");
            String platform = jsonObject.getString("platform");
            String date = jsonObject.getString("date");
            mMetaData.clear();
            // The JSON key "userId" is stored under "userID" in the Helpshift metadata.
            mMetaData.put("userID",userId);
            mMetaData.put("gameVersion",gameVersion);
            mMetaData.put("native",isNative);
            mMetaData.put("device",device);
            mMetaData.put("platform",platform);
            mMetaData.put("date",date);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ApiConfig cf = new ApiConfig.Builder().setCustomMetadata(new Metadata(mMetaData)).build();
        // Shown on ZenSDK's activity rather than on SolitaireJS.app.
        Support.showFAQs(ZenSDK.getActivity(), cf);
    }

    public static void setOrientalPortraitNative(){
        getGameActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setOrientalAllNative(){
        // SCREEN_ORIENTATION_USER follows the sensor only as far as the user's rotation setting
        // allows.
        getGameActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public static void setOrientalLock(){
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation is current when this call is made.
        getGameActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void copyToClipboard(final String text){
        // The clipboard is changed on the UI thread through ZenSDK, so this call may return before
        // the text has been copied.
        ZenSDK.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) SolitaireJS.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // "Label" is only the clip's description; paste targets read the plain text.
                ClipData clip = ClipData.newPlainText("Label", text);
                clipboard.setPrimaryClip(clip);
            }
        });

    }


}
