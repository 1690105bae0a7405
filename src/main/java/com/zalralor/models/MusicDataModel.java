/*
 * Parses a music feed into track rows plus an optional header image, then answers lookups over
 * those rows. The constructor fills items once. getAlbums, getItemsByAlbum and getStartUpMusic
 * each scan items in feed order and build a new list that holds the model's own rows, while
 * getData returns the stored list itself.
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

public class MusicDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = MusicDataModel.class.getName();

	public static final String MUSIC = "music";
	public static final String HEADER_IMAGE = "header_image";

	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String ARTIST = "artist";
	public static final String ALBUM = "album";
	public static final String THUMBNAIL = "thumbnail";
	/** The stream of the track. */
	public static final String URL = "url";
	/** "1" when the track plays at start-up. */
	public static final String STARTUP = "startup";
	public static final String HIDDEN = "hidden";
	public static final String UNLOCK_GROUP_ID = "unlock_group_id";
	public static final String UNLOCK_METHOD = "unlock_method";
	public static final String BUY_URL = "7digital_url";

	/**
	 * These are the field names taken from each track. The feed name behind BUY_URL differs from
	 * the constant's name, so look values up through the constant, not with a typed string.
	 */
	private static final String[] keys = {GUID, TITLE, ARTIST, ALBUM, THUMBNAIL, URL, STARTUP, HIDDEN, UNLOCK_GROUP_ID, UNLOCK_METHOD, BUY_URL};
	private ArrayList<DataRow> items;
	private String headerImage;

	/**
	 * The header image is optional.
	 */
	public MusicDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		items = PlistRows.read((Vector<PlistProperties>) properties.getPropertyRecursive(MUSIC), keys);
		try {
			// When the header is missing, getProperty throws a PlistReaderException, which is only
			// logged. headerImage then stays null, and getHeader returns null.
			headerImage = (String) properties.getProperty(HEADER_IMAGE);
		} catch (PlistReaderException e) {
			Logger.logd(TAG, e.getMessage());
		}
	}

	public ArrayList<DataRow> getData() {
		return items;
	}

	public String getHeader() {
		return headerImage;
	}

	/**
	 * Album names in order of first appearance, without duplicates or empty names.
	 */
	public ArrayList<String> getAlbums() {
		ArrayList<String> albums = new ArrayList<String>();
		for (DataRow dr : items) {
			String album = dr.getValue(ALBUM);
			// Example: album values "A", "B", "A", "" and one missing give ["A", "B"].
			if (album != null && album.length() > 0 && !albums.contains(album)) {
				albums.add(album);
			}
		}
		return albums;
	}

	public ArrayList<DataRow> getItemsByAlbum(String album) {
		ArrayList<DataRow> tracks = new ArrayList<DataRow>();
		for (DataRow dr : items) {
			// album must not be null, because equals is called on it. Rows without an album never
			// match.
			if (album.equals(dr.getValue(ALBUM))) {
				tracks.add(dr);
			}
		}
		return tracks;
	}

	/**
	 * The tracks flagged to play when the app starts.
	 */
	public ArrayList<DataRow> getStartUpMusic() {
		ArrayList<DataRow> tracks = new ArrayList<DataRow>();
		for (DataRow dr : items) {
			// Only the exact string "1" counts. A missing value or any other text leaves the track
			// out.
			if ("1".equals(dr.getValue(STARTUP))) {
				tracks.add(dr);
			}
		}
		return tracks;
	}

	/**
	 * Returns the first matching position, or -1.
	 */
	public int getPosition(String guid) {
		for (int i = 0; i < items.size(); i++) {
			// The loop returns at the first match, so when guids repeat, the later rows are never
			// found.
			if (items.get(i).getValue(GUID).equals(guid))
				return i;
		}
		return -1;
	}
}
