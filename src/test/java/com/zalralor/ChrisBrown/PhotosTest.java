package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalralor.framework.AbstractHome;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.LockedFileManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.stub.ContentServer;
import com.zalralor.views.GalleryImageView;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Photos, the photo gallery, the fan wall's photos and a single image, as a new user tries them. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	private Application app;

	@Before
	public void freshStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ContentServer.start();
		ContentServer.reset();
		AbstractHome.APPLICATION_CONTEXT = null;
		for (Class<?> c : new Class<?>[] { ConfigurationManager.class, LockedFileManager.class }) {
			Field instance = c.getDeclaredField(c == LockedFileManager.class ? "lockedMan" : "instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Robolectric.setupContentProvider(Media.class, "media"); // the device's media store
	}

	@Test
	public void aPhotoOpensSwipesToTheNextAndIsSavedAndShared() throws Exception {
		Photos photos = Robolectric.buildActivity(Photos.class).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 0, 0);
		PhotosGallery gallery = Robolectric.buildActivity(PhotosGallery.class, shadowOf(photos).getNextStartedActivity()).setup().get();
		Gallery pages = (Gallery) gallery.findViewById(R.id.gallery);
		waitFor(() -> pages.getAdapter().getCount() == 4 && gallery.getUtilityBar().getChildCount() > 0);

		pages.setSelection(1); // a swipe to the next
		waitFor(() -> pages.getSelectedItemPosition() == 1);

		utilityButton(gallery, 0).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // save
		String saved = String.format(app.getString(R.string.image_saved_on_sd), ConfigurationManager.getConfig(app).getBandName());
		waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));

		utilityButton(gallery, 0).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // share
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
				&& ShadowDialog.getLatestDialog().isShowing()); // the picture is attached: the services
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Messaging
		Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(gallery).getNextStartedActivity()) != null);
		assertTrue(chooser[0].getStringExtra(Intent.EXTRA_TITLE).endsWith("Crowd in London")); // the second photo's caption
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aLockedPhotoLeadsToQrAndItsUnlockIsKept() throws Exception {
		// the photo lock file as the music side's manager writes it, with its own class
		LockedFileManager.getConfig(app).unlockItem("plf237459283", ConfigurationManager.getConfig(app).getBandId(), "301", "0", "qr");
		Photos photos = Robolectric.buildActivity(Photos.class).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 3, 3);
		PhotosGallery gallery = Robolectric.buildActivity(PhotosGallery.class, shadowOf(photos).getNextStartedActivity()).setup().get();
		Gallery pages = (Gallery) gallery.findViewById(R.id.gallery);
		waitFor(() -> pages.getAdapter().getCount() == 4);
		GalleryImageView locked = (GalleryImageView) pages.getAdapter().getView(3, null, pages);
		assertEquals(app.getString(R.string.photo_locked), locked.getCaption());
		locked.getChildAt(locked.getChildCount() - 1).performClick(); // the lock
		assertEquals(QRLaunch.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		new LaunchActionHelper(app, "moro://PhotoViewController?id=304", "unlock"); // the scanned code's link
		Intent unlock = shadowOf(app).getNextStartedActivity();
		PhotosGallery unlocked = Robolectric.buildActivity(PhotosGallery.class, unlock).setup().get();
		Gallery again = (Gallery) unlocked.findViewById(R.id.gallery);
		waitFor(() -> again.getAdapter().getCount() == 4 && again.getSelectedItemPosition() == 3);
		assertEquals("Encore", ((GalleryImageView) again.getAdapter().getView(3, null, again)).getCaption());
		assertNotNull(LockedFileManager.getConfig(app)); // the music side still reads its lock files
	}

	@Test
	public void aFanPostsAPictureToTheWallSeesItInTheGridAndReplies() throws Exception {
		File picture = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		Media.path = picture.getPath();
		signIn();
		ActivityController<FanWall> controller = Robolectric.buildActivity(FanWall.class).setup();
		FanWall wall = controller.get();
		FanWallPhotos photos = child(FanWallPhotos.class, wall, wall.getString(R.string.photos));
		FanWallPhotoGrid gridTab = child(FanWallPhotoGrid.class, photos, wall.getString(R.string.recent));
		GridView grid = (GridView) gridTab.findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 2); // the wall's posts with a picture

		wall.getHeaderBar().getPostCommentButton().findViewById(R.id.button_wrapper).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		wall.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText("Front row");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 3);

		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(gridTab).getNextStartedActivity();
		assertEquals("FanWall", open.getStringExtra("com.zalralor.application.initiator"));
		PhotosGallery gallery = Robolectric.buildActivity(PhotosGallery.class, open).setup().get();
		Gallery pages = (Gallery) gallery.findViewById(R.id.gallery);
		waitFor(() -> pages.getAdapter().getCount() == 3 && gallery.getUtilityBar().getChildCount() > 0);
		assertEquals("Front row", ((DataRow) pages.getAdapter().getItem(0)).getValue("body"));
		pages.setSelection(1); // a swipe to the next
		waitFor(() -> pages.getSelectedItemPosition() == 1);
		String secondId = ((DataRow) pages.getAdapter().getItem(1)).getValue("id");

		gallery.getUtilityBar().getPostCommentButton().performClick();
		Intent thread = shadowOf(gallery).getNextStartedActivity();
		assertEquals(secondId, thread.getStringExtra("com.zalralor.application.thisId")); // the photo swiped to
		CommentsReplies replies = Robolectric.buildActivity(CommentsReplies.class, thread).setup().get();
		ListView list = replies.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1); // a fan agreed already: the header bar replies
		((UtilityBar) replies.findViewById(R.id.header_bar)).getPostCommentButton().findViewById(R.id.button_wrapper).performClick();
		AlertDialog replyDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) replyDialog.findViewById(R.id.post_comment_text)).setText("Great shot");
		replyDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Great shot", ((DataRow) list.getAdapter().getItem(0)).getValue("body"));
	}

	@Test
	public void anImageFillsThePreviewUnderItsTitle() throws Exception {
		Intent intent = new Intent(app, ImagePreview.class).putExtra("com.zalralor.application.title", "Speakers")
				.putExtra("com.zalralor.application.thumbnail", ContentServer.BASE + "img/200x200/spng/speaker1.png")
				.putExtra("com.zalralor.application.id", "");
		ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();
		UtilityBar header = (UtilityBar) preview.findViewById(R.id.header_bar);
		assertEquals("Speakers", header.getHeaderTitle());
		ThreadedImageView image = (ThreadedImageView) preview.findViewById(R.id.image);
		waitFor(() -> image.findViewById(R.id.threaded_image_progress).getVisibility() == View.GONE);
		ImageView picture = (ImageView) image.getChildAt(0).findViewById(R.id.image);
		assertTrue(picture.getDrawable() instanceof BitmapDrawable); // the picture, not the placeholder
	}

	/** The utility bar's buttons in the order it adds them: share, favourite, comment. */
	private static View utilityButton(PhotosGallery gallery, int index) {
		UtilityBar bar = gallery.getUtilityBar();
		return ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(index);
	}

	/** A tab's activity, started as its host would start it. */
	private static <T extends Activity> T child(Class<T> type, TabActivity host, String tag) throws Exception {
		waitFor(() -> shadowOf(host.getTabHost()).getSpecByTag(tag) != null);
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> child = Robolectric.buildActivity(type, intent);
		shadowOf(child.get()).setParent(host);
		if (child.get() instanceof TabActivity) { // Robolectric's tab activity answers a tab host that was never set up
			TabHost tabs = (TabHost) LayoutInflater.from(host).inflate(R.layout.tab_layout_simple, null);
			tabs.setup();
			Field field = ShadowTabActivity.class.getDeclaredField("tabhost");
			field.setAccessible(true);
			field.set(Shadow.extract(child.get()), tabs);
		}
		return child.setup().get();
	}

	private void signIn() throws Exception {
		Intent intent = new Intent(app, SocialAccounts.class).putExtra("com.zalralor.application.accountType", "twitter");
		SocialAccounts accounts = Robolectric.buildActivity(SocialAccounts.class, intent).setup().get();
		((EditText) accounts.findViewById(R.id.username_edit)).setText("fan");
		((EditText) accounts.findViewById(R.id.password_edit)).setText("secret");
		accounts.findViewById(R.id.submit_button).performClick();
		waitFor(() -> new PreferenceManager(app).getBooleanPreference("isLoggedInTwitter"));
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

	/** The device's media store: a picked picture's file, and the scan of a saved one. */
	public static class Media extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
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
