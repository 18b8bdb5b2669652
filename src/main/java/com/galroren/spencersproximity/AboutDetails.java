/*
 * Shows a fixed layout under the shared header and does nothing beyond setting its title.
 */
package com.galroren.spencersproximity;

import android.os.Bundle;

public class AboutDetails extends HeaderMenuClasss {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		showHeader("About Tickto",this);
	}

}
