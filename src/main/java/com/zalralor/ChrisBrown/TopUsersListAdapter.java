/*
 * Adapter for the top users list. It keeps its own cache of row views, one per position, in a
 * SparseArray and ignores convertView. A row is built and filled only the first time its position
 * is requested. Rows show the rank, profile image, nickname and point total. makeView stores the
 * new holder in the shared holder field, and getView fills that field immediately after, so the
 * two calls must stay paired. A click opens UserProfile for the row's device_id.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

public class TopUsersListAdapter extends AbstractListAdapter {
	
	public static final String TAG = TopUsersListAdapter.class.getName();
	
	private ViewHolder holder;

	public TopUsersListAdapter(Context context) {
		super(context);		
		views = new SparseArray<View>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Once more than 12 rows are cached, recycle(false) frees the thumbnails of rows whose top
		// lies above the screen and empties the cache. Visible rows are then rebuilt on their next
		// request. For example, the 13th cached row triggers this.
		if (views.size() > 12)
			recycle(false);

		View rowView = views.get(position);
		if (rowView == null) {
			rowView = makeView(parent);
			views.put(position, rowView);
			DataRow row = items.get(position);
			
			// Ranks are one-based: position 0 shows "1".
			ViewBuilder.rowNumberText(holder.position, String.valueOf(position+1));
			String val = row.getValue("profile_image");
			holder.thumb.setImageUrl(val);
			ViewBuilder.titleText(holder.nickname, row.getValue("nickname"));
			// A total of "250" becomes "250 " followed by the localized points word.
			String text = StringHelper.buildString(row.getValue("total"), " ", context.getString(R.string.points));			
			ViewBuilder.infoText(holder.total, text, true);
			holder.total.setTextSize(13);
			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
		}
		return rowView;
	}
	
	private View makeView(ViewGroup parent) {	
		View rowView = mInflater.inflate(R.layout.top_users_item_row, parent, false);
		
		holder = new ViewHolder();
		holder.nickname = (TextView) rowView.findViewById(R.id.nickname);
		holder.position = (TextView) rowView.findViewById(R.id.position);
		holder.total = (TextView) rowView.findViewById(R.id.total);
		holder.thumb = (ThreadedImageView) rowView.findViewById(R.id.thumb);
		holder.thumb.init(null, null, 50, 50);
		holder.thumb.setRoundedCorner(12f);
		holder.thumb.setChildImage(R.drawable.icon_overlay);
		holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		
		rowView.setTag(holder);
		
		return rowView;
	}
	
	/**
	 * With recycleAll, every cached row's thumbnail gets recycle(true). Otherwise only rows with a
	 * negative on-screen y get the no-argument recycle(). In both cases the whole cache is cleared
	 * afterwards and a garbage collection is requested.
	 */
	public void recycle(boolean recycleAll) {
		int cnt = views.size();
		for (int i=0; i<cnt; i++) {
            View view = views.get(views.keyAt(i));
            int loc[] = new int[2];
            view.getLocationOnScreen(loc);
            
            if (recycleAll || loc[1] < 0) {
                ViewHolder vh = (ViewHolder) view.getTag();
				if (recycleAll)
					vh.thumb.recycle(true);
				else
					vh.thumb.recycle();
                vh.thumb = null; 
            }

		}
		
		views.clear();
		System.gc();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow row = items.get(position);
		Intent intent = new Intent(context, UserProfile.class);
		// On Android, this flag allows the start to work even when context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.zalralor.application.userId", row.getValue("device_id"));
		context.startActivity(intent);
	}
	
	/**
	 * Copies the given rows into the adapter's existing list and then refreshes the list view.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView nickname;
		TextView position;
		TextView total;
		ThreadedImageView thumb;
		ImageView rightArrow;
	}
	
}
