/*
 * Tests the scan screen: what happens when beacons are ranged at various distances, how offers are
 * fetched, stored and shown, the visit events, and the alerts that follow. Each test logs in or
 * runs scanOffers, feeds readings through the base class range helper, and checks the grid, the
 * database and the server events. The last test checks that the first-time offer's timer only
 * counts time while the screen is resumed.
 */
package com.galroren.spencersproximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The offers of the beacons in range, and the first-time offer. */
public class ScanTest extends AppTestBase {

	@Test
	public void nearBeaconOffersAreFetchedShownAndRecorded() throws Exception {
		// Turning on vibrate and sound makes the scan alert the user when offers arrive.
		session.putBoolean("vibrate", true);
		session.putBoolean("sound", true);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			// Every sound gets a 300 ms duration so the media players can run to completion.
			public ShadowMediaPlayer.MediaInfo get(DataSource sound) {
				return new ShadowMediaPlayer.MediaInfo(300, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			// Collects every player the app creates, so each can be checked for release
			// afterwards.
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		ScanActivity scan = scanOffers();
		GridView grid = (GridView) scan.findViewById(R.id.gv_offers);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Basmati rice 5 kg", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Flat 20% off", ((TextView) cell.findViewById(R.id.tv_des)).getText().toString());
		assertEquals("MRP \u20b9 499", ((TextView) cell.findViewById(R.id.tv_price)).getText().toString());
		assertEquals(View.GONE, scan.findViewById(R.id.progress).getVisibility());
		assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// One store is saved, and the server receives storeVisit before beaconVisit.
		assertEquals(1, db.totalStoreCount());
		awaitEvents(2);
		assertEquals("storeVisit", server.events.get(0).getString("event"));
		assertEquals("beaconVisit", server.events.get(1).getString("event"));
		assertEquals("ST01", server.events.get(1).getString("storeCode"));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// After one idle second the badge shows 2, the number of offers shown for the beacon.
		assertEquals("2", ((TextView) scan.findViewById(R.id.countNotification)).getText().toString());
		assertFalse(players.isEmpty());
		for (MediaPlayer player : players) {
			// Every player must end in END, meaning it was released after playing.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}

		// Ranging the close beacon again records its store code and UUID in the session.
		range(beacon(1, 1, 1.5));
		assertEquals("ST01", session.getData("store_id"));
		assertEquals(UUID, session.getData("udid"));

		// With both offers of beacon 1 subscribed, ranging beacon 2 fetches and stores product
		// "103".
		db.setIsSubscribed("101", "Y");
		db.setIsSubscribed("102", "Y");
		range(beacon(1, 1, 1.5));
		range(beacon(2, 1, 2));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return db.productExist("103");
			}
		});
	}

	@Test
	public void beaconWithoutOffersStoresItsStoreOnly() throws Exception {
		login("Returning visitor");
		start(ScanActivity.class);
		// A beacon whose store has no offers is still saved along with its store's name. Ranging
		// it again leaves store_id unset.
		range(beacon(1, 2, 1));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return db.existBeacon(beacon(1, 2, 1));
			}
		});
		assertEquals("Spencer's Andheri", db.storeData("ST01", "name"));
		range(beacon(1, 2, 1));
		assertNull(session.getData("store_id"));
	}

	@Test
	public void onlyUnknownBeaconsUnderThreeMetresAreFetched() throws Exception {
		login("Returning visitor");
		ScanActivity scan = start(ScanActivity.class);
		// Readings at 3.5 m and exactly 3 m are both ignored, so only beacons closer than 3 m are
		// fetched.
		range(beacon(1, 1, 3.5));
		range(beacon(1, 1, 3));
		// The pause gives any background fetch time to run before the checks prove none happened:
		// no beacon saved, progress still shown and no events sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(db.existBeacon(beacon(1, 1, 3)));
		assertEquals(View.VISIBLE, scan.findViewById(R.id.progress).getVisibility());
		assertEquals(0, server.events.size());
	}

	@Test
	public void offersOfBeaconsOutOfRangeOrGoneAreRemoved() throws Exception {
		ScanActivity scan = scanOffers();
		// At 4 m the beacon's record is deleted and the grid is emptied.
		range(beacon(1, 1, 4));
		assertFalse(db.existBeacon(beacon(1, 1, 1)));
		assertEquals(0, ((GridView) scan.findViewById(R.id.gv_offers)).getAdapter().getCount());

		scan = scanOffers();
		// A reading that no longer includes beacon 1 also deletes its record.
		range(beacon(2, 1, 5));
		assertFalse(db.existBeacon(beacon(1, 1, 1)));
	}

	@Test
	public void bluetoothOffAsksToEnableAndRefusalClosesTheScreen() {
		login("Returning visitor");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ScanActivity scan = start(ScanActivity.class);
		Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// Refusing the Bluetooth request shows a toast and finishes the screen.
		shadowOf(scan).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth should be ON to use this app.", ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void newVisitorGetsTheFirstTimeOfferAfterTenResumedMinutes() {
		login("New visitor");
		ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
		// The timer counts only resumed time: 4 minutes before the pause, nothing during the 30
		// paused minutes, then 5 more, for 9 in all and no fragment. 70 more seconds pass the
		// tenth minute, so the offer appears and not_first_time is stored.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.MINUTES);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("FirstTimeOfferFragment"));
		shadowOf(Looper.getMainLooper()).idleFor(70, TimeUnit.SECONDS);
		FirstTimeOfferFragment offer = (FirstTimeOfferFragment) controller.get().getSupportFragmentManager().findFragmentByTag("FirstTimeOfferFragment");
		assertNotNull(offer);
		assertTrue(session.getBoolean("not_first_time"));
		// The dismiss icon removes the fragment.
		offer.getView().findViewById(R.id.iv_dissmiss).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("FirstTimeOfferFragment"));
	}

	/**
	 * Waits until the server has received at least count events.
	 */
	void awaitEvents(final int count) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.events.size() >= count;
			}
		});
	}
}
