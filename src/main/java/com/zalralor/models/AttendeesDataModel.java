/*
 * Holds the attendee rows of one feed. The constructor parses the plist at xmlUrl with a reader
 * from PlistFactory, takes the "attendees" list and turns its entries into DataRows with the
 * fields named in keys. The rows are read once, and getAttendees hands back that same stored list,
 * not a copy.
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
import java.util.Vector;

public class AttendeesDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = AttendeesDataModel.class.getName();

	public static final String ATTENDEES = "attendees";
	public static final String ID = "id";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String COMPANY = "company";
	public static final String COUNTRY = "country";
	public static final String THUMBNAIL = "thumbnail";
	public static final String TWITTER = "twitter";
	public static final String URL = "url";

	/**
	 * These are the field names requested from each entry, and the same constants are the names to
	 * pass to DataRow.getValue.
	 */
	private static final String[] keys = {ID, FIRST_NAME, LAST_NAME, COMPANY, COUNTRY, THUMBNAIL, TWITTER, URL};
	private ArrayList<DataRow> items;

	/**
	 * Rows keep the feed's order, which the fast-scroll letter expects to be by last name. An
	 * empty list gives no attendees.
	 */
	public AttendeesDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		// Nothing is caught here, so a PlistReaderException or IOException from the parse or the
		// read reaches the caller and no model is returned.
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(ATTENDEES), keys);
	}

	public ArrayList<DataRow> getAttendees() {
		return items;
	}
}
