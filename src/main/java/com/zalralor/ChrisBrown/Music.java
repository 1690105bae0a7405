/*
 * Shows a category's music feed as a track list with an album gallery above it, an optional header
 * image and an embedded media player. onCreate wires the views, then getMusicList asks Cache for
 * the feed with this activity as the callback. onDataReady stores the parsed model and posts
 * itemsReady, which fills the list and gallery, restores a gallery selection kept across a
 * configuration change and may open one track's preview. Gallery clicks narrow the list to one
 * album. Unlock activities started by MusicListAdapter return through onActivityResult, which
 * rebuilds the rows.
 */
package com.zalralor.ChrisBrown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.cache.ImageCache;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

public class Music extends AbstractListActivity {
	public static final String                TAG                        		= Music.class.getName();
	
	public static final int                   REQUEST_UNLOCK                    = 0;
	
	// Dialog boxes
	public static final int                   DIALOG_PROMPT_AMAZON_INSTALL      = 0;
	
	// Views
	private RelativeLayout                    progress;
	private ThreadedImageView                 headerImageView;
	private UtilityBar                        headerBar;
	private MediaPlayerLayout                 mediaPlayer;
	
	// Data
	private ArrayList<DataRow>                musicItems;
	/**
	 * Album names from the feed in gallery order; OnGalleryItemClick indexes this list by gallery
	 * position.
	 */
	private ArrayList<String>                 albums                      	= new ArrayList<String>();
	private MusicDataModel                    musicDataModel;
	/**
	 * Static, so the last feed's header URL outlives this activity instance and
	 * loadHeaderImageEarly can show a cached header before the new feed arrives.
	 */
	private static String                     headerUrl;
	private String                            url;
	/**
	 * Also static; itemsReady sets it to whether the feed had a header URL, and
	 * setHeaderImageVisibility reads it on later configuration changes.
	 */
	private static boolean                    hasHeaderImage;
	
	// Adapters
	private MusicListAdapter                  musicListAdapter;
	private CategoryGalleryAdapter            galleryAdapter;
	
	private Gallery                           gallery;
	
	/**
	 * Gallery position handed over from the previous instance; null on a fresh start, and set back
	 * to null once itemsReady has applied it.
	 */
	private Integer	                          lastSelectedIdx;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music);
		
		// Title choice: with no extras the default title is used; with extras carrying an index
		// such as 2, the title for index 2 is used; with extras but no index (-1), the app name
		// stays.
		String sectionTitle = confMan.getAppName();
		if (extras != null) {
			int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			if (activityIndex > -1) {
				sectionTitle = Utils.getTitle("MusicViewController", context, activityIndex);
			}
		} else {
			sectionTitle = Utils.getTitle("MusicViewController", context);
		}
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setInfoButton(true);
		headerBar.setInfoListener(new OnInfoClickListener());
		headerBar.setHeaderTitle(sectionTitle);
		headerBar.configure(null, null, null);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		headerImageView = (ThreadedImageView) findViewById(R.id.header);
		headerImageView.init(null, null, null, 150);
		
		// Must follow the headerImageView lookup, because the adapter's constructor calls
		// hasMusicHeader, which reads that view's visibility to pick its row cache size.
		musicListAdapter = new MusicListAdapter(context, mediaPlayer, this);
		musicListAdapter.setListHasBackground(hasCustomBgImage());
		
		ViewBuilder.listView(getListView(), musicListAdapter);
		
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setBackgroundDrawable(ThemeManager.getWindowBackground());
		galleryAdapter = new CategoryGalleryAdapter(context);
		gallery.setAdapter(galleryAdapter);
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(new OnGalleryItemClick());
		
		// Returns the Integer produced by onRetainNonConfigurationInstance in the previous
		// instance, or null.
		lastSelectedIdx = (Integer) getLastNonConfigurationInstance();
		
		// Runs before the feed request, so a header cached from an earlier visit can appear while
		// the list is loading.
		loadHeaderImageEarly();
		getMusicList();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		super.onRetainNonConfigurationInstance();
		// Autoboxed and handed to the next instance; with no gallery selection this is -1, which
		// itemsReady ignores through its >= 0 check.
		return gallery.getSelectedItemPosition();
	}

	private void getMusicList() {
		progress.setVisibility(View.VISIBLE);
		// The URL depends on categoryId from the base class; the result comes back through
		// onDataReady or onDataError.
		url = confMan.getMusicUrl(categoryId);
		Cache.getInstance().getFeed(url, context, false, "Music", this);
	}
	
	public boolean hasMusicHeader() {
		return headerImageView.getVisibility() == View.VISIBLE;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case RequestCodes.EMAIL:
			case RequestCodes.SHARE:
			case RequestCodes.EMAIL_THEN_SHARE:
				// All three codes come from the unlock flows in MusicListAdapter.handleLockedItem;
				// resetting the items clears every cached row, so lock state is recomputed when
				// the rows are rebuilt.
				musicListAdapter.setItems(musicItems);
				break;
		}
	}
	
	// Alert user that they need to install Amazon.com MP3 app.
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// Yes opens the platform market listing for the package named below; No only dismisses
			// the dialog.
			case DIALOG_PROMPT_AMAZON_INSTALL:
				dialog = new AlertDialog.Builder(this).setIcon(R.drawable.amzon_mp3).setTitle(R.string.amazon_mp3_title).setMessage(
						getString(R.string.amazon_mp3_download_msg)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Open the market listing to install Amazon MP3
						Intent intent = new Intent(Intent.ACTION_VIEW);
						StringBuffer linkBuff = new StringBuffer("market://details?id=").append("com.amazon.mp3");
						Uri uri = Uri.parse(linkBuff.toString());
						intent.setData(uri);
						startActivity(intent);
					}
				}).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(DIALOG_PROMPT_AMAZON_INSTALL);
					}
				}).create();
				break;
		}
		return dialog;
	}
	
	private void loadHeaderImageEarly() {
		// Shown only when a URL is remembered and its image is already in ImageCache.
		if (!Utils.isEmpty(headerUrl) && ImageCache.getInstance().exists(headerUrl, context)) {
			headerImageView.setImageUrl(headerUrl);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	public void onDataError(Exception e) {
		// Posted to handler like onDataReady, so the progress view is hidden on the handler's
		// thread whichever thread reports the error.
		handler.post(new Runnable() {	
			public void run() {
				progress.setVisibility(View.GONE);
			}
		});
	}
	
	public void onDataReady(Object data) {
		// Stored before posting, so itemsReady reads this model when it runs.
		musicDataModel = (MusicDataModel) data;
		musicItems = musicDataModel.getData();
		albums = musicDataModel.getAlbums();
		
		handler.post(itemsReady);
	}
	
	private Runnable itemsReady = new Runnable() {
		
		@Override
		public void run() {
			headerUrl = musicDataModel.getHeader();
			hasHeaderImage = !Utils.isEmpty(headerUrl);
			setHeaderImageVisibility();
			
			musicListAdapter.setItems(musicItems);
			if (!Utils.isEmpty(albums)) {
				
				// Restore path: select the retained position and call the click listener directly
				// with null views, so the list is narrowed to that album as if it had been tapped.
				if (lastSelectedIdx != null && lastSelectedIdx >= 0) {
					galleryAdapter.setItems(albums, lastSelectedIdx);
					gallery.setSelection(lastSelectedIdx, false);
					gallery.getOnItemClickListener().onItemClick(null, null, lastSelectedIdx, 0);
					lastSelectedIdx = null;
				} else {
					// Fresh load: the first album is highlighted, but the track list stays
					// unfiltered.
					galleryAdapter.setItems(albums, 0);
				}
			} else {
				gallery.setVisibility(View.GONE);
			}
			
			progress.setVisibility(View.GONE);
			// Opens the requested track's preview once; the id is cleared even when getPosition
			// returns -1, so a later reload never retries it.
			if (autostartDetailSectionId != null) {
				int position = musicDataModel.getPosition(autostartDetailSectionId);
				if (position != -1) {
					openMusicPreview(position);
				}
				autostartDetailSectionId = null;
			}
		}
	};
	
	private class OnGalleryItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Replaces musicItems with the album's tracks, so refreshes in onActivityResult and
			// index lookups in openMusicPreview use the narrowed list.
			musicItems = musicDataModel.getItemsByAlbum(albums.get(position));
			musicListAdapter.setItems(musicItems);
			galleryAdapter.setItems(albums, position);
		}
	}
	
	private void openMusicPreview(int position) {
		Intent intent = new Intent(context, MusicPreview.class);
		intent.putExtra("com.zalralor.application.guid", musicItems.get(position).getValue("guid"));
		startActivity(intent);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setHeaderImageVisibility();
	}
	
	private void setHeaderImageVisibility() {
		// The header shows only when the feed supplied one and the device is not in landscape;
		// this is why onConfigurationChanged re-runs this method.
		if (hasHeaderImage && !Utils.isLandscapeMode(context)) {
			// Sets the URL only when it changes (an early-loaded header may be another category's),
			// so repeated visibility toggles don't reload the image.
			if (!headerUrl.equals(headerImageView.getImageUrl())) {
				headerImageView.setImageUrl(headerUrl);
			}
			headerImageView.setVisibility(View.VISIBLE);
		} else {
			headerImageView.setVisibility(View.GONE);
		}
	}

	private class OnInfoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MusicHelp.class);
			startActivity(intent);		
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		// Supplies the music-specific background URL to the base class.
		return confMan.getMusicBackgroundUrl();
	}
}
