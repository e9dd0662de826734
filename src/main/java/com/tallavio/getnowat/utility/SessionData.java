package com.tallavio.getnowat.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * class for SharedPreferences
 */
public class SessionData {

	private String SESSION_NAME = "GetNowClient";
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SessionData(Context _context) {
		context = _context;
		preferences = context.getSharedPreferences(SESSION_NAME,
				Context.MODE_PRIVATE);
		editor = preferences.edit();

	}

	/**
	 * To save boolean obj in Sharedpreferences
	 * 
	 * @param key
	 * @param value
	 */

	public void setObjectAsBoolean(String key, boolean value) {
		Log.i(key, value + "");
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * To save String obj in Sharedpreferences
	 * 
	 * @param key
	 * @param value
	 */

	public void setObjectAsString(String key, String value) {
		Log.i(key, "stored");
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * To save Integer obj in Sharedpreferences
	 * 
	 * @param key
	 * @param value
	 */

	public void setObjectAsInteger(String key, int value) {
		Log.i(key, value + "");
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * To get String obj from Sharedpreferences
	 * 
	 * @param key
	 * @return
	 */

	public String getObjectAsString(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * To get Integer obj from Sharedpreferences
	 * 
	 * @param key
	 * @return
	 */

	public int getObjectAsInteger(String key) {
		return preferences.getInt(key, -1);
	}

	/**
	 * To get boolean obj from Sharedpreferences
	 * 
	 * @param key
	 * @return
	 */

	public boolean getObjectAsBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	/**
	 * Method to remove any object from Shared Preferences
	 * 
	 * @param key
	 */

	public void removeObject(String key) {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * method to check obj present
	 * 
	 * @param objectKey
	 * @return boolean (true in case of present else false)
	 */
	public boolean isPresent(String objectKey) {
		return preferences.contains(objectKey);
	}

	/**
	 * one single method for clear all preferences at logout
	 */

	public void logout() {
		editor.clear();
		editor.commit();
	}

}
