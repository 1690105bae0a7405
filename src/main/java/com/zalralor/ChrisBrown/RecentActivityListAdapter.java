/*
 * Turns recent-activity item maps into list rows. Rows are cached per position in the views
 * SparseArray rather than reused through convertView, and each row is built only once. When the
 * cache holds more than 10 rows, recycle(false) releases the images of rows above the top of the
 * screen and empties the cache, so later requests rebuild their rows. The single holder field
 * always points at the row that makeView inflated last, so getView must fill it straight after
 * inflating. setItems replaces the data, onItemClick opens the item's link, and buy buttons open
 * their action URL.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentActivityListAdapter extends AbstractListAdapterHashMap {
	public static final String TAG = RecentActivityListAdapter.class.getName();
	
	private ViewHolder holder;
	
	public RecentActivityListAdapter(Context context) {
		super(context);
		views = new SparseArray<View>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// With 11 cached rows, a row at y = -40 has its images released while a row at y = 200
		// keeps them. Both are still dropped from the cache, and the row at y = 200 is inflated
		// again the next time it is shown.
		if (views.size() > 10) {
			recycle(false);
		}
		v = views.get(position);
		if(v == null){
			
			// makeView replaces the shared holder, so every holder reference below points at this
			// new row.
			v = makeView(parent); // Inflate the layout
			views.put(position, v);
			
			HashMap<String, Object> item = items.get(position);
			
			// The summary
			String summary = (String)item.get("summary");
			ViewBuilder.bodyText(holder.summary, StringHelper.stripPresChars(summary));
			
			// Time ago
			String timeDt = (String)item.get("created");
			ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(timeDt));
			
			// Activity main icon
			String iconUrl = (String)item.get("@2x");
			// These strings go through Integer.parseInt whenever the icon URL is non-empty, so
			// they must be numeric in that case.
			String width = (String)item.get("width");
			String height = (String)item.get("height");
			
			// Creator - present for activity made by a user, absent for event activity
			HashMap<String, Object> creator = (HashMap<String, Object>)item.get("creator");
			// A user item shows the avatar in the avatar slot and the icon in the icon slot. An
			// event item with no creator puts its icon in the avatar slot and hides the icon,
			// nickname and message.
			if (creator != null) {
				String creatorname = (String)creator.get("name");
				ViewBuilder.titleText(holder.nickname, creatorname);
				
				String message = (String)item.get("message");
				ViewBuilder.bodyText(holder.message, message);
				
				String avatarUrl = (String)creator.get("@1x");
				if (!Utils.isEmpty(avatarUrl)) {	
					String avatarWidth = (String)creator.get("width");
					String avatarHeight = (String)creator.get("height");
					// The avatar's width and height must be numeric strings whenever avatar "@1x"
					// is non-empty.
					holder.avatar.init(null, null, Integer.parseInt(avatarWidth), Integer.parseInt(avatarHeight));
					holder.avatar.setRoundedCorner(12);
					holder.avatar.setChildImage(R.drawable.icon_overlay);
					holder.avatar.setImageUrl(avatarUrl);
					holder.avatar.setVisibility(View.VISIBLE);
				} else {
					holder.avatar.setVisibility(View.GONE);
				}
				
				if (!Utils.isEmpty(iconUrl)) {
					holder.icon.init(null, null, Integer.parseInt(width), Integer.parseInt(height));
					holder.icon.setImageUrl(iconUrl);
					holder.icon.setVisibility(View.VISIBLE);
				} else {
					holder.icon.setVisibility(View.GONE);
				}
				
				holder.nickname.setVisibility(View.VISIBLE);
				holder.message.setVisibility(View.VISIBLE);							
			} else {
				if (!Utils.isEmpty(iconUrl)) {
					// The item-level width and height size the avatar slot here.
					holder.avatar.init(null, null, Integer.parseInt(width), Integer.parseInt(height));
					holder.avatar.setImageUrl(iconUrl);
					holder.avatar.setVisibility(View.VISIBLE);
				} else {
					holder.avatar.setVisibility(View.GONE);
				}
				holder.icon.setVisibility(View.GONE);
				holder.nickname.setVisibility(View.GONE);
				holder.message.setVisibility(View.GONE);
			}
			
			// associated content
			HashMap<String, Object> associatedContent = (HashMap<String, Object>)item.get("associatedContent");
			if (associatedContent != null) {
				String attr = (String)associatedContent.get("attribution");
				if (!Utils.isEmpty(attr)) {
					ViewBuilder.titleText(holder.title, attr);
					holder.title.setVisibility(View.VISIBLE);
				} else {
					holder.title.setVisibility(View.GONE);
				}
				
				String titleText = (String)associatedContent.get("titleText");
				if (!Utils.isEmpty(titleText)) {
					ViewBuilder.subTitleText(holder.subTitle, titleText);
					holder.subTitle.setVisibility(View.VISIBLE);
				} else {
					holder.subTitle.setVisibility(View.GONE);	
				}
				
				String detailText = (String)associatedContent.get("detailText");
				if (!Utils.isEmpty(detailText)) {
					ViewBuilder.bodyText(holder.detail, detailText);
					holder.detail.setVisibility(View.VISIBLE);
				} else {
					holder.detail.setVisibility(View.GONE);	
				}
				
				String imageUrl = (String)associatedContent.get("@1x");
				if (!Utils.isEmpty(imageUrl)) {
					// These reuse the width and height locals, so the content image gets the sizes
					// from associatedContent, not from the item.
					width = (String)associatedContent.get("width");
					height = (String)associatedContent.get("height");
					holder.contentImage.init(null, null, Integer.parseInt(width), Integer.parseInt(height));
					float radii[]={7,0,0,7};
					holder.contentImage.setRoundedCornerRadii(radii);
					holder.contentImage.setImageUrl(imageUrl);
					holder.contentImage.setVisibility(View.VISIBLE);
				} else {
					holder.contentImage.setVisibility(View.GONE);					
				}
				
				String actionUrl = (String)associatedContent.get("actionUrl");				
				String actionTitle = (String)associatedContent.get("actionTitle");				
				// The button is shown only for a non-empty action URL that does not contain the
				// itms address checked here. Each click starts a LaunchActionHelper with that URL.
				if (!Utils.isEmpty(actionUrl) && !actionUrl.contains("itms://itunes.apple.com")) {
					holder.buyBtn.setVisibility(View.VISIBLE);
					ViewBuilder.button(holder.buyBtn, actionTitle, null);
					holder.buyBtn.setOnClickListener(new OnActionClickListener(actionUrl));
				} else {
					holder.buyBtn.setVisibility(View.GONE);
				}
				
				holder.associatedContent.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
				holder.associatedContent.setPadding(2, 3, 5, 2);
				holder.associatedContent.setVisibility(View.VISIBLE);
			} else {
				holder.associatedContent.setVisibility(View.GONE);
			}
			
			// comments bubble
			String commentsEnabled = (String)item.get("comments_enabled");
			// The bubble appears only when "comments_enabled" is exactly "1". Any other value, or
			// a missing one, hides it.
			if ("1".equals(commentsEnabled)) {
				holder.commentBubbleControl.setVisibility(View.VISIBLE);
				String count = (String)item.get("comments");
				
				ViewBuilder.commentBubble(holder.commentBubbleControl, count, null);
			} else {
				holder.commentBubbleControl.setVisibility(View.GONE);
			}
			
			// Row styling is applied only when the row is first built, because cached rows skip
			// this whole block.
			ViewBuilder.listViewRow(v, position, listHasBackground, null);
        } 

		return v;
	}
	
	/**
	 * Each call makes a new ViewHolder and stores it as the view's tag. recycle later reads that
	 * tag to reach the row's images.
	 */
	private View makeView(ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.recent_activity_item_row, parent, false);
		holder = new ViewHolder();
		
		holder.icon = (ThreadedImageView)convertView.findViewById(R.id.icon);
		holder.summary = (TextView) convertView.findViewById(R.id.summary);
		holder.timeago = (TextView) convertView.findViewById(R.id.timeago);
		
		holder.avatar = (ThreadedImageView)convertView.findViewById(R.id.avatar);
		holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
		holder.message = (TextView) convertView.findViewById(R.id.message);
		
		holder.associatedContent = (RelativeLayout)convertView.findViewById(R.id.associated_content);
		holder.contentImage = (ThreadedImageView)convertView.findViewById(R.id.content_image);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.subTitle = (TextView) convertView.findViewById(R.id.subtitle);
		holder.detail = (TextView) convertView.findViewById(R.id.detail);
		holder.commentBubbleControl = (RelativeLayout)convertView.findViewById(R.id.comment_bubble_control);
		
		holder.buyBtn = (TextView)convertView.findViewById(R.id.buy_btn);
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	private class ViewHolder {
		RelativeLayout associatedContent; //  associated content	
		ThreadedImageView avatar; // avatar
		ThreadedImageView icon; // activity main icon 
		TextView summary;
		TextView timeago;
		TextView buyBtn;
		RelativeLayout commentBubbleControl; // comment bubble object
		
		ThreadedImageView contentImage;
		TextView title;
		TextView subTitle;
		TextView detail;
		
		TextView nickname;
		TextView message;
	}	
	
	/**
	 * When recycleAll is false, only rows whose top lies above the screen (y < 0) have their
	 * images released. In both cases the whole cache is emptied afterwards, so every row is
	 * inflated again on its next getView.
	 */
	public void recycle(boolean recycleAll){
		
		int cnt = views.size();
		View v;
		
		for (int i=0; i<cnt; i++) {
			v = views.get(views.keyAt(i));
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			
			if(recycleAll || location[1]<0){
				ViewHolder vh = (ViewHolder)v.getTag();
				if (recycleAll) {
					vh.avatar.recycle(true);
					vh.icon.recycle(true);   // these images need a reload
					vh.contentImage.recycle(true);
				} else {
					vh.avatar.recycle();
					vh.icon.recycle();   // these images need a reload
					vh.contentImage.recycle();
				}				
			
				// Clearing the image references drops this holder's links to the released images.
				vh.avatar = null;
				vh.icon = null;
				vh.contentImage = null;
			}
		}
		views.clear();
		System.gc();
	}
	
	/**
	 * Only the data is replaced here, and the cached row views stay as they are.
	 * RecentActivityList therefore calls recycle(true) first on a refresh, so each position is
	 * rebuilt from the new items.
	 */
	public void setItems(ArrayList<HashMap<String, Object>> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	private class OnActionClickListener implements View.OnClickListener {

		private String actionUrl;
		
		public OnActionClickListener(String actionUrl) {
			this.actionUrl = actionUrl;			
		}
		
		@Override
		public void onClick(View v) {
			new LaunchActionHelper(context, actionUrl, "RecentActivity");
		}
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
	        HashMap<String, Object> item = items.get(position);
	        HashMap<String, Object> associatedContent = (HashMap<String, Object>)item.get("associatedContent");
	        HashMap<String, Object> creator = (HashMap<String, Object>)item.get("creator");
	        String url = "";
	        if (associatedContent != null) {
	        	url = (String)associatedContent.get("link");
	        } else if (creator != null) {
	        	url = (String)creator.get("linkURL");
	        }
	        
	        if (!Utils.isEmpty(url)) {
	        	new LaunchActionHelper(context, url, "RecentActivity");
	        }
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
	}
}
