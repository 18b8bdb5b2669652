/*
 * Lists the products held in the database's ignore list in a grid, under the shared header titled
 * "Ignore List".
 */
package com.galroren.spencersproximity;

import android.os.Bundle;
import android.widget.GridView;

import com.norvinex.utils.BeaconData;

import java.util.ArrayList;

public class IgnoreList extends HeaderMenuClasss {
	GridView mOffersGrid;
	FavouriteOrIgnoreListAdapter mAdapter;
	ArrayList<BeaconData> mProdList;
	DBHelper mDbHelper;
	private final String INTERESTED = "Y";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_ignore_list);
		showHeader("Ignore List", this);
		mOffersGrid = (GridView) findViewById(R.id.gv_offers);
		mDbHelper  =  new DBHelper(this);
		mProdList = mDbHelper.getAllIgnoreListProduct();
		// The adapter gets this activity's class name along with the list and the flag.
		mAdapter = new FavouriteOrIgnoreListAdapter(this, mProdList, INTERESTED, this.getClass().getName());
		mOffersGrid.setAdapter(mAdapter);

	}

	
	@Override
	protected void onStop() {
		// Finishing on stop drops the screen whenever it leaves view, so the next visit reloads
		// the list from the database.
		finish();
		super.onStop();
	}
	
	

}
