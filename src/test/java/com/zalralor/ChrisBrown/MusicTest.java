/*
 * Drives the music section end to end under Robolectric, polling with waitFor until the singleton
 * MediaStreamer3 reports the expected track or state. Each test reaches its screen the way a user
 * would: through home navigation, a scanned code, the home-screen widget or an unlock screen.
 * Before each test the shared player is destroyed, and every track in the stubbed "music" feed is
 * registered with ShadowMediaPlayer; the unlocked titles are recorded in feed order. Tests that
 * replace a ContentServer route keep the replaced one and restore it in a finally block. Private
 * helpers hold the shared steps: opening Music or a preview, starting the widget service,
 * rendering its views and submitting the e-mail dialog.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalralor.StartApp;
import com.zalralor.cache.ImageCache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.LockedFileManager;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.stub.ContentServer;
import com.zalralor.stub.PlayerRoutes;
import com.zalralor.views.ImageButton;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.widget.MoroWidgetProvider;
import com.zalralor.widget.MoroWidgetUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MusicTest extends AppTest {
	/** the served tracks that are not locked, in feed order: the player's playlist */
	private List<String> openTitles = new ArrayList<String>();

	/**
	 * MediaStreamer3 is a singleton that outlives a test, so it is destroyed first to keep one
	 * test's playlist and state out of the next.
	 */
	@Before
	public void freshPlayer() throws Exception {
		// No instance exists yet when no earlier test created one, so destroy is called only on an
		// existing player.
		if (MediaStreamer3.getInstance() != null)
			MediaStreamer3.getInstance().destroy(true);
		// The device can stream every served track.
		for (Object o : (List<?>) ContentServer.data("music").get("music")) {
			Map<?, ?> track = (Map<?, ?>) o;
			// MediaInfo(180000, 0) gives each served URL a 180000 ms duration and no preparation
			// delay, so the shadow player accepts every track as a data source.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) track.get("url")), new ShadowMediaPlayer.MediaInfo(180000, 0));
			// Only tracks whose hidden flag is "0" go in; pickAnAlbumPlayATrackPauseAndNext finds
			// the track after the next button from this list, so it must follow the player's order
			// of open tracks.
			if ("0".equals(track.get("hidden")))
				openTitles.add((String) track.get("title"));
		}
	}

	@Test
	public void pickAnAlbumPlayATrackPauseAndNext() throws Exception {
		Music music = openMusic();
		ListView list = music.getListView();
		((android.widget.Gallery) music.findViewById(R.id.gallery)).performItemClick(null, 1, 1);
		DataRow first = (DataRow) list.getAdapter().getItem(0);
		assertEquals("F.A.M.E.", first.getValue("album"));
		assertEquals(3, list.getAdapter().getCount());

		View playIcon = list.getAdapter().getView(0, null, list).findViewById(R.id.play_icon);
		// The play icon is driven by a touch release rather than a click, so a synthetic ACTION_UP
		// event is dispatched to it.
		playIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		View player = music.findViewById(R.id.media_player);
		TextView title = (TextView) player.findViewById(R.id.song_title);
		ImageView play = (ImageView) player.findViewById(R.id.button_play);
		waitForPlaying(first.getValue("title"));
		assertEquals(first.getValue("title"), title.getText().toString());
		// The button's drawable is compared by the resource id it was created from: the pause icon
		// while a track plays.
		assertEquals(R.drawable.mp_pauseicon, shadowOf(play.getDrawable()).getCreatedFromResId());

		play.performClick();
		// Tapping the button again puts the player in state 2 and swaps the drawable back to the
		// play icon.
		assertEquals(2, MediaStreamer3.getInstance().getPlayerState());
		assertEquals(R.drawable.mp_playicon, shadowOf(play.getDrawable()).getCreatedFromResId());

		player.findViewById(R.id.button_next).performClick();
		// Next must play the open track after the first in feed order: with openTitles [A, B, C]
		// and A playing, B is awaited.
		waitForPlaying(openTitles.get(openTitles.indexOf(first.getValue("title")) + 1));
		assertEquals(openTitles.get(openTitles.indexOf(first.getValue("title")) + 1), title.getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSecondCategoryShowsItsOwnHeaderAfterOneWhoseHeaderIsCached() throws Exception {
		// The unmodified feed's header, expected for the first category.
		String header = (String) ContentServer.data("music").get("header_image");
		String secondHeader = "http://127.0.0.1:18089/img/480x120/spng/music_second_header.png";
		ContentServer.Route served = ContentServer.route("music");
		// The wrapper delegates to the original route and, only when the category parameter is
		// "2", swaps in a second header, so the two categories differ in nothing else.
		ContentServer.route("music", q -> {
			Map<String, Object> feed = (Map<String, Object>) served.handle(q);
			if ("2".equals(q.param("category")))
				feed.put("header_image", secondHeader);
			return feed;
		});
		try {
			Music music = openMusic();
			ThreadedImageView shown = (ThreadedImageView) music.findViewById(R.id.header);
			assertEquals(header, shown.getImageUrl());
			// Putting the first header in the image cache reproduces a device that has already
			// shown it; the second category must still show its own header rather than the cached
			// one.
			ImageCache.getInstance().put(Arrays.asList(header), app, false); // as showing it caches it on a device
			assertTrue(ImageCache.getInstance().exists(header, app));

			Intent category = new Intent(app, Music.class).putExtra("com.zalralor.application.categoryId", "2"); // as Categories opens one
			Music second = Robolectric.buildActivity(Music.class, category).setup().get();
			View progress = second.findViewById(R.id.progress_component_large);
			// The large progress view goes away once the second category's feed has loaded and
			// been applied.
			waitFor(() -> progress.getVisibility() == View.GONE);
			assertEquals(secondHeader, ((ThreadedImageView) second.findViewById(R.id.header)).getImageUrl());
		} finally {
			ContentServer.route("music", served);
		}
	}

	@Test
	public void infoOpensTheHelpWhoseShareButtonOffersSharing() throws Exception {
		Music music = openMusic();
		// The header bar's button_wrapper on Music starts MusicHelp rather than acting in place.
		music.findViewById(R.id.header_bar).findViewById(R.id.button_wrapper).performClick();
		Intent help = shadowOf(music).getNextStartedActivity();
		assertEquals(MusicHelp.class.getName(), help.getComponent().getClassName());
		MusicHelp helpScreen = Robolectric.buildActivity(MusicHelp.class, help).setup().get();
		((ImageButton) helpScreen.findViewById(R.id.share_app_button)).getButton().performClick();
		// The share button on the help screen responds by showing a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lockedTrackUnlocksWithAnEmailAndPlays() throws Exception {
		Music music = openMusic();
		ListView list = music.getListView();
		// Scans rows from the top for the first whose hidden flag is "1"; the test relies on the
		// feed containing one.
		int locked = 0;
		while (!"1".equals(((DataRow) list.getAdapter().getItem(locked)).getValue("hidden")))
			locked++;
		DataRow track = (DataRow) list.getAdapter().getItem(locked);
		// A click on a locked row starts ContentUnlock instead of playing the track.
		list.performItemClick(null, locked, locked);
		Intent unlockIntent = shadowOf(music).getNextStartedActivity();
		ContentUnlock unlock = Robolectric.buildActivity(ContentUnlock.class, unlockIntent).setup().get();

		// A malformed address is answered with the invalid-e-mail toast and not sent on.
		submitEmail(unlock, "fan at example");
		assertEquals(unlock.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
		// Two seconds of looper time pass before the retry.
		runLooperFor(Duration.ofSeconds(2));
		// Passing null skips the submit button and reuses the latest dialog, the one still showing
		// after the rejected address.
		submitEmail(null, "fan@example.com");
		waitForPlaying(track.getValue("title"));
		// The stub recorded exactly one address, which shows the malformed one never reached the
		// server.
		assertEquals("[fan@example.com]", PlayerRoutes.emails().toString());

		// Even a cancelled result makes Music redraw the row, whose status text then reads
		// unlocked.
		shadowOf(music).receiveResult(unlockIntent, Activity.RESULT_CANCELED, null);
		assertEquals(music.getString(R.string.track_unlocked), rowText(list, locked, R.id.lock_status_text));
	}

	/** C G11: an e-mail unlock of a track in a group unlocks the group, and that is a success. */
	@Test
	public void emailUnlockOfATrackInAGroupFinishesWithTheTrackOpen() throws Exception {
		ContentUnlock unlock = Robolectric.buildActivity(ContentUnlock.class, unlockIntent("205", "e4m")).setup().get();
		submitEmail(unlock, "fan@example.com");
		waitFor(() -> unlock.isFinishing());
		// Result code 101 is what this test expects after a group unlock by e-mail alone.
		assertEquals(101, shadowOf(unlock).getResultCode());
		// State 2 is read for guid 205 in group 31 of file mlf237459283, the same values
		// unlockIntent sends.
		assertEquals(2, LockedFileManager.getConfig(unlock).getItemState("mlf237459283", "1", 205L, "31"));
	}

	@Test
	public void emailThenAShareAfterSigningInUnlocksTheWholeAlbum() throws Exception {
		ContentUnlock unlock = Robolectric.buildActivity(ContentUnlock.class, unlockIntent("203", "e4m_share")).setup().get();
		submitEmail(unlock, "fan@example.com");
		View share = unlock.findViewById(R.id.share_app_buttons_section);
		// With lock type e4m_share, a valid e-mail is not enough: the share section appears
		// instead of the screen finishing.
		waitFor(() -> share.getVisibility() == View.VISIBLE);
		((ImageButton) share.findViewById(R.id.share_facebook_button)).getButton().performClick();
		// Sharing first needs a sign-in, so FacebookLogin is started.
		Intent login = shadowOf(unlock).getNextStartedActivity();
		assertEquals(FacebookLogin.class.getName(), login.getComponent().getClassName());
		// Code 106 is handed back as the login result, and the share then proceeds without further
		// input.
		shadowOf(unlock).receiveResult(login, 106, null);
		runLooperFor(Duration.ofSeconds(3));
		assertTrue(unlock.isFinishing());
		// This path finishes with 108, unlike the 101 of the e-mail-only unlock.
		assertEquals(108, shadowOf(unlock).getResultCode());
		assertEquals(2, LockedFileManager.getConfig(unlock).getItemState("mlf237459283", "1", 205L, "31"));
	}

	@Test
	public void scannedCodeUnlocksTheTrackItOpensAndItPlays() throws Exception {
		// Without an initiator the scanned code opens the track still locked, and its play icon
		// has no click listener.
		MusicPreview locked = openPreview(null);
		assertEquals(locked.getString(R.string.track_locked), text(locked.findViewById(R.id.lock_status_text)));
		assertEquals(null, shadowOf((View) locked.findViewById(R.id.play_icon)).getOnClickListener());

		// The "unlock" initiator opens the same track 205 unlocked, so tapping play starts it.
		MusicPreview preview = openPreview("unlock");
		preview.findViewById(R.id.play_icon).performClick();
		waitFor(() -> MediaStreamer3.getInstance().isPlaying());
		assertEquals("Look at Me Now", MediaStreamer3.getInstance().getCurrentPlayingItem().getValue("title"));
	}

	@Test
	public void widgetShowsRecentActivityAndItsPlayButtonPlays() throws Exception {
		MoroWidgetUpdateService service = startWidget();
		// The newest official post of the stubbed recent-activity feed is the summary the widget
		// must show.
		Map<?, ?> latest = (Map<?, ?>) ((List<?>) ContentServer.data("recent_activity").get("official")).get(0);
		View widget = waitForWidget(service, R.id.activity_content, (String) latest.get("summary"));
		ViewGroup rows = (ViewGroup) widget.findViewById(R.id.activity_wrapper);
		// The widget stacks four activity rows.
		assertEquals(4, rows.getChildCount());
		assertEquals("Jess", text(rows.getChildAt(1).findViewById(R.id.nickname))); // a fan's post under her name
		assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.nickname).getVisibility()); // an official post, below Marco's

		widget.findViewById(R.id.play_wrapper).performClick();
		// Robolectric records the started service without running it, so the test delivers the
		// intent itself with start id 2.
		Intent play = shadowOf(app).getNextStartedService();
		service.onStartCommand(play, 0, 2);
		waitFor(() -> MediaStreamer3.getInstance().isPlaying());
		// After the widget's play, the widget shows the first open title.
		waitForWidget(service, R.id.track_title, openTitles.get(0));
	}

	@Test
	public void airplaneModePausesThePlayerAndResumesIt() throws Exception {
		MoroWidgetUpdateService service = startWidget();
		service.playButton();
		waitFor(() -> MediaStreamer3.getInstance().isPlaying());
		// Clearing the receiver's static airplaneMode makes it read the setting fresh rather than
		// compare against a value left from an earlier broadcast.
		ServiceStateBroadcastReceiver.airplaneMode = null;
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		// Running the looper with no delay delivers the broadcast before the state is read.
		runLooperFor(Duration.ZERO);
		// In airplane mode the player sits in state 5; turning the mode off returns it to state 1.
		assertEquals(5, MediaStreamer3.getInstance().getPlayerState());
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		runLooperFor(Duration.ZERO);
		assertEquals(1, MediaStreamer3.getInstance().getPlayerState());
	}

	@Test
	public void startUpTracksPlayOnHomeInTurnUntilAVideoPausesThem() throws Exception {
		// Tracks 202 and 206 are the start-up tracks, played in turn as With You and Beautiful
		// People.
		ContentServer.Route served = startUp("202", "206");
		try {
			Activity home = StartApp.startHome();
			View player = home.findViewById(R.id.media_player);
			waitForPlaying("With You");
			// The player bar on home opens by itself for a start-up track.
			assertEquals(View.VISIBLE, player.findViewById(R.id.media_player_container).getVisibility()); // the bar opens on it
			assertEquals("With You", text(player.findViewById(R.id.song_title)));
			player.findViewById(R.id.button_next).performClick();
			waitForPlaying("Beautiful People");
			assertEquals("Beautiful People", text(player.findViewById(R.id.song_title)));

			Intent video = new Intent(app, VideosPreview.class).putExtra("com.zalralor.application.guid", "v5");
			VideosPreview preview = Robolectric.buildActivity(VideosPreview.class, video).setup().get();
			// The description tab appears once the video's details have loaded, after which its
			// media image can be tapped.
			waitFor(() -> shadowOf(preview.getTabHost()).getSpecByTag(app.getString(R.string.description)) != null);
			preview.findViewById(R.id.media_image).performClick();
			// Starting the video leaves the music in state 2.
			assertEquals(2, MediaStreamer3.getInstance().getPlayerState());
		} finally {
			ContentServer.route("music", served);
		}
	}

	@Test
	public void withNoStartUpTrackNothingPlaysOnHome() throws Exception {
		// With no guids every track is marked "0" for start-up.
		ContentServer.Route served = startUp();
		try {
			Activity home = StartApp.startHome();
			// Waiting for a non-empty playlist shows the feed was loaded, so a start-up track
			// would have been found if marked.
			waitFor(() -> !MediaStreamer3.getInstance().getPlaylist().isEmpty());
			// One more second gives any start-up playback time to begin before the state is
			// checked.
			runLooperFor(Duration.ofSeconds(1));
			assertEquals(3, MediaStreamer3.getInstance().getPlayerState());
			assertEquals(View.VISIBLE, home.findViewById(R.id.media_player).getVisibility()); // the app has a music section
			assertEquals(View.GONE, home.findViewById(R.id.media_player_container).getVisibility()); // and its bar stays closed
		} finally {
			ContentServer.route("music", served);
		}
	}

	/** The music feed marks just the tracks guids for start-up; gives the route it replaces. */
	@SuppressWarnings("unchecked")
	private static ContentServer.Route startUp(String... guids) {
		ContentServer.Route served = ContentServer.route("music");
		ContentServer.route("music", q -> {
			Map<String, Object> feed = (Map<String, Object>) served.handle(q);
			for (Object track : (List<?>) feed.get("music"))
				((Map<String, Object>) track).put("startup", Arrays.asList(guids).contains(((Map<?, ?>) track).get("guid")) ? "1" : "0");
			return feed;
		});
		// The original route is returned so the caller can put it back in its finally block.
		return served;
	}

	/** Once the player plays the track of that title (the start-up track may play before it). */
	private static void waitForPlaying(String title) throws Exception {
		// Both conditions are needed: the player may already be playing a start-up track of
		// another title.
		waitFor(() -> MediaStreamer3.getInstance().isPlaying()
				&& title.equals(MediaStreamer3.getInstance().getCurrentPlayingItem().getValue("title")));
	}

	/** Home's navigation opens Music, whose list and player are then ready. */
	private Music openMusic() throws Exception {
		Activity home = StartApp.startHome();
		// The navigation container's first child holds one entry per section, in the order of
		// getNavSectionNames, so the index of "Music" picks its entry.
		ViewGroup nav = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navigation_container)).getChildAt(0);
		((ViewGroup) nav.getChildAt(ConfigurationManager.getConfig(home).getNavSectionNames().indexOf("Music"))).getChildAt(0).performClick();
		// Home only starts an intent; the test builds Music from that intent itself.
		Music music = Robolectric.buildActivity(Music.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Music counts as ready only when its list has rows and its player shows the play button.
		waitFor(() -> music.getListView().getAdapter().getCount() > 0
				&& music.findViewById(R.id.media_player).findViewById(R.id.button_play).getVisibility() == View.VISIBLE);
		return music;
	}

	/** A scanned code for the locked track "Look at Me Now" opens its preview as QRLaunch hands it on. */
	private MusicPreview openPreview(String initiator) throws Exception {
		// Constructing LaunchActionHelper starts the preview as a side effect; the initiator
		// passed decides whether track 205 opens locked or unlocked.
		new LaunchActionHelper(app, "moro://MusicDetailViewController?id=205", initiator);
		MusicPreview preview = Robolectric.buildActivity(MusicPreview.class, shadowOf(app).getNextStartedActivity()).setup().get();
		waitFor(() -> preview.findViewById(R.id.progress_component_large).getVisibility() == View.GONE
				&& preview.findViewById(R.id.media_player).findViewById(R.id.button_play).getVisibility() == View.VISIBLE);
		return preview;
	}

	/** The widget is placed on the home screen; its provider starts the service. */
	private MoroWidgetUpdateService startWidget() throws Exception {
		// Creating the widget lets its provider start the update service, whose intent the next
		// line checks.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(MoroWidgetProvider.class, R.layout.morowidget_provider);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MoroWidgetUpdateService.class.getName(), start.getComponent().getClassName());
		// The service is built from the provider's intent and given one start command with start
		// id 1.
		MoroWidgetUpdateService service = Robolectric.buildService(MoroWidgetUpdateService.class, start).create().startCommand(0, 1).get();
		// The widget's start leaves the player in state 3 before the widget's play button is used.
		waitFor(() -> MediaStreamer3.getInstance().getPlayerState() == 3);
		return service;
	}

	/** What the home screen draws from the views the service last pushed, once view id shows text. */
	private View waitForWidget(MoroWidgetUpdateService service, int id, String text) throws Exception {
		// The service keeps the last pushed views in the private field remoteViews, reached by
		// reflection.
		Field field = MoroWidgetUpdateService.class.getDeclaredField("remoteViews");
		field.setAccessible(true);
		View[] widget = new View[1];
		// Each poll re-applies the current RemoteViews to fresh views, so text pushed later is
		// seen; the array carries the last rendering out of the lambda.
		waitFor(() -> {
			widget[0] = ((RemoteViews) field.get(service)).apply(app, new FrameLayout(app));
			TextView shown = (TextView) widget[0].findViewById(id);
			return shown != null && text.equals(shown.getText().toString());
		});
		return widget[0];
	}

	/** The unlock screen as the track list opens it for a locked track of album group 31. */
	private Intent unlockIntent(String guid, String lockType) {
		return new Intent(app, ContentUnlock.class).putExtra("com.zalralor.application.guid", guid)
				.putExtra("com.zalralor.application.title", "Chris Brown")
				.putExtra("com.zalralor.application.groupId", "31")
				.putExtra("com.zalralor.application.lockType", lockType)
				.putExtra("com.zalralor.application.fileName", "mlf237459283");
	}

	/** Opens the e-mail dialog (when unlock is given) and submits address. */
	private static void submitEmail(ContentUnlock unlock, String address) {
		// Null means the dialog is already open and the submit button is not tapped again.
		if (unlock != null)
			((ImageButton) unlock.findViewById(R.id.submit_email_button)).getButton().performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.email_edit)).setText(address);
		// The neutral button submits the address; running the looper lets the screen react before
		// the caller checks.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		runLooperFor(Duration.ZERO);
	}
}
