/*
 * Tests push handling from a user's first start: the push settings prompt shown by
 * StartApp.startHome, the REGISTER request it starts, the registration broadcast whose id is kept
 * and later handed to the account server, and received messages. A message becomes a notification;
 * the tests open its saved tap intent as a NotificationServicePopup and press its buttons. push
 * delivers broadcasts to this app and idles the main looper, so a receiver's work is done before
 * the next assertion.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.c2dm.C2DMessaging;
import com.zalralor.StartApp;
import com.zalralor.stub.AccountRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Push as a new user meets it: the prompt, the registration the push service sends, and its messages. */
public class PushTest extends AppTest {
	@Test
	public void theRegistrationIsKeptAndSavedOnTheNextStart() throws Exception {
		// The device id the account server files the push token under, read back at the end.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("d-7000");
		StartApp.startHome();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.push_settings), shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks already queued on the main looper, so the REGISTER service has been
		// started.
		runLooperFor(Duration.ZERO);
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-7000"));
		assertEquals("reg-7000", C2DMessaging.getRegistrationId(app));

		StartApp.startHome();
		// Counts every dialog shown across both starts with the push settings title: exactly one
		// means the second start does not ask again.
		assertEquals(1, ShadowDialog.getShownDialogs().stream()
				.filter(d -> app.getString(R.string.push_settings).equals(String.valueOf(shadowOf(d).getTitle()))).count());
		// Saved on the second start: the account server now holds the kept registration for this
		// device.
		assertEquals("reg-7000", AccountRoutes.pushToken("d-7000"));
	}

	@Test
	public void aMessageOpensItsPopupFromTheNotificationAndItsLink() throws Exception {
		Activity linked = notified("Tonight", "Doors open at 8", "moro://VideoDetailViewController?guid=v1");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Tonight", shadowOf(dialog).getTitle().toString());
		assertEquals("Doors open at 8", shadowOf(dialog).getMessage().toString());
		// Opening the popup leaves no notification in the manager.
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		// The negative button follows the message's link, which opens a video by its guid.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runLooperFor(Duration.ZERO);
		Intent open = shadowOf(linked).getNextStartedActivity();
		assertEquals(VideosPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("v1", open.getStringExtra("com.zalralor.application.guid"));

		// A message with no title and no link: the popup uses the app name as its title, and the
		// negative button only finishes the popup.
		Activity plain = notified(null, "See you there", null);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runLooperFor(Duration.ZERO);
		assertTrue(plain.isFinishing());
	}

	/** Plays the push service: its broadcast to this app. */
	private void push(Intent intent) {
		// The package and the category both name this app, so the broadcast reaches only its
		// receivers; idling the main looper delivers it before push returns.
		app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A pushed message, its notification tapped: the popup it opens. */
	private Activity notified(String title, String message, String action) {
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title).putExtra("message", message)
				.putExtra("action", action));
		// Each test opens a fresh app, so the first notification is the one this message made.
		Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(message, String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The intent saved in the notification's PendingIntent is what a tap would launch.
		Intent tapped = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(NotificationServicePopup.class.getName(), tapped.getComponent().getClassName());
		return Robolectric.buildActivity(NotificationServicePopup.class, tapped).setup().get();
	}
}
