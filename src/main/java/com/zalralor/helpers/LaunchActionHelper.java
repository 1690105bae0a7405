package com.zalralor.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalralor.ChrisBrown.R;
import com.zalralor.views.MoroToast;

import java.util.Hashtable;

public class LaunchActionHelper {
	
	public static final String TAG = LaunchActionHelper.class.getName();
	
	private String contentId = "";
	/**
	 * parentId stays "0" when a CommentsReplies link has no query.
	 */
	private String parentId = "0";
	private String url;
	private String title;
	private String initiator;
	private Context context;
	private String tabType;
	private Hashtable<String, String> sections;
	private ConfigurationManager confMan;
	
	private String activityName;
	
	/**
	 * Either constructor performs the launch at once; there is no method left to call afterwards.
	 */
	public LaunchActionHelper(Context ctx, String p_url, String p_initiator){
		init(ctx, p_url, p_initiator, "");
	}
	
	public LaunchActionHelper(Context ctx, String p_url, String p_initiator, String p_title){
		init(ctx, p_url, p_initiator, p_title);
	}
	
	private void init(Context ctx, String p_url, String p_initiator, String p_title){
		confMan = ConfigurationManager.getConfig(ctx);
		sections = confMan.getIPhoneToAndroidSectionMap();
		context = ctx;
		url = p_url;
		title = p_title;
		initiator = p_initiator;
		run();
	}
	
	private void run(){
		try {
			if(url.contains("moro://")){
				parseUri();
				if(!Utils.isEmpty(activityName)){
					// The class is resolved under the app's package: package p and activity Foo
					// give p.Foo. An unknown name throws, and the catch ends in linkDead.
					Class<?> c = Class.forName(StringHelper.buildString(context.getPackageName(), ".", activityName));
					Intent launch = new Intent(context, c);
					// NEW_TASK is required when the context used to start the activity is not an
					// Activity.
					launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launch.putExtra("com.zalralor.application.initiator", initiator);
					if("CommentsReplies".equals(activityName)){
						launch.putExtra("com.zalralor.application.thisId", contentId);
						launch.putExtra("com.zalralor.application.itemId", parentId);	
						launch.putExtra("com.zalralor.application.commentType", "fanwall");
					}
					if(!Utils.isEmpty(contentId)){
						launch.putExtra("com.zalralor.application.guid", contentId);
					}
					if(!Utils.isEmpty(title)){
						launch.putExtra("com.zalralor.application.title", title);
					}
					if(!Utils.isEmpty(tabType)){
						launch.putExtra("com.zalralor.application.tabType", tabType);
					}
					context.startActivity(launch);
				} else {
					linkDead();
				}
			} else {
				checkForPlainURL(url);
			}
		} catch (Exception e){
			Logger.logd(TAG, StringHelper.buildString("Error starting activity ", e.getMessage()));
			linkDead();
		}
	}
	
	private void linkDead(){
		MoroToast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT);
	}
	
	private void parseUri(){
		// strip the "moro://" prefix
		String target = StringHelper.removeSpaces
				(url.substring(7));
		// The separator is a regex, hence the escaped ?; the controller is the text before the
		// first ?.
		String [] parts = StringHelper.explode(target, "\\?");
		String controller = parts[0];
		if(ConfigurationManager.detailControllersToAndroidMap.containsKey(controller)){
			activityName = ConfigurationManager.detailControllersToAndroidMap.get(controller); 
			if(parts.length > 1 && !Utils.isEmpty(parts[1])){
				if("CommentsReplies".equals(activityName)){
					// CommentsReplies queries are read by position: the first pair is skipped, the
					// second value becomes parentId and the third becomes contentId, so
					// ?a=1&b=2&c=3 gives parentId 2 and contentId 3.
					String [] pairs = StringHelper.explode(parts[1], "&");
					String [] pair = StringHelper.explode(pairs[0], "=");
					pair = StringHelper.explode(pairs[1], "=");
					parentId = pair[1];
					pair = StringHelper.explode(pairs[2], "=");
					contentId = pair[1];
				} else { 
					// Other controllers take the text between the first and second =, so id=42
					// gives contentId 42.
					parts = StringHelper.explode(parts[1], "=");
					if(parts.length > 1){
						contentId = parts[1];
					} 
				}	
			}
		} else {
			activityName = sections.get(controller);
			// Any section name containing "Categories" opens the Categories activity, with the
			// section name passed as tabType.
			if(activityName.contains("Categories")){
				tabType = activityName;
				activityName = "Categories";
			}
		}
	}
	
	private void checkForPlainURL(String url){
		if(!Utils.isEmpty(url)){
			if(url.indexOf("www.") == 0){
				url = StringHelper.buildString("http://" , url);
			}
			Uri uri = Uri.parse(url);
			if(Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri )){
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity( i );
			} else {
				linkDead();
			}
		} else {
			linkDead();
		}
	}


}
