/*
 * Event callback receiving the event name, its JSONArray arguments and an Acknowledge.
 */
package com.norvinex.socket.support;

import org.json.JSONArray;

public interface EventCallback {
	void onEvent(String event, JSONArray arguments, Acknowledge acknowledge);
}
