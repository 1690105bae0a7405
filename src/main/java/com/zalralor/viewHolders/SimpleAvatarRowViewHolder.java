package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/**
 * Holds the views of one row with an avatar and a title. Adapters extend it with their own fields.
 */
public class SimpleAvatarRowViewHolder {
	public TextView title;
	public ThreadedImageView avatar;
	public ImageView rightArrow;
}
