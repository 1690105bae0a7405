/*
 * Builds the rows of a video list, each showing a cropped thumbnail loaded by URL, a title, and
 * play, like and comment counts over shared icon and background drawables. Rows are cached by
 * position in the inherited views SparseArray, and convertView is not used, so getView builds a
 * row only the first time its position is requested. makeView fills the shared vh field and
 * getView reads it straight afterwards, so the two calls must stay paired. Once more than seven
 * rows are cached, recycle releases the images of rows above the screen and empties the cache, so
 * later positions are built again.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.ThreadedImageView;

public class VideosListAdapterEnhanced extends VideosListAdapterAbstract
{

	public static final String TAG_ENHANCED = VideosListAdapterEnhanced.class.getName();
	/**
	 * Holder of the most recently built row only: makeView sets it and getView reads it right
	 * away, so it does not track any particular position after that call.
	 */
	private EnhancedMediaViewHolder vh;
	/**
	 * Loaded once by initDrawables and set on every row, so all rows share these drawable
	 * instances.
	 */
	private BitmapDrawable playIcon,likeIcon,commentsIcon,statsBg,diagonalGlossOverlay,transparentTitleBg;
	
	public VideosListAdapterEnhanced(Context context, VideosList list) 
	{
		super(context, list);
		// The row cache keyed by list position; getView and recycle both depend on it.
		views = new SparseArray<View>();
		initDrawables();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// With eight or more cached rows, off-screen images are released and the whole cache is
		// cleared, so the lookup below misses and this row is built again.
		if (views.size() > 7)
			recycle(false);
		
		View rowView = views.get(position);
		DataRow row = items.get(position);
		// State 1 adds a lock icon and a red locked subtitle, state 2 a white unlocked subtitle,
		// and any other value shows neither.
		int state = getVideoState(row, position);

		// Content is bound only when the row is built; a cached row is returned unchanged, so new
		// item values show only after the row is rebuilt.
		if (rowView == null)
		{
			rowView = makeView(parent, state);
			views.put(position, rowView);
			
			// vh is the holder makeView just created; its subtitle exists only for states 1 and 2,
			// matching these cases.
			switch (state) 
			{
				case 1:
					vh.mediaImage.setChildImage(R.drawable.lock_icon);
					vh.subtitle.setText(context.getString(R.string.video_locked));
					break;
				case 2:
					vh.subtitle.setText(context.getString(R.string.video_unlocked));
					break;
			}
			
			String val = row.getValue("fullsize");
			vh.mediaImage.setImageUrl(val);
			vh.mediaImage.setOnClickListener(new 
						VideosListAdapterAbstract.OnAvatarClickListener(position, true));
			
			vh.title.setText(row.getValue("title"));
			vh.playCountTxt.setText(row.getValue("plays"));
			vh.likeCountTxt.setText(row.getValue("likes"));
			vh.commentCountTxt.setText(row.getValue("total_comments"));
		}
			
		return rowView;
	}
	
	
	/**
	 * Inflates a row, looks up its views and applies the shared drawables, adding a subtitle for
	 * states 1 and 2. The holder is stored both as the view's tag, which recycle reads, and in vh,
	 * which getView reads.
	 */
	private View makeView(ViewGroup parent, int state)
	{
		
		View rowView = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
		vh = new EnhancedMediaViewHolder();
		
		vh.title = (TextView)rowView.findViewById(R.id.title);

		vh.titleWrapper = (RelativeLayout)rowView.findViewById(R.id.title_wrapper);
		vh.titleWrapper.setBackgroundDrawable(transparentTitleBg);
		
		vh.mediaImage = (ThreadedImageView)rowView.findViewById(R.id.media_image);
		vh.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		vh.mediaImage.initFillHorizontal(null, null, 250);
		
		vh.avatarGloss = (ImageView)rowView.findViewById(R.id.avatar_gloss);
		vh.avatarGloss.setBackgroundDrawable(diagonalGlossOverlay);

		
		vh.statsContainer = (RelativeLayout)rowView.findViewById(R.id.stats_container);
		vh.statsContainer.setBackgroundDrawable(statsBg);
		vh.playImage = (ImageView)rowView.findViewById(R.id.play_image);
		vh.playImage.setImageDrawable(playIcon);
		vh.playCountTxt = (TextView)rowView.findViewById(R.id.play_count_text);
		vh.likeImage = (ImageView)rowView.findViewById(R.id.like_image);
		vh.likeImage.setImageDrawable(likeIcon);
		vh.likeCountTxt = (TextView)rowView.findViewById(R.id.like_count_text);
		vh.commentsImage = (ImageView)rowView.findViewById(R.id.comments_image);		
		vh.commentsImage.setImageDrawable(commentsIcon);
		vh.commentCountTxt = (TextView)rowView.findViewById(R.id.comments_count_text);
		
		
		if (state == 1 || state == 2)
		{
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)vh.title.getLayoutParams();
			// Clearing vertical centring lets the title move up so the subtitle can sit below it.
			titleParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			vh.subtitle = new TextView(context);
			if (state == 1)
				vh.subtitle.setTextColor(Color.RED);
			else
				vh.subtitle.setTextColor(Color.WHITE);
			vh.subtitle.setTextSize(10f);
			vh.subtitle.setPadding(15, 0, 0, 0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.title);
			vh.subtitle.setLayoutParams(params);
			vh.titleWrapper.addView(vh.subtitle);
		}
		
		rowView.setTag(vh);
		
		return rowView;
	}
	
	/**
	 * Walks every cached row; with recycleAll each image is released through recycle(true),
	 * otherwise only rows whose bottom edge is at or above the screen top, e.g. y -300 with height
	 * 250 ends at -50 and is released. Released holders drop their image and gloss references, and
	 * the cache is cleared in both cases.
	 */
	public void recycle(boolean recycleAll) 
	{
		int cnt = views.size();
		
		for (int i = 0; i < cnt; i++) 
		{
			View view = views.get(views.keyAt(i));
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			EnhancedMediaViewHolder evh = (EnhancedMediaViewHolder)view.getTag();
			if (recycleAll || location[1] + view.getHeight() <= 0) 
			{
				if(recycleAll)
					evh.mediaImage.recycle(true);
				else
					evh.mediaImage.recycle();
				evh.mediaImage = null;
				evh.avatarGloss.setBackgroundDrawable(null);
				evh.avatarGloss = null;
			}
		}
		
		views.clear();
		System.gc();
	}

	/**
	 * Each cast requires the resource and the theme's title background to be a BitmapDrawable; any
	 * other type throws ClassCastException while the adapter is being built.
	 */
	private void initDrawables()
	{
		Resources rez = context.getResources();
		playIcon = (BitmapDrawable) rez.getDrawable(R.drawable.stats_play_icon2x);
		likeIcon = (BitmapDrawable) rez.getDrawable(R.drawable.like_icon_gray2x);
		commentsIcon = (BitmapDrawable) rez.getDrawable(R.drawable.comments_icon_gray2x);
		statsBg = (BitmapDrawable) rez.getDrawable(R.drawable.stats_background2x);
		diagonalGlossOverlay = (BitmapDrawable) rez.getDrawable(R.drawable.diagonal_gloss);
		transparentTitleBg = (BitmapDrawable) ThemeManager.getTransparentTitleBackground();
	}
}
