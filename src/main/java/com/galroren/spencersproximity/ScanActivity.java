/*
 * Ranges nearby beacons and turns them into a grid of store offers backed by a local database.
 * onResume binds the BeaconManager, which calls back onBeaconServiceConnect; that method installs
 * the notifiers and starts ranging. Each ranging callback removes stored beacons that are no
 * longer seen. For each unknown beacon closer than 3 m it then launches a server fetch whose
 * results are stored and shown, and for each known beacon it may update the store_id and udid
 * preferences. The need_hit flag, shared by the callback and the fetch task, keeps a new pass from
 * starting while an earlier one is still pending. For new visitors a countdown, saved across
 * pauses, shows a one-time offer dialog.
 */
package com.galroren.spencersproximity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvinex.socket.support.PostData;
import com.norvinex.utils.BeaconData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends HeaderMenuClasss implements
        BeaconConsumer {
    protected static final String TAG = "ScanActivity";
    /**
     * Distance cut-off in the units of Beacon.getDistance(), which AltBeacon reports in metres. It
     * gates server fetches for unknown beacons and is also the starting bound when picking the
     * nearest known beacon.
     */
    public static final double MINIMUM_DISTANCE_TO_DETECT_BEACON = 3.0d;
    private ProgressBar bgProgress;
    GridView offers;
    OfferViewAdapter mAdapter;
    private BeaconManager beaconManager;
    private static final int REQUEST_ENABLE_BT = 100;
    /**
     * Pass gate: set false when a ranging pass starts processing, and set true again when the
     * pass's last beacon is handled inline or by the fetch task started for it.
     */
    boolean need_hit = true;
    ArrayList<BeaconData> al_offers = new ArrayList<BeaconData>();
    DBHelper db;
    int no_of_beacons;
    SessionManager pref;
    MyCountDownTimer countDownTimer;
    RelativeLayout offer_bg;
    /**
     * 10 * 60 * 1000 = 600000 ms; this is only the default used when no remaining time has been
     * saved under "timer".
     */
    final long WAIT_BEFORE_FIRST_OFFER = 10 * 60 * 1000; // 10 minutes
    CustomAnalyticsData analyticsData;
    /**
     * Maps a beacon's Bluetooth address to an object holding "appearTime" in epoch ms;
     * beaconVisitStat reads and rewrites it to compute dwell time.
     */
    private JSONObject scanPeriod = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity1);
        showHeader("Store Offers", this);
        offers = (GridView) findViewById(R.id.gv_offers);
        offer_bg = (RelativeLayout) findViewById(R.id.ll_offer_bg);
        bgProgress = (ProgressBar) findViewById(R.id.progress);
        pref = new SessionManager(this);
        mAdapter = new OfferViewAdapter(this, al_offers);
        offers.setAdapter(mAdapter);

        beaconManager = BeaconManager.getInstanceForApplication(this);
        db = new DBHelper(this);
        analyticsData = new CustomAnalyticsData(
                getApplicationContext(), db, getApplication());
        // The overlay is posted to the main thread 2000 ms after creation, so the layout is
        // already in place when it appears.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showOverLay("storeoffer");
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //display first time offer after 10 minutes one time in app life time
        if (pref.getData("type").equalsIgnoreCase("New visitor") && !pref.getBoolean("not_first_time")) {
            // The timer resumes from the saved remaining time. For example, if onPause stored
            // 240000, the dialog appears 240 s after this resume. The 1000 ms tick keeps
            // mmillisUntilFinished current to within a second.
            countDownTimer = new MyCountDownTimer(pref.getLong("timer", WAIT_BEFORE_FIRST_OFFER), 1000);
            countDownTimer.start();
        }

        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Binding makes the service call onBeaconServiceConnect later. Foreground mode applies the
        // scan periods set there.
        beaconManager.bind(this);
        beaconManager.setBackgroundMode(false);
        // With Bluetooth off, the user is asked to enable it; onActivityResult closes the screen
        // if they refuse.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            new PostData().checkNetworkConnection(this, true);
        }
    }

    @Override
    protected void onPause() {
        //Store progress time when user minimizing the app during 10 minutes
        if (pref.getData("type").equalsIgnoreCase("New visitor") && !pref.getBoolean("not_first_time")) {
            // The condition matches the one in onResume, so countDownTimer was created there. The
            // remaining time from the last tick is saved so the next onResume continues from it
            // rather than from 10 minutes.
            pref.putLong("timer", mmillisUntilFinished);
            countDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled Bluetooth request is acted on; on RESULT_OK nothing else is needed
        // because the manager was already bound in onResume.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(ScanActivity.this, "Bluetooth should be ON to use this app.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        // Monitoring callbacks only log; offers are driven entirely by the range notifier.
        beaconManager.setMonitorNotifier(new MonitorNotifier() {

            public void didEnterRegion(Region region) {
                Log.i(TAG, "I just saw a beacon for the first time!");

            }

            public void didExitRegion(Region region) {
                Log.i(TAG, "I no longer see a beacon");

            }

            public void didDetermineStateForRegion(int state, Region region) {
                Log.i(TAG, "I have just switched from seeing/not seeing beacons: "
                        + state);
            }

        });

        beaconManager.setRangeNotifier(new RangeNotifier() {

            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

                //remove already saved beacons that are out of range
                boolean removed = db.removeOutOfRegionBeacons(beacons);
                if (removed) refreshOffers();

                // A callback with no beacons, or one that arrives while need_hit is false, does
                // nothing beyond the pruning above.
                if (beacons.size() > 0 && need_hit) {

                    System.out.println(beacons.size());
                    need_hit = false;
                    no_of_beacons = beacons.size();
                    ArrayList<Beacon> al = new ArrayList<Beacon>();
                    al.addAll(beacons);

                    Log.i(TAG, al.toString());
                    // Only a known beacon strictly closer than every earlier qualifying one
                    // updates the prefs. For example, with distances 2.5, 1.0 and 1.8 in that
                    // order, updates happen at 2.5 and 1.0; 1.8 is skipped, so the values from the
                    // 1.0 m beacon remain.
                    double minimum_beacon_distance = MINIMUM_DISTANCE_TO_DETECT_BEACON;
                    for (int i = 0; i < al.size(); i++) {

                        //Unknown beacons
                        System.out.println(db.existBeacon(al.get(i)));
                        if (!db.existBeacon(al.get(i))) {

                            // The key format is uuid|major|minor. It is used without the "uuid: "
                            // prefix as device_id, as the server query parameter and as the
                            // deviceCode of placeholder records.
                            String tmp = "uuid: " + al.get(i).getId1().toUuid()
                                    + "|" + al.get(i).getId2()
                                    .toInt() + "|"
                                    + al.get(i).getId3().toInt();
                            System.out.println(tmp);
                            System.out.println("distance: "
                                    + al.get(i).getDistance());

                            // Because of short-circuiting, the network check runs only for beacons
                            // already under the distance cut-off.
                            if (al.get(i).getDistance() < MINIMUM_DISTANCE_TO_DETECT_BEACON &&
                                    new PostData().checkNetworkConnection(
                                            ScanActivity.this, false)) {

                                // The pass size and this beacon's index are passed on so the task
                                // can reopen need_hit when the last beacon's fetch completes.
                                FetchBackServerData objFetch = new FetchBackServerData(al.get(i), al.size(), i);
                                objFetch.execute();
                            } else {
                                // A skipped last beacon reopens the gate at once, even if a fetch
                                // for an earlier beacon in this pass is still running.
                                if (i == al.size() - 1) {
                                    need_hit = true;
                                }
                            }
                        } else {

                            //Exist beacons
                            Beacon beacon = al.get(i);
                            if (beacon.getDistance() < minimum_beacon_distance) {
                                minimum_beacon_distance = beacon.getDistance();
                                String device_id = beacon.getId1().toUuid() + "|" +
                                        beacon.getId2().toInt() + "|" +
                                        beacon.getId3().toInt();

                                ArrayList<HashMap<String, String>> gaList =
                                        db.getAnalyticsBeaconData(device_id);
                                // "&blank" is the id given to store-only records with no offer
                                // (see FetchStoreDataNoOffer). Those beacons never set store_id or
                                // udid, nor do beacons whose offers are all subscribed or ignored.
                                if (!gaList.isEmpty() && !gaList.get(0)
                                        .get("offerId")
                                        .equals("&blank")) {
                                    pref.putData("store_id", gaList.get(0)
                                            .get("storeCode"));
                                    pref.putData("udid",
                                            beacon.getId1().toUuid()
                                                    .toString());
                                }
                            }
                            // A known beacon in last position also reopens the gate, whether or
                            // not it was near enough to update the prefs.
                            if (i == al.size() - 1) {
                                need_hit = true;
                            }

                        }
                    }

                    // Runs after every processed pass, so the grid reflects the pruning and any
                    // synchronous changes even when no fetch was started.
                    refreshOffers();
                }
            }

        });

        //Add region monitoring with dummy values
        try {
            // With a 5000 ms scan and a 10000 ms pause, ranging callbacks arrive roughly every 15
            // s while in foreground mode.
            beaconManager.setForegroundScanPeriod(5000);
            beaconManager.setForegroundBetweenScanPeriod(10000);
            // Regions with all identifiers null match any beacon; the strings only name the
            // regions.
            beaconManager
                    .startMonitoringBeaconsInRegion(new Region(
                            "12330", null, null, null));
            beaconManager.startRangingBeaconsInRegion(new Region("12332",
                    null, null, null));
        } catch (RemoteException e) {
        }
    }

    /**
     * Callers include the ranging callback on a background thread and task completions, so all
     * view work is moved to the UI thread. The list is reloaded from the database, the count badge
     * is updated, and the empty-state background and spinner are toggled. The vibration and sound
     * run on every refresh that finds at least one offer, not only when a new offer arrives.
     */
    private void refreshOffers() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                al_offers = db.getAllOfferProductsDB(al_offers);
                mAdapter.notifyDataSetChanged();
                setCountVal(al_offers.size());

                //Add background image when no offer displayed
                if (al_offers.size() == 0) {
                    offer_bg.setBackgroundResource(R.drawable.offer_bg);
                    bgProgress.setVisibility(View.VISIBLE);
                } else {    // vibrate and sound when display offer

                    vibrateDevice(pref);

                    playSound(pref);
                    offer_bg.setBackgroundResource(0);
                    bgProgress.setVisibility(View.GONE);
                }
            }

            // The player is released either on completion or when any setup step throws. The asset
            // descriptor is closed right after setDataSource, before prepare.
            private void playSound(SessionManager session) {
                if (session.getBoolean("sound")) {
                    MediaPlayer m = new MediaPlayer();
                    m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });

                    try {
                        AssetFileDescriptor descriptor = getAssets().openFd("notification.mp3");
                        m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

                        descriptor.close();

                        m.prepare();
                        m.start();
                    } catch (Exception e) {
                        m.release();
                    }
                }
            }

            private void vibrateDevice(SessionManager session) {
                if (session.getBoolean("vibrate")) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // The vibration lasts 400 ms and happens only when the "vibrate" preference is
                    // true.
                    v.vibrate(400);
                }
            }
        });
    }

    /**
     * Each task has its own copy of size, decremented once in onPostExecute and compared with
     * current_pos. For example, in a pass of 3 beacons, the task for index 1 gets 3→2 ≠ 1 and does
     * nothing, while the task for index 2 gets 3→2 == 2 and reopens need_hit. Only the fetch for
     * the last index reopens the gate.
     */
    class FetchBackServerData extends AsyncTask<String, String, String> {
        Beacon beacon;
        int size, current_pos;
        String responseData;

        public FetchBackServerData(Beacon beacon, int size, int i) {
            this.beacon = beacon;
            this.size = size;
            this.current_pos = i;
        }

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> args = new ArrayList<NameValuePair>();

            args.add(new BasicNameValuePair("beaconUUID", beacon.getId1()
                    .toUuid()
                    + "|"
                    + beacon.getId2().toInt()
                    + "|"
                    + beacon.getId3().toInt()));
            // Make a GET request on the given URL to fetch the response
            responseData = jsonParser.makeHttpRequest(Constant.BASE_URL_Live + "fetchBeaconOfferByUUID", "GET", args);
            Log.i("DATA", String.valueOf(responseData));

            return responseData;

        }

        @Override
        protected void onPostExecute(String result) {
            // The field is checked instead of result; both hold the same value because
            // doInBackground returns the field.
            if (responseData == null) {
                Log.e(TAG, "Server is not responding!");
            } else if (responseData.equals("[]")) {
                Log.i("SERVER DATA NOT FOUND", "NO DATA FOUND");
                FetchStoreDataNoOffer fs = new FetchStoreDataNoOffer(beacon);
                fs.execute("");
            } else {
                try {

                    // Each array element becomes one BeaconData. A missing key anywhere throws
                    // JSONException, which drops the whole batch, so nothing is inserted.
                    // storeCode and deviceCode keep the values of the last element.
                    JSONArray campaignOffers = new JSONArray(responseData);
                    String storeCode = "";
                    String deviceCode = "";

                    ArrayList<BeaconData> aListOffers = new ArrayList<BeaconData>();
                    for (int i = 0; i < campaignOffers.length(); i++) {
                        BeaconData bd = new BeaconData();

                        JSONObject campaignOffer = campaignOffers
                                .getJSONObject(i);

                        bd.id = campaignOffer.getString("id");

                        bd.campName = campaignOffer.getString("offerProposition");
                        bd.campDes = campaignOffer.getString("skuDesc");
                        bd.offerBimg = campaignOffer.getString("offerLargeImage");
                        bd.offerSimg = campaignOffer.getString("offerSmallImage");
                        bd.dateUpdated = campaignOffer.getString("dateUpdated");
                        bd.price = campaignOffer.getString("mrp");
                        bd.offerDateTo = campaignOffer.getString("toDateForapp");


                        JSONObject catStrFlrBconMapping = campaignOffer.getJSONObject("catStrFlrBconMapping");
                        JSONObject device = catStrFlrBconMapping.getJSONObject("device");
                        bd.deviceCode = device.getString("deviceCode");
                        bd.deviceTitle = device.getString("imeiSerial");
                        deviceCode = bd.deviceCode;

                        JSONObject merchant = campaignOffer.getJSONObject("merchant");
                        bd.merchantCode = merchant.getString("merchantCode");

                        JSONObject merchantStore = catStrFlrBconMapping
                                .getJSONObject("merchantStore");

                        bd.storeCode = merchantStore.getString("code");

                        bd.storeName = merchantStore
                                .getString("name");
                        storeCode = bd.storeCode;

                        bd.merchantName = merchantStore
                                .getString("name");
                        bd.merchantStoreLat = merchantStore
                                .getString("latitude");
                        bd.merchantStoreLon = merchantStore
                                .getString("longitude");
                        bd.zipCode = merchantStore.getString("zip");


                        JSONObject country = merchantStore
                                .getJSONObject("country");

                        bd.countryName = country.getString("countryName");
                        bd.countryCode = country.getString("id");

                        JSONObject state = merchantStore
                                .getJSONObject("state");
                        bd.stateName = state.getString("name");
                        bd.stateCode = state.getString("id");


                        JSONObject city = merchantStore
                                .getJSONObject("city");
                        bd.cityName = city.getString("name");
                        bd.cityCode = city.getString("id");

                        JSONObject floor = catStrFlrBconMapping
                                .getJSONObject("floor");
                        bd.floorCode = floor.getString("code");
                        bd.floorName = floor.getString("name");


                        JSONObject campaign = campaignOffer.getJSONObject("campaign");
                        bd.campCode = campaign.getString("code");
                        bd.campTitle = campaign.getString("title");
                        // This overwrites the value read from "toDateForapp", so the campaign's
                        // offerDateTo is the one stored.
                        bd.offerDateTo = campaign.getString("offerDateTo");
                        aListOffers.add(bd);


                    }
                    try {
                        // Offers are stored before the store visit and analytics calls, so a
                        // failure in the later calls still leaves the offers in the database.
                        db.insertOfferDataToDB(aListOffers);

                        db.storeVisit(storeCode);

                        analyticsData.storeVisit(storeCode, deviceCode, 0);

                        beaconVisitStat(beacon, storeCode);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The refresh and the counter run after null, empty and failed responses too, so
            // reopening need_hit does not depend on the fetch succeeding.
            refreshOffers();
            size--;
            if (size == current_pos) {
                need_hit = true;
            }

        }

    }

    // when No offers for particular store
    class FetchStoreDataNoOffer extends AsyncTask<String, String, String> {
        int size, current_pos;
        String responseData;
        Beacon beacon;

        /**
         * Builds one placeholder record for a beacon that has a store but no offers. It does not
         * refresh the grid or touch need_hit; the parent task did both right after starting this
         * one.
         */
        public FetchStoreDataNoOffer(Beacon beacon) {
            this.beacon = beacon;
        }

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> args = new ArrayList<NameValuePair>();

            args.add(new BasicNameValuePair("beaconUUID", beacon.getId1()
                    .toUuid()
                    + "|"
                    + beacon.getId2().toInt()
                    + "|"
                    + beacon.getId3().toInt()));
            // Make a GET request on the given URL to fetch the response
            responseData = jsonParser.makeHttpRequest(Constant.BASE_URL_Live + "fetchStoreInfoByUUID", "GET", args);
            Log.i("DATA", String.valueOf(responseData));

            return responseData;

        }

        @Override
        protected void onPostExecute(String result) {
            if (responseData == null) {
                Log.e(TAG, "Server is not responding!");
            } else {

                ArrayList<BeaconData> aListOffers = new ArrayList<BeaconData>();
                BeaconData bd = new BeaconData();
                try {


                    // This deviceCode uses the same uuid|major|minor key that the ranging callback
                    // looks up as device_id.
                    bd.deviceCode = beacon.getId1().toUuid() + "|"
                            + beacon.getId2().toInt() + "|"
                            + beacon.getId3().toInt();
                    // The ranging callback compares the record's offerId with this marker to avoid
                    // setting store_id and udid from a beacon without offers.
                    bd.id = "&blank";

                    Calendar c = Calendar.getInstance(Locale.getDefault());
                    // The expiry is one calendar month ahead. Calendar clamps the day of month
                    // when the next month is shorter, and it is stored as Date.toString() text.
                    c.add(Calendar.MONTH, 1);
                    bd.offerDateTo = c.getTime().toString();

                    JSONObject response = new JSONObject(result);

                    bd.storeCode = response.getString("merchantStoreCode");
                    bd.storeName = response.getString("merchantStoreName");

                    bd.merchantName = response.getString("merchantName");

                    bd.merchantCode = response.getString("merchantCode");
                    bd.merchantStoreLat = response.getString("latitude");
                    bd.merchantStoreLon = response.getString("longitude");

                    bd.countryCode = response.getString("countryId");
                    bd.countryName = response.getString("countryName");

                    bd.stateCode = response.getString("stateId");
                    bd.stateName = response.getString("stateName");

                    bd.cityCode = response.getString("cityId");
                    bd.cityName = response.getString("cityName");

                    bd.zipCode = response.getString("zipCode");

                    bd.floorCode = response.getString("floorCode");
                    bd.floorName = response.getString("floorName");

                    bd.deviceTitle = response.getString("sensorTitle");

                    beaconVisitStat(beacon, bd.storeCode);

                    analyticsData.storeVisit(bd.storeCode, bd.deviceCode, 0);

                } catch (JSONException e) {
                } finally {
                    // Because this runs in finally, the record is inserted even when parsing fails
                    // partway. In that case it may hold only deviceCode, id, offerDateTo and
                    // whatever fields were read, and the visit statistics are skipped.
                    aListOffers.add(bd);
                    db.insertOfferDataToDB(aListOffers);
                }

            }

        }
    }

    /**
     * Counts down the wait before the first-time offer; on finish it shows FirstTimeOfferFragment
     * as a dialog.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            FirstTimeOfferFragment dFragment = new FirstTimeOfferFragment();
            dFragment.show(getSupportFragmentManager(), "FirstTimeOfferFragment");
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The remaining time is copied to the activity field each second so onPause can save
            // it.
            mmillisUntilFinished = millisUntilFinished;

        }
    }

    /**
     * Stays 0 until the first tick, so a pause within the first second saves 0.
     */
    long mmillisUntilFinished;

    /**
     * Dwell time is the number of seconds since this method last ran for the same Bluetooth
     * address, using integer division. A stamp set 90500 ms earlier gives 90; the first call for
     * an address finds no entry and reports 0. The stamp is then reset to now. It is kept only in
     * memory for this activity instance.
     */
    private void beaconVisitStat(Beacon beacon, String storeCode) {

        long dwell_time = 0;
        try {
            long apperTime =
                    scanPeriod.getJSONObject(beacon.getBluetoothAddress()).
                            getLong("appearTime");
            dwell_time = (System.currentTimeMillis() - apperTime) / 1000;
        } catch (JSONException e) {
        }

        analyticsData.beaconVisit(storeCode,
                beacon.getId1().toUuid() + "|" +
                        beacon.getId2().toInt() +
                        "|" + beacon.getId3().toInt(), dwell_time);

        JSONObject perBeacon = new JSONObject();

        try {
            perBeacon.put("appearTime", System.currentTimeMillis());
            scanPeriod.put(beacon.getBluetoothAddress(), perBeacon);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the bind in onResume so the beacon service is released when the activity goes
        // away.
        beaconManager.unbind(ScanActivity.this);
    }

}
