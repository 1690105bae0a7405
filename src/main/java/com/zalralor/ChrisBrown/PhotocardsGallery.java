/*
 * Shows a grid of photocards loaded from a feed and opens the camera screen for a tapped card.
 * getPhotocards asks the shared Cache for the category's feed with this activity as the listener;
 * onDataReady or onDataError then posts a runnable through the handler that fills the adapter or
 * hides the progress view. Each tap passes the card's image URL and the feed's postcard id to
 * Photocards.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.PhotocardsDataModel;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotocardsGallery extends AbstractActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = PhotocardsGallery.class.getName();
	/**
	 * Progress <code>RelativeLayout</code> component 
	* 
	*/
	private RelativeLayout progress;
	
	private GridView gridView;
	private UtilityBar headerBar;
	
	private PhotocardsGridAdapter gridAdapter;
	private String url;
	/**
	 * Starts empty and is replaced by the card list from the data model when data arrives.
	 */
	private ArrayList<HashMap<String, Object>> photos = new ArrayList<HashMap<String, Object>>();
	PhotocardsDataModel dataModel;
    /**
     * Error or empty data Runnable
     * 
     */     
	private Runnable error = new Runnable() {
		// Runs for a failed load and for an empty list alike; it only hides the progress view.
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	/**
     * Loaded data Runnable
     * 
     */     
    private Runnable photosReady = new Runnable () {
        public void run() {    
		    // photos must be assigned before this runs; onDataReady sets it before posting.
		    gridAdapter.setItems(photos);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.photocards_gallery);

		String title = confMan.getAppName();
	    
	    if (extras != null) {
	    	// -1 marks a missing index, so the title then stays the app name set above.
	    	int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			
	    	if (activityIndex > -1) {
	    		title = Utils.getTitle("MRPhotocardsViewController", context, activityIndex);
	    	}
	    	
	    } else {
	    	title = Utils.getTitle("MRPhotocardsViewController", context);
	    }
	    
	    
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.configure(null, null, null);
		ViewBuilder.windowBackground( findViewById(R.id.window_container) );
		super.initBackground();
	
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
				
		this.gridView = (GridView) this.findViewById(R.id.photos_grid);
		this.gridView.setHorizontalSpacing(10);
		this.gridView.setVerticalSpacing(10);
		this.gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL);
		this.gridView.setOnItemClickListener(this); 
		
		// The adapter starts with no items and gets the progress view.
		this.gridAdapter = new PhotocardsGridAdapter(this, null, progress);
		this.gridView.setAdapter(gridAdapter);
		getPhotocards();
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (this.gridView != null) {
	        // Column count follows orientation, using the landscape constant when the device is in
	        // landscape.
	        if (Utils.isLandscapeMode(context)) {
	    		this.gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL_HOR);
			} else {				
				this.gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL);				
			}
	    }
    }
	
	private void getPhotocards() {	
		progress.setVisibility(View.VISIBLE);
		
		this.url = confMan.getPhotocardsUrl(categoryId);
		String type = "PhotocardsGallery";
		Cache.getInstance().getFeed(this.url, context, false, type, this, 60000L);
	}
	
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// The position indexes the same list the adapter was given, so it maps straight to a card.
		HashMap<String, Object> photo = photos.get(position);
		
		Intent intent = new Intent(context, Photocards.class);
		intent.putExtra("com.zalralor.application.url", (String)photo.get("image"));
		// Every card sends the same id, the postcard id from the feed, which Photocards uses to
		// build the upload URL.
		intent.putExtra("com.zalralor.application.id", (String)this.dataModel.getPostcard().get("id"));
		startActivity(intent);
	}

	public void onDataError(Exception e) {
		handler.post( error );
	}
	
	@SuppressWarnings("unchecked")
	public void onDataReady(Object data) {
		// Results are stored here and the views change only inside the posted runnables.
		this.dataModel = (PhotocardsDataModel)data;
		this.photos = dataModel.getCards();
		
		if(!Utils.isEmpty(this.photos)) {
			handler.post( photosReady );
		} else{
			handler.post( error );
		}
	}
	
	protected String getBackgroundImageUrl() {
    	return confMan.getMoreBackgroundUrl();
    }
}
