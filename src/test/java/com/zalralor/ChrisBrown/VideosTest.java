/*
 * Drives the Videos screens through Robolectric: category 11's recent and popular lists, a video's
 * preview and its play, the description tab, playlists, the fullscreen list style and a locked
 * video. Tests change the server's feeds only through serve. It records each route's first
 * original in changed, so servedAsBefore puts every one back after the test. Play counts are
 * checked by re-reading the video from the server with served, and each is awaited because it
 * changes only after the player starts.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.VideosDataModel;
import com.zalralor.stub.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/** Videos, a video's preview, playing it, its description, playlists and a locked video, as a new user tries them. */
public class VideosTest extends AppTest {
	/** the stand-in's routes a test changed, as they were */
	private final Map<String, ContentServer.Route> changed = new HashMap<String, ContentServer.Route>();

	@After
	public void servedAsBefore() {
		// Puts back each route serve replaced, as it was before its first change.
		changed.forEach(ContentServer::route);
	}

	@Test
	public void videosListRecentAndPopularAndATapOpensTheVideo() throws Exception {
		Videos videos = Robolectric.buildActivity(Videos.class, new Intent(app, Videos.class).putExtra("com.zalralor.application.categoryId", "11")).setup().get();
		ListView recent = tab(videos, app.getString(R.string.recent), VideosList.class).get().getListView();
		waitFor(() -> recent.getAdapter().getCount() == 4);
		assertEquals("v6", guid(recent, 0)); // newest first

		// Switches to the popular tab before looking it up, so its list is the one shown.
		videos.getTabHost().setCurrentTabByTag(app.getString(R.string.popular));
		ListView popular = tab(videos, app.getString(R.string.popular), VideosList.class).get().getListView();
		waitFor(() -> popular.getAdapter().getCount() == 4);
		assertEquals("v5", guid(popular, 0)); // most played first
		assertEquals(app.getString(R.string.BUY), rowText(popular, 0, R.id.video_buy_button));

		// Position 1 of the popular list is v2.
		popular.performItemClick(null, 1, 1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(VideosPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("v2", open.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void aVideoPlaysInTheDevicesPlayerAndItsPlayIsCounted() throws Exception {
		String url = "http://127.0.0.1:18089/media/video701.mp4";
		// Registers an app for this URL so the preview's play Intent resolves to it.
		player(url);
		VideosPreview preview = preview("v1", null);
		// The served count before playing is 2150; the wait below expects exactly one more.
		assertEquals("2150", text(preview.findViewById(R.id.play_count_text)));
		assertEquals("Live in Atlanta", text(preview.findViewById(R.id.title)));

		preview.findViewById(R.id.media_image).performClick();
		Intent play = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(url, play.getDataString());
		assertEquals("video/*", play.getType());
		waitFor(() -> "2151".equals(served("v1").getValue("plays")));
	}

	@Test
	public void aBrightcoveVideoPlaysInTheBrightcovePlayerAndItsPlayIsCounted() throws Exception {
		// v5 plays in BcPlayer rather than a device player, so no player app is installed here.
		VideosPreview preview = preview("v5", null);
		preview.findViewById(R.id.media_image).performClick();
		Intent play = shadowOf(preview).getNextStartedActivity();
		assertEquals(BcPlayer.class.getName(), play.getComponent().getClassName());

		// BcPlayer is built from the Intent the preview started; its VideoView gets a URI only
		// later, hence the wait.
		BcPlayer player = Robolectric.buildActivity(BcPlayer.class, play).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.videoViewFs);
		waitFor(() -> shadowOf(video).getVideoURIString() != null);
		assertEquals("http://127.0.0.1:18089/media/video705.mp4", shadowOf(video).getVideoURIString());
		waitFor(() -> "15401".equals(served("v5").getValue("plays")));
	}

	@Test
	public void theDescriptionTabShowsTheTextAndItsBuyLinkOpens() throws Exception {
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/buy/705"));
		installApp(browser, "browser");
		VideosPreview preview = preview("v5", null);
		ListView list = tab(preview, app.getString(R.string.description), VideosPreviewDescription.class).get().getListView();
		// Two rows: the buy link at 0 and the description text at 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Yeah 3x (official video).", rowText(list, 1, R.id.text));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(browser.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void aPlaylistOpensItsVideosAndOnePlays() throws Exception {
		Playlist playlist = Robolectric.buildActivity(Playlist.class).setup().get();
		ListView groups = playlist.getListView();
		waitFor(() -> groups.getAdapter().getCount() == 2);
		groups.performItemClick(null, 0, 0); // "Live"
		Intent open = shadowOf(playlist).getNextStartedActivity();
		// The Live group carries groupId 81 into the VideosList Intent.
		assertEquals("81", open.getStringExtra("com.zalralor.application.groupId"));

		// Built from that Intent, the list shows only the group's two videos.
		ListView videos = Robolectric.buildActivity(VideosList.class, open).setup().get().getListView();
		waitFor(() -> videos.getAdapter().getCount() == 2);
		// The player is installed just before the click whose Intent must resolve to it.
		player("http://127.0.0.1:18089/media/video704.mp4");
		videos.performItemClick(null, 1, 1); // a playlist plays at once
		// The Intent goes straight to the device player, not through VideosPreview.
		assertEquals("http://127.0.0.1:18089/media/video704.mp4", shadowOf(app).getNextStartedActivity().getDataString());
		waitFor(() -> "1201".equals(served("v4").getValue("plays")));
	}

	@Test
	public void aPlaylistOpenedOnOneOfItsVideosOpensThatVideo() throws Exception {
		Playlist playlist = Robolectric.buildActivity(Playlist.class).setup().get();
		ListView groups = playlist.getListView();
		waitFor(() -> groups.getAdapter().getCount() == 2);
		groups.performItemClick(null, 0, 0); // "Live"
		// Adds the autostart extra to the group Intent, so the list opens v4 as soon as it is
		// built.
		Intent open = shadowOf(playlist).getNextStartedActivity().putExtra("com.zalralor.autostartDetailSectionId", "v4");
		Robolectric.buildActivity(VideosList.class, open).setup();
		assertEquals("v4", started().getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void theFullscreenStyleListStillShowsItsVideosAfterAQuickTabSwitch() throws Exception {
		// Pause then resume stands for a quick switch away and back; after a second of looper time
		// all four rows must remain.
		ActivityController<VideosList> recent = fullscreenRecent(4);
		recent.pause().resume();
		runLooperFor(Duration.ofSeconds(1));
		assertEquals(4, recent.get().getListView().getAdapter().getCount());
	}

	@Test
	public void theFullscreenStyleListKeepsThePictureOfItsPartlyScrolledTopRow() throws Exception {
		// Pads the videos_page feed to twelve rows by copying row i % 4, so rows 4 to 11 repeat
		// rows 0 to 3 twice and the list can scroll.
		serve("videos_page", feed -> {
			@SuppressWarnings("unchecked")
			List<Object> rows = (List<Object>) feed.get("videos");
			for (int i = rows.size(); i < 12; i++)
				rows.add(new HashMap<Object, Object>((Map<?, ?>) rows.get(i % 4)));
			return feed;
		});
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger scrolls it
		ListView list = fullscreenRecent(12).get().getListView();
		// Scrolls a third of a row at a time until row 11 is visible; each step first waits for
		// every visible row's picture, then checks the partly visible top row still has its
		// picture after 100 ms.
		while (list.getLastVisiblePosition() < 11) {
			waitFor(() -> { // each row on screen shows its picture
				for (int i = 0; i < list.getChildCount(); i++)
					if (!pictureShown(list.getChildAt(i)))
						return false;
				return true;
			});
			list.scrollListBy(list.getChildAt(0).getHeight() / 3); // the top row stays partly on screen
			runLooperFor(Duration.ofMillis(100));
			assertTrue(pictureShown(list.getChildAt(0)));
		}
	}

	@Test
	public void aLockedVideoLeadsToQrAndShowsUnlockedOnceItsCodeIsScanned() throws Exception {
		Videos videos = Robolectric.buildActivity(Videos.class, new Intent(app, Videos.class).putExtra("com.zalralor.application.categoryId", "11")).setup().get();
		ActivityController<VideosList> recent = tab(videos, app.getString(R.string.recent), VideosList.class);
		ListView list = recent.get().getListView();
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Row 0 is v6, the newest; locked, it opens QRLaunch instead of the preview.
		assertEquals(app.getString(R.string.video_locked), lockText(list));
		list.performItemClick(null, 0, 0);
		assertEquals(QRLaunch.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		preview("v6", "unlock"); // where the scanned code leads
		recent.pause().resume(); // back in the list
		// The unlock shows only after the list resumes; the row then reads unlocked and opens
		// VideosPreview.
		waitFor(() -> app.getString(R.string.video_unlocked).equals(lockText(list)));
		list.performItemClick(null, 0, 0);
		assertEquals(VideosPreview.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAutostartVideoOpensOnceNotOncePerTab() throws Exception {
		// Both tabs receive the same autostart extra through the host Intent.
		Intent intent = new Intent(app, Videos.class).putExtra("com.zalralor.application.categoryId", "11")
				.putExtra("com.zalralor.autostartDetailSectionId", "v2");
		Videos videos = Robolectric.buildActivity(Videos.class, intent).setup().get();
		ListView recent = tab(videos, app.getString(R.string.recent), VideosList.class).get().getListView();
		ListView popular = tab(videos, app.getString(R.string.popular), VideosList.class).get().getListView();
		waitFor(() -> recent.getAdapter().getCount() == 4 && popular.getAdapter().getCount() == 4);
		assertEquals("v2", shadowOf(app).getNextStartedActivity().getStringExtra("com.zalralor.application.guid"));
		// Exactly one Intent for v2 is started; the null shows the second tab started none.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Category 11's recent tab in the fullscreen movie style, once it lists count videos. */
	private ActivityController<VideosList> fullscreenRecent(int count) throws Exception {
		// Sets the movie style in dynamic_config to the fullscreen preview style before Videos is
		// built, so the list uses it from the start.
		serve("dynamic_config", config -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> styles = (Map<String, Object>) config.get("styles");
			styles.put("movie", "MRMoviePreviewStyleFullscreen");
			return config;
		});
		Videos videos = Robolectric.buildActivity(Videos.class, new Intent(app, Videos.class).putExtra("com.zalralor.application.categoryId", "11")).setup().get();
		ActivityController<VideosList> recent = tab(videos, app.getString(R.string.recent), VideosList.class);
		// count is what the feed holds: 4 as served, 12 when padded.
		waitFor(() -> recent.get().getListView().getAdapter().getCount() == count);
		return recent;
	}

	/** The stand-in serves name's feed as change makes it. */
	@SuppressWarnings("unchecked")
	private void serve(String name, UnaryOperator<Map<String, Object>> change) {
		// The old route is read first so the new handler can wrap it: each request gets the
		// original answer, which change then edits.
		ContentServer.Route route = ContentServer.route(name);
		// putIfAbsent keeps the first original when a test changes one feed twice, so the restore
		// never puts back a wrapped route.
		changed.putIfAbsent(name, route);
		ContentServer.route(name, q -> change.apply((Map<String, Object>) route.handle(q)));
	}

	private static boolean pictureShown(View row) {
		Drawable picture = ((ImageView) row.findViewById(R.id.image)).getDrawable();
		// Only a BitmapDrawable holding a bitmap counts as shown; no drawable, or any other kind,
		// does not.
		return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null;
	}

	/** The video's preview as its row opens it (or, with initiator "unlock", as a scanned QR code does), once loaded. */
	private VideosPreview preview(String guid, String initiator) throws Exception {
		Intent intent = new Intent(app, VideosPreview.class).putExtra("com.zalralor.application.guid", guid)
				.putExtra("com.zalralor.application.initiator", initiator);
		VideosPreview preview = Robolectric.buildActivity(VideosPreview.class, intent).setup().get();
		// The description tab spec marks the preview as loaded.
		waitFor(() -> shadowOf(preview.getTabHost()).getSpecByTag(app.getString(R.string.description)) != null);
		return preview;
	}

	/** The video as the server now serves it. */
	private DataRow served(String guid) throws Exception {
		// Reads that guid's detail feed anew, so plays reflects what the server has counted.
		return new VideosDataModel(ConfigurationManager.getConfig(app).getVideosDetailUrl(guid), app).getVideo(guid);
	}

	/** The device's video player, for this video. */
	private void player(String url) {
		installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "player");
	}

	private static String guid(ListView list, int position) {
		return ((DataRow) list.getAdapter().getItem(position)).getValue("guid");
	}

	private static String lockText(ListView list) {
		return rowText(list, 0, R.id.lock_status_text);
	}
}
