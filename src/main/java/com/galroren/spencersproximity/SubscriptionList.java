/*
 * Shows the customer's subscribed products from DBHelper in a grid. The list is read once in
 * onCreate and handed to FavouriteOrIgnoreListAdapter together with INTERESTED and this class's
 * name.
 */
package com.galroren.spencersproximity;

import android.os.Bundle;
import android.widget.GridView;

import com.norvinex.utils.BeaconData;

import java.util.ArrayList;

public class SubscriptionList extends HeaderMenuClasss {

    ArrayList<BeaconData> mProdList;
    FavouriteOrIgnoreListAdapter mAdapter;
    DBHelper mDbHelper;
    GridView mOffersGrid;

    /**
     * The close button writes "N", undoing the "Y" that Subscribe writes through setIsSubscribed.
     */
    private final String INTERESTED = "N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_ignore_list);
        showHeader("Favourite List", this);
        mOffersGrid = (GridView) findViewById(R.id.gv_offers);
        mDbHelper = new DBHelper(this);
        mProdList = mDbHelper.getAllSubscribedListProduct();
        mAdapter = new FavouriteOrIgnoreListAdapter(this, mProdList, INTERESTED, getClass().getName());
        mOffersGrid.setAdapter(mAdapter);
    }

    @Override
    protected void onStop() {
        // Finishing on stop removes this screen, so its list is read again from the database each
        // time it is opened.
        finish();
        super.onStop();
    }
}
