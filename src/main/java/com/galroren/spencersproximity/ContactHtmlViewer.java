/*
 * Displays a bundled contact HTML asset in a WebView beneath the shared "Contact Us" header.
 */
package com.galroren.spencersproximity;

import android.os.Bundle;
import android.webkit.WebView;

public class ContactHtmlViewer extends HeaderMenuClasss {
	WebView  htmlLoader;
	
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_webview);
	showHeader("Contact Us",this);
	htmlLoader=(WebView)findViewById(R.id.staticHtml);
    //This webview displayed inside activity
	htmlLoader.loadUrl("file:///android_asset/contact_us.html");
}
   @Override
	protected void onStop() {
		// Finishing on stop means the screen is never kept in the back stack once another screen
		// covers it.
		finish();
		super.onStop();
	}

}
