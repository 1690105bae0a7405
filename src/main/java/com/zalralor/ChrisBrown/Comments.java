/*
 * Lists the comments for one commentType and guid, taken from the extras. getComments shows the
 * spinner and requests the feed from the cache. onDataReady and onDataError post runnables to the
 * handler that fill the list or just hide the spinner. A successful post, whether from this header
 * or forwarded by a parent screen, calls getComments again to reload.
 */
package com.zalralor.ChrisBrown;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.UtilityBar;

/**
 * The comments of one item, newest first. It is its own screen with a header bar to post from when
 * displayHeader is set, otherwise the body of a detail screen's tab. A row opens CommentsReplies.
 */
public class Comments extends AbstractListActivity implements OnUserActionCommentPost {
	public static final String TAG = Comments.class.getName();
	
	private CommentsListAdapter commentsAdapter;
	private CommentsDataModel commentsModel;
	private RelativeLayout progress;
	
	private String commentType;
	private String guid;
	
	/**
	 * Runs through the handler. It hands the rows and the comment type to the adapter, so taps can
	 * pass the type on, and then hides the spinner.
	 */
	private Runnable commentsReady = new Runnable() { public void run() {
		commentsAdapter.setItems(commentsModel.getCommentsDataRows(), commentType);
		progress.setVisibility(View.GONE);
	} };
	
	/**
	 * On failure the list keeps whatever it last showed; only the spinner goes away.
	 */
	private Runnable error = new Runnable() { public void run() {
		progress.setVisibility(View.GONE);
	} };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comments);
		
		// Extras are required here, and commentType must be non-null because getComments
		// lowercases it.
		commentType = extras.getString("com.zalralor.application.commentType");
		guid = extras.getString("com.zalralor.application.guid");
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		commentsAdapter = new CommentsListAdapter(context);
		commentsAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView(getListView(), commentsAdapter);
		
		// Inside a detail screen's tab the detail screen's own bars post the comments.
		UtilityBar headerBar = (UtilityBar) findViewById(R.id.header_bar);
		if (extras.getBoolean("com.zalralor.application.displayHeader")) {
			headerBar.setIsHeaderBar(true);
			headerBar.setCommentButton(true);
			headerBar.setCommentPostingListener(this);
			headerBar.setHeaderTitle(getString(R.string.comments));
			// Parent "0" makes comments posted from this header top-level ones.
			headerBar.configure(commentType, guid, "0");
		} else {
			headerBar.setVisibility(View.GONE);
		}
		
		getComments();
	}
	
	private void getComments() {
		progress.setVisibility(View.VISIBLE);
		// Always requests page 1 of the top-level ("0") comments for this item, with the type
		// lowercased.
		String url = confMan.getCommentsUrl(commentType.toLowerCase(), guid, "0", 1);
		Cache.getInstance().getFeed(url, context, true, "Comments", this);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getCommentsBackgroundUrl();
	}
	
	@Override
	public void onDataReady(Object data) {
		commentsModel = (CommentsDataModel) data;
		handler.post(commentsReady);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
		// The posted comment's arguments are ignored, and the whole first page is fetched again.
		getComments();
	}
}
