/*
 * Holds the items and behaviour shared by the classic and enhanced video adapters: lock state,
 * clicks, playing, buying, previews and comments. An item's lock state comes from its hidden
 * value, overridden by a per-id state in a serialized VideosLockModel. That model is read from a
 * file at construction and again on each setItems. A click on a locked item (state 1) starts
 * QRLaunch for a result through the owning VideosList. Otherwise the groupId given to setGroupId
 * decides between playing directly and opening a preview or comments.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaStreamer3;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VideosListAdapterAbstract extends AbstractListAdapter {
	public static final String TAG = VideosListAdapterAbstract.class.getName();
	
	protected VideosList videosList;
	protected String groupId;
	protected VideosLockModel lockModel;
	protected boolean lockFileExistsOnStart=false;
	protected String deviceId;

	public VideosListAdapterAbstract(Context context, VideosList videosList) {
		super(context);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		this.videosList = videosList;
		
		loadLockFile();
	}
	
	/**
	 * Returns 0 for an empty hidden value or "0". Otherwise an entry in the lock model for the
	 * item's id wins over the feed: hidden "1" with a stored 2 gives 2, and with no entry gives 1.
	 * A non-numeric hidden value with no entry makes Integer.valueOf throw NumberFormatException.
	 */
	protected int getVideoState(DataRow item, int position) {
		String value = item.getValue("hidden");				
		int status = 0;	//assume default PUBLIC
		
		//get status from rss
		if(!Utils.isEmpty(value) && !value.equals("0")){		
			// getItemId gives 0 for a missing or unparsable id, so all such items share key 0 in
			// the map.
			Long id = getItemId(position);
			if (id!=null && lockModel.videosMap.get(id)!=null) {
				status = lockModel.videosMap.get(id);
			} else {
				status = Integer.valueOf(value);
			}			
		}		
		return status;
	}	
	
	protected void loadLockFile() {
		// The file name is the band id followed by a fixed suffix, so each band keeps its own lock
		// file.
		StringBuffer sb = new StringBuffer(confMan.getBandId()).append("vlf237459283");
		// A null result starts an empty model; a stored object has to be a VideosLockModel, or the
		// cast fails.
		Object lockModelObj = FileSystemAccessor.getInstance().getReadFileToObject(context, sb.toString());
		if (lockModelObj!=null) {
			lockModel = (VideosLockModel) lockModelObj;
			lockFileExistsOnStart = true;
		} else {
			lockModel = new VideosLockModel();
		}
	}	

	/**
	 * Serialized as the lock file; keys are item ids, and values are lock states as getVideoState
	 * reads them.
	 */
	static public class VideosLockModel implements Serializable {
		private static final long serialVersionUID = 1L;
		public Map<Long,Integer> videosMap = new HashMap<Long, Integer>();		
	}	
	public boolean lockFileExistsOnStart(){
		return lockFileExistsOnStart;
	}

	public void setItems(List<DataRow> items) {
		// Items are copied, not shared, so the caller may reuse or clear its list afterwards.
		// The lock file is read again, as a QR unlock may have been recorded since the last fill.
		loadLockFile();
		this.items.clear();
		this.items.addAll(items);	
		notifyDataSetChanged();		
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		DataRow item = items.get(position);
		// The state comes from the lock model as last loaded, which setItems refreshes.
		int state = getVideoState(item, position);
		
		// locked videos go to the QR scanner first
		if (state==1) {
			Intent i = new Intent(context, QRLaunch.class);
			i.putExtra("com.zalralor.application.id", getItemId(position));
			videosList.startActivityForResult(i, VideosList.REQUEST_UNLOCK);
		}
		else {
			// A non-null groupId marks a playlist, where a tap plays the video; a category list
			// opens the preview screen instead.
			if(groupId!=null){
				playVideo(position);
			}
			else{
				openPreview(position);
			}
		}
	}

	/**
	 * The classic rows pass preview as false, so a tap on an unlocked thumbnail plays the video at
	 * once.
	 */
	protected class OnAvatarClickListener implements View.OnClickListener {
		private int position;
		private boolean preview;

		public OnAvatarClickListener(int position, boolean openPreviewScreen) {
			this.position = position;
			this.preview = openPreviewScreen;
		}

		@Override
		public void onClick(View v) {
			DataRow item = items.get(position);
			int state = getVideoState(item, position);
			
			if (state==1) {
				Intent i = new Intent(context, QRLaunch.class);
				i.putExtra("com.zalralor.application.id", getItemId(position));
				videosList.startActivityForResult(i, VideosList.REQUEST_UNLOCK);
			} else {
				if(preview){
					openPreview(position);
				}
				else{
					playVideo(position);
				}
			}
		}
	}

	protected class CommentBubbleRunnable implements Runnable {
		private int position;
		
		public CommentBubbleRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			// In a playlist the bubble opens comments; otherwise it opens the preview screen.
			if(groupId!=null){
				openComments(position);
			}
			else{
				openPreview(position);
			}	
		}
	}


	protected class BuyVideoRunnable implements Runnable {
		private int currPos;
		
		public BuyVideoRunnable(int currPos) {
			this.currPos = currPos;
		}
	
		@Override
		public void run() {
			Uri uri = Uri.parse(items.get(currPos).getValue("buy_url"));
			// The link opens only if some activity handles viewing it; otherwise a short toast
			// reports a dead link.
			if (Utils.isIntentAvailable(context, android.content.Intent.ACTION_VIEW, uri)) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT).show();
			}
		}
	}


	protected void playVideo(int position){
			DataRow item = items.get(position);
			String token = item.getValue("bc_token");
			String videoId = item.getValue("bc_video_id");
			String url = item.getValue("url");

			try{

				// The BcPlayer path needs both a token and a video id; a video id that does not
				// parse as a long throws, and the catch shows the error toast.
				if (!Utils.isEmpty(token) && !Utils.isEmpty(videoId)) {
					Intent i = new Intent(context, BcPlayer.class);
					i.putExtra("com.zalralor.application.videoId", Long.parseLong(videoId));
					i.putExtra("com.zalralor.application.APIToken", token);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);	
					
					// Music is paused and the play logged only after the start call returns; if
					// the start throws, both are skipped.
					pauseMusic();
					logVideoPlay(position);
					
				} else if(!Utils.isEmpty(url) && Utils.isIntentAvailable(context, android.content.Intent.ACTION_VIEW, Uri.parse(url))){
					Intent i;
					if(url.contains("youtube") || url.contains("dailymotion") || url.contains("vimeo")){
						i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					} else {
						i = new Intent(android.content.Intent.ACTION_VIEW);
						i.setDataAndType(Uri.parse(url), "video/*");
					}
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);	
					
					pauseMusic();
					logVideoPlay(position);
				} else {
					Toast.makeText(context, context.getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
				}

			} catch(Exception e){
				Toast.makeText(context, context.getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
			}
	}
	
	//call ws to increment stat value
	public void logVideoPlay(int position) {
		final String itemId = items.get(position).getValue("id");

		// The id is read when this method is called, so a refill before the thread runs does not
		// change it. The request's result is discarded.
		Thread t = new Thread(StringHelper.buildString(TAG, "->", "logVideoPlay()")) {
			@Override
			public void run() {
				String url = confMan.getVideoClickUrl(itemId);
				HttpClient c = HttpClient.getInstance(context);
				c.makeHttpGetRequestGetString(url); 
			}
		};
		t.start();
	}
	
	protected VideosLockModel getLockModel() {
		return lockModel;
	}
	

	/**
	 * If music is playing pause it
	 */
	public void pauseMusic() {
		// Music is paused only when music at startup is configured and a streamer instance exists.
		if (confMan.isMusicAtStartUp()) {
			if (MediaStreamer3.getInstance()!=null) {
				MediaStreamer3.getInstance().pause();
			}
		}
	}
	
	public void openPreview(int position){
		Intent preview = new Intent(context, VideosPreview.class);
		String guid = items.get(position).getValue("guid");
		preview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		preview.putExtra("com.zalralor.application.guid", guid);
		context.startActivity(preview);
	}
	
	public void openComments(int position){
		Intent comments= new Intent(context, Comments.class);

		String guid = items.get(position).getValue("guid");
		comments.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		comments.putExtra("com.zalralor.application.commentType", confMan.getCommentType("video"));
		comments.putExtra("com.zalralor.application.guid", guid);
		comments.putExtra("com.zalralor.application.displayHeader", true);
		context.startActivity(comments);
	}
	
	@Override
	public long getItemId(int position) {
		// A missing or non-numeric id gives 0 instead of throwing; for example, id "42" gives 42
		// and id "x" gives 0.
		long itemId = 0;
		try{
			itemId = Long.parseLong(items.get(position).getValue("id"));
		} catch(Exception e){}
		return itemId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
