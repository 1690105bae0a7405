/*
 * Renders help rows as a 1-based line number beside each row's KEY_HELP_TEXT value, and recycles
 * row views through a ViewHolder kept in each view's tag. Callers replace the whole content with
 * setItems.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class QRHelpListAdapter extends AbstractListAdapter {

	public static final String TAG = QRHelpListAdapter.class.getName();
	
	public static final String KEY_HELP_TEXT  = "key_help_text";
	
	public QRHelpListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is given. Otherwise the holder stored
		// in the tag is reused, which skips the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.help_list_generic_row, parent, false);
			holder = new ViewHolder();
			holder.lineNum = (TextView) convertView.findViewById(R.id.help_line_number);
			holder.helpText = (TextView) convertView.findViewById(R.id.help_line_text);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		DataRow item = items.get(position);
		
		// Position 0 shows "1", so the numbering follows list order.
		ViewBuilder.rowNumberText(holder.lineNum, String.valueOf(position + 1));
		ViewBuilder.bodyTextLarge(holder.helpText, item.getValue(QRHelpListAdapter.KEY_HELP_TEXT));
		// Row styling depends on the position and on listHasBackground, which the owning activity
		// sets.
		ViewBuilder.listViewRow(convertView, position, listHasBackground, null, false);
		
		return convertView;
	}
	
	
	private class ViewHolder {
		TextView lineNum;
		TextView helpText;
		
	}

	//Replaces the current items and refreshes the list.
	public void setItems(ArrayList<DataRow>items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
}
