/*
 * On any broadcast it receives, schedules a repeating wake-up alarm that sends a broadcast to
 * ServicesReciever, built with the same request code each time.
 */
package com.galroren.spencersproximity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BackgroundReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ServicesReciever.class);
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before this one is
        // created, so each received broadcast reschedules with a fresh one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        // first run is 300000 seconds from now
        cal.add(Calendar.SECOND, 300000);
        // InexactRepeating allows Android to optimize the energy consumption
        service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                300000000, pending);
		
	}

}
