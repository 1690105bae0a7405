/*
 * Binds each tour row of the expandable list to its show time and city, reusing the convertView
 * when one is passed. A tapped row opens a TourPreview. Rows are looked up by group key and child
 * index in the inherited groups and items, so those must be set before the list asks for children
 * or receives clicks.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class SessionsExpandableListAdapter extends AbstractExpandableListAdapter implements ExpandableListView.OnChildClickListener {

	public static final String	TAG	= SessionsExpandableListAdapter.class.getName();

	public SessionsExpandableListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View row_view, ViewGroup parent) {
		if (row_view == null)
			row_view = mInflater.inflate(R.layout.sessions_item_row, parent, false);

		DataRow row = items.get(groups.get(groupPosition)).get(childPosition);

		// time
		TextView time = (TextView) row_view.findViewById(R.id.time);
		String timeStr = row.getValue("showtime");
		ViewBuilder.bodyText(time, timeStr);

		// info
		TextView body = (TextView) row_view.findViewById(R.id.body);
		String bodyStr = row.getValue("city");
		ViewBuilder.subTitleText(body, bodyStr).setTextSize(14);

		// give all the view common backgrounds and borders
		ViewBuilder.listViewRow(row_view, childPosition, listHasBackground, null);

		return row_view;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// on click
		showPreview(groupPosition, childPosition);

		// click handled
		return true;
	}

	private void showPreview(int groupPosition, int childPosition) {
		DataRow row = items.get(groups.get(groupPosition)).get(childPosition);
		Intent i = new Intent(context, TourPreview.class);
		// NEW_TASK is needed to start an activity from a context that is not an Activity. The
		// initiator extra passes Sessions.TAG, so TourPreview receives which screen opened it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("com.zalralor.application.guid", row.getValue("guid"));
		i.putExtra("com.zalralor.application.initiator", Sessions.TAG);
		context.startActivity(i);
	}

}
