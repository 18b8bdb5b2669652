/*
 * Followed-stores screen: shows the number of stored entries from DBHelper in the header count,
 * then inflates one follow_store row per id from allStoreData, with the image URL loaded through
 * Universal Image Loader and the name from storeData. Rows are added in HashSet order.
 */
package com.galroren.spencersproximity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashSet;

public class StoreFollowDetails extends HeaderMenuClasss {
	LinearLayout masterLayout;
	DBHelper db;
	TextView noofstore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i_follow);
		showHeader("Settings", StoreFollowDetails.this);

		db = new DBHelper(this);
		// The loader has to be set up before displayImage is called below; it is set up again each
		// time this screen is created.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		masterLayout = (LinearLayout) findViewById(R.id.master_store);
		LayoutInflater layobj = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		noofstore = (TextView) findViewById(R.id.noofstore);
		noofstore.setText("(" + db.totalStoreCount() + ")");
		HashSet<String> data = db.allStoreData();
		if (!data.isEmpty()) {
			for (String id : data) {
				// attachToRoot is false so the row gets the parent's layout params but is attached
				// only by the addView below.
				View v = layobj.inflate(R.layout.follow_store, masterLayout,
						false);
				ImageView iv1 = (ImageView) v.findViewById(R.id.acct_image);

				ImageLoader.getInstance().displayImage(
						db.merchantImage(id, "name"), iv1);

				TextView stitle = (TextView) v.findViewById(R.id.store_text);
				Log.e("ID", id);
				stitle.setText(db.storeData(id, "name"));

				masterLayout.addView(v);

			}
		}

	}

}
