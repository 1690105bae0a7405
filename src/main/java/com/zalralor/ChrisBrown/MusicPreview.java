/*
 * Shows one track from the category's music feed, found by its guid, with both bars configured for
 * the "music" comment type and this guid. onDataReady finds the track's position and posts
 * detailsReady or error. detailsReady first records a QR unlock when the initiator is "unlock",
 * then reads the lock state and fills the views. A locked track shows the lock icon and no buy
 * button. Otherwise play streams through the embedded MediaPlayerLayout, and the buy button
 * appears only when the item has a buy link.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.LockedFileManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

/**
 * One track: its art, title and artist, with play, buy, like, share and comment. A track
 * that is still locked shows the lock instead of play and buy. Opened from a scanned QR code
 * (initiator "unlock"), it records the unlock first.
 */
public class MusicPreview extends AbstractActivity {
	public static final String TAG = MusicPreview.class.getName();
	
	private RelativeLayout    progress;
	private UtilityBar        headerBar;
	private UtilityBar        utilityBar;
	private MediaPlayerLayout mediaPlayer;
	private ThreadedImageView image;
	private TextView          title;
	private TextView          subtitle;
	private TextView          lockStatus;
	private ImageView         playButton;
	private TextView          buyButton;
	
	private LockedFileManager lockedMan;
	private MusicDataModel    musicDataModel;
	private DataRow           item;
	private String            guid;
	/**
	 * Set from the initiator extra; only the value "unlock" changes behavior.
	 */
	private String            initiator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_preview);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		lockedMan = LockedFileManager.getConfig(context);
		guid = extras.getString("com.zalralor.application.guid");
		initiator = extras.getString("com.zalralor.application.initiator");
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setLikeButton(true);
		headerBar.setController("MusicViewController");
		headerBar.setHeaderTitle(getString(R.string.music));
		headerBar.configure(confMan.getCommentType("music"), guid, "0");
		
		utilityBar = (UtilityBar) findViewById(R.id.utility_bar);
		utilityBar.setCommentButton(true);
		utilityBar.setSharingButton(true);
		utilityBar.setController("MusicDetailViewController");
		utilityBar.configure(confMan.getCommentType("music"), guid, "0");
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		image = (ThreadedImageView) findViewById(R.id.content_image);
		image.init(null, null, 150, 150);
		title = (TextView) findViewById(R.id.title_text);
		subtitle = (TextView) findViewById(R.id.subtitle);
		lockStatus = (TextView) findViewById(R.id.lock_status_text);
		playButton = (ImageView) findViewById(R.id.play_icon);
		buyButton = (TextView) findViewById(R.id.buy_button);
		
		progress.setVisibility(View.VISIBLE);
		Cache.getInstance().getFeed(confMan.getMusicUrl(categoryId), context, false, "Music", this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// reattach runs on every resume, including the first one after onCreate.
		mediaPlayer.reattach();
	}
	
	@Override
	public void onDataReady(Object data) {
		musicDataModel = (MusicDataModel) data;
		int position = musicDataModel.getPosition(guid);
		// getPosition returns -1 for an unknown guid; that becomes a null item and posts error.
		item = position == -1 ? null : musicDataModel.getData().get(position);
		handler.post(item != null ? detailsReady : error);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			// On failure the lock-status text is the only feedback, showing the try-again message.
			lockStatus.setText(R.string.error_try_again);
		}
	};
	
	private Runnable detailsReady = new Runnable() {
		public void run() {
			// A scanned code is this track's unlock path, as the unlock screen is for e-mail and
			// share.
			if ("unlock".equals(initiator)) {
				// The unlock is recorded before getState is called, so the state is read after
				// this unlock has been written.
				lockedMan.unlockItem("mlf237459283", confMan.getBandId(), guid, item.getValue("unlock_group_id"), "qr");
			}
			int state = getState();
			String trackTitle = item.getValue("title");
			ViewBuilder.titleTextLarge(title, trackTitle);
			ViewBuilder.subTitleText(subtitle, item.getValue("artist"));
			image.setImageUrl(item.getValue("thumbnail"));
			// Both bars take the track title for both text parameters, with "like" for the header
			// bar and "text/html" for the utility bar.
			headerBar.setSharingParams(trackTitle, trackTitle, "like", "Music");
			utilityBar.setSharingParams(trackTitle, trackTitle, "text/html", "Music");
			
			// Only state 1 blocks playback; any other state allows play, with state 2 showing the
			// unlocked text and all others showing no text.
			if (state == 1) {
				playButton.setImageResource(R.drawable.lock_icon);
				lockStatus.setText(R.string.track_locked);
				buyButton.setVisibility(View.GONE);
			} else {
				playButton.setImageResource(R.drawable.blackplaycircle);
				playButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A closed player is first set to UI state 2; an open player simply starts
						// the new track.
						if (!mediaPlayer.isPlayerOpen) {
							mediaPlayer.setPlayerUiState(2);
						}
						mediaPlayer.startStreaming(item);
					}
				});
				lockStatus.setText(state == 2 ? getString(R.string.track_unlocked) : "");
				final String buyUrl = item.getValue("7digital_url");
				// The buy button is shown only for a non-empty link; a tap opens it with
				// ACTION_VIEW if some app handles that URI, and otherwise shows a short toast.
				if (!Utils.isEmpty(buyUrl)) {
					ViewBuilder.button(buyButton, getString(R.string.BUY_MUSIC), new Runnable() {
						public void run() {
							Uri uri = Uri.parse(buyUrl);
							if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
								startActivity(new Intent(Intent.ACTION_VIEW, uri));
							} else {
								Toast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					buyButton.setVisibility(View.GONE);
				}
			}
			progress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * The same check the track list makes: 0 open, 1 locked, 2 unlocked.
	 */
	private int getState() {
		// A non-numeric guid is read as id 0 so parseLong cannot throw; for example, "abc" looks
		// up 0 and "42" looks up 42.
		String id = Utils.isNumeric(guid) ? guid : "0";
		return lockedMan.getItemState("mlf237459283", item.getValue("hidden"), Long.parseLong(id), item.getValue("unlock_group_id"));
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		// The window background comes from the music background URL.
		return confMan.getMusicBackgroundUrl();
	}
}
