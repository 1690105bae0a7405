/*
 * Builds a tabbed screen of four TopUsersList tabs that differ only in the filter extra they
 * receive: "all", "monthly", "weekly" and "daily". onCreate runs the base background and tab-host
 * setup before adding tabs. It then picks the header title from the launching extras. The info
 * button in the header opens TopUsersHelp. When the activity is recreated after a configuration
 * change, the tab index returned by getLastNonConfigurationInstance is reselected; otherwise the
 * first tab is shown.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.UtilityBar;

public class TopUsers extends AbstractTabActivity {
	
	public static final String TAG = TopUsers.class.getName();
	
	private UtilityBar headerBar;
	private MediaPlayerLayout mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_layout_header);
		
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		
		super.initTabHost();
		
        mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();		
		
		String title = confMan.getAppName();
		int activityIndex;
		
		// With extras but no index (the default -1), the app name stays as the title. An index
		// such as 2 gives Utils.getTitle(..., 2). With no extras at all, the title is looked up
		// without an index.
		if (extras != null) {
			activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			if (activityIndex > -1)
				title = Utils.getTitle("TopUsersViewController", context, activityIndex);
		} else {
			title = Utils.getTitle("TopUsersViewController", context);
		}
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.setInfoButton(true);
		headerBar.setInfoListener(new OnInfoClickListener());
		headerBar.configure(null, null, null);
		
		// Each tab hosts its own TopUsersList activity, which passes this filter string to
		// confMan.getTopUsersUrl to choose its feed.
		Intent intent = new Intent(this, TopUsersList.class);
		intent.putExtra("com.zalralor.application.filter", "all");
		
		TabView tabView = new TabView(this);
		String tabName = getString(R.string.all_time);
		tabView.init(tabName, 0);
		
		mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(tabView).setContent(intent));
		
		intent = new Intent(this, TopUsersList.class);
		intent.putExtra("com.zalralor.application.filter", "monthly");
		
		tabView = new TabView(this);
		tabName = getString(R.string.monthly);
		tabView.init(tabName, 1);
		
		mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(tabView).setContent(intent));
		
		intent = new Intent(this, TopUsersList.class);
		intent.putExtra("com.zalralor.application.filter", "weekly");
		
		tabView = new TabView(this);
		tabName = getString(R.string.weekly);
		tabView.init(tabName, 1);
		
		mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(tabView).setContent(intent));
		
		intent = new Intent(this, TopUsersList.class);
		intent.putExtra("com.zalralor.application.filter", "daily");
		
		tabView = new TabView(this);
		tabName = getString(R.string.daily);
		tabView.init(tabName, 1);
		
		mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(tabView).setContent(intent));

		// This is null on a fresh start, so the else branch selects the first tab. The index is
		// cleared once applied so it is not reused.
		lastSelectedIdx = (Integer)getLastNonConfigurationInstance();

		if (lastSelectedIdx != null) {
			mTabHost.setCurrentTab(lastSelectedIdx);
			lastSelectedIdx = null;
		} else {
			mTabHost.setCurrentTab(0);
		}
		
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}
	
	/**
	 * Wired to the header's info button in onCreate.
	 */
	private class OnInfoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, TopUsersHelp.class);
			startActivity(intent);
		}
	}
	
	
}
