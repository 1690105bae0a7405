/*
 * Serves a grid of square thumbnails sized from the display width: three columns in portrait and
 * five in landscape. setItems replaces the rows and starts a thread that resolves each row's
 * thumbnail to a cache path, falling back to a URL rebuilt from the fullsize address. Paths are
 * appended on the UI thread through the handler, with notifies at every tenth item and at the last
 * one. After the final notify the progress view is hidden a second later and the optional callback
 * runs. getCount follows the resolved paths, so cells appear as paths arrive. Lock state comes
 * from a PhotoLockModel file shared by name with PhotosGalleryAdapter.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.ImageCache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Photos Photos Adapter.
 * </p>
 */
public class PhotosGridAdapter extends BaseAdapter {
	
	public static final int PHOTOS_GRID_COL = 3;
	public static final int PHOTOS_GRID_COL_HOR = 5;
	
	public static final String TAG = PhotosGridAdapter.class.getName();

	private ArrayList<DataRow> photos = new ArrayList<DataRow>();
	/**
	 * Filled in row order on the handler's thread, so index i holds the path for photos row i.
	 */
	private ArrayList<String> cachedBitmapPath = new ArrayList<String>();
	private Handler handler = new Handler();
	private RelativeLayout progress;
	private boolean lockFileExistsOnStart = false;
	private PhotoLockModel lockModel;

	private ConfigurationManager confMan;
	private Context context;
	private Runnable callback;

	/**
	 * Posted one second after the final notify, so the last thumbnails are on screen before the
	 * progress view hides.
	 */
	private Runnable delayedProgressOff = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable imagesReady = new Runnable() {
		public void run() {
			notifyDataSetChanged();
		}
	};
	
	private Runnable allImagesReady = new Runnable() {
		public void run() {
			notifyDataSetChanged();
			// Give an extra second to display
			handler.postDelayed(delayedProgressOff, 1000);
		}
	};

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * @param c
	 */
	public PhotosGridAdapter(Context c, Runnable callback, RelativeLayout progress) {
		confMan = ConfigurationManager.getConfig(c);
		context = c;
		this.callback = callback;
		this.progress = progress;
		// Rejects a null context or progress view, which later calls dereference.
		if (c == null || progress == null) {
			throw new RuntimeException("The params 'progress' and 'context' cannot be null.");
		}
		
		loadLockFile();
	}

	/**
	 * <p>
	 * Get count of items.
	 * </p>
	 */
	@Override
	public int getCount() {
		// Counts resolved paths rather than rows, so the grid grows while setItems' thread runs.
		return cachedBitmapPath.size();
	}

	/**
	 * <p>
	 * Get Item at position. 
	 * </p>
	 * @param position
	 */
	@Override 
	public Object getItem(int position) {
		// An out-of-range position yields null instead of an exception.
		Object o = null;
		try {
			o = cachedBitmapPath.get(position);
		}
		catch (Exception e) {
			// Do nothing. Will be thrown if requesting a position that is > ArrayList length
		}
		return o;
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
	 * @param position
	 * @param convertView
	 * @param parent
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: a 720-pixel portrait display gives 720 - 10*2 = 700 and cells of 233. A
		// 1280-pixel landscape display gives 1280 - 7*4 = 1252 and cells of 250.
		WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display =  winMgr.getDefaultDisplay();  
        int displayWidth = display.getWidth();
		int numCol = PHOTOS_GRID_COL;
		int horizontalSpacingTotal = 10 * (numCol - 1);
		if (Utils.isLandscapeMode(context)) {
			numCol = PHOTOS_GRID_COL_HOR;
			horizontalSpacingTotal = 7 * (numCol - 1);
		}
    
		int winWidth = displayWidth - horizontalSpacingTotal;
		int imageWidth = winWidth / numCol;

		View rv = null;

		// Returns a blank TextView when there are no rows.
		if (photos.isEmpty()) {
			rv = new TextView(context);
		}
		else {
			DataRow row = photos.get(position);
			int state = getPhotoState(row);  
			ImageView iv;
	
			// A TextView from the empty case cannot be reused as an ImageView, so a new cell is
			// made.
			if (convertView == null || convertView instanceof TextView) {
				iv = new ImageView(context);
				iv.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else {
				iv = (ImageView)convertView;
				// Clears the old bitmap so a reused cell does not show the previous photo.
				iv.setImageBitmap(null);
			}
			
			// State 1: photo is locked and must be unlocked by QR scan
			if ( 1 == state ) {
				// Locked cells layer the cached thumbnail under a black cover at 180 of 255 (about
				// 71%) and show the lock icon centred on top.
				BitmapDrawable baseDrawable = new BitmapDrawable( ImageCache.getInstance().getImageByCachePath(cachedBitmapPath.get(position)) );
				ShapeDrawable overlayDrawable = new ShapeDrawable(new RectShape());
				overlayDrawable.getPaint().setColor(android.graphics.Color.BLACK);
				overlayDrawable.setAlpha(180);
				
				BitmapDrawable qrDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.lock_icon);
				
				Drawable[] drawables = new Drawable[2];
				drawables[0] = baseDrawable;
				drawables[1] = overlayDrawable;
				LayerDrawable lDrawable = new LayerDrawable(drawables);
				iv.setBackgroundDrawable(lDrawable);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setImageBitmap(qrDrawable.getBitmap());
			}
			else {
				// A reused cell may still carry a locked photo's cover and centring.
				iv.setBackgroundDrawable(null);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageBitmap( ImageCache.getInstance().getImageByCachePath(cachedBitmapPath.get(position)) );
			}
			
			rv = iv;
		}
		
		return rv;
	}

	private void loadLockFile() {
		StringBuffer sb = new StringBuffer(confMan.getBandId());
		sb.append("plf237459283");
		
		Object file = FileSystemAccessor.getInstance().
									getReadFileToObject(
										context.getApplicationContext(), 
										sb.toString());
		
		// LockedFileManager keeps its own class under the same name; such a file gives no entries.
		if ( file instanceof PhotoLockModel ) {
			lockModel = (PhotoLockModel) file;
			lockFileExistsOnStart = true;
		}
		else {
			lockModel = new PhotoLockModel();
		}
	}
	
	public PhotoLockModel getLockModel() { return this.lockModel; }
	
	public boolean lockFileExistsOnStart() {
		return this.lockFileExistsOnStart;
	}

	/**
	 * <p>
	 * Set Items for the adapter.
	 * </p>
	 * @param photos
	 */
	public void setItems(final ArrayList<DataRow> photos) {
		// Keeps a reference to the caller's list, not a copy; the old paths are cleared so
		// getCount drops to 0 until new ones arrive.
		this.photos = photos;
		this.cachedBitmapPath.clear();

		ThreadFactory.newThread(new Runnable() {
			public void run() {
				// The row count is read once, so rows added to the list after the thread starts
				// are not resolved.
				int cnt = PhotosGridAdapter.this.photos.size();
				for (int i = 0; i < cnt; i++) {
					String img = ImageCache.getInstance().getImagePath(photos.get(i).getValue("thumbnail"), context);
					if (Utils.isEmpty(img)) {
						String[] tokens = photos.get(i).getValue("fullsize").split("/");
						tokens[4] = "100";
						tokens[5] = "c";
						StringBuffer newUrl = new StringBuffer();
						int ct = 0;
						for (String token : tokens) {
							if (ct++ > 0) {
								newUrl.append("/");
							}
							newUrl.append(token);
						}
						img = ImageCache.getInstance().getImagePath(newUrl.toString(), context);
					}
					// Added on the UI thread, ahead of the notify posted below, so the count changes
					// only there.
					final String path = img;
					handler.post(new Runnable() {
						public void run() {
							cachedBitmapPath.add(path);
						}
					});
					
					// Notify adapter every 10 items
					if (i % 10 == 0) {
						handler.post(imagesReady);
					}
					
					// Notify adapter of all images ready
					if (i == cnt - 1) {
						handler.post(allImagesReady);
					}
				}
				
				// Posted after all path additions, so the callback sees the full count.
				if (callback != null) {
					handler.post(callback);
				}
				
			}
		}, StringHelper.buildString(TAG, "->", "setItems()")).start();
	}

	
	/**
	 * Same rules as PhotosGalleryAdapter: an empty or "0" hidden value gives 0; otherwise a
	 * photoMap entry for the parsed guid wins over the parsed hidden value.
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
	
	/**
	 * Stored with Java serialization; photoMap maps a photo guid to a state that overrides the
	 * row's hidden value. The fixed serialVersionUID keeps stored files readable.
	 */
	public static class PhotoLockModel implements Serializable {
		private static final long serialVersionUID = 1L;
		public Map<Long, Integer> photoMap = new HashMap<Long, Integer>();
	}
}
