/*
 * Tests an offer's life after scanning: its details, subscribing, the favourite and ignore lists,
 * and the analytics events posted to the test server. openFirstOffer runs a scan and opens offer
 * "101" from the grid. Server answers are then checked as dialogs, toasts and database flags. The
 * shared await, awaitEvent, awaitFinishing and awaitDialog helpers poll for results that
 * background requests deliver later.
 */
package com.galroren.spencersproximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Offer details, subscribing, the favourite and ignore lists, analytics. */
public class OffersTest extends AppTestBase {

	/**
	 * Runs a full scan, clicks the first grid cell and checks that it targets offer id "101"
	 * before starting the details screen with that intent.
	 */
	DetailsOffersActivity openFirstOffer() throws Exception {
		ScanActivity scan = scanOffers();
		GridView grid = (GridView) scan.findViewById(R.id.gv_offers);
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent details = nextStarted();
		assertEquals("101", details.getStringExtra("cid"));
		return start(DetailsOffersActivity.class, details);
	}

	@Test
	public void detailsShowTheOfferAndBackReportsTheSecondsViewed() throws Exception {
		DetailsOffersActivity details = openFirstOffer();
		assertEquals("Basmati rice 5 kg", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Flat 20% off", ((TextView) details.findViewById(R.id.tv_des)).getText().toString());
		assertEquals("MRP \u20b9 499", ((TextView) details.findViewById(R.id.tv_price)).getText().toString());
		click(details, R.id.tv_call_support);
		assertEquals(Intent.ACTION_CALL, nextStarted().getAction());

		// Moving appearTime back by 5000 ms makes the back press report a view of 5 seconds.
		details.appearTime -= 5000;
		details.onBackPressed();
		final JSONObject view = awaitEvent("beaconOfferView");
		assertEquals(5, view.getInt("seconds"));
		assertEquals("ST01", view.getString("storeCode"));
		assertEquals("7", view.getString("custId"));
		assertEquals("Returning visitor", view.getString("type"));
		// The event carries the visitor type as its own field, separate from the customer type
		// stored at login.
		assertEquals("New Visitor", view.getString("visitorType"));
		assertEquals("Flat 20% off", view.getString("offerTitle"));
	}

	@Test
	public void subscribeMarksTheOfferAndListsItAsFavourite() throws Exception {
		DetailsOffersActivity details = openFirstOffer();
		click(details, R.id.bt_subscribe);
		Intent request = nextStarted();
		assertEquals(Subscribe.class.getName(), request.getComponent().getClassName());
		final Subscribe subscribe = start(Subscribe.class, request);
		// The thank-you area becomes visible once the server confirms the subscription. Two idle
		// seconds later the screen finishes, and the offer is flagged "Y" in the database.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return subscribe.findViewById(R.id.thankyou_area).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("ST01", awaitEvent("beaconOfferSubscribed").getString("storeCode"));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(subscribe.isFinishing());
		assertEquals("Y", db.getIsSubscribed("101"));

		details = start(DetailsOffersActivity.class, new Intent().putExtra("cid", "101"));
		// A subscribed offer relabels its button, and a second tap only shows a toast.
		assertEquals("Subscribed", ((TextView) details.findViewById(R.id.bt_subscribe)).getText().toString());
		click(details, R.id.bt_subscribe);
		assertEquals("Offer already subscribed!", ShadowToast.getTextOfLatestToast());

		pickMenu(details, "Favourite list");
		SubscriptionList favourites = start(SubscriptionList.class, nextStarted());
		GridView grid = (GridView) favourites.findViewById(R.id.gv_offers);
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.close_btn).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		// A freshly started list is also empty, so removing the item from the favourite list was
		// persisted and not just dropped from the adapter.
		favourites = start(SubscriptionList.class);
		assertEquals(0, ((GridView) favourites.findViewById(R.id.gv_offers)).getAdapter().getCount());
	}

	@Test
	public void subscribeAnswersExistEndedOtherAndNoNetwork() throws Exception {
		scanOffers();
		// A hand-built request for offer 102; its beaconUUID joins the UUID, major and minor with
		// '|'.
		Intent request = new Intent().putExtra("productSku", "102").putExtra("beaconOfferId", "102")
				.putExtra("beaconUUID", UUID + "|1|1").putExtra("merchantCode", "ST01");
		Subscribe first = start(Subscribe.class, request);
		awaitFinishing(first);
		start(Subscribe.class, request);
		// Subscribing to the same offer again is answered with "Already added"; the local flag
		// stays "Y".
		awaitDialog("Already added to favourite.");
		assertEquals("Y", db.getIsSubscribed("102"));

		start(Subscribe.class, new Intent(request).putExtra("beaconOfferId", "104"));
		// Offer id "104" is answered as expired and "999" as a generic failure; the failure toast
		// includes the raw response body.
		awaitDialog("Sorry!! Offer Expired");

		Subscribe other = start(Subscribe.class, new Intent(request).putExtra("beaconOfferId", "999"));
		awaitFinishing(other);
		assertEquals("No Response{\"999\":\"FAILED\"}", ShadowToast.getTextOfLatestToast());

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the subscription is only queued: the offer id is listed as
		// unsynced for customer "7". Restoring the network and running Watchdog sends it, and the
		// flag turns "Y".
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start(Subscribe.class, new Intent(request).putExtra("productSku", "101").putExtra("beaconOfferId", "101"));
		assertEquals("Network not available, please try after some time.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(101L), db.getAllUnSyncOfferIds("7"));
		shadowOf(connectivity).setActiveNetworkInfo(online);
		Robolectric.buildService(Watchdog.class).create().startCommand(0, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return db.getIsSubscribed("101").equals("Y");
			}
		});
	}

	@Test
	public void notInterestedMovesTheOfferToTheIgnoreListAndBack() throws Exception {
		DetailsOffersActivity details = openFirstOffer();
		click(details, R.id.bt_not_interested);
		// Not interested finishes the details screen. Ranging the same beacon then shows one offer
		// instead of two.
		assertTrue(details.isFinishing());
		ScanActivity scan = start(ScanActivity.class);
		range(beacon(1, 1, 2));
		assertEquals(1, ((GridView) scan.findViewById(R.id.gv_offers)).getAdapter().getCount());

		pickMenu(scan, "Ignore list");
		IgnoreList ignored = start(IgnoreList.class, nextStarted());
		GridView grid = (GridView) ignored.findViewById(R.id.gv_offers);
		assertEquals(1, grid.getAdapter().getCount());
		// Removing the offer from the ignore list lets the next ranging show both offers again.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.close_btn).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		range(beacon(1, 1, 2));
		assertEquals(2, ((GridView) scan.findViewById(R.id.gv_offers)).getAdapter().getCount());
	}

	/**
	 * Reads a snapshot array of the server's events because the server side may still be
	 * appending. It keeps the last event with the given name.
	 */
	JSONObject awaitEvent(final String name) throws Exception {
		final JSONObject[] found = new JSONObject[1];
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (JSONObject event : server.events.toArray(new JSONObject[0])) {
					if (event.getString("event").equals(name)) {
						found[0] = event;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * Static so that StoreTest can reuse it.
	 */
	static void awaitFinishing(final android.app.Activity screen) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	static void awaitDialog(final String message) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return message.equals(dialogMessage());
			}
		});
	}
}
