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
 * Rows of one menu item.
 * No screen in the app reads them yet: the model only parses its feed, so a broken feed still
 * ends in an error.
 */
public class MenusItemDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = MenusItemDataModel.class.getName();

	public static final String ITEMS = "items";
	public static final String GUID = "guid";
	public static final String NAME = "name";
	public static final String CAPTION = "caption";
	public static final String PRICE = "price";
	public static final String CURRENCY = "currency";
	public static final String FULLSIZE = "fullsize";
	public static final String THUMBNAIL = "thumbnail";

	private static final String[] keys = {GUID, NAME, CAPTION, PRICE, CURRENCY, FULLSIZE, THUMBNAIL};
	private ArrayList<DataRow> items;

	public MenusItemDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(ITEMS), keys);
	}
}
