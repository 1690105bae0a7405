package com.zalralor.ChrisBrown;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Custom expandable group on click. Always returns false, leaving the click to the default group handling.
 *
 */
public class OnDisabledExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {

	/**
	 * Returning false leaves the click unconsumed, so the list still expands or collapses the
	 * group.
	 */
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}
}
