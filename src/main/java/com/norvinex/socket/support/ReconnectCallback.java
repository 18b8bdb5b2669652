/*
 * Callback with a single parameterless method invoked to signal a reconnect.
 */
package com.norvinex.socket.support;

public interface ReconnectCallback { 
	void onReconnect();
}
