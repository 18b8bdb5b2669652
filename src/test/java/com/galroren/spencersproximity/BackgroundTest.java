/*
 * Covers the two background paths: a GCM push that becomes a notification leading to the offer
 * details, and the sync scheduled at boot. Both tests start from scanOffers so that the database
 * holds beacon 1|1's offers. The push test walks from the broadcast through the wakeful service
 * start into GcmIntentService. The sync test edits the local offers and subscriptions, fires the
 * alarm the boot broadcast set, runs Watchdog and waits for the merged result.
 */
package com.galroren.spencersproximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.norvinex.utils.BeaconData;

/** Push messages and the background sync. */
public class BackgroundTest extends AppTestBase {

	@Test
	public void pushMessagePostsANotificationThatOpensTheOffer() throws Exception {
		scanOffers();
		String offer = "{\"productSku\":\"101\",\"merchantCode\":\"M01\",\"productsBeaconDescriptions\":\"Rice at 20% off\"}";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName()).putExtra("message", offer));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver only starts the service; its work is run by hand below.
		Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
		// onHandleIntent is called directly, bypassing the intent service's worker thread, so the
		// notification exists when it returns.
		Robolectric.buildIntentService(GcmIntentService.class, work).create().get().onHandleIntent(work);

		Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Tickto Notification", shadowOf(posted).getContentTitle().toString());
		assertEquals("Rice at 20% off", shadowOf(posted).getContentText().toString());
		DetailsOffersActivity details = start(DetailsOffersActivity.class, shadowOf(posted.contentIntent).getSavedIntent());
		// The screen shows a description different from the notification text, so tv_des is not
		// filled from productsBeaconDescriptions.
		assertEquals("Flat 20% off", ((TextView) details.findViewById(R.id.tv_des)).getText().toString());
	}

	@Test
	public void bootSchedulesTheSyncThatAppliesStatusesAndUpdatesOffers() throws Exception {
		scanOffers();
		// Ranging beacon 2|1 as well makes the app store that beacon's offers, which the wait on
		// 105 confirms.
		range(beacon(1, 1, 2), beacon(2, 1, 2));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return db.productExist("105");
			}
		});
		// 104 is inserted although the later wait expects the sync to drop it, 105 is deleted and
		// reinserted, and 103 stays deleted until the sync restores it.
		BeaconData ended = new BeaconData();
		ended.id = "104";
		ended.deviceCode = UUID + "|2|1";
		BeaconData older = new BeaconData();
		older.id = "105";
		older.deviceCode = UUID + "|2|1";
		db.deleteProductBySku("103");
		db.deleteProductBySku("105");
		db.insertOfferDataToDB(new java.util.ArrayList<BeaconData>(Arrays.asList(ended, older)));
		// Marks 101, 102 and 104 as subscribed offline for customer 7, the customer that login
		// stores.
		for (String offerId : new String[] { "101", "102", "104" }) {
			db.setOfflineSubscribed(db.getSingleBndlProduct(offerId), "7");
		}
		// Registers offer 102 on the server directly, so the server already holds that
		// subscription before the sync runs.
		new JSONParser().makeHttpRequest(Constant.BASE_URL + "createBeaconRegCustInfo", "GET", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("custId", "7"), new BasicNameValuePair("beaconOfferId", "102")));

		// The boot broadcast only schedules an alarm; firing the next scheduled alarm is what
		// leads to the Watchdog start checked below.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Intent watchdog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Watchdog.class.getName(), watchdog.getComponent().getClassName());
		// Flags 0 and startId 1 run onStartCommand once, which queues the tasks and stops the
		// service.
		Robolectric.buildService(Watchdog.class, watchdog).create().startCommand(0, 1);

		await(new Callable<Boolean>() {
			public Boolean call() {
				// 104 being gone while 103 and 105 are back shows that the offer sync has run.
				return !db.productExist("104") && db.productExist("103") && db.productExist("105");
			}
		});
		assertEquals("Y", db.getIsSubscribed("101"));
		assertEquals("Y", db.getIsSubscribed("102"));
		// 104 stays unsynced for customer 7, while 101 and 102 are no longer listed.
		assertEquals(Arrays.asList(104L), db.getAllUnSyncOfferIds("7"));
		// For beacon 2|1's device code, each restored offer id maps to a positive long.
		JSONObject held = db.getAllOfferListForCheck().getJSONObject(UUID + "|2|1");
		assertTrue(held.getLong("103") > 0);
		assertTrue(held.getLong("105") > 0);
	}
}
