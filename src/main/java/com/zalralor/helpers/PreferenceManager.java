/*
 * Reads and writes the app's own settings in the private "login_preference" shared-preferences
 * file, and exposes the default shared preferences read-only as a map. When given a null context,
 * the constructor falls back to AbstractHome.APPLICATION_CONTEXT, so both stores are always
 * opened. Setters write through one editor created up front and commit each change synchronously.
 * Getters return false, null or 0 for absent keys. isLoggedIn combines a stored token with a
 * stored expiry checked by hasExpired.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalralor.framework.AbstractHome;

import java.util.Date;
import java.util.Map;

public class PreferenceManager {

    public static final String TAG = PreferenceManager.class.getName();

    /**
     * Key names used with the getters and setters below; PREFERENCE_LOGIN is instead the name of
     * the preferences file itself.
     */
    public static final String PREFERENCE_PUSH_SERVICE_LAST_CHECKED = "push_service_last_check";
    public static final String PREFERENCE_PUSH_SERVICE_CHECK_INTERVAL = "push_service_check_interval";

    public static final String PREFERENCE_IS_PLAYER_OPEN = "is_player_open";
    public static final String PREFERENCE_IS_PLAYER_INCLUDE = "is_player_include";
    public static final String PREFERENCE_IS_MUSIC_AT_STARTUP = "is_music_at_startup";
    public static final String PREFERENCE_IS_DYNAMIC_CONFIGURATION = "is_dynamic_configuration";
    public static final String PREFERENCE_FACEBOOK_SESSION = "fbsession";
    public static final String PREFERENCE_FACEBOOK_FBUID = "fbuid";
    public static final String PREFERENCE_FOURSQUARE_TOKEN = "token";
    public static final String PREFERENCE_RENREN_TOKEN = "renren_token";
    public static final String PREFERENCE_RENREN_EXP = "renren_exp";
    public static final String PREFERENCE_WEIBO_TOKEN = "weibo_token";
    public static final String PREFERENCE_WEIBO_EXP = "weibo_exp";
    public static final String PREFERENCE_LOGIN = "login_preference";
    public static final String PREFERENCE_APP_ID = "appId";
    public static final String PREFERENCE_APP_NAME = "appName";
    public static final String PREFERENCE_BAND_NAME = "bandName";
    public static final String PREFERENCE_POWERED_BY = "poweredBy";
    public static final String PREFERENCE_TWITTER_USERNAME = "twitter_username";
    public static final String PREFERENCE_TWITTER_PASS = "twitter_pass";
    public static final String IS_LOGGEDIN_FACEBOOK = "isLoggedInFacebook";
    public static final String IS_LOGGEDIN_TWITTER = "isLoggedInTwitter";
    public static final String IS_LOGGEDIN_FOURSQUARE = "isLoggedInFoursquare";
    public static final String DECLINED_PUSH = "declined_push";
    public static final String REGISTERED_PUSH = "registered_push";
    public static final String HAS_ACCEPTED_DISCLAIMER = "hasAcceptedDisclaimer";
    public static final String IS_ALREADY_RUN = "is_already_run";

    private SharedPreferences.Editor editor;
    private SharedPreferences settings;
    private SharedPreferences generalPreferences;


    public PreferenceManager(Context context) {
        if(context != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            settings = context.getSharedPreferences(PREFERENCE_LOGIN, 0);
        } else {
            settings = AbstractHome.APPLICATION_CONTEXT.getSharedPreferences(PREFERENCE_LOGIN, 0);
        }
        editor = settings.edit();
        generalPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(
                context != null ? context : AbstractHome.APPLICATION_CONTEXT);
    }
    
    public void setBooleanPreference(String key, boolean preference) {
        editor.putBoolean(key, preference);
        editor.commit();
    }
    
	public void setStringPreference(String key, String preference) {
		editor.putString(key, preference);
        editor.commit();		
	}
	
	public boolean getBooleanPreference(String key) {
	  return settings.getBoolean(key, false);
	}

    public String getStringPreference(String key) {
        return settings.getString(key, null);
    }

    /**
     * 0 is also returned when the key is absent.
     */
    public int getIntPreference(String key) {
    	return settings.getInt(key, 0);
    }
    
    public Map<String, ?> getGeneralPreferences() {
    	return generalPreferences.getAll();
    }
	
	/**
	 * The timestamp is in milliseconds since the epoch; 0 means no expiry and gives false.
	 * Otherwise the result is true only once the current time is strictly after it.
	 */
	public static boolean hasExpired(Long timestamp) {
    	boolean result = false;
		if(timestamp != 0) {
			Date today = new Date();
			Date expireDate = new Date(timestamp);
			result = today.after(expireDate);
		}
		return result;
	}
	
	/**
	 * Expects the expiry stored as a decimal string; a missing or unparsable expiry throws inside
	 * the try and yields false. Example: a non-empty token with expiry "0" counts as logged in
	 * indefinitely, while an expiry earlier than now gives false.
	 */
	public boolean isLoggedIn(String preferenceTokenKey, String preferenceExpKey) {
    	boolean response = false;
    	try {
    		Long renrenExp = Long.parseLong(getStringPreference(preferenceExpKey));
    		String token = getStringPreference(preferenceTokenKey);
    		response = !Utils.isEmpty(token) && !hasExpired(renrenExp);
    	} catch (Exception e) {
    		Logger.logd(TAG, e.getMessage());
    	}
    	return response;
    }
}
