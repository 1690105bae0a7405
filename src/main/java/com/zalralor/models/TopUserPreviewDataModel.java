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
 * Rows of one top user.
 * No screen in the app reads them yet: the model only parses its feed, so a broken feed still
 * ends in an error.
 */
public class TopUserPreviewDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = TopUserPreviewDataModel.class.getName();

	public static final String USERS = "users";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String TOTAL = "total";

	private static final String[] keys = {DEVICE_ID, NICKNAME, PROFILE_IMAGE, TOTAL};
	private ArrayList<DataRow> items;

	public TopUserPreviewDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(USERS), keys);
	}
}
