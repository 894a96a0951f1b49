/*
 * Wraps the app's default SharedPreferences and exposes typed getters and setters for keys such as
 * the selected box and page, theme, accepted terms version and display switches. Most setters go
 * through putPreference, which stores every Number as a long, so the matching getters read with
 * getLong and cast to int. All writes use apply, so they are queued rather than committed before
 * the setter returns.
 */
package com.renlario.juicebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.preference.PreferenceManager;

public class AppPreferences {
	   
	public SharedPreferences preferences;
    private boolean saving;
    private int retryCount;
    private Handler savingReset = new Handler();
    private Runnable savingCallback = new Runnable() {
		@Override
		public void run() {
			saving = false;
		}
	};
	private Runnable retryCallback = new Runnable() {
		@Override
		public void run() {
			retryCount = 0;
		}
	};
	    
	/**
	 * Defaults from R.xml.preferences are applied with readAgain false, so they are written only
	 * if defaults were never set before and do not overwrite values already stored.
	 */
	public AppPreferences(Context context) {
		//Set defaults
		PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void setVersionCode(int code){
		putPreference("version.code", code);
	}
	
	public void setTestServerEnabled(boolean enabled){
		Editor e = preferences.edit();
		e.putBoolean("test.server.enabled", enabled);
		e.apply();
	}
	
	public void setSelectedBoxId(String id){
		putPreference("selected.box.id", id);
	}
	
	public void setTestServerValue(String value){
		Editor e = preferences.edit();
		e.putString("test.server.value", value);
		e.apply();
	}
	
	public String getSelectedBoxId(){
		return preferences.getString("selected.box.id", null);
	}
	
	public int getSelectedBoxPage(){
		// setSelectedBoxPage stores the page through putPreference as a long, so it must be read
		// with getLong; reading it as an int would throw ClassCastException. The cast then narrows
		// it back to int.
		return (int)preferences.getLong("selected.box.page", 0);
	}
	
	public boolean shouldShowCurve(){
		// The curve depends on the header background: with show.header.bkgnd false this returns
		// false whatever show.curve holds, and show.curve counts as true only when unset.
		return isShowHeaderBackground() && preferences.getBoolean("show.curve", true);
	}
	
	public boolean isShowHeaderBackground(){
		return preferences.getBoolean("show.header.bkgnd", false);
	}
	
	public boolean isServerNameShown(){
		return preferences.getBoolean("show.server.name", false);
	}

	public boolean isShowTestMenu(){
		return preferences.getBoolean("show.test.menu", false);
	}
	
	public Boolean isTestServerEnabled(){
		return preferences.getBoolean("test.server.enabled", false);
	}
	
	public String getTestServerValue(){
		return preferences.getString("test.server.value", null);
	}
	
	public String getTheme(){
		return preferences.getString("theme", null);
	}
	
	public long getTosVersionAccepted(){
		return preferences.getLong("tos.version.accepted", 0);
	}
		
	public int getVersionCode(){
		return (int) preferences.getLong("version.code", 0);
	}
	
	public void setCompatibility(String key){
		putPreference("compatibility", key);
	}
	
	public String getProxyAddress(){
		return preferences.getString("proxy.address", null);
	}
	
	public void setTheme(String key){
		putPreference("theme", key);
	}
	
	/**
	 * Picks the editor call by runtime type: Boolean as boolean, any Number as long (so 2.7 would
	 * become 2), String as string, and null removes the key. Any other type writes nothing, yet
	 * apply still runs.
	 */
	private void putPreference(String key, Object value){
		Editor preferenceEditor = preferences.edit();
		if(value instanceof Boolean){
			preferenceEditor.putBoolean(key, (Boolean)value);
		}else if(value instanceof Number){
			preferenceEditor.putLong(key, ((Number) value).longValue());
		}else if(value instanceof String){
			preferenceEditor.putString(key, (String)value);
		} else if(value == null){
			preferenceEditor.remove(key);
		} 
		preferenceEditor.apply();
	}
	
	public void setShowHeaderBackground(boolean show){
		putPreference("show.header.bkgnd", show);
	}
	
	public boolean isDemoMode(){
		return preferences.getBoolean("demo.mode", false);
	}

	public void setDisplayCounter(String counter) {
		putPreference("display.counter", counter);
	}
	
	public Boolean isProxyEnabled(){
		return preferences.getBoolean("proxy.enabled", false);
	}
	
	public boolean isKeepScreenOn(){
		return preferences.getBoolean("keep.screen.on", false);
	}

	public void setSelectedBoxPage(int id) {
		putPreference("selected.box.page", id);
	}
	
	public String getCompatibility(){
		return preferences.getString("compatibility", null);
	}
	
	/**
	 * True to show CO2 figures with the default ratio instead of the ones the server sends.
	 */
	public boolean useDefaultCo2Ratio(){
		return preferences.getBoolean("co2.default.ratio", false);
	}

	public String getDisplayCounter(String defaultValue){
		return preferences.getString("display.counter", defaultValue);
	}
	
	public void setTosVersionAccepted(long version){
		Editor e = preferences.edit();
		// Written directly as a long, matching getLong in getTosVersionAccepted, which returns 0
		// when nothing has been stored.
		e.putLong("tos.version.accepted", version);
		e.apply();
	}

	public void setKeepScreenOn(boolean keepScreenOn) {
		putPreference("keep.screen.on", keepScreenOn);
	}

}
