/*
 * Reads one user's profile from a plist feed into a single DataRow with device_id, nickname and
 * profile_image, and exposes it through getProfile.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;

/**
 * A user's profile (UserProfile, UserAccount): the dictionary under "profile".
 */
public class UserProfileDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = UserProfileDataModel.class.getName();

	public static final String PROFILE = "profile";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";

	private static final String[] keys = {DEVICE_ID, NICKNAME, PROFILE_IMAGE};
	private DataRow profile;

	public UserProfileDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		// The dictionary is read with getProperty, not the recursive lookup the list models use,
		// and a failure here is not caught, so it leaves the constructor; missing fields inside it
		// just become null.
		profile = PlistRows.read((PlistProperties) properties.getProperty(PROFILE), keys);
	}

	public DataRow getProfile() {
		return profile;
	}
}
