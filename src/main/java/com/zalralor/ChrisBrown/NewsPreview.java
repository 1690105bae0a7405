/*
 * Shows one news item in detail: it fetches the detail feed for the guid passed in the intent,
 * then fills the title, timestamp, comment row and both action bars, and loads the full post as
 * HTML in a WebView created in code. The Cache callbacks post newsReady or error to the handler,
 * and onDataReady picks the item out of the model by that guid first. The comment row and the
 * comment-posted callback both open Comments for this item. onDestroy destroys and nulls the
 * WebView, which newsReady checks before touching any view.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroWebViewClient;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;
import java.util.List;

public class NewsPreview extends AbstractActivity implements OnUserActionCommentPost {
	public static final String TAG = NewsPreview.class.getName();
	
	private DataRow item;
	private NewsDataModel dataModel;
	private MediaPlayerLayout mediaPlayer;
	private UtilityBar headerBar;
	private UtilityBar utilityBar;
	private WebView webView;
	private TextView title;
	private TextView timestamp;
	private ImageView commentIcon;
	private ImageView commentArrow;
	private TextView commentLabel;
	private TextView commentCount;
	private RelativeLayout commentWrapper;
	private RelativeLayout headerWrapper;
	private RelativeLayout progress;
	private RelativeLayout commentDividerTop;
	private RelativeLayout commentDividerBottom;
	
	private String newsType;
	private String guid;
	private String id;
	
	/**
	 * Stays "0" in this class and is passed to both bars' configure calls.
	 */
	private String parentId = "0";
	
	/**
	 * Set after the first media player reattach; onResume reattaches only once this is true.
	 */
	private boolean initialized;
	private boolean hasCustomBgImage;
	
	
	private Runnable newsReady = new Runnable() {
		public void run() {
			if (webView == null) return; // the screen was left and its WebView destroyed
			
			//set fields
    		newsType = item.getValue("type");
    		if (!Utils.isEmpty(newsType)) {
    			headerBar.setHeaderTitle(StringHelper.capitalize(newsType));
    		} else {
    			headerBar.setHeaderTitle("News");
    		}
    		id = item.getValue("id");
    		guid = item.getValue("guid");
    		String fullPost = item.getValue("fullpost");
    		String newsTitle = item.getValue("title");
    		String posted = "";
    		String val = item.getValue("pub_date");
    		if (!Utils.isEmpty(val)) {
    			// The text is built only when a publish date exists, so an undated item shows an
    			// empty timestamp.
    			posted = StringHelper.buildString(getString(R.string.posted), " ", 
												  DateUtil.getTimeElapsed(val));
    		}
    		
    		//style the view
    		ViewBuilder.viewListColorBackground(headerWrapper, 1, hasCustomBgImage);
    		
    		title.setText(newsTitle);
    		title.setTextColor(ThemeManager.getListTextColorTitle());
    		
    		ViewBuilder.infoText(timestamp, posted, true);
    		ViewBuilder.infoText(commentCount, item.getValue("total_comments"), true);
    		ViewBuilder.titleText(commentLabel, getString(R.string.comments));
    		commentIcon.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.comment_icon2x, false));
			List<View> selectables = new ArrayList<View>();
			selectables.add(commentLabel);
			selectables.add(commentCount);
			// commentListener is handed over here, so a tap on the comment row starts Comments
			// with this item's type, guid and id.
			ViewBuilder.viewListColorHighlight(commentWrapper, 0, hasCustomBgImage, 
							     commentListener, commentArrow, selectables);
			commentDividerTop.setBackgroundDrawable(listDivider);
			commentDividerBottom.setBackgroundDrawable(listDivider);
			
			ViewBuilder.viewListColorBackground(webView, 1, hasCustomBgImage);
			
			//build the web view
			String formattedContent = WebHelper.constructWebDetail(context, fullPost, 
															 	   confMan, 
															 	   "htmltemplates/news_detail.html");
			
			// The page is loaded only when the template produced content; otherwise the WebView is
			// still made visible but stays empty.
			if (!Utils.isEmpty(formattedContent)) {
				WebHelper.loadWebPage(webView, formattedContent);
			}
			
			//Set the WebView to be transparent
			webView.setBackgroundColor(Color.TRANSPARENT);

			//set up the header bar action buttons and sharing params
			utilityBar.removeAllViews();
			headerBar.setSharingParams(newsTitle, newsTitle, "like", "News");
			utilityBar.setSharingParams(newsTitle, newsTitle, "text/html", "News");
			
			headerBar.configure(newsType, guid, parentId);
			utilityBar.configure(newsType, guid, parentId);
			
			//Show the WebView
			handler.post(showWebView);
			
			//reattach the embedded media player on first load
			if (!initialized && mediaPlayer != null) {
				mediaPlayer.reattach();
				initialized = true;
			}
			
		} //end run()
	}; //end runnable
	
	
	/**
	 * id and guid are the values newsReady read from the item, so this runs correctly only after a
	 * delivery.
	 */
	private Runnable commentListener = new Runnable() {
		public void run() {
			Intent i = new Intent(context, Comments.class);
			i.putExtra("com.zalralor.application.commentType", newsType);
			i.putExtra("com.zalralor.application.displayHeader", true);		//accounts for the missing header in Comments
			
			i.putExtra("com.zalralor.application.guid", guid);
			i.putExtra("com.zalralor.application.id", id);
			
			startActivity(i);
		} //end run()
	}; //end runnable
	
	
	private Runnable showWebView = new Runnable() {
		public void run() {
			webView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	};
	
	
	/**
	 * Only the spinner is hidden; the WebView stays invisible after a failed fetch.
	 */
	private Runnable error = new Runnable() { public void run() {
		progress.setVisibility(View.GONE);
	} };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_preview);
		
		if (extras != null) {
    		newsType = extras.getString("com.zalralor.application.newsType");
    		guid = extras.getString("com.zalralor.application.guid");
    	} //end null check
		
		super.initBackground();
		
		ViewBuilder.windowBackground(findViewById(R.id.container));
		
		// Read once here and reused for every styling call in newsReady.
		hasCustomBgImage = hasCustomBgImage();
		
		// get all views from layout
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		title = (TextView) findViewById(R.id.title);
		timestamp = (TextView) findViewById(R.id.timestamp);
		headerWrapper = (RelativeLayout) findViewById(R.id.header_wrapper); 
		commentWrapper = (RelativeLayout) findViewById(R.id.comment_wrapper);
		commentDividerTop = (RelativeLayout) findViewById(R.id.comment_divider_top);
		commentDividerBottom = (RelativeLayout) findViewById(R.id.comment_divider_bottom);
		commentLabel = (TextView) findViewById(R.id.comment_label);
		commentCount = (TextView) findViewById(R.id.comment_count);
		commentIcon = (ImageView) findViewById(R.id.icon);
		commentArrow = (ImageView) findViewById(R.id.comment_arrow);
		
		

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.webview_container);
		// Built in code with JavaScript enabled and added to the container with full width and
		// wrapped height.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MoroWebViewClient());
		rl.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
												   			RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		// The header bar is a UtilityBar acting as a header with a like button; the bottom bar
		// gets share, comment and favorite buttons and reports posted comments back to this
		// activity.
		headerBar.setIsHeaderBar(true);
		headerBar.setLikeButton(true);
		headerBar.setController("NewsViewController");
		
		utilityBar = (UtilityBar) findViewById(R.id.utility_bar);
		utilityBar.setSharingButton(true);
		utilityBar.setCommentButton(true);
		utilityBar.setFavoriteButton(true);
		utilityBar.setCommentPostingListener(this);
		utilityBar.setController("NewsDetailViewController");
		
		getNews();
	} //end onCreate()
	
	
	private void getNews() {
		// The spinner stays until showWebView or error hides it.
		progress.setVisibility(View.VISIBLE);
		
		String url = confMan.getNewsDetailUrl(guid);
		
		// The false flag does not force a fresh fetch, so a cached detail feed may be used.
		Cache.getInstance().getFeed(url, context, false, "News", this);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// After this, a late newsReady returns early because webView is null.
		webView.destroy();
		webView = null;
	}

	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	
	@Override
	public void onDataReady(Object data) {
		dataModel = (NewsDataModel) data;
		// The guid from the intent selects the item that newsReady reads.
		item = dataModel.getData(guid);
		handler.post(newsReady);
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getNewsBackgroundUrl();
	}
	
	
	@Override
	protected void onResume() {
    	super.onResume();
    	if (initialized && mediaPlayer != null) {
    		mediaPlayer.reattach();
    	}
    }
	
	@Override
	 	public void onCommentPostedSuccessfully(String p_deviceId, String p_guid, String p_parentId,
												 String commentType) {
			// After the toast, Comments opens for the guid reported by the bar; unlike
			// commentListener no item id is sent.
			Toast.makeText(context, getText(R.string.comment_has_been_posted), Toast.LENGTH_SHORT).show();
			Intent i = new Intent(context, Comments.class);
			i.putExtra("com.zalralor.application.commentType", newsType);
	 		i.putExtra("com.zalralor.application.displayHeader", true);		//accounts for the missing header in Comments
	 		
	 		i.putExtra("com.zalralor.application.guid", p_guid);
	 		
	 		startActivity(i);
		}
}
