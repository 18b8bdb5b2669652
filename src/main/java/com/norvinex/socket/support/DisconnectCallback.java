/*
 * Callback whose single method receives an Exception when a disconnect is reported.
 */
package com.norvinex.socket.support;

public interface DisconnectCallback {
	void onDisconnect(Exception e);
}
