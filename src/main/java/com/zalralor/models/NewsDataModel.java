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
 * One page of news (30 items of each news type at most), the server's total per type for paging,
 * and the category's featured image. A detail feed has the same shape with only its item.
 */
public class NewsDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = NewsDataModel.class.getName();

	public static final String NEWS = "news";
	public static final String COUNTS = "counts";
	public static final String FEATURED_IMAGE = "featured_image";

	public static final String ID = "id";
	public static final String GUID = "guid";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String FULLPOST = "fullpost";
	public static final String THUMBNAIL = "thumbnail";
	public static final String PUB_DATE = "pub_date";
	public static final String TOTAL_COMMENTS = "total_comments";
	public static final String TOTAL = "total";

	private static final String[] keys = {ID, GUID, TYPE, TITLE, DESCRIPTION, FULLPOST, THUMBNAIL, PUB_DATE, TOTAL_COMMENTS};
	private static final String[] countKeys = {TYPE, TOTAL};
	private ArrayList<DataRow> items;
	private ArrayList<DataRow> counts = new ArrayList<DataRow>();
	private String featuredImage;

	public NewsDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getProperty(NEWS), keys);
		// Both are optional: a detail feed has neither.
		try {
			counts = PlistRows.read((Vector<PlistProperties>) properties.getProperty(COUNTS), countKeys);
		} catch (PlistReaderException e) {
		}
		try {
			featuredImage = (String) properties.getProperty(FEATURED_IMAGE);
		} catch (PlistReaderException e) {
		}
	}

	/**
	 * The news types in the server's order: those it counts, then any other its items have.
	 */
	public ArrayList<String> getTypes() {
		ArrayList<DataRow> rows = new ArrayList<DataRow>(counts);
		rows.addAll(items);
		ArrayList<String> types = new ArrayList<String>();
		for (DataRow dr : rows) {
			String type = dr.getValue(TYPE);
			if (type != null && type.length() > 0 && !types.contains(type)) {
				types.add(type);
			}
		}
		return types;
	}

	/**
	 * This page's items of one news type, in feed order.
	 */
	public ArrayList<DataRow> getNewsType(String type) {
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		for (DataRow dr : items) {
			if (type != null && type.equals(dr.getValue(TYPE))) {
				list.add(dr);
			}
		}
		return list;
	}

	/**
	 * The server's total of items of this type over all pages; 0 when it sent none.
	 */
	public int getCount(String type) {
		for (DataRow dr : counts) {
			if (type != null && type.equals(dr.getValue(TYPE))) {
				return Integer.parseInt(dr.getValue(TOTAL));
			}
		}
		return 0;
	}

	/**
	 * Returns the first matching position in list, or -1.
	 */
	public int getPosition(String guid, ArrayList<DataRow> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getValue(GUID).equals(guid))
				return i;
		}
		return -1;
	}

	public String getFeaturedImageUrl() {
		return featuredImage;
	}

	/**
	 * Returns the first item whose guid matches, or null.
	 */
	public DataRow getData(String guid) {
		for (DataRow item : items) {
			if (item.getValue(GUID).equals(guid)) {
				return item;
			}
		}
		return null;
	}
}
