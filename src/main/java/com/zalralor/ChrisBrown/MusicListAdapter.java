/*
 * Builds and caches one row view per track for Music's list, shows each row's lock state, play
 * icon and optional buy button, and routes taps to playback, previews or unlock screens. Rows are
 * kept in the views SparseArray by position instead of reusing convertView. recycle empties that
 * cache when it grows past a limit or when setItems swaps the data. Lock state comes from
 * getState, which asks LockedFileManager on each call. Locked tracks go to handleLockedItem, whose
 * request codes Music.onActivityResult uses to rebuild the rows.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.LockedFileManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

public class MusicListAdapter extends AbstractListAdapter {
	public static final String              TAG        = MusicListAdapter.class.getName();
	
	/**
	 * Holds the row most recently built by makeView; getView reads it right after calling
	 * makeView, so that order must hold.
	 */
	private ViewHolder                      holder;
	
	/**
	 * Cached-row limit before getView clears the cache: 10 when Music's header is visible at
	 * construction, otherwise 15.
	 */
	private int                             recycleCnt;
	
	protected LockedFileManager             lockedMan;
	
	private PreferenceManager               prefMan;
	
	/**
	 * The owning activity, used to start unlock activities, including those that must return a
	 * result to it.
	 */
	private Music                           list;
	
	// For displaying play buttons
	private MediaPlayerLayout               mediaPlayer;
	private Bitmap                          playButtonNormal;
	private Bitmap                          playButtonPressed;
	
	public MusicListAdapter(Context context, MediaPlayerLayout mediaPlayer, Music list) {
		super(context);
		this.mediaPlayer = mediaPlayer;
		this.list = list;
		prefMan = new PreferenceManager(context);
		lockedMan = LockedFileManager.getConfig(context);
		
		views = new SparseArray<View>();
		
		playButtonNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackplaycircle);
		playButtonPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackplaycircle);
		if (list.hasMusicHeader()) {
			recycleCnt = 10; 
		} else {
			recycleCnt = 15;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a limit of 15, once 16 rows are cached the next call runs recycle, which removes
		// every entry; rows are then rebuilt on demand.
		if (views.size() > recycleCnt) {
			recycle();
		}
		// A cached row is returned unchanged, so its lock display and buy button are only
		// recomputed after the cache is cleared.
		View rowView = views.get(position);
		if (rowView == null) {
			rowView = makeView(parent);
			views.put(position, rowView);
			
			ViewBuilder.infoText(holder.lockStatusMsg, true);
			DataRow row = items.get(position);
			int state = getState(row);
			
			// 0: unlocked, 1: locked, 2: unlocked via lock file
			switch (state) {
				case 0:
					holder.playIcon.setImageBitmap(playButtonNormal);
					holder.lockStatusContainer.setVisibility(View.GONE);
					break;
				case 1:
					BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.lock_icon);
					holder.playIcon.setImageDrawable(drawable);	
					holder.lockStatusContainer.setVisibility(View.VISIBLE);
					holder.lockStatusIcon.setVisibility(View.GONE);
					holder.lockStatusMsg.setText(context.getString(R.string.track_locked));
					holder.lockStatusMsg.setPadding(0, 0, 0, 0);
					break;
				case 2:
					holder.playIcon.setImageBitmap(playButtonNormal);
					holder.lockStatusContainer.setVisibility(View.VISIBLE);
					holder.lockStatusIcon.setBackgroundResource(R.drawable.qriconsmall);
					holder.lockStatusIcon.setVisibility(View.VISIBLE);
					holder.lockStatusMsg.setText(context.getString(R.string.track_unlocked));
					holder.lockStatusMsg.setPadding(5, 0, 0, 0);
					break;
			}
			holder.playIcon.setOnTouchListener(new PlayButtonTouchListener(position));
					
			String buyUrl = row.getValue("7digital_url");
			// The buy button appears only when the row has a buy URL and the track is not locked.
			if (!Utils.isEmpty(buyUrl) && (state != 1)) {
				ViewBuilder.button(holder.buyBtn, context.getString(R.string.BUY_MUSIC), new BuySongRunnable(position));
				holder.buyBtn.setVisibility(View.VISIBLE);
			} else {
				holder.buyBtn.setVisibility(View.GONE);	
			}
			
			ViewBuilder.titleText(holder.title, row.getValue("title"));
			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
		}
		
		return rowView;
	}
	
	private class BuySongRunnable implements Runnable {
		private int currPos;

		public BuySongRunnable(int currPos) {
			this.currPos = currPos;
		}
		
		@Override
		public void run() {
			String url = items.get(currPos).getValue("7digital_url");
			Uri uri = Uri.parse(url);
			// If no installed app can view the URL, a short toast is shown instead.
			if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class PlayButtonTouchListener implements View.OnTouchListener {
		private int position;
		
		public PlayButtonTouchListener(int position) {
			this.position = position;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			DataRow row = items.get(position);
			// State is recomputed on every touch event rather than taken from when the row was
			// built.
			int state = getState(row);
			ImageView image = (ImageView) v;
			
			// Locked rows keep their lock icon while pressed; only the release acts on them.
			if (event.getAction() == MotionEvent.ACTION_DOWN && state != 1) {
				image.setImageBitmap(playButtonPressed);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && state != 1) {
				image.setImageBitmap(playButtonPressed);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (state != 1) {
					image.setImageBitmap(playButtonNormal);
				}
				if (state == 1) {
					handleLockedItem(row);
				} else {
					// start the player here
					if (!prefMan.getBooleanPreference("is_player_open")) {
						mediaPlayer.setPlayerUiState(2);
					}
					startPlayingSelection(position);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				image.setImageBitmap(playButtonNormal);
			} 
			// Returning true consumes the whole gesture on the icon.
			return true;
		}
	}

	private View makeView(ViewGroup parent) {
		View rowView = mInflater.inflate(R.layout.music_item_row, parent, false);
		holder = new ViewHolder();
		holder.playIcon = (ImageView) rowView.findViewById(R.id.play_icon);
		holder.lockStatusMsg = (TextView) rowView.findViewById(R.id.lock_status_text);
		holder.lockStatusIcon = (ImageView) rowView.findViewById(R.id.lock_status_image);
		holder.lockStatusContainer = (RelativeLayout) rowView.findViewById(R.id.lock_status_container);					
		holder.title = (TextView) rowView.findViewById(R.id.song_title);				
		holder.buyBtn = (TextView) rowView.findViewById(R.id.music_list_buy_button);
		holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		rowView.setTag(holder);
		return rowView;
	}
	
	private void recycle() {
		int cnt = views.size();
		int key;
		View view;
		
		for (int i = 0; i < cnt; i++) {
			key = views.keyAt(i);
			view = views.get(key);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			
			// Only rows scrolled above the top of the screen lose their play bitmap and buy
			// background; the cache is cleared afterwards either way.
			if (location[1] < 0) {
				ViewHolder vh = (ViewHolder) view.getTag();
				
				vh.playIcon.setImageBitmap(null);
				vh.buyBtn.setBackgroundDrawable(null);
				
				vh.playIcon = null;
				vh.buyBtn = null;
			}
		}
		views.clear();
		System.gc();
	}
	
	public void setItems(final ArrayList<DataRow> items) {
		// Clears the cached rows first, so rows built for the old data are not returned for the
		// same positions in the new list.
		recycle();
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	private int getState(DataRow row) {
		String guid = "0";
		String attrVal = row.getValue("guid");
		// A missing or non-numeric guid falls back to 0: for example, "abc" is checked as item 0,
		// while "42" becomes 42.
		if (!Utils.isEmpty(attrVal) && Utils.isNumeric(attrVal)) {
			guid = attrVal;
		}
		// This lock file name must match the fileName extra set in populateIntent.
		return lockedMan.getItemState("mlf237459283", row.getValue("hidden"), Long.parseLong(guid), row.getValue("unlock_group_id"));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow row = (DataRow) getItem(position);
		// Same split as a play-icon release: locked rows start an unlock flow, and the others open
		// the preview.
		if (getState(row) == 1) {
			handleLockedItem(row);
		} else {
			openMusicPreview(row.getValue("guid"));
		}
	}
	
	private void handleLockedItem(DataRow row) {
		String lockType = row.getValue("unlock_method");
		// Rows without an unlock method are treated as QR-locked.
		if(Utils.isEmpty(lockType)) {
			lockType = "qr";
		}
		
		if ("qr".equals(lockType)) {
			// The QR flow returns no result, so the list is not refreshed when it ends; the other
			// three flows use request codes that Music.onActivityResult handles, and an unknown
			// method does nothing.
			Intent intent = new Intent(context, QRLaunch.class);
			populateIntent(intent, row, lockType);
			list.startActivity(intent);
		} else if ("e4m".equals(lockType)) {
			Intent intent = new Intent(list, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra("com.zalralor.application.dataRowObjects", row);
			list.startActivityForResult(intent, RequestCodes.EMAIL);
		} else if ("share".equals(lockType)) {
			Intent intent = new Intent(list, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra("com.zalralor.application.dataRowObjects", row);
			list.startActivityForResult(intent, RequestCodes.SHARE);					
		} else if ("e4m_share".equals(lockType)) {
			Intent intent = new Intent(list, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra("com.zalralor.application.dataRowObjects", row);
			list.startActivityForResult(intent, RequestCodes.EMAIL_THEN_SHARE);
		}
	}
	
	private void populateIntent(Intent intent, DataRow row, String lockType) {
		intent.putExtra("com.zalralor.application.guid", row.getValue("guid"));
		// Extras are remapped: artist goes out as title, title as subtitle and album as
		// description.
		intent.putExtra("com.zalralor.application.title", row.getValue("artist"));
		intent.putExtra("com.zalralor.application.subtitle", row.getValue("title"));
		intent.putExtra("com.zalralor.application.description", row.getValue("album"));
		intent.putExtra("com.zalralor.application.img", row.getValue("thumbnail"));
		intent.putExtra("com.zalralor.application.groupId", row.getValue("unlock_group_id"));
		intent.putExtra("com.zalralor.application.lockType", lockType);
		intent.putExtra("com.zalralor.application.fileName", "mlf237459283");
	}
	
	private class ViewHolder {
		ImageView  playIcon;
		TextView   lockStatusMsg;
		ImageView  lockStatusIcon;
		RelativeLayout lockStatusContainer;
		TextView   title;
		TextView   buyBtn;
		ImageView  rightArrow;
	}
	
	private void openMusicPreview(String guid) {
		Intent intent = new Intent(context, MusicPreview.class);
		intent.putExtra("com.zalralor.application.guid", guid);
		// Starting an activity from a context that is not an activity needs this new-task flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);	
	}
	
	private void startPlayingSelection(int position) {
		DataRow row = items.get(position);
		// Streams only if nothing is queued or the tapped track's guid differs from the one
		// playing, so tapping the current track does not restart it.
		if (mediaPlayer.getPlaylist().isEmpty() || !row.getValue("guid").equals(mediaPlayer.getCurrentPlayingItem().getValue("guid"))) {
			mediaPlayer.startStreaming(items.get(position));
		}
	}
	
}
