/*
 * Grid cell that inflates more_button into itself as a centred vertical stack. It picks up the
 * icon and caption views and tints the caption with the navigation text colour, and the
 * two-argument init then fills in the content.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ThemeManager;

/**
 * One cell of the More grid: a section icon over its caption.
 */
public class MoreButton extends LinearLayout {

	public static final String TAG = MoreButton.class.getName();

	private ImageView icon;
	private TextView caption;

	public MoreButton(Context context) {
		super(context);
		init();
	}

	public MoreButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors end here, so cells made in code and cells made from XML get the same
	 * children and colour.
	 */
	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.more_button, this, true);
		icon = (ImageView) findViewById(R.id.icon);
		caption = (TextView) findViewById(R.id.caption);
		caption.setTextColor(ThemeManager.getNavigationTextColor());
	}

	/**
	 * Call after construction. It only sets content, so a cell can be given new content by calling
	 * it again.
	 */
	public void init(Drawable iconDrawable, String captionText) {
		icon.setImageDrawable(iconDrawable);
		caption.setText(captionText);
	}
}
