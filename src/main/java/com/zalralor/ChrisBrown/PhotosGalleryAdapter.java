/*
 * Builds full-screen photo views for a gallery from a list of DataRow entries. Each row's image
 * URL and caption are read under keys set by the caller. getView uses getPhotoState to choose
 * between a lock overlay and a cached image view for each position; getPhotoState consults a
 * serialized PhotoLockModel that the constructor loads from the same file PhotosGridAdapter reads.
 * Image views are kept in a SparseArray by position, and each build also creates the neighbours on
 * either side. Once more than seven views are held, a delayed recycle frees every view except the
 * current, previous and next, and empties the cache.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.GalleryImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotosGalleryAdapter extends BaseAdapter {
	public static final String TAG = PhotosGalleryAdapter.class.getName();
	
	/**
	 * Created on the thread that constructs the adapter, so delayedRecycle runs on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Set from outside through setCurrentView; recycle never frees this view.
	 */
	private View currentView;
	/**
	 * Holds the last next-neighbour built by makeNextAndPrevious, and is only replaced when a new
	 * neighbour is created, so recycle spares it.
	 */
	private GalleryImageView nextView;
	private GalleryImageView previousView;
	private ImageView.ScaleType scaleType;
	private PhotosGridAdapter.PhotoLockModel lockModel;
	/**
	 * Cache of image views keyed by position; locked views are never stored here.
	 */
	private SparseArray<GalleryImageView> views = new SparseArray<GalleryImageView>();
	/**
	 * True only when a stored PhotoLockModel was read at construction.
	 */
	private boolean lockFileExistsOnStart = false;
	
	private ConfigurationManager confMan;
	private Context context;
	private String urlKey = "";
	private String captionKey = "";

	private List<DataRow> photos = new ArrayList<DataRow>();

	private Runnable delayedRecycle = new Runnable() {
		public void run() {
			recycle();
		}
	};

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * @param c
	 */
	public PhotosGalleryAdapter(Context c) {
		confMan = ConfigurationManager.getConfig(c);
		context = c;
		
		// Runs after confMan and context are set, because the file name comes from the band id and
		// the read needs the context.
		loadLockFile();
		
	}

	public View getCurrentView() {
		return currentView;
	}

	public void setCurrentView(View view) {
		currentView = view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rv = null;

		// Holds the adapter's monitor while the row is looked up and the view cache is read or
		// filled.
		synchronized (this) {
			final DataRow row = photos.get(position);
			// 0 means shown normally and 1 means locked; any other value takes the image path as
			// well.
			int state = getPhotoState(row);

			// State 1: photo is locked and must be unlocked by QR scan
			if ( state == 1 ) {
				// Locked views are built fresh on every call and not cached, so a lock model
				// change shows on the next getView.
				rv = makeLockedView(position);
			}
			else {
				rv = views.get(position);

				if (rv == null) {
					// makeImageView also creates the two neighbours, so one miss can add up to
					// three entries.
					views.put(position, makeImageView(position));
					rv = views.get(position);
				}
				else {
					// A cache hit still refills the neighbours, which may have been dropped by an
					// earlier recycle.
					makeNextAndPrevious(position);
				}
				
				// Captions follow the host's utility bar: they show only when the host is
				// PhotosGallery, its bar is visible and the caption is non-empty. Casting rv to
				// GalleryImageView holds because views stores only that type.
				if (context instanceof PhotosGallery) {
					boolean controlsVisible = ((PhotosGallery) context).getUtilityBar().getVisibility() == View.VISIBLE;
					if ( controlsVisible && !Utils.isEmpty(((GalleryImageView) rv).getCaption()) ) {
						((GalleryImageView) rv).getCaptionTextView().setVisibility(View.VISIBLE);
					} else {
						((GalleryImageView) rv).getCaptionTextView().setVisibility(View.GONE);
					}
				}

				// Example: after views at 4 to 10 exist, a visit to 10 adds 11 for eight entries,
				// which is above seven, so a recycle is posted for half a second later.
				if (views.size() > 7) {
					handler.postDelayed(delayedRecycle, 500);
				}
			}
		}
		return rv;
	}
	
	private GalleryImageView makeImageView( int position ) {
		GalleryImageView container = new GalleryImageView(
				context.getApplicationContext(), scaleType);

		// Caption and URL are read with the keys from setCaptionKey and setImageUrlKey; until
		// those setters run, both keys are empty strings.
		DataRow photo = photos.get(position);
		String caption = photo.getValue(captionKey);
		if (!Utils.isEmpty(caption)) {
			container.setCaption(caption);
		}
		container.setImageUrl(photo.getValue(urlKey));
		
		makeNextAndPrevious(position);

		return container;
	}

	/**
	 * Creates, if not cached, the views at position-1 and position+1 within list bounds, so a
	 * swipe finds them ready.
	 */
	private void makeNextAndPrevious( int position ) {
		DataRow row = photos.get(position);

		// Keep track of the next and previous so they don't get recycled
		int nextPos = position + 1;
		if (nextPos < photos.size()) {
			GalleryImageView lNextView = views.get(nextPos);
			if (lNextView == null) {
				nextView = new GalleryImageView(context.getApplicationContext(), scaleType);
				DataRow photo = photos.get(nextPos);
				String caption = photo.getValue(captionKey);
				if (!Utils.isEmpty(caption)) {
					nextView.setCaption(caption);
				}
				nextView.setImageUrl(photo.getValue(urlKey));
				views.put(nextPos, nextView);
			}
		}

		int prevPos = position - 1;
		if (prevPos >= 0) {
			GalleryImageView lPrevView = views.get(prevPos);
			if (lPrevView == null) {
				previousView = new GalleryImageView(context.getApplicationContext(), scaleType);
				DataRow photo = photos.get(prevPos);
				String caption = photo.getValue(captionKey);
				if (!Utils.isEmpty(caption)) {
					previousView.setCaption(caption);
				}
				previousView.setImageUrl(photo.getValue(urlKey));
				views.put(prevPos, previousView);
			}
		}
	}

	/**
	 * Frees bitmaps of all cached views except the current and two neighbours, then clears the
	 * whole map. Even the spared views leave the cache and are rebuilt as new instances on the
	 * next request.
	 */
	private void recycle() {
		GalleryImageView view;
		int cnt = views.size();
		for (int i = 0; i < cnt; i++) {
			view = views.get(views.keyAt(i));
			if (view != null && !view.equals(currentView) && !view.equals(previousView) && !view.equals(nextView)) {
				view.recycle();
			}
		}

		views.clear();
		// Only a hint to the runtime to collect the freed bitmaps.
		System.gc();
	}

	/**
	 * Builds a non-cached view with the photo under a dark cover, a centred lock icon and the
	 * locked caption on a dark strip. Tapping the icon opens QRLaunch.
	 */
	private GalleryImageView makeLockedView(int position) {
		GalleryImageView container = new GalleryImageView(context.getApplicationContext(), scaleType);
		container.setProgressVisibility(View.GONE);
		
		DataRow photo = photos.get(position);
		container.setImageUrl(photo.getValue(urlKey));
		
		int fill = RelativeLayout.LayoutParams.FILL_PARENT;
		int wrap = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		ShapeDrawable overlay = new ShapeDrawable(new RectShape());
		overlay.getPaint().setColor(Color.BLACK);
		// 205 of 255 makes the cover about 80% opaque.
		overlay.setAlpha(205);
		RelativeLayout overlayLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fill, fill);
		// The 62-pixel bottom margin leaves the bottom strip outside the cover.
		lp.setMargins(0, 0, 0, 62);
		overlayLayout.setLayoutParams(lp);
		overlayLayout.setBackgroundDrawable(overlay);
		container.addView(overlayLayout);
		
		ImageView lockedImage = new ImageView(context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(wrap, wrap);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		lockedImage.setLayoutParams(imageParams);
		BitmapDrawable lockIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.lock_icon);
		lockedImage.setImageDrawable(lockIcon);
		lockedImage.setScaleType(ImageView.ScaleType.CENTER);
		container.addView(lockedImage);
		
		String caption = context.getString(R.string.photo_locked);
		container.setCaption(caption);
		ShapeDrawable captionOverlay = new ShapeDrawable(new RectShape());
		captionOverlay.getPaint().setColor(Color.BLACK);
		// 225 of 255 gives the caption strip about 88% opacity.
		captionOverlay.setAlpha(225);
		container.getCaptionTextView().setBackgroundDrawable(captionOverlay);
		
 		lockedImage.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QRLaunch.class);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(intent);
			}
		});
 		
 		return container;
	}
	
	/**
	 * <p>
	 * Setter for ImageUrlKey.
	 * </p>
	 * @param urlKey
	 */
	public void setImageUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}

	/**
	 * <p>
	 * Setter for CaptionKey.
	 * </p>
	 * @param captionKey
	 */
	public void setCaptionKey(String captionKey) {
		this.captionKey = captionKey;
	}

	/**
	 * <p>
	 * Get count of items.
	 * </p>
	 */
	@Override
	public int getCount() {
		return photos.size();
	}

	/**
	 * <p>
	 * Get Item at position.
	 * </p>
	 * @param position
	 */
	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	/**
	 * <p>
	 * Get ItemId at position.
	 * </p>
	 * @param position
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * <p>
	 * Set Items for the adapter.
	 * </p>
	 * @param photos
	 */
	public void setItems(List<DataRow> photos) {
		// Copies the entries, so later changes to the caller's list do not reach the adapter. The
		// views built for the old entries go with them.
		this.photos.clear();
		this.photos.addAll(photos);
		views.clear();
		notifyDataSetChanged();
	}
	
	
	/**
	 * The file name is the band id plus a fixed suffix, the same name PhotosGridAdapter uses, so
	 * both read one stored lock model. With no file, or one holding LockedFileManager's class, an
	 * empty model is used and
	 * lockFileExistsOnStart stays false.
	 */
	private void loadLockFile() {
		StringBuffer sb = new StringBuffer(confMan.getBandId());
		sb.append("plf237459283");
		
		Object file = FileSystemAccessor.getInstance().
									getReadFileToObject(
										context.getApplicationContext(), 
										sb.toString());
		
		if ( file instanceof PhotosGridAdapter.PhotoLockModel ) {
			lockModel = (PhotosGridAdapter.PhotoLockModel) file;
			lockFileExistsOnStart = true;
		}
		else {
			lockModel = new PhotosGridAdapter.PhotoLockModel();
		}
	}
	
	
	/**
	 * Returns the live model, so entries a caller puts in photoMap affect the next getPhotoState
	 * call here.
	 */
	public PhotosGridAdapter.PhotoLockModel getLockModel() { return this.lockModel; }
	
	
	public boolean lockFileExistsOnStart() {
		return this.lockFileExistsOnStart;
	}


	public void setScaleType(ImageView.ScaleType val) {
		scaleType = val;
	}
	
	/**
	 * An empty or "0" hidden value gives 0. Otherwise the row's guid is parsed, and a photoMap
	 * entry for it overrides the hidden value. Example: hidden "1" with photoMap {42→0} and guid
	 * "42" gives 0, so the photo shows unlocked; with no entry it gives 1.
	 */
	private int getPhotoState(DataRow row) {
		int state; 
		
		String val = row.getValue("hidden");
		
		if ( Utils.isEmpty(val) || val.equals("0") ) {
			state = 0;
		}
		else {
			Long trackId = Long.valueOf(row.getValue("guid"));
			
			if ( trackId != null && lockModel.photoMap.get(trackId) != null ) {
				state = lockModel.photoMap.get(trackId);
			}
			else {
				state = Integer.valueOf(val);
			}
			
			
		}
		
		return state;		
	}
		
}
