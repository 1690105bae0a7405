/*
 * Boots the app under Robolectric from its launcher activity Main and prints the home screen's
 * class, its photo captions and its section names. startHome is public and static so other code
 * can reach the home screen the same way. It builds Main, accepts a disclaimer if one is showing,
 * polls for the activity Main starts, then builds that activity from the same Intent.
 */
package com.zalralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.ChrisBrown.Main;
import com.zalralor.ChrisBrown.R;
import com.zalralor.models.DataRow;
import com.zalralor.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: plays the device for the launcher activity Main against the stand-in content
 * server, then prints what the home screen shows. Run: mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The content server is started first so Main's feeds can load.
		ContentServer.start();
		Activity home = startHome();
		System.out.println("Home screen: " + home.getClass().getSimpleName());
		// The home photos are in whichever of gallery and coverflow is visible.
		System.out.println("Photos: " + shown((AdapterView<?>) home.findViewById(
				home.findViewById(R.id.gallery).getVisibility() == View.VISIBLE ? R.id.gallery : R.id.coverflow)));
		View nav = home.findViewById(R.id.navigation_container);
		// With a navigation_container, the sections are text views inside it; without one, they
		// come from the launcher adapter.
		System.out.println("Sections: " + (nav != null ? captions((ViewGroup) nav, new ArrayList<String>())
				: shown((AdapterView<?>) home.findViewById(R.id.launcher))));
	}

	/** Builds Main, accepts the disclaimer and waits (bounded) for the home screen Main starts. */
	public static Activity startHome() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		// Only an AlertDialog still showing is accepted, so a start with no disclaimer goes
		// straight on.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = null;
		// Up to 600 rounds of idling the main looper, sleeping 100 ms after each miss, which is
		// about a minute before giving up.
		for (int i = 0; i < 600 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(main).getNextStartedActivity();
			if (next == null)
				Thread.sleep(100);
		}
		if (next == null)
			throw new IllegalStateException("Main did not open a home screen");
		// The started class is loaded by name and must be an Activity, or asSubclass throws
		// ClassCastException.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	private static List<String> shown(AdapterView<?> view) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			DataRow row = (DataRow) view.getAdapter().getItem(i);
			// Uses the row's caption when it has one, otherwise kTabDisplayName.
			list.add(row.getValue(row.getValue("caption") != null ? "caption" : "kTabDisplayName"));
		}
		return list;
	}

	/**
	 * A depth-first walk adding each TextView's text, including its subclasses', in layout order;
	 * nested groups are searched and other views skipped.
	 */
	private static List<String> captions(ViewGroup group, List<String> list) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView)
				list.add(((TextView) child).getText().toString());
			else if (child instanceof ViewGroup)
				captions((ViewGroup) child, list);
		}
		return list;
	}
}
