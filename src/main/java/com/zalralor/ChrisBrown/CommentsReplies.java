/*
 * Shows one parent comment and a paged list of its replies, with flag and view actions on each
 * reply. getReplies fetches the current page on a worker thread into the shared replies list and
 * parentComment, then posts repliesReady or error to the handler to update views on the UI thread.
 * onScroll asks for the next page when the list end is reached, with isFetching and currPage
 * keeping one page request at a time. Viewing a reply opens another instance of this screen with
 * that reply as parent, and a posted reply reloads page 1 after one second.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentsReplies extends AbstractListActivity implements AdapterView.OnItemClickListener, OnUserActionCommentPost {
	/**
	 * Used both as item ids in onCreateContextMenu and as the switch cases in
	 * onContextItemSelected, so the two must stay equal.
	 */
	private static final int MENU_FLAG = 0;
	private static final int MENU_VIEW = 1;
	
	public static final String TAG = CommentsReplies.class.getName();
	
	private CommentsDataModel repliesModel;
	private UtilityBar headerBar;
	private ThreadedImageView avatarImageView;
	private ThreadedImageView thumbImageView;
	private TextView comment;
	private TextView nickname;
	private TextView timeago;
	private Button replyBtn;
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	
	private CommentsListAdapter repliesAdapter;
	
	/**
	 * rowsCount is the total reported by the server and caps paging in onScroll; currPage starts
	 * at 1 so the first fetch replaces the list.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	private int currPage = 1;
	private boolean isFetching = false;
	/**
	 * Becomes true after the first successful load, which stops the post-reply toast in
	 * checkForReplies from showing again.
	 */
	private boolean initialized = false;
	
	private String itemId;
	private String commentType;
	private String parentId;
	
	/**
	 * Grows across pages and is handed to the adapter as the same list object, so worker-thread
	 * changes appear once the adapter is given it again.
	 */
	private ArrayList<DataRow> replies = new ArrayList<DataRow>();
	private HashMap<String, Object> parentComment = new HashMap<String, Object>();
	
	/**
	 * Passed to the reply button in onCreate, so a click starts comment posting from the header
	 * bar.
	 */
	private Runnable postComment = new Runnable(){
		public void run(){
			headerBar.autoStartPostComment();
		}
	};
	
	/**
	 * Posted to the handler after a successful fetch, so every view change here runs on the UI
	 * thread.
	 */
	private Runnable repliesReady = new Runnable(){
		public void run(){

			String avatarUrl = (String) parentComment.get("profile_image");
			avatarImageView.setImageUrl(avatarUrl);
			
			String userId = (String) parentComment.get("device_id");
			String twitterProfileId = (String) parentComment.get("nickname");
			
			avatarImageView.setOnClickListener(new OnAvatarClickListener(context, userId, twitterProfileId));
			
			String thumbUrl = (String) parentComment.get("thumbnail");
			// With no thumbnail URL the view is removed from layout rather than left as an empty
			// box.
			if (!Utils.isEmpty(thumbUrl)){
				thumbImageView.setImageUrl(thumbUrl);	
				thumbImageView.setVisibility(View.VISIBLE);
			}else{
				thumbImageView.setVisibility(View.GONE);
			}
			
			ViewBuilder.bodyText(comment, (String)parentComment.get("body"));
			ViewBuilder.titleText(nickname, (String)parentComment.get("nickname"));
			ViewBuilder.timeAgoText(timeago, DateUtil.getTimeElapsed((String)parentComment.get("created")));
			
			// Cleared here and in error so that onScroll can start another fetch. Only onScroll
			// sets it to true.
			isFetching = false;
			repliesAdapter.setItems(replies, commentType);
			
			progress.setVisibility(View.GONE);
			
			rowsCount = repliesModel.getTotal();
			// Pages of 30, rounded up: 65 rows give 3 pages and 60 rows give 2. pageCount is at
			// least 1 even with no rows.
			pageCount = Math.max(1, (rowsCount + 29) / NUM_ROWS_PER_PAGE);
			
			// Runs before initialized is set, so the first load with replies still shows the
			// toast.
			checkForReplies();
			
			initialized = true;
		}
	};
	
	/**
	 * Posted when a fetch throws. Example: scrolling from page 2 raised currPage to 3; if that
	 * fails it goes back to 2.
	 */
	private Runnable error = new Runnable(){
		public void run(){
			// A failed scroll fetch is undone, so that the next scroll asks for that page again.
			if (isFetching) currPage--;
			isFetching = false;
			progress.setVisibility(View.GONE);
			checkForReplies();
		}
	};
	
	private Runnable commentFlagged = new Runnable(){
		public void run(){
			MoroToast.makeText(context, getString(R.string.comment_flagged), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
		}
	};
	
	private Runnable replyPosted = new Runnable(){
		public void run(){
			// Resets to page 1 so getReplies clears the list and shows the new reply with a fresh
			// first page.
			currPage = 1;
			getReplies();
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_replies);
        // The thread id becomes the parent whose replies are listed; showComments sets these same
        // keys when opening a reply.
        itemId = extras.getString("com.zalralor.application.itemId");
        parentId = extras.getString("com.zalralor.application.thisId");
		commentType = extras.getString("com.zalralor.application.commentType");
		
		// With no type given, the screen falls back to the fanwall comments.
		if (Utils.isEmpty(commentType)){
			commentType = "fanwall";
		}
        
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground(); 
		
		ViewBuilder.windowBackground(findViewById(R.id.header));
        
        LinearLayout headerDivider = (LinearLayout) findViewById(R.id.header_divider);
        headerDivider.setBackgroundDrawable(listDivider);
        
        avatarImageView = (ThreadedImageView) findViewById(R.id.avatar);
        avatarImageView.init(null, null, 50, 50);
        avatarImageView.setRoundedCorner(12);
        avatarImageView.setChildImage(R.drawable.icon_overlay);
        
        thumbImageView = (ThreadedImageView) findViewById(R.id.thumbnail);
        thumbImageView.init(3, Color.WHITE, 80, 80);
        
        comment = (TextView) findViewById(R.id.comment);
        nickname = (TextView) findViewById(R.id.nickname);
        timeago = (TextView) findViewById(R.id.timeago);
        replyBtn = (Button) findViewById(R.id.reply_btn);
        replyBtn = ViewBuilder.button(replyBtn, getString(R.string.post_reply), postComment);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        
        repliesAdapter = new CommentsListAdapter(context);
        repliesAdapter.setListHasBackground(hasCustomBgImage());        
        ListView lv = getListView();
        lv = ViewBuilder.listView(lv, repliesAdapter, this);        
		// Long-pressing a reply then opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setCommentButton(true);
		headerBar.setCommentPostingListener(this);
		headerBar.setHeaderTitle(getString(R.string.replies));
		// Gives the header bar the type, item and parent ids, so a post made from it belongs to
		// this thread.
		headerBar.configure(commentType, itemId, parentId);
		
        // First load of page 1; the progress view stays visible until repliesReady or error hides
        // it.
        getReplies();
    }
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getCommentsBackgroundUrl();
	}
	
	private void getReplies(){
		progress.setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable(){
			
			public void run(){
				// The comment type is lowercased before it is put into the URL.
				String url = confMan.getCommentsUrl(commentType.toLowerCase(), itemId, parentId, currPage);
				try {
					// Any exception while building the model or reading its rows posts error
					// instead of repliesReady.
					repliesModel = new CommentsDataModel(url, CommentsReplies.this);
					// Page 1 replaces the list; later pages are appended to it.
					if (currPage == 1) replies.clear();
					replies.addAll(repliesModel.getCommentsDataRows());
					parentComment = repliesModel.getComment();
			        handler.post(repliesReady);
				} catch (Exception e) {
					handler.post(error);
				}			
			}
		}, StringHelper.buildString(TAG, "->", "getReplies()")).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null){
			mediaPlayer.reattach();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True once the last visible position reaches the end of the loaded rows.
		if (firstVisibleItem + visibleItemCount >= totalItemCount){        	
			// Stops paging once the loaded rows go past the server total.
			if (totalItemCount <= rowsCount){
				// Example: with pageCount 3 a scroll on page 3 fetches nothing, and a second
				// scroll during a fetch is ignored.
				if (currPage < pageCount && !isFetching){
					// A page of -1 never starts a fetch.
					if (currPage != -1){
						isFetching = true;
						currPage++;
						getReplies();
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showComments(position);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.actions));
		menu.add(0, MENU_FLAG, 0, getString(R.string.flag_button_text));
		menu.add(0, MENU_VIEW, 1, getString(R.string.view));
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		switch (aItem.getItemId()) {
			case MENU_FLAG:
				flagComment(info.position);
				break;
			case MENU_VIEW:
				showComments(info.position);
				break;
		}
		// Returning false leaves the menu event unconsumed here.
		return false;
	}
	
	/**
	 * Opens this same screen for the picked reply, with its id as the new parent and its item_id
	 * as the item.
	 */
	private void showComments(int position){
		DataRow row = replies.get(position); 
		Intent intent = new Intent(context, CommentsReplies.class);
		intent.putExtra("com.zalralor.application.commentType", commentType);
		intent.putExtra("com.zalralor.application.thisId", row.getValue("id"));
		intent.putExtra("com.zalralor.application.itemId", row.getValue("item_id"));
		startActivity(intent);
	}
	
	/**
	 * Sends a GET to the flag URL; the response is ignored and the flagged toast is posted once
	 * the call returns.
	 */
	private void flagComment(final int position){
		// The row is looked up when the menu item is picked, before a reload can change the list.
		final String id = replies.get(position).getValue("id");
		ThreadFactory.newThread(new Runnable(){
			public void run(){
				String url = confMan.getFlagCommentUrl(id);
				HttpClient httpClient = HttpClient.getInstance(context);
				
				httpClient.makeHttpGetRequestGetString(url);
				handler.post(commentFlagged);  
			}
		}, StringHelper.buildString(TAG, "->", "flagComment()")).start();
	}

	/**
	 * With replies present, the reply button is hidden and the header bar is left to post; with
	 * none, the button is shown. The toast appears only before the first successful load.
	 */
	private void checkForReplies(){
		if (!replies.isEmpty()){
			if (!initialized){
				Toast.makeText(context, getString(R.string.post_reply), Toast.LENGTH_SHORT).show();
			}
			replyBtn.setVisibility(View.GONE);
		}else{
			replyBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCommentPostedSuccessfully(String deviceId_, String guid, String parentId_, String commentType_) {
		// Waits 1000 ms before reloading page 1, then replyPosted refreshes the list.
		handler.postDelayed(replyPosted, 1000);
	}

}
