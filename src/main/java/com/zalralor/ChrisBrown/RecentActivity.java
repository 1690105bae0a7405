/*
 * Loads a recent-activity feed through Cache and shows it in two tabs, official and users. Each
 * tab is a RecentActivityList given the same data model. onCreate starts the first load, and the
 * feed answers through onDataReady or onDataError, which post runnables to the handler. forRefresh
 * switches between two modes. A first load builds the tabs and uses the full-screen spinner. A
 * refresh from the header button keeps the tabs, asks the child list registered through
 * setChildList to refresh, and uses the header bar's spinner.
 */
package com.zalralor.ChrisBrown;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.RecentActivityDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.UtilityBar;

public class RecentActivity extends AbstractTabActivity {
	
	public static final String TAG = RecentActivity.class.getName();
	
	private NotificationManager noteMan;

	private UtilityBar headerBar;
	
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	
	private RecentActivityDataModel activityDataModel;
	/**
	 * Set by a child list through setChildList; only a refresh uses it.
	 */
	private RecentActivityList currentList;
	private boolean forRefresh;
	/**
	 * Remembered across a rebuild so the selected tab is restored at the end of createTabs.
	 */
	private int currentTab = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_layout_header);
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setVisibility(View.VISIBLE);
		headerBar.setIsHeaderBar(true);
		headerBar.setInfoButton(true);
		headerBar.setInfoListener(new OnInfoClickListener());
		headerBar.setRefreshButton(true);
		headerBar.setRefreshListener(new OnRefreshClickListener());
		headerBar.setHeaderTitle(getString(R.string.recent_activity));
		headerBar.configure(null, null, null);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		noteMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any notification posted under the id TAG.hashCode().
		noteMan.cancel(TAG.hashCode());
		
		// The tab host must exist before the load, because the data callback builds the tabs on
		// it.
		super.initTabHost();
		getRecentActivity();
	}
	
	private void createTabs() {
		// The selection moves to the first tab before all tabs are removed. The saved currentTab
		// is applied again once both tabs are added back.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		Intent intent = new Intent(this, RecentActivityList.class);
		// The type extra tells the two tab lists apart, and both receive the same data model in
		// the object extra.
		intent.putExtra("com.zalralor.application.type", "official");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("com.zalralor.application.object", activityDataModel);
		final TabView tabView1 = new TabView(this);
		String tabTitle1 = getString(R.string.official);
		tabView1.init(tabTitle1, 0);
		mTabHost.addTab(mTabHost.newTabSpec(tabTitle1)
				.setIndicator(tabView1)
				.setContent(intent));

		intent = new Intent(this, RecentActivityList.class);
		intent.putExtra("com.zalralor.application.type", "users");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("com.zalralor.application.object", activityDataModel);
		final TabView tabView2 = new TabView(this);
		String tabTitle2 = getString(R.string.user);
		tabView2.init(tabTitle2, 1);
		mTabHost.addTab(mTabHost.newTabSpec(tabTitle2)
				.setIndicator(tabView2)
				.setContent(intent));
		
		mTabHost.setCurrentTab(currentTab);
	}
	
	private void getRecentActivity() {
		// Refresh stays disabled until activitiesReady or error turns it back on, so this button
		// cannot start a second load while one is pending.
		headerBar.setRefreshButtonEnabled(false);
		progressVisibility(View.VISIBLE);

		String sUrl = confMan.getRecentActivityUrl();
		
		Cache cache = Cache.getInstance();
		// This activity receives the result through onDataReady or onDataError. A refresh asks
		// the network, not the disk copy.
		cache.getFeed(sUrl, context, forRefresh, "RecentActivity", this, 60000L);
	}
	
	/**
	 * Reads forRefresh, so callers must reset that flag only after hiding the progress, as
	 * activitiesReady and error do.
	 */
	private void progressVisibility(int visibility) {
		if (forRefresh)
			headerBar.setProgressVisibility(visibility);
		else
			progress.setVisibility(visibility);
	}
	
	
	private class OnRefreshClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			forRefresh = true;
			getRecentActivity();
		}
	}
	
	private class OnInfoClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, RecentActivityHelp.class);
			startActivity(intent);
		}
	}

	
	public void setChildList(RecentActivityList currentList) {
		this.currentList = currentList;
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object rad) {
		activityDataModel = (RecentActivityDataModel) rad;

		handler.post(activitiesReady);
	}
	
	private Runnable activitiesReady = new Runnable()
	{
		
		@Override
		public void run()
		{
			// Saved before createTabs resets the selection to the first tab.
			currentTab = mTabHost.getCurrentTab();
			if (!forRefresh)
				createTabs();
			else
				currentList.refresh();
			progressVisibility(View.GONE);
			headerBar.setRefreshButtonEnabled(true);
			forRefresh = false;
		}
	};
	
	private Runnable error = new Runnable() {

		@Override
		public void run() {
			headerBar.setRefreshButtonEnabled(true);
			progressVisibility(View.GONE);
			forRefresh = false;
		}
		
	};

	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}
	
	
	public RecentActivityDataModel getRecentActivityDataModel() {
		return activityDataModel;
	}
	
}
