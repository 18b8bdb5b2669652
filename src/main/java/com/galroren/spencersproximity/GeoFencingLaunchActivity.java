/*
 * Shows offers for the device's location, with a search bar and voice input, and signs up a
 * customer by mobile number. Offers load through a fresh LoadOffers task on each resume, on search
 * submit and on search close, each given the shared layouts, inflater, query text and the last
 * lat/lng. While no custId is stored, a number prompt runs this chain: the Play Services check,
 * then GCM registration if no registration id is saved, then the registerBeaconCustomer request. A
 * successful reply saves the customer in SessionManager and moves to ScanActivity. Ph_no, regid
 * and responseData carry state between the prompt and the background tasks.
 */
package com.galroren.spencersproximity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own SearchView for text submit and close, so both events reload offers here.
 */
public class GeoFencingLaunchActivity extends HeaderMenuClasss implements SearchView.OnQueryTextListener,SearchView.OnCloseListener
{

    /**
     * Extras of the launching intent, read in onResume only when a "query" extra is present.
     */
    Bundle content;
    /**
     * Request code for the speech recognizer; onActivityResult matches results against it.
     */
    protected static final int RESULT_SPEECH = 1;
    LinearLayout masterlayout;
    LinearLayout masterRetailerlayout;
    LayoutInflater inflater;
    FrameLayout loaddata;

    GoogleCloudMessaging gcm;
    GPSTracker gps;
    /**
     * GCM registration id, taken from preferences or set by RegisterInBackground, and sent as
     * gcmRegId.
     */
    String regid;
    SessionManager pref;

    /**
     * Set from GPSTracker in onResume; if no location is available they keep earlier values, 0.0
     * on the first resume.
     */
    double lat;
    double lng;

    ImageView wishlist, share;
    private Handler rHandler;
    ScrollView leftScroller;
    /**
     * Static, so the scroll offset is shared by every instance and survives activity recreation;
     * scroller advances it.
     */
    private static int startpoint = 0;

    /**
     * Raw reply of the subscription request, written on the worker thread in doInBackground and
     * read in onPostExecute.
     */
    private String responseData = null;
    private JSONParser jsonParser = new JSONParser();

    /**
     * Number accepted by the prompt, sent as custMobile and saved as custMobile on success.
     */
    String Ph_no = "";

    /**
     * Starts the auto-scroll loop, asks for a number only when no custId is stored, and shows the
     * overlay two seconds later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_geofence_screen);
        showHeader("Today's Offers",this);

        gcm = GoogleCloudMessaging.getInstance(this);
        pref = new SessionManager(this);

        leftScroller = (ScrollView) findViewById(R.id.leftOfferScroller);

        rHandler = new Handler();
        // The scroller reposts itself every 100 ms, so this single post keeps it running.
        rHandler.post(scroller);
        // custId is saved only after a successful subscription, so registered users skip the
        // prompt.
        if (pref.getData("custId") == null)
            getPhonePrompt("");

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showOverLay("geofence");
            }
        }, 2000);

    }



    /**
     * Runs on every return to the foreground, so location, listeners and the offer list are
     * refreshed each time.
     */
    @Override
    protected void onResume()
    {
        super.onResume();


        // Copies a "query" extra from the launching intent into query when one is present.
        if(getIntent().hasExtra("query"))
        {
            content = getIntent().getExtras();
            query = content.getString("query");
        }


        gps = new GPSTracker(this);
        // Check if GPS enabled
        if(gps.canGetLocation())
        {
            lat = gps.getLatitude();
            lng = gps.getLongitude();
        }
        else
        {
            // Can't get active Location bcz GPS or Network is not enabled and ask to enable GPS/Network in settings
            gps.showSettingsAlert();
        }


        // Listeners are bound here rather than in onCreate, so they are set again on each resume.
        searchView = (SearchView) findViewById(R.id.searchBar);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        ImageView voice = (ImageView) findViewById(R.id.voices);
        voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The recognizer's result returns through onActivityResult under RESULT_SPEECH;
                // the catch handles devices with no recognizer app.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
                try {
                    startActivityForResult(intent, RESULT_SPEECH);

                } catch (ActivityNotFoundException a) {
                    Toast msg = Toast.makeText(getApplicationContext(),"Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT);
                    msg.show();
                }
            }
        });


        // The layouts and inflater must be resolved before the task below is built, because it
        // receives them as fields.
        masterlayout = (LinearLayout) findViewById(R.id.masterLayout);
        masterRetailerlayout = (LinearLayout) findViewById(R.id.masterRetailerLayout);
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Load all deals on launch time
        LoadOffers dealObj = new LoadOffers(GeoFencingLaunchActivity.this);

        // The query comes from the search bar's current text, so a fresh launch loads with
        // whatever the bar holds.
        dealObj.masterLayout = masterlayout;
        dealObj.masterRetailerlayout = masterRetailerlayout;
        dealObj.loadData = loaddata;
        dealObj.query = searchView.getQuery().toString();
        dealObj.lat = lat;
        dealObj.lng = lng;
        dealObj.layoutInflater = inflater;
        dealObj.appContext = GeoFencingLaunchActivity.this;

        // An AsyncTask can run only once, which is why each reload builds a new LoadOffers.
        dealObj.execute();

    }


    /**
     * Handles only speech results; other request codes fall through the switch without effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case RESULT_SPEECH: {
                if (resultCode == RESULT_OK && requestCode == RESULT_SPEECH)
                {
                    if (data != null) {
                        ArrayList<String> text = data .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Takes the first entry of EXTRA_RESULTS, the recognizer's top match.
                        String voiceResult = text.get(0);
                        Log.e("voiceResult",voiceResult);

                        // False puts the text in the bar without submitting it, so the user must
                        // still submit to search.
                        searchView.setQuery(voiceResult, false);

                    } else {
                        Log.e("voiceResult","No DATA");
                    }
                }

                break;
            }

        }

    }

    /**
     * Returning false leaves typing to the SearchView; offers reload only on submit or close.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Reloads offers for the submitted text; returning false lets the SearchView apply its default
     * submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        LoadOffers dealObj = new LoadOffers(GeoFencingLaunchActivity.this);

        dealObj.masterLayout = masterlayout;
        dealObj.masterRetailerlayout = masterRetailerlayout;
        dealObj.loadData = loaddata;
        dealObj.query = query;
        dealObj.lat = lat;
        dealObj.lng = lng;
        dealObj.layoutInflater = inflater;
        dealObj.appContext = GeoFencingLaunchActivity.this;

        dealObj.execute();

        return false;
    }

    /**
     * Passing null as the query reloads the unfiltered list; returning false keeps the
     * SearchView's default clearing and dismissal.
     */
    @Override
    public boolean onClose() {
        // Reload all deals without a query
        LoadOffers dealObj = new LoadOffers(GeoFencingLaunchActivity.this);

        dealObj.masterLayout = masterlayout;
        dealObj.masterRetailerlayout = masterRetailerlayout;
        dealObj.loadData = loaddata;
        dealObj.query = null;
        dealObj.lat = lat;
        dealObj.lng = lng;
        dealObj.layoutInflater = inflater;
        dealObj.appContext = GeoFencingLaunchActivity.this;

        dealObj.execute();

        return false;
    }

    /**
     * Finishes at once instead of using the default back handling.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }



    /**
     * Scrolls leftScroller one pixel every 100 ms and wraps at its height: with a height of 500
     * the offset returns to 0 after 500 runs, about 50 seconds.
     */
    Runnable scroller = new Runnable() {

        @Override
        public void run() {

            leftScroller.smoothScrollTo(0, startpoint);

            // The repost is queued before the offset is incremented, so the next run scrolls to
            // the updated value.
            rHandler.postDelayed(scroller, 100);
            startpoint = startpoint+1;
            if(startpoint == leftScroller.getHeight())
            {
                startpoint = 0;
            }
            Log.e("STATIC POINT", String.valueOf(startpoint) + ">>" + String.valueOf(leftScroller.getChildCount()));
        }
    };

    /**
     * Builds a new non-cancelable number dialog each time; a non-empty msg appears as an error on
     * the field, as when validation fails and the method calls itself again.
     */
    public void getPhonePrompt(String msg)
    {
        LayoutInflater li = LayoutInflater.from(GeoFencingLaunchActivity.this);
        View promptsView = li.inflate(R.layout.prompts, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                GeoFencingLaunchActivity.this);

        // set prompts.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText tosmstext = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        tosmstext.requestFocus();

        if(!msg.equals(""))
            tosmstext.setError(Html.fromHtml("<font color='black'>" + msg + "</font>"));

        // set dialog message
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int id)
                            {
                                // Empty input re-prompts. Otherwise the trimmed text must match
                                // three digits, three digits and four digits, with an optional '-'
                                // or '.' between groups. For example, "555-123-4567" and
                                // "5551234567" pass, but "555 123 4567" fails.
                                if(tosmstext.getText().toString().trim().equals(""))
                                {
                                    getPhonePrompt("Mobile number is mandatory");
                                }
                                else if (!tosmstext.getText().toString().trim().equals("") && !Pattern.matches("\\b\\d{3}[-.]?\\d{3}[-.]?\\d{4}\\b$", tosmstext.getText().toString().trim())) {
                                    getPhonePrompt("Invalid mobile number!");
                                }
                                else
                                {
                                    tosmstext.setError(null);
                                    Ph_no = tosmstext.getText().toString();

                                    Log.e("GCM1", gcm.toString());

                                    // With Play Services present, an empty stored id means
                                    // registering first, and RegisterInBackground then starts
                                    // Subscription. Otherwise Subscription runs at once.
                                    if (checkPlayServices()) {
                                        regid = getRegistrationId();
                                        Log.e("REG ID", regid);
                                        if (regid.isEmpty())
                                        {
                                            RegisterInBackground subs = new RegisterInBackground();
                                            subs.execute();
                                        }
                                        else
                                        {
                                            Subscription subs = new Subscription();
                                            subs.execute();
                                        }
                                    } else {
                                        Log.i("Not Valid play service apk", "No valid Google Play Services APK found.");
                                    }
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener()
                        {
                            // After Cancel the prompt does not return until onCreate runs again.
                            public void onClick(DialogInterface dialog,int id)
                            {
                                dialog.cancel();
                                Toast.makeText(getApplicationContext(), "Please Register for getting offer details", Toast.LENGTH_LONG).show();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Returns true only on SUCCESS. A user-recoverable problem shows Google's error dialog with
     * request code 9000; any other problem finishes the activity. Both failure paths return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.e("Device not supported", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Maps a missing preference to "" so the caller can test with isEmpty.
     */
    private String getRegistrationId()
    {
        String registrationId = pref.getData("registration_id");
        if (registrationId == null) {

            return "";
        }
        return registrationId;
    }

    /**
     * Registers with GCM behind a modal progress dialog, then always hands off to Subscription.
     */
    private class RegisterInBackground extends AsyncTask<String, String, String>
    {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(GeoFencingLaunchActivity.this);
            pDialog.setMessage("Registering with cloud...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params)
        {
            String msg;
            try
            {
                // Recreates the GCM instance if the field is null before registering.
                if(gcm == null)
                {
                    gcm = GoogleCloudMessaging.getInstance(GeoFencingLaunchActivity.this);
                }
                regid = gcm.register("YOUR_GCM_SENDER_ID");
                msg = "Device registered, registration ID=" + regid;

                // Saved only when register returns; on IOException regid keeps the empty string
                // set from getRegistrationId.
                pref.putData("registration_id",regid);
            }
            catch (IOException ex)
            {
                msg = "Error :" + ex.getMessage();
            }

            return msg;
        }

        /**
         * The result message is only logged indirectly; Subscription starts whether or not
         * registration succeeded.
         */
        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            Log.e("RegID",String.valueOf(regid));
            Subscription subs = new Subscription();
            subs.execute();
        }
    }

    /**
     * Sends the device's ANDROID_ID, Ph_no and regid as a GET to registerBeaconCustomer, then acts
     * on the reply.
     */
    private class Subscription extends AsyncTask<String, String, String>
    {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(GeoFencingLaunchActivity.this);
            pDialog.setMessage("Subscribing Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params)
        {
            List<NameValuePair> args = new ArrayList<NameValuePair>();
            // The Android ID is read through the appContext content resolver and sent as
            // mDeviceId.
            String AndroidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.e("Android Id", AndroidId);

            args.add(new BasicNameValuePair("mDeviceId", AndroidId));
            args.add(new BasicNameValuePair("custMobile", Ph_no));
            args.add(new BasicNameValuePair("gcmRegId", regid));

            Log.e("ARGS", args.toString());

            responseData = jsonParser.makeHttpRequest(Constant.BASE_URL + "registerBeaconCustomer", "GET", args);

            Log.e("Responseeeeee",String.valueOf(responseData));
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {

            pDialog.dismiss();

            // A null or "error" reply shows a toast and finishes the activity. An empty reply, or
            // one containing "<html>", is only logged and the screen stays.
            if(responseData!=null && !responseData.equalsIgnoreCase("error"))
            {
                if(!responseData.equalsIgnoreCase("") && !responseData.contains("<html>"))
                {
                    try
                    {
                        // custId arrives as a string and is parsed to int, and isNew picks the
                        // type. For example, {"custId":"42","isNew":false} gives 42 and "Loyal".
                        JSONObject data = new JSONObject(responseData);
                        int custId = Integer.valueOf(data.getString("custId"));
                        String type;
                        if(data.getBoolean("isNew"))
                            type = "New";
                        else
                            type = "Loyal";

                        // A positive id saves mobile, id and type, then opens ScanActivity after
                        // 100 ms and finishes. Zero or negative shows a toast and finishes.
                        if(custId > 0)
                        {
                            pref.putData("custMobile",Ph_no);
                            pref.putData("custId",String.valueOf(custId));
                            pref.putData("type",type);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Intent i = new Intent(GeoFencingLaunchActivity.this,ScanActivity.class);
                                    startActivity(i);
                                    GeoFencingLaunchActivity.this.finish();
                                }
                            }, 100);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Something goes wrong!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    catch (JSONException e)
                    {
                        // On a JSON parse error only the stack trace is printed; the activity
                        // stays open with nothing saved.
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.e("RESPONSE == ", "BLANK" + responseData + " == ");
                }
            }
            else    // Server is not started
            {
                Toast.makeText(getApplicationContext(), "Server is not responding!" + responseData, Toast.LENGTH_SHORT).show();
                finish();
            }

        }

    }

}
