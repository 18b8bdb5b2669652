package com.norvinex.socket.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class PostData {

	/**
	 * POSTs to the URL, its query string included, and returns the response body.
	 */
	public String post1(String url) throws IOException {
		return EntityUtils.toString(HttpClients.createDefault().execute(new HttpPost(url)).getEntity(), "UTF-8");
	}

	/**
	 * Whether a network is connected. With showMessage and no network the user is told so.
	 */
	public boolean checkNetworkConnection(Context context, boolean showMessage) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		boolean connected = networkInfo != null && networkInfo.isConnected();
		if (!connected && showMessage) {
			Toast.makeText(context, "Network not available, please try after some time.", Toast.LENGTH_SHORT).show();
		}
		return connected;
	}
}
