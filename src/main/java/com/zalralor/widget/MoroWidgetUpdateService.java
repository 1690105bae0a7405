/*
 * Runs a home-screen widget that shows a recent-activity feed and music transport controls, and
 * pushes every change through AppWidgetManager. A start with no action builds the shared
 * remoteViews, wires the logo, the more link and the play, prev and next buttons to
 * PendingIntents, attaches to the MediaStreamer3 instance, and starts a three-minute feed poll.
 * Feed results arrive in onDataReady, which redraws the rows through buildUpdate. Button intents
 * return to onStart and are handled by playButton, prevButton and nextButton. Streamer callbacks
 * update the progress, title and play icon. Each method mutates the same remoteViews, manager and
 * thisWidget fields, so the plain start has to run before anything else touches them.
 */
package com.zalralor.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.zalralor.ChrisBrown.Main;
import com.zalralor.ChrisBrown.R;
import com.zalralor.ChrisBrown.RecentActivity;
import com.zalralor.cache.Cache;
import com.zalralor.cache.ImageCache;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.RecentActivityDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.streaming.MediaStreamerOnProgressChangedListener;
import com.zalralor.streaming.MediaStreamerOnStateChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MoroWidgetUpdateService extends Service implements OnDataReadyListener,
		MediaStreamerOnStateChangedListener, MediaStreamerOnProgressChangedListener {
	

	public static final String TAG = MoroWidgetUpdateService.class.getName();
    /**
     * Actions set on the service intents behind the widget buttons; onStart dispatches on them,
     * and any other or missing action rebuilds the whole widget.
     */
    private static final String ACTION_PLAY = "com.zalralor.ChrisBrown.ACTION_PLAY";
    private static final String ACTION_NEXT = "com.zalralor.ChrisBrown.ACTION_NEXT";
    private static final String ACTION_PREV = "com.zalralor.ChrisBrown.ACTION_PREV";
    private static final String ACTION_REFRESH = "com.zalralor.ChrisBrown.ACTION_REFRESH";
    
	/**
	 * Latest feed result, null until the first onDataReady; while it is null, buildUpdate leaves
	 * the row list empty.
	 */
	private RecentActivityDataModel activityDataModel;
	/**
	 * The single view tree that every method changes and then re-pushes with
	 * manager.updateAppWidget.
	 */
	private RemoteViews remoteViews;
	private ComponentName thisWidget;
	private ConfigurationManager confMan;
	private AppWidgetManager manager;
	public MediaStreamer3 mediaStreamer;
	private String musicSourceUrl;
	/**
	 * Created when the service object is built; it posts the delayed feed refreshes back to that
	 * thread.
	 */
	private Handler handler = new Handler();
	Context      context    = this;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service works only through start intents.
		return null;
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		thisWidget = new ComponentName(this, MoroWidgetProvider.class);
        manager = AppWidgetManager.getInstance(this);
        
      // Button and refresh actions reuse the remoteViews and streamer set up by a start with no
      // action, so one runs first when the service was started by an action. A sticky restart
      // gives a null intent.
      if (remoteViews == null && intent != null && intent.getAction() != null) {
    	  // The inner call passes a null intent, so this condition fails inside it and the
    	  // recursion stops after one level; the inner call takes the rebuild branch, and the
    	  // outer call then handles its action.
    	  onStart(null, startId);
      }
      String action = intent == null ? null : intent.getAction();
      if (ACTION_PLAY.equals(action)) {
          playButton();
      } else if (ACTION_NEXT.equals(action)){
    	  nextButton();
      } else if (ACTION_PREV.equals(action)){
    	  prevButton();
      } else if (ACTION_REFRESH.equals(action)){
    	  // Refresh only refetches; the redraw happens later in onDataReady.
    	  getRecentActivity();
      } else {
		
		// A fresh tree replaces the old one, dropping any rows, and the label shows loading until
		// feed data arrives.
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
		remoteViews.setTextViewText(R.id.activity_label, getString(R.string.loading));
		remoteViews.removeAllViews(R.id.activity_wrapper);
		
		//Set Logo
		Intent home = new Intent(context, Main.class);
		// The logo and more link both use request code 0, but their intents target different
		// classes, so they stay separate PendingIntents.
		PendingIntent homePendingIntent = PendingIntent.getActivity(context, 0,
				home, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		remoteViews.setImageViewResource(R.id.logo, R.drawable.icon);
		remoteViews.setOnClickPendingIntent(R.id.logo, homePendingIntent);
		
		//Set More Link
		Intent more = new Intent(context, RecentActivity.class);
		PendingIntent morePendingIntent = PendingIntent.getActivity(context, 0,
				more, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(R.id.more_label, morePendingIntent );
		remoteViews.setTextColor(R.id.more_label, Color.WHITE);
		remoteViews.setTextColor(R.id.track_title, Color.WHITE);
		remoteViews.setTextColor(R.id.track_progress, Color.WHITE);
		
		// The URL is read on each plain start but only used when the streamer is created here or
		// in play().
		musicSourceUrl = confMan.getMusicUrl("0", "nolock");
		// The streamer is fetched once per service instance; updateTrackInfo(false) then shows its
		// current title and pushes the views.
		if (mediaStreamer == null) {
			mediaStreamer = MediaStreamer3.getInstance(musicSourceUrl, context.getApplicationContext());
			updateTrackInfo(false);
		}
		
		// Listeners are set again on every plain start so callbacks reach this service and its
		// current remoteViews.
		mediaStreamer.setOnProgressChangedWidgetListener(this);
		mediaStreamer.setOnStateChangedWidgetListener(this);
		
		// The streamer may already be playing when the widget is rebuilt, so the icon matches its
		// present state.
		if (mediaStreamer.isPlaying()){
			remoteViews.setImageViewResource(R.id.play_button, R.drawable.pause_icon);
		}else{
			remoteViews.setImageViewResource(R.id.play_button, R.drawable.play_icon);
		}
		
		//Set Play Button
		Intent play = new Intent(this, MoroWidgetUpdateService.class);
		play.setAction(ACTION_PLAY);
		// All three buttons use request code 0; their different actions keep the PendingIntents
		// apart.
		PendingIntent playPendingIntent = PendingIntent.getService(this, 0, play, PendingIntent.FLAG_IMMUTABLE);
	    remoteViews.setOnClickPendingIntent(R.id.play_wrapper, playPendingIntent);
			
		//Set Prev Button
		Intent prev = new Intent(this, MoroWidgetUpdateService.class);
		prev.setAction(ACTION_PREV);
		PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prev, PendingIntent.FLAG_IMMUTABLE);
	    remoteViews.setOnClickPendingIntent(R.id.prev_wrapper, prevPendingIntent);
		
		//Set Next Button
		Intent next = new Intent(this, MoroWidgetUpdateService.class);
		next.setAction(ACTION_NEXT);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, next, PendingIntent.FLAG_IMMUTABLE);
	    remoteViews.setOnClickPendingIntent(R.id.next_wrapper, nextPendingIntent);
					
		// Push update for this widget to the home screen
		manager.updateAppWidget(thisWidget, remoteViews);
		// Fetches the feed now and schedules the next fetch.
		startRecentActivityUpdater();
      	}
    }
	
	@Override
	public void onDestroy() {
		// Destroys the streamer before the service goes away.
		stop();
		super.onDestroy();
	}
	
	
	/*
	 * Widget
	 */
	public void buildUpdate() {
		// Rows are cleared and re-added on each call, so they never pile up; this method does not
		// push, so callers must call updateAppWidget afterwards.
		remoteViews.removeAllViews(R.id.activity_wrapper);
		remoteViews.setTextViewText(R.id.activity_label, getString(R.string.recent_activity));
		
		if (activityDataModel != null){
			
			// Each row map is read for "summary", "@1x", "creator" and "associatedContent".
			ArrayList<HashMap<String, Object>> recents = activityDataModel.getMergedRecentActivity(4);
			int counter = 1;
			for (HashMap<String, Object> recent : recents){
				String title = (String) recent.get("summary");
				String iconUrl = (String) recent.get("@1x");
				
				// Insert into remote views
				RemoteViews remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
				remoteRowViews.setTextViewText(R.id.activity_content, title);	
				remoteRowViews.setTextColor(R.id.activity_content, Color.WHITE);
				
				// The nickname view is only made visible when a creator name is present; otherwise
				// it keeps its layout default.
				String nickname = "";
				HashMap<String, Object> creator = (HashMap<String, Object>) recent.get("creator");
				if (creator != null)
					nickname = (String) creator.get("name");

				if (!Utils.isEmpty(nickname)){
					remoteRowViews.setTextViewText(R.id.nickname, nickname);					
					remoteRowViews.setTextColor(R.id.nickname, Color.WHITE);
					remoteRowViews.setViewVisibility(R.id.nickname, View.VISIBLE);
				}				
				
				if (!Utils.isEmpty(iconUrl)){
					// The bitmap is handed to the row's ImageView through its setImageBitmap
					// method.
					Bitmap bitmap = ImageCache.getInstance().getImage(iconUrl, context);
					remoteRowViews.setBitmap(R.id.activity_icon, "setImageBitmap", bitmap);
				}
																
				//Add on click actions to list items
        		HashMap<String, Object> associatedContent = (HashMap<String, Object>) recent.get("associatedContent");
        			
				if (associatedContent != null){
					
					String contentUrl = (String) associatedContent.get("link");
					Intent intent = getLaunchIntent(contentUrl);
					// The request code is the row counter, so rows with equal intents (for
					// example, two RecentActivity fallbacks) get separate PendingIntents instead
					// of FLAG_UPDATE_CURRENT overwriting one with another.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, counter, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					
					remoteRowViews.setOnClickPendingIntent(R.id.activity_content, pendingIntent);										
					remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, pendingIntent);
				} else {
					Intent recentActivity = new Intent(context, RecentActivity.class);
					PendingIntent pendingRecentActivityIntent = PendingIntent.getActivity(context, counter, recentActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					
					remoteRowViews.setOnClickPendingIntent(R.id.activity_content, pendingRecentActivityIntent);										
					remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, pendingRecentActivityIntent);
				}
														
				remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
				// The comparison runs before the increment: the first row sees 1, and the eighth
				// sees 8 and breaks, so at most eight rows are added.
				if (counter++ == 8)
					break;
				}
			}
		}
	
	/*
	 * Data calls
	 */
	private void getRecentActivity() {
		// The config is loaded here too, in case it has not been set yet.
		if (confMan == null)
    		confMan = ConfigurationManager.getConfig(getApplicationContext()); 
		String url = confMan.getRecentActivityUrl();
		// The result comes back through onDataReady or onDataError on this service.
		Cache.getInstance().getFeed(url, this, true,
				"RecentActivity", this, 60000L);
	}

	@Override
	public void onDataReady(Object data) {
		Logger.logd(TAG, "Recent Activity DataReady");
		// Non-null data is also written to a file; null data still redraws, which leaves the row
		// list empty.
		activityDataModel = (RecentActivityDataModel) data;
		if (activityDataModel != null){
			FileSystemAccessor.getInstance().putObjectToFile(context, "recent_activity", activityDataModel);
		}
		remoteViews.setTextViewText(R.id.activity_label, getString(R.string.loading));
		// buildUpdate redraws the rows into the same views, so the buttons keep their actions.
		buildUpdate();
		manager.updateAppWidget(thisWidget, remoteViews);
	}

	@Override
	public void onDataError(Exception e, String content) {
		// Errors are only logged, and the widget keeps its previous rows.
		Logger.logd(TAG, e.getMessage());
	}

	@Override
	public void onDataError(Exception e) {
		Logger.logd(TAG, e.getMessage());
	}
	
	public Intent getLaunchIntent(String url) {
		Hashtable<String, String> sections = confMan.getIPhoneToAndroidSectionMap();
		String paramVal = null;
		Intent explicitIntent = new Intent(context, RecentActivity.class);
		try {
			
			if (url.contains("moro://")){
				url = StringHelper.removeSpaces(url.substring(7));				
				String [] controllerArray = StringHelper.explode(url, "\\?");	
				String actionClassname;
				
				if (ConfigurationManager.detailControllersToAndroidMap.containsKey(controllerArray[0]))
				{
					actionClassname = ConfigurationManager.detailControllersToAndroidMap.get(controllerArray[0]);
					
					if (controllerArray.length > 1 && !Utils.isEmpty(controllerArray[1])){
						String [] param = StringHelper.explode(controllerArray[1], "=");
						if (param.length > 1)
							paramVal = param[1];					
	                }
				} else {					
					actionClassname = sections.get(controllerArray[0]);
					
					if (actionClassname.contains("Categories")){
						actionClassname = "Categories";	
					}
				}
				
				if (!Utils.isEmpty(actionClassname)) 
				{		
					Class<?> actionClass;
					// try to launch the intent
					try {					
						// The class name is built as package name plus "." plus the mapped name;
						// if it fails to load, the intent stays the RecentActivity fallback.
						actionClass = Class.forName(StringHelper.buildString(context.getPackageName(), ".", actionClassname));
						explicitIntent = new Intent(context, actionClass);
						// Only a resolved intent gets FLAG_ACTIVITY_NEW_TASK; the fallback has no
						// flags.
						explicitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
						
						if (!Utils.isEmpty(paramVal)) {
							explicitIntent.putExtra("com.zalralor.application.guid", paramVal);
						}
					} catch (Exception e) {						
						Logger.loge(TAG, "Error starting activity " + e.getMessage() + " " + e.toString());
					}
				}					
			}
		} catch (Exception e) {
			Logger.logd(TAG, "Error starting activity " + e.getMessage());
			
		}
		return explicitIntent;
	}
	
	/**
	 * Starts at 4, so the first state-4 callback counts as unchanged and is ignored.
	 */
	private int           currState             = 4;
	/*
	 * Player Action
	 */
	
	public void playButton() {
		// The icon is swapped and pushed right away, without waiting for the streamer's state
		// callback.
		if (mediaStreamer != null) {
			if (mediaStreamer.isPlaying()) {    		
	    		pause();
	    		remoteViews.setImageViewResource(R.id.play_button, R.drawable.play_icon);
				manager.updateAppWidget(thisWidget, remoteViews);
	    	} else {
	    		play();
	    		remoteViews.setImageViewResource(R.id.play_button, R.drawable.pause_icon);
				manager.updateAppWidget(thisWidget, remoteViews);
	    	    
	    	}
		}
	}
    
    public void prevButton() {
        if (mediaStreamer != null) {
        	// The widget display changes later through the streamer's state and progress
        	// callbacks.
        	mediaStreamer.playPrevItem();
        }
    }
    
    public void nextButton() {
        if (mediaStreamer != null) {
        	mediaStreamer.playNextItem();
        }
    }
    
    private void stop() {
        if (mediaStreamer != null){
            mediaStreamer.destroy(true);
        }
    }
    
    private void pause(){
        if (mediaStreamer != null){
            mediaStreamer.pause();
        }
    }
    
    private void play() {
        // If there is no streamer, one is obtained and given this service's listeners before
        // playback starts.
        if (mediaStreamer == null){
            mediaStreamer = MediaStreamer3.getInstance(musicSourceUrl, context.getApplicationContext());
            mediaStreamer.setOnProgressChangedWidgetListener(this);
            mediaStreamer.setOnStateChangedWidgetListener(this);
        }
        
        // state 2: paused, so resume instead of restarting the stream
        if (mediaStreamer.getPlayerState() == 2){
            mediaStreamer.resume();
        } else {
            mediaStreamer.startStreaming();
        }
    }
    
    /**
     * With true, only the title is cleared and the caller pushes; with false, the title is set and
     * pushed. Exceptions, such as a missing current item, are logged and swallowed.
     */
    private void updateTrackInfo(boolean isEmpty){
        try{
        	if(isEmpty){        		
        		remoteViews.setTextViewText(R.id.track_title, "");
        	}else{
        		if (mediaStreamer != null){
        			remoteViews.setTextViewText(R.id.track_title, mediaStreamer.getCurrentPlayingItem().getValue("title"));
        		} 
        		
        		manager.updateAppWidget(thisWidget, remoteViews);
        		
        	}
        }catch(Exception e){
        	Logger.loge(TAG, e.getMessage());        	
        }
    }

			    
    public void startRecentActivityUpdater() {
        getRecentActivity();
        Runnable nextUpdate = new Runnable() {
            @Override
			public void run() {
                // Reschedules itself every 3 minutes
            	startRecentActivityUpdater();
            }
        };
        int min = 3;
        // 3 × 60 × 1000 = 180000 ms; each run fetches again and posts the next run.
        handler.postDelayed(nextUpdate, min*60*1000);
    }

	@Override
	public void handleProgressChanged(int status, String time) {
		// The widget is pushed on every progress tick, with status as the progress bar value and
		// time as the label.
		remoteViews.setInt(R.id.progress_bar, "setProgress", status);
		remoteViews.setTextViewText(R.id.track_progress, time);
        remoteViews.setTextViewText(R.id.track_title, mediaStreamer.getCurrentPlayingItem().getValue("title"));

		manager.updateAppWidget(thisWidget, remoteViews);
		
	}
    
	/**
	 * These overloads are not used by the widget.
	 */
	@Override
	public void handleProgressChanged(int progress) {
	}

	@Override
	public void handleProgressChanged() {
	}

	@Override
	public void handleStateChanged() {
	}

	@Override
	public void handleStateChanged(int state) {
		// The title is refreshed on every callback, even when the state number has not changed.
		updateTrackInfo(false);
		// Repeated reports of the same state change no controls.
		if (currState != state) {
			currState = state;
			// States 1 and any unlisted value show the pause icon; 2 and 5 show the play icon; 4
			// and 6 show the loading wrapper; 3 shows the play button and clears the title.
			switch (state) {
		    	case 1:            	
		    		makeControlsForPlayingState();
		        	
		        	break;
		    	case 2:            	
		    		makeControlsForPausedState();                	
		    		break;
		    	case 3:
		    		remoteViews.setViewVisibility(R.id.player_loading_wrapper, View.GONE);
		    		remoteViews.setViewVisibility(R.id.play_button, View.VISIBLE);
		    		updateTrackInfo(true);
		    		manager.updateAppWidget(thisWidget, remoteViews);
		    		break;
		    	case 4:
		    		makeControlsForLoadingState();
		    		
		    		break;
				case 5: 
		    		makeControlsForPausedState();           
		    		
		    		break;
		    	case 6:
		    		makeControlsForLoadingState();
		    		
		    		break;
				default:
					makeControlsForPlayingState();
					break;
			}
		}
	}
	
	/**
	 * Each control helper sets the visibility of the loading wrapper and the play button and then
	 * pushes the views itself.
	 */
	private void makeControlsForPlayingState(){
		remoteViews.setViewVisibility(R.id.player_loading_wrapper, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.VISIBLE);
		remoteViews.setImageViewResource(R.id.play_button, R.drawable.pause_icon);
		manager.updateAppWidget(thisWidget, remoteViews);
	}
	
	private void makeControlsForPausedState(){
		remoteViews.setViewVisibility(R.id.player_loading_wrapper, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.VISIBLE);
		remoteViews.setImageViewResource(R.id.play_button, R.drawable.play_icon);
		manager.updateAppWidget(thisWidget, remoteViews);

	}
	
	private void makeControlsForLoadingState(){
		// The loading wrapper takes the play button's place, and the icon is left unchanged.
		remoteViews.setViewVisibility(R.id.player_loading_wrapper, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.play_button, View.GONE);		
		manager.updateAppWidget(thisWidget, remoteViews);
	}

}
