package net.brilano;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

/**
 * Keeps the lock screen setting and, while it is on and the app may draw over other apps, brings
 * the game up over the lock screen when the screen turns off.
 */
public class GameApplication extends Application {
    static final String EXTRA_LOCK_SCREEN = "lockScreen";
    private static final String PREFS = "lock_screen";
    private static final String KEY_ENABLED = "enabled";

    private static GameApplication s_instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        s_instance = this;
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getPreferences().getBoolean(KEY_ENABLED, false) && isLockScreenConfigValid()) {
                    startActivity(new Intent(context, SolitaireJS.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(EXTRA_LOCK_SCREEN, true));
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    private static SharedPreferences getPreferences() {
        return s_instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setLockScreenEnabled(boolean isEnabled) {
        getPreferences().edit().putBoolean(KEY_ENABLED, isEnabled).apply();
    }

    /**
     * The lock screen needs the permission to draw over other apps.
     */
    public static boolean isLockScreenConfigValid() {
        return Settings.canDrawOverlays(s_instance);
    }

    public static void showLockScreenSetting() {
        s_instance.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + s_instance.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
