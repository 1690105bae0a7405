package com.zalralor.models;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.helpers.HttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The band's own activity ("official") and the fans' ("users"). Each item is a map of Strings
 * (summary, created, message, @1x, @2x, width, height, comments_enabled, comments) with the
 * nested maps "creator" and "associatedContent".
 */
public class RecentActivityDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = RecentActivityDataModel.class.getName();

	public static final String OFFICIAL = "official";
	public static final String USERS = "users";
	/** "yyyy-MM-dd HH:mm:ss" */
	public static final String CREATED = "created";

	private HashMap<String, ArrayList<HashMap<String, Object>>> activities = new HashMap<String, ArrayList<HashMap<String, Object>>>();

	/**
	 * An unreachable feed throws. A missing list is an empty one.
	 */
	public RecentActivityDataModel(String xmlUrl, Context context) throws Exception {
		HttpClient httpClient = HttpClient.getInstance(context);
		byte[] binaryBytes = httpClient.getBinaryBytes(xmlUrl);
		NSDictionary plist = (NSDictionary) PropertyListParser.parse(binaryBytes);
		for (String type : new String[] {OFFICIAL, USERS}) {
			ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			if (plist.objectForKey(type) != null) {
				items = PlistRows.toMaps(plist.objectForKey(type));
			}
			activities.put(type, items);
		}
	}

	/**
	 * OFFICIAL or USERS; any other type has no list (null).
	 */
	public ArrayList<HashMap<String, Object>> getRecentActivity(String type) {
		return activities.get(type);
	}

	/**
	 * Both lists together, newest first, at most count items.
	 */
	public ArrayList<HashMap<String, Object>> getMergedRecentActivity(int count) {
		ArrayList<HashMap<String, Object>> merged = new ArrayList<HashMap<String, Object>>(activities.get(OFFICIAL));
		merged.addAll(activities.get(USERS));
		Collections.sort(merged, new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
				return String.valueOf(b.get(CREATED)).compareTo(String.valueOf(a.get(CREATED)));
			}
		});
		return new ArrayList<HashMap<String, Object>>(merged.subList(0, Math.min(count, merged.size())));
	}
}
