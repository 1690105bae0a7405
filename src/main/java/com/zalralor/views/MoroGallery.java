package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of photo screens and of the home screen.
 */
public class MoroGallery extends Gallery {

	public MoroGallery(Context context) {
		super(context);
	}

	public MoroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoroGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
