/*
 * Names the app's sections as plain string identifiers, which callers compare by exact,
 * case-sensitive value. Being interface fields, every one is implicitly public, static and final.
 * Several values differ from a CamelCase form of their constant's name, so any match must use the
 * value as written here.
 */
package com.zalralor.constants;

public interface AppSections {
	
	String CATEGORIES = "Categories";
	
	String BROWSER_INTENT = "BrowserIntent";
	
	String ABOUT = "About";
	String DIRECTORY = "Directory";
	String FAVORITES = "Favorites";
	String FEATURES = "Features";
	String HOME = "Home";
	String ITEMS = "Items";
	String STORE = "Store";
	String LINKS = "Links";
	String LOCATIONS = "Locations";
	String MAILING_LIST = "MailingList";
	String MENUS = "Menus";
	String MESSAGES = "Messages";
	String MORE = "More";
	String NEWS = "News";
	String TIP_CALC = "TipCalculator";
	String PHOTOS = "Photos";
	String SPEAKERS = "Speakers";
	String TOUR = "Tour";
	String USER_ACCOUNT = "UserAccount";
	String UPDATES = "Updates";
	
	String USTREAM = "Ustream";
	String VIDEOS = "Videos";
	
	/**
	 * Unlike the other values, this one holds a space between two words, so it only matches a
	 * string written exactly that way.
	 */
	String ACCOUNTS = "User Accounts";
	String TOUR_PREVIEW = "TourPreview";
	String TWITTER_PREVIEW = "TwitterPreview";
	String NEWS_PREVIEW = "NewsPreview";
	String USER_PROFILE = "UserProfile";
	String EXTRAS = "Extras";
	String EXTRAS_CHILDREN_LIST = "ExtrasChildrenList";
	String COPYRIGHT = "Copyright";
	String COMMENTS = "Comments";
	String COMMENTS_REPLIES = "CommentsReplies";
	
	
	String MAIN = "Main";
	
	String RECENT_ACTIVITY = "RecentActivity";
	String DISCOGRAPHY = "Discography";
	String DISCOGRAPHY_PREVIEW = "DiscographyPreview";
	String MUSIC = "Music";
	String LIVESTREAM = "Livestream";
	/**
	 * Holds the same value as MUSIC, so the two cannot be told apart by value, and a comparison
	 * against either matches both.
	 */
	String MUSICLIST = "Music";
	String MUSIC_PREVIEW = "MusicPreview";
	/**
	 * The value ends in Gallery rather than Preview, as the PHOTOCARDS value below does too.
	 */
	String PHOTOS_PREVIEW = "PhotosGallery";
	String PHOTOCARDS = "PhotocardsGallery";
	String GEO_LOCATIONS = "GeoLocations";
	
	String LOCATIONS_PREVIEW = "LocationsPreview";
	String SESSIONS = "Sessions";
	/**
	 * Same value as TOUR_PREVIEW, so a session preview and a tour preview resolve to one section
	 * string.
	 */
	String SESSIONS_PREVIEW = "TourPreview";
	String FAN_WALL = "FanWall";
	String VIDEOS_PREVIEW = "VideosPreview";
	String BAND = "Band";
	String SHOWS = "Shows";
	String ATTENDEES = "Attendees";
	String PLAYLIST = "Playlist";
	String FRIENDS = "Friends";
	String FRIENDS_EXTERNAL = "FriendsExternal";
	String BIOGRAPHY = "Biography";
	String TOUR_INFO = "Info";
	String TOUR_PHOTOS = "TourPhotos";
	String TOP_USERS = "TopUsers";
	/**
	 * The value uses the singular TopUser, while TOP_USERS uses TopUsers.
	 */
	String TOP_USERS_PREVIEW = "TopUserPreview";
	String MENUS_SECTION = "MenusSection";
	String MENUS_ITEM = "MenusItem";
	String MENUS_ITEM_PREVIEW = "MenusItemPreview";
	String TOUR_GOING_USERS ="TourGoingUsers";
	String TOUR_GOING ="Going";
	String QR_SCANNER ="QRScanner";
	String QR_LAUNCH = "QRLaunch";
	String VENUES = "Venues";
	/**
	 * Shares the value of TOUR_INFO, so either constant yields the identical string.
	 */
	String ITEM_INFO = "Info";
	String ITEMS_PREVIEW = "ItemsPreview";
	String BOOKS = "Books";
	String BADGES = "Badges";
	String BADGES_PREVIEW = "BadgesPreview";
	/**
	 * The value reads FeaturesCategories, not a Preview name like the other preview constants.
	 */
	String FEATURE_PREVIEW = "FeaturesCategories";
}
