package com.galroren.spencersproximity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across sign outs, in a preferences file that SessionManager.destroy leaves alone.
 */
public class GlobalSessionManager {

	private static final String PREF_NAME = "TicktoGlobal";
	SharedPreferences pref;

	public GlobalSessionManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getData(String key) {
		return pref.getString(key, null);
	}

	public void putData(String key, String value) {
		pref.edit().putString(key, value).commit();
	}
}
