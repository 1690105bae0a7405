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
 * Rows of the band's albums.
 * No screen in the app reads them yet: the model only parses its feed, so a broken feed still
 * ends in an error.
 */
public class DiscographyDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = DiscographyDataModel.class.getName();

	public static final String ALBUMS = "albums";
	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String IMG = "img";
	public static final String RELEASE_DATE = "release_date";
	public static final String BUY_URL = "buy_url";

	private static final String[] keys = {GUID, TITLE, IMG, RELEASE_DATE, BUY_URL};
	private ArrayList<DataRow> items;

	public DiscographyDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(ALBUMS), keys);
	}
}
