/*
 * Builds one data model chosen by a type string on its own thread, writes it to disk under a file
 * named from the integer key, then reports to a listener. run picks the model class, hands it the
 * url and context, saves the result with one retry on failure, and calls onCacheReady. Any
 * exception ends in onException, which calls onCacheError instead. Both callbacks fire only when a
 * listener is set and submitCallback is true, so a caller can warm the disk cache without hearing
 * back.
 */
package com.zalralor.cache;

import android.content.Context;

import com.zalralor.events.OnNetworkCacheReadyListener;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.AttendeesDataModel;
import com.zalralor.models.BadgesDataModel;
import com.zalralor.models.BadgesPreviewDataModel;
import com.zalralor.models.CategoriesDataModel;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DiscographyDataModel;
import com.zalralor.models.ExtrasDataModel;
import com.zalralor.models.FavoritesDataModel;
import com.zalralor.models.FeaturesDataModel;
import com.zalralor.models.FriendsDataModel;
import com.zalralor.models.GeoLocationsDataModel;
import com.zalralor.models.HomePhotosDataModel;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.models.LivestreamDataModel;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.models.MenusDataModel;
import com.zalralor.models.MenusItemDataModel;
import com.zalralor.models.MenusSectionDataModel;
import com.zalralor.models.MessagesDataModel;
import com.zalralor.models.MusicDataModel;
import com.zalralor.models.NewsDataModel;
import com.zalralor.models.PhotocardsDataModel;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.PlaylistDataModel;
import com.zalralor.models.ProfilesDataModel;
import com.zalralor.models.RecentActivityDataModel;
import com.zalralor.models.StoreDataModel;
import com.zalralor.models.TopUserPreviewDataModel;
import com.zalralor.models.TopUsersDataModel;
import com.zalralor.models.TourDataModel;
import com.zalralor.models.TourGoingUsersDataModel;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.models.UpdatesDataModel;
import com.zalralor.models.UserProfileDataModel;
import com.zalralor.models.UstreamDataModel;
import com.zalralor.models.VideosDataModel;

/**
 * One instance serves one request; all inputs are fixed in the constructor and dataModel is filled
 * in by run.
 */
public class CacheThreadNetwork extends Thread {

	public static final String TAG = CacheThreadNetwork.class.getName();


	private Context context;
	private String url;
	private String type;


	private OnNetworkCacheReadyListener callback;
	/**
	 * Used as the cache file name and passed back in both callbacks so the listener can match the
	 * result to its request.
	 */
	private Integer key;
	/**
	 * Gates both the ready and the error callbacks; when false the thread only fills the disk
	 * cache.
	 */
	private boolean submitCallback;
	/**
	 * Stays null if type matches none of the branches in run, and that null is then written and
	 * reported like any other model.
	 */
	private Object dataModel;


	public CacheThreadNetwork(String url, Context context, String type, OnNetworkCacheReadyListener callback, Integer key, boolean submitCallback) {
		// Naming the thread after the type, for example "...CacheThreadNetwork->News", tells
		// worker threads apart in thread dumps and logs.
		super(StringHelper.buildString(TAG, "->", type));
		this.url = url;
		this.context = context;
		this.type = type;
		this.callback = callback;
		this.key = key;
		this.submitCallback = submitCallback;
	}


	@Override
	public void run() {
		// Any construction work the model classes do with url and context happens here on this
		// worker thread, not the caller's.
		try {
			if (type.equals("Badges")) {
				dataModel = new BadgesDataModel(url, context);

			} else if (type.equals("BadgesPreview")) {
				dataModel = new BadgesPreviewDataModel(url, context);

			} else if (type.equals("News")) {
				dataModel = new NewsDataModel(url, context);

			} else if (type.equals("FanWall") || type.equals("Comments")) {
				dataModel = new CommentsDataModel(url, context);
				
			} else if (type.equals("Videos")) {
				dataModel = new VideosDataModel(url, context);

			} else if (type.equals("Discography")) {
				dataModel = new DiscographyDataModel(url, context);

			} else if (type.equals("Photos")) {
				dataModel = new PhotosDataModel(url, context);

			} else if (type.equals("PhotocardsGallery")) {
				dataModel = new PhotocardsDataModel(url, context);

			} else if (type.equals("Tour")) {
				dataModel = new TourDataModel(url, context);

			} else if (type.equals("TourPhotos")) {
				dataModel = new TourPhotosDataModel(url, context);

			} else if (type.equals("Music")) {
				dataModel = new MusicDataModel(url, context);

			} else if (type.equals("Home")) {
				dataModel = new HomePhotosDataModel(url, context);

			} else if (type.equals("Store")) {
				dataModel = new StoreDataModel(url, context);

			} else if (type.equals("Attendees")) {
				dataModel = new AttendeesDataModel(url, context);

			} else if (type.equals("Items")) {
				dataModel = new ItemsDataModel(url, context);

			} else if (type.equals("Extras")) {
				dataModel = new ExtrasDataModel(url, context);

			} else if (type.equals("Links")) {
				dataModel = new ProfilesDataModel(url, context);

			} else if (type.equals("Ustream")) {
				dataModel = new UstreamDataModel(url, context);
				
			} else if (type.equals("Livestream")) {
				dataModel = new LivestreamDataModel(url, context);

			} else if (type.equals("Categories")) {
				dataModel = new CategoriesDataModel(url, context);

			} else if (type.equals("TopUsers")) {
				dataModel = new TopUsersDataModel(url, context);

			} else if (type.equals("TopUserPreview")) {
				dataModel = new TopUserPreviewDataModel(url, context);

			} else if (type.equals("Playlist")) {
				dataModel = new PlaylistDataModel(url, context);

			} else if (type.equals("TourGoingUsers")) {
				dataModel = new TourGoingUsersDataModel(url, context);

			} else if (type.equals("Favorites")) {
				dataModel = new FavoritesDataModel(url, context);

			} else if (type.equals("Locations")) {
				dataModel = new LocationsDataModel(url, context);

			} else if (type.equals("GeoLocations")) {
				dataModel = new GeoLocationsDataModel(url, context);

			} else if (type.equals("Menus")) {
				dataModel = new MenusDataModel(url, context);

			} else if (type.equals("MenusSection")) {
				dataModel = new MenusSectionDataModel(url, context);

			} else if (type.equals("MenusItemPreview")) {
				dataModel = new MenusItemDataModel(url, context);

			} else if (type.equals("UserProfile")) {
				dataModel = new UserProfileDataModel(url, context);
				
			} else if (type.equals("UserAccount")) {
				dataModel = new UserProfileDataModel(url, context);

			} else if (type.equals("Friends")) {
				dataModel = new FriendsDataModel(url, context);
				
			} else if (type.equals("Features") || type.equals("FeaturesCategories")) {
				dataModel = new FeaturesDataModel(url, context);
				
			} else if (type.equals("Messages")) {
				dataModel = new MessagesDataModel(url, context);
				
			} else if (type.equals("Updates")) {
				dataModel = new UpdatesDataModel(url, context);
				
			} else if (type.equals("RecentActivity")) {
				dataModel = new RecentActivityDataModel(url, context);
				
			}
			// String.valueOf picks its Object overload for an Integer, so key 42 gives the file
			// name "42" and a null key gives "null".
			final String filename = String.valueOf(key);
			final boolean success = FileSystemAccessor.getInstance().putObjectToFile(context, filename, dataModel);
			
            // A failed write is retried exactly once; even if both attempts fail, the in-memory
            // model is still passed to the listener below.
            if (!success) {
            	Logger.loge(TAG, StringHelper.buildString("FAILURE PUT TO DISK. retrying for type", " -> ", dataModel.toString()));
            	final boolean retry = FileSystemAccessor.getInstance().putObjectToFile(context, filename, dataModel);
            	
            	if (!retry) {
            		Logger.loge(TAG, StringHelper.buildString("RETRY FAILED - ABORTING for type", " -> ", dataModel.toString()));
            	}
            }

			if (callback != null && submitCallback) {
				callback.onCacheReady(dataModel, key, url);
			}
		} catch (ClassCastException cce) {
			Logger.loge(TAG, StringHelper.buildString("CLASS CAST EXCEPTION for type: ", " -> ", type, "  ", cce.getMessage()));
			onException(cce);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
			onException(e);
		}
	}
	/**
	 * Passes type as well as key and url so the listener can tell which kind of request failed.
	 */
	private void onException(Exception e) {
		if (callback != null && submitCallback) {
			callback.onCacheError(e, key, url, type);
		}
	}
}
