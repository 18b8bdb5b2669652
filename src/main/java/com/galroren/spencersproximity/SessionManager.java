/*
 * Wraps one private SharedPreferences file, the session file by default, with typed getters and
 * setters. Every write calls commit, so it is written synchronously on the calling thread before
 * the method returns. Subclasses choose a different file through the protected constructor.
 */
package com.galroren.spencersproximity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session, kept in SharedPreferences. getData gives null for a missing key, getData1
 * gives "".
 */
public class SessionManager {

	private static final String PREF_NAME = "TicktoSession";
	SharedPreferences pref;

	public SessionManager(Context context) {
		this(context, PREF_NAME);
	}

	protected SessionManager(Context context, String prefName) {
		pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public String getData(String key) {
		return pref.getString(key, null);
	}

	public String getData1(String key) {
		return pref.getString(key, "");
	}

	public void putData(String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return pref.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return pref.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		pref.edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		pref.edit().remove(key).commit();
	}

	// Clears the whole session on sign out
	public void destroy() {
		pref.edit().clear().commit();
	}
}
