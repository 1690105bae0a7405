package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of progress_large: a spinner with its progress_text. Screens cast it to RelativeLayout or
 * to ProgressView.
 */
public class ProgressView extends RelativeLayout {

	public ProgressView(Context context) {
		super(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
