/*
 * Shows the wishlist screen and tracks which geofenced deals the user has opened. onCreate
 * restores the recentViewed JSON object from SessionManager, and onResume fetches the location and
 * refills masterLayout. The click helpers open a deal's details or share its image. Opening a deal
 * saves the updated recentViewed set back to SessionManager.
 */
package com.galroren.spencersproximity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListDetails extends HeaderMenuClasss
{

    LayoutInflater inflater;
    LinearLayout masterLayout;

    /**
     * Last known position from GPSTracker. When no location is available it keeps its previous
     * value, which is 0.0 at first.
     */
    double lat;
    double lng;

    GPSTracker gps;
    DBHelper db;
    SessionManager pref;

    WishlistManager wishlist;

    /**
     * Set of opened deal ids, each stored as both key and value and saved as text under the
     * recentViewed preference key.
     */
    JSONObject recentViewed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wishlist_details);



        showHeader("My Wishlist", this);

        pref = new SessionManager(appContext);

        /**
         * Loading the gfids stored under the key recentViewed
         */
        if(pref.getData("recentViewed")!=null)
        {
            try {
                // The saved set is checked only on creation. A set of exactly ten keys is replaced
                // by an empty object, so the next opened deal starts a new set, while a set that
                // grew past ten is kept as it is.
                recentViewed = new JSONObject(pref.getData("recentViewed"));


                /**
                 * Resetting the recentViewed array if the 10 Geofenced Deals are reached.
                 */
                if (recentViewed.length() == 10) {
                    recentViewed = new JSONObject();
                }
            }catch (JSONException j)
            {
                j.printStackTrace();
            }
        }else
        {
            recentViewed = new JSONObject();
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        db = new DBHelper(this);

        gps = new GPSTracker(this);

        if(gps.canGetLocation()){

            this.lat = gps.getLatitude();
            this.lng = gps.getLongitude();

        }else{

            gps.showSettingsAlert();

        }

        masterLayout = (LinearLayout) findViewById(R.id.masterLayout);

        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is cleared first, so the child count is zero on every resume and the
        // placeholder row with the no_wi_fo image is the only content added.
        masterLayout.removeAllViews();

        if(masterLayout.getChildCount() == 0) {

            View dealrow = inflater.inflate(R.layout.nogeofencedeal, masterLayout, false);

            ImageView deal_image = (ImageView) dealrow.findViewById(R.id.deal_image);
            deal_image.setImageResource(R.drawable.no_wi_fo);
            masterLayout.addView(dealrow);
        }


    }

    @SuppressLint("SimpleDateFormat")
    private String daysDifference(String date){

        String daysLeft = "";

        SimpleDateFormat myFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");

        // The current time is formatted and parsed back with the same pattern as the target, which
        // drops its milliseconds before the two are subtracted.
        String inputString1 = myFormat.format(new Date());

        Date date1;

        try {
            date1 = myFormat.parse(inputString1);

            Date date2 = myFormat.parse(date);

            long diff = date2.getTime() - date1.getTime();

            // DAYS.convert truncates toward zero: a gap of 36 hours gives "1 DAYS LEFT", and minus
            // 36 hours gives "-1 DAYS LEFT". If parsing fails, the empty string is returned.
            daysLeft = String.valueOf(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)) + " DAYS LEFT";

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return daysLeft;
    }

    /**
     * The click handler opens DetailGeoFenceDeal for the row. It passes distance and totsubs as
     * text and appends " subscribed" to the count.
     */
    private void setOverRideListener( View action, final HashMap<String, String> row, final CharSequence totsubs, final double distance, final String diff) {
        action.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                try {

                    Intent detailsDeal = new Intent(appContext, DetailGeoFenceDeal.class);

                    detailsDeal.putExtra("rowData", row);
                    detailsDeal.putExtra("distance", String.valueOf(distance));
                    detailsDeal.putExtra("dayDiff", diff);
                    detailsDeal.putExtra("totsubs", String.valueOf(totsubs) + " subscribed");

                    // Expects row to contain a gfid entry. The has check keeps each id only once,
                    // and the whole set is saved before the detail screen starts.
                    if(!recentViewed.has(row.get("gfid").toString()))
                    {
                        recentViewed.put(row.get("gfid").toString(), row.get("gfid").toString());
                    }

                    pref.putData("recentViewed", recentViewed.toString());

                    appContext.startActivity(detailsDeal);

                }catch(JSONException j)
                {
                    j.printStackTrace();
                }

            }

        });
    }

    @Override
    protected void onStop(){
        finish();
        super.onStop();
    }

    private void shareDeal( View sharedeal, final String imageuri, final CharSequence charSequence) {
        sharedeal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.setType("image/*");

                Uri uri = Uri.parse(imageuri);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, charSequence);
                appContext.startActivity(shareIntent);
            }
        });
    }

}
