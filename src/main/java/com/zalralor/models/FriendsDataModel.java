/*
 * Parses a friends feed. A reader from PlistFactory reads the plist at xmlUrl, and the "friends"
 * list becomes DataRows of device_id, nickname and profile_image. getFriends returns that stored
 * list.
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

/**
 * Rows of a user's friends (FriendsInvite), or of the fans a user follows or is followed by.
 */
public class FriendsDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = FriendsDataModel.class.getName();

	public static final String FRIENDS = "friends";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";

	/**
	 * No other field is kept per row, so device_id is the only value here that identifies a
	 * person.
	 */
	private static final String[] keys = {DEVICE_ID, NICKNAME, PROFILE_IMAGE};
	private ArrayList<DataRow> items;

	public FriendsDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		// Nothing is caught, so a PlistReaderException or IOException from parsing or reading
		// leaves the caller without a model.
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(FRIENDS), keys);
	}

	public ArrayList<DataRow> getFriends() {
		return items;
	}
}
