/*
 * Covers the splash screen, phone-number login and the two other registration paths: the header
 * icons and the location-triggered prompt. Each test drives a screen against the local test server
 * configured by the base class. It waits on background registration through awaitStarted or the
 * base await helpers, then checks the session values that registration writes. The same validation
 * messages, "Mobile number is mandatory" and "Invalid mobile number!", recur on every entry form.
 */
package com.galroren.spencersproximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, login and the two other ways to register. */
public class LoginTest extends AppTestBase {

	@Test
	public void splashReadsIpFileRegistersLayoutAndOpensLoginAfterItsTime() throws Exception {
		AppStart.pointAppAt(server);
		// SITE_URL is overwritten with "unset" so the check below proves the splash screen set it
		// from the address file. BASE_URL is derived from it by appending "/restServices/".
		Constant.SITE_URL = "unset";
		start(SplashActivity.class);
		assertEquals(server.url(), Constant.SITE_URL);
		assertEquals(server.url() + "/restServices/", Constant.BASE_URL);
		List<BeaconParser> parsers = BeaconManager.getInstanceForApplication(context).getBeaconParsers();
		// The layout registered last on the shared BeaconManager must be the app's own one.
		assertEquals("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24", parsers.get(parsers.size() - 1).getLayout());
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// With an image extra whose path does not exist, nothing has started after 3 seconds;
		// login only opens by 8 seconds in total, so this path waits longer.
		start(SplashActivity.class, new Intent(context, SplashActivity.class).putExtra("img", "/no/such.png"));
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loginChecksTheNumberThenRegistersAndOpensScan() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		final EditText phone = (EditText) login.findViewById(R.id.phone);
		click(login, R.id.loginButton);
		// An empty field fails first; a five-digit number fails the pattern.
		assertEquals("Mobile number is mandatory", phone.getError().toString());
		phone.setText("12345");
		click(login, R.id.loginButton);
		assertEquals("Invalid mobile number!", phone.getError().toString());

		phone.setText("555-123-4567");
		click(login, R.id.loginButton);
		awaitStarted(ScanActivity.class);
		// Registration stores the push registration id, the mobile number, the customer id the
		// server returned ("1") and the visitor type.
		assertEquals("YOUR_GCM_SENDER_ID:" + context.getPackageName(), session.getData("registration_id"));
		assertEquals("555-123-4567", session.getData("custMobile"));
		assertEquals("1", session.getData("custId"));
		assertEquals("New visitor", session.getData("type"));

		// Removing the stored mobile keeps the login screen from skipping itself, as it does at
		// the end of this test. The same number then comes back as a "Returning visitor" with the
		// same id.
		session.remove("custMobile");
		login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.phone)).setText("555-123-4567");
		click(login, R.id.loginButton);
		awaitStarted(ScanActivity.class);
		assertEquals("1", session.getData("custId"));
		assertEquals("Returning visitor", session.getData("type"));

		start(LoginActivity.class);
		// With a mobile already in the session, opening the login screen immediately forwards to
		// the scan screen.
		assertEquals(ScanActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void mobileNumberPatternTakesTenDigitsWithOptionalSeparators() {
		LoginActivity login = start(LoginActivity.class);
		EditText phone = (EditText) login.findViewById(R.id.phone);
		// Ten digits with optional '-' or '.' separators in a 3-3-4 grouping pass. Eleven digits,
		// a 3-4-3 grouping and space separators are rejected.
		for (String good : new String[] { "5551234567", "555.123.4567" }) {
			phone.setText(good);
			click(login, R.id.loginButton);
			assertNull(good, phone.getError());
		}
		for (String bad : new String[] { "55512345678", "555-1234-567", "555 123 4567" }) {
			phone.setText(bad);
			click(login, R.id.loginButton);
			assertEquals(bad, "Invalid mobile number!", phone.getError().toString());
		}
	}

	@Test
	public void loginWithoutServerSaysSo() throws Exception {
		server.stop();
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.phone)).setText("5551234567");
		click(login, R.id.loginButton);
		// With the server stopped the toast text ends in "null", and no customer id is saved.
		awaitToast("Server is not responding!null");
		assertNull(session.getData("custId"));
	}

	@Test
	public void headerIconsWithoutCustomerOpenRegistrationAsNewThenLoyal() throws Exception {
		AboutDetails about = start(AboutDetails.class);
		// Without a customer, both header icons open the registration screen instead of scan and
		// profile.
		click(about, R.id.frameNotification);
		assertEquals(NewSubscribeActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(about, R.id.profile);
		assertEquals(NewSubscribeActivity.class.getName(), nextStarted().getComponent().getClassName());

		NewSubscribeActivity subscribe = start(NewSubscribeActivity.class);
		EditText phone = (EditText) subscribe.findViewById(R.id.phone);
		click(subscribe, R.id.sub_btn);
		assertEquals("Mobile number is mandatory", phone.getError().toString());
		phone.setText("555123");
		click(subscribe, R.id.sub_btn);
		assertEquals("Invalid mobile number!", phone.getError().toString());
		phone.setText("555-987-6543");
		click(subscribe, R.id.sub_btn);
		awaitStarted(ScanActivity.class);
		// The first registration of a number is typed "New"; registering it again after the
		// session is wiped is typed "Loyal".
		assertEquals("New", session.getData("type"));

		session.destroy();
		subscribe = start(NewSubscribeActivity.class);
		((EditText) subscribe.findViewById(R.id.phone)).setText("555-987-6543");
		click(subscribe, R.id.sub_btn);
		awaitStarted(ScanActivity.class);
		assertEquals("Loyal", session.getData("type"));
	}

	@Test
	public void phonePromptRepeatsWithTheErrorAndRegisters() throws Exception {
		// A location is needed so the launch screen raises its phone prompt.
		setLocation(19.0760, 72.8777);
		start(GeoFencingLaunchActivity.class);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A rejected submit does not keep the old dialog; a new one is shown carrying the error on
		// its input.
		assertTrue(again != prompt);
		EditText phone = (EditText) again.findViewById(R.id.editTextDialogUserInput);
		assertEquals("Mobile number is mandatory", phone.getError().toString());
		phone.setText("12");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid mobile number!", ((EditText) third.findViewById(R.id.editTextDialogUserInput)).getError().toString());

		// Declining the prompt shows a toast asking the user to register.
		third.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please Register for getting offer details", ShadowToast.getTextOfLatestToast());

		// Reopening the launch screen prompts again, and a valid number registers the customer as
		// "New".
		start(GeoFencingLaunchActivity.class);
		AlertDialog fourth = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) fourth.findViewById(R.id.editTextDialogUserInput)).setText("555-000-1111");
		fourth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitStarted(ScanActivity.class);
		assertEquals("1", session.getData("custId"));
		assertEquals("New", session.getData("type"));
	}

	/**
	 * Polls nextStarted, which consumes intents, until one for the wanted class appears. Intents
	 * for other screens seen meanwhile are discarded. The one-element array lets the anonymous
	 * Callable record the match.
	 */
	void awaitStarted(final Class<?> screen) throws Exception {
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = nextStarted();
				if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
					started[0] = next;
				}
				return started[0] != null;
			}
		});
	}
}
