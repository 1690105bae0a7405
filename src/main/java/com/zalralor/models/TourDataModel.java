/*
 * Loads tour dates from a plist feed and offers several views of them for the tour screens.
 * getPastOrUpcomingTours splits the shows by comparing each timestamp with the current time;
 * getGroups and getToursGroupedByDate then section a chosen list by its longdate, and getPosition
 * finds a show inside such a list. Each view builds a new list and leaves items and the rows
 * themselves as they are.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.constants.Vals;
import com.zalralor.helpers.DateUtil;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class TourDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = TourDataModel.class.getName();

	public static final String TOURS = "tours";
	public static final int PAST = 0;
	public static final int UPCOMING = 1;

	public static final String ID = "id";
	public static final String GUID = "guid";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String VENUE = "venue";
	public static final String ADDRESS = "address";
	/** "Mar 14": month and day for the list. */
	public static final String WHEN = "when";
	public static final String LONGDATE = "longdate";
	public static final String SHOWTIME = "showtime";
	/** "yyyy-MM-dd HH:mm:ss", Los Angeles time: decides past or upcoming. */
	public static final String TIMESTAMP = "timestamp";
	public static final String BODY = "body";
	public static final String CAPTION = "caption";
	public static final String LINK = "link";
	public static final String LAT = "lat";
	public static final String LON = "lon";

	private static final String[] keys = {ID, GUID, CITY, STATE, VENUE, ADDRESS, WHEN, LONGDATE, SHOWTIME, TIMESTAMP, BODY, CAPTION, LINK, LAT, LON};
	private ArrayList<DataRow> items;

	public TourDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(TOURS), keys);
	}

	public ArrayList<DataRow> getTours() {
		return items;
	}

	public ArrayList<DataRow> getToursByCriteria(String key, String value) {
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		for (DataRow dr : items) {
			// Calling equals on value means a row without that key never matches; value itself
			// must not be null.
			if (value.equals(dr.getValue(key))) {
				list.add(dr);
			}
		}
		return list;
	}

	/**
	 * UPCOMING gives the shows whose timestamp is now or later, PAST the others, both in feed
	 * order. A show without a readable timestamp counts as upcoming.
	 */
	public ArrayList<DataRow> getPastOrUpcomingTours(int type) {
		// A new formatter per call keeps calls from sharing SimpleDateFormat's mutable state;
		// Locale.US keeps parsing independent of the device language.
		SimpleDateFormat fmt = new SimpleDateFormat(DateUtil.SERVER_FORMAT, Locale.US);
		// Reading the timestamp as Los Angeles wall-clock time turns it into an absolute instant,
		// so the comparison with System.currentTimeMillis does not depend on the device's time
		// zone.
		fmt.setTimeZone(TimeZone.getTimeZone(Vals.TIMEZONE_LOS_ANGELES));
		long now = System.currentTimeMillis();
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		for (DataRow dr : items) {
			boolean upcoming;
			try {
				upcoming = fmt.parse(dr.getValue(TIMESTAMP)).getTime() >= now;
			} catch (Exception e) {
				upcoming = true;
			}
			// Keeps rows whose state matches the request: a show an hour ago has upcoming false
			// and is kept only for PAST, and since only UPCOMING maps to true, any other type, say
			// 5, acts like PAST.
			if (upcoming == (type == UPCOMING)) {
				list.add(dr);
			}
		}
		return list;
	}

	public boolean isPastShows() {
		// Each check parses every timestamp again; this one is true when at least one show is
		// already over.
		return !getPastOrUpcomingTours(PAST).isEmpty();
	}

	public boolean isFutureShows() {
		return !getPastOrUpcomingTours(UPCOMING).isEmpty();
	}

	/**
	 * The dates (longdate) of list in order of first appearance, without duplicates or empty
	 * dates.
	 */
	public ArrayList<String> getGroups(ArrayList<DataRow> list) {
		ArrayList<String> groups = new ArrayList<String>();
		for (DataRow dr : list) {
			String date = dr.getValue(LONGDATE);
			if (date != null && date.length() > 0 && !groups.contains(date)) {
				groups.add(date);
			}
		}
		return groups;
	}

	/**
	 * Expects groups from getGroups on the same list: a Hashtable rejects null keys, and a name
	 * that matches no row still gets an empty list.
	 */
	public Hashtable<String, ArrayList<DataRow>> getToursGroupedByDate(ArrayList<DataRow> list, ArrayList<String> groups) {
		Hashtable<String, ArrayList<DataRow>> grouped = new Hashtable<String, ArrayList<DataRow>>();
		for (String group : groups) {
			ArrayList<DataRow> tours = new ArrayList<DataRow>();
			for (DataRow dr : list) {
				if (group.equals(dr.getValue(LONGDATE))) {
					tours.add(dr);
				}
			}
			grouped.put(group, tours);
		}
		return grouped;
	}

	/**
	 * Returns the first matching position in list, or -1.
	 */
	public int getPosition(String guid, ArrayList<DataRow> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getValue(GUID).equals(guid))
				return i;
		}
		return -1;
	}
}
