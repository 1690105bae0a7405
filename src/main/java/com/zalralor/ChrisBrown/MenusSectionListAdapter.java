package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusSectionDataModel;
import com.zalralor.views.ThreadedImageView;

/**
 * List adapter for the rows of one menu section. Tapping a row opens MenusItemPreview for that
 * item.
 */
public class MenusSectionListAdapter extends AbstractListAdapter {
	
	
	 public static final String TAG = MenusSectionListAdapter.class.getName();
	
	 /** Class for holding the view for quick reference for each row. */
	 private class ViewHolder {
		 ThreadedImageView image;
		 TextView title;
		 TextView subtitle;
		 TextView price;
		 ImageView rightArrow;
	 }
	 
	 /**
	  * Class constructor
	  * @param _context
	  */
	 public MenusSectionListAdapter(Context _context) {
		 super(_context);
	 }
		

	 /**
	  * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	  */
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View row = convertView;
		 ViewHolder holder = null;

		 // If the row is added the first time
		 if (row == null) {
			 // Inflate the row layout
			 row = mInflater.inflate(R.layout.menus_section_row, parent, false);

			 // Create the ViewHolder class
			 holder = new ViewHolder();

			 // Retrieve the fields from the row layout file
			 holder.title = (TextView) row.findViewById(R.id.title);
			 holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
			 holder.price = (TextView) row.findViewById(R.id.price);
			 holder.image = (ThreadedImageView) row.findViewById(R.id.image);
			 // Scale type, size and corner radius are set once when the row is inflated, and
			 // reused rows keep them.
			 holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 holder.image.init(null, null, 50, 50);
			 holder.image.setRoundedCorner(5f);
			 
			 holder.rightArrow = (ImageView) row.findViewById(R.id.right_arrow);

			 // Mark the ViewHolder to the row
			 row.setTag(holder);
		 }
		 else {
			 // Retrieve the ViewHolder from the row
			 holder = (ViewHolder) row.getTag();
			 // Runs only for a reused row, before the new thumbnail URL is bound below.
			 holder.image.recycle();
		 }

		 //Get the current RowData from items list
		 DataRow dataRow = items.get(position);
		 
		String imageUrl = dataRow.getValue("thumbnail");
		// Each branch sets visibility explicitly because a reused row still carries the visibility
		// of the item it showed before.
		if (!Utils.isEmpty(imageUrl)) {
			holder.image.setImageUrl(imageUrl);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
		}
				
		ViewBuilder.titleText(holder.title, dataRow.getValue("name"));
		String caption = dataRow.getValue("caption");
		// As with the thumbnail, an empty caption hides the subtitle so a reused row never shows
		// an old caption.
		if (!Utils.isEmpty(caption)) {
			ViewBuilder.infoText(holder.subtitle, caption);
			holder.subtitle.setVisibility(View.VISIBLE);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}
		// The price is always shown and always bold, whatever the caption state.
		ViewBuilder.infoText(holder.price, Utils.getCurrencyDisplay(dataRow.getValue("price")));
		holder.price.setTypeface(Typeface.DEFAULT_BOLD);


		ViewBuilder.listViewRow(row, position, listHasBackground, holder.rightArrow);

		return row;
	}

	/** Used to set the items in the list. */
	public void setItems(MenusSectionDataModel data) {
		// Replaces the whole list rather than appending. notifyDataSetChanged must follow so the
		// list redraws.
		items.clear();
		items.addAll(data.getItems());

		notifyDataSetChanged();
	}
	
	/**
	  * @see com.zalralor.framework.AbstractListAdapter#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	  */
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showPreview(position);
	}
	 
	 
		/**
		 * Start the MenusItemPreview activity.
		 * @param position
		 */
		private void showPreview(int position) {
			DataRow dataRow = items.get(position);

			String guid = dataRow.getValue("guid");
			// Rows without a guid do nothing when tapped.
			if (!Utils.isEmpty(guid)) {
				Intent intent = new Intent(context, MenusItemPreview.class);
				// Android requires this flag when starting an activity from a context that is not
				// an Activity, such as the adapter's context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.zalralor.application.guid", guid);
				intent.putExtra("com.zalralor.application.title", dataRow.getValue("name"));
				context.startActivity(intent);
			}

		}


}
