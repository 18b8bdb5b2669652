/*
 * Callback interface whose single method receives an error described as a plain String.
 */
package com.norvinex.socket.support;

public interface ErrorCallback {
	void onError(String error);
}
