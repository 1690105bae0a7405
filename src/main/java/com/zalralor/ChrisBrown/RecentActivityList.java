/*
 * Shows one tab of recent activity, either user activity or official activity, using the data
 * model held by the parent RecentActivity screen. onCreate reads the tab type from the extras,
 * builds the adapter and calls getRecentActivity. That method takes the parent's current model and
 * posts activitiesReady to the handler, which fills the adapter. refresh first sets forRefresh so
 * the cached rows are recycled before the new items arrive, and onResume calls refresh whenever
 * the parent now holds a different model object.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;

import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.RecentActivityDataModel;

public class RecentActivityList extends AbstractListActivity {
	public static final String TAG = RecentActivityList.class.getName();

	private RecentActivityListAdapter listAdapter;
	
	private RecentActivityDataModel activityDataModel;
	
	private boolean forRefresh;
	
	private String type;
	
	/**
	 * Any type other than "users", null included, falls back to the official list. forRefresh is
	 * cleared here, so each refresh recycles the rows only once.
	 */
	private Runnable activitiesReady = new Runnable() {
		public void run(){
			if (forRefresh) {
				listAdapter.recycle(true);
			}
			
			if ("users".equals(type)) {
				listAdapter.setItems(activityDataModel.getRecentActivity("users"));
			} else {
				listAdapter.setItems(activityDataModel.getRecentActivity("official"));
			}

			forRefresh = false;
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_simple);
		
		type = extras.getString("com.zalralor.application.type");
		
		listAdapter = new RecentActivityListAdapter(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView(getListView(), listAdapter);
		
		getRecentActivity();
	}	
	
	@Override
    public boolean hasCustomBgImage() {
		// The cast requires this list to be hosted inside a RecentActivity, and getRecentActivity
		// and onResume rely on the same thing.
		RecentActivity parent = (RecentActivity)getParent();
    	return parent.hasCustomBgImage();
    }

	private void getRecentActivity() {
		RecentActivity parent = (RecentActivity)getParent();
		activityDataModel = parent.getRecentActivityDataModel();
		handler.post(activitiesReady);
	}
	
	public void refresh() {
		forRefresh = true;
		getRecentActivity();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    RecentActivity parent = (RecentActivity)getParent();
	    // Registers again with the parent on every resume, so the parent always holds the list
	    // that is currently shown; a list left behind by a refresh of the other tab catches up.
	    parent.setChildList(this); 
	    // This compares references, so a refresh happens only when the parent has swapped in a new
	    // model object, not when the old one changed in place.
	    if (activityDataModel != parent.getRecentActivityDataModel())
	    	refresh();
	}
}
