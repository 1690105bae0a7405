/*
 * Shows one video's detail screen: a header image with stats, a header bar and a utility bar, and
 * tabs for comments and description. onCreate binds the holder to views in this layout and
 * requests the detail feed; onDataReady and onDataError then post detailsReady or error through
 * the inherited handler. detailsReady needs item to be set and first merges the saved unlock map
 * via checkForQrUnlock, then makes a tap on the image either open the QR screen for a locked video
 * or play it. Playback uses the dedicated player when a token and video id exist, otherwise an
 * external viewer, and then pauses streaming music and logs the play on a background thread.
 */
package com.zalralor.ChrisBrown;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.VideosDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

public class VideosPreview extends AbstractTabActivity implements OnUserActionCommentPost
{	
	public static final String TAG = VideosPreview.class.getName();

	/**
	 * Only parentId starts with a value, "0"; the other four stay null until set from extras or
	 * from the loaded item.
	 */
	private String description,guid,initiator,buyUrl,parentId = "0";
	private VideosDataModel dataModel;
	private RelativeLayout progress;
	private UtilityBar headerBar, utilityBar;
	/**
	 * One holder bound to this activity's own layout views for its whole life, filled in onCreate.
	 */
	private EnhancedMediaViewHolder vh = new EnhancedMediaViewHolder();
	private DataRow item;
	/**
	 * Lock states per video id, loaded or created by checkForQrUnlock; getVideoState reads it, so
	 * that check must run first.
	 */
	private VideosListAdapterAbstract.VideosLockModel lockModel;
	
	//data retriever handlers
	private Runnable error = new Runnable()
	{
		// Hides only the spinner; the title stays hidden and no tabs are created.
		public void run()
		{
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable detailsReady = new Runnable()
	{
		public void run()
		{
			// Must come before getVideoState, which reads lockModel.
			checkForQrUnlock();
			if (getVideoState() == 1){
				vh.mediaImage.setChildImage(R.drawable.lock_icon);
				vh.mediaImage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						launchQR();
					}
				});
			}
			else
				vh.mediaImage.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v)
					{
						playVideo();
					}
				});
				
			description = item.getValue("description");
			buyUrl = item.getValue("buy_url");
			// Runs after description and buyUrl are read, because createTabs passes both on to the
			// description tab.
			createTabs();
			
			String videoTitle = item.getValue("title");
			String avatarUrl = item.getValue("fullsize");
			String playCnt = item.getValue("plays");
			String likeCnt = item.getValue("likes");
			String commentCnt = item.getValue("total_comments");
			
			// The same view as vh.mediaImage, looked up again by id.
			ThreadedImageView avatar = (ThreadedImageView)findViewById(R.id.media_image); 
			avatar.setImageUrl(avatarUrl);
			vh.avatarGloss.setVisibility(View.VISIBLE);

			vh.title.setText(videoTitle);
			vh.titleWrapper.setVisibility(View.VISIBLE);
			
			vh.playCountTxt.setText(playCnt);
			vh.likeCountTxt.setText(likeCnt);
			vh.commentCountTxt.setText(commentCnt);
			
			headerBar.setSharingParams(videoTitle, videoTitle, "like", "Videos");
			utilityBar.setSharingParams(videoTitle, videoTitle, "text/html", "Videos");

			
			progress.setVisibility(View.GONE);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videos_preview);
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initTabHost();
		// Tab index kept across a configuration change, or null on a fresh start, which createTabs
		// treats as tab 0.
		lastSelectedIdx = (Integer)getLastNonConfigurationInstance();
		
		vh.titleWrapper = (RelativeLayout)findViewById(R.id.title_wrapper);
		vh.titleWrapper.setBackgroundDrawable(ThemeManager.getTransparentTitleBackground());
		vh.titleWrapper.setVisibility(View.GONE);
		vh.title = (TextView)findViewById(R.id.title);

		vh.mediaImage = (ThreadedImageView)findViewById(R.id.media_image);
		vh.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		vh.mediaImage.setChildImageSize(50, 50);
		vh.mediaImage.setChildImage(R.drawable.play_circle_icon);
		
		// Header image height is 250 in portrait and 150 in landscape.
		int height = 250;
		if (Utils.isLandscapeMode(context))
			height = 150;
		
		vh.mediaImage.initFillHorizontal(null, null, height);
		vh.avatarGloss = (ImageView)findViewById(R.id.avatar_gloss);
		vh.avatarGloss.setBackgroundDrawable(getResources().getDrawable(R.drawable.diagonal_gloss));
		vh.avatarGloss.setVisibility(View.GONE);
		
		
		vh.statsContainer = (RelativeLayout)findViewById(R.id.stats_container);
		vh.statsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.stats_background2x));
		
		vh.playImage = (ImageView)findViewById(R.id.play_image);
		vh.playImage.setImageDrawable(getResources().getDrawable(R.drawable.stats_play_icon2x));
		vh.playCountTxt = (TextView)findViewById(R.id.play_count_text);
		vh.likeImage = (ImageView)findViewById(R.id.like_image);
		vh.likeImage.setImageDrawable(getResources().getDrawable(R.drawable.like_icon_gray2x));
		vh.likeCountTxt = (TextView)findViewById(R.id.like_count_text);
		vh.commentsImage = (ImageView)findViewById(R.id.comments_image);
		vh.commentsImage.setImageDrawable(getResources().getDrawable(R.drawable.comments_icon_gray2x));
		vh.commentCountTxt = (TextView)findViewById(R.id.comments_count_text);

		
		// guid selects the video and its comments; an initiator of "unlock" is handled in
		// checkForQrUnlock.
		guid = extras.getString("com.zalralor.application.guid");
		initiator = extras.getString("com.zalralor.application.initiator");

		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setLikeButton(true);
		headerBar.setController("VideosViewController");
		headerBar.setHeaderTitle(getString(R.string.videos));
		headerBar.configure(confMan.getCommentType("video"), guid, parentId);
		if(Utils.isLandscapeMode(context))
			headerBar.setVisibility(View.GONE);
		utilityBar = (UtilityBar) findViewById(R.id.utility_bar);
		utilityBar.setCommentButton(true);
		utilityBar.setSharingButton(true);
		utilityBar.setFavoriteButton(true);
		utilityBar.setCommentPostingListener(this);
		utilityBar.setController("VideoDetailViewController");
		utilityBar.configure(confMan.getCommentType("video"), guid, parentId);
		

		getVideoDetail();
		
	}
		
	/**
	 * Loads the saved lock map from a file named by the band id plus a fixed suffix, or starts an
	 * empty one. When the screen was opened with initiator "unlock" and this video has no entry
	 * yet, it is stored as 2 and the map is written back; an existing entry, even 1, is kept.
	 * Long.parseLong throws if the item id is not numeric.
	 */
	private void checkForQrUnlock()
	{
		StringBuffer sb = new StringBuffer(confMan.getBandId()).append("vlf237459283");
		Object file = FileSystemAccessor.getInstance().getReadFileToObject(context, sb.toString());
		if (file != null)
			lockModel = (VideosListAdapterAbstract.VideosLockModel)file;
		else
			lockModel = new VideosListAdapterAbstract.VideosLockModel();

		if (!Utils.isEmpty(initiator) && initiator.equals("unlock"))
		{
			if (!Utils.isEmpty(guid) && !lockModel.videosMap.containsKey(Long.parseLong(item.getValue("id")))){
				lockModel.videosMap.put(Long.parseLong(item.getValue("id")), 2);
				FileSystemAccessor.getInstance().putObjectToFile(context, sb.toString(), lockModel);
			}
		}
	}
	
	//get inner data from server
	private void getVideoDetail()
	{
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getVideosDetailUrl(guid);
		// The result comes back through onDataReady or onDataError on this activity.
		Cache.getInstance().getFeed(url, context, false, "Videos", this);
	}
	
	@Override
	public void onDataReady(Object data)
	{
		// A video missing from the model for this guid is handled like a load error.
		dataModel = (VideosDataModel)data;
		item = dataModel.getVideo(guid);
			
		if (item != null)
			handler.post(detailsReady);
		else
			handler.post(error);
	}
	
	@Override
	public void onDataError(Exception e)
	{
		handler.post(error);
	}
	
	
	/**
	 * Rebuilds both tabs from scratch, also after a comment is posted. A saved index is applied
	 * once and then dropped, so later rebuilds open on tab 0.
	 */
	private void createTabs()
	{
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();

		Intent intent = new Intent(context, Comments.class);
		intent.putExtra("com.zalralor.application.commentType", confMan.getCommentType("video"));
		intent.putExtra("com.zalralor.application.guid", guid);
		
		TabView tabView = new TabView(this);
		String caption = getString(R.string.comments);
		tabView.init(caption, 0);
		mTabHost.addTab(mTabHost.newTabSpec(caption)
				.setIndicator(tabView)
				.setContent(intent));
		
		Intent descIntent = new Intent(context, VideosPreviewDescription.class);
		
		// An empty description falls back to the video title.
		if (item != null && Utils.isEmpty(description))
			description = item.getValue("title");

		descIntent.putExtra("com.zalralor.application.description", description);
		descIntent.putExtra("com.zalralor.application.buyUrl", buyUrl);
		
		TabView descTabView = new TabView(this);
		caption = getString(R.string.description);
		descTabView.init(caption, 1);
		mTabHost.addTab(mTabHost.newTabSpec(caption)
				.setIndicator(descTabView)
				.setContent(descIntent));
		
		if(lastSelectedIdx != null)
		{
			mTabHost.setCurrentTab(lastSelectedIdx);
			lastSelectedIdx = null;
		}
		else
			mTabHost.setCurrentTab(0);
		
	}

	private void launchQR()
	{
		// A non-numeric id returns early, so the tap does nothing.
		Long id = null;
		try {
			id = Long.parseLong(item.getValue("id"));
		} catch (Exception e) {
			return;
		}
		
		Intent intent = new Intent(context, QRLaunch.class);
		intent.putExtra("com.zalralor.application.id", id);
		startActivity(intent);
	}
	
	private void playVideo()
	{
		String bcToken = item.getValue("bc_token");
		String bcVideoId = item.getValue("bc_video_id");
		String url = item.getValue("url");
		
		try {
			if (!Utils.isEmpty(bcToken) && !Utils.isEmpty(bcVideoId))
			{
				Intent intent = new Intent(context, BcPlayer.class);
				intent.putExtra("com.zalralor.application.videoId", Long.parseLong(bcVideoId));
				intent.putExtra("com.zalralor.application.APIToken", bcToken);
				startActivity(intent);
				pauseMusic();
				logVideoPlay();
			}
			else if (!Utils.isEmpty(url) && Utils.isIntentAvailable(context, Intent.ACTION_VIEW, Uri.parse(url)))
			{
				Intent videoPlayerIntent;
				if (url.contains("youtube") || 
						url.contains("dailymotion") || 
						url.contains("vimeo")){
					videoPlayerIntent = new Intent (Intent.ACTION_VIEW,Uri.parse(url));
				}
				else{
					videoPlayerIntent = new Intent(Intent.ACTION_VIEW);
					videoPlayerIntent.setDataAndType(Uri.parse(url), "video/*");
				}
				startActivity(videoPlayerIntent);
				pauseMusic();
				logVideoPlay();
			} else{
				Toast.makeText(context, context.getString(R.string.error_cannot_play_video), 
					Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.error_cannot_play_video), 
					Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) 
	{
		// Rebuilding the tabs reloads the comments tab with the new comment.
		createTabs();
	}

	
/**
 * Sends a GET to the click-count URL on a named thread and ignores the response.
 */
private void logVideoPlay()
{
	Thread t = new Thread(StringHelper.buildString(TAG, "->", "logVideoPlay()")){
		public void run()	
		{
			String url = confMan.getVideoClickUrl(item.getValue("id"));
			HttpClient httpClient = HttpClient.getInstance(context);
			httpClient.makeHttpGetRequestGetString(url);
		}
	};	
	t.start();
}	
	
private void pauseMusic()
{
	// Pauses the shared streamer only when music is set to start at launch and a streamer exists.
	if (confMan.isMusicAtStartUp() && MediaStreamer3.getInstance() != null) 
		MediaStreamer3.getInstance().pause();
}

/**
 * A missing, empty or "0" hidden value gives 0. Otherwise a stored entry for the id wins, else the
 * hidden value itself: hidden "1" with a stored 2 gives 2, and hidden "1" with no entry gives 1.
 * Integer.valueOf throws if hidden is not numeric.
 */
private int getVideoState()
{
	String val = item.getValue("hidden");
	int state = 0;
	if (!Utils.isEmpty(val) && !val.equals("0"))
	{
		Long l = null;
		try {
			l = Long.parseLong(item.getValue("id"));
		} catch (Exception e) { }

		if(l != null && lockModel.videosMap.get(l) != null)
			state = lockModel.videosMap.get(l);
		else
			state = Integer.valueOf(val);
	}
	return state;
}

}
