/*
 * Wraps Apache HttpClient for the app's REST calls. makeHttpRequest sends form parameters by POST
 * or as a GET query string and returns the body text; doJsonPost sends a JSON body and returns the
 * raw response; getStringFromInputStream joins the lines of a stream. Every request builds a fresh
 * minimal client over its own single-connection manager, so nothing is pooled or shared between
 * requests. Network failures are logged and reported as null rather than thrown.
 */
package com.galroren.spencersproximity;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Returns the response body, or null when the server can't be reached.
	 */
	public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			HttpResponse httpResponse;
			// Any method string other than exactly "POST" is sent as a GET.
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpResponse = httpClient().execute(httpPost);
			} else {
				// The parameters are URL-encoded and appended after "?"; an empty list still
				// leaves a trailing "?".
				String paramString = URLEncodedUtils.format(params, "UTF-8");
				httpResponse = httpClient().execute(new HttpGet(url + "?" + paramString));
			}
			// HTTP error statuses are not treated as failures; their body is returned like any
			// other.
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (IOException e) {
			Log.e("JSONParser", "Request failed: " + e.toString());
			return null;
		}
	}

	/**
	 * Posts the JSON as the request body; null when the server can't be reached.
	 */
	public HttpResponse doJsonPost(JSONObject data, String url) throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/json");
		// An encoding failure from StringEntity propagates to the caller instead of being logged
		// as null.
		httpPost.setEntity(new StringEntity(data.toString(), "UTF-8"));
		try {
			return httpClient().execute(httpPost);
		} catch (IOException e) {
			Log.e("JSONParser", "Post failed: " + e.toString());
			return null;
		}
	}

	/**
	 * A client for plain http: the platform's legacy org.apache.http.conn.ssl classes clash with
	 * HttpClient's own SSL socket factory.
	 */
	private static HttpClient httpClient() {
		// Only the http scheme is registered, so an https URL has no socket factory in this
		// client.
		return HttpClients.createMinimal(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()));
	}

	public String getStringFromInputStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		// readLine strips line terminators, so lines are joined with no separator; for example,
		// "a\nb" becomes "ab".
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		return sb.toString();
	}
}
