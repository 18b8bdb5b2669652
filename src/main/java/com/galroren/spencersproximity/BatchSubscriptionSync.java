/*
 * Sends locally stored, not-yet-synced offer ids to a REST service and applies the per-key
 * statuses it returns to the local database; the nested task separately posts the local offer list
 * and stores the offers sent back. Both tasks share the static context, DBHelper and JSONParser,
 * so context must be assigned before either is executed, because each onPreExecute builds a
 * DBHelper from it. The outer task loads ids on the UI thread in onPreExecute, sends them in
 * doInBackground and writes results in onPostExecute.
 */
package com.galroren.spencersproximity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchSubscriptionSync extends AsyncTask<String, String, String> {

	/**
	 * Static and shared by both tasks; it must be set before execute() because onPreExecute
	 * constructs DBHelper from it.
	 */
	static Context context;
	/**
	 * Holds the server reply or the "empty" marker; onPostExecute reads this field rather than its
	 * result argument, which carries the same value.
	 */
	String responseData = null;
	// JSON parser class
	static JSONParser jsonParser = new JSONParser();

	public static String SERVICE_SITE_URL = "http://203.0.113.10:8080/";
	/**
	 * Endpoint names are appended to this base to form each request URL.
	 */
	public static String SERVICE_BASE_URL = "http://203.0.113.10:8080/restServices/";
	public static String SERVCE_IMAGE_URL = "http://203.0.113.10:8080";

	/**
	 * Replaced by each task's onPreExecute, so whichever task started last decides the DBHelper
	 * both of them use.
	 */
	static DBHelper db;
	/**
	 * Customer id sent as custId and used to select the unsynced offers; it must be set before
	 * execute().
	 */
	String custid;
	/**
	 * Filled on the UI thread in onPreExecute, which AsyncTask always runs before doInBackground,
	 * so the background step only reads it.
	 */
	List<Long> beaconOfferIds;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		db = new DBHelper(context);
		beaconOfferIds = db.getAllUnSyncOfferIds(custid);
	}

	@Override
	protected String doInBackground(String... args) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("custId", this.custid));

		// With no unsynced ids no request is made and the "empty" marker is returned instead.
		if (beaconOfferIds.size() != 0) {
			for (int i = 0; i < beaconOfferIds.size(); i++) {

				// The same parameter name is repeated once per id, e.g. ids 5 and 9 give custId,
				// beaconOfferIds=5 and beaconOfferIds=9 in the GET query.
				params.add(new BasicNameValuePair("beaconOfferIds",
						beaconOfferIds.get(i).toString()));

			}
		} else {
			responseData = "empty";
			return responseData;
		}

		// If makeHttpRequest yields null, onPostExecute reports the sync as failed.
		responseData = jsonParser.makeHttpRequest(SERVICE_BASE_URL
				+ "createBeaconRegCustInfoSync", "GET", params);

		return responseData;
	}

	@Override
	protected void onPostExecute(String result) {

		// A null reply is only logged; nothing in the database changes.
		if (responseData == null) {
			Log.e("Response data", "failed to update");
		} else {
			// Compared case-insensitively, so any reply that reads "empty" is handled like the
			// no-ids case.
			if (responseData.equalsIgnoreCase("empty")) {
				Log.e("Response data", "NO VALUE TO UPDATE");
			} else {

				try {
					// The reply is read as one JSON object whose keys are the identifiers the db
					// calls take as SKUs and whose values are statuses, e.g. {"123":"OK"}.
					JSONObject jObj = new JSONObject(responseData);
					Iterator<String> keys = jObj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// OK and EXIST are handled identically: the item is marked interested and
						// subscribed, and its pending user-choice row is deleted.
						if (jObj.getString(key).equalsIgnoreCase("OK")) {
							db.setIsInterested(key, "Y");
							db.setIsSubscribed(key, "Y");
							db.deleteUserChoiceBySku(key);

						} else if (jObj.getString(key).equalsIgnoreCase("EXIST")) {
							db.setIsInterested(key, "Y");
							db.setIsSubscribed(key, "Y");
							db.deleteUserChoiceBySku(key);
						} else if (jObj.getString(key)
								.equalsIgnoreCase("ENDED")) {
							// ENDED removes the product outright instead of updating its flags.
							db.deleteProductBySku(key);
						} else {
							Log.e("Response data", "failed to update");
						}
					}
				} catch (JSONException e) {
					// One JSONException ends the whole loop, so keys after the bad one are left
					// unapplied.
					Log.e("Key Missing", e.getLocalizedMessage());
				}

				Log.e("Response dataaaaa", responseData);
			}

		}
	}

	/**
	 * Static nested task that posts the full local offer list and hands the server's offers to
	 * localDatabaseInsertUpdate; it works through the outer class's static fields, not an outer
	 * instance.
	 */
	static class offerSyncronization extends AsyncTask<String, String, String> {

		String responseData = null;
		Boolean webServiceError = false;

		JSONObject serverData = new JSONObject();

		@Override
		protected void onPreExecute() {
			db = new DBHelper(context);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			// Runs on the background thread and reads the current offers as a single JSON object
			// to post.
			JSONObject p = db.getAllOfferListForCheck();

			HttpResponse response = null;
			try {

				// Posts to campaignOfferSync; the body is then read as a string, and IO errors are
				// only logged, leaving responseData null.
				response = jsonParser.doJsonPost(p, SERVICE_BASE_URL
						+ "campaignOfferSync");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}

			HttpEntity entity = response.getEntity();
			try {
				responseData = jsonParser.getStringFromInputStream(entity
						.getContent());
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// A null or empty reply stores nothing.
			if (responseData != null && responseData.length() > 0) {

				Log.e("Total updated offers", responseData.toString());

				try {

					// The reply must be a JSON array; otherwise the outer catch logs it and no
					// offers are stored.
					JSONArray jObjt = new JSONArray(responseData);

					ArrayList<HashMap<String, String>> aListOffers = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < jObjt.length(); i++) {
						// Each element has its own try, so an element missing any key below is
						// logged and skipped while the others are still collected.
						try {

							JSONObject c = jObjt.getJSONObject(i);
							String id = c.getString("id"); // offer id ID
							// Values come from nested objects: campaign holds code, title and
							// dates; catStrFlrBconMapping holds device, merchantStore (with city,
							// state and country ids), floor and category; merchant holds code,
							// name, currency and logo.
							String code = c.getJSONObject("campaign")
									.getString("code"); // campaign code
							String camptitle = c.getJSONObject("campaign")
									.getString("title"); // offertitle
							String deviceCode = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("device").getString(
											"deviceCode"); // deviceCode
							String deviceTitle = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("device").getString(
											"imeiSerial"); // devicetitle
							String campCatName = c.getString("campCatName"); // categorytitle
							String campCatDescription = c
									.getString("campCatDescription"); // categorydescription
							String offerLargeImage = c
									.getString("offerLargeImage"); // largeimagename
							String offerSmallImage = c
									.getString("offerSmallImage"); // smallimagename
							String storeCode = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("merchantStore").getString(
											"code"); // storecode
							String storeName = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("merchantStore").getString(
											"name"); // storename
							String latitude = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("merchantStore").getString(
											"latitude"); // store_latitude
							String longitude = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("merchantStore").getString(
											"longitude"); // store_longitude
							String city = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("merchantStore")
									.getJSONObject("city").getString("id"); // cityid
							String state = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("merchantStore")
									.getJSONObject("state").getString("id"); // stateid
							String country = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("merchantStore")
									.getJSONObject("country").getString("id"); // countryid
							String floorCode = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("floor").getString("code"); // floorcode
							String floorName = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("floor").getString("name"); // floorname
							String merchantCode = c
									.getJSONObject("merchant").getString(
											"merchantCode"); // merchantcode
							String merchantName = c
									.getJSONObject("merchant").getString(
											"merchantName"); // merchantname
							String currency = c.getJSONObject("merchant")
									.getString("currency");
							// Price is not read from the reply; every offer is stored with "0.0".
							String productsPrice = "0.0";
							String cat_code = c
									.getJSONObject("catStrFlrBconMapping")
									.getJSONObject("category").getString("code"); // categorycode
							String offerDateFrom = c
									.getJSONObject("campaign").getString(
											"offerDateFrom");
							String offerDateTo = c.getJSONObject("campaign")
									.getString("offerDateTo");
							String dateUpdated = c.getString("dateUpdated");

							String merchantLogo = c
									.getJSONObject("merchant").getString(
											"merchantLogo"); // merchant_logo

							// tmp hashmap for single offer
							HashMap<String, String> campaignOffers = new HashMap<String, String>();
							// These map keys are the names localDatabaseInsertUpdate receives, so
							// renaming one changes what that method sees.
							campaignOffers.put("id", id);
							campaignOffers.put("code", code);
							campaignOffers.put("camptitle", camptitle);
							campaignOffers.put("deviceCode", deviceCode);
							campaignOffers.put("deviceTitle", deviceTitle);
							campaignOffers.put("campCatName", campCatName);
							campaignOffers.put("campCatDescription",
									campCatDescription);
							campaignOffers.put("offerLargeImage",
									offerLargeImage);
							campaignOffers.put("offerSmallImage",
									offerSmallImage);
							campaignOffers.put("storeCode", storeCode);
							campaignOffers.put("storeName", storeName);
							campaignOffers.put("latitude", latitude);
							campaignOffers.put("longitude", longitude);
							campaignOffers.put("city", city);
							campaignOffers.put("state", state);
							campaignOffers.put("country", country);
							campaignOffers.put("floorCode", floorCode);
							campaignOffers.put("floorName", floorName);
							campaignOffers.put("merchantCode", merchantCode);
							campaignOffers.put("merchantName", merchantName);
							campaignOffers.put("currency", currency);
							campaignOffers.put("productsPrice", productsPrice);
							campaignOffers.put("cat_code", cat_code);
							campaignOffers.put("offerDateFrom", offerDateFrom);
							campaignOffers.put("offerDateTo", offerDateTo);
							campaignOffers.put("dateUpdated", dateUpdated);
							campaignOffers.put("merchantLogo", merchantLogo);

							// adding offer to offer list
							aListOffers.add(campaignOffers);
						} catch (JSONException e) {

							Log.d("Key Missing", e.getLocalizedMessage());

						}
					}

					try {
						// Runs on the UI thread with the whole collected list at once, even an
						// empty one; a NullPointerException from it is caught and logged.
						db.localDatabaseInsertUpdate(aListOffers);
					} catch (NullPointerException e) {
						Log.e("INSERT ERROR POINT", e.getLocalizedMessage());
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		}

	}

}
