/*
 * Shows the terms of use from an HTML file bundled in the app's assets in a WebView, and finishes
 * the activity whenever it stops.
 */
package com.galroren.spencersproximity;

import android.os.Bundle;
import android.webkit.WebView;

public class TermOfUseHtmlViewer extends HeaderMenuClasss {
    WebView htmlLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        showHeader("Term of Use", this);
        htmlLoader = (WebView) findViewById(R.id.staticHtml);
        htmlLoader.loadUrl("file:///android_asset/terms_of_use_new.html");
    }



    @Override
    protected void onStop() {
        finish();
        super.onStop();
    }
}
