/*
 * Loads the users going to a show from a plist feed, one DataRow per user with id, nickname and
 * profile_image, and returns them through getItems.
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

public class TourGoingUsersDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = TourGoingUsersDataModel.class.getName();

	public static final String USERS = "users";
	public static final String ID = "id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";

	/**
	 * A user lacking one of these fields keeps its row with a null value, so the count is not
	 * affected.
	 */
	private static final String[] keys = {ID, NICKNAME, PROFILE_IMAGE};
	private ArrayList<DataRow> items;

	/**
	 * One row per user going to the show, so the size is the going count. An empty list means
	 * nobody is going yet.
	 */
	public TourGoingUsersDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(USERS), keys);
	}

	public ArrayList<DataRow> getItems() {
		// The model's own list is returned, not a copy.
		return items;
	}
}
