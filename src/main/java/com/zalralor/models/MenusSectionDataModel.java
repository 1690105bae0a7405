/*
 * Parses a plist and builds one DataRow per dictionary in the "items" array found by recursive
 * lookup, with name, caption, price, currency, image and comment-count fields in the order of the
 * keys field. Items are retrieved as the whole list or by GUID, or counted.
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

public class MenusSectionDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = MenusSectionDataModel.class.getName();
	
	public static final String ITEMS = "items";
	
	public static final String GUID = "guid";
	public static final String NAME = "name";
	public static final String CAPTION = "caption";
	public static final String PRICE = "price";
	public static final String PRICE_DETAIL = "price_detail";
	public static final String TOTAL_COMMENTS = "total_comments";
	public static final String FULLSIZE = "fullsize";
	public static final String THUMBNAIL = "thumbnail";
	public static final String CURRENCY = "currency";
	  
	private String[] keys = {GUID, NAME, CAPTION, PRICE, PRICE_DETAIL, TOTAL_COMMENTS, FULLSIZE, THUMBNAIL, CURRENCY};
	private ArrayList<DataRow> items = new ArrayList<DataRow>();


	public MenusSectionDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		Vector<PlistProperties> dicts = (Vector<PlistProperties>)properties.getPropertyRecursive(ITEMS);
		
		// An empty items array is reported as EmptyPlistException.
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}
		for (int i=0; i<dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			
			for (int k = 0; k < keys.length; k++) {
				try {
					// The key is recorded before the read, so it stays set even when the value
					// cannot be read.
					data.keys[k] = keys[k];
					// Only PlistReaderException is caught here, so a value that is not a String
					// makes the cast throw ClassCastException out of the constructor.
					data.values[k] = (String)dicts.get(i).getProperty(keys[k]);
				} catch (PlistReaderException e) {
					Logger.loge(TAG, e.getMessage());
				}
			}
			items.add(data);
		}
	}
	
	public ArrayList<DataRow> getItems() {
		return this.items;
	}
	
	/**
	 * The first item whose GUID matches is returned; null means no item matched.
	 */
	public DataRow getItem(String guid) {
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

}
