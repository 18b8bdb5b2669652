/*
 * Fills two layouts with nearby deal thumbnails and the brand images of their retailers, read from
 * the local database. The caller sets masterLayout, masterRetailerlayout, layoutInflater, lat and
 * lng, then calls execute; onPreExecute clears the layouts and all building runs on the UI thread
 * 500 ms after onPostExecute. Tapping a deal saves its gfid in the recentViewed preference and
 * opens the detail screen with its distance and days left. Tapping a retailer starts a second
 * LoadOffers in retailer mode, which shows only that brand's deals and keeps the retailer strip in
 * place.
 */
package com.galroren.spencersproximity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background work is empty, so the task is only used to order the clearing and the delayed build
 * on the UI thread.
 */
public class LoadOffers extends AsyncTask<Void, Void, Void> {

	LinearLayout masterLayout;
	LinearLayout masterRetailerlayout;
	DBHelper db;
	Context appContext;
	FrameLayout loadData;
	double lat;
	double lng;
	LayoutInflater layoutInflater;
	JSONObject recentViewed;
	SessionManager pref;
	public String query;
	Animation animFadein;
	private boolean retailer = false;
	private String retailerId;
	WishlistManager wishlist;

	public LoadOffers(Context context) {
		super();
		appContext = context;
		db = new DBHelper(appContext);
		animFadein = AnimationUtils.loadAnimation(appContext, R.anim.fade_in);
		pref = new SessionManager(appContext);
		// recentViewed is kept as a JSON object keyed by gfid; once it reaches ten entries it is
		// replaced with an empty one, so the stored history restarts on the next tap.
		if (pref.getData("recentViewed") != null) {
			try {
				recentViewed = new JSONObject(pref.getData("recentViewed"));
				if (recentViewed.length() == 10) {
					recentViewed = new JSONObject();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			recentViewed = new JSONObject();
		}

	}

	@Override
	protected void onPreExecute() {
		// The retailer strip is cleared only in normal mode, so after a retailer tap the brand row
		// stays visible while the deals below change.
		masterLayout.removeAllViews();
		if (!retailer) {
			masterRetailerlayout.removeAllViews();
		}
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// The build is posted on a Handler made here, so it runs on the thread that called
		// onPostExecute after a 500 ms delay.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				HashSet<String> brandIds = new HashSet<String>();
				ArrayList<HashMap<String, String>> data = null;
				// A non-null query selects the filtered deal lookup; otherwise every deal is read.
				if (query != null) {
					data = db.getAllDeal(query);
				} else {
					data = db.getAllDeal();
				}

				for (int i = 0; i < data.size(); i++) {
					HashMap<String, String> row = data.get(i);
					// In retailer mode only the tapped retailer's deals are listed.
					if (retailer && !row.get("brandid").equals(retailerId)) {
						continue;
					}
					Location locationA = new Location("point A");
					locationA.setLatitude(Double.parseDouble(row.get("latitude")));
					locationA.setLongitude(Double.parseDouble(row.get("longitude")));
					Location locationB = new Location("point B");
					locationB.setLatitude(lat);
					locationB.setLongitude(lng);
					// Location.distanceTo gives metres, so dividing by 1000 gives kilometres; for
					// 12,345 m that is 12.345 km, and the next line floors 1234.5 to 1234 to give
					// 12.34.
					float kilometer = locationA.distanceTo(locationB) / 1000;
					// distance in kilometres, truncated to two decimals
					double distanceLoc = Math.floor(100.0 * kilometer) / 100.0;
					// When the range preference is on, every deal is shown; otherwise only deals
					// under 20 km away are.
					if (pref.getBoolean("range")) {
						View dealrow = layoutInflater.inflate(R.layout.new_offer_grid_image, masterLayout, false);
						ImageView dealImg = (ImageView) dealrow.findViewById(R.id.deal_image);
						String uri = "@drawable/" + row.get("dealimage") + "_small";
						// The thumbnail is looked up by name: dealimage plus "_small" in the
						// drawable resources of this package.
						int imageResource = appContext.getResources().getIdentifier(uri, null, appContext.getPackageName());
						Drawable res = appContext.getResources().getDrawable(imageResource);
						dealImg.startAnimation(animFadein);
						dealImg.setImageDrawable(res);
						brandIds.add(row.get("brandid"));
						setOverRideListener(dealImg, row, distanceLoc, daysDifference(row.get("endson")));
						masterLayout.addView(dealrow);
					} else if (distanceLoc < 20) {
						View dealrow = layoutInflater.inflate(R.layout.new_offer_grid_image, masterLayout, false);
						ImageView dealImg = (ImageView) dealrow.findViewById(R.id.deal_image);
						String uri = "@drawable/" + row.get("dealimage") + "_small";
						int imageResource = appContext.getResources().getIdentifier(uri, null, appContext.getPackageName());
						Drawable res = appContext.getResources().getDrawable(imageResource);
						dealImg.startAnimation(animFadein);
						dealImg.setImageDrawable(res);
						brandIds.add(row.get("brandid"));
						setOverRideListener(dealImg, row, distanceLoc, daysDifference(row.get("endson")));
						masterLayout.addView(dealrow);
					} 
				}
				// In retailer mode the ids come from every retailer in the database, not from the
				// deals just shown.
				if (retailer) {
					brandIds = db.getAllRetailer();
				}
				if (!brandIds.isEmpty()) {
					for (String id : brandIds) {
						
						Log.e("id", id + "");
						ArrayList<HashMap<String, String>> retailData = db.getRetailersDetailsById(id);
						// Only the first matching row is used, so each id is expected to have at
						// least one retailer row.
						HashMap<String, String> row = retailData.get(0);
						View retailrow = layoutInflater.inflate(R.layout.new_retailer_grid_image, masterRetailerlayout, false);
						ImageView retailImg = (ImageView) retailrow.findViewById(R.id.retImage);
						String uri = "@drawable/" + row.get("brandimage");
						int imageResource = appContext.getResources().getIdentifier(uri, null, appContext.getPackageName());
						Drawable res = appContext.getResources().getDrawable(imageResource);
						// In retailer mode rows are built and given tap handlers but are not
						// added, and the fade-in is skipped, since the strip from the normal run
						// is still on screen.
						if (!retailer) {
							retailImg.startAnimation(animFadein);
						}
						retailImg.setImageDrawable(res);
						filterOfferForRetailer(retailrow, id);
						if (!retailer) {
							masterRetailerlayout.addView(retailrow);
						}
					}
				}
				
			}
		}, 500);

		super.onPostExecute(result);

	}

	/**
	 * A tap reruns the load in retailer mode, sharing the layouts and location. query is not
	 * copied, so the rerun lists all of that retailer's deals.
	 */
	protected void filterOfferForRetailer(View retailrow, final String id) {
		retailrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoadOffers retailObj = new LoadOffers(appContext);
				retailObj.masterLayout = masterLayout;
				retailObj.masterRetailerlayout = masterRetailerlayout;
				retailObj.loadData = loadData;
				retailObj.lat=lat;
				retailObj.lng=lng;
				retailObj.layoutInflater = layoutInflater;
				retailObj.appContext = appContext;
				retailObj.retailer = true;
				retailObj.retailerId = id;
				retailObj.execute();
			}
		});

	}

	/**
	 * Returns the whole days from now until date, written as "N days"; the date must use
	 * MM-dd-yyyy HH:mm:ss, and a parse failure returns an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	protected String daysDifference(String date) {
		String daysLeft = "";
		SimpleDateFormat myFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		// Formatting now and parsing it back drops the milliseconds, so both times are compared at
		// whole-second precision.
		String inputString1 = myFormat.format(new Date());
		try {
			Date date1 = myFormat.parse(inputString1);
			Date date2 = myFormat.parse(date);
			long diff = date2.getTime() - date1.getTime();
			// TimeUnit conversion truncates toward zero: 36 hours ahead gives "1 days", and 36
			// hours past gives "-1 days".
			daysLeft =  TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+" days";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return daysLeft;

	}

	/**
	 * Binds a deal thumbnail so a tap opens DetailGeoFenceDeal with the deal's row map, its
	 * distance in kilometres as a string, and the days-left text.
	 */
	protected void setOverRideListener(View action, final HashMap<String, String> row, final double distance, final String diff) {
		action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent detailsDeal = new Intent(appContext, DetailGeoFenceDeal.class);
					detailsDeal.putExtra("rowData", row);
					detailsDeal.putExtra("distance", String.valueOf(distance));
					detailsDeal.putExtra("dayDiff", diff);
					// The gfid is stored as both key and value, so a deal seen again adds no new
					// entry; the whole object is saved on every tap.
					if (!recentViewed.has(row.get("gfid").toString())) {
						recentViewed.put(row.get("gfid").toString(), row.get("gfid").toString());

					}
					pref.putData("recentViewed", recentViewed.toString());
					appContext.startActivity(detailsDeal);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Binds a share action that sends imageuri as a PNG stream with charSequence as text through
	 * the system chooser.
	 */
	protected void shareDeal(View sharedeal, final String imageuri, final CharSequence charSequence) {
		sharedeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				Log.e("share Image", imageuri);
				Uri uri = Uri.parse(imageuri);
				shareIntent.setType("image/png");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.putExtra(Intent.EXTRA_TITLE, "image.png");
				shareIntent.putExtra(Intent.EXTRA_TEXT, charSequence);

				appContext.startActivity(Intent.createChooser(shareIntent, "Share via"));

			}
		});

	}

}
