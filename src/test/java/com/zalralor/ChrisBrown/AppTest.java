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
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.framework.AbstractHome;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LockedFileManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.stub.ContentServer;
import com.zalralor.views.UtilityBar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the screen tests share: a fresh start against the stand-in server, bounded waits, and the device's parts they play. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	/** The stand-in server up with its first data; the app's singletons forgotten; the manifest's phone permission given. */
	@Before
	public void freshStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ContentServer.start();
		ContentServer.reset();
		AbstractHome.APPLICATION_CONTEXT = null;
		forget(ConfigurationManager.class, "instance");
		forget(LockedFileManager.class, "lockedMan");
		SocialAccounts.setLoginListener(null);
	}

	private static void forget(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Runs the main looper's tasks as its clock moves on through time (as ShadowLooper.idleFor does), at most 1000 of
	 * them: a Gallery fling posts itself again at once until its time is up, and idle() or idleFor(), whose clock
	 * stands still while they run what is due, would run it for ever.
	 */
	static void runLooperFor(Duration time) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + time.toMillis();
		for (int task = 0; task < 1000; task++) {
			if (main.isIdle()) { // nothing due now: on to the next task of this time, if any
				long next = main.getNextScheduledTaskTime().toMillis();
				if (next == 0 || next > end)
					break;
				ShadowSystemClock.advanceBy(Duration.ofMillis(next - SystemClock.uptimeMillis()));
			}
			main.runOneTask();
		}
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
	}

	/** Runs the main looper 100 ms at a time, letting the threads work between, until condition holds: 100 rounds at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			runLooperFor(Duration.ofMillis(100));
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Holds the named route: it answers only once open is counted down (10 s at most). Gives back the route it holds, to put back. */
	static ContentServer.Route hold(String name, CountDownLatch open) {
		ContentServer.Route held = ContentServer.route(name);
		ContentServer.route(name, q -> {
			try {
				open.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			return held.handle(q);
		});
		return held;
	}

	/** The next activity started, once one is. */
	Intent started() throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Plays the tab host's part: once the host has the tab, starts the tab's activity inside it. */
	static <T extends Activity> ActivityController<T> tab(TabActivity host, String tag, Class<T> type) throws Exception {
		waitFor(() -> shadowOf(host.getTabHost()).getSpecByTag(tag) != null);
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> child = Robolectric.buildActivity(type, intent);
		shadowOf(child.get()).setParent(host);
		return child.setup();
	}

	/** Signs in to Twitter on the accounts screen, as a fan does when the app asks for a sign-in. */
	void signIn() throws Exception {
		Intent intent = new Intent(app, SocialAccounts.class).putExtra("com.zalralor.application.accountType", "twitter");
		SocialAccounts accounts = Robolectric.buildActivity(SocialAccounts.class, intent).setup().get();
		((EditText) accounts.findViewById(R.id.username_edit)).setText("fan");
		((EditText) accounts.findViewById(R.id.password_edit)).setText("secret");
		accounts.findViewById(R.id.submit_button).performClick();
		waitFor(() -> new PreferenceManager(app).getBooleanPreference("isLoggedInTwitter"));
		shadowOf(app).clearNextStartedActivities();
	}

	/** Plays the web view: the service's page answers with a redirect, which the login screen's client sees. */
	static void followLogin(AbstractWebLogin page) throws Exception {
		WebView web = webView(page);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(shadowOf(web).getLastLoadedUrl())));
	}

	static WebView webView(AbstractWebLogin page) {
		return (WebView) ((ViewGroup) page.findViewById(R.id.webview_wrapper)).getChildAt(0);
	}

	static String redirect(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	/** The device has an app, of that package, that answers intent. */
	void installApp(Intent intent, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** The device's media store under that authority, with a picture the user can pick. */
	static void mediaStore(String authority) throws Exception {
		File picture = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		MediaProvider.picked = picture.getPath();
		Robolectric.setupContentProvider(MediaProvider.class, authority);
	}

	/** The utility bar's buttons in the order it adds them: share, favourite, comment. */
	static View utilityButton(Activity screen, int index) {
		UtilityBar bar = (UtilityBar) screen.findViewById(R.id.utility_bar);
		return ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(index);
	}

	/** Writes text into the comment dialog that is showing and taps Post. */
	static void post(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text of view id in the list's row at position. */
	static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list).findViewById(id));
	}

	/** The device's media provider: a picked picture's file, upright, and the scan of a saved one. */
	public static class MediaProvider extends ContentProvider {
		static volatile String picked;
		static volatile String scanned;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION });
			c.addRow(new Object[] { picked, "0" });
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			scanned = null;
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
