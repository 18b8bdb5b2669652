/*
 * Exercises the header behaviour that every screen gets through HeaderMenuClasss: the popup menu
 * and its items, the header icons, the notification badge, the one-time overlays and the sign-out
 * confirmation. Each test builds a screen with the base class helpers and drives it through clicks
 * or menu picks. It then reads the next started intent, the latest dialog or toast, and the
 * session store to see the effect. Tests that need a known customer call login or scanOffers
 * first, because the menu and the icons change with that state.
 */
package com.galroren.spencersproximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Static pages, the header and its menu, signing out. */
public class HeaderTest extends AppTestBase {

	@Test
	public void menuItemsOpenTheStaticPages() throws Exception {
		// The screen is started logged out, which is enough for the four static-page items checked
		// here.
		AboutDetails screen = start(AboutDetails.class);
		// Each row pairs a menu title with the asset file the opened page must load.
		String[][] pages = { { "About", "about_us.html" }, { "Contact", "contact_us.html" },
				{ "Term of Use", "terms_of_use_new.html" }, { "Privacy", "privacy.html" } };
		for (String[] page : pages) {
			pickMenu(screen, page[0]);
			// The started intent only names a class, so it is resolved by reflection and narrowed
			// to HeaderMenuClasss. That lets one loop start whichever static-page screen the item
			// opened.
			HeaderMenuClasss shown = (HeaderMenuClasss) start(Class.forName(nextStarted().getComponent().getClassName())
					.asSubclass(HeaderMenuClasss.class));
			WebView web = (WebView) shown.findViewById(R.id.staticHtml);
			assertEquals("file:///android_asset/" + page[1], shadowOf(web).getLastLoadedUrl());
			// Opening the asset proves the file the WebView points at is really packaged, because
			// open throws when the name is absent.
			context.getAssets().open(page[1]).close();
		}
	}

	@Test
	public void headerShowsTitleMenusByLoginAndItsButtonsOpenTheirScreens() throws Exception {
		AboutDetails screen = start(AboutDetails.class);
		assertEquals("About Tickto", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		// The hardware menu key reaches the same popup as the menu button; logged out it holds 6
		// items, with Settings first.
		screen.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Menu loggedOut = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertEquals(6, loggedOut.size());
		assertEquals("Settings", loggedOut.getItem(0).getTitle().toString());

		login("Returning visitor");
		screen = start(AboutDetails.class);
		click(screen, R.id.menuButton);
		Menu loggedIn = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		// After login a fresh screen builds the longer menu of 12 items. The index 11 check pins
		// Sign Out as the last item.
		assertEquals(12, loggedIn.size());
		assertEquals("Sign Out", loggedIn.getItem(11).getTitle().toString());
		pickMenu(screen, "Search");
		assertEquals(SearchOfferActivity.class.getName(), nextStarted().getComponent().getClassName());
		pickMenu(screen, "My Wishlist");
		assertEquals(WishListDetails.class.getName(), nextStarted().getComponent().getClassName());

		// When logged in, the logo, notification and profile icons open the launch, scan and
		// profile screens. LoginTest shows that without a customer the last two open registration
		// instead.
		click(screen, R.id.imageLogo);
		assertEquals(GeoFencingLaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(screen, R.id.frameNotification);
		assertEquals(ScanActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(screen, R.id.profile);
		assertEquals(SettingsSubscribe.class.getName(), nextStarted().getComponent().getClassName());

		pickMenu(screen, "Rate The App");
		Intent market = nextStarted();
		// The rate item targets a market URI built from the app's own package name.
		assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());
	}

	@Test
	public void badgeStopsUpdatingOnceItsScreenIsDestroyed() {
		// countVal is static, so it outlives screens and tests; it is set to 0 first so the badge
		// starts at "0".
		HeaderMenuClasss.setCountVal(0);
		ActivityController<AboutDetails> screen = Robolectric.buildActivity(AboutDetails.class).setup();
		TextView badge = (TextView) screen.get().findViewById(R.id.countNotification);
		screen.pause().stop().destroy();
		// Raising the count to 3 and then idling 2 seconds gives any periodic refresh a chance to
		// run. The badge must still read "0", which shows the destroyed screen stopped updating
		// it. The count is reset to 0 afterwards so nothing leaks into other tests.
		HeaderMenuClasss.setCountVal(3);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		HeaderMenuClasss.setCountVal(0);
		assertEquals("0", badge.getText().toString());
	}

	@Test
	public void rateTheAppWithoutAStoreSaysSo() {
		login("Returning visitor");
		// checkActivities(true) makes startActivity throw when no activity resolves the intent,
		// which stands for a device with no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AboutDetails screen = start(AboutDetails.class);
		pickMenu(screen, "Rate The App");
		assertEquals("Unable to find Play Store App", dialogMessage());
		// Confirming the error dialog starts nothing and leaves the logged-in customer id in
		// place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
		assertEquals("7", session.getData("custId"));
	}

	@Test
	public void eachOverlayShowsOnceUntilTapped() throws Exception {
		// Each overlay is tracked by its own session key; the details screen needs a cid extra to
		// open.
		assertOverlayShowsOnce(scanOffers(), "storeoffer");
		setLocation(19.0760, 72.8777);
		assertOverlayShowsOnce(start(GeoFencingLaunchActivity.class), "geofence");
		assertOverlayShowsOnce(start(DetailsOffersActivity.class, new Intent().putExtra("cid", "101")), "detailsoffer");
	}

	/**
	 * Idles 2 seconds because the overlay appears after a delay. Tapping overlayLayout must
	 * dismiss it and store "1" under the overlay's key. After the dialog record is reset, calling
	 * showOverLay again must create no dialog, since the stored flag now suppresses it.
	 */
	void assertOverlayShowsOnce(HeaderMenuClasss screen, String overlay) {
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		shown.findViewById(R.id.overlayLayout).performClick();
		assertFalse(shown.isShowing());
		assertEquals("1", new GlobalSessionManager(context).getData(overlay));
		// Without this reset, getLatestDialog would still return the dismissed overlay, and the
		// null check below would prove nothing.
		ShadowDialog.reset();
		screen.showOverLay(overlay);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void signOutClearsTheSessionAndOffersAfterConfirming() throws Exception {
		ScanActivity scan = scanOffers();
		// The confirmation prompt is shown first; only its positive button leads to the SignOut
		// screen.
		pickMenu(scan, "Sign Out");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to sign out?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SignOut signOut = start(SignOut.class, nextStarted());
		assertEquals("Logged out successfully!", ShadowToast.getTextOfLatestToast());
		// Signing out removes the customer id and deletes the stored beacons, then sends the user
		// to the login screen.
		assertNull(session.getData("custId"));
		assertFalse(db.existBeacon(beacon(1, 1, 1)));
		assertEquals(LoginActivity.class.getName(), shadowOf(signOut).getNextStartedActivity().getComponent().getClassName());
	}
}
