/*
 * Restarts the Watchdog service whenever this receiver gets any broadcast, whatever the intent's
 * action.
 */
package com.galroren.spencersproximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServicesReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentService = new Intent(context,
				Watchdog.class);
		context.startService(intentService);
	}

}
