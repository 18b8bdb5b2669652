/*
 * Provides two network helpers: a bare HttpURLConnection POST that returns the whole body, and the
 * ConnectivityManager check that ConnectionDetector uses.
 */
package com.norvinex.socket.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class PostData {

	/**
	 * POSTs to the URL, its query string included, and returns the response body.
	 */
	public String post1(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// No request body is written, so any parameters travel only in the query string.
		connection.setRequestMethod("POST");
		// getInputStream throws IOException for error statuses. The \A delimiter matches only at
		// the start of the input, so the first token is the whole stream, and an empty body gives
		// "".
		Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		String response = body.hasNext() ? body.next() : "";
		body.close();
		return response;
	}

	/**
	 * Whether a network is connected. With showMessage and no network the user is told so.
	 */
	public boolean checkNetworkConnection(Context context, boolean showMessage) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		boolean connected = networkInfo != null && networkInfo.isConnected();
		if (!connected && showMessage) {
			Toast.makeText(context, "Network not available, please try after some time.", Toast.LENGTH_SHORT).show();
		}
		return connected;
	}
}
