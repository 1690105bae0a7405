/*
 * Maps app areas to controller identifier strings. Most areas have a bare name for the main
 * screen, a CAT_ name for its categories screen and, where one exists, a DETAIL_ name for a
 * single-entry screen. Each value here is distinct, so a value identifies exactly one constant.
 * Many values use a different word than the constant name, so lookups must rely on the values as
 * written.
 */
package com.zalralor.constants;

public interface Controllers {
	
	/**
	 * HOME resolves to the Band controller rather than a Home one, and CAT_HOME follows the same
	 * naming.
	 */
	String HOME = "BandViewController";
	String CAT_HOME = "BandCategoriesViewController";
	String ABOUT = "AboutViewController";
	String CAT_ABOUT = "AboutCategoriesViewController";
	String BIO = "BioViewController";
	String CAT_BIO = "BioCategoriesViewController";
	String DISCOGRAPHY = "DiscViewController";
	String DETAIL_DISC = "DiscDetailViewController";
	String CAT_DISCOGRAPHY = "DiscCategoriesViewController";
	String MUSIC = "MusicViewController";
	String DETAIL_MUSIC = "MusicDetailViewController";
	String CAT_MUSIC = "MusicCategoriesViewController";
	String MENUS = "MenusViewController";
	String DETAIL_MENUS = "MenusDetailViewController";
	String CAT_MENUS = "MenusCategoriesViewController";
	String PHOTOS = "PhotosViewController";
	/**
	 * Lacks the Detail word that other DETAIL_ values carry, so a name built from that pattern
	 * would not produce this value.
	 */
	String DETAIL_PHOTO = "PhotoViewController";
	String CAT_PHOTOS = "PhotosCategoriesViewController";
	String LOCATIONS = "LocationsViewController";
	String DETAIL_LOCATIONS = "LocationsDetailViewController";
	String CAT_LOCATIONS = "LocationsCategoriesViewController";
	/**
	 * The tour constants point to TourBus controllers, while CAT_TOUR uses the Shows categories
	 * name instead.
	 */
	String TOUR = "TourBusViewController";
	String DETAIL_TOUR = "TourBusDetailViewController";
	String CAT_TOUR = "ShowsCategoriesViewController";
	String FANWALL = "FanWallViewController";
	String CAT_FANWALL = "FanWallCategoriesViewController";
	String VIDEOS = "VideosViewController";
	String DETAIL_VIDEO = "VideoDetailViewController";
	String CAT_VIDEOS = "VideosCategoriesViewController";
	/**
	 * LINKS and CAT_LINKS map to the Profile controllers, a name unrelated to the constant.
	 */
	String LINKS = "ProfileViewController";
	String CAT_LINKS = "ProfileCategoriesViewController";
	String NEWS = "NewsViewController";
	String DETAIL_NEWS = "NewsDetailViewController";
	String CAT_NEWS = "NewsCategoriesViewController";
	String STORE = "StoreViewController";
	String CAT_STORE = "StoreCategoriesViewController";
	String TIP_CALC = "TipCalcViewController";
	String USTREAM = "UstreamViewController";
	String CAT_USTREAM = "UstreamCategoriesViewController";
	/**
	 * The mailing-list constants resolve to Feedback controllers.
	 */
	String MAILINGLIST = "FeedbackViewController";
	String CAT_MAILINGLIST = "FeedbackCategoriesViewController";
	/**
	 * PHOTOCARDS and USER_ACCOUNT carry an MR prefix that their CAT_ partners lack, and
	 * CAT_USER_ACCOUNT uses Account rather than User.
	 */
	String PHOTOCARDS = "MRPhotocardsViewController";
	String CAT_PHOTOCARDS = "PhotocardsCategoriesViewController";
	String FEATURES = "FeaturesViewController";
	String DETAIL_FEATURES = "FeaturesDetailViewController";
	String USER_ACCOUNT = "MRUserViewController";
	String CAT_USER_ACCOUNT = "AccountCategoriesViewController";
	String ATTENDEES = "AttendeesViewController";
	String CAT_ATTENDEES = "AttendeesCategoriesViewController";
	String FAVORITES = "FavoritesViewController";
	String CAT_FAVORITES = "FavoritesCategoriesViewController";
	String FRIENDS_EXTERNAL = "FriendsExternalViewController";
	String FRIENDS = "FriendsViewController";
	String PLAYLISTS = "PlaylistsViewController";
	String CAT_PLAYLISTS = "PlaylistsCategoriesViewController";
	String CAT_EXTRAS = "ExtrasCategoriesViewController";
	String EXTRAS = "ExtrasViewController";
	String MY_ACCOUNT = "MyAccountViewController";
	String TOP_USERS = "TopUsersViewController";
	String CAT_TOPUSERS = "TopUsersCategoriesViewController";
	String DETAIL_TOPUSER = "TopUserDetailViewController";
	/**
	 * Ends in View rather than ViewController, unlike the surrounding values.
	 */
	String HOMEFEEDBACK = "HomeFeedbackView";
	String DIRECTORY = "DirectoryViewController";
	String DETAIL_DIRECTORY = "DirectoryDetailViewController";
	String ITEMS = "ItemsViewController";
	String CAT_DIRECTORY = "DirectoryCategoriesViewController";
	String CAT_ITEMS = "ItemsCategoriesViewController";
	String LIVESTREAM = "LivestreamViewController";
	String SPEAKERS="SpeakersViewController";
	String DETAIL_SPEAKERS="SpeakersDetailViewController";
	String CAT_SPEAKERS="SpeakersCategoriesViewController";
	String SESSIONS="SessionsViewController";
	String DETAIL_SESSION="SessionsDetailViewController";
	String CAT_SESSIONS="SessionsCategoriesViewController";
	String DETAIL_REVIEWS = "ReviewsDetailViewController";
	String DETAIL_ITEM = "ItemDetailViewController";
	String COMMENTS_REPLIES = "CommentsRepliesViewController";
	/**
	 * Ends in Controller without the View part that most values here carry.
	 */
	String MR_WEB_CONTROLLER = "MRWebController";
	String DETAIL_TWITTER = "TwitterDetailViewController";
	/**
	 * QR_LAUNCH resolves to the QRCode controller.
	 */
	String QR_LAUNCH = "QRCodeViewController";
	/**
	 * Holds the same string as AppSections.MORE and has no ViewController suffix, so a value check
	 * alone can't tell which interface it came from.
	 */
	String MORE = "More";
}
