package com.galroren.spencersproximity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 20 to 22: Today's Offers, a deal's details and the wishlist. */
public class GeoFenceTest extends AppTestBase {
	GeoFencingLaunchActivity deals;

	int shown(int layout) {
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		return ((LinearLayout) deals.findViewById(layout)).getChildCount();
	}

	@Test
	public void dealsUnderTwentyKilometresOrAllWithTheRangeSetting() {
		login("Returning visitor");
		setLocation(19.0760, 72.8777);
		deals = start(GeoFencingLaunchActivity.class);
		assertEquals(4, shown(R.id.masterLayout));
		assertEquals(2, shown(R.id.masterRetailerLayout));

		session.putBoolean("range", true);
		deals = start(GeoFencingLaunchActivity.class);
		assertEquals(5, shown(R.id.masterLayout));
	}

	@Test
	public void searchByNameLocationOrBrandAndCloseShowsAll() {
		login("Returning visitor");
		setLocation(19.0760, 72.8777);
		deals = start(GeoFencingLaunchActivity.class);
		shown(R.id.masterLayout);
		SearchView search = (SearchView) deals.findViewById(R.id.searchBar);
		search.setQuery("fruit", true);
		assertEquals(1, shown(R.id.masterLayout));
		search.setQuery("kurla", true);
		assertEquals(1, shown(R.id.masterLayout));
		search.setQuery("style hub", true);
		assertEquals(2, shown(R.id.masterLayout));
		deals.onClose();
		assertEquals(4, shown(R.id.masterLayout));

		deals.findViewById(R.id.voices).performClick();
		Intent voice = shadowOf(deals).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		shadowOf(deals).receiveResult(voice, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("shoes", "shows"))));
		assertEquals("shoes", search.getQuery().toString());
	}

	@Test
	public void retailerTapKeepsTheStripAndDealTapOpensItsDetails() {
		login("Returning visitor");
		setLocation(19.0760, 72.8777);
		deals = start(GeoFencingLaunchActivity.class);
		LinearLayout retailers = (LinearLayout) deals.findViewById(R.id.masterRetailerLayout);
		shown(R.id.masterLayout);
		retailers.getChildAt(0).performClick();
		assertEquals(4, shown(R.id.masterLayout));
		assertEquals(2, retailers.getChildCount());

		((LinearLayout) deals.findViewById(R.id.masterLayout)).getChildAt(0).findViewById(R.id.deal_image).performClick();
		Intent tapped = nextStarted();
		DetailGeoFenceDeal detail = start(DetailGeoFenceDeal.class, tapped);
		assertEquals("Vegetables 20% off", ((TextView) detail.findViewById(R.id.deal_name)).getText().toString());
		assertEquals("Andheri", ((TextView) detail.findViewById(R.id.deal_location)).getText().toString());
		assertEquals("0.5 km", ((TextView) detail.findViewById(R.id.deal_distance)).getText().toString());
		assertEquals(tapped.getStringExtra("dayDiff"), ((TextView) detail.findViewById(R.id.deal_days)).getText().toString());
		assertEquals(true, tapped.getStringExtra("dayDiff").endsWith(" days"));
		assertEquals("{\"1\":\"1\"}", session.getData("recentViewed"));
	}

	@Test
	public void wishlistWithoutLocationOffersSettingsAndShowsTheEmptyRow() {
		login("Returning visitor");
		WishListDetails wishlist = start(WishListDetails.class);
		assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		LinearLayout rows = (LinearLayout) wishlist.findViewById(R.id.masterLayout);
		assertEquals(1, rows.getChildCount());
		assertEquals(R.id.deal_image, rows.getChildAt(0).findViewById(R.id.deal_image).getId());
	}
}
