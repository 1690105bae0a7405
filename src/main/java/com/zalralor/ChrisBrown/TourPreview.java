/*
 * Loads the tours feed, finds the row whose guid matches the extra, and builds three tabs from
 * that row. onDataReady sets item and type before posting showReady, so the Runnable always reads
 * a located row. If the guid is not found, or the feed fails, only the spinner is hidden. A tab
 * index saved across a configuration change is read in onCreate and applied once the tabs exist.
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
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;
import com.zalralor.views.TabView;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One show: finds the row of app.guid in the tours feed and hosts its tabs Info (TourInfo),
 * Going or Went (TourGoing) and Photos (TourPhotos).
 */
public class TourPreview extends AbstractTabActivity {

	public static final String TAG = TourPreview.class.getName();

	private String guid;
	private DataRow item;
	private int type;
	private RelativeLayout progress;
	private UtilityBar headerBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabbed_detail_view);

		// extras is read without a null check, so this screen must be started with extras.
		int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
		String title = activityIndex > -1 ? Utils.getTitle("TourBusViewController", context, activityIndex)
				: Utils.getTitle("TourBusViewController", context);
		guid = extras.getString("com.zalralor.application.guid");

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.configure(null, null, null);

		super.initTabHost();
		// Read now but applied in showReady after the feed has loaded.
		lastSelectedIdx = (Integer) getLastNonConfigurationInstance();

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		Cache.getInstance().getFeed(confMan.getToursUrl(categoryId), context, false, "Tour", this);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getEventsBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data) {
		TourDataModel dataModel = (TourDataModel) data;
		ArrayList<DataRow> upcoming = dataModel.getPastOrUpcomingTours(TourDataModel.UPCOMING);
		int position = dataModel.getPosition(guid, dataModel.getTours());
		// An unknown guid, or one not in getTours, ends here with no tabs.
		if (position == -1) {
			handler.post(error);
			return;
		}
		item = dataModel.getTours().get(position);
		// Anything not in the upcoming list counts as PAST. This choice decides the Going or Went
		// title and the type extra.
		type = upcoming.contains(item) ? TourDataModel.UPCOMING : TourDataModel.PAST;
		handler.post(showReady);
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

	private Runnable showReady = new Runnable() {
		public void run() {
			Intent info = new Intent(context, TourInfo.class);
			info.putExtra("com.zalralor.application.body", item.getValue(TourDataModel.BODY));
			info.putExtra("com.zalralor.application.lat", item.getValue(TourDataModel.LAT));
			info.putExtra("com.zalralor.application.lon", item.getValue(TourDataModel.LON));
			info.putExtra("com.zalralor.application.link", item.getValue(TourDataModel.LINK));
			info.putExtra("com.zalralor.application.caption", item.getValue(TourDataModel.CAPTION));
			addTab(getString(R.string.info), 0, info);

			Intent going = new Intent(context, TourGoing.class);
			going.putExtra("com.zalralor.application.id", item.getValue(TourDataModel.ID));
			going.putExtra("com.zalralor.application.type", type);
			// Keys and values are passed as parallel lists in array order, so TourGoing can pair
			// them back up by position.
			going.putStringArrayListExtra("com.zalralor.application.keys", new ArrayList<String>(Arrays.asList(item.keys)));
			going.putStringArrayListExtra("com.zalralor.application.vals", new ArrayList<String>(Arrays.asList(item.values)));
			// For example, a PAST show gets the "went" caption at index 1.
			addTab(getString(type == TourDataModel.PAST ? R.string.went : R.string.going), 1, going);

			Intent photos = new Intent(context, TourPhotos.class);
			photos.putExtra("com.zalralor.application.id", item.getValue(TourDataModel.ID));
			addTab(getString(R.string.photos), 2, photos);

			// Restores the saved tab once and clears it; otherwise tab 0 is shown.
			if (lastSelectedIdx != null) {
				mTabHost.setCurrentTab(lastSelectedIdx);
				lastSelectedIdx = null;
			} else {
				mTabHost.setCurrentTab(0);
			}
			progress.setVisibility(View.GONE);
		}
	};

	private void addTab(String caption, int index, Intent intent) {
		TabView tabView = new TabView(this);
		tabView.init(caption, index);
		// The caption doubles as the tab tag.
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
	}
}
