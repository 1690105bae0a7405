package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MessagesDataModel;
import com.zalralor.views.ThreadedImageView;

/**
 * The adapter for the message list.
 */
public class MessageListAdapter extends AbstractListAdapter {
	/**
	 * Adapter shared by the top-level list and the replies screen. isReplies decides whether rows
	 * get a reply bubble and a click action.
	 */
	public final static String TAG = MessageListAdapter.class.getName();

	private String deviceId;
	
	private boolean isReplies;
	
	/** Class for holding the view for quick reference for each row. */
	private class ViewHolder {
		TextView nickname, created, postedBy, body;
		LinearLayout iconWrapper;
		LinearLayout textWrapper;
		ThreadedImageView senderIcon;
		RelativeLayout commentControl;
	}

	/**
	 * Class constructor.
	 * @param _context
	 */
	public MessageListAdapter(Context _context) {
		super(_context);

		TelephonyManager tManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		// Read once and passed as the deviceId extra to every screen opened from a row.
		// getDeviceId needs the READ_PHONE_STATE permission.
		deviceId = tManager.getDeviceId();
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
			row = mInflater.inflate(R.layout.messages_item_row, parent, false);

			// Create the ViewHolder class
			holder = new ViewHolder();

			holder.body = (TextView) row.findViewById(R.id.body);
			holder.nickname = (TextView) row.findViewById(R.id.nickname);
			holder.created = (TextView) row.findViewById(R.id.created);
			holder.senderIcon = (ThreadedImageView) row.findViewById(R.id.icon);
			// Size is set once at inflate. Image URL, corner and visibility are set on every bind.
			holder.senderIcon.init(null, null, 48, 48);

			holder.iconWrapper = (LinearLayout) row.findViewById(R.id.iconWrapper);
			holder.iconWrapper.setVisibility(View.VISIBLE);

			holder.textWrapper = (LinearLayout) row.findViewById(R.id.textWrapper);
			holder.textWrapper.setVisibility(View.VISIBLE);

			holder.postedBy = (TextView) row.findViewById(R.id.posted_by);
			holder.commentControl = (RelativeLayout) row.findViewById(R.id.comment_bubble_control);

			// Mark the ViewHolder to the row
			row.setTag(holder);
		}
		else {
			// Retrieve the ViewHolder from the row
			holder = (ViewHolder) row.getTag();
		}

		//Get the current RowData from items list
		DataRow dataRow = items.get(position);
		holder.postedBy.setTextColor(ThemeManager.getListTextColorBody());
		ViewBuilder.infoText(holder.nickname, dataRow.getValue("nickname"), true);
		ViewBuilder.timeAgoText(holder.created, DateUtil.getTimeElapsed(dataRow.getValue("created")));
		ViewBuilder.bodyText(holder.body, dataRow.getValue("body"));
		String picUrl = dataRow.getValue("profile_image");
		if (!Utils.isEmpty(picUrl)) {
			holder.senderIcon.setImageUrl(picUrl);
			holder.senderIcon.setRoundedCorner(7f);
			holder.senderIcon.setVisibility(View.VISIBLE);
			holder.iconWrapper.setVisibility(View.VISIBLE);
		} else {
			holder.senderIcon.setVisibility(View.GONE);
			holder.iconWrapper.setVisibility(View.GONE);
		}

		String replyCount = dataRow.getValue("reply_count");
		String parentId = dataRow.getValue("parent_id");
		String guid = dataRow.getValue("id");
		
		// Hide any reply button if this is the replies list for the parent message
		if (!isReplies) {
			// If there are replies show the comment balloon and make the row clickable
			if (!Utils.isEmpty(replyCount) && Integer.parseInt(replyCount) > 0 && parentId.equals("0") && !parentId.equals(guid)) {
				ViewBuilder.commentBubble(holder.commentControl, replyCount, new MessageBubbleRunnable(position)).setVisibility(View.VISIBLE);
				row.setOnClickListener(new OnMessageClickListener(position));
				// Otherwise a top-level message without replies opens the reply screen
			} else if (parentId.equals("0") && !parentId.equals(guid)) {
				String rowParentId = parentId;
				if (parentId.equals("0") && !parentId.equals(guid)) {
					rowParentId = guid;
				} 
				row.setOnClickListener(new OnMessageClickListener(position, rowParentId));
				ViewBuilder.commentBubble(holder.commentControl, replyCount, new MessageBubbleRunnable(position, rowParentId)).setVisibility(View.VISIBLE);
			} else { // any other row opens nothing, so a recycled row drops its listener and bubble
				row.setOnClickListener(null);
				holder.commentControl.setVisibility(View.GONE);
			}
		}
		ViewBuilder.listViewRow(row, position, listHasBackground, null);
		return row;
	}

	/** Used to set the items in the list. */
	public void setItems(MessagesDataModel data) {
		items.clear();
		items.addAll(data.getMessages());
		notifyDataSetChanged();
	}
	
	/** Runnable to show/reply a message. */
	private class MessageBubbleRunnable implements Runnable {
		private String guid;
		private int position;
		
		public MessageBubbleRunnable(int _position, String _guid) {
			position = _position;
			guid = _guid;
		}
		
		public MessageBubbleRunnable(int _position) {
			position = _position;
		}
		
		@Override
		public void run() {
			if (Utils.isEmpty(guid)) {
				showMessages(position);
			} else {
				postMessages(position, guid);
			}
		}
	}
	
	/** Listener triggered after clicking the message. */
	private class OnMessageClickListener implements View.OnClickListener {
		private int position;
		private String guid;

		public OnMessageClickListener(int _position, String _guid) {
			position = _position;
			guid = _guid;
		}
		
		public OnMessageClickListener(int _position) {
			position = _position;
		}
		
		@Override
		public void onClick(View v) {
			if (Utils.isEmpty(guid)) {
				showMessages(position);
			} else {
				postMessages(position, guid);
			}
		}
	}

	/**
	 * Show the replies of the conversation in the MessageReplies activity.
	 * @param position The position of the item that has been clicked on the list
	 */
	private void showMessages(int position) {
		// position indexes items, so it must come from the list as currently bound.
		DataRow dataRow = items.get(position);

		String guid = dataRow.getValue("id");
		String userGuid = dataRow.getValue("from_device_id");
		// A row without an id opens nothing.
		if (!Utils.isEmpty(guid)) {
			Intent intent = new Intent(context, MessageReplies.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.zalralor.application.deviceId", deviceId);
			// The row's own id is sent as parentId so MessageReplies fetches this thread.
			intent.putExtra("com.zalralor.application.parentId", guid);
			intent.putExtra("com.zalralor.application.userId", userGuid);
			context.startActivity(intent);
		}

	}
	
	/**
	 * Open the DirectMessaging activity to reply to the conversation.
	 * @param position The position of the item that has been clicked on the list
	 */
	private void postMessages(int position, String guid) {
		// guid is the parent id the new message is posted under, not the id of this row.
		DataRow dataRow = items.get(position);

		String userGuid = dataRow.getValue("from_device_id");
		Intent intent = new Intent(context, DirectMessaging.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.zalralor.application.deviceId", deviceId);
		intent.putExtra("com.zalralor.application.userId", userGuid);
		intent.putExtra("com.zalralor.application.parentId", guid);
		context.startActivity(intent);
	}

	/**
	 * Must be set before items are bound. When true, getView sets up no bubble and no click
	 * listener.
	 */
	public void setIsReplies(boolean isReplies) {
		this.isReplies = isReplies;
	}
}
