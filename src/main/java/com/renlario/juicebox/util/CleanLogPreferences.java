/*
 * Lazily created singleton that stores one boolean flag in a private SharedPreferences file
 * reached through the application instance.
 */
package com.renlario.juicebox.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.juicebox.JuiceBoxApp;

public class CleanLogPreferences {

	private static final String IS_ClEAN_LOG_FILE_PREFERENCES = "IS_ClEAN_LOG_FILE_PREFERENCES";
	private static final String IS_ClEAN_LOG_FILE_KEY = "IS_ClEAN_LOG_FILE_KEY";
	
	// the constructor
	private CleanLogPreferences() {}
	
	/**
	 * Created on the first getInstance call; the private constructor prevents other instances.
	 */
	private static CleanLogPreferences instance = null;
	
	public static CleanLogPreferences getInstance() {
		if (instance == null) {
			instance = new CleanLogPreferences();
		}
		
		return instance;
	}
	
	public void setCleanLogEnabled(boolean enabled) {
		SharedPreferences.Editor preferences = JuiceBoxApp.getInstance().getSharedPreferences(IS_ClEAN_LOG_FILE_PREFERENCES, Context.MODE_PRIVATE).edit();
		preferences.putBoolean(IS_ClEAN_LOG_FILE_KEY, enabled);
		// commit writes synchronously and blocks until the value is stored.
		preferences.commit();
	}
	
	public boolean isCleanLogEnabled() {
		SharedPreferences preferences = JuiceBoxApp.getInstance().getSharedPreferences(IS_ClEAN_LOG_FILE_PREFERENCES, Context.MODE_PRIVATE);
		// Returns false when the flag has never been set.
		boolean value = preferences.getBoolean(IS_ClEAN_LOG_FILE_KEY, false);
		return value;
	}
}
