/*
 * Shows an image loaded from a URL on a background thread, with a progress bar and an optional
 * child image over it. One of the init methods must run first: it inflates the layout, sizes it
 * and applies settings stored earlier by the setters. setImageUrl fetches through ImageCache on a
 * new thread and keeps the result only if its URL is still the latest. It then posts imageReady,
 * which shows the bitmap, retries the load, or falls back to a default image.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.ChrisBrown.R;
import com.zalralor.cache.ImageCache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

public class ThreadedImageView extends LinearLayout {
	public static final String TAG = ThreadedImageView.class.getName();
	
	private Context context;
	private LayoutInflater inflater;
	
	private ProgressBar progress;
	private ImageView imageView;
	private ImageView childImageView;
	
	private Bitmap bitmap;
	private Bitmap childBitmap;
	private String url;
	
	/**
	 * This is static: it is decoded once, then reused by every instance whose defaultImageResource
	 * is set.
	 */
	private static Bitmap defaultBitmapSupplied;
	private static GradientDrawable defaultBitmapDrawable;
	/**
	 * -1 means no resource is set; defaultChildResource uses the same sentinel.
	 */
	private int defaultImageResource = -1;
	private int defaultChildResource = -1;
	/**
	 * Kept so that a later init call can apply it, because progress is null until init runs.
	 */
	private int progressVisible = View.VISIBLE;
	
	/**
	 * Like the child image size, this is read only when an init method runs, so its setter must be
	 * called before init.
	 */
	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private int childImageWidth = LayoutParams.WRAP_CONTENT;
	private int childImageHeight = LayoutParams.WRAP_CONTENT;
	
	/**
	 * Boxed so that null can mean unset; when both this and roundedCornerRadii are set, this
	 * single radius wins.
	 */
	private Float roundedCorner;
	private float[] roundedCornerRadii;
	
	private Handler handler = new Handler();
	
	/**
	 * Counts loads for the current URL; it is reset to 1 after a success or after falling back to
	 * the default image.
	 */
	private int attempts = 1;
	/**
	 * Posted through handler, so it runs on the thread that created this view and can safely touch
	 * its child views.
	 */
	private Runnable imageReady = new Runnable() {
		@Override
		public void run() {			
			if (bitmap != null) {
				if (roundedCorner != null) {
					imageView.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, roundedCorner));										
				} else if (roundedCornerRadii != null) {
					imageView.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, roundedCornerRadii));
				} else {
					imageView.setImageBitmap(bitmap);
				}
				
				// A child resource id takes precedence over a child bitmap, and the child image is
				// shown only when the main bitmap has loaded.
				if (defaultChildResource != -1) {
					childImageView.setImageResource(defaultChildResource);
					childImageView.setVisibility(View.VISIBLE);
				} else if (childBitmap != null) {
					childImageView.setImageBitmap(childBitmap);
					childImageView.setVisibility(View.VISIBLE);
				}
				
				attempts = 1;
			} else if (Utils.isEmpty(url) || attempts > 3) {
				imageView.setScaleType(ScaleType.FIT_XY);
								
				if (defaultImageResource != -1) {
					if (defaultBitmapSupplied == null) {
						defaultBitmapSupplied = BitmapFactory.decodeResource(context.getResources(), defaultImageResource);
					}
					
					imageView.setImageBitmap(defaultBitmapSupplied);
				} else {
					if (defaultBitmapDrawable == null) {
						defaultBitmapDrawable = ThemeManager.getDefaultImage();
					}
					
					imageView.setImageDrawable(defaultBitmapDrawable);	
				}				
				
				attempts = 1;
			} else {
				// The retry goes through setImageUrl again, using the field url, which matched
				// this load when the result was posted.
				attempts++;
				setImageUrl(ThreadedImageView.this.url);
			}			
			
			// Hidden in all three branches, including right after a retry has started.
			progress.setVisibility(View.GONE);
		}
	};
	
	public ThreadedImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	public ThreadedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
	}
	
	public void recycle() {
		recycle(false);
	}
	
	/**
	 * With doRecycle true the bitmap's memory is freed; otherwise only the reference is dropped.
	 * Both image views are cleared either way.
	 */
	public void recycle(boolean doRecycle) {
		if (doRecycle && bitmap != null) {
			bitmap.recycle();
		}
		
		bitmap = null;
		
		if (imageView != null) {
			imageView.setImageBitmap(null);
		}
		
		if (childImageView != null) {
			childImageView.setImageBitmap(null);
		}
	}
	
	public void setChildImageVisible(int visible) {
		if (childImageView != null) {
			childImageView.setVisibility(visible);
		}
	}
	
	/**
	 * Applied only by the next init call, through setChildImageLayoutParams.
	 */
	public void setChildImageSize(int width, int height) {
		childImageWidth = width;
		childImageHeight = height;
	}
	
	/**
	 * Width and height are scaled by screen density, and a null size leaves that side as
	 * WRAP_CONTENT. For example, init(null, null, 48, null) gives a scaled width and a wrapped
	 * height.
	 */
	public void init(Integer padding, Integer bgColor, Integer width, Integer height) {
		if (padding != null) {
			setPadding(padding, padding, padding, padding);
		}
		
		if (bgColor != null) {
			setBackgroundColor(bgColor);
		}

    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.threaded_image_view, null, false);
		
		int w = LayoutParams.WRAP_CONTENT;
		if (width != null) {
			w = GraphicsHelper.getScaledSizeBasedOnDensity(width, context);
		}
		
		int h = LayoutParams.WRAP_CONTENT;
		if (height != null) {
			h = GraphicsHelper.getScaledSizeBasedOnDensity(height, context);
		}
		
		rl.setLayoutParams(new LayoutParams(w, h));
		
		progress = (ProgressBar) rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		
		imageView = (ImageView) rl.findViewById(R.id.image);
		imageView.setScaleType(scaleType);
		
		childImageView = (ImageView) rl.findViewById(R.id.child_image);
		// This must follow the lookup of childImageView, which it reads.
		setChildImageLayoutParams();
			
		addView(rl);
	}
	
	public void initFill(Integer padding, Integer bgColor) {
		if (padding != null) {
			setPadding(padding, padding, padding, padding);
		}
		
		if (bgColor != null) {
			setBackgroundColor(bgColor);
		}

    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.threaded_image_view, null, false);
		
		int w = LayoutParams.FILL_PARENT;		
		int h = LayoutParams.FILL_PARENT;
		rl.setLayoutParams(new LayoutParams(w, h));
		
		progress = (ProgressBar) rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		
		imageView = (ImageView) rl.findViewById(R.id.image);
		imageView.setScaleType(scaleType);
		
		childImageView = (ImageView) rl.findViewById(R.id.child_image);
		setChildImageLayoutParams();		
		
		addView(rl);
	}
	
	/**
	 * height is used as given, with no density scaling (unlike init), and the width fills the
	 * parent.
	 */
	public void initFillHorizontal(Integer padding, Integer bgColor, int height) {
		if (padding != null) {
			setPadding(padding, padding, padding, padding);
		}
		
		if (bgColor != null) {
			setBackgroundColor(bgColor);
		}

    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.threaded_image_view, null, false);
		
		int w = LayoutParams.FILL_PARENT;		
		int h = height;
		rl.setLayoutParams(new LayoutParams(w, h));
		
		progress = (ProgressBar) rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		
		imageView = (ImageView) rl.findViewById(R.id.image);
		imageView.setScaleType(scaleType);
		
		childImageView = (ImageView) rl.findViewById(R.id.child_image);
		setChildImageLayoutParams();		
		
		addView(rl);
	}
	
	/**
	 * The mirror of initFillHorizontal: width is used unscaled and the height fills the parent.
	 */
	public void initFillVertical(Integer padding, Integer bgColor, int width) {
		if (padding != null) {
			setPadding(padding, padding, padding, padding);
		}
		
		if (bgColor != null) {
			setBackgroundColor(bgColor);
		}

    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.threaded_image_view, null, false);
		
		int w = width;		
		int h = LayoutParams.FILL_PARENT;
		rl.setLayoutParams(new LayoutParams(w, h));
		
		progress = (ProgressBar) rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		
		imageView = (ImageView) rl.findViewById(R.id.image);
		imageView.setScaleType(scaleType);
		
		childImageView = (ImageView) rl.findViewById(R.id.child_image);
		setChildImageLayoutParams();		
		
		addView(rl);
	}
	
	/**
	 * Needs an init call first, since progress is null before it. bitmap is written on the worker
	 * thread and read in imageReady; only the load of the URL set last writes it.
	 */
	public synchronized void setImageUrl(final String url) {		
		progress.setVisibility(View.VISIBLE);		
		this.url = url;
		
		// Each call starts its own thread. Earlier threads are not stopped, and their results are
		// dropped at the URL check below.
		Thread t = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// With an empty URL nothing is fetched, and imageReady shows the default image.
				Bitmap bm = null;
				if (!Utils.isEmpty(url)) {
					bm = ImageCache.getInstance().getImage(url, context);
				}
				
				synchronized (ThreadedImageView.this) {
					// Holds the same lock as setImageUrl, so url cannot change between this check
					// and the post. TextUtils.equals also treats two null URLs as equal.
					if (TextUtils.equals(url, ThreadedImageView.this.url)) {
						bitmap = bm;
						handler.post(imageReady);
					}
				}
			}
		}, StringHelper.buildString(TAG, "->", "setImageUrl()"));
		t.start();
	}
	
	/**
	 * A null bm leaves the current image in place but still hides the progress bar. The bitmap and
	 * url fields are untouched, so a load still in flight can later replace this image.
	 */
	public void setImageBitmap(final Bitmap bm) {
		if (imageView != null && bm != null) {
			imageView.setImageBitmap(bm);
		}
		
		progress.setVisibility(View.GONE);
	}
	
	public String getImageUrl() {
		return url;
	}
	
	/**
	 * The child sits inside the inflated RelativeLayout, hence the RelativeLayout.LayoutParams
	 * cast.
	 */
	private void setChildImageLayoutParams() {
		RelativeLayout.LayoutParams childImageParams = (RelativeLayout.LayoutParams) childImageView.getLayoutParams();
		childImageParams.width = childImageWidth;
		childImageParams.height = childImageHeight;
		childImageView.setLayoutParams(childImageParams);
	}
	
	public void setRoundedCorner(float corner) {
		this.roundedCorner = corner;
	}
	
	public void setRoundedCornerRadii(float[] radii) {
		this.roundedCornerRadii = radii;
	}
	
	public void setChildImage(int resId) {
		defaultChildResource = resId;
	}
	
	public void setChildImage(Bitmap childImage) {
		childBitmap = childImage;
	}
	
	public void setScaleType(ScaleType type) {
		this.scaleType = type;
	}
	
	public void setProgressVisibility(int visible) {
		progressVisible = visible;
		
		if (progress != null) {
			progress.setVisibility(visible);
		}
	}
	
	/**
	 * Read on the fallback path in imageReady, when loads keep failing or the URL is empty.
	 */
	public void setDefaultImageResource(int resource) {
		defaultImageResource = resource;
	}
}
