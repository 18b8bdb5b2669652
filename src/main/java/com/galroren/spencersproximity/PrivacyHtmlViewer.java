/*
 * Shows the privacy page bundled in the app's assets in a WebView under a Privacy header.
 */
package com.galroren.spencersproximity;

import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyHtmlViewer extends HeaderMenuClasss
{

    WebView htmlLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        showHeader("Privacy", this);

        htmlLoader = (WebView) findViewById(R.id.staticHtml);
        htmlLoader.loadUrl("file:///android_asset/privacy.html");
    }

    /**
     * Finishing in onStop means this screen is not kept once it is hidden.
     */
    @Override
    protected void onStop()
    {
        finish();
        super.onStop();
    }
}
