/*
 * Full-screen gallery of photos, tour photos or fan wall posts, opened at one item and paired with
 * a utility bar for sharing, saving and comments. onCreate reads the launch extras, records an
 * unlock if one is asked for, sets up the gallery and its adapter, recovers any position kept
 * across a configuration change, then requests the feed chosen by initiator. onDataReady stores
 * the rows and, if no position was kept, finds the launch item's index; it then posts photosReady,
 * which fills the adapter, selects that index, hides the progress view and toggles the controls
 * one second later. Each selection updates guid and the utility bar, and a tap toggles the
 * controls.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.cache.ImageCache;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.views.GalleryImageView;
import com.zalralor.views.MoroGallery;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.List;

public class PhotosGallery extends AbstractActivity {
	public static final String TAG = PhotosGallery.class.getName();

	private Gallery gallery;
	private PhotosGalleryAdapter galleryAdapter;
	
	private RelativeLayout progress;

	private UtilityBar utilityBar;
	
	private List<DataRow> photos = new ArrayList<DataRow>();
	
	private String guid;
    private String itemId;
    private String thisId;
    private String showId;
	
	private boolean bottomTabsInitialized;
	
	private Integer selectedIdx;
    private String initiator;
    private int sortType;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.photos_gallery);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		// extras is read with no null check, so this screen must be started with extras, as
		// Photos.showPreview does.
		guid = extras.getString("com.zalralor.application.guid");
        initiator = extras.getString("com.zalralor.application.initiator");
        showId = extras.getString("com.zalralor.application.showId");
        sortType = extras.getInt("com.zalralor.application.sortingType");
        if("FanWall".equals(initiator)){
            thisId = extras.getString("com.zalralor.application.thisId");
            itemId = extras.getString("com.zalralor.application.itemId");
        }
        // Runs after guid and initiator are set, since it reads both.
        checkForQrUnlock();
		
		utilityBar = (UtilityBar) findViewById(R.id.utility_bar);
		
		gallery = (MoroGallery) findViewById(R.id.gallery);
		gallery.setOnItemSelectedListener(new PhotoItemSelectedListener());
		
		galleryAdapter = new PhotosGalleryAdapter(this);
        // Images come from each row's "fullsize" value; captions come from "body" for fan wall
        // posts and from "caption" otherwise, matching what the utility bar shares.
        galleryAdapter.setImageUrlKey("fullsize");

        if("FanWall".equals(initiator)){
            galleryAdapter.setCaptionKey("body");
        }else{
            galleryAdapter.setCaptionKey("caption");
        }

        gallery.setAdapter(galleryAdapter);

        gallery.setOnItemClickListener(new OnPhotoItemClickListener());
        // This is non-null only after a configuration change, when it holds the position returned
        // by onRetainNonConfigurationInstance; onDataReady then keeps it rather than looking up
        // guid.
        selectedIdx = (Integer)getLastNonConfigurationInstance();
		getPhotos();
	}
	
	private class OnPhotoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
        public void onItemClick(AdapterView<?> adapter, View view, int index, long arg3) {
			fadeControls.run();
		}
    }
	
	/**
	 * Full bar setup, run for the first selection only; later selections use updateBottomTabs,
	 * which changes just the id, caption, images and comment listener. Tour photos are keyed by
	 * "id", all others by "guid".
	 */
	private void configureBottomTabs(DataRow p_photo){
        if(!Utils.isEmpty(initiator) && initiator.equals("TourPhotos")){
            guid = p_photo.getValue("id");
        }else {
            guid = p_photo.getValue("guid");
        }
		
		utilityBar.setSharingButton(true);
		utilityBar.setCommentButton(true);
		utilityBar.setSaveOption(true);
        if("FanWall".equals(initiator)){
            utilityBar.setFavoriteButton(false);
        }else{
            utilityBar.setFavoriteButton(true);
        }

		utilityBar.setController("PhotoViewController");

        utilityBar.configure(confMan.getCommentType("photos"), guid, "0");

		String caption = p_photo.getValue("FanWall".equals(initiator) ? "body" : "caption");

		utilityBar.setSharingParams("", caption, "image/png", "Photos");

		String imageUrl = p_photo.getValue("fullsize");
		
		// The attached file is the local cached path for the fullsize URL, while saving is given
		// the URL itself.
		utilityBar.setImageToAttach(ImageCache.getInstance().getImagePath(imageUrl, context));
		utilityBar.setImageToSave(imageUrl);

		utilityBar.getPostCommentButton().setOnClickListener(new CommentListener());
		
		utilityBar.setVisibility(View.VISIBLE);
	}
	
	private void updateBottomTabs(DataRow p_photo) {
        if(!Utils.isEmpty(initiator) && initiator.equals("TourPhotos")){
            guid = p_photo.getValue("id");
        }else {
            guid = p_photo.getValue("guid");
        }
		
		utilityBar.setGuid(guid);
		
		String caption = p_photo.getValue("FanWall".equals(initiator) ? "body" : "caption");
		
		utilityBar.setSharingParams("", caption, "image/png", "Photos");
		
		String imageUrl = p_photo.getValue("fullsize");
		
		utilityBar.setImageToAttach(ImageCache.getInstance().getImagePath(imageUrl, context));
		utilityBar.setImageToSave(imageUrl);
		
		utilityBar.getPostCommentButton().setOnClickListener(new CommentListener());
	}

    /**
     * Only for the "unlock" initiator: loads the stored lock model under a key made of the band id
     * plus a fixed suffix, or uses a new model when nothing of that type is stored. It then adds
     * guid with the value 2 and writes the model back, but only if guid is not already present.
     * guid must be numeric, or Long.valueOf throws NumberFormatException.
     */
    private void checkForQrUnlock() {
        if(!Utils.isEmpty(initiator) && initiator.equals("unlock")){
            StringBuffer sb = new StringBuffer(confMan.getBandId()).append("plf237459283");

            PhotosGridAdapter.PhotoLockModel model;
            Object result = FileSystemAccessor.getInstance().getReadFileToObject(context, sb.toString());
            if(result instanceof PhotosGridAdapter.PhotoLockModel){
                model = (PhotosGridAdapter.PhotoLockModel)result;
            }else{
                model = new PhotosGridAdapter.PhotoLockModel();
            }

            if(!Utils.isEmpty(guid) && !model.photoMap.containsKey(Long.valueOf(guid))){
                model.photoMap.put(Long.parseLong(guid), 2);
                FileSystemAccessor.getInstance().putObjectToFile(context, sb.toString(), model);
            }
        }
    }

    /**
     * initiator picks the feed: "TourPhotos" loads the show's photos, "FanWall" loads fan wall
     * comments for the band id sorted by sortType, and anything else, including null or "unlock",
     * loads the category's photos. Each result returns through onDataReady or onDataError.
     */
    private void getPhotos() {
		progress.setVisibility(View.VISIBLE);
		String url;
        if(initiator != null) {
            if (initiator.equals("TourPhotos")) {
                url = confMan.getShowPhotosUrl(showId);
                Cache.getInstance().getFeed(url, context, false, "TourPhotos", this);
            } else if (initiator.equals("FanWall")) {
                url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), confMan.getBandId(), "0", sortType);
                Cache.getInstance().getFeed(url, context, false, "FanWall", this);
            } else {
                url = confMan.getPhotosUrl(categoryId);
                Cache.getInstance().getFeed(url, context, false, "Photos", this);
            }
        }else{
            url = confMan.getPhotosUrl(categoryId);
            Cache.getInstance().getFeed(url, context, false, "Photos", this);
        }
	}
	
	private Runnable fadeControls = new Runnable() {
		public void run() {
			// Toggles the utility bar and the current item's caption together; nothing happens
			// until the adapter has a current view.
			boolean utilityBefore = utilityBar.getVisibility() == View.VISIBLE;
			GalleryImageView v = (GalleryImageView) galleryAdapter.getCurrentView();
			if (v != null) {
				final TextView captionTV = v.getCaptionTextView();
				Animation animFade;
				if(utilityBefore) {
					utilityBar.setVisibility(View.INVISIBLE);
					captionTV.setVisibility(View.INVISIBLE);
					animFade = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				}else{
					utilityBar.setVisibility(View.VISIBLE);
					captionTV.setVisibility(View.VISIBLE);
					animFade = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				}
				utilityBar.startAnimation(animFade);
				captionTV.startAnimation(animFade);
				// When hiding, the views switch from INVISIBLE to GONE 350 ms after the fade-out
				// starts, so that they then stop taking layout space.
				if(utilityBefore) {
					handler.postDelayed(new Runnable() {
						public void run() {
							utilityBar.setVisibility(View.GONE);
							captionTV.setVisibility(View.GONE);
						}
					}, 350);
				}
			}
		}
	};

	@Override
	public Object onRetainNonConfigurationInstance() {
		return gallery.getSelectedItemPosition();
	}
	
	private Runnable photosReady = new Runnable() {
    	public void run() {
    		utilityBar.setSharingButton(true);
    		utilityBar.setCommentButton(true);
    		utilityBar.setSaveOption(true);
    		utilityBar.setFavoriteButton(true);
    		utilityBar.setController("PhotoViewController");
    		
    		galleryAdapter.setItems(photos);
    		// Applies the kept or looked-up index; when it is null, the gallery keeps its default
    		// selection.
    		if (selectedIdx != null) {
    			gallery.setSelection(selectedIdx, false);
    		}
    		
    		progress.setVisibility(View.GONE);
            
            // The first selection makes the controls visible, so one second after loading this
            // call hides them if they are still visible at that point.
            handler.postDelayed(fadeControls, 1000);
    	}
    };
    
    private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
    };

	@Override
	public void onDataReady(Object data) {
        // Rows come from one of three model types, and each looks up guid only when no position
        // was kept. Any other type leaves photos unchanged and still posts photosReady.
        if(data instanceof TourPhotosDataModel){
            TourPhotosDataModel model = (TourPhotosDataModel)data;
            photos = model.getData();
            if(selectedIdx == null){
                selectedIdx = model.getItemIndex(guid);
            }
        } else if(data instanceof PhotosDataModel){
            PhotosDataModel photosDataModel = (PhotosDataModel) data;
            photos = photosDataModel.getData();
            if(selectedIdx == null){
                selectedIdx = photosDataModel.getItemIndex(guid);
            }
        } else if(data instanceof CommentsDataModel){
            CommentsDataModel model = (CommentsDataModel)data;
            photos = model.getCommentsDataRows();
            if(selectedIdx == null){
                selectedIdx = model.getItemIndex(guid);
            }
        }
		
		handler.post(photosReady);
	}
	

    @Override
    public void onDataError(Exception e) {
    	handler.post(error);
    }

	/**
	 * Each selection refreshes guid, and for fan wall posts also the comment thread ids, before
	 * the bar reads them; the selected view becomes the adapter's current view, which fadeControls
	 * uses.
	 */
	private class PhotoItemSelectedListener extends OnItemSelectedAdapter {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View p_currentView, int p_position, long arg3) {
			DataRow p = photos.get(p_position);
            if(!Utils.isEmpty(initiator) && initiator.equals("TourPhotos")){
                guid = p.getValue("id");
            }else {
                guid = p.getValue("guid");
            }
            if("FanWall".equals(initiator)){
                thisId = p.getValue("id");
                itemId = p.getValue("item_id");
            }
			if (!bottomTabsInitialized) {
				configureBottomTabs(p);
				bottomTabsInitialized = true;
			}
			else updateBottomTabs(p);
			
			galleryAdapter.setCurrentView(p_currentView);
		}
	}
	
	public UtilityBar getUtilityBar() {
		return utilityBar;
	}
	
	private class CommentListener implements View.OnClickListener {
    	@Override
		public void onClick(View v) {
            // Fan wall posts open their replies by thisId and itemId; other items open the photo
            // comments by guid, with a header.
            if("FanWall".equals(initiator)){
                Intent intent = new Intent(context, CommentsReplies.class);
                intent.putExtra("com.zalralor.application.commentType", "fanwall");
                intent.putExtra("com.zalralor.application.thisId", thisId);
                intent.putExtra("com.zalralor.application.itemId", itemId);
                startActivity(intent);
            }else {
                Intent intent = new Intent(PhotosGallery.this, Comments.class);
                intent.putExtra("com.zalralor.application.commentType", confMan.getCommentType("photos"));

                intent.putExtra("com.zalralor.application.displayHeader", true);
                intent.putExtra("com.zalralor.application.guid", guid);
                startActivity(intent);
            }
    	}
    }
}
