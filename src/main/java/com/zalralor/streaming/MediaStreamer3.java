package com.zalralor.streaming;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalralor.ChrisBrown.R;
import com.zalralor.cache.Cache;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.Logger;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;

import java.util.ArrayList;

/**
 * Process-wide music streamer. It loads its playlist from the music feed it is created with and
 * streams the current track with android.media.MediaPlayer. States: 1 playing, 2 paused,
 * 3 stopped, 4 loading, 5 paused by an interruption (airplane mode), 6 buffering. Listeners are
 * told on the main thread: one slot for the in-activity player and one for the widget.
 */
public class MediaStreamer3 implements OnDataReadyListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
	public static final String TAG = MediaStreamer3.class.getName();
	
	private static MediaStreamer3                  instance;
	
	private Context                                context;
	private Handler                                handler          = new Handler(Looper.getMainLooper());
	private MediaPlayer                            mediaPlayer;
	private ArrayList<DataRow>                     playlist         = new ArrayList<DataRow>();
	private int                                    currentIndex;
	private int                                    playerState      = 4;
	
	private MediaStreamerOnStateChangedListener    stateListener;
	private MediaStreamerOnStateChangedListener    stateWidgetListener;
	private MediaStreamerOnProgressChangedListener progressListener;
	private MediaStreamerOnProgressChangedListener progressWidgetListener;
	
	private MediaStreamer3(Context context) {
		this.context = context;
	}
	
	/**
	 * The shared streamer, or null when none has been created yet.
	 */
	public static MediaStreamer3 getInstance() {
		return instance;
	}
	
	/**
	 * Creates the shared streamer once and loads its playlist from musicFeedUrl.
	 */
	public static synchronized MediaStreamer3 getInstance(String musicFeedUrl, Context context) {
		if (instance == null) {
			instance = new MediaStreamer3(context);
			Cache.getInstance().getFeed(musicFeedUrl, context, false, "Music", instance);
		}
		return instance;
	}
	
	public void onDataReady(final Object data) {
		handler.post(new Runnable() {
			public void run() {
				// Tracks started before the feed arrived stay where they are.
				for (DataRow row : ((MusicDataModel) data).getData()) {
					if (indexOf(row.getValue("guid")) == -1) {
						playlist.add(row);
					}
				}
				if (playerState == 4 && mediaPlayer == null) {
					setPlayerState(3);
				}
			}
		});
	}
	
	public void onDataError(Exception e) {
		Logger.loge(TAG, "ERROR: music feed " + e);
		handler.post(new Runnable() {
			public void run() {
				setPlayerState(3);
			}
		});
	}
	
	public void onDataError(Exception e, String content) {
		onDataError(e);
	}
	
	public ArrayList<DataRow> getPlaylist() {
		return playlist;
	}
	
	/**
	 * The track that plays or would play next, or null while the playlist is empty.
	 */
	public DataRow getCurrentPlayingItem() {
		return playlist.isEmpty() ? null : playlist.get(currentIndex);
	}
	
	public int getPlayerState() {
		return playerState;
	}
	
	public boolean isPlaying() {
		return playerState == 1;
	}
	
	/**
	 * Plays the current track of the playlist.
	 */
	public void startStreaming() {
		if (!playlist.isEmpty()) {
			play();
		}
	}
	
	/**
	 * Plays track. A track that is not in the playlist is put after the current one, so next
	 * goes on with the playlist.
	 */
	public void startStreaming(DataRow track) {
		int index = indexOf(track.getValue("guid"));
		if (index == -1) {
			index = playlist.isEmpty() ? 0 : currentIndex + 1;
			playlist.add(index, track);
		}
		currentIndex = index;
		play();
	}
	
	/**
	 * Plays tracks (the start-up tracks) from the first, put in their order ahead of the rest of
	 * the playlist, so next goes through them.
	 */
	public void startStreaming(ArrayList<DataRow> tracks) {
		for (int i = tracks.size() - 1; i >= 0; i--) {
			int index = indexOf(tracks.get(i).getValue("guid"));
			playlist.add(0, index == -1 ? tracks.get(i) : playlist.remove(index));
		}
		currentIndex = 0;
		startStreaming();
	}
	
	public void playNextItem() {
		if (!playlist.isEmpty()) {
			currentIndex = (currentIndex + 1) % playlist.size();
			play();
		}
	}
	
	public void playPrevItem() {
		if (!playlist.isEmpty()) {
			currentIndex = (currentIndex + playlist.size() - 1) % playlist.size();
			play();
		}
	}
	
	public void pause() {
		if (playerState == 1 || playerState == 6) {
			mediaPlayer.pause();
			setPlayerState(2);
		}
	}
	
	public void resume() {
		if (playerState == 2 || playerState == 5) {
			mediaPlayer.start();
			setPlayerState(1);
			handler.post(progressUpdater);
		}
	}
	
	/**
	 * Pauses while airplane mode is on and resumes what that pause stopped once it is off.
	 */
	public void onAirplaneStateChange(boolean isOn) {
		if (isOn && (playerState == 1 || playerState == 6)) {
			mediaPlayer.pause();
			setPlayerState(5);
		} else if (!isOn && playerState == 5) {
			resume();
		}
	}
	
	/**
	 * Stops and releases the player. With clearInstance the next getInstance creates a new
	 * streamer.
	 */
	public void destroy(boolean clearInstance) {
		handler.removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		setPlayerState(3);
		if (clearInstance) {
			instance = null;
		}
	}
	
	public void setOnStateChangedListener(MediaStreamerOnStateChangedListener listener) {
		stateListener = listener;
	}
	
	public void setOnProgressChangedListener(MediaStreamerOnProgressChangedListener listener) {
		progressListener = listener;
	}
	
	public void setOnStateChangedWidgetListener(MediaStreamerOnStateChangedListener listener) {
		stateWidgetListener = listener;
	}
	
	public void setOnProgressChangedWidgetListener(MediaStreamerOnProgressChangedListener listener) {
		progressWidgetListener = listener;
	}
	
	private int indexOf(String guid) {
		for (int i = 0; i < playlist.size(); i++) {
			if (playlist.get(i).getValue("guid").equals(guid)) {
				return i;
			}
		}
		return -1;
	}
	
	private void play() {
		handler.removeCallbacks(progressUpdater);
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnInfoListener(this);
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(getCurrentPlayingItem().getValue("url"));
			setPlayerState(4);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.loge(TAG, "ERROR: cannot stream " + e);
			onError(mediaPlayer, 0, 0);
		}
	}
	
	private void setPlayerState(int state) {
		playerState = state;
		if (stateListener != null) {
			stateListener.handleStateChanged(state);
		}
		if (stateWidgetListener != null) {
			stateWidgetListener.handleStateChanged(state);
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setPlayerState(1);
		handler.post(progressUpdater);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		playNextItem();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		handler.removeCallbacks(progressUpdater);
		setPlayerState(3);
		Toast.makeText(context, R.string.error_could_not_find_audio_source, Toast.LENGTH_SHORT).show();
		return true;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			setPlayerState(6);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			setPlayerState(1);
		}
		return false;
	}
	
	/**
	 * Tells the progress listeners the played percentage and elapsed time once a second while a
	 * track plays.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (playerState != 1 && playerState != 6) {
				return;
			}
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			int status = duration > 0 ? (int) (position * 100L / duration) : 0;
			String time = String.format("%d:%02d", position / 60000, position / 1000 % 60);
			if (progressListener != null) {
				progressListener.handleProgressChanged(status, time);
			}
			if (progressWidgetListener != null) {
				progressWidgetListener.handleProgressChanged(status, time);
			}
			handler.postDelayed(this, 1000);
		}
	};
}
