package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.cache.ImageCache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;

public class GalleryImageView extends RelativeLayout {
	public static final String TAG = GalleryImageView.class.getName();
	private Context context;
	private ImageView imageView;
	private ImageView.ScaleType scaleType;
	private RelativeLayout progress;
	private Bitmap imageBitmap;
	private String imageUrl;
	private String imageCaption;
	private TextView caption;
	private Handler handler = new Handler();
	
    /**
     * Runs on the thread that built the view, via handler. Progress is hidden even when loading
     * gave null, so a failed load leaves an empty image with no spinner.
     */
    private Runnable imageReady = new Runnable() {
		public void run() {
			if (imageBitmap != null) {
				imageView.setImageBitmap(imageBitmap);
				// The caption is read when the image arrives, so setCaption may be called after
				// setImageUrl as long as the load has not finished.
				if (!Utils.isEmpty(imageCaption)) {
					caption.setText(imageCaption);
					caption.setVisibility(VISIBLE);
				} else {
					caption.setVisibility(GONE);
				}
			}
			progress.setVisibility(GONE);
		}
	};

	public GalleryImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public GalleryImageView(Context context, ImageView.ScaleType scaleType) {
		super(context);
		this.context = context;
		this.scaleType = scaleType;
		init();
	}
	
	private void init() {
		LayoutInflater.from(context).inflate(R.layout.gallery_image_view_container, this);
		imageView = (ImageView) findViewById(R.id.imageView);
		// Scale type is applied here, and again by setScaleType after construction.
		if (scaleType != null) {
			imageView.setScaleType(scaleType);
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		caption = (TextView) findViewById(R.id.image_caption);
	}
	
	public synchronized void setImageUrl(String url) {
		imageUrl = url;
		setImage();
	}
	
	/**
	 * Clears both the field and the view, so neither keeps a reference to the bitmap. A load still
	 * running then shows nothing.
	 */
	public synchronized void recycle() {
		imageUrl = null;
		imageBitmap = null;
		if (imageView != null) {
			imageView.setImageBitmap(null);
		}
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		imageView.setScaleType(scaleType);
	}

	public void setCaption(String caption) {
		imageCaption = caption;
	}

	public String getCaption() {
		return imageCaption;
	}

	public TextView getCaptionTextView() {
		return caption;
	}

	public Bitmap getBitmap() {
		return imageBitmap;
	}

	public void setProgressVisibility(int visibility) {
		progress.setVisibility(visibility);
	}
	
	private void setImage() {
		// The cache lookup runs on a new thread for each call. The result is handed back through
		// handler because views may only be touched on their own thread. Only the load of the URL
		// set last, and not recycled since, keeps its bitmap.
		final String url = imageUrl;
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				synchronized (GalleryImageView.this) {
					if (imageBitmap != null && TextUtils.equals(url, imageUrl)) {
						imageBitmap = null;
					}
				}
				Bitmap bm = ImageCache.getInstance().getImage(url, context);
				synchronized (GalleryImageView.this) {
					if (TextUtils.equals(url, imageUrl)) {
						imageBitmap = bm;
						handler.post(imageReady);
					}
				}
			}
		}, StringHelper.buildString(TAG, "->", "setLargeImage()")).start();
	}
	
}
