/*
 * Launch screen that registers a beacon layout with the app's BeaconManager, picks the server base
 * URL from an optional ip.txt override or the live default, clears the session's store, beacon and
 * merchant ids, and after a delay opens LoginActivity. When the launch intent carries an img path,
 * that image is decoded at reduced size into the logo and the delay grows from 3 to 8 seconds.
 */
package com.galroren.spencersproximity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;

public class SplashActivity extends Activity {

	/**
	 * Static and changed in onNewIntent, so once set to 8000 it stays that way for later splash
	 * instances in the same process.
	 */
	private static int SPLASH_TIME_OUT = 3000;
	private static final String BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
	String applicationPackagenmae = "com.example.proximity";
	private BeaconManager beaconManager;
	SessionManager pref;
	ImageView imgLogo;
	Bundle data;
	private String splashImg;

	@Override
	protected void onNewIntent(Intent intent) {
		data = intent.getExtras();
		// A non-null intent is assumed here; onCreate calls this only when the extras are present.
		splashImg = data.getString("img");

		if (splashImg != null) {
			SPLASH_TIME_OUT = 8000;
			DisplayMetrics metrics = getApplicationContext().getResources()
					.getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			// Screens wider than 480 px decode at half size: 1080x1920 asks for 540x960, while a
			// 480x800 screen keeps its full size.
			if (width > 480) {
				width = width / 2;
				height = height / 2;
			}

			try {
				getBetterImage getBetterImage = new getBetterImage();
				Bitmap bitmapResult = getBetterImage.decodeSampledBitmapFromFile(
						splashImg, width, height);

				if (bitmapResult != null) {
					imgLogo.setImageBitmap(bitmapResult);
				}
			} catch (NullPointerException e) {

			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Configure device for beacon scanning
		beaconManager = BeaconManager.getInstanceForApplication(SplashActivity.this);
		beaconManager.getBeaconParsers().add(
				new BeaconParser().setBeaconLayout(BEACON_LAYOUT));
		pref = new SessionManager(SplashActivity.this);
		String returnIp = readFromFile();
		Log.e("returnIp== ", returnIp);

		// An override such as a value starting with http: gives BASE_URL as that value plus
		// /restServices/; an empty result falls back to both live constants.
		if (returnIp != null && !returnIp.isEmpty()) {
			Constant.SITE_URL = returnIp;
			Constant.BASE_URL = Constant.SITE_URL + "/restServices/";
		} else {
			Constant.SITE_URL = Constant.SITE_URL_Live;
			Constant.BASE_URL = Constant.BASE_URL_Live;

		}

		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		// These are cleared on every launch, so screens that need them find empty values until
		// they are set again.
		pref.putData("store_id", "");
		pref.putData("udid", "");
		pref.putData("merchant_id", "");
		data = getIntent().getExtras();

		// Run the image handling here because onNewIntent is not called for the intent that first
		// starts the activity, and it must come before postDelayed so the longer timeout is used.
		if (data != null) {
			onNewIntent(getIntent());
		}

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// This method will be executed once the timer is over

				Intent i = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(i);
				// close this activity
				finish();
			}

		}, SPLASH_TIME_OUT);
	}

	/* Reads a server address override from ip.txt in this app's folder on external storage */
	protected String readFromFile() {

		// Stays empty when storage can't be read, the file is missing, reading fails or the
		// content lacks http:, so the caller only has to check for empty.
		String ret = "";

		String fileName = "ip.txt";

		if (isExternalStorageReadable()) {

			File ipFile = new File(getExternalFilesDir(null), fileName);

			if (ipFile.exists()) {

				try {
					String loc = getExternalFilesDir(null).toString();

					String originalIPpath = loc + "/" + fileName;
					FileInputStream fileInputStream = new FileInputStream(
							originalIPpath);

					if (fileInputStream != null) {

						InputStreamReader inputStreamReader = new InputStreamReader(
								fileInputStream);

						BufferedReader bufferedReader = new BufferedReader(
								inputStreamReader);

						String receiveString = "";

						StringBuilder stringBuilder = new StringBuilder();

						// Lines are joined with no separator, so a value broken over two lines
						// becomes one string.
						while ((receiveString = bufferedReader.readLine()) != null) {

							stringBuilder.append(receiveString);

						}

						inputStreamReader.close();

						ret = stringBuilder.toString();
					}

					// Content without http: is dropped, so an https-only address does not count as
					// an override.
					if (!ret.contains("http:")) {
						ret = "";
					}

				} catch (FileNotFoundException e) {
					Log.e("File Path === ", "File not found: " + e.toString());
					ret = "";
				} catch (IOException e) {
					Log.e("File Path ==== ",
							"Can not read file: " + e.toString());
					ret = "";
				}

			} else {
				ret = "";
			}
		}
		return ret;
	}

	/* Checks if external storage is available for read */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so that
	 * exception is the false case.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {

		boolean isInstalled = false;
		PackageManager pm = context.getPackageManager();

		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

}
