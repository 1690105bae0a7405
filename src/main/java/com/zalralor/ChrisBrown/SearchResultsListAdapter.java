/*
 * Builds child rows for an expandable list of search results, each showing an image from the row's
 * imgurl, a body title and an icon chosen by the row's type. Each built row is cached in the views
 * map under the row's hashCode. Later calls return the cached row as it is, and the passed
 * convertView is never reused. The shared holder field is set by makeView and read right after it
 * in getChildView, so the two must run in that order. Once the cache holds more than ten views,
 * recycle frees the images of rows whose top lies above the screen and empties the whole cache.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

public class SearchResultsListAdapter extends AbstractExpandableListAdapter {

	public static final String TAG = SearchResultsListAdapter.class.getName();
	
	public SearchResultsListAdapter(Context context) {
		super(context);
		views = new SparseArray<View>();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		DataRow row = items.get(groups.get(groupPosition)).get(childPosition);

		// At eleven cached views the cache is emptied before this row is looked up, so the row is
		// rebuilt below.
		if(views.size()>10)
			recycle();

		View row_view = views.get(row.hashCode());
		if (row_view == null) {
			row_view = makeView(parent);

			// cache the built view per row
			views.put(row.hashCode(), row_view);
			
			//image
			holder.image.setImageUrl(row.getValue("imgurl"));

			//body
			ViewBuilder.titleText(holder.body, row.getValue("body"));
			
			// pick the icon for the result type
			String type = row.getValue("type");
			// Fallback icon for any type not listed below; for example "news" gives u_news, while
			// a type such as "events" keeps u_fanwall.
			int resourceId = R.drawable.u_fanwall;
			if(type.equals("music")){
				resourceId = R.drawable.u_music;
			} else if(type.equals("news")){
				resourceId = R.drawable.u_news;
			} else if(type.equals("photos")){
				resourceId = R.drawable.u_photos;
			} else if(type.equals("showphotos")){
				resourceId = R.drawable.u_showphotos;
			} else if(type.equals("shows")){
				resourceId = R.drawable.u_shows;
			} else if(type.equals("videos")){
				resourceId = R.drawable.u_videos;
			}
			
			//typeIcon
			holder.typeIcon.setImageResource(resourceId);

			//give all the view common backgrounds and borders
			ViewBuilder.listViewRow(row_view, childPosition, listHasBackground,
					null);
		}

		return row_view;
	}

	private ChildViewHolder holder;

	private class ChildViewHolder {
		ThreadedImageView image;
		TextView body;
		ImageView typeIcon;
	}

	@SuppressWarnings("deprecation")
	private View makeView(ViewGroup parent) {
		View row_view = mInflater.inflate(R.layout.search_results_item_row,
				parent, false);
		holder = new ChildViewHolder();
		holder.body = (TextView) row_view.findViewById(R.id.body);
		holder.image = (ThreadedImageView) row_view
				.findViewById(R.id.image);
		holder.image.init(null, null, 72, 72);
		holder.image.setRoundedCorner(7f);
		holder.typeIcon = (ImageView) row_view.findViewById(R.id.type);
		row_view.setTag(holder);
		return row_view;
	}

	private void recycle() {

		// recycle all the already generated views
		int cnt = views.size();
		for (int i = 0; i < cnt; i++) {
			View v = views.get(views.keyAt(i));
			int[] pos = new int[2];
			v.getLocationOnScreen(pos);
			// A negative y from getLocationOnScreen means the view's top is above the screen, and
			// only those views have their bitmaps released before the cache is cleared.
			if (pos[1] < 0) {
				ChildViewHolder vh = (ChildViewHolder) v.getTag();
				vh.image.recycle();
				vh.typeIcon.setImageBitmap(null);
				vh.image = null;
				vh.typeIcon = null;
			}
		}
		views.clear();
		System.gc();
	}

}
