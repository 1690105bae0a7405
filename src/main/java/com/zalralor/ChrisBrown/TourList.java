package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;

import java.util.ArrayList;

/**
 * This is either the list of past or upcoming tours.  The type is
 * sent in the extras and held in a member variable.
 * If there is no data within the selected type (past/upcoming), nothing
 * is displayed.
 */
public class TourList extends AbstractAdmobListActivity {
  public static final String TAG = TourList.class.getName();

  private TourListAdapter tourAdapter;
  private RelativeLayout progress;
  /**
   * This 1 is always overwritten below. getInt yields 0 when the key is missing.
   */
  private int type = 1;

  private ArrayList<DataRow> tours = new ArrayList<DataRow>();
  private TourDataModel dataModel;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.list_admob);

      type = extras.getInt("com.zalralor.application.type");

      progress = (RelativeLayout) findViewById(R.id.progress_component_large);
      // The data comes from the parent synchronously, so no progress is shown.
      progress.setVisibility(View.GONE);

      super.initAdmob();

      tourAdapter = new TourListAdapter(context);
      tourAdapter.setListHasBackground(hasCustomBgImage());
      
      ViewBuilder.listView(getListView(), tourAdapter, this);

      getTours();
  }

  private void getTours() {
    // The parent must be a Tour and already hold the tour data model.
    Tour parent = (Tour) getParent();
    dataModel = parent.getTourDataModel();
    tours = dataModel.getPastOrUpcomingTours(type);
    handler.post(toursReady);
  }

  /**
   * Indicates whether the background image should be stretched to fit the screen
   * @return boolean - whether the background image should be stretched to fit the screen or not
   */
  @Override
  public boolean hasCustomBgImage() {
    Tour parent = (Tour) getParent();
    return parent.hasCustomBgImage();
  }

  private Runnable toursReady = new Runnable() {
    public void run() {
      tourAdapter.setTours(tours);

      // The autostart detail opens at most once, then the id is cleared so later refreshes do not
      // reopen it.
      if(autostartDetailSectionId != null) {
        int position = dataModel.getPosition(autostartDetailSectionId, tours);
        // -1 means the id is not in this past or upcoming list.
        if(position != -1) {
          showTourDetail(position);
        }
        autostartDetailSectionId = null;
      }
      
      // The ad request runs 3 seconds after the list is shown.
      handler.postDelayed(requestAd, 3000L);
    }
  };

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    showTourDetail(position);
  }

  private void showTourDetail(int position) {
    Intent intent = new Intent(context, TourPreview.class);

    if(extras != null) {
      // activityIndex is passed on as -1 when the extra is absent.
      int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
      intent.putExtra("com.zalralor.application.activityIndex", activityIndex);
    }
    // position indexes tours as last handed to the adapter.
    intent.putExtra("com.zalralor.application.guid", tours.get(position).getValue("guid"));
    startActivity(intent);
  }
}
