package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one action_row. ViewBuilder.actionRow reads it from the row's tag.
 */
public class ActionRowViewHolder {
	public boolean parentHasBackground;
	public ImageView actionIcon;
	public TextView actionText;
	public ImageView rightArrow;
}
