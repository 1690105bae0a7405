/*
 * Shows the user's messages in a list screen. onCreate builds the header bar, the list backed by a
 * MessageListAdapter, and a themed empty view. Each onResume shows the progress spinner and asks
 * the shared Cache for the messages feed, passing this activity as the callback. The cache answers
 * through onDataReady or onDataError, which only post a Runnable to the handler, and the views are
 * changed inside that Runnable. messagesReady fills the list and hides both overlays, while error
 * hides the spinner and shows the empty view.
 */
package com.zalralor.ChrisBrown;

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
import com.zalralor.views.UtilityBar;

/**
 * This class shows the list of messages of the user.
 */
public class MessageList extends AbstractListActivity {
	public final static String TAG = MessageList.class.getName();
	
	private UtilityBar headerBar;
	
	private MessageListAdapter messageListAdapter;
	private MessagesDataModel messagesDataModel;
	
	private RelativeLayout progress;
	private RelativeLayout emptyView;
	
	/** Run if the data are ready. */
	private Runnable messagesReady = new Runnable() {
		@Override
		public void run() {
			// Replaces every row with the latest model; hiding the empty view here also clears it
			// after an earlier failed load.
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
		
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		title = getString(R.string.messages);
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.configure(null, null, null);
		
		messageListAdapter = new MessageListAdapter(context);
		// The adapter is told whether a custom background image is in use, so rows can be drawn to
		// suit it.
		messageListAdapter.setListHasBackground(hasCustomBgImage());
		
		ViewBuilder.listView(getListView(), messageListAdapter);
		
		emptyView = (RelativeLayout) findViewById(R.id.container);
		// Hidden at start; only the error runnable makes it visible.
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
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The feed is fetched on each resume rather than once in onCreate, so coming back from a
		// conversation or reply screen shows current messages.
		getMessages();
	}
	
	/** Retrieve all the messages. */
	private void getMessages() {
		progress.setVisibility(View.VISIBLE);
		// An empty parent id is passed here, while MessageReplies passes a conversation's id to
		// the same call.
		String messageUrl = confMan.getMessagesGetUrl("");
		Cache.getInstance().getFeed(messageUrl, context, true, "Messages", this);
	}
	
	/** Called when the messages feed could not be loaded. */
	@Override
	public void onDataError(Exception ex) {
		handler.post(error);
	}

	/** Called when the messages feed has been loaded. */
	@Override
	public void onDataReady(Object result) {
		// The cast assumes the cache returns a MessagesDataModel for this feed. The model goes
		// into a field because the posted runnable reads it later.
		messagesDataModel = (MessagesDataModel) result;
		handler.post(messagesReady);
	}
	
	/** Background image url for this screen. */
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
}
