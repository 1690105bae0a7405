/*
 * Holds search results parsed from a plist feed and regroups them for a sectioned list. getGroups
 * derives the section names from each row's grouping value, and getChildren takes that list and
 * collects the matching rows under each name, so the two are called in that order.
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
import java.util.Hashtable;
import java.util.Vector;

/**
 * Search results, each naming the group it is listed under (e.g. "News") in "grouping".
 */
public class SearchDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = SearchDataModel.class.getName();

	public static final String RESULTS = "results";
	public static final String GUID = "guid";
	public static final String TYPE = "type";
	public static final String CONTROLLER = "controller";
	public static final String IMGURL = "imgurl";
	public static final String BODY = "body";
	public static final String GROUPING = "grouping";

	private static final String[] keys = {GUID, TYPE, CONTROLLER, IMGURL, BODY, GROUPING};
	private ArrayList<DataRow> items;

	/**
	 * No results is an empty list, not an error.
	 */
	public SearchDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(RESULTS), keys);
	}

	/**
	 * Groups come back in order of first appearance, without duplicates or empty names.
	 */
	public ArrayList<String> getGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		for (DataRow dr : items) {
			String group = dr.getValue(GROUPING);
			// With groupings News, Videos, News and "" the result is [News, Videos]: the repeat
			// and the empty name are dropped.
			if (group != null && group.length() > 0 && !groups.contains(group)) {
				groups.add(group);
			}
		}
		return groups;
	}

	/**
	 * Each group's results, in feed order.
	 */
	public Hashtable<String, ArrayList<DataRow>> getChildren(ArrayList<String> groups) {
		Hashtable<String, ArrayList<DataRow>> children = new Hashtable<String, ArrayList<DataRow>>();
		// Hashtable refuses null keys, so groups must not contain null; names from getGroups never
		// do.
		for (String group : groups) {
			ArrayList<DataRow> rows = new ArrayList<DataRow>();
			for (DataRow dr : items) {
				// Rows whose grouping is missing or empty match no group and appear in none; the
				// same DataRow objects are shared between the model and the result, not copied.
				if (group.equals(dr.getValue(GROUPING))) {
					rows.add(dr);
				}
			}
			children.put(group, rows);
		}
		return children;
	}
}
