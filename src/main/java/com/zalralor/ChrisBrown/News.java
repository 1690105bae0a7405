/*
 * Fetches the first page of the news feed through the shared Cache, then builds one NewsList tab
 * for each news type the loaded model reports. onDataReady and onDataError only store the result
 * and post a Runnable to handler, so tab creation and progress changes happen there rather than
 * inside the callback. Until the feed arrives the refresh button stays disabled. The refresh
 * button works on whichever tab activity is current.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.NewsDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.UtilityBar;

/**
 * Tab host with one NewsList tab per news type. It loads the first page of the feed once; the
 * tabs take that page from getNewsDataModel and fetch later pages themselves. The header refresh
 * reloads the visible tab.
 */
public class News extends AbstractTabActivity {
	public static final String TAG = News.class.getName();
	
	private UtilityBar headerBar;
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	
	private NewsDataModel newsDataModel;
	
	/**
	 * Runs only through onDataReady, which assigns newsDataModel before posting, so createTabs
	 * always sees a loaded model.
	 */
	private Runnable newsReady = new Runnable() { public void run() {
		createTabs();
		progress.setVisibility(View.GONE);
	} };
	
	/**
	 * Hides the spinner and turns refresh back on. No tabs are created on this path.
	 */
	private Runnable error = new Runnable() { public void run() {
		progress.setVisibility(View.GONE);
		headerBar.setRefreshButtonEnabled(true);
	} };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_layout_header);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		// The activityIndex extra chooses an indexed title, e.g. 2 gives
		// getTitle("NewsViewController", context, 2); a missing extra or -1 keeps the plain title.
		String title = Utils.getTitle("NewsViewController", context);
		if (extras != null) {
			int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			if (activityIndex > -1) {
				title = Utils.getTitle("NewsViewController", context, activityIndex);
			}
		}
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.setRefreshButton(true);
		// The listener casts the current tab activity to NewsList, which holds because createTabs
		// adds only NewsList tabs.
		headerBar.setRefreshListener(new OnRefreshClickListener());
		headerBar.configure(null, null, null);
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		super.initTabHost();
		
		// Disabled while the first page loads; only the error Runnable enables it again.
		headerBar.setRefreshButtonEnabled(false);
		progress.setVisibility(View.VISIBLE);
		// Requests page 1 for categoryId with this activity as listener, so the answer arrives in
		// onDataReady or onDataError.
		Cache.getInstance().getFeed(confMan.getNewsUrl(1, categoryId), context, false, "News", this, 60000L);
	}
	
	/**
	 * Tabs follow the order of getTypes, and index++ numbers their TabViews 0, 1, 2 and so on.
	 * Each intent carries the type, the category and, when set, the autostart section id.
	 */
	private void createTabs() {
		int index = 0;
		for (String newsType : newsDataModel.getTypes()) {
			Intent intent = new Intent(this, NewsList.class);
			intent.putExtra("com.zalralor.application.newsType", newsType);
			intent.putExtra("com.zalralor.application.categoryId", categoryId);
			if (autostartDetailSectionId != null) {
				intent.putExtra("com.zalralor.autostartDetailSectionId", autostartDetailSectionId);
			}
			TabView tabView = new TabView(this);
			String caption = StringHelper.capitalize(newsType);
			tabView.init(caption, index++);
			mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
		}
		
		// Null unless a previous instance handed over a tab index across a configuration change.
		// Clearing it after use makes a later call fall back to tab 0.
		lastSelectedIdx = (Integer) getLastNonConfigurationInstance();
		if (lastSelectedIdx != null) {
			mTabHost.setCurrentTab(lastSelectedIdx);
			lastSelectedIdx = null;
		} else {
			mTabHost.setCurrentTab(0);
		}
	}
	
	public UtilityBar getHeaderBar() {
		return headerBar;
	}
	
	/** The first page, loaded by this screen before its tabs were made. */
	public NewsDataModel getNewsDataModel() {
		return newsDataModel;
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getNewsBackgroundUrl();
	}
	
	@Override
	public void onDataReady(Object data) {
		// Assigned before the post so that newsReady reads this model.
		newsDataModel = (NewsDataModel) data;
		handler.post(newsReady);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reattached on every return to the screen, not only the first.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	/**
	 * Reloads the visible tab by calling getNews(true, true) on its NewsList.
	 */
	private class OnRefreshClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			((NewsList) getCurrentActivity()).getNews(true, true);
		}
	}
}
