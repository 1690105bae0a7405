/*
 * Parses a plist through the project's reader, finds the "locations" array by recursive lookup and
 * turns each dictionary into a DataRow whose keys and values line up with the keys field. Lookups
 * then scan the rows in order by id and return either the row or its index.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.Logger;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class LocationsDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = LocationsDataModel.class.getName();

	public static final String LOCATIONS = "locations";
	public static final String ID = "id";
	public static final String ENTITY_ID = "entity_id";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";
	public static final String POSTAL_CODE = "postal_code";
	public static final String PHONE = "phone";
	public static final String URL = "url";
	public static final String ICON_IMGURL = "icon_imgurl";
	public static final String IMGURL = "imgurl";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String CREATED = "created";
	public static final String DESCRIPTION = "description";
	public static final String STORE_HOURS = "store_hours";
	
	public static final String KEY_TYPE = "type";
	public static final String KEY_TEXT = "text";
	public static final String KEY_ICON_ID = "iconId";
	public static final String KEY_ISLINK = "isLink";
	
	private String[] keys = {ID, ENTITY_ID, NAME, ADDRESS, CITY, STATE, COUNTRY, POSTAL_CODE, PHONE, URL, IMGURL, ICON_IMGURL, LAT, LON, CREATED, DESCRIPTION, STORE_HOURS};
	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	public LocationsDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		Vector<PlistProperties> dicts = (Vector<PlistProperties>)properties.getPropertyRecursive(LOCATIONS);
		
		// An empty array is accepted here and yields no rows; no EmptyPlistException is thrown.
		for (int i=0; i<dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			for (int k = 0; k < keys.length; k++) {
				// The key is set before the read, so a failed read still leaves the key in place
				// with a null value.
				data.keys[k] = keys[k];
				try {
					data.values[k] = (String)dicts.get(i).getProperty(keys[k]);
				} catch (Exception e) {
					Logger.loge(TAG, e.getMessage());
				}
			}
			items.add(data);
		}
	}
	
	public ArrayList<DataRow> getLocations() {
		return this.items;
	}
	
	public DataRow getLocation(String id) {
		for (DataRow item : this.items) {
			// The first row whose ID value equals the argument wins; null is returned when none
			// matches.
			if (item.getValue(ID).equals(id)) {
				return item;
			}
		}
		
		return null;
	}
	
	public int getCount() {
		try {
			return this.items.size();
		} catch (NullPointerException e) {
			return 0;
		}
	}
	
	public int getPosition(String id) {
		for (int i=0; i < items.size(); i++) {
			if (items.get(i).getValue(ID).equals(id))
				return i;
		}
		
		// Minus one signals that no location has that id.
		return -1;
	}

}
