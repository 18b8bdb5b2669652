/*
 * Callback reporting a finished connect attempt with an Exception and a SocketIOClient.
 */
package com.norvinex.socket.support;

public interface ConnectCallback {
	void onConnectCompleted(Exception ex, SocketIOClient socket);
}
