/*
 * Runs either two chained syncs or one: with a stored custId, BatchSubscriptionSync runs for that
 * customer and then starts offerSyncronization from its onPostExecute; without one, only
 * offerSyncronization runs. BatchSubscriptionSync.context is assigned before any task is created.
 */
package com.galroren.spencersproximity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ServicesReciever: syncs the customer's subscriptions and the stored offers, then
 * stops.
 */
public class Watchdog extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BatchSubscriptionSync.context = getApplicationContext();
		String custId = new SessionManager(this).getData("custId");
		if (custId != null) {
			BatchSubscriptionSync subscriptionSync = new BatchSubscriptionSync() {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only once the statuses are applied: both tasks use the static db, which
					// each update closes.
					new offerSyncronization().execute();
				}
			};
			subscriptionSync.custid = custId;
			subscriptionSync.execute();
		} else {
			new BatchSubscriptionSync.offerSyncronization().execute();
		}
		// stopSelf runs as soon as the tasks are queued, without waiting for them;
		// START_NOT_STICKY keeps the system from recreating the service just to redeliver nothing.
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
