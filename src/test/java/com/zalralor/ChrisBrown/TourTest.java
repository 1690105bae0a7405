/*
 * Drives the Tour screens through Robolectric the way a first-time user would: the upcoming and
 * past show lists, a show's preview with its info, going and photos tabs, the photo upload flow,
 * and the Sessions date list. Each test builds an activity from an Intent and waits for tabs or
 * rows that load later. It then either clicks a row or button and checks the Intent that was
 * started, or reads back what the server now returns. The private helpers chain in a fixed order:
 * show opens a preview, pick walks the add-photo dialog to a preview-upload request, and upload
 * builds that request's activity, types a caption and taps Upload. Expected counts and ids come
 * from what the ContentServer routes serve.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.stub.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** Tour, a show's info, going and photos tabs, and Sessions, as a new user tries them. */
public class TourTest extends AppTest {
	@Test
	public void tourListsUpcomingAndPastShowsAndOpensOne() throws Exception {
		Tour tour = Robolectric.buildActivity(Tour.class, new Intent(app, Tour.class).putExtra("com.zalralor.application.activityIndex", 0)).setup().get();
		TabHost host = tour.getTabHost();
		// The past-shows tab spec may not exist right after setup, so it is awaited before tab()
		// looks it up by its tag.
		waitFor(() -> shadowOf(host).getSpecByTag(app.getString(R.string.past_shows)) != null);
		ListView upcoming = tab(tour, app.getString(R.string.upcoming_shows), TourList.class).get().getListView();
		TourList pastList = tab(tour, app.getString(R.string.past_shows), TourList.class).get();
		// Both lists fill later and separately, so one combined wait expects the served three
		// upcoming and two past shows.
		waitFor(() -> upcoming.getAdapter().getCount() == 3 && pastList.getListView().getAdapter().getCount() == 2);
		assertEquals("5", rowText(upcoming, 0, R.id.event_day)); // "Jun 5"

		// Position 1 is the second past show, which must open TourPreview with guid t502.
		pastList.getListView().performItemClick(null, 1, 1);
		// The Intent is read from the TourList's own shadow, since the tab's activity starts it.
		Intent open = shadowOf(pastList).getNextStartedActivity();
		assertEquals(TourPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("t502", open.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void aTourStartedWithoutAnIndexOpensItsAutostartShowWithNone() throws Exception {
		// There is no activityIndex extra, only the autostart section id, so the show must open by
		// itself.
		Intent intent = new Intent(app, Tour.class).putExtra("com.zalralor.autostartDetailSectionId", "t504");
		Tour tour = Robolectric.buildActivity(Tour.class, intent).setup().get();
		// tab() is called only to bring the upcoming list up; the opening Intent is then taken
		// from the application's shadow.
		tab(tour, app.getString(R.string.upcoming_shows), TourList.class);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("t504", open.getStringExtra("com.zalralor.application.guid"));
		// The default of 0 means a missing extra would fail, so the started Intent must carry -1
		// itself.
		assertEquals(-1, open.getIntExtra("com.zalralor.application.activityIndex", 0));
	}

	@Test
	public void aShowsInfoOpensItsTicketsLinkAndMapAndCheckInAsksForASignIn() throws Exception {
		// Both Intents are made resolvable so the tickets and map clicks can start them; only
		// their data URIs are compared.
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/tickets/503"));
		Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=Doors+open+an+hour+before+the+show.@33.7573,-84.3963"));
		installApp(browser, "browser"); // the device's browser
		installApp(map, "browser");

		TourInfo tourInfo = tab(show("t503"), app.getString(R.string.info), TourInfo.class).get();
		ListView list = tourInfo.getListView();
		// Row 0's caption is the buy-tickets string, which makes position 0 the tickets link
		// clicked below.
		assertEquals(app.getString(R.string.buy_tickets), caption(list));
		WebView body = (WebView) list.getAdapter().getView(3, null, list); // the show's text under the rows
		// The WebView gets the show's text through loadDataWithBaseURL, and only a substring of
		// that data is checked.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("live at State Farm Arena"));
		list.performItemClick(null, 0, 0);
		assertEquals(browser.getData(), shadowOf(app).getNextStartedActivity().getData());
		// Position 1 is the venue row, whose click opens the map URI.
		list.performItemClick(null, 1, 1);
		assertEquals(map.getData(), shadowOf(app).getNextStartedActivity().getData());

		list.getAdapter().getView(2, null, list).performClick(); // check in, signed in nowhere
		// The check-in view opens an AlertDialog of services; picking item 1 without a sign-in
		// must lead to SocialAccounts with that service's accountType.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(SocialAccounts.class.getName(), login.getComponent().getClassName());
		assertEquals("foursquare", login.getStringExtra("com.zalralor.application.accountType"));
	}

	@Test
	public void goingNeedsASignInThenListsYouAndOffersTheCalendar() throws Exception {
		// A fixed device id is set because the new going row is matched against it below.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("d-9000");
		TourGoing going = tab(show("t503"), app.getString(R.string.going), TourGoing.class).get();
		ListView list = going.getListView();
		// The served feed already lists two people going.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Tapping before any sign-in opens UserAccount instead of posting.
		going.findViewById(R.id.tour_button).performClick();
		assertEquals(UserAccount.class.getName(), started().getComponent().getClassName());

		// After signIn() the same tap posts the request: the list grows to three with this device
		// at index 2, a success toast shows, and the header reads "3  persons going" with two
		// spaces.
		signIn();
		going.findViewById(R.id.tour_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("d-9000", ((DataRow) list.getAdapter().getItem(2)).getValue("id"));
		assertEquals(app.getString(R.string.request_submitted_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("3  " + app.getString(R.string.persons) + " going", text(going.findViewById(R.id.tour_text)));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The calendar dialog's positive button starts an ACTION_EDIT Intent whose title extra is
		// the venue name.
		Intent event = started();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("State Farm Arena", event.getStringExtra("title"));
	}

	@Test
	public void aPhotoFromTheGalleryIsUploadedWithItsCaptionAndCounted() throws Exception {
		mediaStore("gallery");
		TourPhotos photos = tab(show("t501"), app.getString(R.string.photos), TourPhotos.class).get();
		ListView list = photos.getListView();
		// The photos tab has one summary row whose caption starts with the photo count: 2 before
		// the upload, 3 after it.
		waitFor(() -> list.getAdapter().getCount() == 1 && caption(list).startsWith("2 "));
		// The row opens Photos with showId 501, which is the guid t501 without its leading letter.
		list.performItemClick(null, 0, 0);
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Photos.class.getName(), gallery.getComponent().getClassName());
		assertEquals("501", gallery.getStringExtra("com.zalralor.application.showId"));

		// A requestCode of 0 or more marks the preview as started for a result.
		ShadowActivity.IntentForResult preview = pick(photos, "content://gallery/1");
		assertTrue(preview.requestCode >= 0); // a result comes back only for these
		TourPhotoPreviewUpload upload = upload(preview, "From the pit");
		waitFor(() -> upload.isFinishing());
		// The two activities are built separately and nothing relays the result, so TourPhotos is
		// handed the upload's result code and Intent by hand before the count can rise.
		photos.onActivityResult(preview.requestCode, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		waitFor(() -> caption(list).startsWith("3 "));
		// The newest photo on the server must carry the caption just typed.
		assertEquals("From the pit", latestPhotoCaption());
	}

	@Test
	public void aPictureFromADocumentsProviderWithNoFilePathIsUploadedFromItsContent() throws Exception {
		mediaStore("gallery"); // the picture, which the documents provider serves as content
		// Registers Documents under the documents authority, so a query for this URI returns a
		// display name but no data column.
		Robolectric.setupContentProvider(Documents.class, "documents");
		Uri uri = Uri.parse("content://documents/image%3A1");
		// The bytes of MediaProvider.picked become the URI's content stream, so the upload can
		// only read the picture through the content resolver.
		byte[] picture = Files.readAllBytes(new File(MediaProvider.picked).toPath());
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
		TourPhotos photos = tab(show("t501"), app.getString(R.string.photos), TourPhotos.class).get();
		TourPhotoPreviewUpload upload = upload(pick(photos, uri.toString()), "From the balcony");
		waitFor(() -> upload.isFinishing());
		// RESULT_OK shows the upload succeeded without any file path.
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertEquals("From the balcony", latestPhotoCaption());
	}

	@Test
	public void aRejectedUploadSaysSoAndStaysForAnotherTry() throws Exception {
		mediaStore("gallery");
		// The current post_show_photos route is saved first and put back in finally, so later
		// tests get the normal answer.
		ContentServer.Route served = ContentServer.route("post_show_photos");
		ContentServer.route("post_show_photos", q -> ContentServer.text("false")); // the server turns the photo down
		try {
			TourPhotos photos = tab(show("t501"), app.getString(R.string.photos), TourPhotos.class).get();
			TourPhotoPreviewUpload upload = upload(pick(photos, "content://gallery/1"), "From the pit");
			// The latest dialog closing is taken as the end of the rejected attempt.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(app.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
			// The upload screen stays open so the user can try again.
			assertFalse(upload.isFinishing());
		} finally {
			ContentServer.route("post_show_photos", served);
		}
	}

	@Test
	public void aPhotoTakenWithTheCameraIsScannedAndThenPickedFromTheGallery() throws Exception {
		TourPhotos photos = tab(show("t501"), app.getString(R.string.photos), TourPhotos.class).get();
		photos.findViewById(R.id.tour_button).performClick();
		// The add-photo dialog's take-photo button starts the camera for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_button).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A null data Intent is enough because the photo's location was already given in
		// EXTRA_OUTPUT.
		photos.onActivityResult(camera.requestCode, Activity.RESULT_OK, null); // the camera app saved the photo

		// The first broadcast must be a scan of exactly the EXTRA_OUTPUT URI, so the new file
		// reaches the media store.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction()); // only the system may send MEDIA_MOUNTED
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), scan.getData());
		// A one-element array lets the lambda keep the polled request, since lambdas capture only
		// effectively final locals.
		ShadowActivity.IntentForResult[] gallery = new ShadowActivity.IntentForResult[1];
		// After the scan the gallery picker is started for a result, so the new photo is picked
		// from there.
		waitFor(() -> (gallery[0] = shadowOf(photos).getNextStartedActivityForResult()) != null);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery[0].intent.getAction());
	}

	@Test
	public void sessionsAreGroupedByDateAndOneOpensItsShow() throws Exception {
		Intent intent = new Intent(app, Sessions.class).putExtra("com.zalralor.application.activityIndex", 0);
		Sessions sessions = Robolectric.buildActivity(Sessions.class, intent).setup().get();
		ExpandableListView list = sessions.getExpandableListView();
		// The adapter is set later, so null is ruled out before the four date groups are counted.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 4);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(3)); // two shows on June 8
		list.performItemClick(null, 0, 0); // the first date's title, which stays open
		assertTrue(list.isGroupExpanded(0));
		// Group 0 is expanded, so flat position 1 is its first child rather than the next date.
		list.performItemClick(null, 1, 0); // the first group's show
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(TourPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("t501", open.getStringExtra("com.zalralor.application.guid"));
		// The initiator extra tells TourPreview that Sessions opened it.
		assertEquals(Sessions.TAG, open.getStringExtra("com.zalralor.application.initiator"));
	}

	/** The show's TourPreview, opened as its list row opens it, once its tabs are up. */
	private TourPreview show(String guid) throws Exception {
		Intent intent = new Intent(app, TourPreview.class).putExtra("com.zalralor.application.guid", guid);
		TourPreview preview = Robolectric.buildActivity(TourPreview.class, intent).setup().get();
		// The photos tab spec is awaited as the sign that the preview's tabs have been added.
		waitFor(() -> shadowOf(preview.getTabHost()).getSpecByTag(app.getString(R.string.photos)) != null);
		return preview;
	}

	/** Adds a photo from the gallery, which gives uri: the preview screen that TourPhotos then opens for it. */
	private static ShadowActivity.IntentForResult pick(TourPhotos photos, String uri) {
		photos.findViewById(R.id.tour_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The URI is fed back as the GET_CONTENT result; TourPhotos answers by starting the
		// preview-upload activity for a result, which is returned.
		photos.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
		return shadowOf(photos).getNextStartedActivityForResult();
	}

	/** That preview, its caption written and Upload tapped. */
	private static TourPhotoPreviewUpload upload(ShadowActivity.IntentForResult preview, String caption) {
		// Built from the very Intent TourPhotos started, so it sees the same extras and picked
		// URI.
		TourPhotoPreviewUpload upload = Robolectric.buildActivity(TourPhotoPreviewUpload.class, preview.intent).setup().get();
		((EditText) upload.findViewById(R.id.caption)).setText(caption);
		upload.findViewById(R.id.upload_button).performClick();
		return upload;
	}

	/** The caption of show 501's newest photo on the server. */
	private String latestPhotoCaption() throws Exception {
		String url = ConfigurationManager.getConfig(app).getShowPhotosUrl("501");
		// Reads show 501's photo feed anew and takes row 0 as the newest.
		return new TourPhotosDataModel(url, app).getData().get(0).getValue("caption");
	}

	/** A documents provider: the picked picture has a name and its content, but no file path (no data column). */
	public static class Documents extends MediaProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only DISPLAY_NAME is offered whatever the projection asks, so a lookup of the data
			// column finds none.
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { "picked.png" });
			return c;
		}
	}

	private static String caption(ListView list) {
		// Row 0's action_text, used as the caption of the photos and info lists.
		return rowText(list, 0, R.id.action_text);
	}
}
