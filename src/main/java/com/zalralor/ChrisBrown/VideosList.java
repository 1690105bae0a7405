/*
 * Shows one list of videos, either the rows of a playlist group or the videos of a category in a
 * given sort order. onCreate reads the extras, may show a header, chooses the enhanced or classic
 * adapter from the parent activity, and asks Cache for the feed. The onDataReady and onDataError
 * callbacks post runnables to the handler, so all view changes run there. videosReady fills the
 * adapter, opens an autostart preview at most once and marks the list initialized. After that,
 * every resume posts videosReady again to refill from the kept list without fetching.
 */
package com.zalralor.ChrisBrown;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistDataModel;
import com.zalralor.models.VideosDataModel;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.Collections;

public class VideosList extends AbstractAdmobListActivity {
	/**
	 * Request code the adapters pass when starting QRLaunch for a locked video.
	 */
	public static final int REQUEST_UNLOCK = 0;
	public static final String TAG = VideosList.class.getName(); 
	
	/**
	 * Kept after each load so a resume can refill the adapter without a new request; it starts
	 * empty.
	 */
	private ArrayList<DataRow> videos = new ArrayList<DataRow>();
	private VideosListAdapterAbstract videosListAdapter;
	private VideosDataModel videosDataModel;
	private RelativeLayout progress;
	private UtilityBar headerBar;
	
	private int sorting;
	private String url;
	private String groupId;
	/**
	 * Set by the first videosReady run; until then onResume does not repost it, since nothing has
	 * been loaded.
	 */
	private boolean initialized;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_admob);
		
		if (extras!=null) {
			// Passed to VideosDataModel.getVideos; Videos sends SORT_RECENT or SORT_POPULAR, and a
			// missing key gives 0.
			sorting = extras.getInt("com.zalralor.application.sortingType");
			// A non-empty groupId makes getVideos ask for the playlist feed instead of the
			// category feed.
			groupId = extras.getString("com.zalralor.application.groupId");
			
			String title = Utils.getTitle("VideosViewController", context);
			int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			if (activityIndex>-1) {
				title = Utils.getTitle("VideosViewController", context, activityIndex);
			}
			
			boolean displayHeader = extras.getBoolean("com.zalralor.application.displayHeader", false);
			if (displayHeader) {
				headerBar = (UtilityBar) findViewById(R.id.header_bar);
				headerBar.setIsHeaderBar(true);
				headerBar.setHeaderTitle(title);
				headerBar.configure(null, null, null);
				headerBar.setVisibility(View.VISIBLE);
			}
		}
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		super.initAdmob();
		
		Activity act = getParent();
		// Only a Videos parent in the fullscreen movie style gets the enhanced adapter, whose rows
		// sit with no divider; a Playlist parent, or none, gets the classic one.
		if ((act instanceof Videos) && ((Videos)act).isEnhancedView()) {
			videosListAdapter = new VideosListAdapterEnhanced(context, this);
			videosListAdapter.setListHasBackground(hasCustomBgImage());
			ListView lv = ViewBuilder.listView(this.getListView(), videosListAdapter);
			lv.setDividerHeight(0);
		} else {
			videosListAdapter = new VideosListAdapter(context, this);
			videosListAdapter.setListHasBackground(hasCustomBgImage());
			ViewBuilder.listView(this.getListView(), videosListAdapter);
		}
		
		getVideos();
	}

	private void getVideos() {
		progress.setVisibility(View.VISIBLE);
		// The playlist request omits the extra 60000L argument that the category request passes;
		// either result arrives in onDataReady or onDataError.
		if (!Utils.isEmpty(groupId)) {
			url = confMan.getPlaylistUrl();
			Cache.getInstance().getFeed(url, context, false, "Playlist", this);
		}
		else {
			url = confMan.getVideosUrl(categoryId);
			Cache.getInstance().getFeed(url, context, false, "Videos", this, 60000L);
		}		
	}
	
	@Override
	public boolean hasCustomBgImage() {
		// Delegates to the hosting tab activity so the rows match its background; any other parent
		// reports false.
		Activity parent = getParent();
		if (parent instanceof Videos) {
			return ((Videos)parent).hasCustomBgImage();
		}
		else if (parent instanceof Playlist) {
			return ((Playlist)parent).hasCustomBgImage();
		}
		else {
			return false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Half a second after pausing, unless resumed first, the enhanced adapter is emptied and its
		// views recycled. The classic adapter is left alone, and onResume refills both from the kept
		// videos list.
		handler.postDelayed(delayedRecycle, 500);	
	}
	

	/**
	 * Runs on the handler; onResume removes it, so a pause shorter than 500 ms leaves the adapter
	 * untouched.
	 */
	private Runnable delayedRecycle = new Runnable() {
		public void run() {
			if (videosListAdapter instanceof VideosListAdapterEnhanced) {
				videosListAdapter.setItems(Collections.EMPTY_LIST);
				((VideosListAdapterEnhanced)videosListAdapter).recycle(true);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(delayedRecycle);
		if (initialized) {
			progress.setVisibility(View.VISIBLE);
			handler.post(videosReady);
		}	
	}


	
	@Override
	public void onDataError(Exception e) {
		// Posted so the progress view is hidden on the handler's thread; the kept videos list
		// stays as it was.
		handler.post(error);
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onDataReady(Object obj) {
		// Any other object type leaves videos unchanged, so the list is refilled with what was
		// kept.
		if (obj instanceof PlaylistDataModel) {
			PlaylistDataModel playlistDataModel = (PlaylistDataModel)obj;
			videos = playlistDataModel.getPlaylist(groupId);
		}
		else if (obj instanceof VideosDataModel) {
			videosDataModel = (VideosDataModel)obj;
			videos = videosDataModel.getVideos(sorting);
		}
		
		handler.post(videosReady);
	}
	
	private Runnable videosReady = new Runnable() {
		public void run() {
			// groupId is set before the items so the adapter's click handlers know whether this
			// list is a playlist.
			videosListAdapter.setGroupId(groupId);
			videosListAdapter.setItems(videos);
			progress.setVisibility(View.GONE);
			
			// The autostart id is used once: it is cleared whether or not the video was found, so
			// later refills on resume do not reopen the preview.
			if (autostartDetailSectionId!=null) {
				int position = VideosDataModel.getPosition(autostartDetailSectionId, videos);
				if (position!=-1) {
					videosListAdapter.openPreview(position);
				}
				autostartDetailSectionId = null;
			}
			
			// An ad is requested 3 seconds after every fill, including each refill on resume.
			handler.postDelayed(requestAd, 3000);
			
			initialized = true;
		}
	};
}
