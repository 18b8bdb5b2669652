/*
 * Checks GeoFencingLaunchActivity's deal and retailer lists, its search and voice input, the deal
 * detail screen, and the wishlist without a location. openDeals logs in, sets a GPS fix and starts
 * the screen; shown then polls until a list layout holds the expected row count, because the rows
 * arrive from a background load.
 */
package com.galroren.spencersproximity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Today's Offers, a deal's details and the wishlist. */
public class GeoFenceTest extends AppTestBase {
	/**
	 * Reassigned whenever a test starts the screen again, so shown always reads the latest
	 * instance.
	 */
	GeoFencingLaunchActivity deals;

	/** Waits in real time until the layout holds count rows: LoadOffers' background part runs on a real thread. */
	void shown(final int layout, final int count) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) deals.findViewById(layout)).getChildCount() == count;
			}
		});
	}

	/** Opens Today's Offers in Mumbai and waits for its four deals under 20 km. */
	void openDeals() throws Exception {
		login("Returning visitor");
		setLocation(19.0760, 72.8777);
		deals = start(GeoFencingLaunchActivity.class);
		shown(R.id.masterLayout, 4);
	}

	@Test
	public void dealsUnderTwentyKilometresOrAllWithTheRangeSetting() throws Exception {
		openDeals();
		// The retailer strip holds two rows alongside the four deals.
		shown(R.id.masterRetailerLayout, 2);

		// With range set, the newly started screen lists five deals, one more than the 20 km cut.
		session.putBoolean("range", true);
		deals = start(GeoFencingLaunchActivity.class);
		shown(R.id.masterLayout, 5);
	}

	@Test
	public void searchByNameLocationOrBrandAndCloseShowsAll() throws Exception {
		openDeals();
		SearchView search = (SearchView) deals.findViewById(R.id.searchBar);
		// Each submitted query narrows the list to one, one and two rows for these three texts.
		search.setQuery("fruit", true);
		shown(R.id.masterLayout, 1);
		search.setQuery("kurla", true);
		shown(R.id.masterLayout, 1);
		search.setQuery("style hub", true);
		shown(R.id.masterLayout, 2);
		// Closing the search restores all four deals.
		deals.onClose();
		shown(R.id.masterLayout, 4);

		deals.findViewById(R.id.voices).performClick();
		Intent voice = shadowOf(deals).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		// Of the two recognised phrases, only the first is put in the search box.
		shadowOf(deals).receiveResult(voice, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("shoes", "shows"))));
		assertEquals("shoes", search.getQuery().toString());
	}

	@Test
	public void retailerTapListsItsDealsKeepsTheStripAndDealTapOpensItsDetails() throws Exception {
		openDeals();
		LinearLayout retailers = (LinearLayout) deals.findViewById(R.id.masterRetailerLayout);
		// Tapping the first retailer narrows the deals to two while the retailer strip keeps both
		// rows.
		retailers.getChildAt(0).performClick();
		shown(R.id.masterLayout, 2);
		assertEquals(2, retailers.getChildCount());

		((LinearLayout) deals.findViewById(R.id.masterLayout)).getChildAt(0).findViewById(R.id.deal_image).performClick();
		// The intent the deal tap started is replayed to build the detail screen.
		Intent tapped = nextStarted();
		DetailGeoFenceDeal detail = start(DetailGeoFenceDeal.class, tapped);
		assertEquals("Vegetables 20% off", ((TextView) detail.findViewById(R.id.deal_name)).getText().toString());
		assertEquals("Andheri", ((TextView) detail.findViewById(R.id.deal_location)).getText().toString());
		assertEquals("0.5 km", ((TextView) detail.findViewById(R.id.deal_distance)).getText().toString());
		// dayDiff is compared with the intent's own extra, so the test does not fix its exact
		// value, only its " days" suffix.
		assertEquals(tapped.getStringExtra("dayDiff"), ((TextView) detail.findViewById(R.id.deal_days)).getText().toString());
		assertEquals(true, tapped.getStringExtra("dayDiff").endsWith(" days"));
		// Viewing the deal records it in the session's recentViewed JSON.
		assertEquals("{\"1\":\"1\"}", session.getData("recentViewed"));
	}

	@Test
	public void wishlistWithoutLocationOffersSettingsAndShowsTheEmptyRow() {
		// No location is set here, so the screen shows the GPS settings dialog yet still adds one
		// row.
		login("Returning visitor");
		WishListDetails wishlist = start(WishListDetails.class);
		assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		LinearLayout rows = (LinearLayout) wishlist.findViewById(R.id.masterLayout);
		assertEquals(1, rows.getChildCount());
		// The single row is identified by its deal_image child.
		assertEquals(R.id.deal_image, rows.getChildAt(0).findViewById(R.id.deal_image).getId());
	}
}
