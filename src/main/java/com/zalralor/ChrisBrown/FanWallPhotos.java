/*
 * Hosts two FanWallPhotoGrid tabs inside FanWall: Recent, sorted by date, and Near me, sorted by
 * location. Each tab gets its sort order as an intent extra. Menu calls and header-bar lookups are
 * forwarded to the FanWall parent, which is how the grids reach the shared header bar. The
 * selected tab index returned by getLastNonConfigurationInstance is restored after the tabs are
 * rebuilt.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.views.SubTabView;
import com.zalralor.views.UtilityBar;

public class FanWallPhotos extends AbstractTabActivity {
    public static final String TAG = FanWallPhotos.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout_simple);

        super.initSubTabHost();

        // Null on a fresh start. A null value makes createTabs select tab 0.
        lastSelectedIdx = (Integer) getLastNonConfigurationInstance();
        createTabs();
    }

    private void createTabs() {
        // reset everything in order to recreate
        mTabHost.setCurrentTab(0);
        // Clearing the tabs first means a second createTabs call rebuilds both tabs instead of
        // adding duplicates.
        mTabHost.clearAllTabs();

        // Tab - Recent
        Intent intentRecent = new Intent(context, FanWallPhotoGrid.class);
        intentRecent.putExtra("com.zalralor.application.sortingType", FanWallPhotoGrid.SORTING_BY_DATE);
        SubTabView subTab = new SubTabView(this);
        String tabName = getString(R.string.recent);
        // The second argument is the tab's index: 0 here and 1 for Near me.
        subTab.init(tabName, 0);
        mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(subTab).setContent(intentRecent));
    
        // Tab - Near me
        Intent intentNearMe = new Intent(context, FanWallPhotoGrid.class);
        intentNearMe.putExtra("com.zalralor.application.sortingType", FanWallPhotoGrid.SORTING_BY_LOCATION);
        subTab = new SubTabView(this);
        tabName = getString(R.string.near_me);
        subTab.init(tabName, 1);
        mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(subTab).setContent(intentNearMe));
        
      
        // Restores the earlier tab once, then drops the saved index so a later rebuild starts at
        // tab 0.
        if (lastSelectedIdx != null) {     
            mTabHost.setCurrentTab(lastSelectedIdx);
            lastSelectedIdx = null;        
        } else
            mTabHost.setCurrentTab(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        FanWall parent = (FanWall)getParent();
        return parent.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FanWall parent = (FanWall)getParent();
        return parent.onOptionsItemSelected(item);
    }
    
    /**
     * The grids call this to reach FanWall's header bar, for example from the empty view's post
     * button.
     */
    public UtilityBar getHeaderBar() {
        FanWall parent = (FanWall)getParent();
        return parent.getHeaderBar();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        FanWall parent = (FanWall)getParent();
        // Each time this tab host resumes, the shared FanWall header bar hides its refresh button.
        parent.getHeaderBar().setRefreshButtonVisibility(View.GONE);
    }
}
