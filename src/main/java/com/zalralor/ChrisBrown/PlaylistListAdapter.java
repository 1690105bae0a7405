/*
 * Builds playlist rows from the framed_avatar_row layout, each with a framed avatar loaded from
 * the thumbnail URL and a title. Rows are built once per position and kept in the inherited views
 * SparseArray instead of through convertView reuse. When more than ten are held, recycle frees the
 * avatars of rows above the screen and empties the cache, so rows are rebuilt on demand. setItems
 * swaps the backing list and notifies.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FramedAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

/**
 * <p>
 * Playlist List Adapter.
 * </p>
 */
public class PlaylistListAdapter extends AbstractListAdapter {
	public static final String TAG = PlaylistListAdapter.class.getName();
	
	private ArrayList<DataRow> playlist;

	/**
	 * Points at the holder of the most recently built row; getView fills it immediately after
	 * makeView.
	 */
	private FramedAvatarRowViewHolder holder;

	private Drawable avatarFrame;
	
	/**
	 * Constructor
	 */
	public PlaylistListAdapter(Context context) {
		super(context);
		
		initDrawables();	// Initialize the common elements for this list
		// Starts with an empty position-to-row cache.
		views = new SparseArray<View>();
	}
	/**
	 * <p>
	 * Get the view by position.
	 * </p>
	 * @param position
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Checked before the lookup, so after a clear the requested row is rebuilt.
		if (views.size() > 10) {
			recycle();
		}
			
		View rowView = views.get(position);
		
		if (rowView == null) {
			// Only a newly built row is bound to data; a cached row is returned as it is.
			rowView = makeView(parent);
			views.put(position, rowView);
			
			DataRow row = playlist.get(position);
			
			String val = row.getValue("thumbnail");
			holder.avatar.setImageUrl(val);
			ViewBuilder.titleText(holder.title, row.getValue("playlist_title"));
			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
		}
		
		return rowView;
	}


	/**
	 * <p>
	 * Build the view for the list item.
	 * </p>
	 * @param parent
	 * @return
	 */
	private View makeView(final ViewGroup parent) {
		holder = new FramedAvatarRowViewHolder();
		View rowView = mInflater.inflate(R.layout.framed_avatar_row, parent, false);
		holder.title = (TextView)rowView.findViewById(R.id.title);
		holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.avatar);
		holder.avatar.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.avatar.setChildImageSize(35,35);
		holder.avatar.init(null, null, 95, 62);
		holder.frame = (ImageView)rowView.findViewById(R.id.avatar_frame);
		holder.frame.setBackgroundDrawable(avatarFrame);
		holder.rightArrow = (ImageView)rowView.findViewById(R.id.right_arrow);
		rowView.setTag(holder);
		
		return rowView;
	}
	
	
	private void recycle() {
		View view;
		int cnt = views.size();
		for (int i = 0; i < cnt; i++) {
            view = views.get(views.keyAt(i));
            int[] location = new int[2];

            view.getLocationOnScreen(location);

            // A negative y means the row's top lies above the screen's top edge. Only those
            // avatars are freed; all other rows are just dropped from the cache.
            if (location[1]<0){
                FramedAvatarRowViewHolder vh = (FramedAvatarRowViewHolder) view.getTag();
                vh.avatar.recycle();
                vh.avatar = null;
            }
		}
		views.clear();
		
		// Suggest garbage collection
		System.gc();
	}
	
	private void initDrawables() {
		avatarFrame = context.getResources().getDrawable(R.drawable.frame_overlay_with_gloss2x);
	}
	
	
	@Override
	public Object getItem(int position) {
		// Returns null until setItems has supplied a list.
		return playlist==null ? null : playlist.get(position);
	}


	@Override
	public int getCount() {
		// Zero until setItems has run, so the list shows no rows before the feed arrives.
		return playlist==null ? 0 : playlist.size();
	}


	public void setItems(ArrayList<DataRow> items) {
		playlist = items;
		notifyDataSetChanged();
	}
}
