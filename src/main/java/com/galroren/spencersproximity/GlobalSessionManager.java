/*
 * Reuses every SessionManager accessor on a second preferences file by passing its own name to the
 * protected constructor.
 */
package com.galroren.spencersproximity;

import android.content.Context;

/**
 * Values kept across sign outs, in a preferences file that SessionManager.destroy leaves alone.
 */
public class GlobalSessionManager extends SessionManager {

	private static final String PREF_NAME = "TicktoGlobal";

	public GlobalSessionManager(Context context) {
		super(context, PREF_NAME);
	}
}
