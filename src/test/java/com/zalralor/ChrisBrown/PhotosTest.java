/*
 * Robolectric tests that drive the photo screens through their views the way a user would: a tap
 * on the Photos grid opens a PhotosGallery at that position, the gallery's utility bar saves or
 * shares the selected page, the fan wall's photo tab feeds the same gallery and its replies
 * thread, and ImagePreview loads one picture. Content comes from the ContentServer stub routes.
 * Grids, pages and buttons fill in asynchronously, so each step polls with waitFor before it
 * touches a view. Two tests swap in a different media store or a held server route and put the
 * normal one back afterwards.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.LockedFileManager;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.stub.ContentServer;
import com.zalralor.views.GalleryImageView;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Photos, the photo gallery, the fan wall's photos and a single image, as a new user tries them. */
public class PhotosTest extends AppTest {
	/**
	 * Runs before each test, so every test starts with the normal provider registered under the
	 * "media" authority; a test that replaces it must register it again itself, as the not-indexed
	 * test does.
	 */
	@Before
	public void deviceMediaStore() throws Exception {
		mediaStore("media"); // the device's media store
	}

	@Test
	public void aPhotoOpensSwipesToTheNextAndIsSavedAndShared() throws Exception {
		// Position 0 is the first of the four photos the grid is served.
		PhotosGallery gallery = openPhoto(0);
		Gallery pages = (Gallery) gallery.findViewById(R.id.gallery);
		// The page count and the utility bar's buttons arrive separately, and utilityButton needs
		// the bar's children to exist, so both are awaited together.
		waitFor(() -> pages.getAdapter().getCount() == 4 && gallery.getUtilityBar().getChildCount() > 0);

		pages.setSelection(1); // a swipe to the next
		waitFor(() -> pages.getSelectedItemPosition() == 1);

		// The first utility button opens a dialog whose item 0 saves and item 1 shares the
		// selected page.
		utilityButton(gallery, 0).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // save
		// The expected toast is the image_saved_on_sd string with the configured band name
		// formatted into it.
		String saved = String.format(app.getString(R.string.image_saved_on_sd), ConfigurationManager.getConfig(app).getBandName());
		waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));

		utilityButton(gallery, 0).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // share
		// The save-or-share menu is replaced by a second list dialog of services, but only once
		// the picture has been attached, so the wait checks that the latest dialog is a showing
		// AlertDialog with a list.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
				&& ShadowDialog.getLatestDialog().isShowing()); // the picture is attached: the services
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Messaging
		Intent chooser = started();
		// The title ends with the caption of position 1, not position 0, which shows the share
		// takes the page swiped to rather than the one first opened.
		assertTrue(chooser.getStringExtra(Intent.EXTRA_TITLE).endsWith("Crowd in London")); // the second photo's caption
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aPhotoTheDeviceWouldNotIndexForSharingIsThenSaved() throws Exception {
		// Replaces the provider registered in deviceMediaStore; its call answers with an empty
		// Bundle, and the share then fails with the error_append_failed toast instead of offering
		// services.
		Robolectric.setupContentProvider(UnindexingMediaStore.class, "media"); // the picture to share is not indexed
		PhotosGallery gallery = openPhoto(0);
		waitFor(() -> gallery.getUtilityBar().getChildCount() > 0);
		utilityButton(gallery, 0).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // share
		waitFor(() -> app.getString(R.string.error_append_failed).equals(ShadowToast.getTextOfLatestToast()));

		// With the normal provider registered again, a save from the same gallery still succeeds,
		// so one failed share leaves the gallery usable.
		mediaStore("media"); // the media store indexes again
		utilityButton(gallery, 0).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // save
		String saved = String.format(app.getString(R.string.image_saved_on_sd), ConfigurationManager.getConfig(app).getBandName());
		waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The device's media store, refusing to index a saved picture. */
	public static class UnindexingMediaStore extends MediaProvider {
		/**
		 * Every call, whatever its method, arguments or extras, gets back an empty Bundle; all
		 * other provider operations are those of MediaProvider.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// A fresh empty Bundle each time, so nothing carries over from one call to the next.
			return new Bundle();
		}
	}

	@Test
	public void aLockedPhotoLeadsToQrAndItsUnlockIsKept() throws Exception {
		// the photo lock file as the music side's manager writes it, with its own class
		LockedFileManager.getConfig(app).unlockItem("plf237459283", ConfigurationManager.getConfig(app).getBandId(), "301", "0", "qr");
		// Opens position 3, the fourth photo, which the grid serves as locked.
		PhotosGallery gallery = openPhoto(3);
		Gallery pages = (Gallery) gallery.findViewById(R.id.gallery);
		waitFor(() -> pages.getAdapter().getCount() == 4);
		// Builds the page view straight from the adapter, so its caption can be read without
		// laying out the Gallery.
		GalleryImageView locked = (GalleryImageView) pages.getAdapter().getView(3, null, pages);
		assertEquals(app.getString(R.string.photo_locked), locked.getCaption());
		// The lock is the view's last child; tapping it must start QRLaunch, the scanner screen.
		locked.getChildAt(locked.getChildCount() - 1).performClick(); // the lock
		assertEquals(QRLaunch.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The helper starts an activity when constructed with a link and the "unlock" initiator,
		// so the test only reads the next started intent afterwards.
		new LaunchActionHelper(app, "moro://PhotoViewController?id=304", "unlock"); // the scanned code's link
		Intent unlock = shadowOf(app).getNextStartedActivity();
		PhotosGallery unlocked = Robolectric.buildActivity(PhotosGallery.class, unlock).setup().get();
		Gallery again = (Gallery) unlocked.findViewById(R.id.gallery);
		// The unlocked gallery must open on the same position 3, and its caption changes from
		// photo_locked to the photo's own.
		waitFor(() -> again.getAdapter().getCount() == 4 && again.getSelectedItemPosition() == 3);
		assertEquals("Encore", ((GalleryImageView) again.getAdapter().getView(3, null, again)).getCaption());
		assertNotNull(LockedFileManager.getConfig(app)); // the music side still reads its lock files
	}

	@Test
	public void theGridTakesInThePicturesOnlyAsItIsToldOfThem() throws Exception {
		// A count of one: a single countDown lets the held route answer.
		CountDownLatch serve = new CountDownLatch(1);
		// hold returns the route it replaced, and the finally block puts it back, so a failure
		// here cannot leave later tests with a server that never answers.
		ContentServer.Route images = hold("img", serve); // a slow picture server: it answers when the test lets it
		try {
			Photos photos = Robolectric.buildActivity(Photos.class).setup().get();
			GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
			// The fetch thread exists only while it runs, so the test polls until loader finds it.
			waitFor(() -> loader() != null); // the thumbnails are being fetched
			serve.countDown();
			// Waits up to five seconds for the fetch to finish; the grid's count is read only
			// afterwards.
			loader().join(5000);
			// The fetch thread has finished, yet the adapter still reports none, because it takes
			// in the pictures only when told of them on the grid's side.
			assertEquals(0, grid.getAdapter().getCount()); // nothing yet on the grid's own thread, which is told with each change
			waitFor(() -> grid.getAdapter().getCount() == 4);
		} finally {
			ContentServer.route("img", images);
		}
	}

	@Test
	public void aCellThatShowedTheLockedPhotoShowsAnOpenOneWhole() throws Exception {
		Photos photos = Robolectric.buildActivity(Photos.class).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		View locked = grid.getAdapter().getView(3, null, grid); // under its dark cover and lock
		// Passing the locked cell as convertView makes the adapter reuse it for the open photo at
		// position 0, so it must reset the scale type and clear the dark background, not keep
		// them.
		ImageView cell = (ImageView) grid.getAdapter().getView(0, locked, grid); // the grid reuses the cell
		assertEquals(ImageView.ScaleType.CENTER_CROP, cell.getScaleType());
		assertNull(cell.getBackground());
	}

	@Test
	public void theWallsPhotosStayAfterAQuickSwitchOfTabs() throws Exception {
		FanWall wall = Robolectric.buildActivity(FanWall.class).setup().get();
		// tab selects a tab by its label and returns the controller of the activity it shows; the
		// Photos tab itself has a Recent tab inside.
		FanWallPhotos photos = tab(wall, wall.getString(R.string.photos), FanWallPhotos.class).get();
		ActivityController<FanWallPhotoGrid> gridTab = tab(photos, wall.getString(R.string.recent), FanWallPhotoGrid.class);
		GridView grid = (GridView) gridTab.get().findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// Pausing and resuming the controller stands in for leaving the tab and coming straight
		// back.
		gridTab.pause().resume(); // away and straight back
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// Runs the main looper a full second so any delayed reload can land; the two photos must
		// still be there afterwards, neither cleared nor doubled.
		runLooperFor(Duration.ofSeconds(1));
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void aFanPostsAPictureToTheWallSeesItInTheGridAndReplies() throws Exception {
		// Posting to the wall needs a signed-in user.
		signIn();
		FanWall wall = Robolectric.buildActivity(FanWall.class).setup().get();
		FanWallPhotos photos = tab(wall, wall.getString(R.string.photos), FanWallPhotos.class).get();
		FanWallPhotoGrid gridTab = tab(photos, wall.getString(R.string.recent), FanWallPhotoGrid.class).get();
		GridView grid = (GridView) gridTab.findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 2); // the wall's posts with a picture

		wall.getHeaderBar().getPostCommentButton().findViewById(R.id.button_wrapper).performClick();
		// The compose dialog's photo button starts a picker for result, and its request code is
		// needed to answer it.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Answers the picker directly through onActivityResult, with media item 7 as the picture
		// chosen.
		wall.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		post("Front row");
		// The grid counts only posts with a picture, so the post with one takes it from 2 to 3.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		wall.getHeaderBar().getPostCommentButton().findViewById(R.id.button_wrapper).performClick();
		post("See you there"); // words only: the picture went with the first post
		// The wall's comments address: the "fanwall" type, the band id, "0" and 1.
		String wallUrl = ConfigurationManager.getConfig(app).getCommentsUrl("fanwall", ConfigurationManager.getConfig(app).getBandId(), "0", 1);
		// Row 0 is the newest post, so once it reads "See you there" the second post has been
		// stored.
		waitFor(() -> "See you there".equals(new CommentsDataModel(wallUrl, app).getCommentsDataRows().get(0).getValue("body")));
		// No fullsize value means the second post carries no picture: the picked one is sent with
		// the first post only.
		assertEquals(null, new CommentsDataModel(wallUrl, app).getCommentsDataRows().get(0).getValue("fullsize"));

		// Position 0 is the newest picture post, "Front row", as the gallery's first page confirms
		// below.
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(gridTab).getNextStartedActivity();
		assertEquals("FanWall", open.getStringExtra("com.zalralor.application.initiator"));
		PhotosGallery gallery = Robolectric.buildActivity(PhotosGallery.class, open).setup().get();
		Gallery pages = (Gallery) gallery.findViewById(R.id.gallery);
		// The gallery opened from the wall has the grid's three pages, not the Photos section's
		// four.
		waitFor(() -> pages.getAdapter().getCount() == 3 && gallery.getUtilityBar().getChildCount() > 0);
		assertEquals("Front row", ((DataRow) pages.getAdapter().getItem(0)).getValue("body"));
		pages.setSelection(1); // a swipe to the next
		waitFor(() -> pages.getSelectedItemPosition() == 1);
		// The id of the page swiped to; the replies thread must be opened for it.
		String secondId = ((DataRow) pages.getAdapter().getItem(1)).getValue("id");

		gallery.getUtilityBar().getPostCommentButton().performClick();
		Intent thread = shadowOf(gallery).getNextStartedActivity();
		// The thread opens for the swiped-to page's id, not the one first opened.
		assertEquals(secondId, thread.getStringExtra("com.zalralor.application.thisId")); // the photo swiped to
		CommentsReplies replies = Robolectric.buildActivity(CommentsReplies.class, thread).setup().get();
		ListView list = replies.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1); // a fan agreed already: the header bar replies
		((UtilityBar) replies.findViewById(R.id.header_bar)).getPostCommentButton().findViewById(R.id.button_wrapper).performClick();
		// The new reply is listed first, ahead of the reply already there.
		post("Great shot");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Great shot", ((DataRow) list.getAdapter().getItem(0)).getValue("body"));
	}

	@Test
	public void anImageFillsThePreviewUnderItsTitle() throws Exception {
		// An empty id is passed together with the title and the thumbnail address of one served
		// picture.
		Intent intent = new Intent(app, ImagePreview.class).putExtra("com.zalralor.application.title", "Speakers")
				.putExtra("com.zalralor.application.thumbnail", ContentServer.BASE + "img/200x200/spng/speaker1.png")
				.putExtra("com.zalralor.application.id", "");
		ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();
		UtilityBar header = (UtilityBar) preview.findViewById(R.id.header_bar);
		assertEquals("Speakers", header.getHeaderTitle());
		ThreadedImageView image = (ThreadedImageView) preview.findViewById(R.id.image);
		// The progress view is hidden once loading is done, whether it ends in the picture or in
		// the placeholder.
		waitFor(() -> image.findViewById(R.id.threaded_image_progress).getVisibility() == View.GONE);
		ImageView picture = (ImageView) image.getChildAt(0).findViewById(R.id.image);
		assertTrue(picture.getDrawable() instanceof BitmapDrawable); // the picture, not the placeholder

		// A reused view given no address must clear its last picture rather than go on showing it.
		image.setImageUrl(""); // the view given no picture, as a reused row with none is
		waitFor(() -> image.findViewById(R.id.threaded_image_progress).getVisibility() == View.GONE);
		assertTrue(picture.getDrawable() instanceof GradientDrawable); // the placeholder, not the earlier picture
	}

	/** The thread that fetches the Photos grid's thumbnails, while it runs. */
	private static Thread loader() {
		// Finds the adapter's fetch thread by name among all live threads, and returns null while
		// none runs, before it starts or once it has ended.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals(PhotosGridAdapter.TAG + "->setItems()"))
				return thread;
		return null;
	}

	/** The photo at position, opened from the Photos grid once it shows the four served. */
	private static PhotosGallery openPhoto(int position) throws Exception {
		// Builds a fresh Photos screen on each call, and waits until it holds the four photos
		// served before tapping.
		Photos photos = Robolectric.buildActivity(Photos.class).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, position, position);
		// The gallery is built from the intent the grid tap started, so it gets the same extras a
		// real tap would.
		return Robolectric.buildActivity(PhotosGallery.class, shadowOf(photos).getNextStartedActivity()).setup().get();
	}
}
