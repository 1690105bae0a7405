package com.zalralor.ChrisBrown;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Custom expandable group on click. Always returns true, consuming the click so groups stay as they are.
 *
 */
public class OnDisabledExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {

	/**
	 * Returning true consumes the click, so the list neither expands nor collapses the group.
	 */
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}
}
