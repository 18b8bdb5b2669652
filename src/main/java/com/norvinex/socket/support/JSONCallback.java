/*
 * Callback handed a JSONObject together with an Acknowledge that accepts a JSONArray.
 */
package com.norvinex.socket.support;

import org.json.JSONObject;

public interface JSONCallback {
	void onJSON(JSONObject json, Acknowledge acknowledge);
}
