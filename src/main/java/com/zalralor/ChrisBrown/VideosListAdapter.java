/*
 * Builds the classic video rows and keeps each one in a SparseArray keyed by position, so getView
 * hands back a cached row and ignores convertView. A new row is inflated by makeView and then set
 * up from the lock state that getVideoState returns. State 0 shows the play icon and hides the
 * lock line; 1 shows the lock icon and a locked message; 2 shows the play icon with the QR icon
 * and an unlocked message. setItems and recycle both empty the cache, so rows are built afresh
 * after either.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

public class VideosListAdapter extends VideosListAdapterAbstract {
	public static final String TAG_CLASSIC = VideosListAdapter.class.getName();
	private ViewHolder holder;
	private Drawable avatarFrame;
	private BitmapDrawable lockIcon,playIcon;


	public VideosListAdapter(Context context, VideosList videosList) {
		super(context, videosList);

		initDrawables();
		views = new SparseArray<View>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The check runs on every call: once 11 rows are cached, the next call recycles and
		// empties the cache, even for a cached position, so its row is built again below.
		if (views.size() > 10) {
			recycle();
		}

		// A cached row is returned as is and not rebound; its contents change only after the cache
		// is cleared.
		View row = views.get(position);

		if (row==null) {
			row = makeView(parent);
			views.put(position, row);
			DataRow item = items.get(position);

			// A state other than 0, 1 or 2 matches no case below and leaves the lock views as
			// inflated.
			int state = getVideoState(item, position);

			ViewBuilder.infoText(holder.lockStatusMsg, true);

			switch (state) {
			case 0: // public
				holder.avatar.setChildImage(playIcon.getBitmap());
				holder.lockStatusContainer.setVisibility(View.GONE);
				break;
			case 1: // QR locked
				holder.avatar.setChildImage(lockIcon.getBitmap());
				holder.lockStatusContainer.setVisibility(View.VISIBLE);
				holder.lockStatusMsg.setText(context.getString(R.string.video_locked));
				holder.lockStatusMsg.setPadding(0, 0, 0, 0);
				break;
			case 2: // QR unlocked
				holder.avatar.setChildImage(playIcon.getBitmap());
				holder.lockStatusContainer.setVisibility(View.VISIBLE);
				holder.lockStatusIcon.setBackgroundResource(R.drawable.qriconsmall);
				holder.lockStatusMsg.setText(context.getString(R.string.video_unlocked));
				holder.lockStatusMsg.setPadding(5, 0, 0, 0);
				break;
			}
			String value = item.getValue("thumbnail");
			holder.avatar.setImageUrl(value);
			
			holder.avatar.setOnClickListener(new OnAvatarClickListener(position, false));
			
			value = item.getValue("total_comments");
			ViewBuilder.commentBubble(holder.commentControl, value, new CommentBubbleRunnable(position));
			ViewBuilder.titleText(holder.title, item.getValue("title"));

			String buyLink = item.getValue("buy_url");
			// Shown only for a non-empty buy_url on an item that is not locked; for example, state
			// 2 with a link shows it, while state 1 with a link hides it.
			if (!Utils.isEmpty(buyLink) && state!=1) {
				ViewBuilder.button(holder.buyBtn, context.getString(R.string.BUY), new BuyVideoRunnable(position));
				holder.buyBtn.setVisibility(View.VISIBLE);
			} else {
				holder.buyBtn.setVisibility(View.GONE);
			}
			
			ViewBuilder.listViewRow(row, position, listHasBackground, null);
		}

		return row;
	}

	@Override
	public void setItems(List<DataRow> items) {
		// Rows are built again, so they show the lock states read now.
		views.clear();
		super.setItems(items);
	}

	private View makeView(ViewGroup parent) {
		// holder is a field, so it points to the row made last; getView uses it right after
		// makeView returns, while recycle reads each row's own holder from its tag.
		View row = mInflater.inflate(R.layout.videos_item_row, parent, false);
		
		holder = new ViewHolder();
		holder.title = (TextView) row.findViewById(R.id.title);
		holder.avatar = (ThreadedImageView) row.findViewById(R.id.avatar);
		holder.avatar.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.avatar.setChildImageSize(35, 35);
		holder.avatar.init(null, null, 95, 63);
		holder.frame = (ImageView) row.findViewById(R.id.avatar_frame);
		holder.frame.setBackgroundDrawable(avatarFrame);
		holder.commentControl = (RelativeLayout) row.findViewById(R.id.comment_bubble_control);
		holder.buyBtn = (Button) row.findViewById(R.id.video_buy_button);
		holder.lockStatusContainer = (RelativeLayout) row.findViewById(R.id.lock_status_container);
		holder.lockStatusMsg = (TextView) row.findViewById(R.id.lock_status_text);
		holder.lockStatusIcon = (ImageView) row.findViewById(R.id.lock_status_image);
		row.setTag(holder);
		return row;
	}

	private void recycle() {
		int sz = views.size();
		for (int i=0; i<sz;i++) {
			View view = views.get(views.keyAt(i));
			// A row whose top edge is above the screen, with a negative y, has its avatar
			// recycled; other rows are only dropped from the cache.
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			if (location[1] < 0) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.avatar.recycle();
				holder.avatar=null;
			}
		}
		views.clear();
		System.gc();
	}

	/**
	 * Loaded once per adapter and shared by every row; the icons are cast to BitmapDrawable
	 * because only their bitmaps go to the avatar.
	 */
	private void initDrawables() {
		Resources r = context.getResources();
		avatarFrame      = r.getDrawable(R.drawable.frame_overlay_with_gloss2x);
		playIcon         = (BitmapDrawable) r.getDrawable(R.drawable.play_circle_icon);
		lockIcon         = (BitmapDrawable) r.getDrawable(R.drawable.lock_icon);
	}

	private class ViewHolder {
		TextView title;
		Button buyBtn;
		ThreadedImageView avatar;
		ImageView frame;
		RelativeLayout commentControl;
		RelativeLayout lockStatusContainer;
		TextView lockStatusMsg;
		ImageView lockStatusIcon;
	}



}
