/*
 * Shows the speaker items as a cover flow, with a gallery strip of group names that is visible
 * only when the feed has groups. onCreate builds both views and requests the item feed.
 * onDataReady stores the model and posts itemsReady, then groupsReady; these fill the adapters,
 * restore a retained selection or open an autostart detail, and hide the progress view. Selecting
 * a cover-flow item moves the gallery to that item's group, and clicking a gallery group jumps the
 * cover flow to the group's first item. Item clicks open ItemsPreview, and a context-menu request
 * opens ImagePreview for the selected image.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.coverflow.CoverAdapterView;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.framework.AbstractCoverflowActivity;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

public class Speakers extends AbstractCoverflowActivity {

	@SuppressWarnings("hiding")
	public static final String TAG = Speakers.class.getName();
	private CategoryGalleryAdapter galleryAdapter;
	private CoverFlowImageAdapter imageAdapter;
	private Gallery gallery;
	private ArrayList<String> groups;
	/**
	 * Index restored after a configuration change: a gallery position when groups existed,
	 * otherwise a cover-flow position. It is null on a fresh start.
	 */
	private Integer lastSelectedIdx;
	/**
	 * Set in onDataReady; it decides which view's position is retained and which runnable restores
	 * it.
	 */
	private boolean hasGroups;
	private ItemsDataModel dataModel;
	private int itemType;
	private String url;
	private String sectionTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.items);

		// Item type used in the feed URL and passed as a string to the detail and list activities.
		itemType = 5;

		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		imageAdapter = new CoverFlowImageAdapter(this, "img");
		coverFlow.setAdapter(imageAdapter);
		coverFlow.setCallbackDuringFling(false);
		coverFlow.setOnItemClickListener(new onItemsItemClickListener());
		coverFlow.setOnItemSelectedListener(new OnItemsItemSelectedListener());
		registerForContextMenu(coverFlow);
		
		title = (TextView) findViewById(R.id.title);
		ViewBuilder.coverFlowTitleText(title);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		gallery = (Gallery) findViewById(R.id.gallery);

		gallery.setBackgroundDrawable(ThemeManager.getWindowBackground());
		galleryAdapter = new CategoryGalleryAdapter(context);
		gallery.setAdapter(galleryAdapter);
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(new onGalleryItemClickListener());
		gallery.setAnimationCacheEnabled(false);
		lastSelectedIdx = (Integer) getLastNonConfigurationInstance();

		sectionTitle = confMan.getAppName();
		// Title choice: an activityIndex of 0 or more selects an indexed title, extras without one
		// keep the app name, and no extras at all uses the controller's default title.
		if (extras != null) {
			int activityIndex = extras.getInt("com.zalralor.application.activityIndex", -1);
			if (activityIndex > -1) {
				sectionTitle = Utils.getTitle("SpeakersViewController",
					context, activityIndex);
			}
		} else {
			sectionTitle = Utils.getTitle("SpeakersViewController", context);
		}
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setToggleButton(true);
		headerBar.setToggleCaption(getString(R.string.list));
		headerBar.setToggleListener(new OnToggleClickListener());
		headerBar.setController("SpeakersViewController");
		headerBar.setHeaderTitle(sectionTitle);
		headerBar.configure("Speakers", "0", "0");

		getItems();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// No menu is built; the request itself opens a preview of the selected item's image, using
		// the cover flow's selected item id as the index into items.
		Intent intent = new Intent(context, ImagePreview.class);
		intent.putExtra("com.zalralor.application.thumbnail", items.get((int) coverFlow.getSelectedItemId()).getValue("img"));
		intent.putExtra("com.zalralor.application.id", "");
		intent.putExtra("com.zalralor.application.title", sectionTitle);
		startActivity(intent);
	}

	private void getItems() {
		
		progress.setVisibility(View.VISIBLE);
		url = confMan.getItemsUrl(itemType, categoryId);
		// This activity is passed as the receiver, and onDataReady expects the result as an
		// ItemsDataModel.
		Cache.getInstance().getFeed(url, context, false, "Items", this, 60000L);
		
	}

	@Override
	protected String getImageKey() {
		return "img";
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		super.onRetainNonConfigurationInstance();
		// Example: with groups and the gallery on group 2, the value 2 is kept and later applied
		// by groupsReady; without groups the cover-flow position is kept and applied by
		// itemsReady.
		return hasGroups ? Integer.valueOf(gallery.getSelectedItemPosition()) : 
			Integer.valueOf(coverFlow.getSelectedItemPosition());
	}

	@Override
	public void onDataReady(Object data) {
		dataModel = (ItemsDataModel) data;
		items = dataModel.getItems();
		groups = dataModel.getGroups();
		// groups must be non-null here; an empty list hides the gallery and makes any retained
		// index a cover-flow index.
		hasGroups = !groups.isEmpty();
		preFetchImages();
		// itemsReady is posted first so the cover flow has its items before groupsReady's
		// synthetic gallery click selects one of them.
		handler.post(itemsReady);
		handler.post(groupsReady);
	}

	private Runnable itemsReady = new Runnable() {
		public void run() {
			imageAdapter.setItems(items);
			if (autostartDetailSectionId != null) {
				// -1 means the autostart id is not in this feed, so no detail opens; the id is
				// cleared either way so it fires only once.
				int position = dataModel.getPosition(autostartDetailSectionId);
				if (position != -1) {
					showDetail(position);
				}
				autostartDetailSectionId = null;
			} else if (!hasGroups && lastSelectedIdx != null) {
				// Applied only without groups, because with groups the retained index belongs to
				// the gallery and groupsReady applies it.
				coverFlow.setSelection(lastSelectedIdx);
			}
		}
	};

	private Runnable groupsReady = new Runnable() {

		@Override
		public void run() {
			if (hasGroups) {
				gallery.setVisibility(View.VISIBLE);
				
				if (lastSelectedIdx != null) {
					galleryAdapter.setItems(groups, lastSelectedIdx);
					gallery.setSelection(lastSelectedIdx, false);
					// Passing id 1 makes the listener look up the group's first item as the cover flow
					// index, as lastSelectedIdx is a gallery index.
					gallery.getOnItemClickListener().onItemClick(null, null, lastSelectedIdx, 1);
					// Cleared so a later data delivery starts from group 0 instead of repeating
					// the restore.
					lastSelectedIdx = null;
				}else{
					galleryAdapter.setItems(groups, 0);
				}
				
			} else {
				gallery.setVisibility(View.GONE);
			}

			// Progress is hidden only here, so it stays visible until both runnables have run.
			progress.setVisibility(View.GONE);
		}
	};

	private void showDetail(int position) {
		Intent intent = new Intent(context, ItemsPreview.class);
		intent.putExtra("com.zalralor.application.guid", items.get(position).getValue("guid"));
		intent.putExtra("com.zalralor.application.itemType", String.valueOf(itemType));
		intent.putExtra("com.zalralor.application.title", sectionTitle);
		startActivity(intent);
	}

	private class OnToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ItemsList.class);
			intent.putExtra("com.zalralor.application.section", "Speakers");
			intent.putExtra("com.zalralor.application.controller", "SpeakersViewController");
			intent.putExtra("com.zalralor.application.itemType", String.valueOf(itemType));
			startActivity(intent);
		}
	}

	private class OnItemsItemSelectedListener implements CoverAdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(final CoverAdapterView<?> parent, View view,
				int position, long id) {
			title.setText(items.get(position).getValue("title"));
			// Runs only with two or more groups; e.g. selecting item 7, which
			// getGroupPositionForItem maps to group 2, redraws the gallery with 2 highlighted and
			// scrolls it there.
			if (groups.size() > 1) {
				int galItemIndex = dataModel.getGroupPositionForItem(position);
				galleryAdapter.setItems(groups, galItemIndex);
				gallery.setSelection(galItemIndex);
			}
		}

		@Override
		public void onNothingSelected(CoverAdapterView<?> parent) {
		}
	}

	/**
	 * Opens the detail view for the clicked item.
	 * 
	 * @see com.zalralor.coverflow.CoverAdapterView.OnItemClickListener#onItemClick(com.zalralor.coverflow.CoverAdapterView,
	 *      android.view.View, int, long)
	 */
	private class onItemsItemClickListener implements CoverAdapterView.OnItemClickListener {
		@Override
		public void onItemClick(CoverAdapterView<?> parent, View view,
				final int position, long id) {
			showDetail(position);
		}
	}

	/**
	 * Handles both real gallery taps and the synthetic call made from groupsReady.
	 */
	private class onGalleryItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position >= 0) {
				int idx = position;
				try {
					// A positive id turns the gallery position into the index of that group's
					// first item; otherwise position is used unchanged as the cover-flow index.
					if (id > 0) {
						idx = dataModel.getFirstItemPositionForGroup(groups.get(position));
					}
					coverFlow.setSelection(idx, true);
					if (groups.size() > 1) {
						galleryAdapter.setItems(groups, position);
					}
				} catch (Exception e) {
					// An out-of-range group index or a failed lookup is only logged, and the click
					// has no effect.
					Logger.logd(TAG_, "An error occured trying to fetch coverlow item.");
				}
			}
		}
	}
}
