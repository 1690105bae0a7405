/*
 * Shows a reflected copy of an image fetched by URL. setImageUrl shows a shared default drawable
 * at once and fetches through ImageCache on a new thread. Only the result for the latest URL is
 * stored and posted to imageReady, which builds the reflection using the gap and colours held
 * here.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.cache.ImageCache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

/**
 * ImageView that fetches a bitmap by URL on a worker thread and shows the result of
 * GraphicsHelper.makeReflectedImageView.
 */
public class ThreadedImageViewReflection extends ImageView {
	
	public static final String TAG = ThreadedImageViewReflection.class.getName();
	
	private Context context;
	private String url;
	private Bitmap bitmap;
	/**
	 * This is static: init fills it from the first instance constructed, and all instances share
	 * it. getDefaultDrawable returns null until an instance exists.
	 */
	private static GradientDrawable defaultBitmapDrawable;
	private Handler handler = new Handler();
	/**
	 * gap, startColor and endColor are passed unchanged to GraphicsHelper.makeReflectedImageView;
	 * their setters take effect on the next imageReady.
	 */
	private int gap = 4;
	private int startColor = 0x35ffffff;
	private int endColor = 0x00ffffff;
	
	public ThreadedImageViewReflection(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public ThreadedImageViewReflection(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public ThreadedImageViewReflection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * Only the load of the URL set last keeps its bitmap and shows it.
	 */
	public synchronized void setImageUrl(final String url) {		
		// The default drawable stays up as a placeholder until imageReady replaces it.
		setImageDrawable(defaultBitmapDrawable);
		
		this.url = url;
		
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = ImageCache.getInstance().getImage(url, context);
				synchronized (ThreadedImageViewReflection.this) {
					if (TextUtils.equals(url, ThreadedImageViewReflection.this.url)) {
						bitmap = bm;
						handler.post(imageReady);
					}
				}
			}
		}, StringHelper.buildString(TAG, "->", "setImageUrl()")).start();			
	}
	
	public static GradientDrawable getDefaultDrawable() {
		return defaultBitmapDrawable;
	}
	
	public Bitmap getBaseBitmap() {
		return bitmap;
	}
	
	/**
	 * Drops the reference without calling Bitmap.recycle, and clears the shown image.
	 */
	public void recycle() {
		bitmap = null;
		setImageBitmap(null);
	}
	
	private Runnable imageReady = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on the thread that created this view, via handler.
				Bitmap bm = GraphicsHelper.makeReflectedImageView(bitmap, gap, startColor, endColor);				
				if (bm != null) {
					setImageBitmap(bm);
				} else {
					setImageDrawable(defaultBitmapDrawable);
				}
			} catch (OutOfMemoryError e) {
				Logger.loge(TAG, "- OutOfMemory - " + e.getMessage());
			} catch (Exception e) { }
		}
	};
	
	private void init() {
		if (defaultBitmapDrawable == null) {		
			defaultBitmapDrawable = ThemeManager.getDefaultImage();
		}
	}
	
	public void setGap(int gap) {
		this.gap = gap;
	}
	
	public void setColors(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}
}
