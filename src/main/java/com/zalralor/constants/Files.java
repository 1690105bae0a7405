/*
 * Fixed file names, extensions and asset paths. The extensions include the leading dot, so they
 * are appended directly to a base name.
 */
package com.zalralor.constants;

public interface Files {
		
	String JPG				= ".jpg";
	String PNG 				= ".png";
	String CACHE_INITIALIZED = "cachePresent5894";
	/**
	 * The four lock-status names differ only in their first character.
	 */
	String GROUP_LOCK_STATUS = "glf237459283";
	String TRACK_LOCK_STATUS = "mlf237459283";
	String PHOTO_LOCK_STATUS = "plf237459283";
	String VIDEOS_LOCK_STATUS = "vlf237459283";
	String NEWS_HTML = "htmltemplates/news_detail.html";
	String DEFAULT_HTML = "htmltemplates/web_detail.html";
	String INFOPLIST_PATH = "configuration/infoplist.xml";
	String RECENT_ACTIVITY = "recent_activity";
	String DYNAMIC_CONFIG = "dynamic_config";
	
}
