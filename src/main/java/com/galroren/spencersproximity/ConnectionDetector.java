/*
 * Answers whether a network is connected by delegating to PostData's check with its user message
 * turned off.
 */
package com.galroren.spencersproximity;

import android.content.Context;

import com.norvinex.socket.support.PostData;

public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	public boolean isConnectingToInternet() {
		return new PostData().checkNetworkConnection(_context, false);
	}
}
