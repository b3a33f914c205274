/*
 * Tests the daily list and its reminders: adding or removing a prayer sets or cancels one daily
 * alarm and its stored time; the daily-list screen is reopened after a removal; the reminder
 * dialog handles a preset and a picked time; the alarm posts its notification; and stored
 * reminders come back after a reboot. Alarms are read through Robolectric's shadow AlarmManager,
 * and stored times are read under the alarm_time_for_ keys.
 */
package com.sylarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylarex.utils.AlarmNotificationManager;
import com.sylarex.utils.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class DailyListTest extends AppTestCase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Zero when no time is stored, as getLongValue returns by default.
     */
    private long storedTime(int prayerId) {
        return SharedPreferencesManager.getInstance(app).getLongValue("alarm_time_for_" + prayerId);
    }

    /** The one alarm set is daily, for the prayer, stored, and next at hour:minute within a day. */
    private void assertDailyAlarmAt(int prayerId, int hour, int minute) {
        // Exactly one alarm must be scheduled, so a leftover or duplicate alarm fails here.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(prayerId, shadowOf(alarm.operation).getSavedIntent().getIntExtra("prayer_id", 0));
        // The trigger time must equal the stored one, because the reboot service reads the stored
        // value back.
        assertEquals(storedTime(prayerId), alarm.triggerAtTime);
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        // The next trigger must lie at most one day ahead; the minute of slack lets a time in the
        // current minute pass.
        assertTrue(ahead > -60000 && ahead <= AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Compared as minutes of the day: 8:30 is 510 and 21:00 is 1260.
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    private static int drawableOf(ImageView view) {
        // Identifies the icon by the resource it was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addingAndRemovingAPrayerSetsAndCancelsItsReminder() throws Exception {
        QuoteActivity prayer = open(new Intent(app, QuoteActivity.class).putExtra("prayer_id", 1));
        // A prayer not on the list shows the add icon.
        assertEquals(R.drawable.ic_add, drawableOf(prayer.ivAddToFavouriteIcon));

        // A plain add, with no time picked, must end in a daily alarm at 8:30 and one row on the
        // list.
        prayer.ivAddToFavouriteIcon.performClick();
        assertEquals(R.drawable.ic_minus, drawableOf(prayer.ivAddToFavouriteIcon));
        assertEquals("Remove from my daily prayers", prayer.tvAddToFavouriteText.getText().toString());
        assertEquals(1, dao().getFavoriteQuotes().getCount());
        assertDailyAlarmAt(1, 8, 30);

        // The text works as the same toggle as the icon; removing clears both the alarm and the
        // stored time, which then reads back as 0.
        prayer.tvAddToFavouriteText.performClick();
        assertEquals("Add to my daily prayers", prayer.tvAddToFavouriteText.getText().toString());
        assertEquals(0, dao().getFavoriteQuotes().getCount());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, storedTime(1));
    }

    @Test
    public void myDailyPrayersListsTheListAndRemovingReopensIt() throws Exception {
        // Puts prayers 4 and 8 on the list directly; row 0 turns out to be prayer 4, since only 8
        // is left after it is removed.
        dao().addOrRemoveFavorites("4", "1");
        dao().addOrRemoveFavorites("8", "1");
        QuotesActivity daily = open(new Intent(app, QuotesActivity.class).putExtra("quotesType", 2));
        assertEquals(2, daily.list.getAdapter().getCount());
        View row = daily.list.getAdapter().getView(0, null, daily.list);
        assertEquals("Healing", ((TextView) row.findViewById(R.id.tv_prayer_title)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.ivPrayerTopicIcon)).getDrawable());

        daily.list.performItemClick(row, 0, 0);
        QuoteActivity prayer = open(shadowOf(daily).getNextStartedActivity());
        prayer.ivAddToFavouriteIcon.performClick();
        // Removing here finishes the prayer screen and starts the list again with CLEAR_TOP, and
        // the new list holds only prayer 8.
        assertTrue(prayer.isFinishing());
        Intent reopened = shadowOf(prayer).getNextStartedActivity();
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        QuotesActivity list = open(reopened);
        assertEquals(1, list.list.getAdapter().getCount());
        assertEquals(8, Integer.parseInt(list.quotesList.get(0).get("_quid")));
    }

    @Test
    public void theReminderDialogSetsTheDailyAlarmAtThePickedTime() throws Exception {
        QuoteActivity prayer = open(new Intent(app, QuoteActivity.class).putExtra("prayer_id", 2));
        // The evening option followed by set must give 21:00 and also put the prayer on the list.
        prayer.findViewById(R.id.imAlarm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.llEvening).performClick();
        dialog.findViewById(R.id.btnSetTime).performClick();
        assertEquals("Remove from my daily prayers", prayer.tvAddToFavouriteText.getText().toString());
        assertEquals(1, dao().getFavoriteQuotes().getCount());
        assertDailyAlarmAt(2, 21, 0);

        // A time an hour ago today has already passed, so the alarm must roll over to tomorrow,
        // about 23 hours ahead and so more than the 22 hours checked below.
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        prayer.findViewById(R.id.imAlarm).performClick();
        dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        // Reopening the dialog shows the stored hour, 21 from the evening choice.
        assertEquals(21, (int) picker.getCurrentHour());
        picker.setCurrentHour(hourAgo.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(hourAgo.get(Calendar.MINUTE));
        dialog.findViewById(R.id.btnSetTime).performClick();
        assertDailyAlarmAt(2, hourAgo.get(Calendar.HOUR_OF_DAY), hourAgo.get(Calendar.MINUTE));
        assertTrue(storedTime(2) - System.currentTimeMillis() > 22 * 3600 * 1000);
    }

    @Test
    public void theAlarmPostsTheNotificationOfItsPrayer() throws Exception {
        // Registers prayer 5 for now and fires its pending intent by hand instead of waiting on
        // the clock.
        AlarmNotificationManager.registerNotification(app, 5, System.currentTimeMillis());
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the prayer id, its text is the prayer's text, and its content
        // intent opens that prayer.
        Notification notification = shadowOf(notifications).getNotification(5);
        String text = "Give strength to the sick and patience to those who care for them.";
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        QuoteActivity prayer = open(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(text, prayer.text.getText().toString());

        // A prayer id with no prayer posts nothing, so only the notification for 5 remains.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("prayer_id", 99));
        idle();
        assertNull(shadowOf(notifications).getNotification(99));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void afterARebootTheRemindersSetComeBack() {
        // Prayers 1 and 2 are on the list but only 1 has a stored time, while 3 has a time but is
        // not on the list, so exactly one alarm, for prayer 1 at that time, must come back.
        dao().addOrRemoveFavorites("1", "1");
        dao().addOrRemoveFavorites("2", "1");
        long time = System.currentTimeMillis() + 3600 * 1000;
        SharedPreferencesManager.getInstance(app).putLongValue("alarm_time_for_1", time);
        SharedPreferencesManager.getInstance(app).putLongValue("alarm_time_for_3", time);

        // The boot broadcast must start the reset service, which the test then runs itself.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent reset = shadowOf(app).getNextStartedService();
        assertEquals(ResetAlarmsService.class.getName(), reset.getComponent().getClassName());
        Robolectric.buildIntentService(ResetAlarmsService.class, reset).create().startCommand(0, 1);

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(time, alarm.triggerAtTime);
        assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("prayer_id", 0));
    }
}
