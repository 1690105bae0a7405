package com.zalralor.models;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.helpers.HttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Featured content: each item a map of its string values (guid, title, description, img, url).
 */
public class FeaturesDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = FeaturesDataModel.class.getName();

	public static final String FEATURES = "features";
	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String IMG = "img";
	public static final String URL = "url";

	private ArrayList<HashMap<String, Object>> items;

	/**
	 * An unreachable feed or one without a "features" list throws; an empty list is allowed.
	 */
	public FeaturesDataModel(String xmlUrl, Context context) throws Exception {
		HttpClient httpClient = HttpClient.getInstance(context);
		byte[] binaryBytes = httpClient.getBinaryBytes(xmlUrl);
		NSDictionary plist = (NSDictionary) PropertyListParser.parse(binaryBytes);
		items = PlistRows.toMaps(plist.objectForKey(FEATURES));
	}

	public ArrayList<HashMap<String, Object>> getItems() {
		return items;
	}
}
