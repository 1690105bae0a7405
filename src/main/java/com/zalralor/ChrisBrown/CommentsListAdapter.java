/*
 * List adapter for comment rows. Comments.setItems fills it together with the comment type.
 * getView binds each row through a view holder, and onItemClick opens the replies screen for the
 * tapped comment, using the stored type and the row's ids.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

/**
 * The rows of a comments list: avatar, body, who posted it and when. A tap opens the comment with
 * its replies.
 */
public class CommentsListAdapter extends AbstractListAdapter {
	public static final String TAG = CommentsListAdapter.class.getName();
	
	/**
	 * Null until setItems is first called, and sent as the type extra on every tap.
	 */
	private String commentType;
	
	/** Class for holding the view for quick reference for each row. */
	private class ViewHolder {
		ThreadedImageView avatar;
		TextView body, postedBy, nickname, created;
	}
	
	public CommentsListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row has its child views looked up once and stored in its tag. A recycled row reads
		// them back from the tag.
		View row = convertView;
		ViewHolder holder;
		
		if (row == null) {
			row = mInflater.inflate(R.layout.comment_item_row, parent, false);
			
			holder = new ViewHolder();
			holder.avatar = (ThreadedImageView) row.findViewById(R.id.comment_avatar);
			// The avatar is set up at 48 by 48 with rounded corners only when the row is first
			// inflated.
			holder.avatar.init(null, null, 48, 48);
			holder.avatar.setRoundedCorner(7F);
			holder.body = (TextView) row.findViewById(R.id.comment_body);
			holder.postedBy = (TextView) row.findViewById(R.id.comment_posted_by);
			holder.nickname = (TextView) row.findViewById(R.id.comment_posted_nickname);
			holder.created = (TextView) row.findViewById(R.id.comment_created_at);
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// Every field is bound again on each call, so a recycled row never shows the previous
		// item's data.
		DataRow dataRow = items.get(position);
		holder.avatar.setImageUrl(dataRow.getValue("profile_image"));
		ViewBuilder.bodyText(holder.body, dataRow.getValue("body"));
		ViewBuilder.infoText(holder.postedBy, context.getString(R.string.posted_by));
		ViewBuilder.infoText(holder.nickname, dataRow.getValue("nickname"), true);
		// The "created" value is turned into elapsed time before it is shown.
		ViewBuilder.timeAgoText(holder.created, DateUtil.getTimeElapsed(dataRow.getValue("created")));
		ViewBuilder.listViewRow(row, position, listHasBackground, null);
		
		return row;
	}
	
	/** Replaces the rows; commentType goes on to the replies screen. */
	public void setItems(ArrayList<DataRow> rows, String commentType) {
		this.commentType = commentType;
		items.clear();
		items.addAll(rows);
		notifyDataSetChanged();
	}
	
	/** context is the application context, so the replies screen starts in a new task. */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		DataRow row = items.get(position);
		Intent intent = new Intent(context, CommentsReplies.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.zalralor.application.commentType", commentType);
		// thisId is the tapped comment's own id, and itemId is the item that the comment belongs
		// to.
		intent.putExtra("com.zalralor.application.thisId", row.getValue("id"));
		intent.putExtra("com.zalralor.application.itemId", row.getValue("item_id"));
		context.startActivity(intent);
	}
}
