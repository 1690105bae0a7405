package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.stub.ContentServer;
import com.zalralor.stub.ToolRoutes;
import com.zalralor.views.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** QR scan and help, the tip calculator and photocards, as a new user tries them. */
public class ToolsTest extends AppTest {
	@Test
	public void aScannedCodeUnlocksItsTrackAndAnotherOpensItsVideo() throws Exception {
		QRLaunch qr = Robolectric.buildActivity(QRLaunch.class).setup().get();
		// "kisskiss" resolves to track 203 and opens its preview with the "unlock" initiator.
		scan(qr, ContentServer.BASE + "qr/kisskiss");
		Intent track = started();
		assertEquals(MusicPreview.class.getName(), track.getComponent().getClassName());
		assertEquals("unlock", track.getStringExtra("com.zalralor.application.initiator"));
		assertEquals("203", track.getStringExtra("com.zalralor.application.guid"));
		MusicPreview preview = Robolectric.buildActivity(MusicPreview.class, track).setup().get();
		TextView lock = (TextView) preview.findViewById(R.id.lock_status_text);
		// Opening from an unlock changes the track's lock status to unlocked once its data loads.
		waitFor(() -> app.getString(R.string.track_unlocked).equals(lock.getText().toString()));

		// The same screen scans a second code, which resolves to video v1.
		scan(qr, ContentServer.BASE + "qr/atlanta");
		Intent video = started();
		assertEquals(VideosPreview.class.getName(), video.getComponent().getClassName());
		assertEquals("unlock", video.getStringExtra("com.zalralor.application.initiator"));
		assertEquals("v1", video.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void anUnknownCodeIsADeadLink() throws Exception {
		// One code the server does not know and one text that is no link at all; both must end the
		// same way.
		for (String code : new String[] { ContentServer.BASE + "qr/nothing", "WIFI:S:fanclub;T:WPA;P:letmein;;" }) {
			// Clears the toasts of the previous pass, so its link_dead toast cannot satisfy this
			// pass's wait.
			ShadowToast.reset();
			QRLaunch qr = Robolectric.buildActivity(QRLaunch.class).setup().get();
			scan(qr, code);
			waitFor(() -> app.getString(R.string.link_dead).equals(ShadowToast.getTextOfLatestToast()));
			// The progress indicator is hidden again after a dead link.
			assertEquals(View.GONE, qr.findViewById(R.id.progress_component_large).getVisibility());
		}
	}

	@Test
	public void theScreenKeepsLocatingWhileTheServerLooksUpTheCode() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		ContentServer.Route codes = hold("qr", answer); // a slow server: it answers when the test lets it
		try {
			QRLaunch qr = Robolectric.buildActivity(QRLaunch.class).setup().get();
			scan(qr, ContentServer.BASE + "qr/kisskiss");
			// Two and a half seconds of main-looper time with the answer still held.
			runLooperFor(Duration.ofMillis(2500)); // the look-up has begun
			// The progress stays shown while the look-up waits, and the main looper keeps running
			// meanwhile.
			assertEquals(View.VISIBLE, qr.findViewById(R.id.progress_component_large).getVisibility()); // the screen still answers
			answer.countDown();
			// Once released, the held answer still opens the track.
			assertEquals(MusicPreview.class.getName(), started().getComponent().getClassName());
		} finally {
			ContentServer.route("qr", codes);
		}
	}

	@Test
	public void theHelpListsTheNumberedSteps() throws Exception {
		QRLaunch qr = Robolectric.buildActivity(QRLaunch.class).setup().get();
		// The header bar's button opens the help screen.
		qr.findViewById(R.id.header_bar).findViewById(R.id.button_wrapper).performClick();
		QRHelp help = Robolectric.buildActivity(QRHelp.class, started()).setup().get();
		ListView list = help.getListView();
		assertEquals(5, list.getAdapter().getCount());
		// Numbers count from 1, so row index 4 shows "5".
		assertEquals("5", rowText(list, 4, R.id.help_line_number));
		assertEquals(app.getString(R.string.qr_help_line5), rowText(list, 4, R.id.help_line_text));
	}

	@Test
	public void aCodeResolvedWithoutAScreenOpensItsPage() throws Exception {
		String page = ContentServer.BASE + "web/tickets";
		// A browser is installed to handle viewing the page, so the VIEW intent has somewhere to
		// go.
		installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), "com.android.browser");
		// Constructing the starter resolves the code and starts what it leads to, with no screen
		// of its own.
		new QRActivityStarter(ContentServer.BASE + "qr/tickets", app);
		Intent open = started();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(page, open.getDataString());
	}

	@Test
	public void aCheckWithTipIsSplitThreeWaysAndItsReceiptShared() throws Exception {
		TipCalculator calc = Robolectric.buildActivity(TipCalculator.class).setup().get();
		View amount = calc.findViewById(R.id.check_amount);
		// The four digits entered give a check of 45.50, as the receipt body shows.
		for (int key : new int[] { KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_0 })
			amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		((Spinner) calc.findViewById(R.id.tip_percentage)).setSelection(1); // 15%
		((Spinner) calc.findViewById(R.id.split_amount)).setSelection(2); // three ways
		TableLayout rows = (TableLayout) calc.findViewById(R.id.item_table);
		// Splitting three ways makes one table row per person.
		waitFor(() -> rows.getChildCount() == 3);
		NumberFormat money = NumberFormat.getCurrencyInstance();
		// 45.50 × 0.15 = 6.825, which as a float sits just below 6.825 and so rounds down to 6.82.
		assertEquals(money.format(6.82), text(calc.findViewById(R.id.tip_amount))); // 6.825 as a float
		// 45.50 + 6.825 = 52.325, which rounds up to 52.33.
		assertEquals(money.format(52.33), text(calc.findViewById(R.id.total_amount)));
		// 52.33 / 3 = 17.443…, and 3 × 17.44 = 52.32, so the one cent left over goes to the first
		// person: 17.45, 17.44, 17.44.
		String[] each = { money.format(17.45), money.format(17.44), money.format(17.44) };
		for (int i = 0; i < 3; i++)
			assertEquals(each[i], text(((TableRow) rows.getChildAt(i)).getChildAt(2)));

		utilityButton(calc, 0).performClick();
		AlertDialog services = (AlertDialog) ShadowDialog.getLatestDialog();
		// The share dialog offers one service.
		assertEquals(1, services.getListView().getAdapter().getCount()); // Messaging only
		shadowOf(services).clickOnItem(0);
		Intent chooser = started();
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The body is passed as the failure message, so a failed check shows the full receipt.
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
		// Item 1 is the photocard with id "61", which the post must name.
		assertEquals("61", card.getStringExtra("com.zalralor.application.id"));
		// Registered before the picture is saved, so the saved file can be indexed.
		mediaStore("media");

		Photocards photocards = Robolectric.buildActivity(Photocards.class, card).setup().get();
		SurfaceView surface = (SurfaceView) photocards.findViewById(R.id.preview_view);
		// Runs every surface callback by hand, since the fake holder never reports a surface of
		// its own.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(surface.getHolder()); // the device's surface is ready
		// The shadow camera answers at once with a JPEG, so the result buttons show straight away.
		photocards.findViewById(R.id.take_pic_btn).performClick();
		assertEquals(View.VISIBLE, photocards.findViewById(R.id.result_buttons).getVisibility());

		photocards.findViewById(R.id.share_btn).performClick(); // Save
		// Waits for both the media scan and the dialog that follows the save.
		waitFor(() -> MediaProvider.scanned != null && ShadowDialog.getLatestDialog() != null);
		// The path handed to insertImage is the one the scanner was given.
		assertEquals(DeviceMediaStore.inserted, MediaProvider.scanned);
		assertTrue(new File(MediaProvider.scanned).isFile());
		waitFor(() -> String.format(app.getString(R.string.image_saved_on_sd), ConfigurationManager.getConfig(app).getBandName()).equals(ShadowToast.getTextOfLatestToast()));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Post
		waitFor(() -> !ToolRoutes.posted.isEmpty());
		Map<String, Object> posted = ToolRoutes.posted.get(0);
		assertEquals("61", posted.get("photocardId"));
		// JPEG data begins with a 0xFF marker byte, so the first byte shows the saved JPEG was
		// posted.
		assertEquals((byte) 0xFF, ((byte[]) posted.get("image"))[0]); // the saved JPEG
		// A progress dialog shows during the post; the share dialog is the next one that is not a
		// ProgressDialog.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); // the share
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Messaging
		Intent chooser = started();
		Uri attached = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream's path is the saved file itself.
		assertEquals(MediaProvider.scanned, attached.getPath());
	}

	/** Reads a code as the scanner app would: the scan button asks zxing's scanner, which answers the code's text. */
	private void scan(QRLaunch qr, String contents) throws Exception {
		// A scanner app is installed to handle the SCAN intent, so the button has something to
		// start.
		installApp(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), "com.google.zxing.client.android");
		((ImageButton) qr.findViewById(R.id.qr_scan_button)).getButton().performClick();
		// The scan is started for result; its request code and intent are needed to send the
		// answer back.
		ShadowActivity.IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
		// Takes the same start off the plain started list as well, so the next started() in a test
		// returns the activity the code leads to.
		shadowOf(qr).getNextStartedActivity(); // the scanner app is now in front
		assertEquals(49374, scan.requestCode);
		// Sends the scanned text back as the scanner would, under the SCAN_RESULT extra.
		shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
	}

	/** The device camera: a picture taken is a JPEG of what it sees. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Only the jpeg callback is called, with no camera; shutter and raw are never called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A 480×640 picture filled with one colour stands in for the view.
			Bitmap seen = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
			seen.eraseColor(0xFF3366AA);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Compressed at quality 90, the JPEG bytes reach the screen as a real capture would.
			seen.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/** The device's media store: it takes in the picture file given. */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMediaStore {
		/**
		 * volatile because insertImage may run on a thread other than the test's, which reads the
		 * value.
		 */
		static volatile String inserted;

		@Implementation
		protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
			inserted = imagePath;
			return "content://media/external/images/media/1";
		}
	}
}
