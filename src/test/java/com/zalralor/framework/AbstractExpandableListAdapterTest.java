/*
 * Checks how the expandable-list adapter maps group and child positions onto the rows given to
 * setItems, and how its group header reacts to the number of groups. Each test builds a fresh
 * adapter through the helper below, feeds it a group-name list and a map of rows per group, then
 * reads children or group views back.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractExpandableListAdapterTest {

	/**
	 * Builds an adapter whose child views are null, since these tests only read child data and
	 * group headers.
	 */
	private static AbstractExpandableListAdapter adapter() {
		// The static application context is set before the adapter is built so that it is in place
		// for any code that reads it.
		AbstractHome.APPLICATION_CONTEXT = RuntimeEnvironment.getApplication();
		return new AbstractExpandableListAdapter(RuntimeEnvironment.getApplication()) {
			public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
				return null;
			}
		};
	}

	@Test
	public void childIsTheRowAtItsPositionInItsGroup() {
		DataRow first = new DataRow(), second = new DataRow(), other = new DataRow();
		Hashtable<String, ArrayList<DataRow>> items = new Hashtable<String, ArrayList<DataRow>>();
		items.put("News", new ArrayList<DataRow>(Arrays.asList(first, second)));
		items.put("Videos", new ArrayList<DataRow>(Arrays.asList(other)));
		AbstractExpandableListAdapter adapter = adapter();
		// The list fixes the group order; the Hashtable only supplies each group's rows by name.
		adapter.setItems(new ArrayList<String>(Arrays.asList("News", "Videos")), items);

		// Group 0 is "News" because it comes first in the list, so child 1 is the second News row.
		assertSame(second, adapter.getChild(0, 1));
		assertSame(other, adapter.getChild(1, 0));
		assertEquals(2, adapter.getChildrenCount(0));
	}

	@Test
	public void aSingleGroupShowsNoHeaderAndTwoThenShowTheirTitles() {
		Hashtable<String, ArrayList<DataRow>> items = new Hashtable<String, ArrayList<DataRow>>();
		items.put("News", new ArrayList<DataRow>(Arrays.asList(new DataRow())));
		AbstractExpandableListAdapter adapter = adapter();
		adapter.setItems(new ArrayList<String>(Arrays.asList("News")), items);

		FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());
		// A null convertView makes the adapter build a new header view.
		View header = adapter.getGroupView(0, true, null, list);

		// With one group the header is hidden.
		assertEquals(View.GONE, header.getVisibility());

		items.put("Videos", new ArrayList<DataRow>(Arrays.asList(new DataRow())));
		adapter.setItems(new ArrayList<String>(Arrays.asList("News", "Videos")), items);
		// Passing the hidden header back as convertView checks that reuse turns it visible again
		// once there are two groups.
		View again = adapter.getGroupView(0, true, header, list); // the list hands the hidden header back

		assertEquals(View.VISIBLE, again.getVisibility());
		// The group title is the first child of the title_wrapper view.
		assertEquals("News", ((TextView) ((ViewGroup) again.findViewById(R.id.title_wrapper)).getChildAt(0)).getText().toString());
	}
}
