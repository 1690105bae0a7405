/*
 * Supplies at most two fixed rows for the description tab: a buy row first when a buy URL is set,
 * then the description text. Each row is built once and kept in a field, so getView ignores
 * convertView and returns the same view every time. Taps act only on the buy row, recognised by
 * its ActionRowViewHolder tag, and open the buy URL in a viewer when one is available.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.viewHolders.SingleTextViewHolder;

public class VideosPreviewDescriptionListAdapter extends AbstractListAdapter 
{
	public static final String TAG = VideosPreviewDescriptionListAdapter.class.getName();
	
	public static final int BUY_BUTTON_ROW = 0;
	public static final int DESCRIPTION_ROW = 1;
	
	private String descriptionVal;
	private String buyUrl;
	private int rowCnt;
	private View buyView;
	private View descView;

	
	public VideosPreviewDescriptionListAdapter(Context context) 
	{
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		View view;
		
		// Without a buy URL every position, including 0, maps to the description row, matching the
		// single row from getCount.
		if (position==BUY_BUTTON_ROW && !Utils.isEmpty(buyUrl))  
		{
			if(buyView == null)
				buyView = getBuyButtonRowView(parent, position);
			view = buyView;
		}
		else
		{
			if(descView == null)
				descView = getDescriptionRowView(parent, position);
			view = descView;
		}
		
		return view;
	}

	
	@Override
	public int getCount() 
	{
		// Both null gives no rows; otherwise one description row plus one when buyUrl is
		// non-empty, e.g. a description with buyUrl "" gives 1. A null description with a buy URL
		// still yields a description row.
		if (descriptionVal == null && buyUrl == null)
			return 0;
		
		rowCnt = 1;
		if (!Utils.isEmpty(buyUrl))
			rowCnt++;
		
		return rowCnt;
	}
	
	
	private View getDescriptionRowView(ViewGroup parent, int position) 
	{
		View rowView = mInflater.inflate(R.layout.simple_text_row, parent, false);
		SingleTextViewHolder holder = new SingleTextViewHolder();
		holder.description = (TextView)rowView.findViewById(R.id.text);
		ViewBuilder.bodyText(holder.description, descriptionVal);
		ViewBuilder.listViewRow(rowView, position, false, null, false);
		
		return rowView;
	}

	
	private View getBuyButtonRowView(ViewGroup parent, int position) 
	{
		View rowView = mInflater.inflate(R.layout.action_row, parent, false);
		ActionRowViewHolder holder = new ActionRowViewHolder();
		rowView.setTag(holder);
		
		holder.actionIcon = (ImageView)rowView.findViewById(R.id.action_icon);
		holder.actionText = (TextView)rowView.findViewById(R.id.action_text);
		holder.rightArrow = (ImageView)rowView.findViewById(R.id.right_arrow);
		
		ViewBuilder.actionRow(rowView, context.getString(R.string.BUY), R.drawable.buy_icon2x, position);

		RelativeLayout.LayoutParams params = 
			(RelativeLayout.LayoutParams)holder.actionIcon.getLayoutParams();
		// The icon size is forced to 35 by 25 after actionRow has set up the row.
		params.height = 25; params.width = 35;
		
		return rowView;
	}
	
		
	@Override
	public void onItemClick(AdapterView<?> av, View rowView, 
			int position, long id) 
	{
		Object obj = rowView.getTag();
		// Only the buy row carries an ActionRowViewHolder tag; the description row has none, so
		// its taps are ignored.
		if (!(obj instanceof ActionRowViewHolder))
			return;
			
		Uri uri = Uri.parse(buyUrl);
		if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) 
		{
			Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
			// Starting an activity from a context that is not an activity requires NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else
			Toast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT).show();
	}
	
	public void setDescription(String description)
	{
		descriptionVal = description;
	}
	
	public void setBuyUrl(String buyUrl)
	{
		this.buyUrl = buyUrl;
	}
}
