/*
 * Tab screen for the band's fan wall, with the header bar shared by two tabs. It builds the header
 * with refresh, comment and upload, then adds a Comments tab for the fan wall type and the band
 * id, and a photos tab. It restores the tab that was selected before a configuration change. A
 * refresh and a successful post are both forwarded to the current tab only when it is the Comments
 * list. A photo picked from the gallery is resolved to a file path and given to the header for
 * upload.
 */
package com.zalralor.ChrisBrown;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TabHost;

import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.UtilityBar;

/**
 * The band's fan wall: a tab host with the wall of comments and the photo posts (FanWallPhotos).
 * Its header bar refreshes the wall, adds a comment and uploads a photo; the tabs reach it
 * through getParent().
 */
public class FanWall extends AbstractTabActivity implements OnUserActionCommentPost {
	public static final String TAG = FanWall.class.getName();
	
	private UtilityBar headerBar;
	private MediaPlayerLayout mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_layout_header);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		// The title falls back to the controller's default unless the extras carry an index of 0
		// or more.
		String title = Utils.getTitle("FanWallViewController", context);
		if (extras != null) {
			int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			if (activityIndex > -1) {
				title = Utils.getTitle("FanWallViewController", context, activityIndex);
			}
		}
		
		// The same comment type goes to the header and to the wall tab, so posts from the header
		// appear in the feed the wall loads.
		String commentType = confMan.getCommentType("fanwall");
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.setRefreshButton(true);
		headerBar.setRefreshListener(new OnRefreshClickListener());
		headerBar.setCommentButton(true);
		headerBar.setUploadOption(true);
		headerBar.setCommentDialogTitle(getString(R.string.post_to_fan_wall));
		headerBar.setCommentPostingListener(this);
		// The band id is the guid, and parent "0" makes the posts top-level.
		headerBar.configure(commentType, confMan.getBandId(), "0");
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		// Must run before mTabHost is used below.
		super.initTabHost();
		// The photo grids hide the refresh button and take the posting callback; the wall takes both back.
		final OnTabChangedListener tabStyle = new OnTabChangedListener(mTabHost);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				tabStyle.onTabChanged(tabId);
				// Only the wall (tab 0) restores the header here. Leaving it is left to the photo
				// tab.
				if (mTabHost.getCurrentTab() == 0) {
					headerBar.setRefreshButtonVisibility(View.VISIBLE);
					headerBar.setCommentPostingListener(FanWall.this);
				}
			}
		});
		
		// No displayHeader extra is set, so the Comments tab hides its own header and relies on
		// this screen's header bar.
		Intent wall = new Intent(this, Comments.class);
		wall.putExtra("com.zalralor.application.commentType", commentType);
		wall.putExtra("com.zalralor.application.guid", confMan.getBandId());
		TabView tabView = new TabView(this);
		String caption = getString(R.string.wall);
		tabView.init(caption, 0);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(wall));
		
		tabView = new TabView(this);
		caption = getString(R.string.photos);
		tabView.init(caption, 1);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(new Intent(this, FanWallPhotos.class)));
		
		// Holds the tab chosen before a configuration change, or null on a fresh start, which
		// falls back to the wall. It is cleared once it has been applied.
		lastSelectedIdx = (Integer) getLastNonConfigurationInstance();
		mTabHost.setCurrentTab(lastSelectedIdx != null ? lastSelectedIdx : 0);
		lastSelectedIdx = null;
	}
	
	public UtilityBar getHeaderBar() {
		return headerBar;
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getCommentsBackgroundUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			// Gives the media player a chance to hook up again each time the screen returns to the
			// front.
			mediaPlayer.reattach();
		}
	}
	
	/** The header's comment dialog picked a picture from the gallery: it is posted with the comment. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code, an OK result and a non-null data URI must all match, or the result is
		// ignored.
		if (requestCode == UtilityBar.RESULT_PHOTO_PICKED && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Reads the file path from the image's DATA column. If no row comes back, nothing is
			// set.
			Cursor cursor = managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				headerBar.setUploadPictureUri(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
			}
		}
	}
	
	/** A comment posted from this header shows on the wall. */
	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
		// The post reaches the wall only if the current tab is the Comments list; on the photos
		// tab it is dropped.
		Activity current = getCurrentActivity();
		if (current instanceof Comments) {
			((Comments) current).onCommentPostedSuccessfully(deviceId, guid, parentId, commentType);
		}
	}
	
	private class OnRefreshClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Refresh reuses the posting path with null arguments, which Comments ignores, so the
			// wall reloads its first page.
			onCommentPostedSuccessfully(null, null, null, null);
		}
	}
}
