/*
 * Parses the ranked users from a plist feed into DataRows keyed by device_id, nickname,
 * profile_image and total, and hands that list out through getItems.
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

public class TopUsersDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = TopUsersDataModel.class.getName();

	public static final String USERS = "users";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String TOTAL = "total";

	/**
	 * Order of each row's keys; a user missing a field gets null for it rather than being dropped.
	 */
	private static final String[] keys = {DEVICE_ID, NICKNAME, PROFILE_IMAGE, TOTAL};
	private ArrayList<DataRow> items;

	/**
	 * The server ranks the users for the filter in the url; the rows keep its order.
	 */
	public TopUsersDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(USERS), keys);
	}

	public ArrayList<DataRow> getItems() {
		// Returns the model's own list, so changes a caller makes are seen by every later caller.
		return items;
	}
}
