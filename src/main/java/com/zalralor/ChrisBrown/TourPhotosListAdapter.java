package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapterHashtable;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Shows caption rows for a show; clicking any row opens Photos for showId.
 */
public class TourPhotosListAdapter extends AbstractListAdapterHashtable {
    public static final String TAG = TourPhotosListAdapter.class.getName();

	private String showId;
	
	public TourPhotosListAdapter(Context context, String showId) {
		super(context);
		this.showId = showId; 		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored.
		View v = mInflater.inflate(R.layout.action_row, parent, false);

		ActionRowViewHolder holder = new ActionRowViewHolder();
		v.setTag(holder); 

		holder.actionIcon = (ImageView) v.findViewById(R.id.action_icon);
		holder.actionText = (TextView) v.findViewById(R.id.action_text);
		holder.rightArrow = (ImageView) v.findViewById(R.id.right_arrow);
		holder.parentHasBackground = listHasBackground;

		ViewBuilder.actionRow(v, items.get(position).get("caption"), R.drawable.photo_icon_white2x, 1);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.actionIcon.getLayoutParams();
		// The icon is forced to 30 x 28; LayoutParams sizes are raw pixels, not dp.
		params.height = 28;
		params.width = 30;
		holder.actionIcon.setLayoutParams(params);
		
		return v;
	}

	/**
	 * The given rows are copied into items, replacing the previous contents.
	 */
	public void setItems( ArrayList<Hashtable<String,String>> items ) {
		this.items.clear();
		this.items.addAll(items);

		notifyDataSetChanged();	
	}
	
	/**
	 * Opens the photos of this show, whichever item has been clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Intent i = new Intent(this.context, Photos.class);
		// NEW_TASK is set because the start goes through the adapter's context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("com.zalralor.application.initiator", "TourPhotos");
		i.putExtra("com.zalralor.application.showId", showId);
		this.context.startActivity(i);
	}


}
