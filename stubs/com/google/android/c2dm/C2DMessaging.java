package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's C2DM client library (the push service can't be had). register and
 * unregister send the registration intents to the push service; getRegistrationId reads the id
 * stored in preferences file "com.google.android.c2dm", key "dm_registration", where the app's
 * receiver of the registration keeps it with setRegistrationId.
 */
public class C2DMessaging {
	public static final String PREFERENCE = "com.google.android.c2dm";
	public static final String REGISTRATION_ID = "dm_registration";
	public static final String GSF_PACKAGE = "com.google.android.gsf";

	public static void register(Context context, String senderId) {
		Intent intent = registrationIntent(context, "com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("sender", senderId);
		send(context, intent);
	}

	public static void unregister(Context context) {
		send(context, registrationIntent(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	/** "" clears it. */
	public static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, registrationId).commit();
	}

	private static Intent registrationIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		return intent;
	}

	/** With no push service installed there is nobody to answer, as on a device without it. */
	private static void send(Context context, Intent intent) {
		try {
			context.startService(intent);
		} catch (RuntimeException e) {
			android.util.Log.e(C2DMessaging.class.getName(), String.valueOf(e.getMessage()));
		}
	}
}
