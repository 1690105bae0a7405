package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences of R.xml.preferences, kept in the app's default shared preferences
 * (PreferenceManager.getGeneralPreferences).
 */
public class UserSettings extends PreferenceActivity {

	public static final String TAG = UserSettings.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
