/*
 * Runs a search and shows the results as an expandable list grouped by category. onCreate takes
 * the query from an ACTION_SEARCH intent, sets up the header and adapter, and starts
 * getSearchResults. That method builds a SearchDataModel on a background thread and fills the
 * inherited groups and items fields. It then posts resultsReady or error to the handler, so the
 * adapter is only updated on the UI thread. onChildClick looks up the clicked row's controller in
 * ConfigurationManager's map and starts the matching activity from this package.
 */
package com.zalralor.ChrisBrown;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractExpandableListActivity;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.SearchDataModel;
import com.zalralor.views.MoroToast;
import com.zalralor.views.UtilityBar;

public class SearchResults extends AbstractExpandableListActivity implements ExpandableListView.OnChildClickListener {

	public static final String TAG = SearchResults.class.getName();

	private UtilityBar headerBar;
	private String query;
	private SearchResultsListAdapter listAdapter;
	private RelativeLayout progress;
	
	/**
	 * This runs on the UI thread after the worker has set groups and items. Every group is
	 * expanded so all the results are visible at once. The spinner is hidden on both the results
	 * and the empty path.
	 */
	private Runnable resultsReady = new Runnable() {
		public void run() {
			if (!Utils.isEmpty(items)) {
				ExpandableListView lv = getExpandableListView(); 
				listAdapter.setItems(groups, items);
				progress.setVisibility(View.GONE);
				
				// open all the groups
				int cnt = groups.size();
				for (int i=0; i<cnt; i++) {
					lv.expandGroup(i);
				}
			} else {
				MoroToast.makeText(context, R.string.no_search_results, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
			}
			
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(context, R.string.no_search_results, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.expandable_list_empty_view);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		headerBar = (UtilityBar)findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.search_results));
		headerBar.configure(null, null, null);
		
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// For any other intent action, query stays null and is passed to getSearchUrl as it
			// is.
			query = intent.getStringExtra(SearchManager.QUERY);
		}
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		View container = findViewById(R.id.container);
		container.setVisibility(View.GONE);
		
		listAdapter = new SearchResultsListAdapter(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.expandableListView(getExpandableListView(), listAdapter, this);
		
		getSearchResults();
	}

	private void getSearchResults() {
		progress.setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getSearchUrl(query, null);
				
				// groups must be set before items because getChildren takes the groups list. Any
				// exception while building or reading the model posts error instead of
				// resultsReady.
				try {
					SearchDataModel dataModel;
					dataModel = new SearchDataModel(url, context);
					
					groups = dataModel.getGroups();
					
					items = dataModel.getChildren(groups);
					
					handler.post(resultsReady);
					
				} catch (Exception e) {
					handler.post(error);
				}
			}
		}, StringHelper.buildString(TAG, "->", "getSearchResults()")).start();
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// items is keyed by group object, so the clicked group position is first turned into its
		// group and then into the child row.
		DataRow row = items.get(groups.get(groupPosition)).get(childPosition);
		String contentGUID = row.getValue("guid");
		String dataType = row.getValue("type");
		
		String controller = row.getValue("controller");

		// Controllers that are missing, empty or not in the map are ignored and the click still
		// returns true. false is returned only when loading or starting the mapped class throws.
		if (!Utils.isEmpty(controller) && ConfigurationManager.detailControllersToAndroidMap.containsKey(controller)) {
			String activityName = ConfigurationManager.detailControllersToAndroidMap.get(controller);
			if (activityName != null) {
				try {
					// The class name is the app's package name, a dot, then the mapped activity
					// name, and Class.forName must find it.
					String className = StringHelper.buildString(context.getPackageName(),".",  activityName);
					Class<?> c = Class.forName(className);
					Intent intent = new Intent(context, c);
					// The guid goes into both the guid and id extras, and the item type is added
					// only with it. A row without a guid opens the activity with no extras.
					if (!Utils.isEmpty(contentGUID)) {
						intent.putExtra("com.zalralor.application.guid", contentGUID);
						intent.putExtra("com.zalralor.application.id", contentGUID);
						intent.putExtra("com.zalralor.application.itemType", dataType);
					}

					startActivity(intent);
				} catch (Exception e) {
					Logger.logd(TAG,
							"Error starting activity from Search Results: "
									+ e.getMessage() + " " + e.toString());
					return false;
				}
			}
		}

		return true;
	}
}
