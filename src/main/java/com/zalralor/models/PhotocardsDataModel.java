package com.zalralor.models;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.helpers.HttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The photocard frames of a category ("image" the frame, "thumbnail" its preview) and the
 * postcard they are posted to ("id").
 */
public class PhotocardsDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = PhotocardsDataModel.class.getName();

	public static final String CARDS = "cards";
	public static final String POSTCARD = "postcard";
	public static final String ID = "id";
	public static final String IMAGE = "image";
	public static final String THUMBNAIL = "thumbnail";

	private ArrayList<HashMap<String, Object>> cards;
	private HashMap<String, Object> postcard;

	/**
	 * An unreachable feed, or one without "cards" or "postcard", throws.
	 */
	public PhotocardsDataModel(String xmlUrl, Context context) throws Exception {
		HttpClient httpClient = HttpClient.getInstance(context);
		byte[] binaryBytes = httpClient.getBinaryBytes(xmlUrl);
		NSDictionary plist = (NSDictionary) PropertyListParser.parse(binaryBytes);
		cards = PlistRows.toMaps(plist.objectForKey(CARDS));
		postcard = PlistRows.toMap((NSDictionary) plist.objectForKey(POSTCARD));
	}

	public ArrayList<HashMap<String, Object>> getCards() {
		return cards;
	}

	public HashMap<String, Object> getPostcard() {
		return postcard;
	}
}
