/*
 * Player bar that mirrors the one shared streamer. reattach fetches or creates that streamer,
 * registers this view in its non-widget listener slots and repaints from its present state. Taps
 * on the handle flip the controls between closed and open and store that choice. Taps on play and
 * next call into the streamer, whose state and progress callbacks then redraw the title, spinner,
 * icon, progress bar and elapsed time.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.streaming.MediaStreamerOnProgressChangedListener;
import com.zalralor.streaming.MediaStreamerOnStateChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The player bar of a screen. Every screen has its own, and reattach binds it to the one shared
 * MediaStreamer3. The handle opens and closes the controls (play/pause, next, title, progress);
 * whether they are open is kept in the is_player_open preference.
 */
public class MediaPlayerLayout extends RelativeLayout implements MediaStreamerOnStateChangedListener,
		MediaStreamerOnProgressChangedListener {
	
	public static final String TAG = MediaPlayerLayout.class.getName();
	
	/**
	 * True while the controls container is shown. Only setPlayerUiState writes it, and the handle
	 * reads it to ask for the opposite state.
	 */
	public boolean         isPlayerOpen;
	
	private Context        context;
	private PreferenceManager prefMan;
	/**
	 * Set only in reattach. The button listeners, getCurrentPlayingItem and startStreaming use it
	 * without a null check, so reattach must run before any of them.
	 */
	private MediaStreamer3 streamer;
	private View           container;
	private ImageView      playButton;
	private TextView       songTitle;
	private TextView       elapsedTime;
	private ProgressBar    seekBar;
	private ProgressBar    loading;
	
	public MediaPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prefMan = new PreferenceManager(context);
		LayoutInflater.from(context).inflate(R.layout.media_player, this, true);
		container = findViewById(R.id.media_player_container);
		playButton = (ImageView) findViewById(R.id.button_play);
		songTitle = (TextView) findViewById(R.id.song_title);
		elapsedTime = (TextView) findViewById(R.id.elapsed_time);
		seekBar = (ProgressBar) findViewById(R.id.seek_bar);
		loading = (ProgressBar) findViewById(R.id.loading);
		
		findViewById(R.id.media_player_handle).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Open (true) asks for 1, which closes; closed asks for 2, which opens. Each
				// toggle also rewrites the preference.
				setPlayerUiState(isPlayerOpen ? 1 : 2);
			}
		});
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Paused (2) or interrupted (5) resumes the same track, and playing pauses. Any
				// other state restarts the current item from its start. handleStateChanged hides
				// this button in states 4 and 6, so the last branch mostly serves stopped (3).
				if (streamer.isPlaying()) {
					streamer.pause();
				} else if (streamer.getPlayerState() == 2 || streamer.getPlayerState() == 5) {
					streamer.resume();
				} else {
					streamer.startStreaming();
				}
			}
		});
		findViewById(R.id.button_next).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Wraps to the first track after the last one, and does nothing on an empty
				// playlist.
				streamer.playNextItem();
			}
		});
	}
	
	/**
	 * Binds this bar to the shared streamer, creating it with the music feed when there is none,
	 * and shows its present state. The bar shows only when the app has a music section.
	 */
	public void reattach() {
		// The url is passed on every call but is used only when no streamer exists yet.
		String musicUrl = ConfigurationManager.getConfig(context).getMusicUrl("0", "nolock");
		// The streamer outlives this view and keeps the context it is created with for its error
		// toast, so it gets the application context.
		streamer = MediaStreamer3.getInstance(musicUrl, context.getApplicationContext());
		// These setters replace whatever bar was registered before, so the bar that reattached
		// last receives the callbacks.
		streamer.setOnStateChangedListener(this);
		streamer.setOnProgressChangedListener(this);
		setVisibility(prefMan.getBooleanPreference("is_player_include") ? View.VISIBLE : View.GONE);
		setPlayerUiState(prefMan.getBooleanPreference("is_player_open") ? 2 : 1);
		// Listeners hear only changes, and this bar may have missed earlier ones, so it paints the
		// current state now.
		handleStateChanged(streamer.getPlayerState());
	}
	
	/**
	 * 1 closes the controls, 2 opens them.
	 */
	public void setPlayerUiState(int state) {
		// Any state other than 2 closes, not only 1.
		isPlayerOpen = state == 2;
		prefMan.setBooleanPreference("is_player_open", isPlayerOpen);
		container.setVisibility(isPlayerOpen ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The playlist in play: empty while the streamer is stopped.
	 */
	public List<DataRow> getPlaylist() {
		// A fresh empty list while stopped. Otherwise it returns the streamer's own list, so
		// changing it changes the playlist.
		if (streamer == null || streamer.getPlayerState() == 3) {
			return new ArrayList<DataRow>();
		}
		return streamer.getPlaylist();
	}
	
	public DataRow getCurrentPlayingItem() {
		return streamer.getCurrentPlayingItem();
	}
	
	public void startStreaming(DataRow track) {
		streamer.startStreaming(track);
	}
	
	@Override
	public void handleStateChanged() {
	}
	
	@Override
	public void handleStateChanged(int state) {
		// The title is refreshed on every change because play moves to the new item before it
		// reports 4. An empty playlist gives an empty title.
		DataRow item = streamer.getCurrentPlayingItem();
		songTitle.setText(item == null ? "" : item.getValue("title"));
		boolean isLoading = state == 4 || state == 6;
		loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		playButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		// Only playing (1) shows the pause icon.
		playButton.setImageResource(state == 1 ? R.drawable.mp_pauseicon : R.drawable.mp_playicon);
		if (state == 3) {
			// The progress updater stops posting outside states 1 and 6, so without this reset the
			// last values would stay on screen.
			seekBar.setProgress(0);
			elapsedTime.setText("");
		}
	}
	
	@Override
	public void handleProgressChanged() {
	}
	
	@Override
	public void handleProgressChanged(int progress) {
	}
	
	@Override
	public void handleProgressChanged(int status, String time) {
		// status runs 0 to 100 (0 while the duration is unknown), so it suits a bar whose max is
		// 100. time reads like 3:05.
		seekBar.setProgress(status);
		elapsedTime.setText(time);
	}
}
