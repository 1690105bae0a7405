package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalralor.ChrisBrown.R;
import com.zalralor.constants.Files;
import com.zalralor.models.DataRow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This app's configuration: a plist fetched once from dynamic_config_url with the band id, kept
 * in the file "dynamic_config" and read back from there when the server can't be reached. Tabs
 * name iPhone controllers; SectionHelper's arrays give their activity names. The navigation bar
 * holds the first tabs plus "More" (last), and More holds the rest. Every URL getter formats a
 * *_url string with the band id first and its own arguments after it.
 */
public class ConfigurationManager {

	public static final String TAG = ConfigurationManager.class.getName();

	/** Nav bar buttons, "More" included when the tabs overflow. */
	private static final int NAV_SIZE = 5;

	/** iPhone controller name -> icon. Categories controllers share their section's icon. */
	public static final HashMap<String, Integer> activity_icons = new HashMap<String, Integer>();
	/** Detail controller name -> activity that shows one item. */
	public static final HashMap<String, String> detailControllersToAndroidMap = new HashMap<String, String>();
	/** Section display name without spaces -> its title string. */
	public static final HashMap<String, Integer> section_titles = new HashMap<String, Integer>();

	static {
		HashMap<String, Integer> icons = new HashMap<String, Integer>();
		icons.put("Home", R.drawable.home);
		icons.put("Photos", R.drawable.photos);
		icons.put("News", R.drawable.news);
		icons.put("Music", R.drawable.music);
		icons.put("Tour", R.drawable.tour);
		icons.put("Videos", R.drawable.video);
		icons.put("MailingList", R.drawable.mailing);
		icons.put("Store", R.drawable.store);
		icons.put("FanWall", R.drawable.fanwall);
		icons.put("UserAccount", R.drawable.accounts);
		icons.put("About", R.drawable.info);
		icons.put("More", R.drawable.more);
		icons.put("Attendees", R.drawable.attendees);
		icons.put("Sessions", R.drawable.sessions);
		icons.put("Playlist", R.drawable.list_icon);
		icons.put("Speakers", R.drawable.speakers);
		icons.put("TopUsers", R.drawable.topusers);
		icons.put("Favorites", R.drawable.favorites);
		icons.put("QRLaunch", R.drawable.qr_icon);
		icons.put("TipCalculator", R.drawable.tip);
		icons.put("Features", R.drawable.grid_icon);
		icons.put("PhotocardsGallery", R.drawable.camera);
		String[] controllers = SectionHelper.buildControllerArray();
		String[] activities = SectionHelper.buildActivityArray();
		for (int i = 0; i < controllers.length; i++) {
			Integer icon = icons.get(activities[i].replace("Categories_", ""));
			if (icon != null) {
				activity_icons.put(controllers[i], icon);
			}
		}

		detailControllersToAndroidMap.put("NewsDetailViewController", "NewsPreview");
		detailControllersToAndroidMap.put("VideoDetailViewController", "VideosPreview");
		detailControllersToAndroidMap.put("PhotoViewController", "PhotosGallery");
		detailControllersToAndroidMap.put("CommentsRepliesViewController", "CommentsReplies");
		detailControllersToAndroidMap.put("TourBusDetailViewController", "TourPreview");
		detailControllersToAndroidMap.put("SessionsDetailViewController", "TourPreview");
		detailControllersToAndroidMap.put("MusicDetailViewController", "MusicPreview");
		detailControllersToAndroidMap.put("ItemDetailViewController", "ItemsPreview");
		detailControllersToAndroidMap.put("SpeakersDetailViewController", "ItemsPreview");
		detailControllersToAndroidMap.put("DirectoryDetailViewController", "ItemsPreview");
		detailControllersToAndroidMap.put("MenusDetailViewController", "MenusItemPreview");
		detailControllersToAndroidMap.put("TopUserDetailViewController", "UserProfile");
		detailControllersToAndroidMap.put("QRCodeViewController", "QRLaunch");

		section_titles.put("Home", R.string.home);
		section_titles.put("Photos", R.string.photos);
		section_titles.put("Music", R.string.music);
		section_titles.put("Videos", R.string.videos);
		section_titles.put("Tour", R.string.tour);
		section_titles.put("FanWall", R.string.fan_wall);
		section_titles.put("TopUsers", R.string.top_users);
		section_titles.put("Favorites", R.string.favorites);
		section_titles.put("Store", R.string.store);
		section_titles.put("TipCalculator", R.string.tip_calculator);
		section_titles.put("Features", R.string.features);
		section_titles.put("Speakers", R.string.speakers);
		section_titles.put("Attendees", R.string.attendees);
		section_titles.put("Playlist", R.string.playlist);
		section_titles.put("Photocards", R.string.photocards);
		section_titles.put("MailingList", R.string.mailing_list);
		section_titles.put("MyAccount", R.string.my_account);
		section_titles.put("About", R.string.about);
		section_titles.put("More", R.string.more);
	}

	private static ConfigurationManager instance;

	private Context context;
	private String bandId;
	private NSDictionary config;

	private ArrayList<DataRow> tabs = new ArrayList<DataRow>();
	private Hashtable<String, String> allSections = new Hashtable<String, String>();
	private Hashtable<String, String> iPhoneToAndroid = new Hashtable<String, String>();
	private Hashtable<String, String> androidToIPhone = new Hashtable<String, String>();
	private ArrayList<String> navSectionNames = new ArrayList<String>();
	private LinkedHashMap<String, String> navSections = new LinkedHashMap<String, String>();
	private ArrayList<String> moreSectionNames = new ArrayList<String>();
	private LinkedHashMap<String, String> moreSections = new LinkedHashMap<String, String>();

	private ConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * The first call loads the configuration; later calls return it and ignore the context. Null
	 * while neither the server nor the kept copy gives one, and the next call then tries again.
	 */
	public static synchronized ConfigurationManager getConfig(Context context) {
		if (instance == null && context != null) {
			Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			ConfigurationManager confMan = new ConfigurationManager(appContext);
			if (confMan.load()) {
				instance = confMan;
			}
		}
		return instance;
	}

	private boolean load() {
		bandId = preferences().getString("appId", null);
		try {
			if (bandId == null || bandId.length() == 0) {
				InputStream is = context.getAssets().open(Files.INFOPLIST_PATH);
				bandId = ((NSDictionary) PropertyListParser.parse(is)).objectForKey("kBandID").toString();
				is.close();
			}
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}

		FileSystemAccessor fsa = FileSystemAccessor.getInstance();
		byte[] plist = HttpClient.getInstance(context).getBinaryBytes(url(R.string.dynamic_config_url));
		config = parse(plist);
		if (config != null) {
			fsa.putObjectToFile(context, Files.DYNAMIC_CONFIG, plist);
		} else {
			Object kept = fsa.getReadFileToObject(context, Files.DYNAMIC_CONFIG);
			config = kept instanceof byte[] ? parse((byte[]) kept) : null;
		}
		if (config == null) {
			return false;
		}
		initSections();
		return true;
	}

	/**
	 * PreferenceManager's "login_preference" file, read directly so that this class builds
	 * without PreferenceManager's closure (AbstractHome and the home screens).
	 */
	private SharedPreferences preferences() {
		return context.getSharedPreferences("login_preference", 0);
	}

	private NSDictionary parse(byte[] plist) {
		try {
			return (NSDictionary) PropertyListParser.parse(plist);
		} catch (Exception e) {
			Logger.loge(TAG, StringHelper.buildString("no configuration: ", e.getMessage()));
		}
		return null;
	}

	private void initSections() {
		String[] controllers = SectionHelper.buildControllerArray();
		String[] activities = SectionHelper.buildActivityArray();
		for (int i = 0; i < controllers.length; i++) {
			iPhoneToAndroid.put(controllers[i], activities[i]);
			if (!androidToIPhone.containsKey(activities[i])) {
				androidToIPhone.put(activities[i], controllers[i]);
			}
		}

		// Tabs whose controller has no activity are left out, so tab indices match nav and More.
		for (DataRow tab : rows("tabs")) {
			if (iPhoneToAndroid.containsKey(String.valueOf(tab.getValue("kTabController")))) {
				tabs.add(tab);
			}
		}
		for (int i = 0; i < tabs.size(); i++) {
			String controller = tabs.get(i).getValue("kTabController");
			String name = tabs.get(i).getValue("kTabDisplayName");
			String activity = iPhoneToAndroid.get(controller);
			allSections.put(controller, name);
			if (tabs.size() <= NAV_SIZE || i < NAV_SIZE - 1) {
				navSectionNames.add(activity);
				navSections.put(activity, name);
			} else {
				moreSectionNames.add(activity);
				moreSections.put(activity, name);
			}
		}
		if (!moreSectionNames.isEmpty()) {
			navSectionNames.add("More");
			navSections.put("More", "More");
		}
	}

	private String value(String key) {
		NSObject o = config.objectForKey(key);
		return o == null ? null : o.toString();
	}

	private DataRow row(String key) {
		NSObject o = config.objectForKey(key);
		return o instanceof NSDictionary ? toRow((NSDictionary) o) : null;
	}

	private DataRow toRow(NSDictionary dict) {
		DataRow row = new DataRow();
		for (Map.Entry<String, NSObject> e : dict.entrySet()) {
			row.addData(e.getKey(), e.getValue().toString());
		}
		return row;
	}

	private ArrayList<DataRow> rows(String key) {
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		NSObject o = config.objectForKey(key);
		if (o instanceof NSArray) {
			for (NSObject item : ((NSArray) o).getArray()) {
				if (item instanceof NSDictionary) {
					list.add(toRow((NSDictionary) item));
				}
			}
		}
		return list;
	}

	/** The strings of an array, capitalised. */
	private List<String> names(String key) {
		List<String> list = new ArrayList<String>();
		NSObject o = config.objectForKey(key);
		if (o instanceof NSArray) {
			for (NSObject item : ((NSArray) o).getArray()) {
				list.add(StringHelper.capitalize(item.toString()));
			}
		}
		return list;
	}

	private String style(String key) {
		DataRow styles = row("styles");
		return styles == null ? null : styles.getValue(key);
	}

	private int color(String key) {
		return Color.parseColor(row("colors").getValue(key));
	}

	private String background(String key) {
		DataRow backgrounds = row("backgrounds");
		return backgrounds == null ? null : backgrounds.getValue(key);
	}

	/**
	 * The template formatted with the band id and then args, each URL-encoded; null gives "".
	 */
	private String url(int templateId, Object... args) {
		Object[] all = new Object[args.length + 1];
		all[0] = Uri.encode(bandId);
		for (int i = 0; i < args.length; i++) {
			all[i + 1] = args[i] == null ? "" : Uri.encode(String.valueOf(args[i]));
		}
		return String.format(context.getString(templateId), all);
	}

	/** "core", "plus" and "pro" are 0, 1 and 2; an integer is taken as it is. */
	public int getTier() {
		NSObject tier = config.objectForKey("tier");
		if (tier instanceof NSNumber) {
			return ((NSNumber) tier).intValue();
		}
		String s = String.valueOf(tier);
		if ("pro".equalsIgnoreCase(s)) {
			return 2;
		} else if ("plus".equalsIgnoreCase(s)) {
			return 1;
		} else if ("core".equalsIgnoreCase(s)) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getAppName() {
		return value("app_name");
	}

	public String getBandName() {
		return value("band_name");
	}

	public String getBandId() {
		return bandId;
	}

	/** May be null on a device without telephony. */
	public String getDeviceId() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public DataRow getBandData() {
		DataRow band = row("band");
		return band == null ? new DataRow() : band;
	}

	public DataRow getLauncherData() {
		return row("launcher");
	}

	public DataRow getAdData() {
		DataRow ad = row("ad");
		return ad == null ? new DataRow() : ad;
	}

	/** "default" shows the home gallery, anything else the cover flow. */
	public String getHomeViewStyle() {
		String s = style("home_view");
		return s == null ? "default" : s;
	}

	/** "top" or "bottom" pins the home photos to that edge; anything else crops them. */
	public String getHomeGalleryStyle() {
		return style("home_gallery");
	}

	public String getMovieStyle() {
		String s = style("movie");
		return s == null ? "" : s;
	}

	public boolean isMailingList() {
		return "true".equalsIgnoreCase(value("mailing_list"));
	}

	public String getMailingListCustomMessage() {
		String s = value("mailing_list_message");
		return s == null ? "" : s;
	}

	public boolean isMusicSection() {
		return allSections.containsKey("MusicViewController") || allSections.containsKey("MusicCategoriesViewController");
	}

	/** Set by Main from the start-up playlist of the music feed. */
	public boolean isMusicAtStartUp() {
		return preferences().getBoolean("is_music_at_startup", false);
	}

	public String getQRInfoText() {
		return value("qr_info_text");
	}

	/** The app's download link for share texts. */
	public String getRoadieLink() {
		return value("roadie_link");
	}

	public List<String> getShareServices() {
		return names("share_services");
	}

	public List<String> getCheckinServices() {
		return names("checkin_services");
	}

	/** The server's comment type is the section word in lower case, e.g. "fanwall". */
	public String getCommentType(String type) {
		return type == null ? null : type.toLowerCase();
	}

	/** All tabs in order, nav first and then More; "More" itself is not a tab. */
	public ArrayList<DataRow> getTabData() {
		return tabs;
	}

	public ArrayList<String> getNavSectionNames() {
		return navSectionNames;
	}

	public Map<String, String> getNavSections() {
		return navSections;
	}

	public ArrayList<String> getMoreSectionNames() {
		return moreSectionNames;
	}

	public Map<String, String> getMoreSections() {
		return moreSections;
	}

	public boolean isSectionMore(String section) {
		return moreSections.containsKey(section);
	}

	/** Controller -> display name of every tab. */
	public Hashtable<String, String> getAllSections() {
		return allSections;
	}

	public Hashtable<String, String> getIPhoneToAndroidSectionMap() {
		return iPhoneToAndroid;
	}

	/** Where two controllers share an activity, the first one in SectionHelper's order is kept. */
	public Hashtable<String, String> getAndroidToIPhoneSectionMap() {
		return androidToIPhone;
	}

	public int getListColorEven() {
		return color("list_even");
	}

	public int getListColorOdd() {
		return color("list_odd");
	}

	public int getListColorTextBody() {
		return color("list_text_body");
	}

	public int getListColorTextInfo() {
		return color("list_text_info");
	}

	public int getNavigationTabColor() {
		return color("navigation_tab");
	}

	public String getLauncherBackgroundUrl() {
		return background("launcher");
	}

	public String getGridBackgroundUrl() {
		return background("grid");
	}

	public String getHeaderBackgroundUrl() {
		return background("header");
	}

	public String getMoreBackgroundUrl() {
		return background("more");
	}

	public String getCommentsBackgroundUrl() {
		return background("comments");
	}

	public String getEventsBackgroundUrl() {
		return background("events");
	}

	public String getFavoritesBackgroundUrl() {
		return background("favorites");
	}

	public String getMusicBackgroundUrl() {
		return background("music");
	}

	public String getNewsBackgroundUrl() {
		return background("news");
	}

	public String getTipcalcBackgroundUrl() {
		return background("tipcalc");
	}

	public String getTopuserBackgroundUrl() {
		return background("topuser");
	}

	public String getVideosBackgroundUrl() {
		return background("videos");
	}

	public String getApplicationImageUrl(int width, int height) {
		return url(R.string.application_image_url, width, height);
	}

	/** A country's flag image, e.g. "us". */
	public String getFlagUrl(String country) {
		return StringHelper.buildString(url(R.string.base_url), "img/30x20/spng/flag_", Uri.encode(country), ".png");
	}

	public String getBaseUrl() {
		return url(R.string.base_url);
	}

	public String getBandUrl() {
		return url(R.string.band_url);
	}

	public String getHomePicturesUrl() {
		return url(R.string.home_pictures_url);
	}

	public String getRecentActivityUrl() {
		return url(R.string.recent_activity_url);
	}

	public String getMusicUrl(String categoryId) {
		return url(R.string.music_url, categoryId, "");
	}

	/** lock "nolock" leaves the locked tracks out. */
	public String getMusicUrl(String categoryId, String lock) {
		return url(R.string.music_url, categoryId, lock);
	}

	public String getNewsUrl(int page, String categoryId) {
		return url(R.string.news_page_url, page, categoryId);
	}

	public String getNewsDetailUrl(String guid) {
		return url(R.string.news_detail_url, guid);
	}

	public String getPhotosUrl(String categoryId) {
		return url(R.string.photos_page_url, categoryId);
	}

	public String getShowPhotosUrl(String showId) {
		return url(R.string.show_photos_url, showId);
	}

	public String getPostShowUrl(String showId) {
		return url(R.string.post_show_photos_url, showId);
	}

	public String getPhotocardsUrl(String categoryId) {
		return url(R.string.photocards_url, categoryId, "");
	}

	/** The photocards URL naming one card, for posting a picture made from it. */
	public String getPhotocardsPostUrl(String photocardId) {
		return url(R.string.photocards_url, "", photocardId);
	}

	public String getVideosUrl(String categoryId) {
		return url(R.string.videos_page_url, categoryId);
	}

	public String getVideosDetailUrl(String guid) {
		return url(R.string.videos_detail_url, guid);
	}

	public String getVideoClickUrl(String videoId) {
		return url(R.string.video_click_url, videoId);
	}

	public String getPlaylistUrl() {
		return url(R.string.playlist_url);
	}

	public String getToursUrl(String categoryId) {
		return url(R.string.tours_url, categoryId);
	}

	public String getToursGoingUsersUrl(String showId) {
		return url(R.string.tours_going_users_url, showId);
	}

	/** Carries the device id, which is the one going. */
	public String getPostGoingUrl(String showId) {
		return url(R.string.post_going_url, showId, getDeviceId());
	}

	public String getItemsUrl(int itemType, String categoryId) {
		return url(R.string.items_url, itemType, categoryId);
	}

	/** Twitter's sign-in by user name and password. */
	public String getTwitterLoginUrl() {
		return url(R.string.comments_login_twitter_url);
	}

	public String getMessagesPostUrl() {
		return url(R.string.messages_post_url);
	}

	public String getMailingListPostUrl() {
		return url(R.string.mailing_list_post_url);
	}

	/** A fan's profile by device id. */
	public String getProfileUrl(String userId) {
		return url(R.string.profile_url, userId);
	}

	/** A social network profile by user id or name. */
	public String getSocialProfileUrl(String user) {
		return url(R.string.profile_social_url, user);
	}

	public String getFriendsFindUrl(String deviceId) {
		return url(R.string.friends_find_url, deviceId);
	}

	public String getFriendsInviteUrl() {
		return url(R.string.friends_invite_url);
	}

	/** The venues of a check-in service near a position. */
	public String getCheckinLocationsUrl(String type, Object lat, Object lon) {
		return url(R.string.checkin_locations_url, type, lat, lon);
	}

	public String getCheckinUrl() {
		return url(R.string.checkin_checkin_url);
	}

	/** The menu items, or the one a guid names. */
	public String getMenusUrl(String guid) {
		return url(R.string.menus_url, guid);
	}

	/** One level of a section's category tree: section is the activity name, e.g. "Videos". */
	public String getCategoriesUrl(String section, String parentId) {
		return url(R.string.categories_url, section, parentId);
	}

	public String getAttendeesUrl() {
		return url(R.string.attendees_url);
	}

	public String getFeaturesUrl() {
		return url(R.string.features_url);
	}

	public String getStoreUrl() {
		return url(R.string.store_url);
	}

	/** filter: "all", "monthly", "weekly" or "daily". */
	public String getTopUsersUrl(String filter) {
		return url(R.string.top_users_url, filter);
	}

	public String getSearchUrl(String query, String section) {
		return url(R.string.search_url, query, section);
	}

	/** action "index", "add" or "remove"; the device id says whose favourites. */
	public String getFavoritesUrl(String action, String id) {
		return url(R.string.favorites_url, action, id, getDeviceId());
	}

	/** action "index" or "add"; the device id says who likes. */
	public String getLikeUrl(String action, String guid, String controller) {
		return url(R.string.likes_url, action, guid, controller, getDeviceId());
	}

	public String getCommentsUrl(String type, String itemId, String parentId, int sort) {
		return url(R.string.comments_url, type, itemId, parentId, sort);
	}

	public String getCommentsPostUrl(String type, String guid, String parentId) {
		return url(R.string.comments_post_url, type, guid, parentId);
	}

	public String getFlagCommentUrl(String commentId) {
		return url(R.string.flag_comment_url, commentId);
	}

	/** parentId "" lists the threads; the device id says whose messages. */
	public String getMessagesGetUrl(String parentId) {
		return url(R.string.messages_get_url, parentId, getDeviceId());
	}

	public String getShareUrl() {
		return url(R.string.share_url);
	}

	public String getSharePictureUrl() {
		return url(R.string.share_picture_url);
	}

	public String getSubmitEmailUrl() {
		return url(R.string.submit_email_url);
	}

	public String getPushServiceSaveUrl() {
		return url(R.string.push_service_save_url);
	}

	public String getRenrenLoginUrl() {
		return url(R.string.renren_login_url);
	}

	public String getRenrenVerifyUrl() {
		return url(R.string.renren_verify_url);
	}
}
