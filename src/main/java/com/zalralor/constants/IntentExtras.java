/*
 * Keys for Intent extras passed between screens. Every key except AUTOSTART_DETAIL_SECTION_ID and
 * the Amazon strings begins with the prefix also held in Vals.INTENT_EXTRAS_PREFIX. Extras are
 * looked up by exact, case-sensitive key, so sender and receiver must use the same constant. Each
 * value here is distinct, so no two of these extras overwrite one another in one Intent.
 */
package com.zalralor.constants;

public interface IntentExtras {	
	
	String CONTROLLER = "com.zalralor.application.controller";
	String ID = "com.zalralor.application.id";
	/**
	 * A key separate from ID, so setting one leaves the other unset.
	 */
	String THIS_ID = "com.zalralor.application.thisId";
	String CATEGORY_ID = "com.zalralor.application.categoryId";
	String IMAGE = "com.zalralor.application.img";
	String THUMBNAIL = "com.zalralor.application.thumbnail";
	String TITLE = "com.zalralor.application.title";
	String SUB_TITLE = "com.zalralor.application.subtitle";
	String QUERY = "com.zalralor.application.query";
	String BODY = "com.zalralor.application.body";
	String FILTER = "com.zalralor.application.filter";
	String VALUES = "com.zalralor.application.vals";
	String DESCRIPTION = "com.zalralor.application.description";
	String URL = "com.zalralor.application.url";
	String INITIALIZING = "com.zalralor.application.initializing";
	String ACTIVITY_IDX = "com.zalralor.application.activityIndex";
	String CRITERIA = "com.zalralor.application.criteria";
	String EDIT = "com.zalralor.application.edit";
	String SELECTED_INDEX = "com.zalralor.application.selectedIndex";
	String LOCK_TYPE = "com.zalralor.application.lockType";
	String TAB_TYPE = "com.zalralor.application.tabType";
	/**
	 * Its mixed case is part of the key, so a lookup using an all-lowercase spelling finds
	 * nothing.
	 */
	String API_TOKEN = "com.zalralor.application.APIToken";
	String ACTION = "com.zalralor.application.action";
	String DEVICE_ID = "com.zalralor.application.deviceId";
	String SORTING_TYPE = "com.zalralor.application.sortingType";
	/**
	 * URLS differs from URL only by the trailing s, so both can be set in one Intent without
	 * clashing.
	 */
	String URLS = "com.zalralor.application.urls";
	String LAT = "com.zalralor.application.lat";
	String LON = "com.zalralor.application.lon";
	String BITMAP = "com.zalralor.application.bitmap";
	String REPLY_COUNT = "com.zalralor.application.replyCount";
	String PARENT_ID = "com.zalralor.application.parentId";
	String INITIATOR = "com.zalralor.application.initiator";
	String COMMENT_TYPE = "com.zalralor.application.commentType";
	String SHOW_ID = "com.zalralor.application.showId";
	String AUTOSTART_COMMENT_POSTING = "com.zalralor.application.autostartCommentPosting";
	String NEWS_TYPE = "com.zalralor.application.newsType";
	String NEWS_SUBTYPE = "com.zalralor.application.newsSubType";
	/**
	 * The key ends in an all-lowercase word, unlike the camelCase keys around it, and must be read
	 * back with that exact spelling.
	 */
	String BACKGROUND_FROM_PARENT = "com.zalralor.application.backgroundparent";
	String DATA_ROW_OBJS = "com.zalralor.application.dataRowObjects";
	String POSTED_BY = "com.zalralor.application.postedBy";
	String OBJECT = "com.zalralor.application.object";
	String CAPTION = "com.zalralor.application.caption";
	String EXTRA_ID = "com.zalralor.application.extraId";
	String SECTION = "com.zalralor.application.section";
	String IS_FRESH_COPY = "com.zalralor.application.isFreshCopy";
	String KEYS = "com.zalralor.application.keys";
	String MESSAGE= "com.zalralor.application.message";
	String TYPE = "com.zalralor.application.type";
	String NICKNAME = "com.zalralor.application.nickname";
	String USER_ID = "com.zalralor.application.userId";
	String GOING = "com.zalralor.application.going";
	/**
	 * Omits the application segment, so a test for Vals.INTENT_EXTRAS_PREFIX returns false for
	 * this key.
	 */
	String AUTOSTART_DETAIL_SECTION_ID = "com.zalralor.autostartDetailSectionId";
	String GROUP_ID = "com.zalralor.application.groupId";
	String GUID = "com.zalralor.application.guid";
	String VIDEO_ID = "com.zalralor.application.videoId";
	String ITEM_ID = "com.zalralor.application.itemId";
	String ITEM_TYPE = "com.zalralor.application.itemType";
	String BUY_URL = "com.zalralor.application.buyUrl";
	String PROFILE_IMAGE = "com.zalralor.application.profileImage";
	String RANK = "com.zalralor.application.rank";
	String REFRESH = "com.zalralor.application.refresh";
	String USER_NAME = "com.zalralor.application.userName";
	String LINK = "com.zalralor.application.link";
	String ACCOUNT_TYPE = "com.zalralor.application.accountType";
	String ACCOUNT_ACTION = "com.zalralor.application.accountAction";
	String FILE_NAME = "com.zalralor.application.fileName";
	String SEVEN_DIGITAL_URL = "com.zalralor.application.sevenDigitalUrl";
	String STYLE = "com.zalralor.application.style";
	String AUTHOR ="com.zalralor.application.author";
	String TIME_AGO ="com.zalralor.application.timeAgo";
	String LIKES = "com.zalralor.application.likes";
	/**
	 * The value fullpost is all lowercase, so use FULL_POST as is rather than rebuilding the key
	 * from the constant name.
	 */
	String FULL_POST = "com.zalralor.application.fullpost";
	String COUNT = "com.zalralor.application.count";
	String CREATED = "com.zalralor.application.created";
	String DISPLAY_HEADER = "com.zalralor.application.displayHeader";
	
	// Amazon Playlist Intent Extras
    String AMAZON_EVENT = "com.amazon.mp3.action.EXTERNAL_EVENT";
    /**
     * This key and the three below, like AMAZON_EVENT above, are Amazon's strings rather than keys
     * in this app's namespace. They must stay character for character as the receiving app
     * expects. AMAZON_EVENT has the form of an action name, not an extra key.
     */
    String AMAZON_EVENT_TYPE = "com.amazon.mp3.extra.EXTERNAL_EVENT_TYPE";
    /**
     * Has the form of a value stored under AMAZON_EVENT_TYPE rather than a key itself.
     */
    String AMAZON_EVENT_TYPE_ALBUM_DETAIL = "com.amazon.mp3.type.SHOW_ALBUM_DETAIL";
    /**
     * This key and the next take ASINs, Amazon's product identifiers, as their values.
     */
    String AMAZON_ALBUM_ASIN = "com.amazon.mp3.extra.ALBUM_ASIN";
    String AMAZON_AUTO_PLAY_ASIN = "com.amazon.mp3.extra.AUTO_PLAY_TRACK_ASIN";
}
