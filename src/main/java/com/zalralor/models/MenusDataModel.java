/*
 * Parses a plist, takes the "menusections" array found by recursive lookup and builds one DataRow
 * per section holding guid, title and subtitle, and also keeps the top-level header_image string.
 * Sections are then found by GUID, either as rows or by index.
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

public class MenusDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = MenusDataModel.class.getName();
	
	public static final String HEADER_IMAGE = "header_image";
	public static final String SECTIONS = "menusections";
	
	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";
	
	private String[] keys = {GUID, TITLE, SUBTITLE};
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private String headerImage;

	public MenusDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		Vector<PlistProperties> dicts = (Vector<PlistProperties>)properties.getPropertyRecursive(SECTIONS);
			
		// The empty check runs before the header is read, so an empty section list throws without
		// recording the header.
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}
		// Read with getProperty rather than the recursive lookup used for the sections, so only a
		// top-level header_image is found.
		headerImage = (String) properties.getProperty(HEADER_IMAGE);
		for (int i=0; i<dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			
			for (int k = 0; k < keys.length; k++) {
				try {
					data.keys[k] = keys[k];
					// A failed read is logged and leaves this value null, while the key stays set.
					data.values[k] = (String)dicts.get(i).getProperty(keys[k]);
				} catch (Exception e) {
					Logger.loge(TAG, e.getMessage());
				}
			}
			items.add(data);
		}
	}
	
	public String getMenuHeader() {
		return this.headerImage;
	}
	
	public ArrayList<DataRow> getSections() {
		return this.items;
	}
	
	/**
	 * Linear search; the first section with a matching GUID is returned, or null when none
	 * matches.
	 */
	public DataRow getSection(String guid) {
		for (DataRow item : this.items) {
			if (item.getValue(GUID).equals(guid)) {
				return item;
			}
		}
		
		return null;
	}
	
	public int getCount() {
		return this.items == null ? 0 : this.items.size(); 
	}
	
	public int getPosition(String guid) {
		for (int i=0; i < items.size(); i++) {
			if (items.get(i).getValue(GUID).equals(guid))
				return i;
		}
		
		// Minus one means no section has that GUID.
		return -1;
	}

}
