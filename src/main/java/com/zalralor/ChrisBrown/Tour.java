/*
 * Shows tour dates as up to two tabs, upcoming and past. onCreate sets the header, background and
 * tab host, keeps any saved tab index, and requests the tour feed for categoryId from Cache with
 * this activity as the callback. onDataReady stores the model and its two flags and posts
 * showsReady to the handler. showsReady rebuilds the tabs. Each tab hosts a TourList with the show
 * type, category, activity index and an optional autostart section id. getTourDataModel returns
 * null until the feed arrives.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.TourDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.UtilityBar;

public class Tour extends AbstractTabActivity {
	
	public static final String TAG = Tour.class.getName();

	private TourDataModel dataModel;
	private UtilityBar headerBar;
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	
	private boolean isFutureShows;
	private boolean isPastShows;
	
	private String url;
	
	private int activityIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_layout_header);
		
		String title = confMan.getAppName();
		// activityIndex keeps -1 when extras lack it. It stays 0 when there are no extras, and it
		// is still forwarded to each TourList.
		if (extras != null) {
			activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			if (activityIndex > -1)
				title = Utils.getTitle("TourBusViewController", context, activityIndex);
		} else {
			title = Utils.getTitle("TourBusViewController", context);
		}

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.configure(null, null, null);
		
		super.initTabHost();			
		// Read here but applied only in showsReady, and only when both tabs exist.
		lastSelectedIdx = (Integer)getLastNonConfigurationInstance();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		// Built once in onCreate; getTours reuses it.
		url = confMan.getToursUrl(categoryId);
		
		getTours();
	}
	
	private void getTours() {
		progress.setVisibility(View.VISIBLE);
		Cache.getInstance().getFeed(url, context, false, "Tour", this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getEventsBackgroundUrl();
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);		
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	public TourDataModel getTourDataModel() {
		return dataModel;
	}
	
	@Override
	public void onDataReady(Object data) {
		dataModel = (TourDataModel) data;
		
		// Copied into fields so showsReady, which runs later on the handler, reads them without
		// the model.
		isPastShows = dataModel.isPastShows();
		isFutureShows = dataModel.isFutureShows();

		handler.post(showsReady);
	}
	
	private Runnable showsReady = new Runnable() {
		public void run() {
			// The host is reset to the first tab and emptied, so each arrival of data rebuilds the
			// tabs from scratch.
			mTabHost.setCurrentTab(0);
			mTabHost.clearAllTabs();
			
			int tabCnt = 0;
			
			TabView upcoming = null;
			TabView past = null;
			
			if (isFutureShows) {
				Intent upcomingShows = new Intent(context, TourList.class);
				upcomingShows.putExtra("com.zalralor.application.type", TourDataModel.UPCOMING);
				upcomingShows.putExtra("com.zalralor.application.categoryId", categoryId);
				upcomingShows.putExtra("com.zalralor.application.activityIndex", activityIndex);
				if (!Utils.isEmpty(autostartDetailSectionId))
					upcomingShows.putExtra("com.zalralor.autostartDetailSectionId", autostartDetailSectionId);
				
				upcoming = new TabView(context);
				// The indicator starts hidden and is made visible below only when both tabs are
				// added.
				upcoming.setVisibility(View.GONE);
				
				String tabName = getString(R.string.upcoming_shows);
				upcoming.init(tabName, 0);
				
				mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(upcoming).setContent(upcomingShows));
				tabCnt++;
			}
			
			if (isPastShows) {
				Intent pastShows = new Intent(context, TourList.class);
				pastShows.putExtra("com.zalralor.application.type", TourDataModel.PAST);
				pastShows.putExtra("com.zalralor.application.categoryId", categoryId);
				pastShows.putExtra("com.zalralor.application.activityIndex", activityIndex);
				if (!Utils.isEmpty(autostartDetailSectionId))
					pastShows.putExtra("com.zalralor.autostartDetailSectionId", autostartDetailSectionId);
				
				past = new TabView(context);
				past.setVisibility(View.GONE);
				
				String tabName = getString(R.string.past_shows);
				past.init(tabName, 1);
				
				mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(past).setContent(pastShows));
				tabCnt++;
			}
			
			// tabCnt is 2 only when both flags were true, so upcoming and past are both non-null
			// here. With one tab, say past shows only, its indicator stays hidden, the saved index
			// is left unused and that single tab stays current.
			if (tabCnt > 1) {
				upcoming.setVisibility(View.VISIBLE);
				past.setVisibility(View.VISIBLE);
				
				if (lastSelectedIdx != null) {
					mTabHost.setCurrentTab(lastSelectedIdx);
					lastSelectedIdx = null;
				} else {
					mTabHost.setCurrentTab(0);
				}
			}
			
			// Runs even when neither flag was set and no tab was added.
			progress.setVisibility(View.GONE);
		}
	};


}
