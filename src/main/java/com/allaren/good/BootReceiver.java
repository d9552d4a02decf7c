/*
 * On any received broadcast, schedules AdAlarm's repeating alarm and starts AdSerwis.
 */
package com.allaren.good;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AdAlarm adalarm = new AdAlarm();
		adalarm.SetAlarm(context);
		new Intent(context, AdSerwis.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i("ad","receiver");
		context.startService(new Intent(context, AdSerwis.class));

	}

}
