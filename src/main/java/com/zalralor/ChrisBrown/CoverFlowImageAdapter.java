/*
 * Supplies a CoverFlow gallery with one reflected image view per item position, built from the
 * image URL stored under dataKey and cached in a SparseArray by position. getView returns the
 * cached view or builds a new one; once more than ten views are cached, it recycles the ones
 * scrolled far to the left and empties the cache. Sizes come from the cached bitmap, or are 175 by
 * 175 for the placeholder, and buildLayoutParams scales them for screen density. setItems replaces
 * the items and drops every cached view.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalralor.cache.ImageCache;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageViewReflection;

import java.util.ArrayList;

public class CoverFlowImageAdapter extends AbstractListAdapter {
    /**
     * Keyed by adapter position; getView ignores convertView and reuses only these views.
     */
    private SparseArray<ThreadedImageViewReflection> views;
    public static final String TAG = CoverFlowImageAdapter.class.getName();
    private String dataKey;
    private int imgWidth, imgHeight;
    
    public CoverFlowImageAdapter(Context context, String dataKey){
        super(context);
        views = new SparseArray<ThreadedImageViewReflection>();
        this.dataKey = dataKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Recycling clears the whole map, so even the requested position is rebuilt after more
    	// than ten views have been cached.
    	if (views.size() > 10) {
    		recycle();
    	}
    	
    	ThreadedImageViewReflection view = views.get(position);
    	
    	if (view == null) {
            views.put(position, makeImageView(position));
            view = views.get(position);
        }
    
        return view;
    }
    
    private void recycle() {
    	int cnt = views.size();
    	final int OFFSET = -250; //the view is offscreen if its top left x is left of -250
    	
    	for (int i = 0; i < cnt; i++) {
    		ThreadedImageViewReflection view = views.get(views.keyAt(i));
    		int[] location = new int[2];
    		view.getLocationOnScreen(location);

    		if (location[0] < OFFSET) view.recycle();
    	}
    	
    	// Every view leaves the map, including on-screen ones, which getView rebuilds when next
    	// asked for them.
    	views.clear();
    	System.gc();
    }
    
    public void setItems(ArrayList<DataRow> items) {
    	this.items.clear();
    	this.items.addAll(items);
    	views = new SparseArray<ThreadedImageViewReflection>();
    	notifyDataSetChanged();
    }
    
    private ThreadedImageViewReflection makeImageView(int position) {
        ThreadedImageViewReflection imageView = new ThreadedImageViewReflection(context);
        String imgUrl = items.get(position).getValue(dataKey);
        Bitmap bitmap = ImageCache.getInstance().getImage(imgUrl, context);//get image to dl, or use cached
        
        if (bitmap != null) {
        	imageView.setImageUrl(imgUrl);
        	applyLayoutParams(bitmap, imageView);
        } else {
        	Drawable defaultImage = ThreadedImageViewReflection.getDefaultDrawable();
        	imageView.setImageDrawable(defaultImage);
        	// imgWidth and imgHeight are shared fields that buildLayoutParams reads, so they must
        	// be set before it is called.
        	imgWidth = imgHeight = 175;
            imageView.setLayoutParams(buildLayoutParams());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        
        return imageView;
    }
    
    /**
     * Width is fixed at 200. Tall bitmaps of height 295 or more shrink by 40% in landscape (300
     * gives 180) or grow by a quarter in portrait (300 gives 375). Shorter bitmaps are scaled to
     * width 200 and then grow by half: height 150 at width 100 gives 300, then 450.
     */
    private void applyLayoutParams(Bitmap bitmap, ImageView imageView) {
    	imgWidth = 200;
    	imgHeight = bitmap.getHeight();
    	
    	int origWidth = bitmap.getWidth();
    	
    	if (imgHeight >= 295) {
    		if (Utils.isLandscapeMode(context)) {
    			imgHeight -= (int) Math.abs(imgHeight * .40);
    		} else {
    			imgHeight += imgHeight / 4;
    		}
    	} else {
    		imgHeight = (imgWidth * imgHeight) / origWidth;
    		imgHeight += imgHeight / 2;
    	}
    	
    	imageView.setLayoutParams(buildLayoutParams());
    	imageView.setScaleType(ImageView.ScaleType.MATRIX);
    } 
    
    private CoverFlow.LayoutParams buildLayoutParams() {
    	return new CoverFlow.LayoutParams(
    			GraphicsHelper.getScaledSizeBasedOnDensity(imgWidth, context),
    	    	GraphicsHelper.getScaledSizeBasedOnDensity(imgHeight, context));
    }
}
