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
 * Rows of a user's profile (UserProfile, UserAccount).
 * No screen in the app reads them yet: the model only parses its feed, so a broken feed still
 * ends in an error.
 */
public class UserProfileDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = UserProfileDataModel.class.getName();

	public static final String USERS = "users";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";

	private static final String[] keys = {DEVICE_ID, NICKNAME, PROFILE_IMAGE, FIRST_NAME, LAST_NAME};
	private ArrayList<DataRow> items;

	public UserProfileDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(USERS), keys);
	}
}
