/*
 * Plain holder of public references to one media row's views: the threaded image, the play, gloss,
 * like and comment icons, the title, subtitle and count texts, and two layout containers; it has
 * no behaviour.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

public class EnhancedMediaViewHolder {
	public ThreadedImageView mediaImage;
	public ImageView playImage;
	public ImageView avatarGloss;
	public ImageView likeImage;
	public ImageView commentsImage;
	public TextView title;
	public TextView subtitle;
	public TextView likeCountTxt;
	public TextView playCountTxt;
	public TextView commentCountTxt;
	public RelativeLayout statsContainer;
	public RelativeLayout titleWrapper;
}
