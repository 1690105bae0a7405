/*
 * Lists the playlist groups. onCreate sets up the header, background, ads and adapter, then
 * getPlaylist shows progress and asks Cache for the playlist feed with this activity as listener.
 * onDataReady and onDataError post their UI work through handler: one fills the adapter, the other
 * hides the progress view. Tapping a row opens VideosList for that playlist id with the header
 * shown.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

public class Playlist extends AbstractAdmobListActivity {
	public static final String TAG = Playlist.class.getName();
	
	private ArrayList<DataRow> items;
	private RelativeLayout progress;
	private PlaylistListAdapter listAdapter;
	private MediaPlayerLayout mediaPlayer;
	private UtilityBar headerBar;
	
	/**
	 * Reads items, which onDataReady sets before posting this runnable.
	 */
	private Runnable playlistReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_admob);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		this.progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(Utils.getTitle("PlaylistsViewController", context));
		headerBar.configure(null, null, null);
		headerBar.setVisibility(View.VISIBLE); 

		super.initBackground();
		super.initAdmob(); 

		listAdapter = new PlaylistListAdapter(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView(getListView(), listAdapter, new OnPlaylistClickListener());
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		// Runs last, because the feed callbacks use listAdapter and progress, which must already
		// exist.
		getPlaylist();
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getVideosBackgroundUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Gives the media player view a chance to reconnect when the activity returns to the
		// foreground.
		if ( mediaPlayer != null ) {
			mediaPlayer.reattach();
		}
	}

	/**
	 * <p>
	 * Called in case of data error.
	 * </p>
	 * @param ex
	 */
	@Override
	public void onDataError(Exception ex) {
		handler.post(error);
	}
	
	/**
	 * <p>
	 * @param data
	 */
	@Override
	public void onDataReady(Object data) {
		PlaylistDataModel dataModel = (PlaylistDataModel) data;
		// Stored before posting so that both playlistReady and the click listener use the same
		// list.
		items = dataModel.getPlaylistGroups();
		handler.post(playlistReady);
	}
	
	private void getPlaylist() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getPlaylistUrl();
		Cache.getInstance().getFeed(url, context, false, "Playlist", this);
	}
	
	
	private class OnPlaylistClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions index items directly, because the adapter received this same list.
			Intent intent = new Intent(context, VideosList.class);
			intent.putExtra("com.zalralor.application.groupId", 
							items.get(position).getValue("playlist_id"));
			intent.putExtra("com.zalralor.application.displayHeader", true);
			startActivity(intent);
		}
	}
}
