/*
 * List adapter for feature rows held as key/value maps. Rows are inflated and their image view is
 * set up once, then each bind sets the "img" and "title" values. A tap passes the row's "url" to
 * the launch helper under the "Features" section.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of featured content, each an image with its title; a tap follows the feature's link.
 */
public class FeaturesListAdapter extends AbstractListAdapterHashMap {

	public static final String TAG = FeaturesListAdapter.class.getName();

	public FeaturesListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = mInflater.inflate(R.layout.features_categories, parent, false);
			// Scale type and size are set only when the row is first inflated. Recycled rows keep
			// that setup.
			ThreadedImageView image = (ThreadedImageView) row.findViewById(R.id.feature_image);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.init(null, null, 300, 120);
		}
		HashMap<String, Object> item = items.get(position);
		((ThreadedImageView) row.findViewById(R.id.feature_image)).setImageUrl((String) item.get("img"));
		ViewBuilder.titleText((TextView) row.findViewById(R.id.feature_title), (String) item.get("title"));
		ViewBuilder.listViewRow(row, position, listHasBackground, null);
		return row;
	}

	/**
	 * The rows are copied into the adapter's own list, so later changes to the caller's list do
	 * not affect it.
	 */
	public void setItems(ArrayList<HashMap<String, Object>> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A new helper is built for each tap and not kept; the row's "url" and the section name go
		// to it.
		new LaunchActionHelper(context, (String) items.get(position).get("url"), "Features");
	}
}
