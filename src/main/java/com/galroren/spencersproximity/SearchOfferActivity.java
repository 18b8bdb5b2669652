/*
 * Offer search screen: text typed into the SearchView is tracked in query as it changes, and on
 * submit a background Search task sends that text, with the store id and beacon id from session
 * prefs, to the live searchOfferByStoreId endpoint. The JSON array that comes back is turned into
 * SearchData rows and shown in lv through MyAdapter. Tapping a row opens DetailsOffersActivity
 * with that offer's fields as extras. Searching needs both session values to be non-empty, so no
 * request is made until they are set.
 */
package com.galroren.spencersproximity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOfferActivity extends HeaderMenuClasss {
	SearchView sv;
	SessionManager pref;
	ListView lv;
	String query = "";
	Search sc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_offer_activity);
		showHeader("Store Offers", SearchOfferActivity.this);

		pref = new SessionManager(this);
		sv = (SearchView) findViewById(R.id.sv_offer_search);

		// The SearchView builds its own inner text views, so they are found by walking its view
		// tree and recoloured white one by one.
		Collection<TextView> views = findChildrenByClass(sv, TextView.class);

		for (TextView view : views) {
			view.setTextColor(Color.WHITE);
		}

		// Submit reads the query field rather than its argument, so it relies on onQueryTextChange
		// having run for every edit.
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String arg0) {
				// An empty store_id or udid is reported as no beacon in range before the query
				// itself is checked.
				if (pref.getData1("store_id").length() > 0
						&& pref.getData1("udid").length() > 0) {
					if (query.length() > 0) {
						sc = new Search(query);
						sc.execute("");
					} else {
						Toast.makeText(SearchOfferActivity.this,
								"Please enter your query.", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(SearchOfferActivity.this,
							"No beacon in range.", Toast.LENGTH_SHORT).show();
				}

				// Returning true marks the submit as handled, so the SearchView does no default
				// action of its own.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
				System.out.println(arg0);
				query = arg0;
				// Returning false lets the SearchView carry on with its own handling of the text
				// change.
				return false;

			}

		});
		lv = (ListView) findViewById(R.id.lv_search);
	}

	/**
	 * Starts the recursive walk with a new list, so each call returns a fresh collection.
	 */
	public static <V extends View> Collection<V> findChildrenByClass(
			ViewGroup viewGroup, Class<V> clazz) {
		return gatherChildrenByClass(viewGroup, clazz,
				new ArrayList<V>());
	}

	/**
	 * Depth-first walk: each child is tested and then, if it is a ViewGroup, searched before its
	 * next sibling, so a match comes before its own matching descendants. The same childrenFound
	 * list is shared down the recursion and returned.
	 */
	private static <V extends View> Collection<V> gatherChildrenByClass(
			ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound) {

		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			final View child = viewGroup.getChildAt(i);
			// isAssignableFrom also matches subclasses, so asking for TextView also collects views
			// such as EditText.
			if (clazz.isAssignableFrom(child.getClass())) {
				childrenFound.add((V) child);
			}
			if (child instanceof ViewGroup) {
				gatherChildrenByClass((ViewGroup) child, clazz, childrenFound);
			}
		}

		return childrenFound;
	}

	/**
	 * searchText is taken in the constructor, so the execute argument is ignored; the response is
	 * kept in responseData and also passed to onPostExecute.
	 */
	private class Search extends AsyncTask<String, String, String> {
		String responseData;
		JSONParser jsonParser = new JSONParser();
		String searchText;

		public Search(String sd) {
			searchText = sd;
		}

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SearchOfferActivity.this);
			pd.setMessage("Searching. Please wait...");
			// Touching outside does not close the dialog; it is closed only in onPostExecute.
			pd.setCanceledOnTouchOutside(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("storeId", pref
					.getData1("store_id")));
			args.add(new BasicNameValuePair("bUUID", pref.getData1("udid")));
			args.add(new BasicNameValuePair("searchString", searchText));

			responseData = jsonParser.makeHttpRequest(Constant.BASE_URL_Live
					+ "searchOfferByStoreId", "GET", args);

			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			// The dialog is closed first so it goes away even when parsing fails.
			pd.dismiss();
			System.out.println(response);
			ArrayList<SearchData> al = new ArrayList<>();
			// A JSONException stops the loop, yet rows added before it are still shown; a
			// malformed reply with nothing parsed leads to the no-result toast.
			try {
				JSONArray ja = new JSONArray(response);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					SearchData sd = new SearchData();
					// Each item must hold catStrFlrBconMapping with both device and merchantStore
					// objects; if any is missing, parsing stops at that item.
					JSONObject catStrFlrBconMapping = jo
							.getJSONObject("catStrFlrBconMapping");

					JSONObject device = catStrFlrBconMapping
							.getJSONObject("device");
					JSONObject merchantStore = catStrFlrBconMapping
							.getJSONObject("merchantStore");

					sd.id = jo.getString("id");
					sd.storeCode = merchantStore.getString("code");
					sd.deviceCode = device.getString("deviceCode");
					sd.offer_name = jo.getString("campCatName");
					sd.offer_des = jo.getString("campCatDescription");
					sd.big_img = jo.getString("offerLargeImage");
					al.add(sd);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new adapter is set on every search, replacing the earlier results instead of
			// adding to them.
			ArrayAdapter<SearchData> ad = new MyAdapter(
					SearchOfferActivity.this, R.layout.search_cell, al);
			lv.setAdapter(ad);
			if(al.size()==0){
				Toast.makeText(SearchOfferActivity.this,"No result found!", Toast.LENGTH_SHORT).show();
			}
			

		}
	}

	private class MyAdapter extends ArrayAdapter<SearchData> {
		ArrayList<SearchData> al;

		public MyAdapter(Context context, int resource,
				ArrayList<SearchData> objects) {
			super(context, resource, objects);
			al = objects;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v = convertView;
			// A recycled convertView is reused and only its text and click listener are rebound,
			// which keeps scrolling from inflating a new row each time.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.search_cell, null);

			}

			TextView result = (TextView) v.findViewById(R.id.tv_result);
			result.setText(al.get(position).offer_name);

			// The listener is set again on every bind so a recycled row opens the offer at its
			// current position, not the one it first showed.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(getApplicationContext(),
							DetailsOffersActivity.class);
					// The saveData value of search tells the details screen where the offer came
					// from.
					i.putExtra("saveData", "search");
					i.putExtra("beaconOfferId", al.get(position).id);
					i.putExtra("largeImg", al.get(position).big_img);
					i.putExtra("title", al.get(position).offer_name);
					i.putExtra("des", al.get(position).offer_des);
					i.putExtra("storeCode", al.get(position).storeCode);
					i.putExtra("deviceCode", al.get(position).deviceCode);
					startActivity(i);

				}
			});
			return v;

		}

	}

	private class SearchData {
		String id;
		String storeCode;
		String deviceCode;
		String offer_name;
		String offer_des;
		String big_img;
	}
}
