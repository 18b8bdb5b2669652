/*
 * Callback handed a plain String message together with an Acknowledge for replying.
 */
package com.norvinex.socket.support;

public interface StringCallback {
	void onString(String string, Acknowledge acknowledge);
}
