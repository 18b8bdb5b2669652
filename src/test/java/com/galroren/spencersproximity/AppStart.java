/*
 * Runs the app from its launcher activity under Robolectric. pointAppAt writes the server URL into
 * ip.txt in the external files directory and overwrites the live addresses in both Constant and
 * BatchSubscriptionSync; AppTestBase reuses it before every test. The start test builds whichever
 * activity the manifest launches, advances the main looper eight seconds so work the splash posts
 * within that time runs, then builds the activity the splash started and prints its visible texts,
 * field contents and hints.
 */
package com.galroren.spencersproximity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import restserver.RestServer;

/**
 * The start: launches the app in its host, Robolectric, against the server replacement of stubs/
 * on 127.0.0.1, and prints the screen that follows the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Points the app's settings at the server: ip.txt for SplashActivity and the live addresses. */
	static void pointAppAt(RestServer server) throws IOException {
		// Reports external storage as mounted before ip.txt is written into it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileWriter ip = new FileWriter(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ip.txt"));
		ip.write(server.url());
		ip.close();
		// Both classes are set because Constant copied the service fields when it was loaded and
		// would not see a change made only to BatchSubscriptionSync.
		Constant.SITE_URL_Live = BatchSubscriptionSync.SERVICE_SITE_URL = server.url() + "/";
		Constant.BASE_URL_Live = BatchSubscriptionSync.SERVICE_BASE_URL = server.url() + "/restServices/";
		// IMAGE_URL gets no trailing slash, unlike the two addresses above.
		Constant.IMAGE_URL = BatchSubscriptionSync.SERVCE_IMAGE_URL = server.url();
	}

	@Test
	public void start() throws Exception {
		RestServer server = new RestServer(0);
		pointAppAt(server);
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher's class name is resolved by reflection, so the test follows whatever
		// activity the manifest marks as the launcher.
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
		// Null if the splash started nothing within the eight seconds, and the next line then
		// throws.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Server: " + server.url());
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
		server.stop();
	}

	static void printTexts(View view) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText extends TextView, so fields are also caught here and labelled by the instanceof
		// check below.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println((view instanceof EditText ? "  field: " : "  text: ") + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
