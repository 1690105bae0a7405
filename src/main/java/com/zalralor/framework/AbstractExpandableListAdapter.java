/*
 * Adapter for an expandable list. The groups list supplies the order and the titles, and the items
 * table maps each title to its child rows. setItems replaces both and notifies the list. Group
 * rows inflate a layout and add a bold title TextView built in code. When there are fewer than two
 * groups, the header row is collapsed to zero height and hidden. Child row views come from
 * subclasses, since getChildView is left abstract.
 */
package com.zalralor.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.ChrisBrown.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class AbstractExpandableListAdapter extends BaseExpandableListAdapter {
	
	protected ConfigurationManager confMan;
	protected ArrayList<String> groups;
	protected Hashtable<String, ArrayList<DataRow>> items;
	protected Context context;
	protected LayoutInflater mInflater;
	protected boolean listHasBackground;
	protected Drawable listGroupBackground;
	protected SparseArray<View> views;

	public AbstractExpandableListAdapter(Context context) {
		confMan = ConfigurationManager.getConfig(context);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Fetched once and shared by every inflated group row.
		listGroupBackground = ThemeManager.getSectionHeaderBackground();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every group title must have an entry in items. For groups ["A","B"], getChild(1,0)
		// returns items.get("B").get(0). When either collection is null, it returns null.
		return items != null && groups != null ? items.get(groups.get(groupPosition)).get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, which hasStableIds declares stable while the data stays unchanged.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items != null && groups != null ? items.get(groups.get(groupPosition)).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the Integer 0 rather than a title when no groups are set.
		return groups == null ? 0 : groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	public void setListHasBackground(boolean listHasBackground) {
		this.listHasBackground = listHasBackground;
	}

	private class ViewHolder {
		LinearLayout titleWrapper;
		TextView title;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflates once and caches child views in the tag, so recycled rows skip the lookups. A
		// header hidden for a single group has lost its title, so it is inflated anew.
		if (convertView == null || convertView.getVisibility() == View.GONE) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.expandable_list_group_item_row, parent, false);
			convertView.setBackgroundDrawable(listGroupBackground);
			convertView.setPadding(0, 0, 0, 0);
			
			holder.titleWrapper = (LinearLayout)convertView.findViewById(R.id.title_wrapper);
			holder.titleWrapper.setPadding(0, 0, 0, 0);

			// The title is created in code with fixed size, bold sans-serif and a 10-pixel left
			// margin, using the theme's navigation text color.
			holder.title = new TextView(context);
			holder.title.setTextSize(14);
			holder.title.setTextColor(ThemeManager.getNavigationTextColor());
			holder.title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			holder.title.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			llp.gravity = Gravity.CENTER_VERTICAL;
			llp.leftMargin = 10;
			holder.title.setLayoutParams(llp);
			holder.titleWrapper.addView(holder.title);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// The text is set before the hide check, so a reused visible row always shows the current
		// title.
		holder.title.setText(groups.get(groupPosition));
		// a single group needs no visible header
		if (getGroupCount() < 2) {
			// Zero height plus GONE removes the header's space. Clearing its children is why a
			// GONE row is re-inflated above.
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			lp.height = 0;
			convertView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
			((ViewGroup)convertView).removeAllViews();
			convertView.setPadding(0, 0, 0, 0);
			convertView.setVisibility(View.GONE);
		}
		return convertView ;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	public void setItems(ArrayList<String> groups, Hashtable<String, ArrayList<DataRow>> items) {
	    // Both collections are stored by reference before notifying, so later changes to them show
	    // up on the next refresh.
	    this.items = items;
	    this.groups = groups;
	    notifyDataSetChanged();
	  }
}
