/*
 * Covers the screens reached from the header and settings: offer search, feedback, the profile
 * update, the settings toggles, the followed stores and the About page. Each test logs in or
 * scans, opens a screen from the header or a settings row, and submits its form. It checks field
 * errors and dialog messages, then the data the test server recorded or the session values the app
 * stored.
 */
package com.galroren.spencersproximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Store search, feedback, profile, settings, stores followed and the About page. */
public class StoreTest extends AppTestBase {

	@Test
	public void searchNeedsABeaconThenListsTheStoreMatches() throws Exception {
		login("Returning visitor");
		SearchOfferActivity search = start(SearchOfferActivity.class);
		SearchView query = (SearchView) search.findViewById(R.id.sv_offer_search);
		// Searching before any beacon has been ranged only shows a toast.
		query.setQuery("rice", true);
		assertEquals("No beacon in range.", ShadowToast.getTextOfLatestToast());

		ScanActivity scan = scanOffers();
		range(beacon(1, 1, 2));
		search = start(SearchOfferActivity.class);
		query = (SearchView) search.findViewById(R.id.sv_offer_search);
		final ListView results = (ListView) search.findViewById(R.id.lv_search);
		// The upper-case query still finds the rice offer; its row shows the offer description.
		query.setQuery("RICE", true);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return results.getAdapter() != null;
			}
		});
		assertEquals(1, results.getAdapter().getCount());
		TextView cell = (TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.tv_result);
		assertEquals("Flat 20% off", cell.getText().toString());
		results.getAdapter().getView(0, null, results).performClick();
		Intent details = nextStarted();
		// A details screen opened from search is tagged with saveData "search". Subscribing from
		// it passes the offer's id as productSku.
		assertEquals("search", details.getStringExtra("saveData"));
		DetailsOffersActivity shown = start(DetailsOffersActivity.class, details);
		assertEquals("Basmati rice 5 kg", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
		click(shown, R.id.bt_subscribe);
		Intent subscribe = nextStarted();
		assertEquals(Subscribe.class.getName(), subscribe.getComponent().getClassName());
		assertEquals("101", subscribe.getStringExtra("productSku"));

		// A query without matches shows "No result found!" as a toast.
		query.setQuery("shirt", true);
		awaitToast("No result found!");
	}

	@Test
	public void feedbackChecksItsFieldsThenSends() throws Exception {
		login("Returning visitor");
		AboutDetails screen = start(AboutDetails.class);
		pickMenu(screen, "Feedback");
		// Feedback needs a current store; without store_id in the session the menu only shows a
		// toast.
		assertEquals("Please visit nearby store to send feedback.", ShadowToast.getTextOfLatestToast());

		session.putData("store_id", "ST01");
		session.putData("merchant_id", "M01");
		pickMenu(screen, "Feedback");
		final Feedback feedback = start(Feedback.class, nextStarted());
		// Fields are checked in order: name, then email format, then feedback text. The later
		// submit without an email reaches the server, so an empty email is accepted.
		click(feedback, R.id.bt_submit);
		assertEquals("Please enter name.", dialogMessage());
		((EditText) feedback.findViewById(R.id.ed_name)).setText("Asha");
		((EditText) feedback.findViewById(R.id.ed_email)).setText("asha@");
		click(feedback, R.id.bt_submit);
		assertEquals("Entered email id is not valid.", dialogMessage());
		((EditText) feedback.findViewById(R.id.ed_email)).setText("asha@example.com");
		click(feedback, R.id.bt_submit);
		assertEquals("Please enter feedback.", dialogMessage());
		((EditText) feedback.findViewById(R.id.ed_feedback)).setText("Fresh & cheap");
		click(feedback, R.id.bt_submit);
		OffersTest.awaitFinishing(feedback);
		assertEquals("Feedback sent successfully.", ShadowToast.getTextOfLatestToast());
		Map<String, List<String>> sent = server.feedback.get(0);
		// The server received the feedback text and the current store id.
		assertEquals("Fresh & cheap", sent.get("text").get(0));
		assertEquals("ST01", sent.get("StoreId").get(0));

		server.stop();
		Feedback again = start(Feedback.class);
		((EditText) again.findViewById(R.id.ed_name)).setText("Asha");
		((EditText) again.findViewById(R.id.ed_feedback)).setText("Again");
		click(again, R.id.bt_submit);
		// With the server down, submitting shows a toast.
		awaitToast("Server is not responding!");
	}

	@Test
	public void profileShowsTheNumberAndUpdatesIt() throws Exception {
		login("Returning visitor");
		AboutDetails screen = start(AboutDetails.class);
		click(screen, R.id.profile);
		final SettingsSubscribe profile = start(SettingsSubscribe.class, nextStarted());
		EditText phone = (EditText) profile.findViewById(R.id.phone);
		// The profile form starts with the stored mobile number and uses the same validation as
		// login.
		assertEquals("555-123-4567", phone.getText().toString());
		phone.setText("");
		click(profile, R.id.upd_btn);
		assertEquals("Mobile number is mandatory", phone.getError().toString());
		phone.setText("55-12");
		click(profile, R.id.upd_btn);
		assertEquals("Invalid mobile number!", phone.getError().toString());
		phone.setText("555-222-3333");
		click(profile, R.id.upd_btn);
		OffersTest.awaitFinishing(profile);
		assertEquals("555-222-3333", session.getData("custMobile"));
		List<NameValuePair> mobile = Arrays.<NameValuePair>asList(new BasicNameValuePair("custMobile", "555-222-3333"));
		// Asking the server directly for the new number returns the same customer id with isNew
		// false, which shows the update reached the server.
		assertEquals("{\"custId\":\"7\",\"isNew\":false}",
				new JSONParser().makeHttpRequest(Constant.BASE_URL + "registerBeaconCustomer", "GET", mobile));
	}

	@Test
	public void settingsTogglesPersistAndRowsOpenTheirScreens() throws Exception {
		login("Returning visitor");
		AboutDetails screen = start(AboutDetails.class);
		pickMenu(screen, "Settings");
		CoreSettings settings = start(CoreSettings.class, nextStarted());
		int[] toggles = { R.id.usernotification, R.id.radius, R.id.sounds, R.id.vibrate };
		// The four toggles store under usernot, range, sound and vibrate. A fresh settings screen
		// reads them back, including sound being turned off again.
		for (int id : toggles) {
			((ToggleButton) settings.findViewById(id)).setChecked(true);
		}
		assertTrue(session.getBoolean("usernot") && session.getBoolean("range") && session.getBoolean("sound") && session.getBoolean("vibrate"));
		((ToggleButton) settings.findViewById(R.id.sounds)).setChecked(false);
		settings = start(CoreSettings.class);
		assertTrue(((ToggleButton) settings.findViewById(R.id.vibrate)).isChecked());
		assertTrue(!((ToggleButton) settings.findViewById(R.id.sounds)).isChecked());

		// The settings rows open the followed-stores screen and the About page.
		click(settings, R.id.storeFollow);
		assertEquals(StoreFollowDetails.class.getName(), nextStarted().getComponent().getClassName());
		click(settings, R.id.abt);
		AboutDetails about = start(AboutDetails.class, nextStarted());
		assertEquals("About Tickto", ((TextView) about.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void storesFollowedListsTheVisitedStores() throws Exception {
		scanOffers();
		StoreFollowDetails follow = start(StoreFollowDetails.class);
		// After one scanned store, the count reads "(1)" and a single store row is listed.
		assertEquals("(1)", ((TextView) follow.findViewById(R.id.noofstore)).getText().toString());
		LinearLayout stores = (LinearLayout) follow.findViewById(R.id.master_store);
		assertEquals(1, stores.getChildCount());
		assertEquals("Spencer's Andheri", ((TextView) stores.getChildAt(0).findViewById(R.id.store_text)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
