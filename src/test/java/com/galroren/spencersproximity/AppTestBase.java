/*
 * Gives each subclass test a fresh server, with both the live and the current Constant addresses
 * pointed at it. It also provides a session, a DBHelper, Bluetooth LE reported as present and
 * enabled, and a fixed RSSI-to-distance rule. The helpers drive the app: await polls a condition
 * while idling the main looper, start builds activities, beacon and range feed fake beacons to the
 * registered notifier, and scanOffers reaches the two-offer grid for beacon 1|1. Tests follow the
 * order log in, start a screen, range, then await.
 */
package com.galroren.spencersproximity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupMenu;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.DistanceCalculator;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import restserver.RestServer;

/**
 * Runs the app against the server replacement of stubs/, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * All fake beacons share this id1, so only major and minor tell them apart.
	 */
	static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

	RestServer server;
	Context context;
	SessionManager session;
	DBHelper db;

	@Before
	public void startServer() throws Exception {
		server = new RestServer(0);
		AppStart.pointAppAt(server);
		// SITE_URL and BASE_URL do not follow the live fields, so they are copied here; otherwise
		// they keep whatever SplashActivity or an earlier test left in them.
		Constant.SITE_URL = Constant.SITE_URL_Live;
		Constant.BASE_URL = Constant.BASE_URL_Live;
		context = RuntimeEnvironment.getApplication();
		session = new SessionManager(context);
		db = new DBHelper(context);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// A beacon's distance in metres is its RSSI over -10 here.
		Beacon.setDistanceCalculator(new DistanceCalculator() {
			public double calculateDistance(int txPower, double rssi) {
				// For example, beacon(1, 1, 2) sets RSSI -20, which reads back as 2.0 metres.
				return -rssi / 10;
			}
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Polls every 10 ms of real time for up to 10 s; each pass also advances the main looper
		// 10 ms of virtual time so that posted callbacks run.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			if (done.call()) {
				return;
			}
		}
		// One last check after the deadline turns a timeout into an assertion failure instead of a
		// silent return.
		assertTrue("timed out", done.call());
	}

	static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts, so a matching toast that was followed by another
				// one never satisfies the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static <T extends Activity> T start(Class<T> screen) {
		// setup runs create, start, postCreate, resume and visible, so the screen is interactive
		// when it is returned.
		return Robolectric.buildActivity(screen).setup().get();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	Intent nextStarted() {
		// Pops the next activity started through the application, so each call consumes one
		// intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	void login(String type) {
		session.putData("custMobile", "555-123-4567");
		session.putData("custId", "7");
		session.putData("type", type);
	}

	static Beacon beacon(int major, int minor, double metres) {
		// The int cast truncates, so 2.05 m becomes RSSI -20. The address embeds major and minor,
		// for example 00:11:22:33:20:10 for beacon(2, 1, ...), so each beacon also differs by
		// address.
		return new Beacon.Builder().setId1(UUID).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
				.setRssi((int) (-metres * 10)).setBluetoothAddress("00:11:22:33:" + major + "0:" + minor + "0").build();
	}

	/** Hands the beacons to the RangeNotifier that ScanActivity registered. */
	static void range(Beacon... beacons) {
		// Works only after a screen has registered a ranging notifier with the application's
		// BeaconManager.
		BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getRangingNotifier()
				.didRangeBeaconsInRegion(Arrays.asList(beacons), new Region("test", null, null, null));
	}

	/** The offers of beacon 1|1 in ScanActivity's grid, as the app fetches them. */
	ScanActivity scanOffers() throws Exception {
		login("Returning visitor");
		ScanActivity scan = start(ScanActivity.class);
		range(beacon(1, 1, 2));
		final GridView grid = (GridView) scan.findViewById(R.id.gv_offers);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		return scan;
	}

	/** Opens the header menu of the screen and picks the item with this title. */
	static void pickMenu(Activity screen, String title) {
		screen.findViewById(R.id.menuButton).performClick();
		// Takes the most recently shown PopupMenu, which the menu button click is expected to have
		// opened.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			if (popup.getMenu().getItem(i).getTitle().equals(title)) {
				// The item is handed straight to the registered click listener rather than tapped
				// on screen.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	void setLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Only the GPS provider gets a fix, and that is the provider GPSTracker tries first.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no AlertDialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}
}
