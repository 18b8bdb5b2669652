/*
 * Reads a last known location once, in the constructor, preferring the GPS provider; no location
 * updates are requested afterwards. Callers check canGetLocation before reading the latitude or
 * longitude, and may call showSettingsAlert to let the user open the system location settings.
 */
package com.galroren.spencersproximity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The last known location of the GPS provider, or else of the network provider.
 */
public class GPSTracker {

	private final Context mContext;
	Location location;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getLastKnownLocation returns null when a provider has no fix; a null from both providers
		// leaves location null.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// Dereferences location directly, so this throws NullPointerException whenever
		// canGetLocation is false; the same holds for getLongitude.
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	// Offers the location settings when no location can be read
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext).setTitle("GPS settings")
				.setMessage("GPS is not enabled. Do you want to go to settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
}
