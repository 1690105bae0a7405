/*
 * Shows a category's or a tour show's photos as a grid and opens the gallery for a tapped photo.
 * onCreate sets up the header, grid and adapter, reads the initiator and show id, then requests
 * the feed. The cache reports back through onDataReady or onDataError, which post photosReady or
 * error to the handler, so the grid and progress view only change on the UI thread. photosReady
 * hands the rows to the grid adapter and, if a detail section id is pending, opens its preview
 * once.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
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
import com.zalralor.models.DataRow;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

public class Photos extends AbstractActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = Photos.class.getName();
    
    private RelativeLayout progress;

	private GridView gridView;
	private PhotosGridAdapter gridAdapter;

    private ArrayList<DataRow> photos = new ArrayList<DataRow>();

    private String initiator;
    private String showId;
    private String url;
    private MediaPlayerLayout mediaPlayer;
    private UtilityBar headerBar;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photos);
		String headerTitle = confMan.getAppName();
		// With extras, the indexed title replaces the app name only when an index above -1 was
		// passed; without extras, the plain title is used.
		if (extras != null){
			int i = extras.getInt("com.zalralor.application.activityIndex",-1);
			if (i > -1) headerTitle = Utils.getTitle("PhotosViewController", context, i);
		}else{
			headerTitle = Utils.getTitle("PhotosViewController", context);
		}

		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(headerTitle);
		headerBar.configure(null, null, null);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		gridView = (GridView) findViewById(R.id.photos_grid);
        gridView.setHorizontalSpacing(3);
        gridView.setVerticalSpacing(3);

        if(Utils.isLandscapeMode(context))
            gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL_HOR);
        else
            gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL);

		gridView.setOnItemClickListener(this);
		
		gridAdapter = new PhotosGridAdapter(this, null, progress);
        gridView.setAdapter(gridAdapter);
        // initiator and showId must be read before getPhotos runs, because getPhotos picks the
        // feed URL from them.
        if(extras != null){
            initiator = extras.getString("com.zalralor.application.initiator");
            showId = extras.getString("com.zalralor.application.showId");
        }


        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		getPhotos();
	}

    @Override
    protected void onResume() {
        super.onResume();
        if(mediaPlayer != null) mediaPlayer.reattach();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if(gridView != null) {
            if(Utils.isLandscapeMode(context))
                gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL_HOR);
            else
                gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL);
        }
    }

    private void getPhotos() {

		progress.setVisibility(View.VISIBLE);
		String type;
		// A "TourPhotos" initiator loads the show's photos; any other value, including null, loads
		// the category's photos.
		if("TourPhotos".equals(initiator)){
			url = confMan.getShowPhotosUrl(showId);
            type = "TourPhotos";
		}else {
			url = confMan.getPhotosUrl(categoryId);
			type = "Photos";
		}
		Cache.getInstance().getFeed(url, context, false, type, Photos.this, 60000L);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index, long arg3) {
		DataRow photo = photos.get(index);
        if(!Utils.isEmpty(initiator) && initiator.equals("TourPhotos")){
            showPreview(photo.getValue("guid"));
        }else {
            showPreview(photo.getValue("guid"));
        }
	}

    @Override
    public void onDataError(Exception e) {
    	handler.post(error);
    }
    
	@Override
	public void onDataReady(Object data) {
        if(data instanceof TourPhotosDataModel){
            TourPhotosDataModel model = (TourPhotosDataModel)data;
            photos = model.getData();
        }else if(data instanceof  PhotosDataModel) {
            PhotosDataModel photosDataModel = (PhotosDataModel) data;
            photos = photosDataModel.getData();
        }

		if(!Utils.isEmpty(photos)) {
			handler.post(photosReady);
		}else{
			handler.post(error);
		}
	}

	/**
	 * Runnables
	 */
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
    };
    
    /**
     * autostartDetailSectionId is cleared after use, so a later photosReady does not open the
     * preview again.
     */
    private Runnable photosReady = new Runnable() {
    	public void run() {
    		gridAdapter.setItems(photos);

            if(autostartDetailSectionId != null){
                showPreview(autostartDetailSectionId);
                autostartDetailSectionId = null;
            }
    	}
    };

	/**
	 * Passes the photo id along with initiator, showId and categoryId, so the gallery can load the
	 * same feed and select this photo.
	 */
	public void showPreview(String photoId) {
		Intent i = new Intent(context, PhotosGallery.class);
		i.putExtra("com.zalralor.application.guid", photoId);
        i.putExtra("com.zalralor.application.initiator", initiator);
        i.putExtra("com.zalralor.application.showId", showId);
        i.putExtra("com.zalralor.application.categoryId", categoryId);

        startActivity(i);
	}

}
