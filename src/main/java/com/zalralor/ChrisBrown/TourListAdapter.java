package com.zalralor.ChrisBrown;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Caches one built row per position in views, so a row is inflated and filled only the first time
 * its position is asked for.
 */
public class TourListAdapter extends AbstractListAdapter {
    public static final String TAG = TourListAdapter.class.getName();
	
	private GradientDrawable calendarBoxColor;
	private LayerDrawable calendarBoxOverlay;
	
	private ViewHolder holder;
	
	// Constructor	
	public TourListAdapter(Context context) {
	    super(context);
	    views = new SparseArray<View>();
	    
	    initDrawables();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Once both the cache and the list hold more than 20 entries, every cached row is dropped
		// and positions are rebuilt on demand.
		if(views.size() > 20 && items.size() > 20)recycle();

		// A cached row is returned as is; convertView is never reused.
		View v = views.get(position);

		if(v == null) {
			
			// makeView replaces the holder field, so the filling below always writes into this new
			// row.
			v = makeView(parent);
			
			views.put(position, v);
			DataRow row = items.get(position);
			
			String when = row.getValue("when");
			if(!Utils.isEmpty(when)) {
				// The first space-separated token goes to month and the second to day, e.g. "Mar
				// 14" gives "Mar" and "14"; further tokens are ignored.
				String[] split = when.split(" ");
				if( split.length >= 1 ) {
					ViewBuilder.infoText(holder.month, split[0]);				
				}
				if( split.length >= 2 ) {
					ViewBuilder.titleTextLarge(holder.day, split[1]);							
				}
			}

			// Only a non-empty state gets ", " added, e.g. "Austin, TX" or just "Austin".
			StringBuffer location = new StringBuffer(row.getValue("city"));
			String state = row.getValue("state");
			if(!Utils.isEmpty(state)) {   // show state if it exists
				location.append(", ").append(state);
			}
			
			ViewBuilder.titleText( holder.location, location.toString() );
			
			String venue = row.getValue("venue");
			if( !Utils.isEmpty(venue) ){
				ViewBuilder.infoText(holder.venue, venue );
				holder.venue.setVisibility(View.VISIBLE);
			} else {
				holder.venue.setVisibility(View.GONE);
			}

			
			// Two spaces separate the long date from the show time.
			StringBuffer longDateTime = new StringBuffer(row.getValue("longdate"));
			longDateTime.append("  ").append(row.getValue("showtime"));
			
			ViewBuilder.infoText( holder.longDate, longDateTime.toString() );
			
			ViewBuilder.listViewRow(v, position, listHasBackground, holder.arrow);
		}
	
		return v;
		
	} // getView()

	
    private View makeView(ViewGroup parent){
        View v = mInflater.inflate(R.layout.tour_item_row, parent, false);
        holder = new ViewHolder();

		holder.calendarBgOverlay = (ImageView) v.findViewById(R.id.calendar_background);
		holder.calendarBgOverlay.setBackgroundDrawable(calendarBoxOverlay);

		holder.calendarBgColor = (ImageView) v.findViewById(R.id.calendar_background_color);
		holder.calendarBgColor.setBackgroundDrawable(calendarBoxColor);
		
		holder.arrow = (ImageView) v.findViewById(R.id.right_arrow);
		
		holder.month = (TextView) v.findViewById(R.id.event_month);
		holder.day = (TextView) v.findViewById(R.id.event_day);
		holder.location = (TextView) v.findViewById(R.id.location);
		holder.venue = (TextView) v.findViewById(R.id.venue);
		holder.longDate = (TextView) v.findViewById(R.id.long_date);

		v.setTag(holder);

        return v;
    }
    
	/**
	 * Rows whose top edge is above the screen (y < 0) lose their calendar and arrow drawables
	 * before the whole cache is cleared.
	 */
	private void recycle() {
		
		View v;
		int cnt = views.size();		
		
		for( int i = 0; i < cnt; i++ ) {
			v = views.get(views.keyAt(i));
			
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			
			if(location[1] < 0) {
				ViewHolder vh = (ViewHolder) v.getTag();
				
				vh.calendarBgColor.setBackgroundDrawable(null);
				vh.calendarBgOverlay.setBackgroundDrawable(null);
				vh.calendarBgColor = null;
				vh.calendarBgOverlay = null;
				
				vh.arrow.setBackgroundDrawable(null);
				vh.arrow = null;
			}
		}
		
		views.clear();
		
		System.gc();

	}
	
	private class ViewHolder {
		
		ImageView calendarBgColor;
		ImageView calendarBgOverlay;
		
		ImageView arrow;
		
		TextView month;
		TextView day;
		TextView location;
		TextView venue;
		TextView longDate;
		
	}

	private void initDrawables() {
	    calendarBoxOverlay = ThemeManager.getCalendarBoxBackground();
	    calendarBoxColor = ThemeManager.getCalendarBoxBackgroundColor();
	}
	
	/**
	 * The given rows are copied into items, replacing the previous contents.
	 */
	public void setTours(ArrayList<DataRow> items) {
		this.items.clear();
		this.items.addAll( items );
	    notifyDataSetChanged();
	}

}
