/*
 * Opens one level of a section's category tree. It reads the section and the parent id from the
 * extras, titles the header from the section map, and asks the cache for the categories feed for
 * that section and parent. When the feed arrives, onDataReady keeps the rows and posts
 * categoriesReady to the handler, which fills the adapter. A tap pushes either another instance of
 * this screen one level down or the section's own activity.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CategoriesDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.UtilityBar;

import java.util.List;

/**
 * Category tree of one section. tabType names the section as "Categories_<Activity>"; the list
 * shows the children of parentId ("0" is the root). A category with children opens the next
 * level, any other opens the section's activity with that category.
 */
public class Categories extends AbstractListActivity {

	public static final String TAG = Categories.class.getName();

	private static final String PREFIX = "Categories_";

	private UtilityBar headerBar;
	private CategoriesListAdapter listAdapter;
	private List<DataRow> categories;

	private String tabType;
	private String parentId;
	/**
	 * -1 means no index was given. The value is passed unchanged to every screen opened from this
	 * list.
	 */
	private int activityIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories);

		// Set before the extras are read, so a missing parentId extra leaves the root level.
		parentId = "0";
		if (extras != null) {
			tabType = extras.getString("com.zalralor.application.tabType");
			activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			if (extras.getString("com.zalralor.application.parentId") != null)
				parentId = extras.getString("com.zalralor.application.parentId");
		}

		// tabType is null when there are no extras, and the map lookup then also serves the title.
		String controller = confMan.getAndroidToIPhoneSectionMap().get(tabType);
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(Utils.getTitle(controller, context, activityIndex));
		headerBar.configure(null, null, null);

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		listAdapter = new CategoriesListAdapter(this);
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView(getListView(), listAdapter, this);

		// The URL uses the section name with the prefix removed, together with the current parent
		// id.
		String url = confMan.getCategoriesUrl(getSection(), parentId);
		Cache.getInstance().getFeed(url, context, false, "Categories", this);
	}

	/** The section's activity name, e.g. "News" for "Categories_News". */
	private String getSection() {
		// A null tabType gives "", which yields an empty section in the URL and in the class name
		// built on tap.
		return tabType == null ? "" : tabType.replace(PREFIX, "");
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data) {
		// Kept in a field so the posted runnable can read it later.
		categories = ((CategoriesDataModel) data).getCategories();
		handler.post(categoriesReady);
	}

	private Runnable categoriesReady = new Runnable() {
		public void run() {
			listAdapter.setItems(categories);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns the row at the tapped position of the list that setItems last filled.
		DataRow row = (DataRow) listAdapter.getItem(position);
		String children = row.getValue("children");
		Intent intent;
		try {
			// The "children" value decides the branch. For example, "3" opens this screen again
			// with the row's id as the parent, while "" or "0" counts as a leaf.
			if (!Utils.isEmpty(children) && !"0".equals(children)) {
				intent = new Intent(context, Categories.class);
				intent.putExtra("com.zalralor.application.tabType", tabType);
				intent.putExtra("com.zalralor.application.parentId", row.getValue("id"));
			} else {
				// The target class name is the package name, a dot and the section. With section
				// "News" it is "<package>.News". If no such class exists, the exception is logged
				// and nothing opens.
				intent = new Intent(context, Class.forName(StringHelper.buildString(getPackageName(), ".", getSection())));
				intent.putExtra("com.zalralor.application.categoryId", row.getValue("id"));
			}
			// Both branches carry the activity index on, so deeper levels and the leaf screen keep
			// the same title index.
			intent.putExtra("com.zalralor.application.activityIndex", activityIndex);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			Logger.loge(TAG, e.getMessage());
		}
	}

	private class CategoriesListAdapter extends AbstractListAdapter {

		public CategoriesListAdapter(Context context) {
			super(context);
		}

		public void setItems(List<DataRow> rows) {
			items.clear();
			items.addAll(rows);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View row = mInflater.inflate(R.layout.categories_item_row, parent, false);
			ViewBuilder.titleText((TextView) row.findViewById(R.id.title), items.get(position).getValue("title"));
			// The right arrow is passed so the row helper can style it along with the row.
			return ViewBuilder.listViewRow(row, position, listHasBackground, (ImageView) row.findViewById(R.id.right_arrow));
		}
	}
}
