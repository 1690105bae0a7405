/*
 * Shows the ranked user list for one TopUsers tab. onCreate wires the adapter and asks Cache for
 * the feed. The URL is built from the filter extra, and this activity is passed as the callback.
 * onDataReady and onDataError only store results and post runnables to handler, so view changes
 * happen through that handler. success loads the stored items into the adapter and marks the list
 * initialized. The pause/resume pair then empties and refills the adapter from the same items
 * without fetching again.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TopUsersDataModel;

import java.util.ArrayList;

public class TopUsersList extends AbstractListActivity {
	
	public static final String TAG = TopUsersList.class.getName();
	
	private TopUsersListAdapter listAdapter;
	private ArrayList<DataRow> items;
	private RelativeLayout progress;
	
	private boolean initialized;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new TopUsersListAdapter(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView(getListView(), listAdapter);
		getTopUsers();
	}
	
	public void getTopUsers() {
		progress.setVisibility(View.VISIBLE);
		// extras must be non-null and carry the filter; TopUsers always sets one of four values.
		String url = confMan.getTopUsersUrl(extras.getString("com.zalralor.application.filter"));
		Cache.getInstance().getFeed(url, context, false, "TopUsers", this);
	}
	
	@Override
	public boolean hasCustomBgImage() {
		// Casts getParent, so this activity only works when hosted as a tab of TopUsers.
		TopUsers parent = (TopUsers) getParent();
		return parent.hasCustomBgImage();
	}
	
	@Override
	public void onDataReady(Object data) {
		TopUsersDataModel dataModel = (TopUsersDataModel) data;
		// Kept in a field so onResume can refill the adapter later without a new request.
		items = dataModel.getItems();
		handler.post(success);
	}
	
	@Override
	//recycles the row views shortly after the list is paused
	protected void onPause() {
		super.onPause();
		// Half a second after pausing, thumbnails are recycled and the adapter is emptied, unless
		// onResume comes first and cancels it. onResume refills it from items.
		handler.postDelayed(delayedRecycle, 500);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(delayedRecycle);
		// Before the first successful load there is nothing to refill; the pending feed response
		// will post success itself.
		if (initialized) {
			progress.setVisibility(View.VISIBLE);
			handler.post(success);
		}
	}
	
	private Runnable delayedRecycle = new Runnable() {
		public void run() {
			listAdapter.recycle(true);
			listAdapter.clearItems();
		}
	};
	
	private Runnable success = new Runnable() {
		public void run() {
			// On a refill, the previous row views and thumbnails are released before new items are
			// set.
			if (initialized)
				listAdapter.recycle(true);
			
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			
			initialized = true;
		}
	};
	
	/**
	 * On failure, only the spinner is hidden and the adapter keeps whatever it held.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
}
