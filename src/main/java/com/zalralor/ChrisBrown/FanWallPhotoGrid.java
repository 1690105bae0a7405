/*
 * Shows the fan wall photos for one sort order as a grid, as a tab inside FanWallPhotos, which
 * itself sits inside FanWall. onCreate builds the grid and an empty-state view, then getPhotos
 * asks Cache for the comments feed. Cache answers through onDataReady or onDataError, and each of
 * these only posts photosReady or error to the handler, which change the views. Both runnables
 * register this grid as the comment-posting listener on FanWall's header bar, so a successful post
 * triggers a forced refetch one second later. onPause empties the adapter after 500 ms, and
 * onResume cancels that and rebuilds the grid from the kept photos list.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.EmptyView;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the grid's item-click listener and as the comment-posting listener that FanWall's header
 * bar calls back.
 */
public class FanWallPhotoGrid extends AbstractActivity implements AdapterView.OnItemClickListener, OnUserActionCommentPost {
    public static final String TAG = FanWallPhotoGrid.class.getName();
    
    /**
     * The two tab sort orders, set by FanWallPhotos as the sortingType extra. They are passed on
     * to the comments URL and to PhotosGallery.
     */
    public static final int SORTING_BY_LOCATION = -2;
    public static final int SORTING_BY_DATE     = -3;
    
    /**
     * Replaced in onCreate by the extra. Bundle.getInt gives 0 when the key is missing.
     */
    private int sortingType = 1;
    private String url;
    
    private PhotosGridAdapter gridAdapter;
    private GridView gridView;
    private RelativeLayout progress;
    private EmptyView emptyView;
    /**
     * Replaced as a whole in onDataReady. onItemClick indexes it by grid position, so it must hold
     * the same rows, in the same order, as the adapter.
     */
    private ArrayList<DataRow> photos = new ArrayList<DataRow>();
    
    /**
     * Set only by photosReady. It keeps onResume from replaying a result before the first fetch
     * has finished.
     */
    private boolean initialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos);
        
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        findViewById(R.id.header_bar).setVisibility(View.GONE);
        // Fixes the sort order for this tab's whole life. It feeds both the feed URL and the
        // gallery intent.
        sortingType = extras.getInt("com.zalralor.application.sortingType");
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        gridView = (GridView)findViewById(R.id.photos_grid);
        gridView.setHorizontalSpacing(3);
        gridView.setVerticalSpacing(3);
        
        // The adapter gets the callback runnable, which shows the empty view only when photos is
        // empty. It also gets the progress view.
        gridAdapter = new PhotosGridAdapter(this, callback, progress);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(gridAdapter);
        
        // Picks the column count from the orientation. onConfigurationChanged repeats this choice
        // when the device rotates.
        if (Utils.isLandscapeMode(context))
            gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL_HOR);
        else
            gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL);
        
        emptyView = new EmptyView(context);
        emptyView.setTitle(getString(R.string.empty_photos_title));
        emptyView.setBody(getString(R.string.empty_photos_body));
        emptyView.setIcon(R.drawable.photo_icon_white2x);
        emptyView.setPostButton(true);
        emptyView.setPostButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's post button runs the add-comment action from the header bar of
                // the hosting FanWallPhotos.
                getParentUtilityBar().getAddCommentRunnable().run();
            }
        });
        emptyView.init();
        emptyView.setVisibility(View.INVISIBLE);
        int fill = RelativeLayout.LayoutParams.FILL_PARENT;
        // Added as a full-size layer over the content. It stays invisible until error or callback
        // shows it, so the progress view is what the user sees first.
        addContentView(emptyView, new RelativeLayout.LayoutParams(fill, fill));
        
        // false lets Cache serve a stored copy. Only the refetch after a posted comment passes
        // true.
        getPhotos(false);
    }

    private UtilityBar getParentUtilityBar() {
        FanWallPhotos parent = (FanWallPhotos)getParent();
        return parent.getHeaderBar();
    }

    private void getPhotos(boolean freshCopy) {
        progress.setVisibility(View.VISIBLE);
        String type = confMan.getCommentType("fanwall");
        // Rebuilt on every fetch from the fanwall comment type, the band id and the current
        // sortingType.
        url = confMan.getCommentsUrl(type, confMan.getBandId(), "0", sortingType);
        Cache.getInstance().getFeed(url, context, freshCopy, "FanWall", this, 60000L);
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        // The position maps straight into photos. This holds because photosReady gave the adapter
        // this same list.
        DataRow row = photos.get(position);
        
        Intent intent = new Intent(context, PhotosGallery.class);
        // The guid, the ids and the sortingType let PhotosGallery open the tapped photo within the
        // same ordering.
        intent.putExtra("com.zalralor.application.guid", row.getValue("guid"));
        intent.putExtra("com.zalralor.application.initiator", "FanWall");
        intent.putExtra("com.zalralor.application.sortingType", sortingType);
        intent.putExtra("com.zalralor.application.thisId", row.getValue("id"));
        intent.putExtra("com.zalralor.application.itemId", row.getValue("item_id"));
        startActivity(intent);
    }
    
    /**
     * Climbs two levels, to FanWallPhotos and then FanWall, to reach the header bar that owns
     * comment posting. This grid becomes that bar's comment-posting listener.
     */
    private void hookCommentListener() {
        FanWallPhotos fanwallphotos = (FanWallPhotos)getParent();
        FanWall fanwall = (FanWall)fanwallphotos.getParent();
        UtilityBar header = fanwall.getHeaderBar();
        header.setCommentPostingListener(FanWallPhotoGrid.this);
    }
    
    @Override
    public boolean onSearchRequested() {
        FanWallPhotos parent = (FanWallPhotos)getParent();
        return parent.onSearchRequested();
    }

    /**
     * Used both for a failed fetch and for an empty feed. It still hooks the comment listener, so
     * a post made from the empty view refreshes this grid.
     */
    private Runnable error = new Runnable() {
        @Override
        public void run() {
            emptyView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            hookCommentListener();
        }
    };
    
    private Runnable callback = new Runnable() {
        @Override
        public void run() {
           if (photos.isEmpty())
               emptyView.setVisibility(View.VISIBLE);
        }
    };
    
    /**
     * Hands the fetched photos to the adapter and marks the grid initialized.
     */
    private Runnable photosReady = new Runnable() {
        @Override
        public void run() {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            gridAdapter.setItems(photos);
            hookCommentListener();
            initialized = true;
        }
    };
    
    @Override
    protected void onPause() {
        super.onPause();
        // 500 ms after pausing, the adapter is emptied to drop grid rows and their images. photos
        // is kept, so onResume can refill from it without a network call. Posted with this as its
        // token, so that onResume drops it while it is still pending.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                gridAdapter.setItems(new ArrayList<DataRow>(Collections.EMPTY_LIST));
                gridAdapter.notifyDataSetChanged();
                System.gc();
            }
        }, this, SystemClock.uptimeMillis() + 500);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the adapter-clearing runnable that onPause posted with this as its token, if it
        // has not yet run.
        handler.removeCallbacksAndMessages(this);
        // Replays the last result from the kept photos list without a network call: a refilled
        // grid, or the empty view when photos is empty.
        if (initialized) {
            if (!photos.isEmpty())
                handler.post(photosReady);
            else
                handler.post(error);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridView != null) {
            if (Utils.isLandscapeMode(context)) {
                gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL_HOR);
            } else {
                gridView.setNumColumns(PhotosGridAdapter.PHOTOS_GRID_COL);
            }
        }
    }
    
    /**
     * Forces a fresh copy, so the new post shows up instead of Cache's stored feed.
     */
    private Runnable commentPosted = new Runnable() {
        @Override
        public void run() {
            getPhotos(true);
        }
    };
    
    @Override
    public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
        // The refetch runs 1000 ms after the success callback, through commentPosted.
        handler.postDelayed(commentPosted, 1000);
    }

    @Override
    public void onDataError(Exception e) {
        // Only posts to the handler; every view change happens in the error runnable.
        handler.post(error);
    }
    
    @Override
    public void onDataReady(Object data) {
        // The model's rows replace photos. Zero rows takes the error path, so an empty feed shows
        // the same empty view as a failure.
        CommentsDataModel dataModel = (CommentsDataModel) data;
        photos = dataModel.getCommentsDataRows();
        if (photos.size() > 0)
            handler.post(photosReady);
        else
            handler.post(error);
    }
}
