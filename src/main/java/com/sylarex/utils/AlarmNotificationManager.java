/*
 * Schedules and cancels one daily repeating alarm per prayer id, which broadcasts to AlarmReceiver
 * with the id as an extra, and keeps each scheduled time in shared preferences under
 * ALARM_TIME_FOR plus the id. registerNotification cancels the earlier alarm whenever a time is
 * already stored, then stores the new time and schedules; unregisterNotification removes the
 * stored time and cancels.
 */
package com.sylarex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sylarex.AlarmReceiver;

public class AlarmNotificationManager {

    public static void registerNotification(Context context, int prayerId, long newNotificationTime) {
        SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A stored value of 0L counts as no alarm; for prayerId 3 the key checked is
        // "alarm_time_for_3".
        if (sharedPref.getLongValue(Definition.ALARM_TIME_FOR + prayerId) != 0L) {
            unregisterNotification(context, prayerId);
        }

        //initialize job
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(Definition.PRAYER_ID, prayerId);

        // Intent matching ignores extras, so the request code prayerId is what keeps each prayer's
        // PendingIntent separate; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, prayerId, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        sharedPref.putLongValue(Definition.ALARM_TIME_FOR + prayerId, newNotificationTime);

        //repeat daily, starting at the given wall-clock time in milliseconds
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, newNotificationTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void unregisterNotification(Context context, int prayerId) {
        SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(Definition.PRAYER_ID, prayerId);

        // Built with the same target class and request code as in registerNotification, so cancel
        // matches the alarm that was registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                prayerId,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        sharedPref.removeAValue(Definition.ALARM_TIME_FOR + prayerId);
        alarmManager.cancel(pendingIntent);
    }

    private static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}
