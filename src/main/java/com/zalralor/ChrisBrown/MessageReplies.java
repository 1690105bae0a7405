/*
 * Lists the replies of one conversation and lets the user add to it. onCreate reads the user id
 * and parent id from the launch extras, which MessageListAdapter.showMessages puts there. It then
 * sets up a header bar with a message button, the empty view, and a MessageListAdapter in reply
 * mode. Each onResume and each successful comment post fetch the feed for parentId through the
 * shared Cache. Its callbacks post messagesReady or error to the handler to update the views. The
 * message button opens DirectMessaging with the same ids.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MessagesDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.UtilityBar;

public class MessageReplies extends AbstractListActivity 
							implements OnUserActionCommentPost {

	public final static String TAG = MessageReplies.class.getName();
	
	private RelativeLayout progress;
	private RelativeLayout emptyView;
	private UtilityBar headerBar;
	
	private MessageListAdapter messageListAdapter;
	private MessagesDataModel messagesDataModel;
	private String userId;
	private String parentId;
	
	/** Run if the data are ready. */
	private Runnable messagesReady = new Runnable() {
		@Override
		public void run() {
			// Replaces all rows with the fresh model, so a reload after posting shows the new
			// reply, and clears any earlier error state.
			messageListAdapter.setItems(messagesDataModel);
			progress.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	};
	
	/** Run if an error occurred while retrieving data. */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_empty_view);
		
		// Both ids are read once here and reused by getMessages and by the header button's
		// listener.
		userId = extras.getString("com.zalralor.application.userId");
		parentId = extras.getString("com.zalralor.application.parentId");
		super.initBackground();
		
		title = getString(R.string.replies);
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.setMessageButton(true);
		headerBar.setMessageListener(new OnMessageClickListener());
		headerBar.configure(null, null, null);

		
		emptyView = (RelativeLayout) findViewById(R.id.container);
		emptyView.setVisibility(View.GONE);
		emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
		TextView emptyTitle = (TextView) findViewById(R.id.title);
		emptyTitle.setText(getString(R.string.no_messages));
		emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());

		TextView emptyBody = (TextView) findViewById(R.id.body);
		emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
		emptyBody.setText(getString(R.string.no_messages_body));
		
		TextView post = (TextView) findViewById(R.id.post_photo);
		post.setVisibility(View.GONE);
		
		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageResource(R.drawable.mailing);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		messageListAdapter = new MessageListAdapter(context);
		messageListAdapter.setListHasBackground(hasCustomBgImage());
		// Reply mode skips the whole bubble and click setup in MessageListAdapter.getView, so a
		// reply row opens nothing and shows no comment bubble.
		messageListAdapter.setIsReplies(true);
		
		ViewBuilder.listView(getListView(), messageListAdapter);
	}
	
	/** Retrieve all the messages tied to the given parentId. */
	private void getMessages() {
		progress.setVisibility(View.VISIBLE);
		// The feed is scoped to this conversation's parent id, where MessageList passes an empty
		// id.
		String messageUrl = confMan.getMessagesGetUrl(parentId);
		Cache.getInstance().getFeed(messageUrl, context, true, "Messages", this);
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getMessages();
	}
	
	/** Called when the messages feed could not be loaded. */
	@Override
	public void onDataError(Exception ex) {
		handler.post(error);
	}

	/** Called when the messages feed has been loaded. */
	@Override
	public void onDataReady(Object result) {
		messagesDataModel = (MessagesDataModel) result;
		handler.post(messagesReady);
	}
	/**
	 * @see com.zalralor.userActions.OnUserActionCommentPost#onCommentPostedSuccessfully(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onCommentPostedSuccessfully(String p_deviceId, String guid, String p_parentId, String commentType) {
		// Reloads the whole conversation from the feed instead of inserting the new comment, so
		// the ids passed in are not used.
		getMessages();
	}
	
	/** Background image url for this screen. */
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
	
	/** Listener opening the DirectMessaging activity. */
	private class OnMessageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// This goes through the activity's own startActivity, so no FLAG_ACTIVITY_NEW_TASK is
			// set as in MessageListAdapter. deviceId is not declared in this class and comes from
			// the superclass.
			Intent intent = new Intent(context, DirectMessaging.class);
			intent.putExtra("com.zalralor.application.deviceId", deviceId);
			intent.putExtra("com.zalralor.application.userId", userId);
			intent.putExtra("com.zalralor.application.parentId", parentId);
			startActivity(intent);
		}
		
	}
}
