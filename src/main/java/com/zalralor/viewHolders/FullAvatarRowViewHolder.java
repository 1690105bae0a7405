package com.zalralor.viewHolders;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/**
 * Holds the views of one full_avatar_row. It only carries references and has no behaviour.
 */
public class FullAvatarRowViewHolder {
	public ThreadedImageView avatar;
	public TextView title;
	public TextView body;
	public TextView timeago;
	public RelativeLayout commentControl;
}
