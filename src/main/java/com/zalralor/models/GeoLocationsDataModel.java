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
 * Rows of the locations near a point.
 * No screen in the app reads them yet: the model only parses its feed, so a broken feed still
 * ends in an error.
 */
public class GeoLocationsDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = GeoLocationsDataModel.class.getName();

	public static final String LOCATIONS = "locations";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String LAT = "lat";
	public static final String LON = "lon";

	private static final String[] keys = {ID, NAME, ADDRESS, CITY, LAT, LON};
	private ArrayList<DataRow> items;

	public GeoLocationsDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(LOCATIONS), keys);
	}
}
