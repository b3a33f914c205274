/*
 * Runs on the IntentService's worker thread. It walks the daily-list cursor and registers again
 * the reminder of each prayer whose stored alarm time is not zero, then closes the cursor and the
 * database.
 */
package com.sylarex;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.sylarex.utils.AlarmNotificationManager;
import com.sylarex.utils.Definition;
import com.sylarex.utils.SharedPreferencesManager;

/**
 * Registers again, after a reboot, the reminder of each prayer on the daily list that has a
 * stored time.
 */
public class ResetAlarmsService extends IntentService {

	public ResetAlarmsService() {
		super("resetAlarmsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance(this);
		DAO db = new DAO(this);
		db.open();
		Cursor c = db.getFavoriteQuotes();
		if (c.getCount() != 0) {
			do {
				int prayerId = c.getInt(c.getColumnIndex("_quid"));
				long time = sharedPref.getLongValue(Definition.ALARM_TIME_FOR + prayerId);
				// Zero means no time is stored for this prayer, since getLongValue returns 0 for
				// an absent key.
				if (time != 0L) {
					AlarmNotificationManager.registerNotification(this, prayerId, time);
				}
			} while (c.moveToNext());
		}
		c.close();
		db.closeDatabase();
	}
}
