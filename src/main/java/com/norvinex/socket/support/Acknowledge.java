/*
 * Callback interface whose single method is handed a JSONArray of arguments.
 */
package com.norvinex.socket.support;

import org.json.JSONArray;

public interface Acknowledge {
	void acknowledge(JSONArray arguments);
}
