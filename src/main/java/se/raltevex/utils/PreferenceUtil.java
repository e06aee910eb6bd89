/*
 * Wraps the default SharedPreferences. getInstance builds a new wrapper on every call, but every
 * wrapper reads the same per-process store, so a value set through one is seen by all.
 */
package se.raltevex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences, so a saved filter outlives the screen.
 */
public class PreferenceUtil {

	private final SharedPreferences mPrefs;

	private PreferenceUtil(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context);
	}

	public String getString(String key, String defaultValue) {
		return mPrefs.getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return mPrefs.getInt(key, defaultValue);
	}

	public void setString(String key, String value) {
		// apply changes the in-memory value at once and writes it to disk in the background
		// without blocking.
		mPrefs.edit().putString(key, value).apply();
	}

	public void setInt(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}
}
