/*
 * Turns each public call into one JSON event and posts it to the analyticsEvent endpoint under
 * Constant.BASE_URL. The four public methods differ only in the event name and in which time key,
 * if any, they pass; sendEvent does the rest. The event is built on the caller's thread, including
 * the session and DBHelper reads. Only the HTTP post runs on an AsyncTask, so callers return
 * before the request is made.
 */
package com.galroren.spencersproximity;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one analytics event a call: its name and arguments, the customer, the store's visitor
 * type and the stored offer and store fields of the beacon.
 */
public class CustomAnalyticsData {

	DBHelper db;
	SessionManager pref;
	JSONParser jsonParser = new JSONParser();

	public CustomAnalyticsData(Context context, DBHelper db, Application application) {
		this.db = db;
		pref = new SessionManager(context);
	}

	public void beaconOfferView(String merchantId, String triggerEventType, long seconds) {
		sendEvent("beaconOfferView", merchantId, triggerEventType, "seconds", seconds);
	}

	public void beaconOfferSubscribed(String storeCode, String deviceCode) {
		// A null time key means no time field is added, so the 0 passed here is never sent.
		sendEvent("beaconOfferSubscribed", storeCode, deviceCode, null, 0);
	}

	public void storeVisit(String storeCode, String deviceCode, long seconds) {
		sendEvent("storeVisit", storeCode, deviceCode, "seconds", seconds);
	}

	public void beaconVisit(String storeCode, String deviceCode, long dwellSeconds) {
		sendEvent("beaconVisit", storeCode, deviceCode, "dwellSeconds", dwellSeconds);
	}

	private void sendEvent(String name, String storeCode, String deviceCode, String timeKey, long time) {
		final JSONObject event = new JSONObject();
		try {
			event.put("event", name);
			event.put("storeCode", storeCode);
			event.put("deviceCode", deviceCode);
			if (timeKey != null) {
				event.put(timeKey, time);
			}
			event.put("custId", pref.getData("custId"));
			event.put("type", pref.getData("type"));
			event.put("visitorType", db.getVisitorType(storeCode));
			ArrayList<HashMap<String, String>> beaconData = db.getAnalyticsBeaconData(deviceCode);
			if (!beaconData.isEmpty()) {
				// Fields of the first beacon row are put last, so any row key equal to one set
				// above, such as storeCode, replaces that value.
				for (Map.Entry<String, String> field : beaconData.get(0).entrySet()) {
					event.put(field.getKey(), field.getValue());
				}
			}
		} catch (JSONException e) {
			// A JSON failure is only printed; whatever was put before it is still posted.
			e.printStackTrace();
		}
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					// BASE_URL is read when the task runs, not when the event was built, and the
					// response is discarded.
					jsonParser.doJsonPost(event, Constant.BASE_URL + "analyticsEvent");
				} catch (UnsupportedEncodingException e) {
					Log.e("Analytics", e.toString());
				}
				return null;
			}
		}.execute();
	}
}
