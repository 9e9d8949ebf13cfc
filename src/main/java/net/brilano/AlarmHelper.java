/*
 * Turns a game request into an alarm that later posts a local notification. scheduleNotification
 * sets the alarm with a PendingIntent aimed back at this receiver and records the id in shared
 * preferences. onReceive, run by the system when the alarm fires, builds and posts the
 * notification. unScheduleNotification cancels every recorded id and forgets them.
 */
package net.brilano;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules the game's local notifications as alarms and posts them when the alarms fire. The ids
 * scheduled are remembered so that unScheduleNotification can cancel them all.
 */
public class AlarmHelper extends BroadcastReceiver {
    static final String EXTRA_TEXT = "notification";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TITLE = "title";
    private static final String CHANNEL_ID = "game";
    private static final String PREFS = "notifications";
    private static final String KEY_IDS = "ids";

    private Context m_context = null;

    /**
     * Used by the system, which creates the receiver itself. Such an instance has no m_context, so
     * only onReceive is used on it.
     */
    public AlarmHelper() {
    }

    public AlarmHelper(Context context) {
        m_context = context;
    }

    /**
     * Fires after the given seconds, then every intervalMillis when that is above 0.
     */
    public void scheduleNotification(int id, String title, String text, int seconds, long intervalMillis) {
        AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
        // The 1000L keeps the product in long; for example, 3,000,000 seconds times an int 1000
        // would overflow int.
        long triggerAt = System.currentTimeMillis() + seconds * 1000L;
        PendingIntent pendingIntent = getAlarmIntent(id, title, text);
        if (intervalMillis > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, intervalMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
        // Copied because the set returned by getStringSet must not be modified in place.
        Set<String> ids = new HashSet<>(getPreferences().getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(Integer.toString(id));
        getPreferences().edit().putStringSet(KEY_IDS, ids).apply();
    }

    public void unScheduleNotification() {
        AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
        for (String id : getPreferences().getStringSet(KEY_IDS, new HashSet<String>())) {
            // Cancelling needs only a matching PendingIntent. Extras are not compared, so null
            // title and text still match the intent built with the same id.
            alarmManager.cancel(getAlarmIntent(Integer.parseInt(id), null, null));
        }
        getPreferences().edit().remove(KEY_IDS).apply();
    }

    private SharedPreferences getPreferences() {
        return m_context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private PendingIntent getAlarmIntent(int id, String title, String text) {
        Intent intent = new Intent(m_context, AlarmHelper.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TEXT, text);
        // The id is the request code, which gives each id its own PendingIntent. Scheduling the
        // same id again updates its extras, and the new alarm replaces the old one.
        return PendingIntent.getBroadcast(m_context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts the notification; tapping it opens the game with its text.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_ID, 0);
        String text = intent.getStringExtra(EXTRA_TEXT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists is allowed, so this call runs on every alarm.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));

        Intent open = new Intent(context, SolitaireJS.class)
                .putExtra(EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        // Posting under the alarm id means a repeating alarm replaces its earlier notification
        // instead of stacking.
        notificationManager.notify(id, notification);
    }
}
