package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/**
 * Holds the views of one row with a framed avatar. It only carries references and has no behaviour.
 */
public class FramedAvatarRowViewHolder {
	public TextView title;
	public ThreadedImageView avatar;
	public ImageView frame;
	public ImageView rightArrow;
}
