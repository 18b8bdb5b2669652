/*
 * Shows one geofenced deal from its launching intent. The serialized rowData map supplies the
 * image name, deal name and location, while separate string extras supply the distance, the
 * dayDiff text and an optional subscriber count.
 */
package com.galroren.spencersproximity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Details of a tapped geofenced deal, all read from the intent.
 */
public class DetailGeoFenceDeal extends HeaderMenuClasss {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_geofence_deal);
		showHeader("Today's Offers", this);

		HashMap<String, String> row = (HashMap<String, String>) getIntent().getSerializableExtra("rowData");
		ImageView dealImage = (ImageView) findViewById(R.id.deal_image);
		// The drawable is looked up by name at runtime; getIdentifier returns 0 for a name with no
		// matching resource.
		dealImage.setImageResource(getResources().getIdentifier("@drawable/" + row.get("dealimage"), null, getPackageName()));
		((TextView) findViewById(R.id.deal_name)).setText(row.get("dealname"));
		((TextView) findViewById(R.id.deal_location)).setText(row.get("deallocation"));
		((TextView) findViewById(R.id.deal_distance)).setText(getIntent().getStringExtra("distance") + " km");
		((TextView) findViewById(R.id.deal_days)).setText(getIntent().getStringExtra("dayDiff"));
		// Without totsubs the subscriber view keeps whatever text its layout gives it.
		if (getIntent().hasExtra("totsubs")) {
			((TextView) findViewById(R.id.deal_subscribers)).setText(getIntent().getStringExtra("totsubs"));
		}
	}
}
