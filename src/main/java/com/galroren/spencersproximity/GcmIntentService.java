/*
 * Handles incoming GCM intents on an IntentService worker thread and turns them into notifications
 * that open DetailsOffersActivity. Messages are processed only when extras are present and a
 * customer id is stored in SessionManager. sendNotification parses the message as JSON, derives a
 * product image path, and posts a single notification whose tap intent carries the product SKU as
 * the offer id.
 */
package com.galroren.spencersproximity;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 0;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	SessionManager pref;

	private static final String TAG = "GCM DATA";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		pref = new SessionManager(this);

		// When either condition fails nothing is shown and only the wake lock is released.
		if (!extras.isEmpty() && pref.getData("custId")!=null) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type; unknown message types
			 * are ignored.
			 * **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ "
							+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				Log.i(TAG, "Received: " + extras.getString("message"));
				sendNotification(extras.getString("message"));
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		try {
			// msg must be a JSON object holding merchantCode, productSku and
			// productsBeaconDescriptions; input that is not JSON or lacks a key throws
			// JSONException, which is caught, and nothing is posted.
			JSONObject data = new JSONObject(msg);
			Log.e(TAG, data.toString());
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Overwrites the shared static Constant.imagePath on every notification.
			Constant.imagePath = Constant.SITE_URL + "ticktocontent/merchant/";
			// E.g. merchantCode "M1" and productSku "P9" give imagePath + "M1/products/P9.png".
			String largePath = Constant.imagePath + data.getString("merchantCode") + "/products/" + data.getString("productSku") + ".png";
			Log.e("IMAGE === DATA", largePath);
			
			Intent notificationIntent = new Intent(this,
					DetailsOffersActivity.class);
			// "GCM" is not "search", so DetailsOffersActivity loads the offer from the database
			// using cid, which is the product SKU; largeImg is not read on that path.
			notificationIntent.putExtra("saveData", "GCM");
			notificationIntent.putExtra("largeImg", largePath);
			notificationIntent.putExtra("productSKU", data.getString("productSku"));
			notificationIntent.putExtra("cid", data.getString("productSku"));
			notificationIntent.putExtra("merchantCode", data.getString("merchantCode"));
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			
			// With request code 0 and FLAG_CANCEL_CURRENT the previous pending intent is
			// cancelled, so only the latest extras are delivered.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.ding5))
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Tickto Notification")
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(data.getString("productsBeaconDescriptions")))
					.setContentText(data.getString("productsBeaconDescriptions"));
			mBuilder.setContentIntent(contentIntent);
			// The fixed NOTIFICATION_ID makes each new notification replace the previous one.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
