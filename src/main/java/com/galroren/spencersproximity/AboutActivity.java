/*
 * Displays a bundled HTML asset in a WebView beneath the shared header titled "About".
 */
package com.galroren.spencersproximity;

import android.os.Bundle;
import android.webkit.WebView;

public class AboutActivity extends HeaderMenuClasss {

	WebView  htmlLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sepencer_about);
		showHeader("About",this);
		htmlLoader=(WebView)findViewById(R.id.staticHtml);
	    //This webview displayed inside activity
		htmlLoader.loadUrl("file:///android_asset/about_us.html");
		
	}
	
	@Override
	protected void onStop() {
		// Finishing here removes the screen whenever it stops, so it is never returned to from the
		// back stack.
		finish();
		super.onStop();
	}


}
