/*
 * Loads a photo gallery from a plist feed: the constructor parses the feed once and turns each
 * dictionary under "photos" into a DataRow with the seven keys below, in that order. getData hands
 * out that list, and getItemIndex finds where a given photo sits in it.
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

public class PhotosDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = PhotosDataModel.class.getName();

	public static final String PHOTOS = "photos";
	public static final String GUID = "guid";
	public static final String CAPTION = "caption";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";
	public static final String HIDDEN = "hidden";
	public static final String UNLOCK_GROUP_ID = "unlock_group_id";
	public static final String UNLOCK_METHOD = "unlock_method";

	/**
	 * Row order for PlistRows.read; a key missing from one dictionary leaves that row's value null
	 * rather than failing the whole feed.
	 */
	private static final String[] keys = {GUID, CAPTION, THUMBNAIL, FULLSIZE, HIDDEN, UNLOCK_GROUP_ID, UNLOCK_METHOD};
	private ArrayList<DataRow> items;

	/**
	 * An empty list gives no photos; Photos then only hides its progress.
	 */
	public PhotosDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(PHOTOS), keys);
	}

	public ArrayList<DataRow> getData() {
		return items;
	}

	/**
	 * The gallery opens at this index, so an unknown guid gives the first photo, 0.
	 */
	public int getItemIndex(String guid) {
		// Scans in feed order, so with duplicate guids the first wins; a null guid never matches
		// and falls through to 0.
		for (int i = 0; i < items.size(); i++) {
			if (guid != null && guid.equals(items.get(i).getValue(GUID)))
				return i;
		}
		return 0;
	}
}
