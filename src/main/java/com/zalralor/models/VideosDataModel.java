/*
 * Loads videos from a plist feed and serves them in several orders. The constructor fills items
 * once in feed order; getVideos sorts a copy by date or play count, getPosition then finds a video
 * inside such a copy, and getVideo always searches the feed order. The keys array is also used by
 * PlaylistDataModel for each playlist's videos, so changing it changes those rows too.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class VideosDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = VideosDataModel.class.getName();

	public static final String VIDEOS = "videos";
	public static final int SORT_RECENT = 1;
	public static final int SORT_POPULAR = 2;

	public static final String ID = "id";
	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";
	public static final String URL = "url";
	public static final String BUY_URL = "buy_url";
	public static final String BC_TOKEN = "bc_token";
	public static final String BC_VIDEO_ID = "bc_video_id";
	public static final String HIDDEN = "hidden";
	public static final String UNLOCK_GROUP_ID = "unlock_group_id";
	public static final String UNLOCK_METHOD = "unlock_method";
	public static final String LIKES = "likes";
	public static final String PLAYS = "plays";
	public static final String TOTAL_COMMENTS = "total_comments";
	public static final String CREATED = "created";

	static final String[] keys = {ID, GUID, TITLE, DESCRIPTION, THUMBNAIL, FULLSIZE, URL, BUY_URL, BC_TOKEN, BC_VIDEO_ID, HIDDEN, UNLOCK_GROUP_ID, UNLOCK_METHOD, LIKES, PLAYS, TOTAL_COMMENTS, CREATED};
	private ArrayList<DataRow> items;

	public VideosDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(VIDEOS), keys);
	}

	/**
	 * SORT_RECENT gives the newest first (created, "yyyy-MM-dd HH:mm:ss"), SORT_POPULAR the most
	 * played first; any other value keeps the feed's order. The model's own list is not reordered.
	 */
	public ArrayList<DataRow> getVideos(final int sorting) {
		ArrayList<DataRow> list = new ArrayList<DataRow>(items);
		if (sorting == SORT_RECENT || sorting == SORT_POPULAR) {
			Collections.sort(list, new Comparator<DataRow>() {
				public int compare(DataRow a, DataRow b) {
					if (sorting == SORT_RECENT) {
						// Comparing fixed-width date text gives time order, and b before a makes
						// it newest first; a missing created becomes the text "null", which sorts
						// above every digit, so those rows come first.
						return String.valueOf(b.getValue(CREATED)).compareTo(String.valueOf(a.getValue(CREATED)));
					}
					// Plays of "120" against "abc" compare as 120 against 0, so the first comes
					// first; Collections.sort is stable, so equal counts keep feed order.
					return Long.compare(count(b.getValue(PLAYS)), count(a.getValue(PLAYS)));
				}
			});
		}
		return list;
	}

	/**
	 * Missing, non-numeric or out-of-range plays all give 0, since Long.parseLong throws
	 * NumberFormatException for each, null included.
	 */
	private static long count(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns the first video whose guid matches, or null.
	 */
	public DataRow getVideo(String guid) {
		for (DataRow item : items) {
			if (item.getValue(GUID).equals(guid)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the first matching position in list, or -1.
	 */
	public static int getPosition(String guid, ArrayList<DataRow> list) {
		// Pass the list the position is wanted in, usually one from getVideos, because the same
		// guid sits at different positions after each sort.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getValue(GUID).equals(guid))
				return i;
		}
		return -1;
	}
}
