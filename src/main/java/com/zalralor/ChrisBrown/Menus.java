/*
 * Shows a menu in one of two modes, chosen by whether a guid extra arrives. Without a guid it
 * loads the top-level menu feed into a header image and a list of sections. With a guid it loads
 * that section's feed into a second adapter. Both modes store the model in onDataReady and post
 * menuReady, which picks its branch by the model's runtime type. Tapping a section starts this
 * activity again with the section's guid and title, so each level is a separate activity.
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
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusDataModel;
import com.zalralor.models.MenusSectionDataModel;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import java.util.List;

/**
 * The menu's sections under its header image. A section opens this screen again with the section's guid, which lists
 * that section's items; an item opens MenusItemPreview.
 */
public class Menus extends AbstractListActivity {

	public static final String TAG = Menus.class.getName();

	private UtilityBar headerBar;
	private ThreadedImageView header;
	private MenusListAdapter sectionsAdapter;
	private MenusSectionListAdapter itemsAdapter;
	/**
	 * Holds either a MenusDataModel or a section model, depending on which feed was requested;
	 * menuReady tells them apart with instanceof.
	 */
	private Object menu;

	private String sectionId;
	/**
	 * -1 is the value used when no index extra is given.
	 */
	private int activityIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories);

		// With no extras, both the title and sectionId stay null and the screen runs in top-level
		// mode.
		String title = null;
		if (extras != null) {
			sectionId = extras.getString("com.zalralor.application.guid");
			title = extras.getString("com.zalralor.application.title");
			activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
		}

		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		// The top level takes its title from the menus controller and the tab index; a section
		// uses the title passed in by the section tap.
		headerBar.setHeaderTitle(sectionId == null ? Utils.getTitle("MenusViewController", context, activityIndex) : title);
		headerBar.configure(null, null, null);

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		// The sections come with the menu's header; a section's items come alone.
		if (sectionId == null) {
			header = new ThreadedImageView(this);
			// Only the header's height is fixed, at 150; the other size arguments are left null.
			header.init(null, null, null, 150);
			sectionsAdapter = new MenusListAdapter(this);
			sectionsAdapter.setListHasBackground(hasCustomBgImage());
			// Only the sections list gets this activity as its click listener, so onItemClick
			// handles section taps only.
			ViewBuilder.listViewWithHeader(getListView(), sectionsAdapter, header, false).setOnItemClickListener(this);
			// An empty guid asks for the top-level menu; the section branch below passes its guid
			// and a different feed name.
			Cache.getInstance().getFeed(confMan.getMenusUrl(""), context, false, "Menus", this);
		} else {
			itemsAdapter = new MenusSectionListAdapter(context);
			itemsAdapter.setListHasBackground(hasCustomBgImage());
			ViewBuilder.listView(getListView(), itemsAdapter);
			Cache.getInstance().getFeed(confMan.getMenusUrl(sectionId), context, false, "MenusSection", this);
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		// Both modes use the "more" background URL.
		return confMan.getMoreBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data) {
		menu = data;
		handler.post(menuReady);
	}

	private Runnable menuReady = new Runnable() {
		public void run() {
			if (menu instanceof MenusDataModel) {
				// header and sectionsAdapter exist only in top-level mode and itemsAdapter only in
				// section mode, so this branch relies on the model type matching the mode that
				// requested it.
				header.setImageUrl(((MenusDataModel) menu).getMenuHeader());
				sectionsAdapter.setItems(((MenusDataModel) menu).getSections());
			} else {
				itemsAdapter.setItems((MenusSectionDataModel) menu);
			}
		}
	};

	/** A section's tap; the list's header counts in position, so the row comes from the list. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With the header at position 0, the first section is at position 1; reading the row from
		// the parent avoids the off-by-one that indexing the adapter's list by position would
		// give.
		DataRow section = (DataRow) parent.getItemAtPosition(position);
		Intent intent = new Intent(context, Menus.class);
		intent.putExtra("com.zalralor.application.guid", section.getValue("guid"));
		intent.putExtra("com.zalralor.application.title", section.getValue("title"));
		startActivity(intent);
	}

	private class MenusListAdapter extends AbstractListAdapter {

		public MenusListAdapter(Context context) {
			super(context);
		}

		public void setItems(List<DataRow> rows) {
			items.clear();
			items.addAll(rows);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is inflated fresh and convertView is not reused.
			View row = mInflater.inflate(R.layout.menus_list_row, parent, false);
			ViewBuilder.titleText((TextView) row.findViewById(R.id.title), items.get(position).getValue("title"));
			ViewBuilder.infoText((TextView) row.findViewById(R.id.subtitle), items.get(position).getValue("subtitle"));
			return ViewBuilder.listViewRow(row, position, listHasBackground, (ImageView) row.findViewById(R.id.right_arrow));
		}
	}
}
