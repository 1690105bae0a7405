package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalralor.framework.AbstractHome;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LockedFileManager;
import com.zalralor.stub.ContentServer;
import com.zalralor.stub.ToolRoutes;
import com.zalralor.views.ImageButton;
import com.zalralor.views.UtilityBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** QR scan and help, the tip calculator and photocards, as a new user tries them. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private Application app;

	@Before
	public void freshStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ContentServer.start();
		ContentServer.reset();
		AbstractHome.APPLICATION_CONTEXT = null;
		for (Class<?> c : new Class<?>[] { ConfigurationManager.class, LockedFileManager.class }) {
			Field instance = c.getDeclaredField(c == LockedFileManager.class ? "lockedMan" : "instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Test
	public void aScannedCodeUnlocksItsTrackAndAnotherOpensItsVideo() throws Exception {
		QRLaunch qr = Robolectric.buildActivity(QRLaunch.class).setup().get();
		scan(qr, ContentServer.BASE + "qr/kisskiss");
		Intent track = started();
		assertEquals(MusicPreview.class.getName(), track.getComponent().getClassName());
		assertEquals("unlock", track.getStringExtra("com.zalralor.application.initiator"));
		assertEquals("203", track.getStringExtra("com.zalralor.application.guid"));
		MusicPreview preview = Robolectric.buildActivity(MusicPreview.class, track).setup().get();
		TextView lock = (TextView) preview.findViewById(R.id.lock_status_text);
		waitFor(() -> app.getString(R.string.track_unlocked).equals(lock.getText().toString()));

		scan(qr, ContentServer.BASE + "qr/atlanta");
		Intent video = started();
		assertEquals(VideosPreview.class.getName(), video.getComponent().getClassName());
		assertEquals("unlock", video.getStringExtra("com.zalralor.application.initiator"));
		assertEquals("v1", video.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void anUnknownCodeIsADeadLink() throws Exception {
		QRLaunch qr = Robolectric.buildActivity(QRLaunch.class).setup().get();
		scan(qr, ContentServer.BASE + "qr/nothing");
		waitFor(() -> app.getString(R.string.link_dead).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, qr.findViewById(R.id.progress_component_large).getVisibility());
	}

	@Test
	public void theHelpListsTheNumberedSteps() throws Exception {
		QRLaunch qr = Robolectric.buildActivity(QRLaunch.class).setup().get();
		qr.findViewById(R.id.header_bar).findViewById(R.id.button_wrapper).performClick();
		QRHelp help = Robolectric.buildActivity(QRHelp.class, started()).setup().get();
		ListView list = help.getListView();
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("5", ((TextView) row.findViewById(R.id.help_line_number)).getText().toString());
		assertEquals(app.getString(R.string.qr_help_line5), ((TextView) row.findViewById(R.id.help_line_text)).getText().toString());
	}

	@Test
	public void aCodeResolvedWithoutAScreenOpensItsPage() throws Exception {
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.android.browser";
		browser.activityInfo.name = "Browser";
		String page = ContentServer.BASE + "web/tickets";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		new QRActivityStarter(ContentServer.BASE + "qr/tickets", app);
		Intent open = started();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(page, open.getDataString());
	}

	@Test
	public void aCheckWithTipIsSplitThreeWaysAndItsReceiptShared() throws Exception {
		TipCalculator calc = Robolectric.buildActivity(TipCalculator.class).setup().get();
		View amount = calc.findViewById(R.id.check_amount);
		for (int key : new int[] { KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_0 })
			amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		((Spinner) calc.findViewById(R.id.tip_percentage)).setSelection(1); // 15%
		((Spinner) calc.findViewById(R.id.split_amount)).setSelection(2); // three ways
		TableLayout rows = (TableLayout) calc.findViewById(R.id.item_table);
		waitFor(() -> rows.getChildCount() == 3);
		NumberFormat money = NumberFormat.getCurrencyInstance();
		assertEquals(money.format(6.82), text(calc.findViewById(R.id.tip_amount))); // 6.825 as a float
		assertEquals(money.format(52.33), text(calc.findViewById(R.id.total_amount)));
		String[] each = { money.format(17.45), money.format(17.44), money.format(17.44) };
		for (int i = 0; i < 3; i++)
			assertEquals(each[i], text(((TableRow) rows.getChildAt(i)).getChildAt(2)));

		UtilityBar bar = (UtilityBar) calc.findViewById(R.id.utility_bar);
		((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(0).performClick();
		AlertDialog services = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, services.getListView().getAdapter().getCount()); // Messaging only
		shadowOf(services).clickOnItem(0);
		Intent chooser = started();
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains(money.format(45.50)) && body.contains(each[0]) && body.contains(money.format(52.33)));
		waitFor(() -> app.getString(R.string.receipt_shared).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@Config(shadows = { DeviceCamera.class, DeviceMediaStore.class })
	public void aPhotocardIsTakenSavedPostedAndShared() throws Exception {
		PhotocardsGallery gallery = Robolectric.buildActivity(PhotocardsGallery.class).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 1, 1);
		Intent card = started();
		assertEquals("61", card.getStringExtra("com.zalralor.application.id"));
		Robolectric.setupContentProvider(Media.class, "media");

		Photocards photocards = Robolectric.buildActivity(Photocards.class, card).setup().get();
		SurfaceView surface = (SurfaceView) photocards.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(surface.getHolder()); // the device's surface is ready
		photocards.findViewById(R.id.take_pic_btn).performClick();
		assertEquals(View.VISIBLE, photocards.findViewById(R.id.result_buttons).getVisibility());

		photocards.findViewById(R.id.share_btn).performClick(); // Save
		waitFor(() -> Media.scanned != null && ShadowDialog.getLatestDialog() != null);
		assertEquals(DeviceMediaStore.inserted, Media.scanned);
		assertTrue(new File(Media.scanned).isFile());
		waitFor(() -> String.format(app.getString(R.string.image_saved_on_sd), ConfigurationManager.getConfig(app).getBandName()).equals(ShadowToast.getTextOfLatestToast()));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Post
		waitFor(() -> !ToolRoutes.posted.isEmpty());
		Map<String, Object> posted = ToolRoutes.posted.get(0);
		assertEquals("61", posted.get("photocardId"));
		assertEquals((byte) 0xFF, ((byte[]) posted.get("image"))[0]); // the saved JPEG
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); // the share
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Messaging
		Intent chooser = started();
		Uri attached = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(Media.scanned, attached.getPath());
	}

	/** Reads a code as the scanner app would: the scan button asks zxing's scanner, which answers the code's text. */
	private void scan(QRLaunch qr, String contents) throws Exception {
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		((ImageButton) qr.findViewById(R.id.qr_scan_button)).getButton().performClick();
		ShadowActivity.IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
		shadowOf(qr).getNextStartedActivity(); // the scanner app is now in front
		assertEquals(49374, scan.requestCode);
		shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
	}

	private Intent started() throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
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

	/** The device camera: a picture taken is a JPEG of what it sees. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap seen = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
			seen.eraseColor(0xFF3366AA);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			seen.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/** The device's media store: it takes in the picture file given. */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMediaStore {
		static volatile String inserted;

		@Implementation
		protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
			inserted = imagePath;
			return "content://media/external/images/media/1";
		}
	}

	/** The device's media provider: it scans the file saved. */
	public static class Media extends ContentProvider {
		static volatile String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			scanned = null;
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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
