/*
 * Keeps the app's local SQLite store for beacon offers, customer subscriptions, geofenced deals
 * with their brands and images, store visits and socket connections, and answers the queries the
 * rest of the app makes against it. Offer rows are written from server lists and keyed by a beacon
 * code of the form id1|id2|id3. They are then filtered by the is_interested and is_subscribed
 * flags and pruned as beacons expire or leave range. Brand, deal and deal-image rows come only
 * from the bundled table_data.json asset, which is loaded whenever those tables are created. Most
 * methods open the database per call, and many close it again before returning.
 */
package com.galroren.spencersproximity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvinex.utils.BeaconData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One helper owns the schema of six tables. SQLiteOpenHelper calls onCreate the first time the
 * file is opened and onUpgrade when the stored version is lower than DATABASE_VERSION. Both paths
 * end in the same CREATE TABLE IF NOT EXISTS statements.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Kept so that readFromfile can reach the app's assets when onCreate or
	 * resetGeoFencingDataBase loads the seed JSON.
	 */
	Context appContext;
	private static final String DATABASE_NAME = "TicktoBeacon.db";
	/**
	 * Raising this number makes the framework call onUpgrade on the next open. That drops and
	 * rebuilds every table except the subscription table.
	 */
	private static final int DATABASE_VERSION = 2;

	String TABLE_BEACON_DATA = "BeaconOfferProductData";
	String CID = "cid";
	String DEVICE_CODE = "device_code";
	String DEVICE_TITLE = "device_title";
	String CAMP_NAME = "camp_name";
	String CAMP_DESC = "camp_desc";
	String CAMP_CODE = "camp_code";
	String CAMP_TITLE = "camp_title";
	/**
	 * Holds the same column name as LATITUDE, and CAMP_LONGITUDE matches LONGITUDE. The beacon
	 * table and the geofence table each get their own column of that name, and each query reads it
	 * from its own table.
	 */
	String CAMP_LATITUDE = "latitude";
	String CAMP_LONGITUDE = "longitude";
	String CAMP_CODE_TITLE = "camp_code_title";
	String CAMP_CODE_DESC = "camp_code_desc";
	/**
	 * Start, end and update times are declared BIGINT. existBeacon and backLogCleanUp compare the
	 * end date with System.currentTimeMillis(), so end dates are read as epoch milliseconds.
	 */
	String CAMP_START_DATE = "camp_start_date";
	String CAMP_END_DATE = "camp_end_date";
	String CAMP_LARGE_IMAGE = "camp_large_image";
	String CAMP_SMALL_IMAGE = "camp_small_image";
	String CAMP_TYPE = "camp_type";
	String CAT_ITEM_TYPE = "cat_item_type";
	String CAT_ITEM_CODE = "cat_item_code";
	String CAMP_OFFER_PRICE = "camp_offer_price";
	String CAMP_MERCHANTCODE = "camp_merchantcode";
	String CAMP_MERCHANTNAME = "camp_merchantname";
	String CAMP_CITY = "camp_city";
	String CAMP_CITY_NAME = "camp_city_name";
	String CAMP_STATE = "camp_state";
	String CAMP_STATE_NAME = "camp_state_name";
	String CAMP_COUNTRY = "camp_country";
	String CAMP_COUNTRY_NAME = "camp_country_name";
	String CAMP_STORECODE = "camp_storecode";
	String CAMP_STORENAME = "camp_storename";
	String CAMP_FLOORCODE = "camp_floorcode";
	String CAMP_FLOORNAME = "camp_floorname";
	String CAMP_CURRENCYCODE = "camp_currencycode";
	String CAMP_UPDATE_TIME = "camp_update_time";
	/**
	 * Defaults to Y on insert. setIsInterested can turn it to N to hide an offer,
	 * getAllIgnoreListProduct lists those rows, and resetIsInterested sets every row back to Y.
	 */
	String IS_INTERESTED = "is_interested";
	/**
	 * Defaults to N. Most offer queries ask for N, so offers already marked through
	 * setIsSubscribed drop out of the lists shown for a beacon.
	 */
	String IS_SUBSCRIBED = "is_subscribed";
	String MERCHANT_LOGO = "merchant_logo";
	String ZIP = "zip";

	// Subscription Data
	String TABLE_BEACON_USER_SUBSCRIBER_DATA = "BeaconOfferSubscriptionData";
	String CUST_ID = "cust_id";
	String REG_DATE = "register_date";
	/**
	 * Starts as N on each subscription row. getAllUnSyncOfferIds returns the cids of a customer's
	 * rows still at N.
	 */
	String IS_SYNC = "is_sync";

	// Deal Brand Data
	String TABLE_BRAND_DATA = "BRANDDATA";
	String BRAND_ID = "brandid";
	String BRAND_NAME = "brandname";
	String IMAGE = "image";
	String BRAND_LAT = "brandlat";
	String BRAND_LON = "brandlon";
	String TABLE_DEAL_IMAGE_DATA = "DEALIMAGEDATA";
	String DEAL_IMAGE_ID = "dealimageid";
	String DEAL_IMAGE_NAME = "imagename";
	String DEAL_INSERTED_DT = "inserteddate";

	// Deal Data
	String TABLE_GEOFENCING_DATA = "GEOFENCINGDATA";
	String GFID = "gfid";
	String DEAL_NAME = "dealname";
	String DEAL_LOCATION = "deallocation";
	String DEAL_STARTS_ON = "dealstartson";
	String DEAL_ENDS_ON = "dealendson";
	String LATITUDE = "latitude";
	String LONGITUDE = "longitude";
	String TOTAL_SUBSCRIBER = "totalsubscriber";

	// Store Visit
	String TABLE_STORE_VISIT_DATA = "STOREVISITDATA";
	String STORE_ID = "storeid";
	String VISIT_TYPE = "visittype";
	String TIME_STAMP = "timestamp";

	// Storewise Socket Connection
	String TABLE_SOCKET_CONNECTED = "SOCKETCONNECTED";
	String DEVICE_NO = "deviceno";
	String STORE_CODE = "storecode";

	/**
	 * Row key of the beacon-offer table. Because it autoincrements, cid carries no unique
	 * constraint in that table and the same cid can sit in several rows. For that reason
	 * localDatabaseInsertUpdate checks productExist before choosing between update and insert.
	 */
	String SEQUENCE = "sequence";
	int syncIntervalTime = 360;

	/**
	 * Registers the file name and version with the framework. The database itself is only created
	 * or upgraded on the first getReadableDatabase or getWritableDatabase call.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		appContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The only key of the beacon-offer table is sequence, so a repeated cid does not count as
		// a conflict for the CONFLICT_IGNORE inserts into it.
		String CREATE_CAMPAIGN_BEACON = "CREATE TABLE IF NOT EXISTS " + TABLE_BEACON_DATA + " (" + CID + " VARCHAR, "
				+ DEVICE_CODE + " VARCHAR, " + DEVICE_TITLE + " VARCHAR, " + SEQUENCE
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + CAMP_TITLE + " VARCHAR," + CAMP_NAME + " VARCHAR, "
				+ CAMP_DESC + " TEXT, " + CAMP_CITY + " TEXT," + CAMP_CITY_NAME + " TEXT," + CAMP_STATE + " TEXT,"
				+ CAMP_STATE_NAME + " TEXT, " + CAMP_COUNTRY + " TEXT, " + CAMP_COUNTRY_NAME + " TEXT,"
				+ CAMP_LATITUDE + " DOUBLE," + CAMP_LONGITUDE + " DOUBLE," + ZIP + " TEXT," + CAMP_LARGE_IMAGE
				+ " VARCHAR, " + CAMP_SMALL_IMAGE + " VARCHAR," + CAMP_CODE + " VARCHAR," + CAMP_CODE_TITLE
				+ " VARCHAR, " + CAMP_CODE_DESC + " TEXT, " + CAMP_START_DATE + " BIGINT, " + CAMP_END_DATE
				+ " BIGINT, " + CAMP_UPDATE_TIME + " BIGINT, " + CAMP_TYPE + " VARCHAR, " + CAMP_MERCHANTCODE
				+ " VARCHAR, " + CAMP_STORECODE + " VARCHAR," + CAMP_STORENAME + " VARCHAR," + CAMP_FLOORCODE
				+ " VARCHAR," + CAMP_FLOORNAME + " VARCHAR," + CAMP_MERCHANTNAME + " VARCHAR," + CAMP_OFFER_PRICE
				+ " VARCHAR," + CAMP_CURRENCYCODE + " VARCHAR," + CAT_ITEM_TYPE + " VARCHAR," + CAT_ITEM_CODE
				+ " VARCHAR," + IS_INTERESTED + " VARCHAR DEFAULT `Y`," + IS_SUBSCRIBED + " VARCHAR DEFAULT `N`,"
				+ MERCHANT_LOGO + " VARCHAR )";
		db.execSQL(CREATE_CAMPAIGN_BEACON);

		// cid is the primary key here, so at most one subscription row exists per offer id.
		// setOfflineSubscribed relies on this through CONFLICT_IGNORE, which leaves the first
		// registration in place when the same offer is subscribed again.
		String CREATE_CUSTOMER_BEACON_SUBSCRIPTION = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_BEACON_USER_SUBSCRIBER_DATA + " (" + CID + " BIGINT NOT NULL PRIMARY KEY, " + DEVICE_CODE
				+ " VARCHAR, " + CAMP_NAME + " VARCHAR, " + CAMP_DESC + " TEXT, " + CAMP_LARGE_IMAGE + " VARCHAR, "
				+ CAMP_SMALL_IMAGE + " VARCHAR," + CAMP_CODE + " VARCHAR," + CAMP_CODE_TITLE + " VARCHAR, "
				+ CAMP_CODE_DESC + " TEXT, " + CAMP_START_DATE + " BIGINT, " + CAMP_END_DATE + " BIGINT, "
				+ CAMP_TYPE + " VARCHAR, " + CAMP_MERCHANTCODE + " VARCHAR, " + CAMP_MERCHANTNAME + " VARCHAR,"
				+ CAMP_OFFER_PRICE + " VARCHAR," + CAMP_CURRENCYCODE + " VARCHAR," + CAT_ITEM_TYPE + " VARCHAR,"
				+ CAT_ITEM_CODE + " VARCHAR," + REG_DATE + " BIGINT, " + CUST_ID + " VARCHAR," + IS_SYNC
				+ " VARCHAR DEFAULT `N`)";
		db.execSQL(CREATE_CUSTOMER_BEACON_SUBSCRIPTION);

		String CREATE_DEAL_BRANDDATA = "CREATE TABLE IF NOT EXISTS " + TABLE_BRAND_DATA + " (" + BRAND_ID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + BRAND_NAME + " VARCHAR," + IMAGE + " VARCHAR,"
				+ BRAND_LAT + " DOUBLE," + BRAND_LON + " DOUBLE)";
		db.execSQL(CREATE_DEAL_BRANDDATA);

		// Each deal points at a brand row, and each deal image points at a deal row, through
		// foreign keys declared with ON DELETE and ON UPDATE CASCADE. The JSON import fills these
		// ids from the row ids returned by its own inserts.
		String CREATE_DEAL_GEOFENCEDATA = "CREATE TABLE IF NOT EXISTS " + TABLE_GEOFENCING_DATA + " (" + GFID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + DEAL_NAME + " VARCHAR," + BRAND_ID
				+ " INTEGER REFERENCES " + TABLE_BRAND_DATA + " (" + BRAND_ID + ") " + "ON DELETE CASCADE ON UPDATE CASCADE,"
				+ DEAL_LOCATION + " VARCHAR," + DEAL_STARTS_ON + " DATETIME," + DEAL_ENDS_ON + " DATETIME," + LATITUDE + " DOUBLE,"
				+ LONGITUDE + " DOUBLE," + TOTAL_SUBSCRIBER + " INTEGER)";
		db.execSQL(CREATE_DEAL_GEOFENCEDATA);

		String CREATE_DEAL_IMAGE_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_DEAL_IMAGE_DATA + " (" + DEAL_IMAGE_ID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + GFID + " INTEGER REFERENCES " + TABLE_GEOFENCING_DATA + " (" + GFID + ") " + "ON DELETE CASCADE ON UPDATE CASCADE," + DEAL_IMAGE_NAME
				+ " VARCHAR," + DEAL_INSERTED_DT + " DATETIME)";
		db.execSQL(CREATE_DEAL_IMAGE_DATA);

		// store id is the primary key, so hasData can only return 0 or 1. Each store has one visit
		// row holding its type and its last timestamp.
		String CREATE_STORE_VISIT_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_STORE_VISIT_DATA + " (" + STORE_ID
				+ " VARCHAR NOT NULL PRIMARY KEY," + VISIT_TYPE + " INTEGER, " + TIME_STAMP + " DATETIME)";
		db.execSQL(CREATE_STORE_VISIT_DATA);

		// There is no primary key, so the same device and store pair can be inserted more than
		// once, and deleteSocket removes every copy.
		String CREATE_SOCKET_CONNECTED = "CREATE TABLE IF NOT EXISTS " + TABLE_SOCKET_CONNECTED + " (" + DEVICE_NO
				+ " VARCHAR NOT NULL," + STORE_CODE + " VARCHAR )";
		db.execSQL(CREATE_SOCKET_CONNECTED);
		// Seeding runs inside the same onCreate call. As far as the JSON parses, every fresh or
		// rebuilt database is filled with the brand, deal and deal-image rows from the asset.
		insertIntoTableFromJson(db);
	}

	/**
	 * Rebuilds only the three deal tables from the asset and leaves offers, subscriptions, visits
	 * and sockets untouched. It closes the database it opened when done.
	 */
	public void resetGeoFencingDataBase() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Dropping first means the import below starts from empty tables, so running this again
		// does not add a second copy of each deal.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BRAND_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCING_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEAL_IMAGE_DATA);

		String CREATE_DEAL_BRANDDATA = "CREATE TABLE IF NOT EXISTS " + TABLE_BRAND_DATA + " (" + BRAND_ID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + BRAND_NAME + " VARCHAR," + IMAGE + " VARCHAR,"
				+ BRAND_LAT + " DOUBLE," + BRAND_LON + " DOUBLE)";
		db.execSQL(CREATE_DEAL_BRANDDATA);

		String CREATE_DEAL_GEOFENCEDATA = "CREATE TABLE IF NOT EXISTS " + TABLE_GEOFENCING_DATA + " (" + GFID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + DEAL_NAME + " VARCHAR," + BRAND_ID
				+ " INTEGER REFERENCES " + TABLE_BRAND_DATA + " (" + BRAND_ID + ") " + "ON DELETE CASCADE ON UPDATE CASCADE,"
				+ DEAL_LOCATION + " VARCHAR," + DEAL_STARTS_ON + " DATETIME," + DEAL_ENDS_ON + " DATETIME," + LATITUDE + " DOUBLE,"
				+ LONGITUDE + " DOUBLE," + TOTAL_SUBSCRIBER + " INTEGER)";
		db.execSQL(CREATE_DEAL_GEOFENCEDATA);

		String CREATE_DEAL_IMAGE_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_DEAL_IMAGE_DATA + " (" + DEAL_IMAGE_ID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + GFID + " INTEGER REFERENCES " + TABLE_GEOFENCING_DATA + " (" + GFID + ") " + "ON DELETE CASCADE ON UPDATE CASCADE," + DEAL_IMAGE_NAME
				+ " VARCHAR," + DEAL_INSERTED_DT + " DATETIME)";
		db.execSQL(CREATE_DEAL_IMAGE_DATA);

		insertIntoTableFromJson(db);
		db.close();
	}

	/**
	 * Walks the asset's item.brand array. For each brand it inserts a brand row, then each entry
	 * of its geofence.item array as a deal tied to that brand's new row id, then the deal's
	 * DEAL_IMAGE_NAME.item.IMAGE as an image row tied to the deal's new row id. A missing key or
	 * wrong type throws JSONException, which ends the whole import at that point, and rows already
	 * inserted stay.
	 */
	private void insertIntoTableFromJson(SQLiteDatabase db) {
		String result = readFromfile("table_data.json");
		try {

			JSONObject rootObject = new JSONObject(result);
			JSONObject object = rootObject.getJSONObject("item");
			//-------------------------------Brand Table-------------------------------------
			JSONArray brand= object.getJSONArray("brand");

			for(int br=0;br<brand.length();br++){
				JSONObject eElement = brand.getJSONObject(br);
				ContentValues _BrandValues = new ContentValues();

				_BrandValues.put(BRAND_NAME, eElement.getString("BRAND_NAME"));
				_BrandValues.put(IMAGE, eElement.getString("IMAGE"));
				// Store coordinates arrive as strings and are put into DOUBLE columns, where
				// SQLite's numeric affinity converts numeric text to a number.
				_BrandValues.put(BRAND_LAT, eElement.getString("STORE_LATITUDE"));
				_BrandValues.put(BRAND_LON, eElement.getString("STORE_LONGITUDE"));

				// The returned row id becomes the brand id of every deal in this brand's geofence
				// list. This links the two tables without relying on ids from the file.
				long brandid = db.insertWithOnConflict(TABLE_BRAND_DATA, null, _BrandValues,
						SQLiteDatabase.CONFLICT_IGNORE);

				//---------------------------------Deal Table-------------------------------------
				JSONObject geofence = eElement.getJSONObject("geofence");
				JSONArray item= geofence.getJSONArray("item");
				for(int i=0;i<item.length();i++)
				{
					JSONObject iElement = item.getJSONObject(i);

					ContentValues _DealValues = new ContentValues();
					_DealValues.put(BRAND_ID, brandid);
					_DealValues.put(DEAL_NAME, iElement.getString("DEAL_NAME"));
					_DealValues.put(DEAL_LOCATION, iElement.getString("DEAL_LOCATION"));
					_DealValues.put(DEAL_STARTS_ON, iElement.getString("DEAL_STARTS_ON"));
					_DealValues.put(DEAL_ENDS_ON, iElement.getString("DEAL_ENDS_ON"));
					_DealValues.put(LATITUDE, iElement.getDouble("LATITUDE"));
					_DealValues.put(LONGITUDE, iElement.getDouble("LONGITUDE"));
					// In the same way, the new deal's row id links its image row, and one image
					// row is inserted per deal.
					long gfid = db.insertWithOnConflict(TABLE_GEOFENCING_DATA, null, _DealValues,
							SQLiteDatabase.CONFLICT_IGNORE);
					//---------------------------------DealImage Table-------------------------------------
					JSONObject dealImage = iElement.getJSONObject("DEAL_IMAGE_NAME");
					JSONObject dealImageValue = dealImage.getJSONObject("item");

					ContentValues _DealImageValues = new ContentValues();
					_DealImageValues.put(GFID, gfid);
					_DealImageValues.put(DEAL_IMAGE_NAME, dealImageValue.getString("IMAGE"));
					// The import time is stored as epoch milliseconds in the DATETIME column.
					_DealImageValues.put(DEAL_INSERTED_DT, System.currentTimeMillis());
					db.insertWithOnConflict(TABLE_DEAL_IMAGE_DATA, null, _DealImageValues,
							SQLiteDatabase.CONFLICT_IGNORE);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an asset file into one string. Lines are appended with no separator, so the result is
	 * the file text without its line breaks. Any failure while opening or reading is swallowed,
	 * and whatever was read so far is returned, possibly nothing.
	 */
	public String readFromfile(String fileName) {
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			fIn = appContext.getResources().getAssets().open(fileName, Context.MODE_WORLD_READABLE);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);
			String line = "";
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			// Closes each reader layer that was created. An exception from one close skips the
			// closes after it.
			try {
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return returnString.toString();
	}

	/**
	 * A version upgrade drops every table except the subscription table and rebuilds through
	 * onCreate. Its IF NOT EXISTS clause leaves subscriptions and their sync flags in place, while
	 * offers, deals, visits and sockets start empty and the asset is imported again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEACON_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BRAND_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCING_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEAL_IMAGE_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE_VISIT_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOCKET_CONNECTED);
		this.onCreate(db);
	}

	/**
	 * Performs the same reset as onUpgrade, but on demand. Subscriptions survive, every other
	 * table is rebuilt, and the deal tables are reseeded from the asset.
	 */
	public void cleanDatabase() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEACON_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BRAND_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCING_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEAL_IMAGE_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE_VISIT_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOCKET_CONNECTED);
		this.onCreate(db);
		db.close();
	}

	/**
	 * Joins the beacon's ids with | into the stored device-code form, e.g. ids A, B, C become
	 * "A|B|C". Only rows with is_interested Y are returned, one map per row. An
	 * IllegalStateException from the cursor stops the walk and returns the maps built so far.
	 */
	public ArrayList<HashMap<String, String>> getAllOfferProducts(Beacon beacon) {
		String deviceCode = beacon.getId1() + "|" + beacon.getId2() + "|" + beacon.getId3();
		ArrayList<HashMap<String, String>> product = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT  * FROM " + TABLE_BEACON_DATA + " WHERE " + DEVICE_CODE + "=? AND " + IS_INTERESTED
				+ "=? ";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { deviceCode, "Y" });
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("productSKU", c.getString(c.getColumnIndex(CID)));
						hm.put("macaddr", c.getString(c.getColumnIndex(DEVICE_CODE)));
						hm.put("storeCode", c.getString(c.getColumnIndex(CAMP_STORECODE)));
						hm.put("title", c.getString(c.getColumnIndex(CAMP_NAME)));
						hm.put("offerId", c.getString(c.getColumnIndex(CAMP_CODE)));
						hm.put("description", c.getString(c.getColumnIndex(CAMP_DESC)));
						hm.put("price", c.getString(c.getColumnIndex(CAMP_OFFER_PRICE)));
						hm.put("currency", c.getString(c.getColumnIndex(CAMP_CURRENCYCODE)));
						hm.put("smallImage", c.getString(c.getColumnIndex(CAMP_SMALL_IMAGE)));
						hm.put("largeImage", c.getString(c.getColumnIndex(CAMP_LARGE_IMAGE)));
						hm.put("merchantCode", c.getString(c.getColumnIndex(CAMP_MERCHANTCODE)));
						hm.put("merchantStore", c.getString(c.getColumnIndex(CAMP_MERCHANTNAME)));
						product.add(hm);
					} while (c.moveToNext());
				}
			} catch (IllegalStateException e) {

			}
			c.close();
		}
		return product;
	}

	/**
	 * Clears the caller's list, refills it in place and returns that same list, so the caller's
	 * reference sees the new contents. The five columns are read by position in the order of the
	 * columns array, so reordering that array changes which field gets which value.
	 */
	public ArrayList<BeaconData> getAllOfferProductsDB(ArrayList<BeaconData> al_offers) {
		String[] columns = { CAMP_SMALL_IMAGE, CID, CAMP_NAME, CAMP_DESC, CAMP_OFFER_PRICE };
		String where_cond = IS_INTERESTED + " = 'Y'";
		al_offers.clear();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TABLE_BEACON_DATA, columns, where_cond, null, null, null, null);
		while (c.moveToNext()) {
			// Rows whose cid is the marker "&blank" are left out of the list.
			if (!c.getString(1).equals("&blank")) {
				BeaconData bd = new BeaconData();
				bd.offerSimg = c.getString(0);
				bd.id = c.getString(1);
				bd.campName = c.getString(2);
				bd.campDes = c.getString(3);
				bd.price = c.getString(4);
				// Prefixes the price and swaps a "Rs." prefix for the rupee sign, e.g. "Rs.499"
				// becomes "MRP ₹ 499".
				bd.price = "MRP " + bd.price.replace("Rs.", "₹ ");
				al_offers.add(bd);
			}
		}
		db.close();
		return al_offers;
	}

	/**
	 * Returns the maps for one cid whose offer is still wanted and unsubscribed. Because cid is
	 * not unique in this table, more than one map can come back. The key set matches what
	 * setOfflineSubscribed reads from its first element.
	 */
	public ArrayList<HashMap<String, String>> getSingleBndlProduct(String CIDSTR) {
		ArrayList<HashMap<String, String>> product = new ArrayList<HashMap<String, String>>();
		String beaconQRY = "SELECT * FROM " + TABLE_BEACON_DATA + " WHERE " + CID + "=? AND " + IS_INTERESTED
				+ "=? AND " + IS_SUBSCRIBED + "=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(beaconQRY, new String[] { CIDSTR, "Y", "N" });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("productSKU", c.getString(c.getColumnIndex(CID)));
					hm.put("macaddr", c.getString(c.getColumnIndex(DEVICE_CODE)));
					hm.put("storeCode", c.getString(c.getColumnIndex(CAMP_STORECODE)));
					hm.put("title", c.getString(c.getColumnIndex(CAMP_NAME)));
					hm.put("offerId", c.getString(c.getColumnIndex(CAMP_CODE)));
					hm.put("description", c.getString(c.getColumnIndex(CAMP_DESC)));
					hm.put("price", c.getString(c.getColumnIndex(CAMP_OFFER_PRICE)));
					hm.put("currency", c.getString(c.getColumnIndex(CAMP_CURRENCYCODE)));
					hm.put("smallImage", c.getString(c.getColumnIndex(CAMP_SMALL_IMAGE)));
					hm.put("largeImage", c.getString(c.getColumnIndex(CAMP_LARGE_IMAGE)));
					hm.put("merchantCode", c.getString(c.getColumnIndex(CAMP_MERCHANTCODE)));
					hm.put("merchantStore", c.getString(c.getColumnIndex(CAMP_MERCHANTNAME)));
					hm.put("itemCode", c.getString(c.getColumnIndex(CAT_ITEM_CODE)));
					hm.put("startDate", c.getString(c.getColumnIndex(CAMP_START_DATE)));
					hm.put("endDate", c.getString(c.getColumnIndex(CAMP_END_DATE)));

					product.add(hm);
				} while (c.moveToNext());
			}
		}
		return product;
	}

	/**
	 * Copies the first map of prdData, in the shape produced by getSingleBndlProduct, into the
	 * subscription table for the given customer, stamped with the current time in milliseconds.
	 * The list must hold at least one map, and only SQLiteConstraintException is caught here.
	 */
	public void setOfflineSubscribed(ArrayList<HashMap<String, String>> prdData, String custid) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			HashMap<String, String> dataVal = prdData.get(0);
			values.put(CID, dataVal.get("productSKU"));
			values.put(CAMP_CODE, dataVal.get("offerId"));
			// The stored device code is lowercased with the default locale, as the offer-insert
			// methods also do.
			values.put(DEVICE_CODE, dataVal.get("macaddr").toLowerCase(Locale.getDefault()));
			values.put(CAMP_NAME, dataVal.get("title"));
			values.put(CAMP_DESC, dataVal.get("description"));
			values.put(CAMP_LARGE_IMAGE, Constant.IMAGE_URL + dataVal.get("largeImage"));
			values.put(CAMP_SMALL_IMAGE, Constant.IMAGE_URL + dataVal.get("smallImage"));
			values.put(CAMP_MERCHANTCODE, dataVal.get("merchantCode"));
			values.put(CAMP_MERCHANTNAME, dataVal.get("merchantStore"));
			values.put(CAMP_CURRENCYCODE, dataVal.get("currency"));
			values.put(CAMP_OFFER_PRICE, dataVal.get("price"));
			values.put(CAT_ITEM_CODE, dataVal.get("itemCode"));
			values.put(CAMP_START_DATE, dataVal.get("startDate"));
			values.put(CAMP_END_DATE, dataVal.get("endDate"));
			values.put(CUST_ID, custid);
			values.put(REG_DATE, System.currentTimeMillis());
			// Because cid is this table's primary key, a second subscription to the same offer is
			// skipped rather than overwriting the first.
			db.insertWithOnConflict(TABLE_BEACON_USER_SUBSCRIBER_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			db.close();
		} catch (SQLiteConstraintException e) {
			Log.e("SQLEXCEPTION", e.getMessage());
		}
	}

	/**
	 * Removes every offer row with this cid, since the cid may appear in several rows.
	 */
	public void deleteProductBySku(String prdSku) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BEACON_DATA, CID + " = ?", new String[] { prdSku });
		db.close();
	}

	/**
	 * Removes the subscription row for this cid, whichever customer it belongs to.
	 */
	public void deleteUserChoiceBySku(String prdSku) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BEACON_USER_SUBSCRIBER_DATA, CID + " = ?", new String[] { prdSku });
		db.close();
	}

	/**
	 * Returns true when at least one offer row has this cid. The loop only sets the flag, so the
	 * answer depends solely on whether moveToFirst succeeds.
	 */
	Boolean productExist(String PRDSKU) {
		boolean exist = false;
		String selectQuery = "SELECT * FROM " + TABLE_BEACON_DATA + " WHERE " + CID + "=? ";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c1 = db.rawQuery(selectQuery, new String[] { PRDSKU });
		if (c1 != null) {
			if (c1.moveToFirst()) {
				do {
					exist = true;
				} while (c1.moveToNext());
			}
			c1.close();
		}
		return exist;
	}

	/**
	 * Returns the is_subscribed value of the first row with this cid, or N when no row matches.
	 */
	String getIsSubscribed(String PRDSKU) {
		String exist = "N";
		String selectQuery = "SELECT " + IS_SUBSCRIBED + " FROM " + TABLE_BEACON_DATA + " WHERE " + CID + "=? ";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c1 = db.rawQuery(selectQuery, new String[] { PRDSKU });
		if (c1 != null) {
			if (c1.moveToFirst()) {
				exist = c1.getString(0);
			}
		}
		return exist;
	}

	/**
	 * Lists offers marked not interested (is_interested N). It fills the same BeaconData fields as
	 * getAllSubscribedListProduct.
	 */
	public ArrayList<BeaconData> getAllIgnoreListProduct() {
		ArrayList<BeaconData> product = new ArrayList<BeaconData>();
		String selectQuery = "SELECT  * FROM " + TABLE_BEACON_DATA + " WHERE " + IS_INTERESTED + "=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { "N" });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					BeaconData bd = new BeaconData();
					bd.cid = c.getString(c.getColumnIndex(CID));
					bd.deviceCode = c.getString(c.getColumnIndex(DEVICE_CODE));
					bd.campName = c.getString(c.getColumnIndex(CAMP_NAME));
					bd.campCode = c.getString(c.getColumnIndex(CAMP_CODE));
					bd.campDes = c.getString(c.getColumnIndex(CAMP_DESC));
					bd.price = c.getString(c.getColumnIndex(CAMP_OFFER_PRICE));
					bd.offerSimg = c.getString(c.getColumnIndex(CAMP_SMALL_IMAGE));
					bd.offerBimg = c.getString(c.getColumnIndex(CAMP_LARGE_IMAGE));
					bd.merchantCode = c.getString(c.getColumnIndex(CAMP_MERCHANTCODE));
					bd.merchantName = c.getString(c.getColumnIndex(CAMP_MERCHANTNAME));
					product.add(bd);
				} while (c.moveToNext());
			}
		}
		return product;
	}

	/**
	 * Lists offers whose is_subscribed flag is Y, whatever their is_interested value.
	 */
	public ArrayList<BeaconData> getAllSubscribedListProduct() {
		ArrayList<BeaconData> product = new ArrayList<BeaconData>();
		String selectQuery = "SELECT  * FROM " + TABLE_BEACON_DATA + " WHERE " + IS_SUBSCRIBED + "=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { "Y" });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					BeaconData bd = new BeaconData();
					bd.cid = c.getString(c.getColumnIndex(CID));
					bd.deviceCode = c.getString(c.getColumnIndex(DEVICE_CODE));
					bd.campName = c.getString(c.getColumnIndex(CAMP_NAME));
					bd.campCode = c.getString(c.getColumnIndex(CAMP_CODE));
					bd.campDes = c.getString(c.getColumnIndex(CAMP_DESC));
					bd.price = c.getString(c.getColumnIndex(CAMP_OFFER_PRICE));
					bd.offerSimg = c.getString(c.getColumnIndex(CAMP_SMALL_IMAGE));
					bd.offerBimg = c.getString(c.getColumnIndex(CAMP_LARGE_IMAGE));
					bd.merchantCode = c.getString(c.getColumnIndex(CAMP_MERCHANTCODE));
					bd.merchantName = c.getString(c.getColumnIndex(CAMP_MERCHANTNAME));
					product.add(bd);
				} while (c.moveToNext());
			}
		}
		return product;
	}

	/**
	 * Works like getAllOfferProducts but also requires is_subscribed N. It fills a shorter map
	 * without the store, offer id or merchant keys.
	 */
	public ArrayList<HashMap<String, String>> getBndlProduct(Beacon beacon) {
		String deviceCode = beacon.getId1() + "|" + beacon.getId2() + "|" + beacon.getId3();
		ArrayList<HashMap<String, String>> product = new ArrayList<HashMap<String, String>>();
		String beaconQRY = "SELECT * FROM " + TABLE_BEACON_DATA + " WHERE " + DEVICE_CODE + "=? AND " + IS_INTERESTED
				+ "=? AND " + IS_SUBSCRIBED + "=?";
		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor c1 = db1.rawQuery(beaconQRY, new String[] { deviceCode, "Y", "N" });
		if (c1 != null) {
			if (c1.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("productSKU", c1.getString(c1.getColumnIndex(CID)));
					hm.put("macaddr", c1.getString(c1.getColumnIndex(DEVICE_CODE)));
					hm.put("title", c1.getString(c1.getColumnIndex(CAMP_NAME)));
					hm.put("description", c1.getString(c1.getColumnIndex(CAMP_DESC)));
					hm.put("price", c1.getString(c1.getColumnIndex(CAMP_OFFER_PRICE)));
					hm.put("currency", c1.getString(c1.getColumnIndex(CAMP_CURRENCYCODE)));
					hm.put("smallImage", c1.getString(c1.getColumnIndex(CAMP_SMALL_IMAGE)));
					hm.put("largeImage", c1.getString(c1.getColumnIndex(CAMP_LARGE_IMAGE)));
					product.add(hm);
				} while (c1.moveToNext());
			}
		}
		return product;
	}

	/**
	 * Inserts each server map as a new offer row without checking whether its cid is already
	 * stored; localDatabaseInsertUpdate is the method that updates existing cids. A single
	 * ContentValues is reused, and no value carries over between maps because every key is put
	 * again on each pass.
	 */
	void localDatabaseInsert(ArrayList<HashMap<String, String>> aList) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			Log.e("Check db", "database....." + aList.size());
			for (int i = 0; i < aList.size(); i++) {
				values.put(CID, aList.get(i).get("id"));
				values.put(CAMP_CODE, aList.get(i).get("code"));
				// A map without deviceCode throws NullPointerException here, which the
				// SQLiteConstraintException handler does not catch.
				values.put(DEVICE_CODE, aList.get(i).get("deviceCode").toLowerCase(Locale.getDefault()));
				values.put(DEVICE_TITLE, aList.get(i).get("deviceTitle"));
				values.put(CAMP_TITLE, aList.get(i).get("camptitle"));
				values.put(CAMP_NAME, aList.get(i).get("campCatName"));
				values.put(CAMP_DESC, aList.get(i).get("campCatDescription"));
				// Image names are stored as full addresses by prefixing Constant.IMAGE_URL.
				values.put(CAMP_LARGE_IMAGE, Constant.IMAGE_URL + aList.get(i).get("offerLargeImage"));
				values.put(CAMP_SMALL_IMAGE, Constant.IMAGE_URL + aList.get(i).get("offerSmallImage"));
				values.put(CAMP_STORECODE, aList.get(i).get("storeCode"));
				values.put(CAMP_STORENAME, aList.get(i).get("storeName"));
				values.put(CAMP_LATITUDE, aList.get(i).get("latitude"));
				values.put(CAMP_LONGITUDE, aList.get(i).get("longitude"));
				values.put(CAMP_FLOORCODE, aList.get(i).get("floorCode"));
				values.put(CAMP_FLOORNAME, aList.get(i).get("floorName"));
				values.put(ZIP, aList.get(i).get("zip"));
				values.put(CAMP_MERCHANTCODE, aList.get(i).get("merchantCode"));
				values.put(CAMP_MERCHANTNAME, aList.get(i).get("merchantName"));
				values.put(CAMP_CITY, aList.get(i).get("city"));
				values.put(CAMP_CITY_NAME, aList.get(i).get("city_name"));
				values.put(CAMP_STATE, aList.get(i).get("state"));
				values.put(CAMP_STATE_NAME, aList.get(i).get("state_name"));
				values.put(CAMP_COUNTRY, aList.get(i).get("country"));
				values.put(CAMP_COUNTRY_NAME, aList.get(i).get("country_name"));
				values.put(CAMP_CURRENCYCODE, aList.get(i).get("currency"));
				values.put(CAMP_OFFER_PRICE, aList.get(i).get("productsPrice"));
				values.put(CAT_ITEM_CODE, aList.get(i).get("cat_code"));
				values.put(CAMP_START_DATE, aList.get(i).get("offerDateFrom"));
				values.put(CAMP_END_DATE, aList.get(i).get("offerDateTo"));
				values.put(CAMP_UPDATE_TIME, aList.get(i).get("dateUpdated"));
				values.put(MERCHANT_LOGO, aList.get(i).get("merchantLogo"));
				db.insertWithOnConflict(TABLE_BEACON_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.close();
		} catch (SQLiteConstraintException e) {
			Log.e("SQLEXCEPTION", e.getMessage());
		}
	}

	/**
	 * Does the same insert as localDatabaseInsert, but from BeaconData objects. It fills fewer
	 * columns and leaves start date, update time, currency, item code and merchant logo unset. The
	 * reused ContentValues holds no stale value because each pass puts the same keys.
	 */
	void insertOfferDataToDB(ArrayList<BeaconData> aList) {
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			for (int i = 0; i < aList.size(); i++) {
				values.put(CID, aList.get(i).id);
				values.put(CAMP_CODE, aList.get(i).campCode);
				values.put(DEVICE_CODE, aList.get(i).deviceCode.toLowerCase(Locale.getDefault()));
				values.put(DEVICE_TITLE, aList.get(i).deviceTitle);
				values.put(CAMP_TITLE, aList.get(i).campTitle);
				values.put(CAMP_NAME, aList.get(i).campName);
				values.put(CAMP_DESC, aList.get(i).campDes);
				values.put(CAMP_LARGE_IMAGE, Constant.IMAGE_URL + aList.get(i).offerBimg);
				values.put(CAMP_SMALL_IMAGE, Constant.IMAGE_URL + aList.get(i).offerSimg);
				values.put(CAMP_END_DATE, aList.get(i).offerDateTo);
				values.put(CAMP_MERCHANTNAME, aList.get(i).merchantName);
				values.put(CAMP_MERCHANTCODE, aList.get(i).merchantCode);
				values.put(CAMP_LATITUDE, aList.get(i).merchantStoreLat);
				values.put(CAMP_LONGITUDE, aList.get(i).merchantStoreLon);
				values.put(CAMP_STORECODE, aList.get(i).storeCode);
				values.put(CAMP_STORENAME, aList.get(i).storeName);
				values.put(ZIP, aList.get(i).zipCode);
				values.put(CAMP_CITY, aList.get(i).cityCode);
				values.put(CAMP_CITY_NAME, aList.get(i).cityName);
				values.put(CAMP_STATE, aList.get(i).stateCode);
				values.put(CAMP_STATE_NAME, aList.get(i).stateName);
				values.put(CAMP_COUNTRY, aList.get(i).countryCode);
				values.put(CAMP_COUNTRY_NAME, aList.get(i).countryName);
				values.put(CAMP_FLOORCODE, aList.get(i).floorCode);
				values.put(CAMP_FLOORNAME, aList.get(i).floorName);
				values.put(CAMP_OFFER_PRICE, aList.get(i).price);
				db.insertWithOnConflict(TABLE_BEACON_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.close();
		}catch (SQLiteConstraintException data){
			data.printStackTrace();

		}
	}

	/**
	 * Upserts by cid. A fresh ContentValues is built per map without the cid. It either updates
	 * every row that already has that cid, or gets the cid added and is inserted when no row
	 * exists. Example: with cid 101 stored and 102 absent, 101's row is rewritten and a new row
	 * for 102 is added.
	 */
	void localDatabaseInsertUpdate(ArrayList<HashMap<String, String>> aList) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values;
			String cid;
			String filterData;
			for (int i = 0; i < aList.size(); i++) {
				cid = aList.get(i).get("id");
				values = new ContentValues();

				values.put(CAMP_CODE, aList.get(i).get("code"));
				values.put(DEVICE_CODE, aList.get(i).get("deviceCode").toLowerCase(Locale.getDefault()));
				values.put(DEVICE_TITLE, aList.get(i).get("deviceTitle"));
				values.put(CAMP_TITLE, aList.get(i).get("camptitle"));
				values.put(CAMP_NAME, aList.get(i).get("campCatName"));
				values.put(CAMP_DESC, aList.get(i).get("campCatDescription"));
				values.put(CAMP_LARGE_IMAGE, Constant.IMAGE_URL + aList.get(i).get("offerLargeImage"));
				values.put(CAMP_SMALL_IMAGE, Constant.IMAGE_URL + aList.get(i).get("offerSmallImage"));
				values.put(CAMP_STORECODE, aList.get(i).get("storeCode"));
				values.put(CAMP_STORENAME, aList.get(i).get("storeName"));
				values.put(CAMP_NAME, aList.get(i).get("campCatName"));
				values.put(CAMP_LATITUDE, aList.get(i).get("latitude"));
				values.put(CAMP_LONGITUDE, aList.get(i).get("longitude"));
				values.put(ZIP, aList.get(i).get("zip"));
				values.put(CAMP_FLOORCODE, aList.get(i).get("floorCode"));
				values.put(CAMP_FLOORNAME, aList.get(i).get("floorName"));
				values.put(CAMP_MERCHANTCODE, aList.get(i).get("merchantCode"));
				values.put(CAMP_MERCHANTNAME, aList.get(i).get("merchantName"));
				values.put(CAMP_CITY, aList.get(i).get("city"));
				values.put(CAMP_CITY_NAME, aList.get(i).get("city_name"));
				values.put(CAMP_STATE, aList.get(i).get("state"));
				values.put(CAMP_STATE_NAME, aList.get(i).get("state_name"));
				values.put(CAMP_COUNTRY, aList.get(i).get("country"));
				values.put(CAMP_COUNTRY_NAME, aList.get(i).get("country_name"));
				values.put(CAMP_CURRENCYCODE, aList.get(i).get("currency"));
				values.put(CAMP_OFFER_PRICE, aList.get(i).get("productsPrice"));
				values.put(CAT_ITEM_CODE, aList.get(i).get("cat_code"));
				values.put(CAMP_START_DATE, aList.get(i).get("offerDateFrom"));
				values.put(CAMP_END_DATE, aList.get(i).get("offerDateTo"));
				values.put(CAMP_UPDATE_TIME, aList.get(i).get("dateUpdated"));
				values.put(MERCHANT_LOGO, aList.get(i).get("merchantLogo"));

				// if exist UPDATE
				if (productExist(cid)) {
					filterData = CID + " = ?";
					db.update(TABLE_BEACON_DATA, values, filterData, new String[] { cid });

				}
				// if not exist insert to table
				else {
					values.put(CID, cid);
					db.insertWithOnConflict(TABLE_BEACON_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}

			}
			db.close();
		} catch (SQLiteConstraintException e) {
			Log.e("SQLEXCEPTION", e.getMessage());
		}
	}

	/**
	 * Returns true when this beacon has at least one offer whose end date is still in the future.
	 * The current time is written into the SQL as a millisecond number, so rows with a null end
	 * date never match.
	 */
	public Boolean existBeacon(Beacon beacon) {
		boolean exist = false;
		String deviceCode = beacon.getId1() + "|" + beacon.getId2() + "|" + beacon.getId3();
		String selectQuery = "SELECT * FROM " + TABLE_BEACON_DATA + " WHERE " + DEVICE_CODE + "=? AND " + CAMP_END_DATE
				+ " > " + System.currentTimeMillis();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c1 = db.rawQuery(selectQuery, new String[] { deviceCode });
		if (c1 != null) {
			try {
				if (c1.moveToFirst()) {
					do {
						exist = true;
					} while (c1.moveToNext());
				}
			} catch (IllegalStateException e) {
				Log.e("Error Happens", e.getLocalizedMessage());
			}
		}
		return exist;
	}

	/**
	 * Counts offer rows whose device code equals this exact string, with no flag filter.
	 */
	int ProductCount(String macadr) {
		int cnt = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT count(*) FROM " + TABLE_BEACON_DATA + " WHERE " + DEVICE_CODE + "=? ";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { macadr });
		if (cursor != null && cursor.moveToFirst()) {
			cnt = cursor.getInt(0);
		}
		db.close();
		return cnt;
	}

	/**
	 * Sets the flag on every row sharing the cid. val is stored as given, and the queries in this
	 * class test only for Y and N.
	 */
	public void setIsInterested(String cid, String val) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IS_INTERESTED, val);
		String filterData = CID + " = ?";
		db.update(TABLE_BEACON_DATA, values, filterData, new String[] { cid });
		db.close();
	}

	public void setIsSubscribed(String cid, String val) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IS_SUBSCRIBED, val);
		String filterData = CID + " = ?";
		db.update(TABLE_BEACON_DATA, values, filterData, new String[] { cid });
		db.close();
	}

	/**
	 * Turns every offer back to interested, undoing all earlier setIsInterested calls at once.
	 */
	public void resetIsInterested() {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IS_INTERESTED, "Y");
		db.update(TABLE_BEACON_DATA, values, null, null);
		db.close();
	}

	/**
	 * Joins each deal to its image rows. A deal with no image row is left out, and a deal with
	 * several images appears once per image. Coordinates come back as the text of a double, and a
	 * null coordinate reads as 0.0.
	 */
	public ArrayList<HashMap<String, String>> getAllDeal() {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> deal = new ArrayList<>();
		String selectQuery = "SELECT  " + TABLE_GEOFENCING_DATA + ".*," + TABLE_DEAL_IMAGE_DATA + "." + DEAL_IMAGE_NAME
				+ " FROM " + TABLE_GEOFENCING_DATA + " JOIN " + TABLE_DEAL_IMAGE_DATA + " ON " + TABLE_DEAL_IMAGE_DATA
				+ "." + GFID + "=" + TABLE_GEOFENCING_DATA + "." + GFID;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("gfid", c.getString(c.getColumnIndex(GFID)));
					hm.put("dealname", c.getString(c.getColumnIndex(DEAL_NAME)));
					hm.put("brandid", c.getString(c.getColumnIndex(BRAND_ID)));
					hm.put("deallocation", c.getString(c.getColumnIndex(DEAL_LOCATION)));
					hm.put("latitude", String.valueOf(c.getDouble(c.getColumnIndex(LATITUDE))));
					hm.put("longitude", String.valueOf(c.getDouble(c.getColumnIndex(LONGITUDE))));
					hm.put("dealimage", c.getString(c.getColumnIndex(DEAL_IMAGE_NAME)));
					hm.put("startson", c.getString(c.getColumnIndex(DEAL_STARTS_ON)));
					hm.put("endson", c.getString(c.getColumnIndex(DEAL_ENDS_ON)));
					deal.add(hm);
				} while (c.moveToNext());
			}
		}
		return deal;
	}

	/**
	 * Returns beacon offers under the same keys as the geofence deal maps, so callers can show
	 * both through one shape: cid as gfid, merchant code as brandid and the large image as
	 * dealimage. The location joins store name, city, state and country codes with no separator,
	 * and a null part shows as the text "null".
	 */
	public ArrayList<HashMap<String, String>> getDealData() {
		Log.e("hello", "hello");
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> deal = new ArrayList<>();
		String selectQuery = "SELECT *  FROM " + TABLE_BEACON_DATA;
		Cursor c = db.rawQuery(selectQuery, null);
		Log.e("Row", c.getCount() + "");
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("gfid", c.getString(c.getColumnIndex(CID)));
					hm.put("dealname", c.getString(c.getColumnIndex(CAMP_NAME)));
					hm.put("brandid", c.getString(c.getColumnIndex(CAMP_MERCHANTCODE)));
					hm.put("deallocation", c.getString(c.getColumnIndex(CAMP_STORENAME)) + c.getString(c.getColumnIndex(CAMP_CITY))
							+ c.getString(c.getColumnIndex(CAMP_STATE)) + c.getString(c.getColumnIndex(CAMP_COUNTRY)));
					hm.put("latitude", String.valueOf(c.getDouble(c.getColumnIndex(CAMP_LATITUDE))));
					hm.put("longitude", String.valueOf(c.getDouble(c.getColumnIndex(CAMP_LONGITUDE))));
					hm.put("startson", c.getString(c.getColumnIndex(CAMP_START_DATE)));
					hm.put("endson", c.getString(c.getColumnIndex(CAMP_END_DATE)));
					hm.put("dealimage", c.getString(c.getColumnIndex(CAMP_LARGE_IMAGE)));
					deal.add(hm);
				} while (c.moveToNext());
			}
		}
		return deal;
	}

	/**
	 * Uses the same mapping as getDealData() but limited to one cid. The row count is logged after
	 * the loop from the cursor, which is still open.
	 */
	public ArrayList<HashMap<String, String>> getDealData(String cid) {
		Log.e("hello1", "hello1");
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> deal = new ArrayList<>();
		String selectQuery = "SELECT *  FROM " + TABLE_BEACON_DATA + " WHERE " + CID + "=?";
		Cursor c = db.rawQuery(selectQuery, new String[] { cid });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("gfid", c.getString(c.getColumnIndex(CID)));
					hm.put("dealname", c.getString(c.getColumnIndex(CAMP_NAME)));
					hm.put("brandid", c.getString(c.getColumnIndex(CAMP_MERCHANTCODE)));
					hm.put("deallocation", c.getString(c.getColumnIndex(CAMP_STORENAME)) + c.getString(c.getColumnIndex(CAMP_CITY))
							+ c.getString(c.getColumnIndex(CAMP_STATE)) + c.getString(c.getColumnIndex(CAMP_COUNTRY)));
					hm.put("latitude", String.valueOf(c.getDouble(c.getColumnIndex(CAMP_LATITUDE))));
					hm.put("longitude", String.valueOf(c.getDouble(c.getColumnIndex(CAMP_LONGITUDE))));
					hm.put("startson", c.getString(c.getColumnIndex(CAMP_START_DATE)));
					hm.put("endson", c.getString(c.getColumnIndex(CAMP_END_DATE)));
					hm.put("dealimage", c.getString(c.getColumnIndex(CAMP_LARGE_IMAGE)));
					deal.add(hm);
				} while (c.moveToNext());
			}
		}
		Log.e("Row1", c.getCount() + "");
		return deal;
	}

	/**
	 * Finds deals whose name, location or brand name contains the query, by wrapping it as
	 * %query%. SQLite LIKE matches ASCII letters without regard to case, and any % or _ in the
	 * query acts as a wildcard. The inner joins also drop deals that lack an image row or a brand
	 * row.
	 */
	public ArrayList<HashMap<String, String>> getAllDeal(String query) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> deal = new ArrayList<>();
		String selectQuery = "SELECT " + TABLE_GEOFENCING_DATA + ".* ," + TABLE_DEAL_IMAGE_DATA + "." + DEAL_IMAGE_NAME
				+ "," + TABLE_BRAND_DATA + "." + BRAND_NAME + " FROM " + TABLE_GEOFENCING_DATA + " INNER JOIN "
				+ TABLE_DEAL_IMAGE_DATA + " ON " + TABLE_DEAL_IMAGE_DATA + "." + GFID + "=" + TABLE_GEOFENCING_DATA
				+ "." + GFID + " INNER JOIN " + TABLE_BRAND_DATA + " ON " + TABLE_BRAND_DATA + "." + BRAND_ID + "="
				+ TABLE_GEOFENCING_DATA + "." + BRAND_ID + " WHERE (" + TABLE_GEOFENCING_DATA + "." + DEAL_NAME
				+ " LIKE ? OR " + TABLE_GEOFENCING_DATA + "." + DEAL_LOCATION + " LIKE ? OR " + TABLE_BRAND_DATA
				+ "." + BRAND_NAME + " LIKE ?)";
		String pattern = "%" + query + "%";
		Cursor c = db.rawQuery(selectQuery, new String[] { pattern, pattern, pattern });
		Log.e("row count", String.valueOf(c.getCount()));
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("gfid", c.getString(c.getColumnIndex(GFID)));
					hm.put("dealname", c.getString(c.getColumnIndex(DEAL_NAME)));
					hm.put("brandid", c.getString(c.getColumnIndex(BRAND_ID)));
					hm.put("deallocation", c.getString(c.getColumnIndex(DEAL_LOCATION)));
					hm.put("latitude", String.valueOf(c.getDouble(c.getColumnIndex(LATITUDE))));
					hm.put("longitude", String.valueOf(c.getDouble(c.getColumnIndex(LONGITUDE))));
					hm.put("dealimage", c.getString(c.getColumnIndex(DEAL_IMAGE_NAME)));
					hm.put("startson", c.getString(c.getColumnIndex(DEAL_STARTS_ON)));
					hm.put("endson", c.getString(c.getColumnIndex(DEAL_ENDS_ON)));
					deal.add(hm);
				} while (c.moveToNext());
			}
		}
		return deal;
	}

	/**
	 * Returns up to limit deal-and-image pairs in random order. The limit is written directly into
	 * the SQL text.
	 */
	public ArrayList<HashMap<String, String>> getAllHotDeal(int limit) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> deal = new ArrayList<>();
		String selectQuery = "SELECT  " + TABLE_GEOFENCING_DATA + ".*," + TABLE_DEAL_IMAGE_DATA + "." + DEAL_IMAGE_NAME
				+ " FROM " + TABLE_GEOFENCING_DATA + " JOIN " + TABLE_DEAL_IMAGE_DATA + " ON " + TABLE_DEAL_IMAGE_DATA
				+ "." + GFID + "=" + TABLE_GEOFENCING_DATA + "." + GFID + " ORDER BY RANDOM() LIMIT " + limit;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("gfid", c.getString(c.getColumnIndex(GFID)));
					hm.put("dealname", c.getString(c.getColumnIndex(DEAL_NAME)));
					hm.put("brandid", c.getString(c.getColumnIndex(BRAND_ID)));
					hm.put("deallocation", c.getString(c.getColumnIndex(DEAL_LOCATION)));
					hm.put("latitude", String.valueOf(c.getDouble(c.getColumnIndex(LATITUDE))));
					hm.put("longitude", String.valueOf(c.getDouble(c.getColumnIndex(LONGITUDE))));
					hm.put("dealimage", c.getString(c.getColumnIndex(DEAL_IMAGE_NAME)));
					hm.put("startson", c.getString(c.getColumnIndex(DEAL_STARTS_ON)));
					hm.put("endson", c.getString(c.getColumnIndex(DEAL_ENDS_ON)));
					deal.add(hm);
				} while (c.moveToNext());
			}
		}
		return deal;
	}

	/**
	 * Returns up to limit other deals of the same brand in random order, skipping the deal given
	 * by gfid. brandid is unqualified in the WHERE clause, but only the deal table has that column
	 * in this join.
	 */
	public ArrayList<HashMap<String, String>> getAllRelatedDeal(int limit, String gfid, String brandid) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> deal = new ArrayList<>();
		String selectQuery = "SELECT  " + TABLE_GEOFENCING_DATA + ".*," + TABLE_DEAL_IMAGE_DATA + "." + DEAL_IMAGE_NAME
				+ " FROM " + TABLE_GEOFENCING_DATA + " JOIN " + TABLE_DEAL_IMAGE_DATA + " ON " + TABLE_DEAL_IMAGE_DATA
				+ "." + GFID + "=" + TABLE_GEOFENCING_DATA + "." + GFID + " WHERE " + TABLE_GEOFENCING_DATA + "." + GFID
				+ "<> ? AND " + BRAND_ID + "=? ORDER BY RANDOM() LIMIT " + limit;
		Cursor c = db.rawQuery(selectQuery, new String[] { gfid, brandid });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("gfid", c.getString(c.getColumnIndex(GFID)));
					hm.put("dealname", c.getString(c.getColumnIndex(DEAL_NAME)));
					hm.put("deallocation", c.getString(c.getColumnIndex(DEAL_LOCATION)));
					hm.put("brandid", c.getString(c.getColumnIndex(BRAND_ID)));
					hm.put("latitude", String.valueOf(c.getDouble(c.getColumnIndex(LATITUDE))));
					hm.put("longitude", String.valueOf(c.getDouble(c.getColumnIndex(LONGITUDE))));
					hm.put("dealimage", c.getString(c.getColumnIndex(DEAL_IMAGE_NAME)));
					hm.put("startson", c.getString(c.getColumnIndex(DEAL_STARTS_ON)));
					hm.put("endson", c.getString(c.getColumnIndex(DEAL_ENDS_ON)));
					deal.add(hm);
				} while (c.moveToNext());
			}
		}
		return deal;
	}

	/**
	 * Returns the deal with this gfid, one map per image row joined to it, so normally a list of
	 * one.
	 */
	public ArrayList<HashMap<String, String>> getDealDetailsById(String gfid) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> deal = new ArrayList<>();
		String selectQuery = "SELECT  " + TABLE_GEOFENCING_DATA + ".*," + TABLE_DEAL_IMAGE_DATA + "." + DEAL_IMAGE_NAME
				+ " FROM " + TABLE_GEOFENCING_DATA + " JOIN " + TABLE_DEAL_IMAGE_DATA + " ON " + TABLE_DEAL_IMAGE_DATA
				+ "." + GFID + "=" + TABLE_GEOFENCING_DATA + "." + GFID + " WHERE " + TABLE_GEOFENCING_DATA + "." + GFID
				+ "= ?";
		Cursor c = db.rawQuery(selectQuery, new String[] { gfid });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("gfid", c.getString(c.getColumnIndex(GFID)));
					hm.put("dealname", c.getString(c.getColumnIndex(DEAL_NAME)));
					hm.put("deallocation", c.getString(c.getColumnIndex(DEAL_LOCATION)));
					hm.put("brandid", c.getString(c.getColumnIndex(BRAND_ID)));
					hm.put("latitude", String.valueOf(c.getDouble(c.getColumnIndex(LATITUDE))));
					hm.put("longitude", String.valueOf(c.getDouble(c.getColumnIndex(LONGITUDE))));
					hm.put("dealimage", c.getString(c.getColumnIndex(DEAL_IMAGE_NAME)));
					hm.put("startson", c.getString(c.getColumnIndex(DEAL_STARTS_ON)));
					hm.put("endson", c.getString(c.getColumnIndex(DEAL_ENDS_ON)));
					deal.add(hm);
				} while (c.moveToNext());
			}
		}
		return deal;
	}

	/**
	 * Deletes this beacon's offers whose end date has passed, using the current time in
	 * milliseconds. Offers of other beacons are not touched.
	 */
	public void backLogCleanUp(Beacon beacon) {
		String deviceCode = beacon.getId1() + "|" + beacon.getId2() + "|" + beacon.getId3();

		String deleteQuery = "DELETE FROM " + TABLE_BEACON_DATA + " WHERE " + DEVICE_CODE + "=? AND " + CAMP_END_DATE
				+ " < " + System.currentTimeMillis();
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(deleteQuery, new Object[] { deviceCode });
		db.close();
	}

	/**
	 * Collects, as longs, the cids of this customer's subscriptions not yet marked synced. Only
	 * NullPointerException is caught, and in that case the ids gathered so far are returned.
	 */
	public List<Long> getAllUnSyncOfferIds(String cust_id) {
		List<Long> ids = new ArrayList<Long>();
		String selectQuery = "SELECT * FROM " + TABLE_BEACON_USER_SUBSCRIBER_DATA + " WHERE " + CUST_ID + "=? AND "
				+ IS_SYNC + " =? ";
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c1 = db.rawQuery(selectQuery, new String[] { cust_id, "N" });
			if (c1 != null) {
				if (c1.moveToFirst()) {
					do {
						ids.add(c1.getLong(c1.getColumnIndex(CID)));
					} while (c1.moveToNext());
				}
			}
		} catch (NullPointerException e) {
			Log.e("MSG", "MESAGE exception");
		}
		return ids;
	}

	/**
	 * Returns the brand row with this id as at most one map, since brandid is the primary key.
	 * Coordinates are rendered as the text of a double.
	 */
	public ArrayList<HashMap<String, String>> getRetailersDetailsById(String brandid) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<HashMap<String, String>> retail = new ArrayList<>();
		String selectQuery = "SELECT  " + TABLE_BRAND_DATA + ".* FROM " + TABLE_BRAND_DATA + " WHERE "
				+ TABLE_BRAND_DATA + "." + BRAND_ID + "= ?";
		Cursor c = db.rawQuery(selectQuery, new String[] { brandid });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("brandid", c.getString(c.getColumnIndex(BRAND_ID)));
					hm.put("brandname", c.getString(c.getColumnIndex(BRAND_NAME)));
					hm.put("brandimage", c.getString(c.getColumnIndex(IMAGE)));
					hm.put("storelatitude", String.valueOf(c.getDouble(c.getColumnIndex(BRAND_LAT))));
					hm.put("storelongitude", String.valueOf(c.getDouble(c.getColumnIndex(BRAND_LON))));
					retail.add(hm);
				} while (c.moveToNext());
			}
		}
		return retail;
	}

	// All Retailer ID
	public HashSet<String> getAllRetailer() {
		// Brand ids are collected as strings into a HashSet, so no order is kept.
		HashSet<String> retail = new HashSet<>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  " + TABLE_BRAND_DATA + ".* FROM " + TABLE_BRAND_DATA;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					retail.add(c.getString(c.getColumnIndex(BRAND_ID)));
				} while (c.moveToNext());
			}
		}
		return retail;
	}

	// First Store Visit
	public void firtStoreVisit(String storeId) {
		// Adds a New Visitor row with timestamp 0 only when the store has no row, and leaves an
		// existing row as it is. The 0 timestamp makes hasAlreadySent report false for this store
		// until storeVisit records a real time.
		SQLiteDatabase db = this.getWritableDatabase();
		if (hasData(storeId) == 0) {
			ContentValues values = new ContentValues();
			values.put(STORE_ID, storeId);
			values.put(TIME_STAMP, 0);
			values.put(VISIT_TYPE, "New Visitor");
			db.insertWithOnConflict(TABLE_STORE_VISIT_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			Log.e("ACTION", "INSERT");
		}
		db.close();
	}

	// Save record of user
	public void storeVisit(String storeId) {
		// An existing store row becomes Returning Visitor stamped with the current time. A missing
		// one is inserted as New Visitor with timestamp 0, as in firtStoreVisit. So the first call
		// only registers the store, and the second call starts the three-hour window that
		// hasAlreadySent checks.
		SQLiteDatabase db = this.getWritableDatabase();
		if (hasData(storeId) > 0) {
			ContentValues values = new ContentValues();
			values.put(TIME_STAMP, System.currentTimeMillis());
			values.put(VISIT_TYPE, "Returning Visitor");
			String filterData = STORE_ID + " = ?";
			db.update(TABLE_STORE_VISIT_DATA, values, filterData, new String[] { storeId });
			Log.e("ACTION", "UPDATE");
		} else {
			ContentValues values = new ContentValues();
			values.put(STORE_ID, storeId);
			values.put(TIME_STAMP, 0);
			values.put(VISIT_TYPE, "New Visitor");
			db.insertWithOnConflict(TABLE_STORE_VISIT_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			Log.e("ACTION", "INSERT");
		}
		db.close();
	}

	/**
	 * Returns the visit type of the store's row, or the empty string when the store has no row.
	 */
	public String getVisitorType(String storeId){

		String type="";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  "+ TABLE_STORE_VISIT_DATA + ".* FROM " + TABLE_STORE_VISIT_DATA  + " WHERE "
				+ TABLE_STORE_VISIT_DATA+"."+STORE_ID+"=?";
		Cursor c = db.rawQuery(selectQuery, new String[]{storeId});
		if (c != null) {
			if (c.moveToFirst()) {
				do{
					type=c.getString(c.getColumnIndex(VISIT_TYPE));
					Log.e("getVisitorType",type);
				}while (c.moveToNext());
			}
		}
		return type;
	}

	/**
	 * Returns the store name for this store code when title equals "name" in any letter case; any
	 * other title gives the empty string. GROUP BY collapses the store's offers into one row whose
	 * values SQLite takes from one of the grouped rows, so the name comes from one of that store's
	 * offers.
	 */
	public String storeData(String storeId,String title){
		String data="";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  "+ TABLE_BEACON_DATA + ".* FROM " + TABLE_BEACON_DATA  + " WHERE "
				+ TABLE_BEACON_DATA+"."+CAMP_STORECODE+"=? "+
				"GROUP BY "+ TABLE_BEACON_DATA + "." + CAMP_STORECODE;
		Cursor c = db.rawQuery(selectQuery, new String[]{storeId});
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					if(title.equalsIgnoreCase("name")) {
						data = c.getString(c.getColumnIndex(CAMP_STORENAME));
						Log.e("STORE",data);
					}
				}while (c.moveToNext());
			}
		}
		return data;
	}

	/**
	 * Performs the same lookup as storeData but returns the merchant logo column. The result is
	 * null when that row's logo is null, and String.valueOf keeps the log call from receiving
	 * null.
	 */
	public String merchantImage(String storeId,String title){
		String data="";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  "+ TABLE_BEACON_DATA + ".* FROM " + TABLE_BEACON_DATA  + " WHERE "
				+ TABLE_BEACON_DATA+"."+CAMP_STORECODE+"=? "+
				"GROUP BY "+ TABLE_BEACON_DATA + "." + CAMP_STORECODE;
		Cursor c = db.rawQuery(selectQuery, new String[]{storeId});
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					if(title.equalsIgnoreCase("name")) {
						data = c.getString(c.getColumnIndex(MERCHANT_LOGO));
						Log.e("MERCHANT IMAGE",String.valueOf(data));
					}
				}while (c.moveToNext());
			}
		}
		return data;
	}

	/**
	 * Returns true when the store's row was stamped less than 3 hours ago, i.e. within 10,800,000
	 * ms. Example: a stamp one hour old gives a difference of 3,600,000, so true. The 0 written
	 * for a new visitor gives a difference equal to the current time, so false. A store with no
	 * row also gives false.
	 */
	public boolean hasAlreadySent(String storeId){
		boolean hasAlreadySent=false;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  "+ TABLE_STORE_VISIT_DATA + ".* FROM " + TABLE_STORE_VISIT_DATA  + " WHERE "
				+ TABLE_STORE_VISIT_DATA+"."+STORE_ID+"=?";
		Cursor c = db.rawQuery(selectQuery, new String[]{storeId});
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					long timestamp = c.getLong(c.getColumnIndex(TIME_STAMP));
					// 3*60*60*1000 = 3 hours
					if (System.currentTimeMillis() - timestamp < (3 * 60 * 60 * 1000)) {
						hasAlreadySent = true;
						Log.e("ACTION TYPICALLY", c.getString(c.getColumnIndex(VISIT_TYPE)));
					} else {
						Log.e("VISIT TYPE", c.getString(c.getColumnIndex(VISIT_TYPE)));
						Log.e("Difference", String.valueOf((System.currentTimeMillis() - timestamp) / (1000)));
						hasAlreadySent = false;
					}
				}while (c.moveToNext());
			}
		}
		return hasAlreadySent;
	}

	/**
	 * Returns the number of visit rows for the store, which is 0 or 1 given the primary key.
	 * firtStoreVisit and storeVisit branch on this count.
	 */
	public int hasData(String storeId){
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  "+ TABLE_STORE_VISIT_DATA + ".* FROM " + TABLE_STORE_VISIT_DATA  + " WHERE "
				+ TABLE_STORE_VISIT_DATA+"."+STORE_ID+"=?";
		Cursor c = db.rawQuery(selectQuery, new String[]{storeId});
		Log.e("Totalrow",""+c.getCount());
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Returns the number of stores that have a visit row.
	 */
	public int totalStoreCount(){
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  "+ TABLE_STORE_VISIT_DATA + ".* FROM " + TABLE_STORE_VISIT_DATA;
		Cursor c = db.rawQuery(selectQuery, null);
		Log.e("Totalrow",""+c.getCount());
		return c.getCount();
	}

	/**
	 * Returns the store ids of all visit rows as a set.
	 */
	public HashSet<String> allStoreData(){
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  "+ TABLE_STORE_VISIT_DATA + ".* FROM " + TABLE_STORE_VISIT_DATA;
		Cursor c = db.rawQuery(selectQuery, null);
		HashSet<String> retail = new HashSet<>();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					retail.add(c.getString(c.getColumnIndex(STORE_ID)));
				} while (c.moveToNext());
			}
		}
		return retail;
	}

	/**
	 * Counts this beacon's offers that are still wanted and not subscribed. The code must match
	 * the stored device-code string exactly.
	 */
	public int getTotalOfferCount(String beaconid) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_BEACON_DATA + " WHERE " + DEVICE_CODE + "=? AND " + IS_INTERESTED
				+ "=? AND " + IS_SUBSCRIBED + "=?";
		Cursor c = db.rawQuery(selectQuery, new String[] { beaconid, "Y", "N" });
		Log.e("Total List Item", String.valueOf(c.getCount()));
		return c.getCount();
	}

	/**
	 * Once the store's stamp is at least 3 hours old, its row is deleted and storeVisit is called.
	 * storeVisit then finds no row and re-inserts the store as New Visitor with timestamp 0. A New
	 * Visitor row stamped 0 also meets the test and is recreated unchanged, while a fresher row is
	 * left alone.
	 */
	public void deleteStoreVisit(String storeCode) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  " + TABLE_STORE_VISIT_DATA + ".* FROM " + TABLE_STORE_VISIT_DATA + " WHERE " + STORE_ID + "=?";
		Cursor c = db.rawQuery(selectQuery, new String[] { storeCode });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					long timestamp = c.getLong(c.getColumnIndex(TIME_STAMP));
					if (System.currentTimeMillis() - timestamp >= (3 * 60 * 60 * 1000)) {
						// 3 * 60*60*1000 = 3 HOURS
						db = this.getWritableDatabase();
						db.delete(TABLE_STORE_VISIT_DATA, STORE_ID + " = ?", new String[] { storeCode });
						db.close();
						storeVisit(storeCode);
					}
				} while (c.moveToNext());
			}
		}
	}

	/**
	 * Returns location and campaign details for a beacon, taken from one of its wanted,
	 * unsubscribed offers. GROUP BY device code reduces the match to one row, so the list holds at
	 * most one map. offerTitle and campaignTitle both carry camp_name.
	 */
	public ArrayList<HashMap<String, String>> getAnalyticsBeaconData(String beaconid) {
		ArrayList<HashMap<String, String>> product = new ArrayList<HashMap<String, String>>();
		String beaconQRY = "SELECT * FROM " + TABLE_BEACON_DATA + " WHERE " + DEVICE_CODE + "=? AND "
				+ IS_INTERESTED + "=? AND " + IS_SUBSCRIBED + "=? GROUP BY " + DEVICE_CODE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(beaconQRY, new String[] { beaconid, "Y", "N" });
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("offerId", c.getString(c.getColumnIndex(CID)));
					hm.put("offerTitle", c.getString(c.getColumnIndex(CAMP_NAME)));
					hm.put("devicecode", c.getString(c.getColumnIndex(DEVICE_CODE)));
					hm.put("deviceTitle", c.getString(c.getColumnIndex(DEVICE_TITLE)));
					hm.put("merchantCode", c.getString(c.getColumnIndex(CAMP_MERCHANTCODE)));
					hm.put("merchantStore", c.getString(c.getColumnIndex(CAMP_MERCHANTNAME)));
					hm.put("storeCode", c.getString(c.getColumnIndex(CAMP_STORECODE)));
					hm.put("storeName", c.getString(c.getColumnIndex(CAMP_STORENAME)));
					hm.put("floorCode", c.getString(c.getColumnIndex(CAMP_FLOORCODE)));
					hm.put("floorName", c.getString(c.getColumnIndex(CAMP_FLOORNAME)));
					hm.put("latitude", c.getString(c.getColumnIndex(CAMP_LATITUDE)));
					hm.put("longitude", c.getString(c.getColumnIndex(CAMP_LONGITUDE)));
					hm.put("campaignCode", c.getString(c.getColumnIndex(CAMP_CODE)));
					hm.put("campaignTitle", c.getString(c.getColumnIndex(CAMP_NAME)));
					hm.put("countryId", c.getString(c.getColumnIndex(CAMP_COUNTRY)));
					hm.put("countryName", c.getString(c.getColumnIndex(CAMP_COUNTRY_NAME)));
					hm.put("zip", c.getString(c.getColumnIndex(ZIP)));
					hm.put("stateId", c.getString(c.getColumnIndex(CAMP_STATE)));
					hm.put("stateName", c.getString(c.getColumnIndex(CAMP_STATE_NAME)));
					hm.put("cityId", c.getString(c.getColumnIndex(CAMP_CITY)));
					hm.put("cityName", c.getString(c.getColumnIndex(CAMP_CITY_NAME)));
					product.add(hm);
				} while (c.moveToNext());
			}
		}
		return product;
	}

	/**
	 * Builds a JSON object that maps each device code to an object of cid to last update time,
	 * covering that device's wanted and unsubscribed offers, e.g. {"A|B|C":{"101":5000}}. The
	 * outer GROUP BY gives one pass per distinct device code, and a device with no matching offers
	 * gets no key.
	 */
	@SuppressLint("SimpleDateFormat")
	public JSONObject getAllOfferListForCheck() {
		JSONArray offerDataArr = new JSONArray();
		JSONObject allOfferElementData = new JSONObject();
		String beaconQRY = "SELECT * FROM " + TABLE_BEACON_DATA + " GROUP BY " + DEVICE_CODE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(beaconQRY, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					try {
						String offerQRY = "SELECT " + CID + "," + CAMP_UPDATE_TIME + " FROM " + TABLE_BEACON_DATA
								+ " WHERE " + DEVICE_CODE + "=? AND " + IS_INTERESTED + "=? AND " + IS_SUBSCRIBED
								+ "=?";
						Cursor av = db.rawQuery(offerQRY,
								new String[] { c.getString(c.getColumnIndex(DEVICE_CODE)), "Y", "N" });
						Log.e("Total Offer Found", String.valueOf(av.getCount()));
						if (av != null) {
							if (av.moveToFirst()) {
								JSONObject offerElement = new JSONObject();
								do {
									try {
										// The cid is read as a long and written as the key text,
										// so a cid stored as "101" becomes the key "101".
										offerElement.put(String.valueOf(av.getLong(av.getColumnIndex(CID))),
												av.getLong(av.getColumnIndex(CAMP_UPDATE_TIME)));
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								} while (av.moveToNext());
								allOfferElementData.put(c.getString(c.getColumnIndex(DEVICE_CODE)), offerElement);
							}
							av.close();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return allOfferElementData;
	}

	/**
	 * Records a device connected to a store. A repeated pair is inserted as another row.
	 */
	public void insertSocket(String mobileNo, String storeCode) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DEVICE_NO, mobileNo);
		values.put(STORE_CODE, storeCode);
		db.insert(TABLE_SOCKET_CONNECTED, null, values);
		db.close();

	}

	/**
	 * Deletes every row for this device and store pair.
	 */
	public void deleteSocket(String deviceNo,String storecode){
		SQLiteDatabase database = this.getWritableDatabase();

		String deleteQuery = "DELETE FROM " + TABLE_SOCKET_CONNECTED + " where " + DEVICE_NO + "=? and "
				+ STORE_CODE + "=?";
		database.execSQL(deleteQuery, new Object[] { deviceNo, storecode });
		database.close();
	}
	/**
	 * Returns true when at least one row holds this pair. A cursor IllegalStateException is
	 * treated as no row.
	 */
	public boolean isSocket(String deviceno,String storeCode) {
		String selectQuery = "SELECT  * FROM " + TABLE_SOCKET_CONNECTED + " WHERE " + DEVICE_NO + "=? AND " + STORE_CODE
				+ "=? ";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { deviceno, storeCode });
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					return true;
				}
			} catch (IllegalStateException e) {

			}
		}
		return false;
	}

	/**
	 * Prunes offer rows to the beacons just scanned. It first deletes offers of scanned beacons
	 * farther than ScanActivity.MINIMUM_DISTANCE_TO_DETECT_BEACON. It then deletes offers of any
	 * stored device code not among the scanned beacons, and returns true only if that second step
	 * found some. Example: with A near, B far and A, B, C stored, B goes in the first step, C in
	 * the second, and the result is true; with only A and B stored the result is false.
	 */
	public boolean removeOutOfRegionBeacons(Collection<Beacon> beacons){
		boolean need_update = false;
		ArrayList<String> al = new ArrayList<String>();
		ArrayList<String> out_of_region = new ArrayList<String>();

		for(Beacon b:beacons){
			al.add(b.getId1()+"|"+b.getId2()+"|"+b.getId3());
			// beacons farther than 3 metres are treated as out of region
			if(b.getDistance()>ScanActivity.MINIMUM_DISTANCE_TO_DETECT_BEACON){
				System.out.println("remove for MINIMUM_DISTANCE_TO_DETECT_BEACON: "+b.getId1()+"|"+b.getId2()+"|"+b.getId3());
				out_of_region.add(b.getId1()+"|"+b.getId2()+"|"+b.getId3());
			}
		}


		SQLiteDatabase db = this.getWritableDatabase();

		for(int i=0;i<out_of_region.size();i++){
			db.delete(TABLE_BEACON_DATA, DEVICE_CODE + " = ?", new String[] { out_of_region.get(i) });
		}

		Cursor c = db.query(TABLE_BEACON_DATA, new String[]{DEVICE_CODE}, null, null, null, null, null);
		ArrayList<String> al_need_remove = new ArrayList<String>();

		while (c.moveToNext()){
			// Codes are compared as exact strings in id1|id2|id3 form. A stored code appears once
			// per offer row, so it can be added to the removal list several times, and the later
			// deletes for it match nothing.
			if(al.indexOf(c.getString(0))==-1){
				need_update = true;
				System.out.println("remove: "+c.getString(0));
				al_need_remove.add(c.getString(0));
			}
		}
		c.close();
		for(int i=0;i<al_need_remove.size();i++){
			db.delete(TABLE_BEACON_DATA, DEVICE_CODE + " = ?", new String[] { al_need_remove.get(i) });
		}


		db.close();
		return need_update;
	}
	/**
	 * Reads the first offer row with this cid into a new BeaconData. A row must exist, because the
	 * cursor is read without checking the result of moveToNext. Column 1, the cid, is selected but
	 * not copied, and the price gets the same MRP and rupee rewrite as getAllOfferProductsDB.
	 */
	public BeaconData getOfferDetails(String cid) {
		BeaconData bd = new BeaconData();

		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = { CAMP_LARGE_IMAGE, CID, CAMP_NAME, CAMP_DESC, DEVICE_CODE, CAMP_STORECODE,
				CAMP_OFFER_PRICE };

		Cursor c = db.query(TABLE_BEACON_DATA, columns, CID + " = ?", new String[] { cid }, null, null, null);
		c.moveToNext();

		bd.offerBimg = c.getString(0);
		bd.campName = c.getString(2);
		bd.campDes = c.getString(3);
		bd.deviceCode = c.getString(4);
		bd.storeCode = c.getString(5);
		bd.price = c.getString(6);
		bd.price="MRP "+bd.price.replace("Rs.", "₹ ");
		return bd;
	}
}
