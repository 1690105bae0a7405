/*
 * Adapter for a horizontal gallery of text tabs. setItems swaps in a list of labels and the
 * highlighted index, then notifies the gallery. getView builds or reuses a plain TextView and
 * restyles it for the current label and highlight state.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;

import java.util.ArrayList;

/**
 * Gallery of category labels (albums, groups), one text tab each, with the selected one
 * highlighted. Item ids are positions.
 */
public class CategoryGalleryAdapter extends BaseAdapter {
	public static final String TAG = CategoryGalleryAdapter.class.getName();
	
	private Context           context;
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * No bounds check is made: an index outside the list simply highlights no tab.
	 */
	private int               selectedIndex;
	
	public CategoryGalleryAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Shows labels with the one at selectedIndex highlighted.
	 */
	public void setItems(ArrayList<String> labels, int selectedIndex) {
		// The caller's list is kept by reference rather than copied, so later changes to it show
		// up on the next redraw.
		items = labels;
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the label list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be one of the TextViews created below.
		TextView label = (TextView) convertView;
		if (label == null) {
			label = new TextView(context);
			label.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The padding values are raw pixels, not dp.
			label.setPadding(12, 6, 12, 6);
		}
		ViewBuilder.headerTitleText(label, items.get(position));
		// The background is set on every bind, so a recycled label drops a stale highlight.
		label.setBackgroundDrawable(ThemeManager.getGalleryTabBackground(position == selectedIndex));
		return label;
	}
}
