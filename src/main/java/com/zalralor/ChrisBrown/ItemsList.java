/*
 * Lists the items of one section. onCreate starts a feed request for the item type and category,
 * and the cache answers through onDataReady or onDataError. Each callback only posts a Runnable to
 * the handler, so the views change on the handler's thread. itemsReady copies the stored result
 * into the adapter, and tapping a row starts ItemsPreview with that row's guid, the item type and
 * this screen's title.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

/**
 * The items of a section (e.g. Speakers) as a list; a row opens its detail.
 */
public class ItemsList extends AbstractListActivity {

	public static final String TAG = ItemsList.class.getName();

	private ItemsListAdapter listAdapter;
	private RelativeLayout progress;
	/**
	 * Holds the feed result between onDataReady and the itemsReady runnable; the adapter keeps its
	 * own list, which is filled from this one.
	 */
	private ArrayList<DataRow> items;
	private String itemType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_empty_view);

		itemType = extras.getString("com.zalralor.application.itemType");
		title = Utils.getTitle(extras.getString("com.zalralor.application.controller"), context);

		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.configure(null, null, null);
		ViewBuilder.windowBackground(findViewById(R.id.content));
		findViewById(R.id.container).setVisibility(View.GONE);

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new ItemsListAdapter(context);
		ViewBuilder.listView(getListView(), listAdapter);

		// The progress overlay stays up until one of the two runnables hides it, so a failed
		// request also clears it, leaving no rows.
		progress.setVisibility(View.VISIBLE);
		// itemType must be a decimal string here, since parseInt accepts nothing else.
		String url = confMan.getItemsUrl(Integer.parseInt(itemType), categoryId);
		Cache.getInstance().getFeed(url, context, false, "Items", this, 60000L);
	}

	@Override
	public void onDataReady(Object data) {
		items = ((ItemsDataModel) data).getItems();
		// Only the field is set in the callback; the adapter is updated from the posted runnable.
		handler.post(itemsReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	private Runnable itemsReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	private class ItemsListAdapter extends AbstractListAdapter {

		public ItemsListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// A row is inflated only when no reused view is offered, and its image gets the
				// 50-by-50 size once, at that point; reused rows keep that setup and only receive
				// new content below.
				row = mInflater.inflate(R.layout.items_item_row, parent, false);
				((ThreadedImageView) row.findViewById(R.id.image)).init(null, null, 50, 50);
			}
			DataRow item = items.get(position);
			ThreadedImageView image = (ThreadedImageView) row.findViewById(R.id.image);
			image.setImageUrl(item.getValue("img"));
			ViewBuilder.titleText((TextView) row.findViewById(R.id.title), item.getValue("title"));
			ViewBuilder.infoText((TextView) row.findViewById(R.id.subtitle), item.getValue("subtext"));
			// The position is passed so that the row's styling can depend on where the row sits in
			// the list.
			ViewBuilder.listViewRow(row, position, listHasBackground, (ImageView) row.findViewById(R.id.right_arrow));
			return row;
		}

		public void setItems(ArrayList<DataRow> items) {
			// Clearing first makes each call replace the rows instead of appending, so a repeated
			// feed callback does not duplicate them.
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(context, ItemsPreview.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only the guid is passed, not the row, so the preview fetches the feed again and
			// finds the row itself.
			intent.putExtra("com.zalralor.application.guid", items.get(position).getValue("guid"));
			intent.putExtra("com.zalralor.application.itemType", itemType);
			intent.putExtra("com.zalralor.application.title", title);
			context.startActivity(intent);
		}
	}
}
