/*
 * Handles two broadcast actions, told apart by the intent's action string, and ignores any other.
 * A registration result changes the stored push id. An incoming message becomes a status-bar
 * notification, and tapping it opens a popup that carries the message's fields as extras.
 */
package com.zalralor.ChrisBrown;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.c2dm.C2DMessaging;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;

/**
 * Receives the push service's broadcasts. A registration keeps the id where
 * C2DMessaging.getRegistrationId reads it (the home screen then sends it to the server); a message
 * (extras title, message, action) is posted to the status bar and opens NotificationServicePopup.
 */
public class C2DMReceiver extends BroadcastReceiver {
	public static final String TAG = C2DMReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The checks run in a fixed order: an error wins over "unregistered", which wins over
		// "registration_id". If none of the three extras is present, the stored id is left as it
		// was.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			if (error != null) {
				Logger.loge(TAG, "Push registration failed: " + error);
			} else if (intent.getStringExtra("unregistered") != null) {
				// Unregistering stores an empty string, not null, so later reads of the id get "".
				C2DMessaging.setRegistrationId(context, "");
			} else if (intent.getStringExtra("registration_id") != null) {
				C2DMessaging.setRegistrationId(context, intent.getStringExtra("registration_id"));
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			// The current time in milliseconds, cut down to an int, serves as both the
			// notification id and the PendingIntent request code. Because messages arriving in
			// different milliseconds get different ids, each one gets its own notification and
			// pending intent instead of replacing the previous one.
			int id = (int) System.currentTimeMillis();
			
			Intent popup = new Intent(context, NotificationServicePopup.class);
			popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			popup.putExtra("com.zalralor.application.id", id);
			popup.putExtra("com.zalralor.application.title", title);
			popup.putExtra("com.zalralor.application.message", message);
			popup.putExtra("com.zalralor.application.action", intent.getStringExtra("action"));
			
			NotificationManager noteMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder note = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(Utils.isEmpty(title) ? context.getString(R.string.app_name) : title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, popup,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			// Android 8 and later show only notifications on a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The channel id is this class's name, so every message lands on one channel.
				// Creating it again on each message is allowed by the platform.
				noteMan.createNotificationChannel(new NotificationChannel(TAG,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				note.setChannelId(TAG);
			}
			noteMan.notify(id, note.build());
		}
	}
}
