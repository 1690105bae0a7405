/*
 * Parses one category level from a plist feed. A reader from PlistFactory parses xmlUrl, and the
 * "categories" list is read into DataRows holding id, parent_id, title and children. getCategories
 * returns that stored list as it is.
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

/**
 * One level of a section's category tree. "children" counts a category's subcategories; one with
 * none opens the section itself with the category's id.
 */
public class CategoriesDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = CategoriesDataModel.class.getName();

	public static final String CATEGORIES = "categories";
	public static final String ID = "id";
	public static final String PARENT_ID = "parent_id";
	public static final String TITLE = "title";
	public static final String CHILDREN = "children";

	/**
	 * Every DataRow value is a String, so children comes back as text and must be parsed before it
	 * is compared with zero.
	 */
	private static final String[] keys = {ID, PARENT_ID, TITLE, CHILDREN};
	private ArrayList<DataRow> items;

	public CategoriesDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		// Only the Vector part of this cast is checked at run time; the element type is assumed,
		// and any parse or read exception passes to the caller.
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(CATEGORIES), keys);
	}

	public ArrayList<DataRow> getCategories() {
		return items;
	}
}
