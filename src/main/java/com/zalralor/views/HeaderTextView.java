/*
 * Styles a text view as a fixed section header: each constructor goes through init, which sets
 * bold sans-serif text, theme colors and background, and a full-width layout 50 high. Views built
 * from XML attributes start with empty text.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

public class HeaderTextView extends TextView{
	public static final String TAG = HeaderTextView.class.getName();
	
	public HeaderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init("");
	}

	public HeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init("");
	}

	public HeaderTextView(Context context, String header) {
		super(context);
		init(header);
	}
	
	private void init(String text) {
		setText(text);
		setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		setTextColor(ThemeManager.getListTextColorTitle());
		setTextSize(14);
		setBackgroundDrawable(ThemeManager.getSectionHeaderBackground());
		setPadding(10, 0, 0, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		// Width fills the parent and height is a fixed 50 pixels.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50);
		setLayoutParams(lp);
	}
}
