/*
 * Builds a tab screen for videos under a header bar. onCreate picks the title, using the per-index
 * title when an activityIndex extra is passed. It then fills the header and adds two tabs whose
 * content is the VideosList activity, each given the inherited categoryId. After a configuration
 * change, the tab selected before is restored from the last non-configuration instance; otherwise
 * the first tab is shown. isEnhancedView decides here whether the inherited background is applied,
 * and VideosList asks it of its parent to choose its adapter.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.VideosDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.UtilityBar;

/**
 * Tab host holding two VideosList tabs over the same category, sortingType 1 for recent and 2 for
 * popular. The first tab gets the autostart section id when one is set.
 */
public class Videos extends AbstractTabActivity {
	public static final String TAG = Videos.class.getName();
	
	private MediaPlayerLayout mediaPlayer;
	private UtilityBar headerBar;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_layout_header);

		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		// Do not override background image with the enhanced movie list view
		if (!isEnhancedView()) {
			super.initBackground();
		}
		
		String title = Utils.getTitle("VideosViewController", context);
		if (extras!=null) {
			// The default of -1 for a missing key keeps the generic title; any index of 0 or more
			// picks the title stored for that index.
			int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			if (activityIndex>-1) {
				title = Utils.getTitle("VideosViewController", context, activityIndex);
			}
		}
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.configure(null, null, null);

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		super.initTabHost();

		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		//tab 1
		Intent recentIntent = new Intent(this, VideosList.class);
		recentIntent.putExtra("com.zalralor.application.sortingType", VideosDataModel.SORT_RECENT);
		recentIntent.putExtra("com.zalralor.application.categoryId", categoryId);
		if (autostartDetailSectionId!=null) {
			recentIntent.putExtra("com.zalralor.autostartDetailSectionId", autostartDetailSectionId);		
		}
		TabView tabView = new TabView(this);
		String caption =  getString(R.string.recent);
		tabView.init(caption, 0);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(recentIntent));
		
		//tab 2
		Intent popularIntent = new Intent(this, VideosList.class);
		popularIntent.putExtra("com.zalralor.application.sortingType", VideosDataModel.SORT_POPULAR);
		popularIntent.putExtra("com.zalralor.application.categoryId", categoryId);
		tabView = new TabView(this);
		caption = getString(R.string.popular);
		tabView.init(caption, 1);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(popularIntent));

		// The retained instance must be an Integer or null; null means a fresh start. It is
		// cleared after use so it is applied only once.
		lastSelectedIdx = (Integer) getLastNonConfigurationInstance();
		if (lastSelectedIdx!=null) {
			mTabHost.setCurrentTab(lastSelectedIdx);
			lastSelectedIdx = null;
		}
		else {
			mTabHost.setCurrentTab(0);
		}
	}
	
	public boolean isEnhancedView() {
		// True only when the configured movie style matches the fullscreen preview style, ignoring
		// case.
		return confMan.getMovieStyle().equalsIgnoreCase("MRMoviePreviewStyleFullscreen");
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getVideosBackgroundUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers a layout where no media player view was found.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
}
