/*
 * Shows tour dates as an expandable list grouped by date, with a themed header bar and a "no
 * results" empty view. onCreate builds the screen and then calls getItems, which asks Cache for
 * the tour feed with this activity as the listener. onDataReady or onDataError then posts
 * itemsReady or error to the handler, so the views are changed only from the handler's thread.
 * onDataReady fills the groups and items fields before posting itemsReady, which reads them.
 */
package com.zalralor.ChrisBrown;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractExpandableListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

public class Sessions extends AbstractExpandableListActivity {

	public static final String TAG = Sessions.class.getName();

	private String dataKey;
	private String criteria;

	private SessionsExpandableListAdapter listAdapter;
	
	//Header Bar
	private UtilityBar headerBar;

	/**
	 * Hands the grouped rows to the adapter and expands every group. When groups is empty the
	 * adapter is left as it was, and the empty view still ends up hidden; only error makes it
	 * visible.
	 */
	private Runnable itemsReady = new Runnable() {
		@Override
		public void run() {			
			ExpandableListView lv = getExpandableListView();
			
			if (!groups.isEmpty()) {
				listAdapter.setItems(groups, items); 

				// now expand all of them
				for (int i = 0; i < groups.size(); i++)
					lv.expandGroup(i);
			}

			progress.setVisibility(View.GONE);

			// hide the empty view
			emptyView.setVisibility(View.GONE);
		}
	};

	// Nothing to display here
	public Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	};

	private RelativeLayout emptyView;
	private RelativeLayout progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// use the custom empty view
		setContentView(R.layout.expandable_list_empty_view);

		super.initBackground();

		// With a custom background image, the list gets a semi-transparent fill of the odd-row
		// colour instead of an opaque one.
		if (hasCustomBgImage()) {
			Drawable d = ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd());
			findViewById(android.R.id.list).setBackgroundDrawable(d);
		}
		
		// get data
		dataKey = extras.getString("com.zalralor.application.dataKey");
		criteria = extras.getString("com.zalralor.application.criteria");

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		listAdapter = new SessionsExpandableListAdapter(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.expandableListView(getExpandableListView(), listAdapter, listAdapter);

		//Title
		String title = Utils.getTitle("SessionsViewController", context);
		if(extras!=null){
			// An index of -1 or less, including the default when the extra is absent, keeps the
			// title from the plain lookup.
			int activityIndex= extras.getInt("com.zalralor.application.activityIndex", -1);
			if(activityIndex>-1)
				title = Utils.getTitle("SessionsViewController", context, activityIndex);
		}
		////*********Header Bar **************//////////
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.configure(null, null, null);
		
		emptyView = (RelativeLayout) findViewById(R.id.container);
		emptyView.setVisibility(View.GONE);
		
		//we need to change the background color of this layout.
		Drawable emptyBg = ThemeManager.getTransparentDrawable();
		emptyView.setBackgroundDrawable(emptyBg);
		
		//set the title
		TextView emptyTitle = (TextView) findViewById(R.id.title);
		emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
		emptyTitle.setText(getString(R.string.no_results));
		
		//set the description
		TextView emptyBody = (TextView) findViewById(R.id.body);
		emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
		emptyBody.setText(getString(R.string.no_results));
		// Title and body get the same no_results text; hiding the body means the message is shown
		// once.
		emptyBody.setVisibility(View.GONE);
		
		//hide the button
		findViewById(R.id.post_photo).setVisibility(View.GONE);
		
		//hide the icon
		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setVisibility(View.GONE);
		
		getItems();
	}

	private void getItems() {
		String url = confMan.getToursUrl(this.categoryId);
		Cache.getInstance().getFeed(url, context, false, "Tour",
				this);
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
	public void onDataReady(Object data) {
		TourDataModel tdm = (TourDataModel) data;
		// filter
		ArrayList<DataRow> list;
		
		if (dataKey == null || criteria == null)
			list = tdm.getTours();
		else
			list = tdm.getToursByCriteria(dataKey, criteria);

		// The groups are taken from the filtered list first, because getToursGroupedByDate needs
		// them to sort the same rows into buckets.
		groups = tdm.getGroups(list);
		items = tdm.getToursGroupedByDate(list, groups);
		// Posted rather than run here, so the list and views are updated on the handler's thread
		// instead of the caller's thread.
		handler.post(itemsReady);
	}

}
