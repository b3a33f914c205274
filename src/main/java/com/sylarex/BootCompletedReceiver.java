/*
 * Starts ResetAlarmsService whenever this receiver gets a broadcast, without checking the intent's
 * action.
 */
package com.sylarex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent resetAlarms = new Intent(context, ResetAlarmsService.class);
        context.startService(resetAlarms);	
	}

}
