/*
 * Loads favorite rows from a plist feed, one DataRow per entry of the "favorites" list, each with
 * the fields named in keys. Parsing happens once, in the constructor. getItems returns the stored
 * list itself, so a caller's changes to it show in the model.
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

public class FavoritesDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = FavoritesDataModel.class.getName();

	public static final String FAVORITES = "favorites";
	public static final String ID = "id";
	public static final String CONTENT_GUID = "content_guid";
	public static final String CONTROLLER = "controller";
	public static final String TYPE = "type";
	public static final String IMGURL = "imgurl";
	public static final String BODY = "body";

	/**
	 * type and controller stay plain strings, like all DataRow values, and the model does no
	 * checking of them.
	 */
	private static final String[] keys = {ID, CONTENT_GUID, CONTROLLER, TYPE, IMGURL, BODY};
	private ArrayList<DataRow> items;

	/**
	 * An empty list is allowed: Favorites shows its empty view for it.
	 */
	public FavoritesDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		// The cast checks only that the property is a Vector; its elements are assumed to be
		// PlistProperties.
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(FAVORITES), keys);
	}

	public ArrayList<DataRow> getItems() {
		return items;
	}
}
