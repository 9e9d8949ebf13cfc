/*
 * Checks ZNativeUtil's static calls against Robolectric's fake Android services. Each test sets up
 * device state or installed apps through shadows and starts SolitaireJS with start(). It then
 * calls ZNativeUtil and reads back what the fake system recorded: started intents, scheduled
 * alarms, posted notifications, toasts, dialogs, clipboard and requested orientation. The
 * deep-link and notification-tap tests instead launch the activity from a custom intent.
 */
package net.brilano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class ZNativeUtilTest extends GameTestBase {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a fake activity com.<name>/com.<name>.Main for the given action and data scheme,
     * so that e.g. addApp("mail", ACTION_SENDTO, "mailto") lets a mailto: intent resolve.
     * CATEGORY_DEFAULT is added because implicit intents sent to startActivity only match filters
     * that carry it.
     */
    private static void addApp(String name, String action, String scheme) {
        ComponentName component = new ComponentName("com." + name, "com." + name + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    @Config(qualifiers = "fr-rCA-land")
    public void deviceAndAppInfoComeFromTheDevice() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setVersionRelease("15");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4_000_000_000L;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Registers 1000 total blocks (10 free, 10 available) for the data directory, so total
        // storage is 1000 × ShadowStatFs.BLOCK_SIZE bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
        start();

        assertEquals("a1b2c3", ZNativeUtil.getUUID());
        assertEquals("a1b2c3", ZNativeUtil.GetAndroidId());
        assertFalse(ZNativeUtil.getGaid().isEmpty());
        assertEquals(ZNativeUtil.getGaid(), ZNativeUtil.getGaid());
        assertFalse(ZNativeUtil.getAdjustId().isEmpty());
        assertEquals("net.brilano", ZNativeUtil.getAppPackageName());
        assertFalse(ZNativeUtil.getIP().startsWith("127."));
        assertEquals("Pixel 9", ZNativeUtil.GetDeviceModel());
        assertEquals("Pixel 9", ZNativeUtil.getDeviceCode());
        assertEquals("15", ZNativeUtil.GetOSVersion());
        assertEquals("fr", ZNativeUtil.GetLanguage());
        assertEquals("CA", ZNativeUtil.getCountryCode());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), ZNativeUtil.GetExternalStorageDirectory());
        assertEquals("4000000000", ZNativeUtil.getTotalMemory());
        assertEquals(Long.toString(1000L * ShadowStatFs.BLOCK_SIZE), ZNativeUtil.getTotalStorage());
        // Robolectric's clock only moves when a test advances it, so elapsedRealtime reads the
        // same value here as inside getSystemUpTime.
        assertEquals(Long.toString(SystemClock.elapsedRealtime()), ZNativeUtil.getSystemUpTime());
        assertTrue(ZNativeUtil.isInterfaceLandscape());
        assertEquals("googleplay", ZNativeUtil.getDeployPlatform());
    }

    @Test
    public void sendEmailOpensChooserForMailApp() {
        addApp("mail", Intent.ACTION_SENDTO, "mailto");
        SolitaireJS activity = start();
        ZNativeUtil.sendEmail("help@brilano.net", "Feedback", "Hello");

        // sendEmail wraps the mail intent in a chooser; the SENDTO intent with mailto: data rides
        // in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"help@brilano.net"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject comes back with "(Android 1)" appended to the one passed in.
        assertEquals("Feedback(Android 1)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendEmailWithoutMailAppShowsToast() {
        SolitaireJS activity = start();
        ZNativeUtil.sendEmail("help@brilano.net", "Feedback", "Hello");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Couldn't find an email app and account", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateAppAndGoUpdateOpenStorePages() {
        SolitaireJS activity = start();
        ZNativeUtil.rateApp();
        assertEquals("market://details?id=net.brilano", shadowOf(activity).getNextStartedActivity().getDataString());

        // No store app takes market://, so the web page opens in the browser.
        addApp("browser", Intent.ACTION_VIEW, "https");
        shadowOf(app()).checkActivities(true);
        ZNativeUtil.rateApp();
        assertEquals("https://play.google.com/store/apps/details?id=net.brilano",
                shadowOf(activity).getNextStartedActivity().getDataString());

        ZNativeUtil.goUpdate("https://brilano.net/update");
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://brilano.net/update", update.getDataString());
    }

    @Test
    public void notificationFiresAndOpensGameWithItsText() {
        start();
        // Notifications are collected between begin and end, and delays are in seconds. So 60 and
        // 120 put the two alarms 60_000 ms apart, and the 3600 s repeat becomes a 3_600_000 ms
        // interval.
        ZNativeUtil.beginScheduleNotification();
        ZNativeUtil.addNotification(1, 60, "Daily", "Play today");
        ZNativeUtil.addRepeatNotification(2, 120, "Weekly", "Come back", 3600);
        ZNativeUtil.endScheduleNotification();

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // The order of the scheduled alarms is not assumed: the one-shot alarm is the one with
        // interval 0.
        ScheduledAlarm once = alarms.get(0).interval == 0 ? alarms.get(0) : alarms.get(1);
        ScheduledAlarm repeat = alarms.get(0) == once ? alarms.get(1) : alarms.get(0);
        assertEquals(3_600_000L, repeat.interval);
        assertEquals(60_000, repeat.triggerAtTime - once.triggerAtTime, 1000);

        // Hands the one-shot alarm's saved intent straight to AlarmHelper, as when the alarm goes
        // off, then reads the notification posted under id 1 from addNotification.
        new AlarmHelper().onReceive(app(), shadowOf(once.operation).getSavedIntent());
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Daily", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play today", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SolitaireJS.class.getName(), tap.getComponent().getClassName());
        // Launching SolitaireJS with the tap intent makes getLaunchNotification return the
        // notification's text.
        Robolectric.buildActivity(SolitaireJS.class, tap).setup();
        assertEquals("Play today", ZNativeUtil.getLaunchNotification());
    }

    @Test
    public void deepLinkReachesTheGame() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("solitairejs://daily/42"));
        Robolectric.buildActivity(SolitaireJS.class, link).setup();
        assertEquals("solitairejs://daily/42", ZNativeUtil.getDeepLinkUrl());
    }

    @Test
    public void notificationBatchReplacesAlarmsWithLongInterval() {
        start();
        ZNativeUtil.beginScheduleNotification();
        ZNativeUtil.addNotification(1, 60, "A", "a");
        ZNativeUtil.addNotification(2, 60, "B", "b");
        ZNativeUtil.endScheduleNotification();
        // This batch replaces the alarms of the first, so only the monthly one is left. 2_592_000
        // s times 1000 is 2_592_000_000 ms, above Integer.MAX_VALUE (2_147_483_647), so the
        // expected interval only matches a value kept as a long.
        ZNativeUtil.beginScheduleNotification();
        ZNativeUtil.addRepeatNotification(3, 60, "Monthly", "c", 2_592_000);
        ZNativeUtil.endScheduleNotification();

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(2_592_000_000L, alarms.get(0).interval);
        assertEquals("Monthly", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("title"));
    }

    /**
     * Sends a screen-off broadcast, idles so the receiver runs, and returns the activity started
     * from the application context, or null if none.
     */
    private static Intent screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void lockScreenBringsGameUpWhenEnabledAndAllowed() {
        start();
        // Without overlay permission the lock-screen config is invalid, and showLockScreenSetting
        // opens the overlay permission screen for this package.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(ZNativeUtil.isLockScreenConfigValid());
        ZNativeUtil.showLockScreenSetting();
        Intent setting = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        assertEquals("package:net.brilano", setting.getDataString());

        ZNativeUtil.setLockScreenEnabled(true);
        // Enabled but still without overlay permission, screen-off starts nothing.
        assertNull(screenOff());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(ZNativeUtil.isLockScreenConfigValid());
        // After the grant start() runs again, and only then is a screen-off expected to bring the
        // game up with the lockScreen extra set.
        start();
        Intent game = screenOff();
        assertEquals(SolitaireJS.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("lockScreen", false));
        // An activity built from that intent is set to show over the lock screen.
        SolitaireJS overLock = Robolectric.buildActivity(SolitaireJS.class, game).setup().get();
        assertTrue(shadowOf(overLock).getShowWhenLocked());

        ZNativeUtil.setLockScreenEnabled(false);
        assertNull(screenOff());
    }

    @Test
    public void helpShiftShowsFaqsWithMetadata() {
        start();
        ZNativeUtil.helpShift("{\"userId\":\"u7\",\"gameVersion\":\"2.1\",\"native\":\"1\","
                + "\"device\":\"Pixel\",\"platform\":\"android\",\"date\":\"2024-05-01\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog lists the metadata as "key: value" lines sorted by key, and the userId key
        // shows as userID.
        assertEquals("date: 2024-05-01\ndevice: Pixel\ngameVersion: 2.1\nnative: 1\nplatform: android\nuserID: u7",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void orientationAndClipboard() {
        SolitaireJS activity = start();
        assertFalse(ZNativeUtil.isInterfaceLandscape());
        ZNativeUtil.setOrientalPortraitNative();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ZNativeUtil.setOrientalAllNative();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        ZNativeUtil.setOrientalLock();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());

        ZNativeUtil.copyToClipboard("seed 1234");
        // The clipboard is read only after idle(), so any work the copy posts to the main looper
        // has already run.
        idle();
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("seed 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
