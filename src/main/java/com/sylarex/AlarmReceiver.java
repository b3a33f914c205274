/*
 * Turns an alarm broadcast into a notification that shows one quote. The PRAYER_ID extra selects
 * the quote row through DAO.getOneQuote. Its text becomes the notification body, and tapping the
 * notification opens QuoteActivity for the same id. The database is opened at the start of
 * onReceive and closed at its end on both branches, and no notification is posted when the id
 * matches no quote.
 */
package com.sylarex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sylarex.utils.Definition;
import com.sylarex.utils.SharedPreferencesManager;

public class AlarmReceiver extends BroadcastReceiver {
	static final String KEY_TEXT = "qu_text";
	Cursor c;
	Cursor c2;
	DAO db;
	Handler mHandler;
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferencesManager.getInstance(context);
		db = new DAO(context);
		db.open();
		mHandler = new Handler();
		// A missing extra yields 0, which is then looked up like any other id.
		int idNumber = intent.getIntExtra(Definition.PRAYER_ID, 0);
		
		// Build notification
		Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(),
		        R.drawable.ic_notification_large);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setTicker(context.getString(R.string.title_my_daily_prayers))
				.setLargeIcon(defaultIcon).setSmallIcon(R.drawable.ic_notification_small)
				.setContentTitle(context.getString(R.string.title_my_daily_prayers))
				.setAutoCancel(true);

		final Cursor cursorQ = db.getOneQuote(String.valueOf(idNumber));
		// getOneQuote has already moved to the first row, so calling moveToFirst again here only
		// reports whether any row came back.
		if (cursorQ.moveToFirst()) {
			mBuilder.setContentText(cursorQ.getString(cursorQ
					.getColumnIndex(KEY_TEXT)));
			Log.i("alarm",
					"content: "
							+ cursorQ.getString(cursorQ
									.getColumnIndex(KEY_TEXT)));
			// The text is already copied into the builder, so the cursor can close before the
			// intent is built.
			cursorQ.close();
				
			Intent in = new Intent(context, QuoteActivity.class);
			in.putExtra(Definition.PRAYER_ID, idNumber);
			in.putExtra("isQOTD", 1);

			
			// Using the quote id as the request code keeps one PendingIntent per quote, and
			// FLAG_UPDATE_CURRENT refreshes its extras if one for that id already exists.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					idNumber, in, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			mBuilder.setSound(alarmSound);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// mId allows you to update the notification later on.
			mNotificationManager.notify(idNumber, mBuilder.build());
		}else{
			cursorQ.close();
		}
		db.closeDatabase();

	}
}
