package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalralor.framework.AbstractHome;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.stub.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Tour, a show's info, going and photos tabs, and Sessions, as a new user tries them. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {
	private Application app;

	@Before
	public void freshStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ContentServer.start();
		ContentServer.reset();
		AbstractHome.APPLICATION_CONTEXT = null;
		Field instance = ConfigurationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void tourListsUpcomingAndPastShowsAndOpensOne() throws Exception {
		Tour tour = host(Tour.class, new Intent(app, Tour.class).putExtra("com.zalralor.application.activityIndex", 0));
		TabHost host = tour.getTabHost();
		waitFor(() -> shadowOf(host).getSpecByTag(app.getString(R.string.past_shows)) != null);
		ListView upcoming = tab(tour, app.getString(R.string.upcoming_shows), TourList.class).getListView();
		TourList pastList = tab(tour, app.getString(R.string.past_shows), TourList.class);
		waitFor(() -> upcoming.getAdapter().getCount() == 3 && pastList.getListView().getAdapter().getCount() == 2);
		TextView day = (TextView) upcoming.getAdapter().getView(0, null, upcoming).findViewById(R.id.event_day);
		assertEquals("5", day.getText().toString()); // "Jun 5"

		pastList.getListView().performItemClick(null, 1, 1);
		Intent open = shadowOf(pastList).getNextStartedActivity();
		assertEquals(TourPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("t502", open.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void aTourStartedWithoutAnIndexOpensItsAutostartShowWithNone() throws Exception {
		Intent intent = new Intent(app, Tour.class).putExtra("com.zalralor.autostartDetailSectionId", "t504");
		Tour tour = host(Tour.class, intent);
		waitFor(() -> shadowOf(tour.getTabHost()).getSpecByTag(app.getString(R.string.upcoming_shows)) != null);
		tab(tour, app.getString(R.string.upcoming_shows), TourList.class);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("t504", open.getStringExtra("com.zalralor.application.guid"));
		assertEquals(-1, open.getIntExtra("com.zalralor.application.activityIndex", 0));
	}

	@Test
	public void aShowsInfoOpensItsTicketsLinkAndMapAndCheckInAsksForASignIn() throws Exception {
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/tickets/503"));
		Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=Doors+open+an+hour+before+the+show.@33.7573,-84.3963"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "browser";
		info.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, info); // the device's browser
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(map, info);

		TourInfo tourInfo = tab(show("t503"), app.getString(R.string.info), TourInfo.class);
		ListView list = tourInfo.getListView();
		assertEquals(app.getString(R.string.buy_tickets),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.action_text)).getText().toString());
		WebView body = (WebView) list.getAdapter().getView(3, null, list); // the show's text under the rows
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("live at State Farm Arena"));
		list.performItemClick(null, 0, 0);
		assertEquals(browser.getData(), shadowOf(app).getNextStartedActivity().getData());
		list.performItemClick(null, 1, 1);
		assertEquals(map.getData(), shadowOf(app).getNextStartedActivity().getData());

		list.getAdapter().getView(2, null, list).performClick(); // check in, signed in nowhere
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(SocialAccounts.class.getName(), login.getComponent().getClassName());
		assertEquals("foursquare", login.getStringExtra("com.zalralor.application.accountType"));
	}

	@Test
	public void goingNeedsASignInThenListsYouAndOffersTheCalendar() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("d-9000");
		TourGoing going = tab(show("t503"), app.getString(R.string.going), TourGoing.class);
		ListView list = going.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		going.findViewById(R.id.tour_button).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(UserAccount.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		signIn();
		going.findViewById(R.id.tour_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("d-9000", ((DataRow) list.getAdapter().getItem(2)).getValue("id"));
		assertEquals(app.getString(R.string.request_submitted_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("3  " + app.getString(R.string.persons) + " going", ((TextView) going.findViewById(R.id.tour_text)).getText().toString());

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent event = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("State Farm Arena", event.getStringExtra("title"));
	}

	@Test
	public void aPhotoFromTheGalleryIsUploadedWithItsCaptionAndCounted() throws Exception {
		File picture = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");

		TourPhotos photos = tab(show("t501"), app.getString(R.string.photos), TourPhotos.class);
		ListView list = photos.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1 && caption(list).startsWith("2 "));
		list.performItemClick(null, 0, 0);
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Photos.class.getName(), gallery.getComponent().getClassName());
		assertEquals("501", gallery.getStringExtra("com.zalralor.application.showId"));

		photos.findViewById(R.id.tour_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		photos.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));

		ShadowActivity.IntentForResult preview = shadowOf(photos).getNextStartedActivityForResult();
		assertTrue(preview.requestCode >= 0); // a result comes back only for these
		ActivityController<TourPhotoPreviewUpload> upload = Robolectric.buildActivity(TourPhotoPreviewUpload.class, preview.intent).setup();
		((EditText) upload.get().findViewById(R.id.caption)).setText("From the pit");
		upload.get().findViewById(R.id.upload_button).performClick();
		waitFor(() -> upload.get().isFinishing());
		photos.onActivityResult(preview.requestCode, shadowOf(upload.get()).getResultCode(), shadowOf(upload.get()).getResultIntent());
		waitFor(() -> caption(list).startsWith("3 "));
		String url = ConfigurationManager.getConfig(app).getShowPhotosUrl("501");
		assertEquals("From the pit", new TourPhotosDataModel(url, app).getData().get(0).getValue("caption"));
	}

	@Test
	public void sessionsAreGroupedByDateAndOneOpensItsShow() throws Exception {
		Intent intent = new Intent(app, Sessions.class).putExtra("com.zalralor.application.activityIndex", 0);
		Sessions sessions = Robolectric.buildActivity(Sessions.class, intent).setup().get();
		ExpandableListView list = sessions.getExpandableListView();
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 4);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(3)); // two shows on June 8
		list.performItemClick(null, 1, 0); // the first group's show
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(TourPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("t501", open.getStringExtra("com.zalralor.application.guid"));
		assertEquals(Sessions.TAG, open.getStringExtra("com.zalralor.application.initiator"));
	}

	/** The show's TourPreview, opened as its list row opens it, once its tabs are up. */
	private TourPreview show(String guid) throws Exception {
		Intent intent = new Intent(app, TourPreview.class).putExtra("com.zalralor.application.guid", guid);
		TourPreview preview = host(TourPreview.class, intent);
		waitFor(() -> shadowOf(preview.getTabHost()).getSpecByTag(app.getString(R.string.photos)) != null);
		return preview;
	}

	/**
	 * Starts a tab activity. Robolectric hands it a TabHost of its own, outside the layout: that one is given its tab
	 * strip and content, as the layout's TabHost has them.
	 */
	private static <T extends TabActivity> T host(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
		TabHost tabHost = controller.get().getTabHost();
		TabWidget tabs = new TabWidget(controller.get());
		tabs.setId(android.R.id.tabs);
		FrameLayout content = new FrameLayout(controller.get());
		content.setId(android.R.id.tabcontent);
		tabHost.addView(tabs);
		tabHost.addView(content);
		tabHost.setup();
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Plays the tab host's part: starts the tab's activity inside its host. */
	private static <T extends Activity> T tab(TabActivity host, String tag, Class<T> child) {
		TabHost tabHost = host.getTabHost();
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> controller = Robolectric.buildActivity(child, intent);
		shadowOf(controller.get()).setParent(host);
		return controller.setup().get();
	}

	private static String caption(ListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.action_text)).getText().toString();
	}

	private void signIn() throws Exception {
		Intent intent = new Intent(app, SocialAccounts.class).putExtra("com.zalralor.application.accountType", "twitter");
		SocialAccounts accounts = Robolectric.buildActivity(SocialAccounts.class, intent).setup().get();
		((EditText) accounts.findViewById(R.id.username_edit)).setText("fan");
		((EditText) accounts.findViewById(R.id.password_edit)).setText("secret");
		accounts.findViewById(R.id.submit_button).performClick();
		waitFor(() -> new PreferenceManager(app).getBooleanPreference("isLoggedInTwitter"));
		shadowOf(app).clearNextStartedActivities();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The gallery's media provider: one picked picture with its file path and orientation. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION });
			c.addRow(new Object[] { path, "0" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
